/*
 * Hosts four UserBookingFragment pages in a ViewPager under a sliding tab strip, plus a link that
 * opens the breach record list. Fragments and titles are added in matching order, so the adapter
 * pairs list types 2, 3, 4 and 5 with the untrained, trained, commented and cancelled titles by
 * position.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.adapter.BaseViewPagerAdapter;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.fragment.UserBookingFragment;
import com.rentenex.fangxiang.student.widget.parallaxviewpager.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：我的预约,训练评价页面
 */
public class UserBookingActivity extends BaseActivity {

    private ViewPager viewPager;
    private SlidingTabLayout mTabLayout;
    private BaseViewPagerAdapter vpAdapter;
    private TextView tvBreach;

    private List<Fragment> mFragments = new ArrayList<>();

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(UserBookingActivity.this,UserBookingBreachActivity.class);
            // Type 6 is the value UserBookingBreachActivity reads, and also its default.
            intent.putExtra("type",6);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_booking);

        initWidget();
    }

    private void initWidget() {
        tvBreach = (TextView) findViewById(R.id.breach_tv);
        tvBreach.setOnClickListener(mClickListener);

        // Order here must match the titles list below, since both are paired by position.
        mFragments.add(UserBookingFragment.newInstance(2));
        mFragments.add(UserBookingFragment.newInstance(3));
        mFragments.add(UserBookingFragment.newInstance(4));
        mFragments.add(UserBookingFragment.newInstance(5));

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.untrain));
        titles.add(getString(R.string.already_train));
        titles.add(getString(R.string.already_comment));
        titles.add(getString(R.string.already_cancel));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        vpAdapter = new BaseViewPagerAdapter(getSupportFragmentManager(),mFragments,titles);
        viewPager.setAdapter(vpAdapter);

        mTabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        // Called after the adapter is set, so the tab strip takes its tabs from a ready pager.
        mTabLayout.setViewPager(viewPager);
    }
}
