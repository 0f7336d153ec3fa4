/*
 * Posts the version request through HttpUtil.post and compares the reply's versionCode with
 * BuildConfig.VERSION_CODE; only a strictly higher server code opens a CustomDialog. That dialog's
 * positive button gives the url to whatever app handles ACTION_VIEW, and its negative button only
 * closes the dialog. Construct the class with a context that can show dialogs and start
 * activities, then call checkUpdate.
 */
package com.rentenex.fangxiang.student.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentenex.fangxiang.student.BuildConfig;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.widget.CustomDialog;

/**
 * Asks the server for the latest version and offers its download when it is newer than this
 * build. The reply's data is {"versionCode":int,"versionName":str,"url":str,"content":str}.
 */
public class UpdateUtils {

    private Context mContext;
    // true: a manual check, which also tells when the request fails
    private boolean isShowMsg;

    public UpdateUtils(Context context, boolean isShowMsg) {
        this.mContext = context;
        this.isShowMsg = isShowMsg;
    }

    public void checkUpdate() {
        HttpUtil.post(mContext, CommandUtil.getAppVersion(), isShowMsg, new HttpUtil.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                // JsonObject.get returns null for a missing key, so the chained getAs call would
                // throw; the reply must carry all four keys.
                JsonObject json = new JsonParser().parse(data).getAsJsonObject();
                // Strictly greater: server 12 against build 12 shows nothing, and a lower server
                // code is ignored as well.
                if (json.get("versionCode").getAsInt() > BuildConfig.VERSION_CODE) {
                    showUpdateDialog(json.get("versionName").getAsString(), json.get("content").getAsString(), json.get("url").getAsString());
                }
            }

            // Failures get no handling here; isShowMsg has already been passed to HttpUtil.post.
            @Override
            public void onFail(String error) {
            }
        });
    }

    private void showUpdateDialog(String versionName, String message, final String url) {
        CustomDialog.Builder dialog = new CustomDialog.Builder(mContext);
        dialog.setTitle(mContext.getString(R.string.update_found, versionName));
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
