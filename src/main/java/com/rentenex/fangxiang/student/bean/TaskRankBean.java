/*
 * Read-only ranking entry: rank, id, name, mobile, level name, task count and amount.
 */
package com.rentenex.fangxiang.student.bean;

/**
 * One entry of the expert ranking; id is the user's id.
 */
public class TaskRankBean {

    private int id;
    private int rank;
    private String realName;
    private String mobile;
    private String levelName;
    private int taskCount;
    /**
     * amount is a double, so sums over several entries can carry binary rounding errors.
     */
    private double amount;

    public int getId() {
        return id;
    }

    public int getRank() {
        return rank;
    }

    public String getRealName() {
        return realName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLevelName() {
        return levelName;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public double getAmount() {
        return amount;
    }
}
