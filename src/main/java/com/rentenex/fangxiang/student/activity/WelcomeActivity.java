/*
 * Shows a splash screen, asks the server for the hot-city list once in onCreate, and then moves on
 * to MainActivity. A successful reply replaces the application-wide city list and caches the raw
 * JSON array. A failed reply stores nothing. In both cases a message reaches mHandler one second
 * after the reply, and mHandler starts MainActivity and closes the splash, so the user leaves only
 * after the request has answered.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.CityBean;
import com.rentenex.fangxiang.student.utils.CacheUtil;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

import org.xutils.common.Callback.Cancelable;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class WelcomeActivity extends FragmentActivity {
	
	private Cancelable httpCancel;
	// 跳转到主页面
	private Handler mHandler = new Handler() {
		// Ignores msg.what, so any message navigates. finish() takes the splash off the back
		// stack, so Back from the main screen does not return here.
		public void handleMessage(Message msg) {
			Intent intent = new Intent(WelcomeActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		getCityList();
	}
	
	/**
	 * Returning false without calling super skips Activity's default key handling, so Back does
	 * not close the splash while the request is pending.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	/**
	 * 获取热门城市列表
	 */
	private void getCityList() {
		String command = CommandUtil.getCityListParam();
		httpCancel = HttpUtil.post(this, command, false, new HttpUtil.HttpCallBack() {

			public void onSuccess(String data) {
				JsonParser jsonParser = new JsonParser();
				JsonObject jsonObject = jsonParser.parse(data).getAsJsonObject();
				JsonArray array = jsonObject.getAsJsonArray("hotCity");
				Gson gson = new Gson();
				// The TypeToken keeps the LinkedList<CityBean> element type, which erasure would
				// otherwise lose, so Gson builds CityBean objects.
				Type type = new TypeToken<LinkedList<CityBean>>() {
				}.getType();
				List<CityBean> list = gson.fromJson(array, type);
				// Only a non-empty result replaces the shared list and the cache. An empty array
				// keeps whatever was loaded before.
				if (!CheckUtil.isEmpty(list)) {
					BaseApplication.getApp().mListCity.clear();
					BaseApplication.getApp().mListCity.addAll(list);
					CacheUtil.saveCityCache(WelcomeActivity.this,array.toString());
				}
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}

			public void onFail(String error) {
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}

		});
	}
	
}
