package com.rentenex.fangxiang.student.bean;

/**
 * A training ground of a school.
 */
public class GroundBean {

    private int groundId;
    private String groundName;
    private String address;
    private String img;
    private double latitude;
    private double longitude;

    public int getGroundId() {
        return groundId;
    }

    public String getGroundName() {
        return groundName;
    }

    public String getAddress() {
        return address;
    }

    public String getImg() {
        return img;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
