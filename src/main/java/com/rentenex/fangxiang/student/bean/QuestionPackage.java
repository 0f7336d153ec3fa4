/*
 * Bundles a question list with its right and wrong answer counts.
 */
package com.rentenex.fangxiang.student.bean;

import java.util.List;

/**
 * 题目集合及答对、答错数量
 */
public class QuestionPackage {

    public List<QuestionBean> questions;
    public int rightCount;
    public int wrongCount;
}
