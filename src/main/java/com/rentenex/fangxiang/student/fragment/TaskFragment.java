/*
 * Hosts two task pages, a daily list and a rank list, in a ViewPager with a sliding tab strip,
 * plus an apply button that opens TaskJoinActivity. initWidget creates the page fragments once and
 * keeps them in mFragments across view rebuilds. The adapter, pager and tab bindings are made anew
 * for each view. onResume shows or hides the apply area from the logged-in user's expert flag on
 * every resume. It expects a user to be set, and TaskEmptyFragment adds this fragment only when
 * one exists.
 */
package com.rentenex.fangxiang.student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.activity.TaskJoinActivity;
import com.rentenex.fangxiang.student.adapter.BaseViewPagerAdapter;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.base.BaseFragment;
import com.rentenex.fangxiang.student.widget.parallaxviewpager.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务自选
 */

public class TaskFragment extends BaseFragment {

    private View view;
    /**
     * Held by the fragment rather than the view, so the same two page instances outlive
     * onDestroyView and are reused by the next initWidget.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private TaskDailyFragment dialyFragment;
    private TaskRankFragment rankFragment;
    private BaseViewPagerAdapter vpAdapter;
    private ViewPager viewPager;
    private SlidingTabLayout mTabLayout;
    private LinearLayout layoutApplay;
    private Button btnApplay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_task, null);

        initWidget();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        /***1==专家，权限判断*/
        if (BaseApplication.getApp().mUser.getIsExpert() == 1) {
            layoutApplay.setVisibility(View.GONE);
        } else {
            layoutApplay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        view = null;
        super.onDestroyView();
    }

    private void initWidget() {
        // Pages and titles are added in the same order, so tab i shows title i over fragment i. A
        // new page needs a title at the same position. A view made again keeps the same pages.
        if (mFragments.isEmpty()) {
            dialyFragment = new TaskDailyFragment();
            rankFragment = new TaskRankFragment();
            mFragments.add(dialyFragment);
            mFragments.add(rankFragment);
        }


        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.day_task));
        titles.add(getString(R.string.rank_list));

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        vpAdapter = new BaseViewPagerAdapter(getChildFragmentManager(), mFragments, titles);
        viewPager.setAdapter(vpAdapter);

        mTabLayout = (SlidingTabLayout) view.findViewById(R.id.tab_layout);
        // Bound after setAdapter, so the pager already has its pages and titles when the tab strip
        // attaches to it.
        mTabLayout.setViewPager(viewPager);

        layoutApplay = (LinearLayout) view.findViewById(R.id.apply_layout);
        btnApplay = (Button) view.findViewById(R.id.apply_btn);
        btnApplay.setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reached only while the apply area is visible, which onResume limits to users whose
            // expert flag is not 1.
            Intent intent = new Intent(getActivity(), TaskJoinActivity.class);
            startActivity(intent);
        }
    };
}
