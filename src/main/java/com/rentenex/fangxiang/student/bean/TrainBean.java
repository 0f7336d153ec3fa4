/*
 * Describes one time slot with its full-format and display-format start and end, a disabled flag,
 * a count, a limit and a fee.
 */
package com.rentenex.fangxiang.student.bean;

/**
 * A bookable time slot of a coach.
 */
public class TrainBean {

    /**
     * "yyyy-MM-dd HH:mm:ss", sent back when booking.
     */
    private String startDate;
    private String endDate;
    /**
     * Display times, "HH:mm".
     */
    private String startStr;
    private String endStr;
    /**
     * disabled is stored on its own; nothing here derives it from count and limit.
     */
    private boolean disabled;
    private int count;
    private int limit;
    private double trainFee;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartStr() {
        return startStr;
    }

    public String getEndStr() {
        return endStr;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public int getCount() {
        return count;
    }

    /**
     * count is the only field with a setter, so it can be changed locally while every other field
     * stays read-only.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getLimit() {
        return limit;
    }

    public double getTrainFee() {
        return trainFee;
    }
}
