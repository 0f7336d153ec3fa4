package com.rentenex.fangxiang.student.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseActivity;

/**
 * One subject-three topic: the "title" extra in the title bar, the topic's picture and its
 * explanation, both chosen by the "position" extra (the grid index in SubjectThreeFragment).
 */
public class SubjectThreeDetailActivity extends BaseActivity {

    // Same order as the grid in SubjectThreeFragment.
    private static final int[] IMAGES = { R.mipmap.subject_3_0, R.mipmap.subject_3_1, R.mipmap.subject_3_2,
            R.mipmap.subject_3_3, R.mipmap.subject_3_4, R.mipmap.subject_3_5, R.mipmap.subject_3_6,
            R.mipmap.subject_3_7, R.mipmap.subject_3_8, R.mipmap.subject_3_9, R.mipmap.subject_3_10,
            R.mipmap.subject_3_11, R.mipmap.subject_3_12, R.mipmap.subject_3_13 };

    private TextView tvTitle;
    private ImageView iv;
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_three_detail);
        int position = getIntent().getIntExtra("position", 0);

        tvTitle = (TextView) findViewById(R.id.title_tv);
        iv = (ImageView) findViewById(R.id.iv);
        tvContent = (TextView) findViewById(R.id.content_tv);

        tvTitle.setText(getIntent().getStringExtra("title"));
        iv.setImageResource(IMAGES[position]);
        tvContent.setText(getResources().getStringArray(R.array.subject_three_content)[position]);
    }
}
