/*
 * Lists the user's booking records of the given type, 6 by default, ten per page, appending each
 * page to listData behind UserBookingListAdapter. The first page loads in onCreate under a loading
 * dialog; scrolling to the last row asks for the next page only while hasNext is true. hasNext is
 * cleared before each next-page request and set again either on success, when total is larger than
 * the rows loaded, or on failure, when the page counter is rolled back, so scroll callbacks cannot
 * start overlapping loads.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.adapter.UserBookingListAdapter;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.OrderBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能：预约违约记录页面
 */
public class UserBookingBreachActivity extends BaseActivity {

    /**
     * Page size sent with every request and used in the hasNext test.
     */
    private static final int ROWS = 10;

    private TextView tvTitle;
    private ListView mListView;

    private List<OrderBean> listData = new ArrayList<>();
    private UserBookingListAdapter listAdapter;

    private int mType;
    /**
     * One-based page number of the last page requested; 0 before the first load.
     */
    private int current = 0;
    private int total = 0;

    /**
     * Doubles as a guard: false while a next-page request is in flight.
     */
    private boolean hasNext = false;

    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (httpCancel != null && !httpCancel.isCancelled()) {
                httpCancel.cancel();
            }
            // Only initWidget shows the dialog in this class, so this runs while the first page
            // loads and closes the screen.
            finish();
        }
    };

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // The last row is visible when first plus visible count equals the total, e.g. rows 5
            // to 9 of 10 give 5+5=10. An empty list gives 0+0=0, which matches, but hasNext is
            // still false then.
            int scrollItem = firstVisibleItem + visibleItemCount;
            if (scrollItem == totalItemCount) {
                if(hasNext) {
                    getNextPage();
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_booking_breach);
        mType = getIntent().getIntExtra("type", 6);
        initWidget();
        getFirstPage();
    }

    private void initWidget() {
        tvTitle = (TextView)findViewById(R.id.title_tv);
        tvTitle.setText(R.string.breach_record);

        mListView = (ListView) findViewById(R.id.listview);
        listAdapter = new UserBookingListAdapter(this,listData,mType);
        mListView.setAdapter(listAdapter);
        mListView.setOnScrollListener(mScrollListener);

        pDialog = DialogUtil.getLoadingDialog(this,R.string.please_wait,mCancelListener);
        // Shown before getFirstPage so it covers the first load; later pages load without it.
        pDialog.show();
    }

    private void getFirstPage() {
        current = 1;
        getData(BaseApplication.getApp().mUser.getId(),current,ROWS);
    }

    private void getNextPage() {
        current++;
        // Cleared before the request so further scroll callbacks don't ask for the same page
        // again.
        hasNext = false;
        getData(BaseApplication.getApp().mUser.getId(),current,ROWS);
    }

    private void getData(int userId, int page, int size) {
        String command = CommandUtil.getUserBookingList(userId,mType,page,size);
        httpCancel = HttpUtil.post(this, command, true, new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(String error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // A failed later page rolls current back and re-enables paging so scrolling can
                // retry; a failed first page leaves hasNext false and stops paging.
                if (page > 1) {
                    current--;
                    hasNext = true;
                }
            }

            @Override
            public void onSuccess(String data) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }


                JsonParser jsonParser = new JsonParser();
                JsonObject dataJson = jsonParser.parse(data).getAsJsonObject();
                // The reply is an object holding a "total" row count and a "data" array of orders.
                total = dataJson.get("total").getAsInt();
                JsonArray jsonArray = dataJson.getAsJsonArray("data");

                Gson gson = new Gson();
                Type type = new TypeToken<LinkedList<OrderBean>>(){}.getType();
                List<OrderBean> list = gson.fromJson(jsonArray,type);
                if (!CheckUtil.isEmpty(list)) {
                    listData.addAll(list);
                }
                // Refreshed even when the page is empty.
                listAdapter.notifyDataSetChanged();
                // Uses current, not page, e.g. total 25 with size 10: after page 2, 25 > 20 keeps
                // paging; after page 3, 25 > 30 fails and paging ends.
                if (total > size * current) {
                    hasNext = true;
                }
            }
        });
    }
}
