/*
 * Shows the home screen: a list of schools for the current city, loaded page by page, under a
 * fixed header with two entries that both open `SchoolActivity`. The first page loads once the
 * activity exists, and again on `refresh` or on retry after a failure. Scrolling to the end loads
 * the next page. `hasNext` works as the gate for that: it is cleared before each next-page request
 * and set again only when the server reports more rows or the request fails. `current` holds the
 * last page requested and is stepped back when a later page fails.
 */
package com.rentenex.fangxiang.student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.rentenex.fangxiang.student.activity.SchoolActivity;
import com.rentenex.fangxiang.student.activity.SchoolDetailActivity;
import com.rentenex.fangxiang.student.adapter.SchoolListAdapter;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.base.BaseFragment;
import com.rentenex.fangxiang.student.base.Constants;
import com.rentenex.fangxiang.student.bean.SchoolBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    /**
     * Page size is sent with every request and is also used to decide whether more pages exist.
     */
    private static final int ROWS = Constants.SCHOOL_ROWS;

    private View view;
    private ProgressBar pbLoad;
    private LinearLayout layoutError;
    private TextView tvError;
    private Button btnError;

    private ListView listView;
    private SchoolListAdapter listAdapter;
    /**
     * The adapter shares this very list, so every change must be followed by
     * `notifyDataSetChanged`.
     */
    private List<SchoolBean> listData = new ArrayList<>();
    private int current = 0;
    private int total = 0;
    /**
     * True only while another page can be requested and no next-page request is pending.
     */
    private boolean hasNext = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, null);
        initWidget();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getFirstPage();
    }

    @Override
    public void onDestroyView() {
        view = null;
        super.onDestroyView();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Both header entries open the same activity, told apart only by the `type` extra:
                // 1 for the school entry, 2 for the coach entry.
                case R.id.school_layout:
                    Intent schoolIntent = new Intent(getActivity(), SchoolActivity.class);
                    schoolIntent.putExtra("type", 1);
                    startActivity(schoolIntent);
                    break;
                case R.id.coach_layout:
                    Intent coachIntent = new Intent(getActivity(), SchoolActivity.class);
                    coachIntent.putExtra("type", 2);
                    startActivity(coachIntent);
                    break;
                // Retry after a first-page failure shows the spinner again and reloads from page
                // 1.
                case R.id.error_btn:
                    pbLoad.setVisibility(View.VISIBLE);
                    layoutError.setVisibility(View.GONE);
                    getFirstPage();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // The header sits at position 0 and was added as not selectable, so item clicks start
            // at 1. A tap on the first school therefore arrives as position 1 and reads
            // `listData.get(0)`.
            position =  position - 1; // header
            SchoolBean bean = listData.get(position);

            Intent intent = new Intent(getActivity(), SchoolDetailActivity.class);
            intent.putExtra("school", bean);
            startActivity(intent);

        }
    };

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // The last row, header included, is on screen when the first visible index plus the
            // visible count equals the total. For example, first 5 plus 6 visible equals a total
            // of 11.
            int lastItem = firstVisibleItem + visibleItemCount;
            if ( lastItem == totalItemCount ) {
                // `onScroll` fires on every scroll step and also on layout, so this gate is what
                // keeps a single next-page request in flight.
                if ( hasNext ) {
                    getNextPage();
                }
            }

        }
    };


    private void initWidget() {

        listView = (ListView) view.findViewById(R.id.listview);



        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_header, null);
        // The header is added before `setAdapter`, which older platform versions require for
        // header views.
        listView.addHeaderView(headerView, null, false);

        LinearLayout schoolLayout = (LinearLayout) headerView.findViewById(R.id.school_layout);
        schoolLayout.setOnClickListener(mClickListener);
        LinearLayout coachLayout = (LinearLayout) headerView.findViewById(R.id.coach_layout);
        coachLayout.setOnClickListener(mClickListener);


        listAdapter = new SchoolListAdapter(getActivity(), listData);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(mItemClickListener);
        listView.setOnScrollListener(mScrollListener);

        pbLoad = (ProgressBar) view.findViewById(R.id.load_pb);
        layoutError = (LinearLayout) view.findViewById(R.id.error_layout);
        tvError = (TextView) view.findViewById(R.id.error_tv);
        btnError = (Button) view.findViewById(R.id.error_btn);
        btnError.setOnClickListener(mClickListener);

    }

    /**
     * Clears the list and `hasNext` at once, so a scroll during the reload cannot request a page
     * of the old data. It then shows the spinner and reloads page 1.
     */
    public void refresh() {
        listData.clear();
        hasNext = false;
        listAdapter.notifyDataSetChanged();
        pbLoad.setVisibility(View.VISIBLE);
        layoutError.setVisibility(View.GONE);
        getFirstPage();
    }

    private void getFirstPage() {
        current = 1;
        // The area code comes from the city held by the application object at the time of the
        // call.
        getData(BaseApplication.getApp().mCity.getAreano(), current, ROWS);
    }
    private void getNextPage() {
        // The page number moves forward before the request; `onFail` moves it back if that page
        // fails.
        current ++;
        hasNext = false;
        getData(BaseApplication.getApp().mCity.getAreano(), current, ROWS);
    }

    private void getData(String areano, final int page, final int size) {

        String command = CommandUtil.getRankListParam(areano, page, size);
        httpCancel = HttpUtil.post(getActivity(), command, false, new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(String error) {
                // A first-page failure shows the error panel with a retry button. A later-page
                // failure only rolls `current` back and reopens `hasNext`, so the next scroll to
                // the end retries the same page.
                if ( page == 1 ) {
                    pbLoad.setVisibility(View.GONE);
                    layoutError.setVisibility(View.VISIBLE);
                    btnError.setVisibility(View.VISIBLE);
                    tvError.setText(error);
                } else {
                    current--;
                    hasNext = true;
                }
            }

            @Override
            public void onSuccess(String json) {

                JsonParser jsonParser = new JsonParser();
                JsonObject object = jsonParser.parse(json).getAsJsonObject();
                // `total` is the server's count of all matching schools, not the size of this
                // page.
                total = object.get("total").getAsInt();
                JsonArray array = object.getAsJsonArray("data");

                Gson gson = new Gson();
                Type type = new TypeToken<LinkedList<SchoolBean>>() {}.getType();

                List<SchoolBean> lists = gson.fromJson(array, type);


                // Page 1 replaces the list. It is cleared here too because loads from
                // `onActivityCreated` and retry skip `refresh`.
                if ( page == 1 ) {
                    listData.clear();
                    if (CheckUtil.isEmpty(lists)) {
                        pbLoad.setVisibility(View.GONE);
                        layoutError.setVisibility(View.VISIBLE);
                        btnError.setVisibility(View.GONE);
                        // An empty first page shows the none_data text with no retry button.
                        tvError.setText(R.string.none_data);
                    } else {
                        pbLoad.setVisibility(View.GONE);
                        layoutError.setVisibility(View.GONE);
                    }
                }

                if (!CheckUtil.isEmpty(lists)) {
                    listData.addAll(lists);
                }
                listAdapter.notifyDataSetChanged();

                // More pages exist while the total exceeds the rows requested so far. With size 10
                // and a total of 25, page 2 gives 25 > 20, so `hasNext` is set. Page 3 gives 25 >
                // 30, which is false, so loading stops.
                if ( total > (size * page) ) {
                    hasNext = true;
                }
            }
        });
    }

}
