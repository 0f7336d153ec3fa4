package com.rentenex.fangxiang.student.base;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.xutils.common.Callback;

/**
 * Base of the screens with the shared title bar.
 */
public class BaseActivity extends FragmentActivity {

    // 请求中的等待对话框
    protected ProgressDialog pDialog;
    // 取消异步请求
    protected Callback.Cancelable httpCancel;

    /**
     * onClick handler of the title bar's back button.
     */
    public void goBack(View view) {
        finish();
    }
}
