/*
 * Lists the user's training schedule steps and lets each enabled step be completed, either by
 * confirming in a dialog or by entering a number. The list is loaded once in onCreate. Tapping an
 * item opens one of two dialogs, chosen by the item's label, and both dialogs call submit with the
 * item's position. When submit succeeds, it marks that item done in place, rebuilds the user's
 * schedule text from the list and saves it to the cache. Once every counted step is finished, it
 * shows a non-cancelable dialog that closes after three seconds. Both requests share the loading
 * dialog and httpCancel.
 */
package com.rentenex.fangxiang.student.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.adapter.UserScheduleListAdapter;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.UserScheduleBean;
import com.rentenex.fangxiang.student.utils.CacheUtil;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;
import com.rentenex.fangxiang.student.widget.CustomDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 培训档期activity
 */

public class UserScheduleActivity extends BaseActivity {

    private TextView tvTitle;
    private ListView listView;

    private UserScheduleListAdapter listAdapter;
    private List<UserScheduleBean> listData = new ArrayList<>();

    private Dialog toastDialog;
    /**
     * Any message closes toastDialog if it is showing. showFinishToast sends one after 3000 ms,
     * and that is the only way the non-cancelable dialog goes away.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (toastDialog != null && toastDialog.isShowing()) {
                toastDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_schedule);

        initWidget();

        // Needs a logged-in user, because mUser is read here with no null check.
        int userId = BaseApplication.getApp().mUser.getId();
        getUserSchedule(userId);
    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(R.string.user_schedule);

        listView = (ListView) findViewById(R.id.listview);

        listAdapter = new UserScheduleListAdapter(this, listData);
        listView.setAdapter(listAdapter);
        // This ListView has no header, so the click position indexes listData directly.
        listView.setOnItemClickListener(mItemClickListener);

        pDialog = DialogUtil.getLoadingDialog(this,
                R.string.please_wait,
                mCancelListener);
    }

    private void getUserSchedule(int userId) {
        String command = CommandUtil.getUserSchedule(userId);

        pDialog.show();
        // Kept in httpCancel so that cancelling the loading dialog aborts the load; the activity
        // then stays open with whatever list it has.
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

                Gson gson = new Gson();
                Type type = new TypeToken<LinkedList<UserScheduleBean>>(){}.getType();
                List<UserScheduleBean> list = gson.fromJson(data, type);

                if (! CheckUtil.isEmpty(list)) {
                    listData.addAll(list);
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * position is the item's index in listData, and the response handler updates the item at that
     * index. The list must therefore not be reordered or refilled while the request is in flight.
     */
    private void submit(int userId, final int studyType, final String value, final int position) {
        String command = CommandUtil.getSubmitSchedule(userId, studyType, value);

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

                // The item is updated locally from the submitted value instead of reloading the
                // list. setEnabled(false) stops later taps from opening a dialog for it.
                UserScheduleBean bean = listData.get(position);

                bean.setEnabled(false);
                bean.setIsFinish(1);
                bean.setValue(value);

                listAdapter.notifyDataSetChanged();

                // isAllFinish already sees the item that was just marked finished, so finishing
                // the last open step takes this branch.
                if (isAllFinish()) {
                    BaseApplication.getApp().mUser.setSchedule("");
                    CacheUtil.updateUserCache(UserScheduleActivity.this, BaseApplication.getApp().mUser);

                    showFinishToast();
                } else {
                    // The new schedule text names the item directly after the submitted one,
                    // whatever its finish state. E.g. submitting position 1 in a list of 4 names
                    // item 2, while submitting the last position clears the text.
                    int index = position + 1;
                    if (index < listData.size()) {
                        BaseApplication.getApp().mUser.setSchedule("待" + listData.get(index).getName());
                    } else {
                        BaseApplication.getApp().mUser.setSchedule("");
                    }
                    CacheUtil.updateUserCache(UserScheduleActivity.this, BaseApplication.getApp().mUser);

                    Toast.makeText(UserScheduleActivity.this, R.string.submit_success, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    private boolean isAllFinish() {
        for (int i=0; i<listData.size(); i++) {
            UserScheduleBean bean = listData.get(i);
            // Only items with studyType above 0 are counted, so an item with studyType 0 or less
            // never blocks completion. E.g. [type 0 unfinished, type 3 finished] returns true.
            if (bean.getStudyType() > 0 && bean.getIsFinish() == 0) {
                return false;
            }
        }

        // An empty list also returns true.
        return true;
    }

    private void showInputDialog(final UserScheduleBean bean, final int position) {
        final EditText editText = new EditText(this);
        editText.setHint(bean.getLabelName());
        // Brings up a numeric keyboard, but the value is still sent and stored as a string.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(bean.getName());
        builder.setView(editText);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = editText.getText().toString().trim();
                // Blank or whitespace-only input shows a toast instead of submitting.
                if (! CheckUtil.isEmpty(value)) {
                    int userId = BaseApplication.getApp().mUser.getId();
                    int studyType = bean.getStudyType();
                    submit(userId, studyType, value, position);

                    dialog.dismiss();
                } else {
                    Toast.makeText(UserScheduleActivity.this, R.string.please_input_submit, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void showButtonDialog(final UserScheduleBean bean, final int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(bean.getName());
        builder.setMessage(R.string.please_sure_complete_schedule);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                int userId = BaseApplication.getApp().mUser.getId();
                int studyType = bean.getStudyType();
                // Confirm-style steps submit an empty string as their value.
                submit(userId, studyType, "", position);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showFinishToast() {
        // A new Dialog is created on each call, and toastDialog is pointed at it so the handler
        // dismisses this one.
        toastDialog = new Dialog(this, R.style.custom_dialog_style);
        toastDialog.setCancelable(false);
        toastDialog.setContentView(R.layout.custom_toast);
        toastDialog.show();

        mHandler.sendEmptyMessageDelayed(0, 3000);
    }

    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // This only aborts the in-flight request; the activity stays open.
            if (httpCancel != null && ! httpCancel.isCancelled()) {
                httpCancel.cancel();
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UserScheduleBean bean = listData.get(position);
            // Disabled items, including ones already submitted on this screen, ignore taps.
            if (bean.isEnabled()) {
                // Only the exact label "button" gets the confirm dialog. Any other label,
                // including null, gets the number input dialog.
                if ("button".equals(bean.getLabel())) {
                    showButtonDialog(bean, position);
                } else {
                    showInputDialog(bean, position);
                }
            }
        }
    };

}
