package com.rentenex.fangxiang.student.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

    /**
     * A loading dialog, not yet shown. Back cancels it and calls the listener.
     */
    public static ProgressDialog getLoadingDialog(Context context, int msgId, DialogInterface.OnCancelListener listener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(msgId));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(listener);
        return dialog;
    }

    /**
     * A submitting dialog, not yet shown, that the user cannot cancel.
     */
    public static ProgressDialog getSubmitDialog(Context context, int msgId) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(msgId));
        dialog.setCancelable(false);
        return dialog;
    }
}
