/*
 * Shows the user's bookings in two swipeable tabs, unpaid and paid, each a UserOrderFragment.
 * initWidget builds the fragment list and the title list in the same order, hands both to the
 * pager adapter, and links the tab strip to the pager.
 */
package com.rentenex.fangxiang.student.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.adapter.BaseViewPagerAdapter;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.fragment.UserOrderFragment;
import com.rentenex.fangxiang.student.widget.parallaxviewpager.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预约(待付款/已付款)
 */
public class UserOrderActivity extends BaseActivity {

    private TextView tvTitle;

    private ViewPager viewPager;
    private SlidingTabLayout mTabLayout;
    private BaseViewPagerAdapter vpAdapter;

    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order);

        initWidget();
    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(R.string.my_order);

        // The fragment at index 0 pairs with the first title, unpaid, and index 1 with paid, so
        // both lists must keep this order.
        mFragments.add(UserOrderFragment.newInstance(0));
        mFragments.add(UserOrderFragment.newInstance(1));

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.unpaid));
        titles.add(getString(R.string.paid));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        vpAdapter = new BaseViewPagerAdapter(getSupportFragmentManager(), mFragments, titles);
        viewPager.setAdapter(vpAdapter);

        mTabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        mTabLayout.setViewPager(viewPager);
    }
}
