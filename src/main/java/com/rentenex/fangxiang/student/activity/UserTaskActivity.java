/*
 * Shows the user's task screen: a header with level, rank and income loaded from the server, and
 * two UserTaskFragment tabs in a ViewPager controlled by a SlidingTabLayout. getMyRank runs only
 * when a user is logged in. When it succeeds, it fills the header and stores a non-empty level
 * name on the user and in the cache. The request is kept in httpCancel, so cancelling the loading
 * dialog aborts it and closes the screen.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.adapter.BaseViewPagerAdapter;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.TaskRankBean;
import com.rentenex.fangxiang.student.fragment.UserTaskFragment;
import com.rentenex.fangxiang.student.utils.CacheUtil;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;
import com.rentenex.fangxiang.student.widget.parallaxviewpager.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的任务
 */

public class UserTaskActivity extends BaseActivity {

    private TextView tvtitle;
    private TextView tvGrade;
    private TextView tvRank;
    private TextView tvIncome;

    private ViewPager viewPager;
    private SlidingTabLayout mTabLayout;
    private BaseViewPagerAdapter vpAdapter;
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_task);

        initWidget();

        // With no user, no request is sent and the header keeps its layout text; the tabs are
        // still set up.
        if (BaseApplication.getApp().mUser != null)
            getMyRank(BaseApplication.getApp().mUser.getId());
    }

    private void initWidget() {
        tvtitle = (TextView) findViewById(R.id.title_tv);
        tvtitle.setText(R.string.my_task);

        tvGrade = (TextView) findViewById(R.id.grade_tv);
        tvRank = (TextView) findViewById(R.id.rank_tv);
        tvIncome = (TextView) findViewById(R.id.income_tv);

        // The adapter pairs fragments and titles by index, so newInstance(0) goes with doing_now
        // and newInstance(2) with aleady_finish. Both lists must keep the same length and order.
        mFragments.add(UserTaskFragment.newInstance(0));
        mFragments.add(UserTaskFragment.newInstance(2));

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.doing_now));
        titles.add(getString(R.string.aleady_finish));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        vpAdapter = new BaseViewPagerAdapter(getSupportFragmentManager(), mFragments, titles);
        viewPager.setAdapter(vpAdapter);

        mTabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        mTabLayout.setViewPager(viewPager);

        pDialog = DialogUtil.getLoadingDialog(this,
                R.string.please_wait,
                mCancelListener);
    }

    private void getMyRank(int userId) {
        String command = CommandUtil.getUserRank(userId);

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

                // An empty body leaves the header untouched; otherwise a single TaskRankBean is
                // read.
                if (! CheckUtil.isEmpty(data)) {
                    Gson gson = new Gson();
                    TaskRankBean bean = gson.fromJson(data, TaskRankBean.class);

                    if (bean != null) {
                        String levelName = bean.getLevelName();
                        int rank = bean.getRank();
                        double amount = bean.getAmount();

                        // An empty level name changes neither the grade text nor the cached level,
                        // but rank and income are still shown below.
                        if (! CheckUtil.isEmpty(levelName)) {
                            tvGrade.setText(getString(R.string.task_grade, levelName));

                            BaseApplication.getApp().mUser.setLevelName(levelName);
                            CacheUtil.updateUserCache(UserTaskActivity.this, BaseApplication.getApp().mUser);
                        }

                        // rank and amount are passed as format arguments to the task_rank and
                        // task_income string resources.
                        tvRank.setText(getString(R.string.task_rank, rank));
                        tvIncome.setText(getString(R.string.task_income, amount));
                    }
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
