// Stand-in for the WeChat app: answers each request through the app's own entry activity, as
// WeChat does. A payment answers unpaid (errCode -2, the user did not pay); a share answers sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class StandInWXAPI implements IWXAPI {

    private static final String EXTRA_PAY = "wxapi_stand_in_pay";

    private final Context context;

    StandInWXAPI(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        boolean pay = req instanceof PayReq;
        String entry = pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PAY, pay);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (!intent.hasExtra(EXTRA_PAY)) {
            return false;
        }
        boolean pay = intent.getBooleanExtra(EXTRA_PAY, false);
        BaseResp resp = pay ? new PayResp() : new SendMessageToWX.Resp();
        resp.errCode = pay ? -2 : 0;
        handler.onResp(resp);
        return true;
    }
}
