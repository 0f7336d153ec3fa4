// Small working replacement of xUtils3's entry point: x.http() and x.Ext.init(Application).
package org.xutils;

import android.app.Application;

public final class x {

    private static final HttpManager HTTP = new HttpManager();

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static class Ext {
        // Nothing to set up: the HTTP replacement needs no application state.
        public static void init(Application app) {
        }
    }
}
