/*
 * Shows a subject's practice record: a header with the counts and shares of right, wrong and
 * untested questions, read from the local question database, and below it a list of test records
 * loaded from the server ten rows at a time. onCreate reads the subject, builds the views and
 * shows the loading dialog, fills the header, then requests page 1. Each server reply appends its
 * rows to listData, which the adapter shares, and sets hasNext when more rows remain. Reaching the
 * end of the list loads the next page only while hasNext is set. Cancelling the loading dialog
 * aborts the request and closes the screen.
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
import com.rentenex.fangxiang.student.adapter.SubjectTestRecordListAdapter;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.base.Constants;
import com.rentenex.fangxiang.student.bean.RecordBean;
import com.rentenex.fangxiang.student.db.JktkDbHelper;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;
import com.rentenex.fangxiang.student.widget.CircleProgressBar;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SubjectTestRecordActivity extends BaseActivity {
    /** 每页的行数 */
    private static final int ROWS               = 10;

    /**
     * Read from the "subject" extra, defaulting to 0; it selects both the local database counts
     * and the server query.
     */
    public int               mSubject;                                          // 科目

    private TextView         tvTitle;                                           // title

    private ListView         listView;
    private TextView         tvCount;
    private TextView         tvSubject;
    private TextView         tvRight;
    private TextView         tvWrong;
    private TextView         tvUntest;
    private TextView         tvRightScale;
    private TextView         tvWrongScale;
    private TextView         tvUntestScale;
    private CircleProgressBar pb;
    private SubjectTestRecordListAdapter listAdapter;

    /**
     * Shared with listAdapter; replies only append to it here, so pages pile up in order.
     */
    private List<RecordBean> listData            = new ArrayList<RecordBean>();

    /**
     * One-based number of the page last requested; getNextPage raises it before the request and a
     * failed reply lowers it again.
     */
    private int              current             = 0;
    private int              total               = 0;

    /**
     * Gate for loading on scroll: false until a reply shows more rows, and cleared as each next
     * page is requested so repeated onScroll calls at the bottom send only one request.
     */
    private boolean          hasNext             = false;

    /** pDialog的cancel事件监听 */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // httpCancel holds the request in flight, so cancelling the loading dialog stops it
            // before the screen closes.
            if (httpCancel != null && !httpCancel.isCancelled()) {
                httpCancel.cancel();
            }
            finish();
        }
    };

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The sum counts the header view too, e.g. first 3 plus 8 visible equals a total of 11
            // only when the last row is on screen.
            int scrollItem = firstVisibleItem + visibleItemCount;
            if (scrollItem == totalItemCount && hasNext) {
                getNextPage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_record);

        mSubject = getIntent().getIntExtra("subject", 0);

        // initWidget must come first: initHeaderData writes into the header views, and the getData
        // callbacks use pDialog and listAdapter.
        initWidget();
        initHeaderData();

        getFirstPage();
    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(R.string.my_record);

        listView = (ListView) findViewById(R.id.listview);
        View header = LayoutInflater.from(this).inflate(R.layout.activity_subject_record_header, null);
        // The false flag makes the header row not selectable.
        listView.addHeaderView(header, null, false);

        tvCount = (TextView) header.findViewById(R.id.count_tv);
        tvSubject = (TextView) header.findViewById(R.id.subject_tv);
        // Only subject four changes this label; any other subject keeps the layout's text.
        if (mSubject == Constants.SUBJECT_FOUR) {
        	tvSubject.setText(R.string.subject_four);
        }
        tvRight = (TextView) header.findViewById(R.id.right_tv);
        tvWrong = (TextView) header.findViewById(R.id.wrong_tv);
        tvUntest = (TextView) header.findViewById(R.id.untest_tv);
        tvRightScale = (TextView) header.findViewById(R.id.right_scale_tv);
        tvWrongScale = (TextView) header.findViewById(R.id.wrong_scale_tv);
        tvUntestScale = (TextView) header.findViewById(R.id.untest_scale_tv);
        pb = (CircleProgressBar) header.findViewById(R.id.pb);

        listAdapter = new SubjectTestRecordListAdapter(this, listData);
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(mScrollListener);

        // Shown before the first request; the getData callbacks dismiss it.
        pDialog = DialogUtil.getLoadingDialog(this, R.string.please_wait, mCancelListener);
        pDialog.show();
    }

    private void initHeaderData() {
        // The three counts are taken as total, right and wrong; untested is what is left.
        int allCount = JktkDbHelper.getQuestionCount(this, mSubject, 0);
        int rightCount = JktkDbHelper.getQuestionCount(this, mSubject, 1);
        int wrongCount = JktkDbHelper.getQuestionCount(this, mSubject, 2);
        int untestCount = allCount - rightCount - wrongCount;
        // The zero check is needed because 0 / 0.0 gives NaN and new BigDecimal throws on NaN;
        // otherwise e.g. 7 of 30 gives 23.333… and rounds to 23.3.
        BigDecimal rightScale = new BigDecimal(allCount == 0 ? 0 : rightCount / (double) allCount * 100).setScale(1, BigDecimal.ROUND_HALF_UP);
        BigDecimal wrongScale = new BigDecimal(allCount == 0 ? 0 : wrongCount / (double) allCount * 100).setScale(1, BigDecimal.ROUND_HALF_UP);
        // Taken as the remainder so the three shares add up to 100, e.g. 23.3 and 10.0 leave 66.7.
        double untestScale = 100 - rightScale.doubleValue() - wrongScale.doubleValue();
        
        tvCount.setText(String.valueOf(allCount));
        tvRight.setText(getString(R.string.right_record, rightCount));
        tvWrong.setText(getString(R.string.wrong_record, wrongCount));
        tvUntest.setText(getString(R.string.untest_record, untestCount));
        tvRightScale.setText(getString(R.string.record_scale, rightScale.doubleValue()));
        tvWrongScale.setText(getString(R.string.record_scale, wrongScale.doubleValue()));
        tvUntestScale.setText(getString(R.string.record_scale, untestScale));
        
        // A maximum of 10000 gives two decimals of percent: 23.3 becomes 2330 for the right part,
        // and right plus wrong, 33.3, becomes 3330 for the main progress.
        pb.setMaxProgress(10000);
        pb.setSecondProgress((int) (rightScale.doubleValue() * 100));
        pb.setProgress((int) (rightScale.add(wrongScale).doubleValue() * 100));
    }

    private void getFirstPage() {
        current = 1;
        getData(BaseApplication.getApp().mUser.getId(), current, ROWS);
    }

    private void getNextPage() {
        current++;
        hasNext = false;
        getData(BaseApplication.getApp().mUser.getId(), current, ROWS);
    }

    private void getData(int userId, final int page, final int size) {
        String command = CommandUtil.getTestRecordList(mSubject, userId, page, size);
        httpCancel = HttpUtil.post(this, command, true, new HttpUtil.HttpCallBack() {

            @Override
            public void onFail(String error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // A failed later page rolls the page number back and reopens the gate, so the next
                // scroll retries the same page; a failed first page leaves hasNext false and
                // nothing more loads.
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

                total = dataJson.get("total").getAsInt();
                JsonArray jsonArray = dataJson.getAsJsonArray("data");
                Gson gson = new Gson();
                Type type = new TypeToken<LinkedList<RecordBean>>() {
                }.getType();
                // The "data" array becomes a LinkedList of records; an empty result adds nothing
                // but the adapter is still refreshed.
                List<RecordBean> list = gson.fromJson(jsonArray, type);
                if (!CheckUtil.isEmpty(list)) {
                    listData.addAll(list);
                }

                listAdapter.notifyDataSetChanged();

                // With total 23 and size 10: page 1 gives 23 > 10, page 2 gives 23 > 20, page 3
                // gives 23 > 30 false, so loading stops after three pages.
                if (total > size * page) {
                    hasNext = true;
                }
            }
        });
    }
}
