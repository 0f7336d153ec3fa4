/*
 * Shows the ranking of expert levels, with the current user's task count and amount in a header
 * above the list. onCreate sends two separate requests. getMyRank fills the header and updates the
 * user's level name in BaseApplication and the cache. getExpertLevel fills the list while the
 * loading dialog is shown. Only the second request is kept in httpCancel, so cancelling the dialog
 * aborts the list load and closes the screen, but not the header request.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.adapter.UserRankListAdapter;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.TaskRankBean;
import com.rentenex.fangxiang.student.bean.UserRankBean;
import com.rentenex.fangxiang.student.utils.CacheUtil;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 师傅排行activity
 */

public class UserRankActivity extends BaseActivity {

    private TextView tvTitle;
    private ListView listView;

    private TextView tvCount;
    private TextView tvAmount;

    private UserRankListAdapter listAdapter;
    /**
     * The adapter holds this same list. It is appended to in place, followed by
     * notifyDataSetChanged, and is never replaced.
     */
    private List<UserRankBean> listData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_rank);

        initWidget();

        // Needs a logged-in user, because mUser is read here with no null check.
        getMyRank(BaseApplication.getApp().mUser.getId());
        getExpertLevel();
    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(R.string.expert_rank);

        listView = (ListView) findViewById(R.id.listview);
        View header = LayoutInflater.from(this).inflate(R.layout.activity_user_rank_header, null);
        // The header is added before setAdapter, which older Android versions require. It is
        // marked not selectable, so taps on it are ignored.
        listView.addHeaderView(header, null, false);

        tvCount = (TextView) header.findViewById(R.id.count_tv);
        tvAmount = (TextView) header.findViewById(R.id.amount_tv);

        listAdapter = new UserRankListAdapter(this, listData);
        listView.setAdapter(listAdapter);

        pDialog = DialogUtil.getLoadingDialog(this,
                R.string.please_wait,
                mCancelListener);
    }

    private void getMyRank(int userId) {
        String command = CommandUtil.getUserRank(userId);

        // Sent without the loading dialog and without keeping the handle. It runs in the
        // background, and a failure leaves the header text unchanged.
        HttpUtil.post(this, command, false, new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(String error) {

            }

            @Override
            public void onSuccess(String data) {
                // An empty response body is skipped; a non-empty one is parsed as a single
                // TaskRankBean.
                if (! CheckUtil.isEmpty(data)) {
                    Gson gson = new Gson();
                    TaskRankBean bean = gson.fromJson(data, TaskRankBean.class);

                    if (bean != null) {
                        int count = bean.getTaskCount();
                        double amount = bean.getAmount();
                        String levelName = bean.getLevelName();

                        tvCount.setText(String.valueOf(count));
                        // Uses Java's default double formatting, e.g. an amount of 100 shows as
                        // "100.0" and 12.5 as "12.5".
                        tvAmount.setText(String.valueOf(amount));

                        // Only levelName is written back to the user; count and amount are shown
                        // but not cached.
                        BaseApplication.getApp().mUser.setLevelName(levelName);
                        CacheUtil.updateUserCache(UserRankActivity.this, BaseApplication.getApp().mUser);
                    }
                }
            }
        });
    }

    private void getExpertLevel() {
        String command = CommandUtil.getExpertLevel();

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

                Gson gson = new Gson();
                // A TypeToken is needed because Gson cannot see the element type of a generic List
                // at runtime. The result is a LinkedList of UserRankBean.
                Type type = new TypeToken<LinkedList<UserRankBean>>(){}.getType();
                List<UserRankBean> list = gson.fromJson(data, type);

                if (! CheckUtil.isEmpty(list)) {
                    // Appends instead of replacing, so the list holds one copy of each item only
                    // while this method runs once per activity, as onCreate ensures.
                    listData.addAll(list);
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (httpCancel != null && ! httpCancel.isCancelled()) {
                httpCancel.cancel();
            }

            // Cancelling the loading dialog closes the screen as well as aborting the request.
            finish();
        }
    };

}
