/*
 * Sets up a scrolling page in the school detail pager that holds a grid of order times, with the
 * grid adapter bound to listData. The layout is inflated in onCreateView, and initWidget then
 * wires the inherited scroll view to the base scroll listener and attaches the adapter.
 * onActivityCreated adds no loading of its own beyond the base behaviour, so the grid shows
 * whatever listData holds.
 */
package com.rentenex.fangxiang.student.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.adapter.SchoolDetailOrderGridAdapter;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;
import com.rentenex.fangxiang.student.widget.UnrollGridView;
import com.rentenex.fangxiang.student.widget.parallaxviewpager.NotifyingScrollView;
import com.rentenex.fangxiang.student.widget.parallaxviewpager.ScrollViewFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SchoolDetailOrderFragment extends ScrollViewFragment {

	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	private View view;
	private UnrollGridView gridView;
	private SchoolDetailOrderGridAdapter gridAdapter;
	private List listData = new ArrayList<>();

	/**
	 * Keeps the page index in the arguments so onCreateView can restore it into the inherited
	 * mPosition, also after the fragment is recreated.
	 */
	public static Fragment newInstance(int position) {
		SchoolDetailOrderFragment f = new SchoolDetailOrderFragment();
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
		view = inflater.inflate(R.layout.fragment_school_detail_order, container, false);
		initWidget();
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Clears the view reference so the destroyed layout is not held by the fragment after its
		// view is gone.
		view = null;
		super.onDestroyView();
	}

	private void initWidget() {
		// Unlike the info page, the scroll view is bound inside initWidget, but it is still
		// assigned before setScrollViewOnScrollListener is called.
		mScrollView = (NotifyingScrollView) view.findViewById(R.id.scrollview);
		setScrollViewOnScrollListener();
		gridView = (UnrollGridView) view.findViewById(R.id.gridview);
		// The adapter is built over listData, so the grid reflects what that list holds when the
		// adapter is notified.
		gridAdapter = new SchoolDetailOrderGridAdapter(getActivity(), listData);
		gridView.setAdapter(gridAdapter);
	}

	private void getData(int coachId, String day) {
		String command = CommandUtil.getOrderTime(coachId, day);
		httpCancel = HttpUtil.post(getActivity(), command, false, new HttpUtil.HttpCallBack() {
			@Override
			public void onFail(String error) {
			}

			@Override
			public void onSuccess(String result) {
			}
		});
	}

}
