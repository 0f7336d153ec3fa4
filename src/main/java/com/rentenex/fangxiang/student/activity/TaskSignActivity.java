/*
 * Shows a daily sign-in task with five day slots and lets the user sign in for the current day and
 * then claim the reward. On start it takes the task from the intent, shows its text and, if a user
 * is logged in, fetches the sign-in state (sign, signDays, isGet) from the server. updateState
 * turns those three fields into slot icons, tap listeners and the submit button's enabled state. A
 * successful sign-in updates the fields locally and repaints, with no second fetch. Each request
 * stores its handle in the shared httpCancel, so cancelling the loading dialog aborts the latest
 * one.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.TaskBean;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskSignActivity extends BaseActivity {

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvAward;
    private TextView tvOne;
    private TextView tvTwo;
    private TextView tvThree;
    private TextView tvFour;
    private TextView tvFive;
    private Button btnSubmit;

    /**
     * Holds the task from the "task" intent extra; if the extra is missing it stays null, and
     * initData then neither fills the text nor fetches the sign-in state.
     */
    private TaskBean mTask;

    /**
     * updateState only compares this with 1: 1 means the next slot may still be tapped today, and
     * a successful sign-in sets it to 0.
     */
    private int sign;//是否签到
    private int signDays;//已经签到的天数
    private int isGet;//是否可领取奖励，1：是 0：否

    /**
     * Shared by the submit button and by whichever day slot updateState has made tappable; any
     * view id other than submit_btn counts as a sign-in tap.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.submit_btn) {
                submitTask(BaseApplication.getApp().mUser.getId(), mTask.getTaskId());
            } else {
                // Detaching the listener before the request stops a second tap from sending a
                // duplicate sign-in while the first is in flight; if the request fails,
                // updateState attaches it again.
                v.setOnClickListener(null);
                submitSign(BaseApplication.getApp().mUser.getId(), mTask.getTaskId());
            }
        }
    };

    /**
     * All three requests overwrite httpCancel, so cancelling the dialog aborts only the most
     * recent one.
     */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (httpCancel != null && !httpCancel.isCancelled()) {
                httpCancel.cancel();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_sign);
        Serializable task = getIntent().getSerializableExtra("task");
        if (task != null) {
            mTask = (TaskBean) task;
        }
        // initWidget must run first, because initData writes into the views and shows pDialog, and
        // initWidget creates both.
        initWidget();
        initData();
    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(R.string.task_get);
        tvContent = (TextView) findViewById(R.id.content_tv);
        tvAward = (TextView) findViewById(R.id.award_tv);
        tvOne = (TextView) findViewById(R.id.one_tv);
        tvTwo = (TextView) findViewById(R.id.two_tv);
        tvThree = (TextView) findViewById(R.id.three_tv);
        tvFour = (TextView) findViewById(R.id.four_tv);
        tvFive = (TextView) findViewById(R.id.five_tv);
        btnSubmit = (Button) findViewById(R.id.submit_btn);
        btnSubmit.setOnClickListener(mClickListener);
        pDialog = DialogUtil.getLoadingDialog(this, R.string.please_wait, mCancelListener);
    }

    private void initData() {
        if (mTask != null) {
            tvContent.setText(mTask.getTaskContent());
            tvAward.setText(mTask.getAwardDesc());
            if (BaseApplication.getApp().mUser != null) {
                // With no user the fetch is skipped and the slots keep their layout appearance.
                getUserSign(BaseApplication.getApp().mUser.getId(), mTask.getTaskId());
            }
        }
    }

    //领取当天签到
    private void submitSign(int userId, int taskId) {
        String command = CommandUtil.getSignInParam(userId, taskId);
        pDialog.show();
        httpCancel = HttpUtil.post(this, command, true, new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(final String error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // The count has not changed, so repainting gives the tapped slot its listener back
                // (sign is still 1, or the count is 0) and the user can retry.
                updateState(signDays);
            }

            @Override
            public void onSuccess(final String data) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // The state is updated locally instead of being fetched again. Example: signDays 4
                // becomes 5, which reaches the threshold and sets isGet to 1, so updateState marks
                // all five slots done and enables the submit button.
                sign = 0;
                signDays++;
                if (signDays >= 5) {
                    isGet = 1;
                }
                updateState(signDays);
                Toast.makeText(TaskSignActivity.this, R.string.task_sign_success, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //提交领取任务 - 奖励
    private void submitTask(int userId, int taskId) {
        String command = CommandUtil.getSubmitTaskParam(userId, taskId, null);
        pDialog.show();
        httpCancel = HttpUtil.post(this, command, true, new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(final String error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(final String data) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Toast.makeText(TaskSignActivity.this, R.string.submit_success, Toast.LENGTH_SHORT).show();
                // The screen closes only after the reward is claimed; on failure the dialog is
                // dismissed, nothing else happens and the button stays usable.
                finish();
            }
        });
    }

    private void getUserSign(int userId, int taskId) {
        String command = CommandUtil.getUserSignParam(userId, taskId);
        pDialog.show();
        httpCancel = HttpUtil.post(this, command, true, new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(final String error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(final String data) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                try {
                    JSONObject dataJson = new JSONObject(data);
                    // getInt throws if a key is missing or not numeric. Then the fields set so far
                    // keep their new values, the repaint is skipped and the network_fail toast
                    // appears.
                    sign = dataJson.getInt("sign");
                    signDays = dataJson.getInt("signDays");
                    isGet = dataJson.getInt("isGet");
                    updateState(signDays);
                } catch (JSONException e) {
                    Toast.makeText(TaskSignActivity.this, R.string.network_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * days is the number of signed days. Slots 1..days get the done icon; when sign is 1, slot
     * days+1 gets the pending icon and a listener. Example: days 3 with sign 1 marks slots one
     * to three done and makes slot four tappable. Values outside 0..5 change nothing.
     */
    private void updateState(int days) {
        Drawable ok = ContextCompat.getDrawable(this, R.mipmap.task_sign_ok);
        // setCompoundDrawables draws with the bounds exactly as set, so each drawable needs its
        // bounds before use, or it would have no size.
        ok.setBounds(0, 0, ok.getMinimumWidth(), ok.getMinimumHeight());
        Drawable no = ContextCompat.getDrawable(this, R.mipmap.task_sign);
        no.setBounds(0, 0, no.getMinimumWidth(), no.getMinimumHeight());
        switch (days) {
            // With no days signed, slot one is offered whatever the value of sign is.
            case 0:
                tvOne.setCompoundDrawables(null, null, null, no);
                tvOne.setOnClickListener(mClickListener);
                break;
            case 1:
                tvOne.setCompoundDrawables(null, null, null, ok);
                if (sign == 1) {
                    tvTwo.setCompoundDrawables(null, null, null, no);
                    tvTwo.setOnClickListener(mClickListener);
                }
                break;
            case 2:
                tvOne.setCompoundDrawables(null, null, null, ok);
                tvTwo.setCompoundDrawables(null, null, null, ok);
                if (sign == 1) {
                    tvThree.setCompoundDrawables(null, null, null, no);
                    tvThree.setOnClickListener(mClickListener);
                }
                break;
            case 3:
                tvOne.setCompoundDrawables(null, null, null, ok);
                tvTwo.setCompoundDrawables(null, null, null, ok);
                tvThree.setCompoundDrawables(null, null, null, ok);
                if (sign == 1) {
                    tvFour.setCompoundDrawables(null, null, null, no);
                    tvFour.setOnClickListener(mClickListener);
                }
                break;
            case 4:
                tvOne.setCompoundDrawables(null, null, null, ok);
                tvTwo.setCompoundDrawables(null, null, null, ok);
                tvThree.setCompoundDrawables(null, null, null, ok);
                tvFour.setCompoundDrawables(null, null, null, ok);
                if (sign == 1) {
                    tvFive.setCompoundDrawables(null, null, null, no);
                    tvFive.setOnClickListener(mClickListener);
                }
                break;
            // All five days done: no slot is left pending and none gets a listener.
            case 5:
                tvOne.setCompoundDrawables(null, null, null, ok);
                tvTwo.setCompoundDrawables(null, null, null, ok);
                tvThree.setCompoundDrawables(null, null, null, ok);
                tvFour.setCompoundDrawables(null, null, null, ok);
                tvFive.setCompoundDrawables(null, null, null, ok);
                break;
            default:
                break;
        }
        // This only ever enables the button; with isGet 0 the button keeps whatever state the
        // layout or an earlier call gave it.
        if (isGet == 1) {
            btnSubmit.setEnabled(true);
        }
    }
}
