/*
 * Posts a prepared JSON body to the server with xUtils and turns the reply into a call on
 * HttpCallBack. A response code equal to RESP_CODE_OK passes the data field to onSuccess. A server
 * error code, an unparsable reply, a network error or a cancellation each call onFail with a
 * message. When isShowMsg is true, those failures other than cancellation also show a Toast.
 */
package com.rentenex.fangxiang.student.utils;

import android.content.Context;
import android.widget.Toast;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.Constants;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpUtil {


    private static final String TAG = HttpUtil.class.getSimpleName();


    public interface HttpCallBack {
        void onSuccess(String result);

        void onFail(String error);
    }


    public static Callback.Cancelable post(final Context context, String param, final boolean isShowMsg, final HttpCallBack callBack) {

        // The system property fangxiang.server, when set, replaces Constants.serverUrl as the
        // target URL.
        final RequestParams params = new RequestParams(System.getProperty("fangxiang.server", Constants.serverUrl));
        params.setBodyContent(param);
        return x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt(Constants.RESP_CODE) == Constants.RESP_CODE_OK) {
                        String data = "";
                        // A missing data field yields an empty string, so onSuccess always gets a
                        // non-null value.
                        if (jsonObject.has(Constants.RESP_DATA)) {
                            data = jsonObject.getString(Constants.RESP_DATA);
                        }
                        if (callBack != null) {
                            callBack.onSuccess(data);
                        }
                    } else {
                        // If the msg field is missing, getString throws here, so control moves to
                        // the catch below and the failure is reported as network_fail.
                        if (isShowMsg) {
                            Toast.makeText(context, jsonObject.getString(Constants.RESP_MSG), Toast.LENGTH_SHORT).show();
                        }
                        if (callBack != null) {
                            callBack.onFail(jsonObject.getString(Constants.RESP_MSG));
                        }
                    }
                } catch (JSONException e) {
                    // Reached for a non-JSON body or a missing or non-integer code field.
                    if (isShowMsg) {
                        Toast.makeText(context, R.string.network_fail, Toast.LENGTH_SHORT).show();
                    }
                    if (callBack != null) {
                        callBack.onFail(context.getString(R.string.network_fail));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isShowMsg) {
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
                if (callBack != null) {
                    callBack.onFail(context.getString(R.string.network_error));
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation reports user_cancel to the callback but never shows a Toast.
                if (callBack != null) {
                    callBack.onFail(context.getString(R.string.user_cancel));
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

}
