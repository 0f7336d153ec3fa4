/*
 * Collects compile-time constants: service request and response field names, page sizes, exam part
 * numbers with two time limits, practice modes, order kinds and payment kinds. Each field is a
 * static final primitive or String literal, so the compiler copies its value into any code that
 * reads it, and a changed value needs that code rebuilt.
 */
package com.rentenex.fangxiang.student.base;

/**
 * 常量类
 *
 */
public class Constants {

    // ===============调试模式================//
    public static final boolean DEBUG = false;
    // ===============接口地址================//
    public static final String serverUrl = "http://service.example/app/service";

    public static final String stageUrl = "http://www.loan-partner.example/wap/index.php?ctl=loan_show&tuiguang=partner&from2=app";

    // ===============接口常量===================//
    public static final String REQ_COMMAND = "command";
    public static final String REQ_ACTION = "action";
    public static final String REQ_ARGS = "args";

    /**
     * RESP_CODE_OK is the code value 0 that pairs with the RESP_CODE field.
     */
    public static final String RESP_CODE = "resp_code";
    public static final String RESP_MSG = "msg";
    public static final String RESP_DATA = "data";
    public static final int RESP_CODE_OK = 0;

    public static final int SCHOOL_ROWS = 10;
    public static final int TASK_RANK_ROWS = 20;

    public static final String WX_APPID = "WX_APP_ID_PLACEHOLDER";

    public static final int SGZL_SCHOOL_ID = 37;


    /**
     * 第一部分
     */
    public static final int SUBJECT_ONE = 1;
    /**
     * 第一部分考试时长（分钟）
     */
    public static final int SUBJECT_ONE_MINUTE = 45;
    /**
     * 第二部分
     */
    public static final int SUBJECT_TWO = 2;
    /**
     * 第三部分
     */
    public static final int SUBJECT_THREE = 3;
    /**
     * 第四部分
     */
    public static final int SUBJECT_FOUR = 4;
    /**
     * 第四部分考试时长（分钟）
     */
    public static final int SUBJECT_FOUR_MINUTE = 30;

    /**
     * Modes 1 to 3 share numbers with SUBJECT_ONE to SUBJECT_THREE, so a bare int does not say
     * which of the two sets it comes from.
     */
    public static final int SUBJECT_TYPE_ORDER = 1;
    public static final int SUBJECT_TYPE_WRONG = 2;
    public static final int SUBJECT_TYPE_IMITATE = 3;

    public static final int ORDER_TYPE_MEAL = 1; // 报名套餐
    public static final int ORDER_TYPE_TRAIN = 2; // 教练陪练

    /**
     * 微信支付
     */
    public static final int PAY_TYPE_WECHAT = 1;
    /**
     * 支付宝支付
     */
    public static final int PAY_TYPE_ALIPAY = 2;
}
