/*
 * Carries one task's id, name, type, VIP flag, content, award text and needed count, all
 * read-only. It implements Serializable with a fixed serialVersionUID, and every field is a
 * primitive or a String, so the whole object can be written to an extra and read back without
 * extra work.
 */
package com.rentenex.fangxiang.student.bean;

import java.io.Serializable;

/**
 * A task; passed between screens as the Serializable extra "task".
 */
public class TaskBean implements Serializable {

    private static final long serialVersionUID = 4611582703927465013L;

    private int taskId;
    private String taskName;
    /**
     * 1 = sign-in, 2 = recommend friends, 4 = VIP-like.
     */
    private int taskType;
    private int isVip;
    private String taskContent;
    private String awardDesc;
    private int needNum;

    public int getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getTaskType() {
        return taskType;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getTaskContent() {
        return taskContent;
    }

    public String getAwardDesc() {
        return awardDesc;
    }

    public int getNeedNum() {
        return needNum;
    }
}
