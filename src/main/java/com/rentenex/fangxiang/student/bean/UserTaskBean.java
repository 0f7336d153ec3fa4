/*
 * Adds three per-user fields to TaskBean: a task-user id, a submission date and a per-user status,
 * each with a plain getter and setter.
 */
package com.rentenex.fangxiang.student.bean;

public class UserTaskBean extends TaskBean {

    private int taskUserId;
    /**
     * submitDate stays raw text; nothing here parses it.
     */
    private String submitDate;
    private int userTaskStatus;

    public int getTaskUserId() {
        return taskUserId;
    }

    public void setTaskUserId(int taskUserId) {
        this.taskUserId = taskUserId;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
    }

    public int getUserTaskStatus() {
        return userTaskStatus;
    }

    public void setUserTaskStatus(int userTaskStatus) {
        this.userTaskStatus = userTaskStatus;
    }

}
