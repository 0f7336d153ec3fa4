package com.rentenex.fangxiang.student.bean;

import java.util.List;

/**
 * One rating of a meal; options holds the ids of the ticked grade options.
 */
public class CommentBean {

    private int id;
    private int userId;
    private String mobile;
    private String realName;
    private String comment;
    private int score;
    private String createDate;
    private List<Integer> options;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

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

    public List<Integer> getOptions() {
        return options;
    }
}
