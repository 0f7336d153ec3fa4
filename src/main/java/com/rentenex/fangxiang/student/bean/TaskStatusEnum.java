package com.rentenex.fangxiang.student.bean;

public enum TaskStatusEnum {
    /**
     * Keys are the userTaskStatus values of a user task.
     */
    DOING(0, "进行中"), UNCLAIMED(1, "待领取"), FINISHED(2, "已完成");

    private int key;
    private String value;

    TaskStatusEnum(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Unknown keys give an empty string.
     */
    public static String getValue(int key) {
        for (TaskStatusEnum e : TaskStatusEnum.values()) {
            if (e.getKey() == key) {
                return e.getValue();
            }
        }
        return "";
    }
}
