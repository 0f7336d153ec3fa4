/*
 * Runs a task in which the user shares a link to WeChat and then applies to become an expert.
 * getData loads the share info into mShare; the share button posts it to the WeChat timeline on a
 * background thread. The WeChat reply arrives as a BaseResp event through EventBus, registered in
 * onCreate and unregistered in onDestroy; a zero error code triggers submit. A successful submit
 * updates the in-memory and cached user and shows a dialog whose button closes the screen.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.base.Constants;
import com.rentenex.fangxiang.student.bean.ShareBean;
import com.rentenex.fangxiang.student.utils.CacheUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;
import com.rentenex.fangxiang.student.widget.CustomDialog;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

// 达人任务
public class TaskJoinActivity extends BaseActivity {
	/** 第二步流量 */
	private static final int STEP_TWO_FLOW = 20;

	private TextView tvTitle;
	private TextView tvStepTwo;// 填写邀请人信息，多少流量
	private TextView tvShare;// 分享
	private Button btnShare;

	/**
	 * Null until getData succeeds; while null the share button does nothing and cancelling the
	 * loading dialog closes the screen.
	 */
	private ShareBean mShare;

	/** 微信Api */
	private IWXAPI wxApi;

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_btn:
				// wxShare loads the thumbnail with loadImageSync, which blocks, so it runs on a
				// new thread rather than the UI thread.
				if (mShare != null) {
					// 微信分享
					new Thread(new Runnable() {
						@Override
						public void run() {
							wxShare(mShare);
						}
					}).start();
				}
				break;

			default:
				break;
			}
		}
	};

	private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if (httpCancel != null && !httpCancel.isCancelled()) {
				httpCancel.cancel();
			}

			// Once share info has loaded, cancelling, for example during submit, keeps the screen
			// open.
			if (mShare == null) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_join);

		// Without this registration the WeChat reply event would never reach onEventMainThread;
		// onDestroy unregisters it.
		EventBus.getDefault().register(this);

		wxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APPID, true);
		// The app must be registered with its app id before wxApi.sendReq can send anything.
		wxApi.registerApp(Constants.WX_APPID);

		initWidget();
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(BaseResp baseResp) {
		// Only a zero error code, success in the WeChat SDK, submits the application; any other
		// code is ignored.
		if (baseResp.errCode == 0) {
			submit();
		}
	}

	private void initWidget() {
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText(R.string.task_join_title);
		tvStepTwo = (TextView) findViewById(R.id.step_two_tv);
		tvStepTwo.setText(getString(R.string.how_many_flow, STEP_TWO_FLOW));
		tvShare = (TextView) findViewById(R.id.share_tv);
		btnShare = (Button) findViewById(R.id.share_btn);

		btnShare.setOnClickListener(mClickListener);

		// Created here but shown only by getData and submit.
		pDialog = DialogUtil.getLoadingDialog(this, R.string.please_wait,
				mCancelListener);
	}

	/**
	 * 微信分享
	 */
	private void wxShare(ShareBean share) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = share.getLink();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = share.getTitle();
		// The title doubles as the description.
		msg.description = share.getTitle();
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(share.getImage());
		msg.setThumbImage(bitmap);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time gives each request its own transaction string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// The timeline scene posts to the user's feed rather than to a single chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	/**
	 * 获取分享文字
	 */
	private void getData() {
		String command = CommandUtil.getShareInfo(BaseApplication.getApp().mUser
				.getId());
		pDialog.show();
		httpCancel = HttpUtil.post(this, command, true, new HttpUtil.HttpCallBack() {
			@Override
			public void onFail(String error) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String data) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}

				Gson gson = new Gson();
				// The whole reply is parsed as the share bean; if the result is null the share
				// text stays as laid out.
				mShare = gson.fromJson(data, ShareBean.class);
				if (mShare != null) {
					tvShare.setText(mShare.getTitle());
				}
			}
		});
	}

	/**
	 * 申请达人
	 */
	private void submit() {
		String command = CommandUtil.getApplyExpert(BaseApplication.getApp().mUser
				.getId());
		pDialog.show();
		httpCancel = HttpUtil.post(this, command, true, new HttpUtil.HttpCallBack() {
			@Override
			public void onFail(String error) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String data) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}

				// 更新本地缓存的用户信息
				BaseApplication.getApp().mUser.setIsExpert(1);
				// The level name is a fixed string set locally, and CacheUtil then stores the same
				// user object so the expert flag outlives this screen.
				BaseApplication.getApp().mUser.setLevelName("草根达人");
				CacheUtil.updateUserCache(TaskJoinActivity.this,
						BaseApplication.getApp().mUser);

				showSuccessDialog();
			}
		});
	}

	private void showSuccessDialog() {
		CustomDialog.Builder dialog = new CustomDialog.Builder(this);
		dialog.setTitle(R.string.congratulation);
		dialog.setMessage(R.string.apply_expert_success);
		// Not cancelable, so only the button, which also finishes the screen, can close it.
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}
}
