/*
 * Holds one option's id, name and score. The fields can be read only through getters and are never
 * set in this class.
 */
package com.rentenex.fangxiang.student.bean;

public class GradeOptionBean {

    private int id;
    private String name;
    private int score;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }
}
