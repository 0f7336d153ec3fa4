// Small working replacement of xUtils3's request parameters: a URI and a body to POST.
package org.xutils.http;

public class RequestParams {

    private final String uri;
    private String bodyContent;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public String getBodyContent() {
        return bodyContent;
    }

    public void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }
}
