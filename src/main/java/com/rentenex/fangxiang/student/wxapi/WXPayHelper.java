/*
 * Starts a WeChat payment from a WechatBean: wxpay registers the bean's app id, builds a PayReq
 * through getPayReq and sends it, while getPayReq copies the order fields and then signs them with
 * genAppSign.
 */
package com.rentenex.fangxiang.student.wxapi;

import android.app.Activity;

import com.rentenex.fangxiang.student.bean.WechatBean;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Description：微信支付
 * <br/>
 */
public class WXPayHelper {
    private static final String TAG = WXPayHelper.class.getSimpleName();

    public static void wxpay(Activity activity, WechatBean wechat) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, null);
        msgApi.registerApp(wechat.getAppId());
        PayReq req = getPayReq(wechat);
        msgApi.sendReq(req);
    }

    private static PayReq getPayReq(WechatBean wechat) {
        PayReq req = new PayReq();
        req.appId = wechat.getAppId();
        req.partnerId = wechat.getPartnerId();
        req.prepayId = wechat.getPrepayId();
        req.packageValue = wechat.getPackageValue();
        req.nonceStr = wechat.getNonceStr();
        // The sign below is built from this string form, so it matches exactly what the request
        // carries.
        req.timeStamp = String.valueOf(wechat.getTimeStamp());
        // Signing must come last, after every field it reads has been set.
        req.sign = genAppSign(req, wechat.getAppKey());
        return req;
    }

    private static String genAppSign(PayReq req, String appKey) {
        StringBuilder sb = new StringBuilder();
        // Keys are joined in ascending order with the app key appended last, e.g.
        // appid=A&noncestr=N&…&timestamp=T&key=K.
        sb.append("appid=").append(req.appId);
        sb.append("&noncestr=").append(req.nonceStr);
        sb.append("&package=").append(req.packageValue);
        sb.append("&partnerid=").append(req.partnerId);
        sb.append("&prepayid=").append(req.prepayId);
        sb.append("&timestamp=").append(req.timeStamp);
        sb.append("&key=").append(appKey);
        // getBytes uses the platform default charset, and the digest string is uppercased before
        // use.
        String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        return appSign;
    }
}
