/*
 * Shows a title and body chosen by the integer "type" extra, which defaults to 1 when absent. Type
 * 2 uses fixed coach-question strings, and type 3 shows the booking-rule title with body text from
 * the "content" extra. Any other type, including the 1 that SchoolJoinActivity sends, leaves both
 * views as the layout sets them.
 */
package com.rentenex.fangxiang.student.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseActivity;

public class SchoolQuestionActivity extends BaseActivity {
    TextView tvTitle;
    TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_question);

        int type = getIntent().getIntExtra("type", 1);
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvContent = (TextView) findViewById(R.id.content_tv);
        // 教练入驻平台
        if(type == 2) {
            tvTitle.setText(R.string.coach_question_title);
            tvContent.setText(R.string.coach_question_content);
        }
        // 预约流程
        else if(type == 3) {
            tvTitle.setText(R.string.booking_rule);
            // 获取传入的内容
            String content = getIntent().getStringExtra("content");
            tvContent.setText(content);
        }
    }
}
