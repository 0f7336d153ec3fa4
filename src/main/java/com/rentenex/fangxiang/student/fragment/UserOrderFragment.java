/*
 * Shows one category of the user's orders as a paged list, loading ROWS items per request and
 * appending further pages as the user scrolls to the bottom. The category comes from the "type"
 * argument set by newInstance and is read into mType in onCreateView. onActivityCreated fetches
 * page 1, and onScroll asks for the next page whenever the last row is visible and hasNext allows
 * it. getData's callback appends results to listData, refreshes the adapter and recomputes hasNext
 * from the server's total. A failed or empty first page shows the error panel, whose button
 * retries page 1.
 */
package com.rentenex.fangxiang.student.fragment;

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
import com.rentenex.fangxiang.student.adapter.UserOrderListAdapter;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.base.BaseFragment;
import com.rentenex.fangxiang.student.bean.UserOrderBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 订单列表
 */
public class UserOrderFragment extends BaseFragment {
    /**
     * Page size sent with every request and used when deciding whether more pages remain.
     */
    private static final int ROWS = 10;
    // 数据
    private int mType;
    private List<UserOrderBean> listData = new ArrayList<>();
    /**
     * current is the 1-based number of the last page requested; total is the item count reported
     * by the server.
     */
    private int current = 0, total = 0;
    /**
     * Gate for loading more pages: cleared before each next-page request so repeated onScroll
     * calls cannot stack requests, and set again on success when more items remain or on failure
     * so the page can be retried.
     */
    private boolean hasNext = false;
    // UI
    private View view;
    private UserOrderListAdapter listAdapter;
    private ListView mListView;
    private ProgressBar pbLoad;
    private LinearLayout layoutError;
    private TextView tvError;
    private Button btnError;

    public static Fragment newInstance(int type) {
        UserOrderFragment fragment = new UserOrderFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() must be non-null here, which newInstance ensures.
        mType = getArguments().getInt("type");
        view = inflater.inflate(R.layout.fragment_user_order, container, false);
        initWidget();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads page 1 once the host activity exists; getFirstPage reads mUser, so a logged-in
        // user is expected.
        getFirstPage();
    }

    @Override
    public void onDestroyView() {
        view = null;
        super.onDestroyView();
    }

    private void initWidget() {
        mListView = (ListView) view.findViewById(R.id.listview);
        listAdapter = new UserOrderListAdapter(getActivity(), listData);
        mListView.setAdapter(listAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnScrollListener(mScrollListener);

        pbLoad = (ProgressBar) view.findViewById(R.id.load_pb);

        layoutError = (LinearLayout) view.findViewById(R.id.error_layout);
        tvError = (TextView) view.findViewById(R.id.error_tv);
        btnError = (Button) view.findViewById(R.id.error_btn);
        btnError.setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry: shows the spinner, hides the error panel and restarts from page 1, whose
            // success clears listData first.
            pbLoad.setVisibility(View.VISIBLE);
            layoutError.setVisibility(View.GONE);
            getFirstPage();
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int scrollItem = firstVisibleItem + visibleItemCount;
            // True when the last row is on screen: e.g. first visible 5 plus 6 visible gives 11,
            // which equals a total of 11.
            if (scrollItem == totalItemCount) {
                if (hasNext) {
                    // 滚动到最底部且存在下一页，加载下一页
                    getNextPage();
                }
            }
        }
    };

    private void getFirstPage() {
        // Resets paging so the response replaces listData instead of adding to it.
        current = 1;
        getData(BaseApplication.getApp().mUser.getId(), current, ROWS);
    }

    private void getNextPage() {
        // Advances the page before requesting; for pages after the first, onFail undoes this
        // increment.
        current++;
        hasNext = false;
        getData(BaseApplication.getApp().mUser.getId(), current, ROWS);
    }

    private void getData(int userId, final int page, final int size) {
        String command = CommandUtil.getUserOrderList(userId, mType, page, size);
        // The returned handle is kept in httpCancel; the callback uses the page and size captured
        // from this call.
        httpCancel = HttpUtil.post(getActivity(), command, false, new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(String error) {
                // A first-page failure shows the message in the error panel; later pages fail
                // silently and roll current back, so the same page is requested on the next scroll
                // to the bottom.
                if (page == 1) {
                    pbLoad.setVisibility(View.GONE);
                    layoutError.setVisibility(View.VISIBLE);
                    tvError.setText(error);
                } else {
                    current--;
                    hasNext = true; // 加载失败，允许重新加载该页
                }
            }

            @Override
            public void onSuccess(String data) {
                JsonParser jsonParser = new JsonParser();
                // Expects a JSON object with an integer "total" and an array "data" of orders.
                JsonObject dataJson = jsonParser.parse(data).getAsJsonObject();
                total = dataJson.get("total").getAsInt();
                JsonArray jsonArray = dataJson.getAsJsonArray("data");
                Gson gson = new Gson();
                Type type = new TypeToken<LinkedList<UserOrderBean>>() {
                }.getType();
                List<UserOrderBean> list = gson.fromJson(jsonArray, type);
                if (page == 1) {
                    // Page 1 replaces any earlier rows, which matters when the error button
                    // reloads.
                    listData.clear();
                    if (CheckUtil.isEmpty(list)) {
                        pbLoad.setVisibility(View.GONE);
                        layoutError.setVisibility(View.VISIBLE);
                        // An empty first page shows the none_data message with the retry button
                        // hidden.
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
                // The adapter was constructed with listData, so it is told to redraw after
                // listData changes.
                listAdapter.notifyDataSetChanged();
                // More pages remain while total exceeds the rows fetched so far: with total 25 and
                // size 10, pages 1 and 2 set hasNext, while page 3 (25 > 30 is false) leaves it
                // false, as getNextPage set it.
                if (total > size * current) {
                    hasNext = true;
                }
            }
        });
    }
}
