/*
 * Holds seven payment strings as read-only fields: app id, partner id, prepay id, package value,
 * nonce, timestamp and app key. The timestamp stays a string, so it is passed on exactly as
 * received, with no numeric conversion.
 */
package com.rentenex.fangxiang.student.bean;

/**
 * WeChat pay parameters from the server.
 */
public class WechatBean {

    private String appId;
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String appKey;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getAppKey() {
        return appKey;
    }
}
