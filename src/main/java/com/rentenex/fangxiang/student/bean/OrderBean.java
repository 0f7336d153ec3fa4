/*
 * A booking record with the train, coach, ground, position, time span and score. It is
 * Serializable so it can be put into an Intent as an extra. Nothing in this class sets its fields,
 * and there are only getters.
 */
package com.rentenex.fangxiang.student.bean;

import java.io.Serializable;

/**
 * A training booking; passed as the Serializable extra "order". An empty instance is also posted
 * as the "bookings changed" event.
 */
public class OrderBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps a serialized OrderBean readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = -2973150921377448716L;

    private int trainId;
    private String trainSerial;
    private String coachName;
    private String coachPhone;
    private String groundName;
    /**
     * Latitude and longitude are doubles, so a field left unset reads as 0.0 rather than null.
     */
    private double latitude;
    private double longitude;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    private String startTime;
    /**
     * The end of the booked span, held as a string like startTime.
     */
    private String endTime;
    /**
     * An int that reads as 0 when unset.
     */
    private int score;

    public int getTrainId() {
        return trainId;
    }

    public String getTrainSerial() {
        return trainSerial;
    }

    public String getCoachName() {
        return coachName;
    }

    public String getCoachPhone() {
        return coachPhone;
    }

    public String getGroundName() {
        return groundName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getScore() {
        return score;
    }
}
