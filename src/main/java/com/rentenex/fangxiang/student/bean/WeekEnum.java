/*
 * Pairs day numbers with Chinese weekday names and looks a name up by number.
 */
package com.rentenex.fangxiang.student.bean;

public enum WeekEnum {
    /**
     * Numbering runs Sunday 1 to Saturday 7, the same as java.util.Calendar's DAY_OF_WEEK.
     */
    SUNDAY(1,"星期日"), MONDAY(2,"星期一"),
    TUESDAY(3,"星期二"), WEDNESDAY(4,"星期三"),
    THURSDAY(5,"星期四"), FRIDAY(6,"星期五"),
    SATURDAY(7,"星期六");

    // 定义私有变量
    private int key;
    private String value;

    // 构造函数，枚举类型只能为私有
    WeekEnum(int key, String value) {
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
     * Unknown keys give an empty string, not null.
     */
    public static String getValue(int key) {
        for (WeekEnum e : WeekEnum.values()) {
            if (e.getKey() == key) {
                return e.getValue();
            }
        }
        return "";
    }
}
