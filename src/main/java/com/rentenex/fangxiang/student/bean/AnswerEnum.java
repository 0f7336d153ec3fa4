/*
 * Maps each set of answer letters to a hex key and a numeric code, with static lookups both ways.
 */
package com.rentenex.fangxiang.student.bean;

public enum AnswerEnum {
    /**
     * Each hex digit stands for one letter, so a combined key is the OR of its letters, e.g. AB =
     * 0x1000 | 0x0100 = 0x1100.
     */
    A(0x0000_1000,1), B(0x0000_0100,2), C(0x0000_0010,3), D(0x0000_0001,4),
    AB(0x0000_1100,7), AC(0x0000_1010,8), AD(0x0000_1001,9), BC(0x0000_0110,10),
    BD(0x0000_0101,11), CD(0x0000_0011,12), ABC(0x0000_1110,13), ABD(0x0000_1101,14),
    ACD(0x0000_1011,15), BCD(0x0000_0111,16), ABCD(0x0000_1111,17);

    // 定义私有变量
    private int key;
    private int value;

    // 构造函数，枚举类型只能为私有
    AnswerEnum(int key, int value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear scan; e.g. 0x1100 gives 7, and an unknown key gives 0.
     */
    public static int getValue(int key) {
        int value = 0;
        for (AnswerEnum e : AnswerEnum.values()) {
            if (e.getKey() == key) {
                value = e.getValue();
                break;
            }
        }
        return value;
    }

    /**
     * Reverse lookup; e.g. 11 gives 0x0101 (BD), and an unknown code gives 0.
     */
    public static int getKey(int value) {
        int key = 0;
        for (AnswerEnum e : AnswerEnum.values()) {
            if (e.getValue() == value) {
                key = e.getKey();
                break;
            }
        }
        return key;
    }
}
