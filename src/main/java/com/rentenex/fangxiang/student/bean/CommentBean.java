/*
 * A rating record exposed only through getters. Nothing in this class sets its fields.
 */
package com.rentenex.fangxiang.student.bean;

/**
 * One rating of a meal.
 */
public class CommentBean {

    /**
     * When realName is empty, the comment list shows this value masked, reading characters 0 to 2
     * and everything from index 7 on.
     */
    private String mobile;
    private String realName;
    private String comment;
    /**
     * The score is an int. The lists add a text suffix when they show it.
     */
    private int score;
    private String createDate;

    public String getMobile() {
        return mobile;
    }

    public String getRealName() {
        return realName;
    }

    public String getComment() {
        return comment;
    }

    public int getScore() {
        return score;
    }

    public String getCreateDate() {
        return createDate;
    }
}
