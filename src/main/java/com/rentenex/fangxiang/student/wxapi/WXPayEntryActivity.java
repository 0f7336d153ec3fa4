package com.rentenex.fangxiang.student.wxapi;

// 微信支付结果回调: handled as WXEntryActivity handles the other answers
public class WXPayEntryActivity extends WXEntryActivity {
}
