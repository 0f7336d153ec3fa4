/*
 * Lets a user sign in with a phone number and password, and links to registration and password
 * recovery. Input is checked locally first. Only valid input is posted to the server while a
 * loading dialog is shown. On success, the parsed user becomes the application-wide current user,
 * the raw response is cached, the user is broadcast on the default EventBus, and the screen
 * closes. Cancelling the dialog aborts the request but keeps the screen open, so the user can
 * retry.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.UserBean;
import com.rentenex.fangxiang.student.utils.CacheUtil;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {
	
	private EditText etPhone;
	private EditText etPassword;
	private TextView tvRegister;
	private TextView tvForget;
	private Button btnLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initWidget();
	}

	private void initWidget(){
		etPhone = (EditText) findViewById(R.id.phone_et);
		etPassword = (EditText) findViewById(R.id.password_et);
		tvRegister = (TextView) findViewById(R.id.register_tv);
		tvRegister.setOnClickListener(mClickListener);
		tvForget = (TextView) findViewById(R.id.forget_tv);
		tvForget.setOnClickListener(mClickListener);
		btnLogin = (Button) findViewById(R.id.login_btn);
		btnLogin.setOnClickListener(mClickListener);
		
		// Created once here and reused for every login attempt; its cancel listener aborts the
		// request stored in httpCancel.
		pDialog = DialogUtil.getLoadingDialog(this, R.string.please_wait, mCancelListener);
	}
	
	/**
	 * Checks run in a fixed order and only the first failure is reported: empty phone, bad phone
	 * format, empty password, then a password shorter than 6 characters.
	 */
	private void login(String phone, String password){
		if(CheckUtil.isEmpty(phone)){
			Toast.makeText(this, R.string.please_input_phone, Toast.LENGTH_SHORT).show();
		} else if(!CheckUtil.checkPhoneNum(phone)){
			Toast.makeText(this, R.string.please_input_correct_phone, Toast.LENGTH_SHORT).show();
		} else if(CheckUtil.isEmpty(password)){
			Toast.makeText(this, R.string.please_input_password, Toast.LENGTH_SHORT).show();
		} else if(password.length() < 6){
			Toast.makeText(this, R.string.please_input_corrent_password, Toast.LENGTH_SHORT).show();
		} else{
            String command = CommandUtil.getLoginParam(this, phone, password);
            pDialog.show();
            httpCancel = HttpUtil.post(this, command, true, new HttpUtil.HttpCallBack() {
                @Override
                public void onSuccess(String data) {
                	if(pDialog.isShowing()){
                		pDialog.dismiss();
                	}
                	Gson gson = new Gson();
                	// The user is stored before it is cached and posted, so subscribers reading
                	// BaseApplication.mUser see the new value.
                	BaseApplication.getApp().mUser = gson.fromJson(data, UserBean.class);
                	// The raw JSON is saved rather than the parsed object, so it can be parsed the
                	// same way later.
                	CacheUtil.saveUserCache(LoginActivity.this, data);
                	// Subscribers to UserBean events, such as screens showing user data, update
                	// themselves from this post.
                	EventBus.getDefault().post(BaseApplication.getApp().mUser);
                	finish();
                }

                @Override
                public void onFail(String error) {
                	// On failure the form stays filled in, so the user can correct it and press
                	// login again.
                	if(pDialog.isShowing()){
                		pDialog.dismiss();
                	}
                }
            });
		}
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.register_tv:
				Intent intentReg = new Intent(LoginActivity.this, RegisterActivity.class);
				// Registration and password recovery share one screen, told apart by type 1 and
				// type 2.
				intentReg.putExtra("type", 1);
				startActivity(intentReg);
				break;
			case R.id.forget_tv:
				Intent intentFor = new Intent(LoginActivity.this, RegisterActivity.class);
				intentFor.putExtra("type", 2);
				startActivity(intentFor);
				break;
			case R.id.login_btn:
				// Surrounding spaces are stripped from both fields before validation and before
				// they are sent.
				String phone = etPhone.getText().toString().trim();
				String password = etPassword.getText().toString().trim();
				login(phone, password);
				break;
			}
		}
		
	};
	
	/**
	 * Unlike the QR screen, cancelling here does not call finish, so the form stays open.
	 */
	private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener(){

		@Override
		public void onCancel(DialogInterface dialog) {
			if (httpCancel != null && !httpCancel.isCancelled()) {
				httpCancel.cancel();
			}
		}
		
	};
}
