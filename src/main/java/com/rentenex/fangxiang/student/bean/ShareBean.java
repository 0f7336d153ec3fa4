/*
 * Read-only title, link and image strings; with no setters or constructor arguments, unfilled
 * fields read as null.
 */
package com.rentenex.fangxiang.student.bean;

public class ShareBean {

    private String title;
    private String link;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }
}
