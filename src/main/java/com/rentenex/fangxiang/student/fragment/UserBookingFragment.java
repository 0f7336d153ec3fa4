/*
 * Lists the logged-in user's bookings of one type, given through newInstance, in a paged ListView
 * with a loading bar and an error or empty panel. Page 1 is requested once the activity is
 * created, on each OrderBean message from EventBus, and from the retry button. Scrolling to the
 * bottom requests the next page while hasNext is set. The page 1 reply replaces the list and
 * decides whether the rows, the no-data text or the error panel show, while later pages only
 * append. Every request reads the application user's id, so a user must be logged in.
 */
package com.rentenex.fangxiang.student.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.rentenex.fangxiang.student.adapter.UserBookingListAdapter;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.base.BaseFragment;
import com.rentenex.fangxiang.student.bean.OrderBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的预约
 */

public class UserBookingFragment extends BaseFragment {

    private View view;
    private ListView mListView;
    private LinearLayout layoutError;
    private Button btnError;
    private TextView tvError;
    private ProgressBar pbLoad;

    private UserBookingListAdapter listAdapter;
    /**
     * Passed by reference to the adapter, so replies change it in place and then call
     * notifyDataSetChanged.
     */
    private List<OrderBean> listData = new ArrayList<>();

    private int current = 0;
    private int total = 0;
    /**
     * Cleared before each request and set again only when a reply shows more rows remain, so
     * repeated scroll events at the bottom start a single load.
     */
    private boolean hasNext = false;
    private static final int ROWS = 10;

    /**
     * Booking type read from the arguments in onCreateView, sent with every request and handed to
     * the adapter.
     */
    private int mType;

    /**
     * The arguments must carry "type", because onCreateView reads it from getArguments before
     * inflating.
     */
    public static Fragment newInstance(int type) {
        UserBookingFragment fragment = new UserBookingFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mType = getArguments().getInt("type");
        view = inflater.inflate(R.layout.fragment_user_booking, container, false);

        initWidget();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getFirstPage();
        // Unregistered in onDestroyView, so order messages reach this fragment only while its view
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        view = null;
        super.onDestroyView();
    }


    /**收到订单消息后刷新第一页*/
    @Subscribe
    public void onEventMainThread(OrderBean order) {
        // The payload is not read; any order message reloads from page 1, and the reply replaces
        // the old rows.
        getFirstPage();
    }

    /**初始化组件*/
    private void initWidget() {
        mListView = (ListView) view.findViewById(R.id.listview);
        listAdapter = new UserBookingListAdapter(getActivity(), listData, mType);
        mListView.setAdapter(listAdapter);
        mListView.setOnScrollListener(mScrollListener);

        pbLoad = (ProgressBar) view.findViewById(R.id.load_pb);
        layoutError = (LinearLayout) view.findViewById(R.id.error_layout);
        tvError = (TextView) view.findViewById(R.id.error_tv);
        btnError = (Button) view.findViewById(R.id.error_btn);
        btnError.setOnClickListener(mClickListener);
    }

    /**点击重试*/
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The bar is shown and the panel hidden before the new request; the reply or failure
            // hides the bar again.
            pbLoad.setVisibility(View.VISIBLE);
            layoutError.setVisibility(View.GONE);
            getFirstPage();
        }
    };

    /**滑动监听*/
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            int scrollItem = firstVisibleItem + visibleItemCount;
            // 判断滚动到底部，有下一页则加载更多
            if (scrollItem == totalItemCount && hasNext) {
                getNextPage();
            }
        }
    };

    /**第一页*/
    private void getFirstPage() {
        current = 1;
        hasNext = false;
        // Only the paging state is reset here; the old rows stay on screen until the page 1 reply
        // clears them.
        getData(BaseApplication.getApp().mUser.getId(), current, ROWS);
    }

    /**下一页*/
    private void getNextPage() {
        current++;
        hasNext = false;
        getData(BaseApplication.getApp().mUser.getId(), current, ROWS);
    }

    /**获取数据*/
    private void getData(int userId, final int page, final int size) {
        String command = CommandUtil.getUserBookingList(userId, mType, page, size);
        httpCancel = HttpUtil.post(getActivity(), command, false, new HttpUtil.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                /***
                 * 字符串转JSON对象
                 */
                JsonParser jsonParser = new JsonParser();
                JsonObject dataJson = jsonParser.parse(data).getAsJsonObject();

                total = dataJson.get("total").getAsInt();

                /***
                 * 获取JSON数组转换得到预约列表
                 */
                JsonArray jsonArray = dataJson.getAsJsonArray("data");
                Gson gson = new Gson();
                Type type = new TypeToken<LinkedList<OrderBean>>() {
                }.getType();
                List<OrderBean> list = gson.fromJson(jsonArray, type);

                // Clearing happens in the reply, so a refresh replaces the rows in one step
                // instead of leaving an empty list while waiting.
                if(page == 1) {
                    listData.clear();

                    // An empty first page shows the panel with the no-data text and hides the
                    // retry button.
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

                if(!CheckUtil.isEmpty(list)) {
                    listData.addAll(list);
                }

                listAdapter.notifyDataSetChanged();

                // Example with the page size of 10: total 23 after page 2 gives 23 > 20, so
                // hasNext is set; after page 3, 23 > 30 fails and paging stops.
                if(total > size * current) {
                    hasNext = true;
                }
            }

            @Override
            public void onFail(String error) {
                // A failed first page shows the error text with the retry button. A failed later
                // page rolls current back and re-enables paging, so the next scroll retries that
                // page.
                if(page == 1) {
                    pbLoad.setVisibility(View.GONE);
                    layoutError.setVisibility(View.VISIBLE);
                    btnError.setVisibility(View.VISIBLE);
                    tvError.setText(error);
                } else {
                    current--;
                    hasNext = true;
                }
            }
        });
    }
}
