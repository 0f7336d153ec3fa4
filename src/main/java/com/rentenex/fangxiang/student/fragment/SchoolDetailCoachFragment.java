/*
 * Shows the coaches of the school held by the hosting SchoolDetailActivity as a list inside a
 * paging host, and loads them only once a user is logged in. If no user exists when the activity
 * is created, the error panel becomes a login prompt whose button opens LoginActivity. A UserBean
 * posted on EventBus sets isRefresh, so onResume reloads the list when the user comes back. Every
 * load goes through getCoach, whose callback either refills listData and refreshes the adapter or
 * shows the error panel with a retry label. The host must be a SchoolDetailActivity, because
 * initData casts it to that type.
 */
package com.rentenex.fangxiang.student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.activity.LoginActivity;
import com.rentenex.fangxiang.student.activity.SchoolDetailActivity;
import com.rentenex.fangxiang.student.activity.UserCoachActivity;
import com.rentenex.fangxiang.student.adapter.SchoolDetailCoachListAdapter;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.CoachBean;
import com.rentenex.fangxiang.student.bean.UserBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;
import com.rentenex.fangxiang.student.widget.parallaxviewpager.ListViewFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SchoolDetailCoachFragment extends ListViewFragment {

	private View view;
	private ProgressBar pbLoad;
	private LinearLayout layoutError;
	private TextView tvError;
	private Button btnError;
	private SchoolDetailCoachListAdapter listAdapter;
	/**
	 * Filled only by getCoach's success callback; item clicks index into it after subtracting the
	 * header row.
	 */
	private List<CoachBean> listData = new ArrayList<>();
	// mUser为null时进行登录操作，登录完成并获取到mUser后重新获取驾校详情信息
	private boolean isRefresh = false;
	
	/**
	 * Puts the page index in the arguments so onCreateView can read it back into the inherited
	 * mPosition, also when the system recreates the fragment.
	 */
	public static Fragment newInstance(int position) {
		SchoolDetailCoachFragment f = new SchoolDetailCoachFragment();
		Bundle b = new Bundle();
		b.putInt("position", position);
		f.setArguments(b);
		return f;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mPosition = getArguments().getInt("position");
		view = inflater.inflate(R.layout.fragment_school_detail_coach, container, false);
		mListView = (ListView) view.findViewById(R.id.listview);
		// 在移动过程中使用placeHolder调整view
		View padding = inflater.inflate(R.layout.header_placeholder, mListView, false);
		// The placeholder header cannot be selected, but it still takes list position 0, which is
		// why item clicks subtract one.
		mListView.addHeaderView(padding, null, false);
		listAdapter = new SchoolDetailCoachListAdapter(getActivity(), listData);
		mListView.setAdapter(listAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		setListViewOnScrollListener();
		initWidget();
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDestroyView, so login events only arrive while the
		// view exists.
		EventBus.getDefault().register(this);
		// Without a user there is no id for the request, so the spinner gives way to a login
		// prompt; its button opens LoginActivity through mClickListener.
		if (BaseApplication.getApp().mUser != null) {
			initData();
		} else {
			pbLoad.setVisibility(View.GONE);
			layoutError.setVisibility(View.VISIBLE);
			btnError.setText(R.string.login);
			btnError.setVisibility(View.VISIBLE);
			tvError.setText(R.string.user_unlogin);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 登录完成，并获取到mUser后重新获取驾校详情数据
		if (isRefresh && BaseApplication.getApp().mUser != null) {
			initData();
			isRefresh = false;
		}
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		view = null;
		super.onDestroyView();
	}

	// EventBus订阅UserBean的方法
	@Subscribe
	public void onEvent(UserBean userBean) {
		// Only flags the reload; the fetch waits for onResume, when the fragment is in front
		// again.
		isRefresh = true;
	}
	
	private void initWidget() {
		pbLoad = (ProgressBar) view.findViewById(R.id.load_pb);
		layoutError = (LinearLayout) view.findViewById(R.id.error_layout);
		tvError = (TextView) view.findViewById(R.id.error_tv);
		btnError = (Button) view.findViewById(R.id.error_btn);
		btnError.setOnClickListener(mClickListener);
	}
	
	/**
	 * Shows the spinner and hides the error panel before fetching. Callers must make sure mUser is
	 * not null and that the host has its school set, because both are dereferenced directly.
	 */
	private void initData() {
		pbLoad.setVisibility(View.VISIBLE);
		layoutError.setVisibility(View.GONE);
		SchoolDetailActivity schoolDetailActivity = (SchoolDetailActivity) getActivity();
		getCoach(BaseApplication.getApp().mUser.getId(), schoolDetailActivity.school.getSchoolId());
	}
	
	private void getCoach(int userId, int schoolId) {
		String command = CommandUtil.getSchoolCoachList(userId, schoolId);
		// The returned handle goes into the inherited httpCancel field, and each call overwrites
		// the previous handle.
		httpCancel = HttpUtil.post(getActivity(), command, false,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onFail(String error) {
						pbLoad.setVisibility(View.GONE);
						layoutError.setVisibility(View.VISIBLE);
						// On failure the same button shows a retry label and reruns initData
						// through mClickListener.
						btnError.setText(R.string.click_retry);
						tvError.setText(error);
					}

					@Override
					public void onSuccess(String result) {
						JsonParser jsonParser = new JsonParser();
						// The response is expected to be a JSON object whose data member is an
						// array of coaches, mapped to CoachBean through a LinkedList type token.
						JsonArray asJsonArray = jsonParser.parse(result).getAsJsonObject()
								.getAsJsonArray("data");
						Gson gson = new Gson();
						Type type = new TypeToken<LinkedList<CoachBean>>() {
						}.getType();
						List<CoachBean> list = gson.fromJson(asJsonArray, type);
						// Cleared before the result is checked, so an empty response also removes
						// coaches shown by an earlier load.
						listData.clear();
						if (!CheckUtil.isEmpty(list)) {
							pbLoad.setVisibility(View.GONE);
							listData.addAll(list);
						} else {
							pbLoad.setVisibility(View.GONE);
							layoutError.setVisibility(View.VISIBLE);
							btnError.setVisibility(View.GONE);
							tvError.setText(R.string.none_data);
						}
						listAdapter.notifyDataSetChanged();
					}
				});
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The button serves both states: with a user it reloads; without one it opens login,
			// and the reload then follows from onEvent and onResume.
			if (BaseApplication.getApp().mUser != null) {
				initData();
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		}
	};
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the placeholder header, so a tap on position 3 reads listData index 2.
			// Only coaches whose isAssign is 1 open UserCoachActivity, and no coach data is passed
			// along.
			CoachBean coachBean = listData.get(position - 1);
			if (coachBean.getIsAssign() == 1) {
				Intent intent = new Intent(getActivity(), UserCoachActivity.class);
				startActivity(intent);
			}
		}
	};
	
}
