/*
 * Loads a paged rank list from the server into a ListView, with the logged-in user's own rank row
 * placed first. initData runs once the activity is created. It clears the list, requests the own
 * row if a user exists, then requests page 1. Scrolling to the bottom fetches further pages while
 * hasNext is set. Both request callbacks write into listData, which the adapter reads directly, so
 * each change is followed by notifyDataSetChanged. The paging state current, total and hasNext is
 * shared by the scroll listener and the callbacks.
 */
package com.rentenex.fangxiang.student.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.adapter.TaskRankListAdapter;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.base.BaseFragment;
import com.rentenex.fangxiang.student.base.Constants;
import com.rentenex.fangxiang.student.bean.TaskRankBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 排行榜
 */

public class TaskRankFragment extends BaseFragment {

    private View view;
    private ListView mListView;

    private TaskRankListAdapter listAdapter;
    /**
     * Shared with the adapter by reference; the own row, once it arrives, sits at index 0 ahead of
     * the page rows.
     */
    private List<TaskRankBean> listData = new ArrayList<>();

    /**
     * Number of the last page requested, set to 1 by getFirstPage and stepped back by a failed
     * later page.
     */
    private int current = 0;
    private int total = 0;
    /**
     * Set only after a successful page shows that more rows remain, so no next page is fetched
     * before page 1 has answered.
     */
    private boolean hasNext = false;
    private static final int ROWS = Constants.TASK_RANK_ROWS;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_task_rank, container, false);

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
        mListView = (ListView) view.findViewById(R.id.listview);
        listAdapter = new TaskRankListAdapter(getActivity(), listData);
        mListView.setAdapter(listAdapter);
        mListView.setOnScrollListener(mScrollListener);

    }

    private void initData() {
        // A view made again loads the own row and page 1 afresh.
        listData.clear();
        hasNext = false;
        if(BaseApplication.getApp().mUser != null) {
            // The own-rank and first-page requests are independent; whichever answers first, the
            // own row is inserted at index 0 and so ends up heading the list.
            getMyRank(BaseApplication.getApp().mUser.getId());
        }
        getFirstPage();
    }

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            // Example: first visible 5 and 10 visible with 15 in total gives 15, so the last row
            // is on screen.
            int scrollItem = firstVisibleItem + visibleItemCount;
            // 判断滚动到底部，有下一页则加载更多
            if (scrollItem == totalItemCount && hasNext) {
                getNextPage();
            }
        }
    };

    /**我的排行*/
    private void getMyRank(int userId) {
        String command = CommandUtil.getMyRankParam(userId);
        httpCancel = HttpUtil.post(getActivity(), command, false, new HttpUtil.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                // An empty reply adds no own row, and the list then starts with the page rows.
                if(!CheckUtil.isEmpty(data)) {
                    Gson gson = new Gson();
                    TaskRankBean myRank = gson.fromJson(data, TaskRankBean.class);
                    if(myRank != null) {
                        listData.add(0, myRank);
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFail(String error) {

            }
        });
    }

    /**第一页*/
    private void getFirstPage() {
        current = 1;
        getData(current, ROWS);
    }

    /**下一页*/
    private void getNextPage() {
        current++;
        hasNext = false;
        getData(current, ROWS);
    }

    /**获取数据*/
    private void getData(final int page, final int size) {
        String command = CommandUtil.getTaskRankParam(page, size);
        httpCancel = HttpUtil.post(getActivity(), command, false, new HttpUtil.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                /***
                 * 字符串转JSON对象
                 */
                JsonParser jsonParser = new JsonParser();
                JsonObject dataJson = jsonParser.parse(data).getAsJsonObject();

                // The server's count of all rank rows, used below to decide whether another page
                // exists.
                total = dataJson.get("total").getAsInt();

                /***
                 * 获取JSON数组转换得到排行列表
                 */
                JsonArray jsonArray = dataJson.getAsJsonArray("data");
                Gson gson = new Gson();
                Type type = new TypeToken<LinkedList<TaskRankBean>>() {}.getType();
                List<TaskRankBean> list = gson.fromJson(jsonArray, type);

                if(!CheckUtil.isEmpty(list)) {
                    listData.addAll(list);
                }
                listAdapter.notifyDataSetChanged();

                // Example with a page size of 10: total 25 after page 2 gives 25 > 20, so a third
                // page is allowed; after page 3, 25 > 30 fails and hasNext stays false.
                if(total > size * page) {
                    hasNext = true;
                }
            }

            @Override
            public void onFail(String error) {
                // A failed later page rolls current back and re-enables paging, so the next scroll
                // to the bottom asks for the same page again; a failed first page leaves hasNext
                // false.
                if(page > 1) {
                    current--;
                    hasNext = true;
                }
            }
        });
    }


}
