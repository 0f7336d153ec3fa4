/*
 * Displays the outcome of a finished mock test from the "score" and "times" extras sent by
 * SubjectTestActivity. It shows the score, styled differently below 90, the time used as minutes
 * and seconds, and the user's name or masked mobile. Views are looked up in initWidget before
 * initData fills them.
 */
package com.rentenex.fangxiang.student.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.utils.CheckUtil;

/**
 * 模拟考试结果页
 */
public class SubjectResultActivity extends BaseActivity {

    private TextView tvTitle;
    private RelativeLayout layoutScore;
    private TextView tvScore;
    private TextView tvTimes;
    private TextView tvName;
    private TextView tvSchool;

    private int score;
    /**
     * Seconds spent on the test, as computed when the score was submitted; 0 if the extra is
     * absent.
     */
    private int times;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_result);
        score = getIntent().getIntExtra("score", 0);
        times = getIntent().getIntExtra("times", 0);

        initWidget();
        initData();
    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(R.string.exam_result);

        layoutScore = (RelativeLayout) findViewById(R.id.score_layout);
        tvScore = (TextView) findViewById(R.id.score_tv);
        tvTimes = (TextView) findViewById(R.id.times_tv);
        tvName = (TextView) findViewById(R.id.name_tv);
        tvSchool = (TextView) findViewById(R.id.school_tv);
    }

    private void initData() {
        // Scores below 90 switch to the alternate background and red text; 90 and above keep the
        // layout's own styling.
        if (score < 90) {
            layoutScore.setBackgroundResource(R.mipmap.report_bg_no);
            tvScore.setTextColor(ContextCompat.getColor(this, R.color.base_red));
        }
        tvScore.setText(String.valueOf(score));

        // Splits the seconds into zero-padded minutes and seconds: 2100 gives 35 and 0, shown as
        // "35" and "00"; values of 100 minutes or more just print all their digits.
        int munite = times / 60;
        int second = times % 60;
        String muniteStr;
        if (munite < 10) {
            muniteStr = "0" + munite;
        } else {
            muniteStr = String.valueOf(munite);
        }
        String secondStr;
        if (second < 10) {
            secondStr = "0" + second;
        } else {
            secondStr = String.valueOf(second);
        }
        String useTime = getString(R.string.use_times, muniteStr, secondStr);
        tvTimes.setText(useTime);

        String name = BaseApplication.getApp().mUser.getRealName();
        String phone = BaseApplication.getApp().mUser.getMobile();
        if (!CheckUtil.isEmpty(name)) {
            tvName.setText(name);
        } else {
            // Same masking as the notice screen: first three characters, four stars, then the
            // mobile from index 7 on.
            tvName.setText(phone.substring(0, 3) + "****" + phone.substring(7));
        }
    }
}
