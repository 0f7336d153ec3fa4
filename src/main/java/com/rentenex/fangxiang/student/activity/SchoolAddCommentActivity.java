/*
 * Lets the user rate a meal for a school. It reads schoolId, mealId and mealName from the
 * launching intent, builds the form, then fetches the school's grade options and labels up to six
 * checkboxes with them. Ticking boxes recomputes a running total from the options' scores, and the
 * submit button sends the trimmed comment plus the ids of the ticked options. Both requests run
 * behind the shared loading dialog and store their handle in httpCancel, so cancelling the dialog
 * aborts whichever request was started last. Checkbox index i maps to options.get(i), so options
 * must be loaded before a box is used.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.GradeOptionBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil.HttpCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 添加评分
 */
public class SchoolAddCommentActivity extends BaseActivity {
	
	private TextView tvTitle;
	private TextView tvWho;
	private EditText etContent;
	private TextView tvCount;
	private CheckBox cb1;
	private CheckBox cb2;
	private CheckBox cb3;
	private CheckBox cb4;
	private CheckBox cb5;
	private CheckBox cb6;
	private TextView tvScore;
	private Button btnSubmit;
	
	/**
	 * Grade options in server order; position i backs checkbox cb(i+1) for its label, its score
	 * and the id that is submitted. Filled by getData and never cleared.
	 */
	private List<GradeOptionBean> options = new ArrayList<GradeOptionBean>();
	
	private String mealName;
	
	/**
	 * Both ids default to 0 when the intent lacks the extra; schoolId selects the grade options
	 * and mealId is the meal the rating is sent for.
	 */
	private int schoolId;
	private int mealId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_add_comment);
		schoolId = getIntent().getIntExtra("schoolId", 0);
		mealId = getIntent().getIntExtra("mealId", 0);
		mealName = getIntent().getStringExtra("mealName");
		// initWidget must run before getData, because getData shows pDialog and pDialog is created
		// in initWidget.
		initWidget();
		getData();
	}
	
	private void initWidget()
	{
		tvTitle = (TextView)findViewById(R.id.title_tv);
		tvTitle.setText(R.string.school_add_comment);
		//评论对象
		tvWho = (TextView)findViewById(R.id.who_tv);
		// mealName is null when the intent has no such extra, and it is passed into the formatted
		// string as it is.
		tvWho.setText(getString(R.string.school_comment_who, mealName));
		//评分选项
		cb1 = (CheckBox)findViewById(R.id.cb1);
		cb2 = (CheckBox)findViewById(R.id.cb2);
		cb3 = (CheckBox)findViewById(R.id.cb3);
		cb4 = (CheckBox)findViewById(R.id.cb4);
		cb5 = (CheckBox)findViewById(R.id.cb5);
		cb6 = (CheckBox)findViewById(R.id.cb6);
		tvScore = (TextView)findViewById(R.id.score_tv);
		tvCount = (TextView)findViewById(R.id.count_tv);
		//评论文本框
		etContent = (EditText)findViewById(R.id.content_et);
		etContent.addTextChangedListener(mTextWatcher);
		//提交
		btnSubmit = (Button)findViewById(R.id.submit_btn);
		btnSubmit.setOnClickListener(mCliclListener);
		//dialog
		pDialog = DialogUtil.getLoadingDialog(SchoolAddCommentActivity.this, R.string.please_wait, mCancelListener);
	}
	
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			String content = s.toString();
			// Recounts characters after every edit, so typing 12 characters shows 12/150; the 150
			// limit is only displayed here, not enforced.
			tvCount.setText(content.length()+"/150");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
	};
	
	private OnClickListener mCliclListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Trimmed before the emptiness check, so leading and trailing spaces are neither
			// checked nor sent.
			String comment = etContent.getText().toString().trim();
			//评论文本
			if(CheckUtil.isEmpty(comment))
			{
				Toast.makeText(SchoolAddCommentActivity.this, R.string.please_input_comment, Toast.LENGTH_SHORT).show();
			}else {
				//选项
				JsonArray ary = new JsonArray();
				//一个个做
				if(cb1.isChecked())
				{
					ary.add(options.get(0).getId());
				}
				if(cb2.isChecked())
				{
					ary.add(options.get(1).getId());
				}
				if(cb3.isChecked())
				{
					ary.add(options.get(2).getId());
				}
				if(cb4.isChecked())
				{
					ary.add(options.get(3).getId());
				}
				if(cb5.isChecked())
				{
					ary.add(options.get(4).getId());
				}
				if(cb6.isChecked())
				{
					ary.add(options.get(5).getId());
				}
				// At least one option must be ticked in addition to entering text, otherwise
				// nothing is sent.
				if(ary.size()==0)//没有选择
				{
					Toast.makeText(SchoolAddCommentActivity.this, R.string.please_select_comment_options, Toast.LENGTH_SHORT).show();
				}else {
					//真正提交了
					submit(comment,ary);
				}
			}
		}
		
	};
	
	private OnCancelListener mCancelListener = new OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (httpCancel != null && !httpCancel.isCancelled()) {
				httpCancel.cancel();
			}
		}
	};
	
	private void submit(String comment,JsonArray ary)
	{
		// The user id comes from the application's logged-in user; the command is built from user,
		// meal, comment text and option ids.
		int userId = BaseApplication.getApp().mUser.getId();
		String command = CommandUtil.addGradeMeal(userId, mealId, comment, ary);
		pDialog.show();
		httpCancel = HttpUtil.post(SchoolAddCommentActivity.this, command, true, new HttpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// On success the screen closes; on failure only the dialog is dismissed, so the
				// filled-in form stays for another try.
				Toast.makeText(SchoolAddCommentActivity.this, R.string.submit_success, Toast.LENGTH_SHORT).show();
				finish();
			}
			
			@Override
			public void onFail(String error) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		});
	}
	
	//从接口获取评论选项
	private void getData()
	{
		String command = CommandUtil.getGradeOption(schoolId);
		pDialog.show();
		httpCancel = HttpUtil.post(SchoolAddCommentActivity.this, command, true, new HttpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				Gson gson = new Gson();
				// TypeToken keeps the generic element type so Gson builds GradeOptionBean objects
				// rather than untyped maps.
				Type type = new TypeToken<LinkedList<GradeOptionBean>>(){}.getType();
				List<GradeOptionBean> data = gson.fromJson(result, type);
				// When the list is empty nothing is added and initCheckBox is not called, so no
				// box gets a label or listener.
				if(!CheckUtil.isEmpty(data))
				{
					options.addAll(data);
					initCheckBox();
				}
			}
			
			@Override
			public void onFail(String error) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		});
	}
	
	private void initCheckBox()
	{
		// One branch per checkbox, up to six: a box is labeled, wired and shown only when an
		// option exists at its index, so options past the sixth get no box and boxes past the list
		// size keep their layout state.
		if(options.size()>0)
		{
			cb1.setText(options.get(0).getName());
			cb1.setOnCheckedChangeListener(mCheckedChangeListener);
			cb1.setVisibility(View.VISIBLE);
		}
		if(options.size()>1)
		{
			cb2.setText(options.get(1).getName());
			cb2.setOnCheckedChangeListener(mCheckedChangeListener);
			cb2.setVisibility(View.VISIBLE);
		}
		if(options.size()>2)
		{
			cb3.setText(options.get(2).getName());
			cb3.setOnCheckedChangeListener(mCheckedChangeListener);
			cb3.setVisibility(View.VISIBLE);
		}
		if(options.size()>3)
		{
			cb4.setText(options.get(3).getName());
			cb4.setOnCheckedChangeListener(mCheckedChangeListener);
			cb4.setVisibility(View.VISIBLE);
		}
		if(options.size()>4)
		{
			cb5.setText(options.get(4).getName());
			cb5.setOnCheckedChangeListener(mCheckedChangeListener);
			cb5.setVisibility(View.VISIBLE);
		}
		if(options.size()>5)
		{
			cb6.setText(options.get(5).getName());
			cb6.setOnCheckedChangeListener(mCheckedChangeListener);
			cb6.setVisibility(View.VISIBLE);
		}
	}
	
	private int getCheckBoxScore()
	{
		// Sums the scores of ticked options: with scores 3 and 5 on cb1 and cb3 the result is 8.
		// The first branch assigns instead of adding, which is equivalent because score starts at
		// 0.
		int score = 0;
		if(cb1.isChecked())
		{
			score = options.get(0).getScore();
		}
		if(cb2.isChecked())
		{
			score = score + options.get(1).getScore();
		}
		if(cb3.isChecked())
		{
			score = score + options.get(2).getScore();
		}
		if(cb4.isChecked())
		{
			score = score + options.get(3).getScore();
		}
		if(cb5.isChecked())
		{
			score = score + options.get(4).getScore();
		}
		if(cb6.isChecked())
		{
			score = score + options.get(5).getScore();
		}
		return score;
	}
	
	private OnCheckedChangeListener mCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The total is recomputed from every box rather than adjusted by the one that changed,
			// so it always matches the current ticks.
			int score = getCheckBoxScore();
			tvScore.setText(String.valueOf(score));
		}
		
	};

}
