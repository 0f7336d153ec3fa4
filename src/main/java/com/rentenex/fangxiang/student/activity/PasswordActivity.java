/*
 * Collects a new password (and the old one for type 3), checks it on the device, then posts one of
 * three requests: registration, reset with an SMS code, or an update for the logged-in user. The
 * type extra decides both which widgets are shown and which request is sent. Each request shows
 * the shared loading dialog and stores its handle in httpCancel, so cancelling the dialog aborts
 * it. Success toasts and closes the screen; failure only dismisses the dialog and leaves the
 * inputs for another try.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

/**
 *	type = 1 为注册页
 *	type = 2 为忘记密码页
 *	type = 3 为更新密码页
 */

public class PasswordActivity extends BaseActivity {

	private TextView tvTitle;
	private TextView tvProtocol;
	private Button btnSubmit;
	
	/**
	 * The agreement row, the checkbox and the old-password field are looked up only for the types
	 * that show them, so they stay null otherwise; any new use must check type first.
	 */
	private LinearLayout layoutAgree;
	private CheckBox cbAgree;
	private EditText etNewPwd;
	private EditText etRenewPwd;
	private EditText etOldPwd;
	
	private int type;
	private String phone;
	private String code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		
		// With no extra the default of 1 opens the registration form.
		type = getIntent().getIntExtra("type", 1);
		// Type 3 leaves phone and code null, because the update request identifies the user by the
		// logged-in id instead.
		if(type == 1 || type == 2){
			phone = getIntent().getStringExtra("phone");
			code = getIntent().getStringExtra("code");
		}
		
		initWidget();
	}
	
	private void initWidget(){
		tvTitle = (TextView) findViewById(R.id.title_tv);
		// This title holds for type 2; types 1 and 3 overwrite it below.
		tvTitle.setText(R.string.reset_password);
		if(type == 3){
			tvTitle.setText(R.string.update_password);
			etOldPwd = (EditText) findViewById(R.id.old_et);
			etOldPwd.setVisibility(View.VISIBLE);
		}
		etNewPwd = (EditText) findViewById(R.id.new_et);
		etRenewPwd = (EditText) findViewById(R.id.renew_et);
		if(type == 1){
			tvTitle.setText(R.string.set_password);
			layoutAgree = (LinearLayout) findViewById(R.id.agree_layout);
			layoutAgree.setVisibility(View.VISIBLE);
			cbAgree = (CheckBox) findViewById(R.id.agree_cb);
			tvProtocol = (TextView) findViewById(R.id.protocol_tv);
			tvProtocol.setOnClickListener(mClickListener);
		}
		btnSubmit = (Button) findViewById(R.id.submit_btn);
		btnSubmit.setOnClickListener(mClickListener);
		
		// Built once and reused by all three submit methods; its cancel listener aborts whichever
		// request is in flight.
		pDialog = DialogUtil.getLoadingDialog(this, R.string.please_wait, mCancelListener);
	}
	
	private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() 
	{

		@Override
		public void onCancel(DialogInterface arg0) 
		{
			// httpCancel is null before the first request, and a request that is already cancelled
			// is not cancelled again.
			if(httpCancel != null && ! httpCancel.isCancelled())
			{
				httpCancel.cancel();
			}
		}
	};
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit_btn:	//提交按钮
				String newPwd = null;
				// Only filled and checked for type 3; the other types never send it.
				String oldPwd = "";
				if(type == 3){
					oldPwd = etOldPwd.getText().toString().trim();
					if(CheckUtil.isEmpty(oldPwd)){
						Toast.makeText(PasswordActivity.this, R.string.please_input_old_password, Toast.LENGTH_SHORT).show();
						return;
					}else if(oldPwd.length() < 6){
						Toast.makeText(PasswordActivity.this, R.string.please_input_corrent_password, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				newPwd = etNewPwd.getText().toString().trim();
				if(CheckUtil.isEmpty(newPwd)){
					Toast.makeText(PasswordActivity.this, R.string.please_input_new_password, Toast.LENGTH_SHORT).show();
					return;
				}
				String renewPwd = etRenewPwd.getText().toString().trim();
				if(CheckUtil.isEmpty(renewPwd)){
					Toast.makeText(PasswordActivity.this, R.string.please_input_renew_password, Toast.LENGTH_SHORT).show();
					return;
				}
				// Checks run in a fixed order (old password, empty new, empty repeat, length,
				// match), and the first failure toasts and returns, so only one message shows per
				// tap.
				if(newPwd.length() < 6 || renewPwd.length() < 6){
					Toast.makeText(PasswordActivity.this, R.string.please_input_corrent_password, Toast.LENGTH_SHORT).show();
					return;
				}
				// Both values are trimmed, so "secret1 " and "secret1" count as equal.
				if(!newPwd.equals(renewPwd)){
					Toast.makeText(PasswordActivity.this, R.string.differ_new_password, Toast.LENGTH_SHORT).show();
					return;
				}
				
				switch (type) {
				case 1:
					// The agreement is checked only for registration, and only after both
					// passwords pass.
					if(!cbAgree.isChecked()){
						Toast.makeText(PasswordActivity.this, R.string.please_agree_protocol, Toast.LENGTH_SHORT).show();
					}else{
						setPwd4Register(newPwd);
					}
					break;
				
				case 2:
					setPwd4Forget(newPwd);
					break;
					
				case 3:
					setPwd4Update(oldPwd,newPwd);
					break;
				}
				
				break;

			default:
				break;
			}
		}
	};
	
	private void setPwd4Register(String password){
		// Registration sends the phone and password but not the SMS code.
		String command = CommandUtil.getRegisterParam(phone, password, 0);
		pDialog.show();
		httpCancel = HttpUtil.post(this, command, true, new HttpUtil.HttpCallBack() {
			
			@Override
			public void onSuccess(String data) {
				if(pDialog.isShowing())
				{
					pDialog.dismiss();
				}
				Toast.makeText(PasswordActivity.this, R.string.register_success, Toast.LENGTH_SHORT).show();
				// Closing on success means back does not return to a form that has already been
				// submitted.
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
	
	private void setPwd4Forget(String password){
		// The reset request carries the SMS code from the previous screen along with the phone.
		String command = CommandUtil.getResetPwdParam(phone, password, code);
		pDialog.show();
		httpCancel = HttpUtil.post(this, command, true, new HttpUtil.HttpCallBack() {
			
			@Override
			public void onSuccess(String data) {
				if(pDialog.isShowing())
				{
					pDialog.dismiss();
				}
				Toast.makeText(PasswordActivity.this, R.string.reset_password_success, Toast.LENGTH_SHORT).show();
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
	
	private void setPwd4Update(String oldPwd,String newPwd){
		// Without a logged-in user there is no id to send, so no request is made.
		if(BaseApplication.getApp().mUser == null){
			Toast.makeText(this, R.string.user_unlogin, Toast.LENGTH_SHORT).show();
		}else{
			int userid = BaseApplication.getApp().mUser.getId();
			String command = CommandUtil.getUpdatePwdParam(userid, oldPwd, newPwd);
			pDialog.show();
			httpCancel = HttpUtil.post(this, command, true, new HttpUtil.HttpCallBack() {
				
				@Override
				public void onSuccess(String data) {
					if(pDialog.isShowing())
					{
						pDialog.dismiss();
					}
					Toast.makeText(PasswordActivity.this, R.string.update_success, Toast.LENGTH_SHORT).show();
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
