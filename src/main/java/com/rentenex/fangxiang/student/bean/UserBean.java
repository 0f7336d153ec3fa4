/*
 * Stores the user's profile. id and mobile have no setters, so they keep the values they were
 * filled with. Name, sex, schedule, average score, expert flag and level name each have a setter,
 * so one object can be updated in place instead of being rebuilt.
 */
package com.rentenex.fangxiang.student.bean;

/**
 * The logged-in user, parsed from the login response and cached as JSON.
 */
public class UserBean {

    private int id;
    private String mobile;
    private String realName;
    /**
     * 0 = male, anything else = female.
     */
    private int sex;
    /**
     * schedule is a plain string, and this class never checks or parses its format.
     */
    private String schedule;
    private int scoreAvg;
    /**
     * 1 = expert.
     */
    private int isExpert;
    /**
     * levelName is free text with a setter, so it is stored separately from isExpert and is never
     * derived from it.
     */
    private String levelName;

    public int getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public int getScoreAvg() {
        return scoreAvg;
    }

    public void setScoreAvg(int scoreAvg) {
        this.scoreAvg = scoreAvg;
    }

    public int getIsExpert() {
        return isExpert;
    }

    public void setIsExpert(int isExpert) {
        this.isExpert = isExpert;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }
}
