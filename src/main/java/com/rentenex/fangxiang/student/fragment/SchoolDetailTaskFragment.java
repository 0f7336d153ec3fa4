/*
 * Shows the task list of the school held by the host SchoolDetailActivity, as one page of a
 * parallax view pager. onCreateView builds the list, with a placeholder header, and the error
 * views. onActivityCreated reads the activity's school and posts a request by its meal id, and the
 * callback fills listData and refreshes the adapter, or shows an error or empty message. The error
 * button reruns the same load, and tapping a row opens a task screen chosen by login state, VIP
 * flag and task type.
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
import com.rentenex.fangxiang.student.activity.TaskRecommendActivity;
import com.rentenex.fangxiang.student.activity.TaskSignActivity;
import com.rentenex.fangxiang.student.activity.TaskVipActivity;
import com.rentenex.fangxiang.student.adapter.SchoolDetailTaskListAdapter;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.SchoolBean;
import com.rentenex.fangxiang.student.bean.TaskBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;
import com.rentenex.fangxiang.student.widget.parallaxviewpager.ListViewFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SchoolDetailTaskFragment extends ListViewFragment {

    private View view;
    private ProgressBar pbLoad;
    private LinearLayout layoutError;
    private TextView tvError;
    private Button btnError;

    private SchoolDetailTaskListAdapter listAdapter;
    private List<TaskBean> listData = new ArrayList<>();

    /**
     * The position goes into the arguments so it survives the system re-creating the fragment, and
     * onCreateView reads it back into the inherited mPosition. Create the fragment through this
     * method, since onCreateView reads the arguments with no null check.
     */
    public static Fragment newInstance(int position) {
        SchoolDetailTaskFragment fragment = new SchoolDetailTaskFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mPosition = getArguments().getInt("position");
        view = inflater.inflate(R.layout.fragment_school_detail_task, container, false);

        // mListView, like mPosition, is inherited from ListViewFragment rather than declared here.
        mListView = (ListView) view.findViewById(R.id.listview);
        View placeHolderView = inflater.inflate(R.layout.header_placeholder, mListView, false);
        // The header is added as not selectable, so tapping it selects no row. It shifts every
        // data row down by one, which the click listener subtracts. It is added before setAdapter,
        // which older ListView versions require.
        mListView.addHeaderView(placeHolderView, null, false);

        // The adapter holds the same listData instance that getData clears and refills, so
        // notifyDataSetChanged alone shows new results.
        listAdapter = new SchoolDetailTaskListAdapter(getActivity(), listData);
        mListView.setAdapter(listAdapter);
        mListView.setOnItemClickListener(mItemClickListener);

        setListViewOnScrollListener();

        initWidget();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts here because initData casts getActivity() to SchoolDetailActivity and
        // reads its school field, which needs the host activity to exist.
        initData();
    }

    @Override
    public void onDestroyView() {
        // Drops the reference to the destroyed layout; onCreateView inflates a new one.
        view = null;
        super.onDestroyView();

    }

    /**
     * A user who is not logged in goes to login whatever the row is. VIP tasks open the VIP screen
     * whatever their type, as do tasks of type 4.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (BaseApplication.getApp().mUser == null) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                // position 0 is the placeholder header
                TaskBean task = listData.get(position - 1);
                if (task.getIsVip() == 1) { // vip
                    Intent intent1 = new Intent(getActivity(), TaskVipActivity.class);
                    intent1.putExtra("task", task);
                    startActivity(intent1);
                } else { // un vip
                    if (task.getTaskType() == 1) { // sign
                        Intent intent1 = new Intent(getActivity(), TaskSignActivity.class);
                        intent1.putExtra("task", task);
                        startActivity(intent1);
                    } else if (task.getTaskType() == 2) { // recommend
                        Intent intent1 = new Intent(getActivity(), TaskRecommendActivity.class);
                        intent1.putExtra("task", task);
                        startActivity(intent1);
                    } else if (task.getTaskType() == 4) {
                        Intent intent1 = new Intent(getActivity(), TaskVipActivity.class);
                        intent1.putExtra("task", task);
                        startActivity(intent1);
                    }
                }
            }
        }
    };

    /**
     * Retry from the error button: it shows the progress bar again and hides the error block, then
     * repeats the same load.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pbLoad.setVisibility(View.VISIBLE);
            layoutError.setVisibility(View.GONE);

            initData();
        }
    };

    private void initWidget() {
        pbLoad = (ProgressBar) view.findViewById(R.id.load_pb);
        layoutError = (LinearLayout) view.findViewById(R.id.error_layout);
        tvError = (TextView) view.findViewById(R.id.error_tv);
        btnError = (Button) view.findViewById(R.id.error_btn);
        btnError.setOnClickListener(mClickListener);
    }

    private void initData() {
        // The host must be SchoolDetailActivity, or this cast throws ClassCastException. With no
        // school set, no request is sent and the views stay as inflated.
        SchoolDetailActivity activity = (SchoolDetailActivity) getActivity();
        SchoolBean bean = activity.school;
        if (bean != null) {
            getData(bean.getMealId());
        }
    }

    /**
     * Results replace listData, so a reload after the view is made again lists each task once.
     */
    private void getData(int mealId) {
        String param = CommandUtil.getMealTaskParam(mealId);
        // The handle returned by post is kept in the inherited httpCancel field.
        httpCancel = HttpUtil.post(getActivity(), param, false, new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(String error) {
                pbLoad.setVisibility(View.GONE);
                layoutError.setVisibility(View.VISIBLE);
                tvError.setText(error);
            }

            @Override
            public void onSuccess(String data) {
                JsonParser jsonParser = new JsonParser();
                // The response body must be a JSON array; Gson's getAsJsonArray throws
                // IllegalStateException on any other element.
                JsonArray jsonElements = jsonParser.parse(data).getAsJsonArray();
                Gson gson = new Gson();
                Type taskListType = new TypeToken<LinkedList<TaskBean>>() {
                }.getType();
                List<TaskBean> list = gson.fromJson(jsonElements, taskListType);
                // Clearing comes before the emptiness check, so an empty response also removes the
                // rows of an earlier load.
                listData.clear();
                if (!CheckUtil.isEmpty(list)) {
                    pbLoad.setVisibility(View.GONE);
                    listData.addAll(list);
                } else {
                    pbLoad.setVisibility(View.GONE);
                    layoutError.setVisibility(View.VISIBLE);
                    // An empty result shows the none_data text with the retry button hidden.
                    // onFail leaves the button's visibility as it was.
                    btnError.setVisibility(View.GONE);
                    tvError.setText(R.string.none_data);
                }
                // Runs in both branches, so the list matches listData after the clear, whether it
                // was refilled or left empty.
                listAdapter.notifyDataSetChanged();
            }
        });
    }

}
