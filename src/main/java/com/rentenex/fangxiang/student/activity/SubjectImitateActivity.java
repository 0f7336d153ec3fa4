/*
 * Shows the notice before a mock test. The subject arrives as the "subject" extra. The screen
 * fills in the user's name or masked phone, plus the time limit and rule text for that subject.
 * The button passes the same subject on to SubjectTestActivity in imitate mode. initWidget must
 * run before initData, because initData writes into the views that initWidget looks up.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.base.Constants;
import com.rentenex.fangxiang.student.utils.CheckUtil;

/**
 * 模拟考试提示
 */
public class SubjectImitateActivity extends BaseActivity {

    private TextView tvTitle;
    private ImageView ivHead;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvRule;
    private Button btnImitate;
    /**
     * Subject passed in by the caller; it is 0 when the extra is absent, and 0 takes the
     * non-subject-four branch in initData.
     */
    private int mSubject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_imitate);
        mSubject = getIntent().getIntExtra("subject", 0);

        initWidget();
        initData();
    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(R.string.imitate_test);

        ivHead = (ImageView) findViewById(R.id.head_iv);
        tvName = (TextView) findViewById(R.id.name_tv);
        tvTime = (TextView) findViewById(R.id.time_tv);
        tvRule = (TextView) findViewById(R.id.rule_tv);
        btnImitate = (Button) findViewById(R.id.imitate_btn);
        btnImitate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SubjectImitateActivity.this, SubjectTestActivity.class);
                intent.putExtra("subject", mSubject);
                intent.putExtra("type", Constants.SUBJECT_TYPE_IMITATE);
                startActivity(intent);
                // Finishing here means backing out of the test does not land on this notice again.
                finish();
            }
        });
    }

    private void initData() {
        String name = BaseApplication.getApp().mUser.getRealName();
        String phone = BaseApplication.getApp().mUser.getMobile();
        if (!CheckUtil.isEmpty(name)) {
            tvName.setText(name);
        } else {
            // Without a real name, the mobile is masked: its first three characters and everything
            // from index 7 on are kept around four stars, so an 11-character number shows its
            // first three and last four.
            tvName.setText(phone.substring(0, 3) + "****" + phone.substring(7));
        }

        // Only subject four gets its own limit and rule argument; any other value, including the
        // default 0, uses the subject-one values.
        if (mSubject == Constants.SUBJECT_FOUR) {
            tvTime.setText(getString(R.string.imitate_minute, Constants.SUBJECT_FOUR_MINUTE));
            tvRule.setText(getString(R.string.imitate_rule_desc, 2));
        } else {
            tvTime.setText(getString(R.string.imitate_minute, Constants.SUBJECT_ONE_MINUTE));
            tvRule.setText(getString(R.string.imitate_rule_desc, 1));
        }
    }
}
