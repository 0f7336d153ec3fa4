/*
 * Holds one rating's id, score, creation date and GradeOptionBean list. getOptions returns the
 * stored list itself, so callers share it and any change they make to it.
 */
package com.rentenex.fangxiang.student.bean;

import java.util.List;

/**
 * The user's rating of one training; scoreId 0 means none.
 */
public class TrainCommentBean {

    private int scoreId;
    private int score;
    private String createDate;
    private List<GradeOptionBean> options;

    public int getScoreId() {
        return scoreId;
    }

    public int getScore() {
        return score;
    }

    public String getCreateDate() {
        return createDate;
    }

    public List<GradeOptionBean> getOptions() {
        return options;
    }
}
