/*
 * Shows a task that asks the user to recommend friends, in one of two modes picked by the "done"
 * extra. In done mode the task must be a UserTaskBean: the button is disabled and shows the task
 * status, and the referrers already sent are loaded from the server into the list. Otherwise the
 * list is seeded with needNum blank name and phone entries for the adapter to show. The submit
 * button posts the entries only after each passes validation. The JsonArray listData is shared by
 * the activity, the adapter and the request sent on submit.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.adapter.TaskRecommendListAdapter;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.TaskBean;
import com.rentenex.fangxiang.student.bean.TaskStatusEnum;
import com.rentenex.fangxiang.student.bean.UserTaskBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;
import com.rentenex.fangxiang.student.widget.CustomDialog;
import com.rentenex.fangxiang.student.widget.UnrollListView;

import java.io.Serializable;

public class TaskRecommendActivity extends BaseActivity {
    private TextView             tvTitle;
    private TextView             tvContent;
    private TextView             tvAward;
    private UnrollListView       listView;
    private Button               btnSubmit;

    /** 数据源 */
    private JsonArray        listData  = new JsonArray();
    private TaskRecommendListAdapter listAdapter;

    /**
     * Taken from the "task" extra; if it is missing, initData fills nothing.
     */
    private TaskBean             mTask;
    /**
     * From the "done" extra, default false; it decides read-only versus edit mode.
     */
    private boolean              isDone;


    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (httpCancel != null && !httpCancel.isCancelled()) {
                httpCancel.cancel();
            }
            // Only in done mode does cancelling close the screen; in edit mode the form stays so
            // the user can try again.
            if (isDone) {
                finish();
            }
        }
    };

    private View.OnClickListener     mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The request goes out only if every entry passes validation; otherwise isAddFull has
            // already shown a toast.
            if (isAddFull()) {
                // 数据全部都添加了之后进行添加
                int userId = BaseApplication.getApp().mUser.getId();
                submitTask(userId, mTask.getTaskId(), listData);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_recommend);

        Serializable serializable = getIntent().getSerializableExtra("task");
        if (serializable != null) {
            // In done mode this object must also be a UserTaskBean, since initWidget and initData
            // cast it.
            mTask = (TaskBean) serializable;
        }
        isDone = getIntent().getBooleanExtra("done", false);

        initWidget();
        initData();
    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(R.string.task_get);

        tvContent = (TextView) findViewById(R.id.content_tv);
        tvAward = (TextView) findViewById(R.id.award_tv);
        listView = (UnrollListView) findViewById(R.id.listview);
        // The adapter gets the mode flag together with the shared array.
        listAdapter = new TaskRecommendListAdapter(this, listData, isDone);
        listView.setAdapter(listAdapter);

        btnSubmit = (Button) findViewById(R.id.submit_btn);
        if (isDone) {
            btnSubmit.setEnabled(false);
            UserTaskBean userTask = (UserTaskBean) mTask;
            // The label is the status text that TaskStatusEnum maps from the user task's status.
            btnSubmit.setText(TaskStatusEnum.getValue(userTask.getUserTaskStatus()));
        } else {
            btnSubmit.setOnClickListener(mClickListener);
        }

        // Created but not shown; getUserTaskDetail and submitTask show it.
        pDialog = DialogUtil.getLoadingDialog(this, R.string.please_wait, mCancelListener);
    }

    private void initData() {
        if (mTask != null) {
            tvContent.setText(mTask.getTaskContent());
            tvAward.setText(mTask.getAwardDesc());

            if (isDone) {
                UserTaskBean userTask = (UserTaskBean) mTask;
                getUserTaskDetail(userTask.getTaskUserId());
            } else {
                // For example needNum 3 adds three entries with empty name and phone, which fail
                // validation until filled in.
                int num = mTask.getNeedNum();
                for (int i = 0; i < num; i++) {
                    JsonObject json = new JsonObject();
                    json.addProperty("name", "");
                    json.addProperty("phone", "");
                    listData.add(json);
                }
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取任务详情
     */
    private void getUserTaskDetail(int taskUserId) {
        String command = CommandUtil.getUserTaskDetail(taskUserId);
        pDialog.show();
        httpCancel = HttpUtil.post(this, command, true, new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(String error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String data) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                JsonParser jsonParser = new JsonParser();
                JsonObject dataJson = jsonParser.parse(data).getAsJsonObject();
                JsonArray itemArray = dataJson.getAsJsonArray("referrers");
                // A missing or empty "referrers" array leaves the list empty.
                if (itemArray != null && itemArray.size() > 0) {
                    listData.addAll(itemArray);
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 推荐朋友
     */
    private void submitTask(int userId, int taskId, JsonArray item) {
        // The whole array, one name and phone object per friend, is built into the command.
        String command = CommandUtil.getSubmitTaskParam(userId, taskId, item);
        pDialog.show();
        httpCancel = HttpUtil.post(this, command, true, new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(String error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String data) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                showSuccessDialog();
            }
        });
    }

    private void showSuccessDialog() {
        // Built from the task's content and award text, so it repeats what the screen shows.
        String msg = "您成功执行任务：\n        " + mTask.getTaskContent() + ",奖" + mTask.getAwardDesc() + "，前往“我的任务”查进度。";
        CustomDialog.Builder dialog = new CustomDialog.Builder(this);
        dialog.setTitle(R.string.congratulation);
        dialog.setMessage(msg);
        // Not cancelable, so the only way out is the button, which also closes the screen.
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

    /**
     * 判断推荐人数
     */
    private boolean isAddFull() {
        // An empty list shows a toast and drops through to the final false.
        if (listData == null || listData.size() == 0)
            Toast.makeText(this, R.string.please_input_recommend_info, Toast.LENGTH_SHORT).show();
        else {
            // Entries are checked in order and the first failure stops the loop: missing name,
            // then missing phone, then phone format, e.g. a second entry with a name but a blank
            // phone shows the phone toast and returns false.
            for (int i = 0; i < listData.size(); i++) {
                JsonObject json = listData.get(i).getAsJsonObject();
                String name = json.get("name").getAsString();
                String phone = json.get("phone").getAsString();

                if (CheckUtil.isEmpty(name)) {
                    Toast.makeText(this, R.string.please_input_recommend_name, Toast.LENGTH_SHORT).show();
                    return false;
                }

                if (CheckUtil.isEmpty(phone)) {
                    Toast.makeText(this, R.string.please_input_recommend_phone, Toast.LENGTH_SHORT).show();
                    return false;
                }

                if (!CheckUtil.checkPhoneNum(phone)) {
                    Toast.makeText(this, R.string.please_input_correct_phone, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            return true;
        }

        return false;
    }
}
