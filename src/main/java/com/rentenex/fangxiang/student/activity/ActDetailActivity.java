/*
 * Shows one activity item handed over by the launching intent, with its name as the title and its
 * content rendered as HTML.
 */
package com.rentenex.fangxiang.student.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.bean.ActivityBean;

public class ActDetailActivity extends BaseActivity {
	
	private ActivityBean mAct;
	private TextView tvTitle;
	private TextView tvContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_detail);
		// Null when the intent has no "act" extra, in which case initData leaves both text views
		// untouched.
		mAct = (ActivityBean) getIntent().getSerializableExtra("act");
		// The views must be looked up before initData writes into them.
		initWidget();
		initData();
	}

	private void initWidget(){
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvContent = (TextView) findViewById(R.id.content_tv);
	}
	
	private void initData(){
		if(mAct != null){
			tvTitle.setText(mAct.getActivityName());
			tvContent.setText(Html.fromHtml(mAct.getContent()));
		}
	}
}
