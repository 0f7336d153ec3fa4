/*
 * Read-only record of one rating: coach name, score, comment and creation date. Unset strings read
 * as null and an unset score reads as 0.
 */
package com.rentenex.fangxiang.student.bean;

/**
 * One rating a coach gave the user.
 */
public class UserCommentBean {

    private String coachName;
    private int score;
    private String comment;
    private String createDate;

    public String getCoachName() {
        return coachName;
    }

    public int getScore() {
        return score;
    }

    public String getComment() {
        return comment;
    }

    public String getCreateDate() {
        return createDate;
    }
}
