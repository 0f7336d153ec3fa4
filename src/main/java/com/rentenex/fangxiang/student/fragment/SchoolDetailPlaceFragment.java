/*
 * Lists the practice grounds of the school held by the hosting SchoolDetailActivity, using the
 * same paging list and placeholder header as the coach page but without requiring a login.
 * onActivityCreated calls initData, which does nothing if the host has no school and otherwise has
 * getData post a ground request. The callback either refills listData and refreshes the adapter or
 * shows the error panel. The error button shows the spinner again and reruns initData.
 */
package com.rentenex.fangxiang.student.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.activity.SchoolDetailActivity;
import com.rentenex.fangxiang.student.adapter.SchoolDetailPlaceListAdapter;
import com.rentenex.fangxiang.student.bean.GroundBean;
import com.rentenex.fangxiang.student.bean.SchoolBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;
import com.rentenex.fangxiang.student.widget.parallaxviewpager.ListViewFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SchoolDetailPlaceFragment extends ListViewFragment {

	private View view;
	private ProgressBar pbLoad;
	private LinearLayout layoutError;
	private TextView tvError;
	private Button btnError;
	private SchoolDetailPlaceListAdapter listAdapter;
	private List<GroundBean> listData = new ArrayList<>();
	
	public static Fragment newInstance(int position) {
		SchoolDetailPlaceFragment f = new SchoolDetailPlaceFragment();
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
		view = inflater.inflate(R.layout.fragment_school_detail_place, container, false);
		mListView = (ListView) view.findViewById(R.id.listview);
		// 在移动过程中使用placeHolder调整view
		View padding = inflater.inflate(R.layout.header_placeholder, mListView, false);
		// The placeholder header cannot be selected but still occupies list position 0, so data
		// rows start at position 1.
		mListView.addHeaderView(padding, null, false);
		listAdapter = new SchoolDetailPlaceListAdapter(getActivity(), listData);
		mListView.setAdapter(listAdapter);
		setListViewOnScrollListener();
		initWidget();
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	@Override
	public void onDestroyView() {
		view = null;
		super.onDestroyView();
	}
	
	private void initWidget() {
		pbLoad = (ProgressBar) view.findViewById(R.id.load_pb);
		layoutError = (LinearLayout) view.findViewById(R.id.error_layout);
		tvError = (TextView) view.findViewById(R.id.error_tv);
		btnError = (Button) view.findViewById(R.id.error_btn);
		btnError.setOnClickListener(mClickListener);
	}
	
	/**
	 * With no school on the host no request is sent, and the views stay as the layout set them.
	 */
	private void initData() {
		SchoolDetailActivity schoolDetailActivity = (SchoolDetailActivity) getActivity();
		SchoolBean schoolBean = schoolDetailActivity.school;
		if (schoolBean != null) {
			getData(schoolBean.getSchoolId());
		}
	}
	
	private void getData(int schoolId) {
		String command = CommandUtil.getSchoolGround(schoolId);
		httpCancel = HttpUtil.post(getActivity(), command, false, new HttpUtil.HttpCallBack() {
			@Override
			public void onFail(String error) {
				// The error text comes straight from the callback's message.
				pbLoad.setVisibility(View.GONE);
				layoutError.setVisibility(View.VISIBLE);
				tvError.setText(error);
			}

			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				Type type = new TypeToken<LinkedList<GroundBean>>() {
				}.getType();
				// Unlike the coach page, the whole response body is parsed as the JSON array of
				// grounds, with no wrapping object.
				List<GroundBean> list = gson.fromJson(result, type);
				// Each successful load replaces listData.
				listData.clear();
				// An empty or missing list shows the no-data text and hides the error button,
				// after listData has already been cleared.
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
			// The spinner is shown here because this page's initData, unlike the coach page's,
			// does not touch the load views itself.
			pbLoad.setVisibility(View.VISIBLE);
			layoutError.setVisibility(View.GONE);
			initData();
		}
	};
	
}
