/*
 * Shows one page-by-page list of the logged-in user's tasks, filtered by the status passed to
 * newInstance, and opens a detail screen for a tapped task. onActivityCreated reads the status and
 * requests page 1; after that, scrolling to the end of the list requests the next page. Each
 * response appends to listData, which the adapter shares, and re-arms hasNext only while the
 * server's total is larger than the rows loaded so far. The error panel covers two cases on the
 * first page: a failed request, where its button retries, and an empty result.
 */
package com.rentenex.fangxiang.student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.activity.TaskRecommendActivity;
import com.rentenex.fangxiang.student.activity.TaskSignActivity;
import com.rentenex.fangxiang.student.activity.TaskVipActivity;
import com.rentenex.fangxiang.student.adapter.UserTaskListAdapter;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.base.BaseFragment;
import com.rentenex.fangxiang.student.bean.TaskBean;
import com.rentenex.fangxiang.student.bean.UserTaskBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UserTaskFragment extends BaseFragment {

    /**
     * Page size sent with every request; it is also used to test whether more pages remain.
     */
    private static final int ROWS = 10;

    private View view;

    private ListView mListView;
    private UserTaskListAdapter listAdapter;
    /**
     * The adapter holds this same list, so it must be changed in place (clear/addAll) and followed
     * by notifyDataSetChanged, never replaced.
     */
    private List<UserTaskBean> listData = new ArrayList<>();

    private ProgressBar pbLoad;
    private LinearLayout layoutError;
    private TextView tvError;
    private Button btnError;

    /**
     * Task status filter, passed through to the server query; it stays 0 unless the arguments
     * carry "status".
     */
    private int status = 0;
    /**
     * 1-based page number of the latest request; it is advanced before a next-page request and
     * rolled back if that request fails.
     */
    private int current = 0;
    private int total = 0;
    /**
     * Guard against duplicate next-page loads: onScroll only loads while this is true, and
     * getNextPage clears it until a response sets it again.
     */
    private boolean hasNext = false;

    /**
     * The status is put in the arguments Bundle rather than a field so that it survives the
     * fragment being recreated by the system.
     */
    public static Fragment newInstance(int status) {
        UserTaskFragment fragment = new UserTaskFragment();
        Bundle args = new Bundle();
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_task, container, false);
        initWidget();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("status")) {
            // Status must be set before getFirstPage, because getData builds its command from it.
            status = getArguments().getInt("status");
        }
        getFirstPage();
    }

    @Override
    public void onDestroyView() {
        // Drops the reference to the inflated root once the view hierarchy is torn down; the
        // widget fields are reassigned by initWidget on the next onCreateView.
        view = null;
        super.onDestroyView();
    }

    private void initWidget() {
        mListView = (ListView) view.findViewById(R.id.listview);
        listAdapter = new UserTaskListAdapter(getActivity(), listData);
        mListView.setAdapter(listAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnScrollListener(mScrollListener);

        pbLoad = (ProgressBar) view.findViewById(R.id.load_pb);
        layoutError = (LinearLayout) view.findViewById(R.id.error_layout);
        tvError = (TextView) view.findViewById(R.id.error_tv);
        btnError = (Button) view.findViewById(R.id.error_btn);
        btnError.setOnClickListener(mClickListener);
    }

    /**
     * Retry button on the error panel: it shows the spinner again and reloads from page 1, which
     * clears the list on success.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            pbLoad.setVisibility(View.VISIBLE);
            layoutError.setVisibility(View.GONE);
            getFirstPage();
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The list holds UserTaskBean but is read as TaskBean, so UserTaskBean is a TaskBean
            // subtype; every branch passes the task plus done=true.
            TaskBean task = listData.get(position);
            // VIP tasks and type 4 go to the VIP screen whatever their type; otherwise type 1
            // opens the sign screen and type 2 the recommend screen, and any other type does
            // nothing on tap.
            if (task.getIsVip() == 1 || task.getTaskType() == 4){
                Intent intent = new Intent(getActivity(), TaskVipActivity.class);
                intent.putExtra("task",task);
                intent.putExtra("done",true);
                startActivity(intent);
            } else {
                if (task.getTaskType() == 1){
                    Intent intent = new Intent(getActivity(), TaskSignActivity.class);
                    intent.putExtra("task",task);
                    intent.putExtra("done",true);
                    startActivity(intent);
                }else if (task.getTaskType() == 2){
                    Intent intent = new Intent(getActivity(), TaskRecommendActivity.class);
                    intent.putExtra("task",task);
                    intent.putExtra("done",true);
                    startActivity(intent);
                }
            }
        }
    };

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The list has reached its end when the first visible index plus the visible count
            // equals the item count, e.g. 3 + 7 == 10.
            int scrollItem = firstVisibleItem + visibleItemCount;
            if (scrollItem == totalItemCount) {
                // onScroll fires repeatedly, so hasNext, not the position test, keeps this to one
                // request per page.
                if (hasNext) {
                    getNextPage();
                }
            }
        }
    };

    private void getFirstPage() {
        // Resets paging; the old rows stay until page 1 succeeds and onSuccess clears them.
        current = 1;
        getData(current, ROWS);
    }

    private void getNextPage() {
        current++;
        hasNext = false;
        getData(current, ROWS);
    }

    private void getData(final int page, final int size) {
        // Needs a logged-in user in BaseApplication; the id is read fresh on each request.
        int userId = BaseApplication.getApp().mUser.getId();
        String command = CommandUtil.getUserTasks(userId, status, page, size);

        // The returned handle is kept in the inherited httpCancel field.
        httpCancel = HttpUtil.post(getActivity(), command, false, new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(String error) {
                if (page == 1) {
                    pbLoad.setVisibility(View.GONE);
                    layoutError.setVisibility(View.VISIBLE);
                    tvError.setText(error);
                } else {
                    // A failed later page undoes the increment and re-arms hasNext, so the next
                    // scroll to the bottom retries the same page; the rows already shown are kept.
                    current--;
                    hasNext = true;
                }
            }

            @Override
            public void onSuccess(String data) {
                JsonParser jsonParser = new JsonParser();
                JsonObject dataJson = jsonParser.parse(data).getAsJsonObject();
                // "total" is the server's count of all matching tasks, not the size of this page.
                total = dataJson.get("total").getAsInt();

                JsonArray jsonArray = dataJson.getAsJsonArray("data");
                Gson gson = new Gson();
                Type type = new TypeToken<LinkedList<UserTaskBean>>() {
                }.getType();
                List<UserTaskBean> list = gson.fromJson(jsonArray, type);

                // Only page 1 replaces the list and decides between the empty panel and the list;
                // later pages just append.
                if (page == 1) {
                    listData.clear();
                    if (CheckUtil.isEmpty(list)) {
                        pbLoad.setVisibility(View.GONE);
                        layoutError.setVisibility(View.VISIBLE);
                        btnError.setVisibility(View.GONE);
                        tvError.setText(R.string.none_data);
                    } else {
                        pbLoad.setVisibility(View.GONE);
                        layoutError.setVisibility(View.GONE);
                    }
                }

                if (!CheckUtil.isEmpty(list)) {
                    listData.addAll(list);
                }
                listAdapter.notifyDataSetChanged();
                // Uses current rather than page; they are the same unless a retry reloaded page 1.
                // With total=25: page 1 gives 25 > 10, more; page 2 gives 25 > 20, more; page 3
                // gives 25 > 30, false, so hasNext stays false and paging stops.
                if (total > size * current) {
                    hasNext = true;
                }
            }
        });
    }
}
