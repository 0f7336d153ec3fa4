// Stand-in for the WeChat SDK: WeChat's answer to a request (errCode 0 = done, -2 = user cancelled).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
