/*
 * Holds one coach's details as private fields, each with a plain getter and setter that neither
 * validate nor derive anything.
 */
package com.rentenex.fangxiang.student.bean;

public class CoachBean {
    /**
     * Until set, int fields read 0 and String fields read null, so a coachId of 0 cannot be told
     * from one never assigned.
     */
    private int coachId;
    private String coachName;
    private String grounds;
    private String img;
    /**
     * isAssign is an int rather than a boolean, so any number is accepted and callers decide what
     * each value means.
     */
    private int isAssign;
    private String mobile;
    private String orderRule;
    private int score;

    public int getCoachId() {
        return coachId;
    }

    public void setCoachId(int coachId) {
        this.coachId = coachId;
    }

    public String getCoachName() {
        return coachName;
    }

    public void setCoachName(String coachName) {
        this.coachName = coachName;
    }

    public String getGrounds() {
        return grounds;
    }

    public void setGrounds(String grounds) {
        this.grounds = grounds;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getIsAssign() {
        return isAssign;
    }

    public void setIsAssign(int isAssign) {
        this.isAssign = isAssign;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOrderRule() {
        return orderRule;
    }

    public void setOrderRule(String orderRule) {
        this.orderRule = orderRule;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
