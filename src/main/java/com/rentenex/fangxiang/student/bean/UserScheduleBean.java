package com.rentenex.fangxiang.student.bean;

/**
 * A row of the study schedule: a step when studyType > 0, else a section header.
 */
public class UserScheduleBean {

    private String name;
    private int studyType;
    private int isFinish;
    /**
     * "button" = confirm-only step, anything else = input step.
     */
    private String label;
    private String labelName;
    private String value;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public int getStudyType() {
        return studyType;
    }

    public int getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(int isFinish) {
        this.isFinish = isFinish;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
