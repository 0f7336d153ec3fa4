package com.rentenex.fangxiang.student.utils;

import java.util.Map;

/**
 * Result map of an Alipay payment.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    /**
     * "9000" paid, "6001" cancelled by the user.
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
