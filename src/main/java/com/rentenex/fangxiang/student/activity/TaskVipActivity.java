/*
 * Shows a one-off task (its content, its award and two contact phone numbers) and lets the user
 * submit it. The intent supplies the task and a "done" flag. If done is true, the submit button is
 * disabled and labelled with the user's task status; otherwise it sends the submit request. A
 * successful submit shows a non-cancellable congratulation dialog whose button closes the screen.
 * Tapping a phone row opens the dialer.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.TaskBean;
import com.rentenex.fangxiang.student.bean.TaskStatusEnum;
import com.rentenex.fangxiang.student.bean.UserTaskBean;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;
import com.rentenex.fangxiang.student.widget.CustomDialog;

import java.io.Serializable;

public class TaskVipActivity extends BaseActivity {

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvAward;
    private TextView tvPhoneOne;
    private TextView tvPhoneTwo;
    private Button btnSubmit;
    private View signLayout;

    private TaskBean mTask;
    /**
     * Comes from the "done" intent extra (default false); true means the task was already taken,
     * so submitting is turned off.
     */
    private boolean isDone;

    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (httpCancel != null && !httpCancel.isCancelled()) {
                httpCancel.cancel();
            }
        }
    };

    /**
     * ACTION_DIAL only opens the dialer with the number from the string resource filled in; the
     * user still has to place the call.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit_btn:
                    submitTask(BaseApplication.getApp().mUser.getId(), mTask.getTaskId());
                    break;
                case R.id.phone_one_tv:
                    String hPhone = getString(R.string.hewenjian_phone);
                    Intent hIntent = new Intent(Intent.ACTION_DIAL);
                    hIntent.setData(Uri.parse("tel:" + hPhone));
                    startActivity(hIntent);
                    break;
                case R.id.phone_two_tv:
                    String zPhone = getString(R.string.zhangkechun_phone);
                    Intent zIntent = new Intent(Intent.ACTION_DIAL);
                    zIntent.setData(Uri.parse("tel:" + zPhone));
                    startActivity(zIntent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_vip);
        Serializable task = getIntent().getSerializableExtra("task");
        if (task != null) {
            mTask = (TaskBean) task;
        }
        // This must be read before initWidget, which decides how to set up the button from it.
        isDone = getIntent().getBooleanExtra("done", false);
        initWidget();
        initData();
    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(R.string.task_get);
        tvContent = (TextView) findViewById(R.id.content_tv);
        tvAward = (TextView) findViewById(R.id.award_tv);
        tvPhoneOne = (TextView) findViewById(R.id.phone_one_tv);
        tvPhoneOne.setOnClickListener(mClickListener);
        tvPhoneTwo = (TextView) findViewById(R.id.phone_two_tv);
        tvPhoneTwo.setOnClickListener(mClickListener);
        btnSubmit = (Button) findViewById(R.id.submit_btn);
        if (isDone) {
            btnSubmit.setEnabled(false);
            // In the done case the passed task must be a UserTaskBean, or this cast throws; the
            // button text is the status value that TaskStatusEnum maps from the user's task
            // status.
            UserTaskBean userTask = (UserTaskBean) mTask;
            btnSubmit.setText(TaskStatusEnum.getValue(userTask.getUserTaskStatus()));
        } else {
            btnSubmit.setOnClickListener(mClickListener);
        }
        // For task type 4 the sign layout is hidden; INVISIBLE keeps its space, so the rest of the
        // layout does not move.
        if (mTask.getTaskType() == 4) {
            signLayout = findViewById(R.id.sign_layout);
            signLayout.setVisibility(View.INVISIBLE);
        }
        pDialog = DialogUtil.getLoadingDialog(this, R.string.please_wait, mCancelListener);
    }

    private void initData() {
        if (mTask != null) {
            tvContent.setText(mTask.getTaskContent());
            tvAward.setText(mTask.getAwardDesc());
        }
    }

    private void submitTask(int userId, int taskId) {
        String command = CommandUtil.getSubmitTaskParam(userId, taskId, null);
        pDialog.show();
        // A failure only dismisses the loading dialog and shows no message; the button stays
        // enabled, so the user can submit again.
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

                showSuccessDialog();
            }
        });
    }

    private void showSuccessDialog() {
        // The message joins the task content and the award description into one congratulation
        // text.
        String msg = "您成功执行任务：\n        " + mTask.getTaskContent() + "，奖" + mTask.getAwardDesc() + "，前往“我的任务”查进度。";
        CustomDialog.Builder dialog = new CustomDialog.Builder(this);
        dialog.setTitle(R.string.congratulation);
        dialog.setMessage(msg);
        // Since the dialog cannot be cancelled, the sure button is the only way out, and it closes
        // both the dialog and this screen.
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
