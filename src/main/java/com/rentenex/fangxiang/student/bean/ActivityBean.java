package com.rentenex.fangxiang.student.bean;

import java.io.Serializable;

/**
 * A promotion; passed as the Serializable extra "act". content is HTML.
 */
public class ActivityBean implements Serializable {

    private static final long serialVersionUID = 7730961265481172094L;

    private String activityName;
    private String content;

    public String getActivityName() {
        return activityName;
    }

    public String getContent() {
        return content;
    }
}
