package com.rentenex.fangxiang.student.bean;

/**
 * One mock-exam result; times is the time used in seconds.
 */
public class RecordBean {

    private int score;
    private int times;
    private String createDate;

    public int getScore() {
        return score;
    }

    public int getTimes() {
        return times;
    }

    public String getCreateDate() {
        return createDate;
    }
}
