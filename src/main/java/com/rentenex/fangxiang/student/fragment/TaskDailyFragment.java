/*
 * Lists the daily tasks of the logged-in user and opens the matching task screen when one is
 * tapped. initData posts a request, built by CommandUtil for the user's id, through HttpUtil. The
 * callback either shows the error layout or parses the reply into TaskBean objects, refills
 * listData and refreshes the adapter. The error button resets the loading state and calls initData
 * again. Taps choose TaskVipActivity, TaskSignActivity or TaskRecommendActivity from the task's
 * VIP flag and type, and pass the TaskBean as the "task" extra.
 */
package com.rentenex.fangxiang.student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.rentenex.fangxiang.student.activity.TaskRecommendActivity;
import com.rentenex.fangxiang.student.activity.TaskSignActivity;
import com.rentenex.fangxiang.student.activity.TaskVipActivity;
import com.rentenex.fangxiang.student.adapter.SchoolDetailTaskListAdapter;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.base.BaseFragment;
import com.rentenex.fangxiang.student.bean.TaskBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TaskDailyFragment extends BaseFragment {

	private View view;

	private ProgressBar pbLoad;
	private LinearLayout layoutError;
	private TextView tvError;
	private Button btnError;
	private ListView mListView;
	/**
	 * Refilled on each successful reply and read by position in the item click listener.
	 */
	private List<TaskBean> listData = new ArrayList<>();
	private SchoolDetailTaskListAdapter listAdapter;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_task_daily, container, false);

		mListView = (ListView) view.findViewById(R.id.listview);
		listAdapter = new SchoolDetailTaskListAdapter(getActivity(), listData);
		mListView.setAdapter(listAdapter);
		mListView.setOnItemClickListener(mItemClickListener);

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

	private void initData() {
		// With no logged-in user nothing is requested, so after a retry the progress bar stays
		// visible.
		if(BaseApplication.getApp().mUser != null) {
			getData(BaseApplication.getApp().mUser.getId());
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Shows the progress bar and hides the error layout before requesting again, undoing
			// what onFail set.
			pbLoad.setVisibility(View.VISIBLE);
			layoutError.setVisibility(View.GONE);
			initData();
		}
	};

	private void getData(int userId) {
		String command = CommandUtil.getTaskParam(userId);
		// The handle HttpUtil.post returns is kept in httpCancel, a field inherited from
		// BaseFragment.
		httpCancel = HttpUtil.post(getActivity(), command, false, new HttpUtil.HttpCallBack() {
			@Override
			public void onFail(String error) {
				pbLoad.setVisibility(View.GONE);
				layoutError.setVisibility(View.VISIBLE);
				tvError.setText(error);
			}

			@Override
			public void onSuccess(String data) {
				JsonParser jsonParser = new JsonParser();
				// The reply must be a JSON array of tasks, since Gson's getAsJsonArray throws for
				// anything else.
				JsonArray jsonArray = jsonParser.parse(data).getAsJsonArray();
				Gson gson = new Gson();
				Type type = new TypeToken<LinkedList<TaskBean>>(){}.getType();
				List<TaskBean> list = gson.fromJson(jsonArray, type);
				// Clearing first means a reply with no tasks also removes entries shown earlier.
				listData.clear();
				if(!CheckUtil.isEmpty(list)) {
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

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			TaskBean task = listData.get(position);
			// A VIP task opens TaskVipActivity whatever its type. Otherwise type 1 opens the sign
			// screen, 2 the recommend screen and 4 the VIP screen, and any other type does
			// nothing.
			if(task.getIsVip() == 1) {
				Intent vipIntent = new Intent(getActivity(), TaskVipActivity.class);
				// putExtra accepts the TaskBean only because it is Serializable or Parcelable.
				vipIntent.putExtra("task", task);
				startActivity(vipIntent);
			} else {
				if(task.getTaskType() == 1) {
					Intent signIntent = new Intent(getActivity(), TaskSignActivity.class);
					signIntent.putExtra("task", task);
					startActivity(signIntent);
				} else if(task.getTaskType() == 2) {
					Intent recommendIntent = new Intent(getActivity(), TaskRecommendActivity.class);
					recommendIntent.putExtra("task", task);
					startActivity(recommendIntent);
				} else if(task.getTaskType() == 4) {
					Intent vipIntent = new Intent(getActivity(), TaskVipActivity.class);
					vipIntent.putExtra("task", task);
					startActivity(vipIntent);
				}
			}
		}
	};

}
