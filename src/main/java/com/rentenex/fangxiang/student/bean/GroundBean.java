/*
 * A training ground that the place list shows with its name, address and photo.
 */
package com.rentenex.fangxiang.student.bean;

/**
 * A training ground of a school.
 */
public class GroundBean {

    private String groundName;
    private String address;
    /**
     * The photo URL. The list loads it only when it is non-empty, and otherwise clears the row's
     * image.
     */
    private String img;

    public String getGroundName() {
        return groundName;
    }

    public String getAddress() {
        return address;
    }

    public String getImg() {
        return img;
    }
}
