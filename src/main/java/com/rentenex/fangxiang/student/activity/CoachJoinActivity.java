/*
 * Loads and displays a QR code image fetched from the server and offers two actions: opening the
 * question screen and dialling a phone number. The screen posts the QR request as soon as it is
 * created, showing a loading dialog. The dialog's cancel listener aborts that request and closes
 * the screen, so the dialog, the request handle and the listeners share state through the base
 * class fields pDialog and httpCancel.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

public class CoachJoinActivity extends BaseActivity {
	
	private ImageView ivQr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_join);
		initWidget();
		getData();
	}

	private void initWidget(){
		TextView title = (TextView) findViewById(R.id.title_tv);
		title.setText(R.string.apply_join);
		ImageButton btnTitleRight = (ImageButton) findViewById(R.id.title_right_btn);
		btnTitleRight.setVisibility(View.VISIBLE);
		btnTitleRight.setOnClickListener(mClickListener);
		ImageButton btnHeyun = (ImageButton) findViewById(R.id.heyun_btn);
		btnHeyun.setOnClickListener(mClickListener);
		ivQr = (ImageView) findViewById(R.id.qr_iv);
		
		// The dialog must exist before getData runs, because getData shows it immediately.
		pDialog = DialogUtil.getLoadingDialog(this, R.string.please_wait, mCancelListener);
	}
	
	private void getData(){
        String command = CommandUtil.getQrCode();
        pDialog.show();
        // The returned handle is kept so that cancelling the dialog can abort this request.
        httpCancel = HttpUtil.post(this, command, true, new HttpUtil.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
            	// Both callbacks dismiss the dialog only if it is still showing, because a cancel
            	// may already have closed it.
            	if(pDialog.isShowing()){
            		pDialog.dismiss();
            	}
            	JsonParser jp = new JsonParser();
            	// Expects the response data to be a JSON object with a string field qr_url.
            	JsonObject jo = jp.parse(data).getAsJsonObject();
            	String qrUrl = jo.get("qr_url").getAsString();
            	// An empty URL leaves the image view as it is, with no image request made.
            	if(!CheckUtil.isEmpty(qrUrl)){
            		ImageLoader.getInstance().displayImage(qrUrl, ivQr);
            	}
            }

            @Override
            public void onFail(String error) {
            	if(pDialog.isShowing()){
            		pDialog.dismiss();
            	}
            }
        });
	}
	
	/**
	 * Cancelling the loading dialog stops the pending request and leaves the screen, since nothing
	 * else on it is usable without the QR code.
	 */
	private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener(){

		@Override
		public void onCancel(DialogInterface dialog) {
			if (httpCancel != null && !httpCancel.isCancelled()) {
				httpCancel.cancel();
			}
			finish();
		}
		
	};
	
	private View.OnClickListener mClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_right_btn:
				Intent intentQ = new Intent(CoachJoinActivity.this, SchoolQuestionActivity.class);
				// Type 2 tells the question screen which variant to show; registration and reset
				// elsewhere use the same extra key.
				intentQ.putExtra("type", 2);
				startActivity(intentQ);
				break;
			case R.id.heyun_btn:
				String phone = getString(R.string.heyun_phone);
	            // ACTION_DIAL only opens the dialler with the number filled in, so no call
	            // permission is needed.
	            Intent intentPh = new Intent(Intent.ACTION_DIAL);
	            intentPh.setData(Uri.parse("tel:" + phone));
	            startActivity(intentPh);
				break;
			}
		}
		
	};
}
