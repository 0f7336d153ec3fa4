package com.rentenex.fangxiang.student.bean;

import java.util.List;

/**
 * One rating a coach gave the user; options holds the ids of the ticked grade options.
 */
public class UserCommentBean {

    private int id;
    private int coachId;
    private String coachName;
    private int score;
    private String comment;
    private String createDate;
    private List<Integer> options;

    public int getId() {
        return id;
    }

    public int getCoachId() {
        return coachId;
    }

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

    public List<Integer> getOptions() {
        return options;
    }
}
