/*
 * A fragment base that gives subclasses the same two protected fields as BaseActivity: a progress
 * dialog for requests in progress and a handle for cancelling an xUtils request.
 */
package com.rentenex.fangxiang.student.base;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import org.xutils.common.Callback;

public class BaseFragment extends Fragment {

    // 请求中的等待对话框
    protected ProgressDialog pDialog;
    // 取消异步请求
    protected Callback.Cancelable httpCancel;
}
