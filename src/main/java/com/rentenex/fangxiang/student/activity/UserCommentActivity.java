/*
 * Lists the comments fetched for the signed-in user, under a header showing the average score, the
 * comment count and up to six rating option names. onCreate shows the loading dialog, then starts
 * getOptions and getFirstPage; getData fetches pages of ROWS rows and appends them to listData,
 * which the list adapter shares. Scrolling to the last row calls getNextPage while hasNext is set,
 * and each page answer sets hasNext again only if total says more rows remain. The first page's
 * answer also fills the header and stores the average score in the cached user.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.adapter.UserCommentListAdapter;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.GradeOptionBean;
import com.rentenex.fangxiang.student.bean.UserCommentBean;
import com.rentenex.fangxiang.student.utils.CacheUtil;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 学员评价列表
 */
public class UserCommentActivity extends BaseActivity {

    /**
     * Page size of getFirstPage and getNextPage. The hasNext check counts pages by it.
     */
    private static final int ROWS = 10;

    private TextView tvTitle;
    private ListView listView;
    private UserCommentListAdapter listAdapter;

    private TextView tvName;
    private TextView tvCount, tvScore;
    private TextView tv1, tv2, tv3, tv4, tv5, tv6;

    private List<UserCommentBean> listData = new ArrayList<>();

    /**
     * current is the last page asked for, total the row count the server reported, and hasNext
     * whether scrolling may fetch another page.
     */
    private int current = 0;
    private int total = 0;
    private boolean hasNext = false;

    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the dialog aborts the request held in httpCancel and closes the screen;
            // since getFirstPage posts after getOptions, that is the first page request.
            if (httpCancel != null && !httpCancel.isCancelled()) {
                httpCancel.cancel();
            }
            finish();
        }
    };

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The sum equals totalItemCount, which also counts the header row, only when the last
            // row is on screen; onScroll fires often, so hasNext is what stops repeated requests.
            int lastItem = firstVisibleItem + visibleItemCount;
            if (lastItem == totalItemCount && hasNext) {
                // 滑到底部，加载下一页
                getNextPage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_comment);

        initWidget();
        getOptions();
        getFirstPage();
    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(R.string.school_comment);

        listView = (ListView) findViewById(R.id.listview);
        View header = LayoutInflater.from(this).inflate(R.layout.activity_school_comment_header, null);
        // Passing false keeps the header from being selectable; it scrolls with the list.
        listView.addHeaderView(header, null, false);

        tvName = (TextView) header.findViewById(R.id.name_tv);
        tvName.setText(R.string.comment_obj_me);
        tv1 = (TextView) header.findViewById(R.id.tv1);
        tv2 = (TextView) header.findViewById(R.id.tv2);
        tv3 = (TextView) header.findViewById(R.id.tv3);
        tv4 = (TextView) header.findViewById(R.id.tv4);
        tv5 = (TextView) header.findViewById(R.id.tv5);
        tv6 = (TextView) header.findViewById(R.id.tv6);
        tvScore = (TextView) header.findViewById(R.id.score_tv);
        tvCount = (TextView) header.findViewById(R.id.count_tv);

        listAdapter = new UserCommentListAdapter(this, listData);
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(mScrollListener);

        pDialog = DialogUtil.getLoadingDialog(this, R.string.please_wait, mCancelListener);
        pDialog.show();
    }

    /**
     * 第一页
     */
    private void getFirstPage() {
        // Page 1 is the one whose answer also fills the header and updates the cached user.
        current = 1;
        int userId = BaseApplication.getApp().mUser.getId();
        getData(userId, current, ROWS);
    }

    /**
     * 下一页
     */
    private void getNextPage() {
        // Raising current and clearing hasNext before the request makes later scroll events wait
        // for this answer instead of asking for the same page again.
        current++;
        hasNext = false;
        int userId = BaseApplication.getApp().mUser.getId();
        getData(userId, current, ROWS);
    }

    /**
     * 获取列表数据
     * @param userId 用户ID
     * @param page 当前页码
     * @param size 每页几行
     */
    private void getData(int userId, final int page, final int size) {
        String params = CommandUtil.getUserCommentList(userId, page, size);
        httpCancel = HttpUtil.post(this, params, true, new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(String cause) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // On a failed later page the counter goes back and hasNext is set, so the next
                // scroll to the bottom asks for the same page again; a failed first page leaves
                // the list empty with no retry.
                if (page > 1) {
                    current--;
                    hasNext = true;
                }
            }

            @Override
            public void onSuccess(String jsonData) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(jsonData).getAsJsonObject();

                // The answer is an object holding total, the data array and, read only for page 1,
                // scoreAvg.
                total = jsonObject.get("total").getAsInt();
                JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                Gson gson = new Gson();
                Type type = new TypeToken<LinkedList<UserCommentBean>>() {
                }.getType();
                List<UserCommentBean> temps = gson.fromJson(jsonArray, type);

                // The header and the cached user are updated only from the first page's answer.
                if (current == 1) {
                    int scoreAvg = jsonObject.get("scoreAvg").getAsInt();

                    tvScore.setText(String.valueOf(scoreAvg));
                    tvCount.setText(getString(R.string.school_evaluate) + "（" + total + "）");

                    // The average is set on the in-memory user and then written back through
                    // CacheUtil.
                    BaseApplication.getApp().mUser.setScoreAvg(scoreAvg);
                    CacheUtil.updateUserCache(UserCommentActivity.this, BaseApplication.getApp().mUser);
                }

                if (!CheckUtil.isEmpty(temps)) {
                    listData.addAll(temps);
                }
                listAdapter.notifyDataSetChanged();
                // E.g. with total 25 and size 10, page 2 gives 25 > 20, so another page is
                // allowed, while page 3 gives 25 > 30 and hasNext stays false after the last page.
                if (total > size * page) {
                    hasNext = true;
                }
            }
        });
    }

    /**
     * 获取评分选项
     */
    private void getOptions() {
        String command = CommandUtil.getUserOption();
        httpCancel = HttpUtil.post(this, command, false, new HttpUtil.HttpCallBack() {
            // A failed option load is ignored; the option views stay as the layout defines them.
            @Override
            public void onFail(String cause) {

            }

            @Override
            public void onSuccess(String jsonData) {
                Gson gson = new Gson();
                Type type = new TypeToken<LinkedList<GradeOptionBean>>(){}.getType();
                List<GradeOptionBean> options = gson.fromJson(jsonData, type);
                if (!CheckUtil.isEmpty(options)) {
                    initOptions(options);
                }
            }
        });
    }

    /**
     * 初始化评分选项
     * @param options 评分选项
     */
    private void initOptions(List<GradeOptionBean> options) {
        // Only the first six options get a view; each one present sets its view's text and makes
        // it visible, and any further options are ignored.
        if (options.size() > 0) {
            tv1.setText(options.get(0).getName());
            tv1.setVisibility(View.VISIBLE);
        }
        if (options.size() > 1) {
            tv2.setText(options.get(1).getName());
            tv2.setVisibility(View.VISIBLE);
        }
        if (options.size() > 2) {
            tv3.setText(options.get(2).getName());
            tv3.setVisibility(View.VISIBLE);
        }
        if (options.size() > 3) {
            tv4.setText(options.get(3).getName());
            tv4.setVisibility(View.VISIBLE);
        }
        if (options.size() > 4) {
            tv5.setText(options.get(4).getName());
            tv5.setVisibility(View.VISIBLE);
        }
        if (options.size() > 5) {
            tv6.setText(options.get(5).getName());
            tv6.setVisibility(View.VISIBLE);
        }
    }
}
