/*
 * First step of registration or password recovery: the user enters a phone number, requests an SMS
 * code, types the 6-character code, and then moves to PasswordActivity with the same type, phone
 * and code. Requesting a code locks the phone field and the code button, and a Handler counts down
 * before unlocking them. For type 2 the code is passed on unchecked. For other types a server
 * request checks the code before moving on.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

public class RegisterActivity extends BaseActivity {

	private TextView tvTitle;
	private EditText etPhone;
	private EditText etCode;
	private Button btnCode;
	private Button btnNext;
	private int type;
	private String phone;
	/**
	 * Seconds left in the resend countdown; set by message 0 and decremented by message 1.
	 */
	private int times;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		type = getIntent().getIntExtra("type", 1);
		
		initWidget();
	}

	@Override
	protected void onDestroy() {
		// Drops pending countdown messages so the handler does not update views after the activity
		// is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initWidget(){
		tvTitle = (TextView) findViewById(R.id.title_tv);
		// Any type other than 1 gets the forgot-password title.
		tvTitle.setText(type == 1 ? R.string.register : R.string.forget_password);
		etPhone = (EditText) findViewById(R.id.phone_et);
		etCode = (EditText) findViewById(R.id.code_et);
		etCode.addTextChangedListener(mTextWatcher);
		btnCode = (Button) findViewById(R.id.code_btn);
		btnCode.setOnClickListener(mClickListenr);
		btnNext = (Button) findViewById(R.id.next_btn);
		btnNext.setOnClickListener(mClickListenr);
		
		pDialog = DialogUtil.getLoadingDialog(this, R.string.please_wait, mCancelListener);
	}
	
	private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface arg0) {
			if(httpCancel != null && ! httpCancel.isCancelled()){
				httpCancel.cancel();
			}
		}
	};
	
	private View.OnClickListener mClickListenr = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.code_btn:	//获取短信验证码
				// The phone is stored only here, so nextStep checks the number the code was
				// requested for, not the field's current text.
				phone = etPhone.getText().toString().trim();
				getCode();
				break;
				
			case R.id.next_btn:	//分步下一步
				String code = etCode.getText().toString().trim();
				nextStep(code);
				break;

			default:
				break;
			}
		}
	};
	
	TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			String content = s.toString().trim();
			// Next is enabled only at exactly 6 characters after trimming: "12345" disables it,
			// "123456" enables it.
			if(content != null && content.length() == 6){
				btnNext.setEnabled(true);
			}else{
				btnNext.setEnabled(false);
			}
		}
	};
	
	private void getCode(){
		if(CheckUtil.isEmpty(phone)){
			Toast.makeText(RegisterActivity.this, R.string.please_input_phone, Toast.LENGTH_SHORT).show();
		}else if(!CheckUtil.checkPhoneNum(phone)){
			Toast.makeText(RegisterActivity.this, R.string.please_input_correct_phone, Toast.LENGTH_SHORT).show();
		}else{
			String command = CommandUtil.getMsgCodeParam(phone, type);
			// Both are locked before the request so a second code cannot be requested at once;
			// failure unlocks them, and after success the countdown does.
			btnCode.setEnabled(false);
			etPhone.setEnabled(false);
			httpCancel = HttpUtil.post(RegisterActivity.this, command, true, new HttpUtil.HttpCallBack() {
				
				@Override
				public void onSuccess(String data) {
					// Message 0 starts the countdown in the handler.
					mHandler.sendEmptyMessage(0);
					Toast.makeText(RegisterActivity.this, R.string.code_send_alreay, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onFail(String error) {
					btnCode.setEnabled(true);
					etPhone.setEnabled(true);
				}
			});
		}
	}
	
	private void nextStep(String code){
		if(CheckUtil.isEmpty(phone)){
			Toast.makeText(RegisterActivity.this, R.string.please_input_phone, Toast.LENGTH_SHORT).show();
		}else if(!CheckUtil.checkPhoneNum(phone)){
			Toast.makeText(RegisterActivity.this, R.string.please_input_correct_phone, Toast.LENGTH_SHORT).show();
		}else{
			// For password recovery the code is not verified here; it is sent later with the reset
			// request.
			if(type == 2){
				Intent i = new Intent(this, PasswordActivity.class);
				i.putExtra("type", type);
				i.putExtra("phone", phone);
				i.putExtra("code", code);
				startActivity(i);
				finish();
			}else{
				// Other types verify phone and code first, and only success opens the password
				// screen and closes this one.
				String command = CommandUtil.getCheckCodeParam(phone, type, code);
				pDialog.show();
				httpCancel = HttpUtil.post(RegisterActivity.this, command, true, new HttpUtil.HttpCallBack() {
					
					@Override
					public void onSuccess(String data) {
						if(pDialog.isShowing())
						{
							pDialog.dismiss();
						}
						Intent i = new Intent(RegisterActivity.this, PasswordActivity.class);
						i.putExtra("type", type);
						i.putExtra("phone", phone);
						i.putExtra("code", code);
						startActivity(i);
						finish();
					}
					
					@Override
					public void onFail(String error) {
						if(pDialog.isShowing())
						{
							pDialog.dismiss();
						}
					}
				});
			}
		}
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:	//发送验证码后开始计时
				// Starting at 60 and ticking each second, the button shows 60, 59, … 0; the tick
				// that takes times to -1 unlocks the button and the phone field, about 61 seconds
				// after the code was sent.
				times = 60;
				btnCode.setText(getString(R.string.reget_count_down, times));
				mHandler.sendEmptyMessageDelayed(1, 1000);
				break;
				
			case 1:
				times--;
				if(times >= 0){
					btnCode.setText(getString(R.string.reget_count_down, times));
					mHandler.sendEmptyMessageDelayed(1, 1000);
				}else{
					btnCode.setEnabled(true);
					btnCode.setText(R.string.reget_message_code);
					etPhone.setEnabled(true);
				}
				break;

			default:
				break;
			}
		}
	};
}
