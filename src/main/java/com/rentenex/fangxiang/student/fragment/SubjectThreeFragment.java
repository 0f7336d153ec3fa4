/*
 * Shows a grid of fourteen driving manoeuvres, each a title from listData paired with the image at
 * the same index in listImages. Tapping a cell opens SubjectThreeDetailActivity with that cell's
 * position and title. The lifecycle overrides after onCreateView only call through to the
 * superclass.
 */
package com.rentenex.fangxiang.student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.activity.SubjectThreeDetailActivity;
import com.rentenex.fangxiang.student.adapter.SubjectThreeGridAdapter;
import com.rentenex.fangxiang.student.base.BaseFragment;

public class SubjectThreeFragment extends BaseFragment {
	
	private View view;
	private GridView gridView;
	private SubjectThreeGridAdapter gridAdapter;
	
	/**
	 * listData and listImages are parallel arrays of fourteen entries; changing or reordering one
	 * without the other mismatches titles, images and the position sent to the detail screen.
	 */
	private String[] listData = { "上车准备", "起步", "路口左转弯", "路口右转弯", "通过路口", "通过各区域", "变更车道", "直线行驶", "百米加减档", "靠边停车", "会车", "夜间行驶", "超车", "掉头" };
	private int[] listImages = { R.mipmap.subject_3_0, R.mipmap.subject_3_1, R.mipmap.subject_3_2,
			R.mipmap.subject_3_3, R.mipmap.subject_3_4, R.mipmap.subject_3_5, R.mipmap.subject_3_6,
			R.mipmap.subject_3_7, R.mipmap.subject_3_8, R.mipmap.subject_3_9, R.mipmap.subject_3_10,
			R.mipmap.subject_3_11, R.mipmap.subject_3_12, R.mipmap.subject_3_13 };
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so layout parameters set on its root are not
		// applied.
		view = inflater.inflate(R.layout.fragment_subject_three, null);
		initWidget();
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	private void initWidget() {
		gridView = (GridView) view.findViewById(R.id.gridview);
		gridAdapter = new SubjectThreeGridAdapter(getActivity(), listData, listImages);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(mItemClickListener);
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			Intent intent = new Intent(getActivity(), SubjectThreeDetailActivity.class);
			// The position is the tapped cell's index, and the same index picks the title from
			// listData.
			intent.putExtra("position", position);
			intent.putExtra("title", listData[position]);
			startActivity(intent);
		}
	};
	
}
