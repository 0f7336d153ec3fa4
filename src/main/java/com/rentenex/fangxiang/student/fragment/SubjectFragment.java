/*
 * Hosts four subject pages in a ViewPager with a SlidingTabLayout tab strip. The page fragments
 * are created once and kept in mFragments. The titles, the adapter and the tab binding are rebuilt
 * each time onCreateView runs.
 */
package com.rentenex.fangxiang.student.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.adapter.BaseViewPagerAdapter;
import com.rentenex.fangxiang.student.base.BaseFragment;
import com.rentenex.fangxiang.student.base.Constants;
import com.rentenex.fangxiang.student.widget.parallaxviewpager.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class SubjectFragment extends BaseFragment {

    private View view;
    private SubjectOneFragment oneFragment;
    private SubjectTwoFragment twoFragment;
    private SubjectThreeFragment threeFragment;
    /**
     * Typed SubjectOneFragment because the fourth page reuses that class with the SUBJECT_FOUR
     * argument.
     */
    private SubjectOneFragment fourFragment;

    /**
     * Outlives the view, so each new adapter gets the same page instances.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private ViewPager viewPager;
    private BaseViewPagerAdapter vpAdapter;
    private SlidingTabLayout mTabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the root view's layout params are not resolved against the
        // container.
        view = inflater.inflate(R.layout.fragment_subject, null);
        initWidget();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onDestroyView() {
        view = null;
        super.onDestroyView();
    }

    /**
     * Pages and titles are paired by index, so both lists must keep the same order and length.
     * Pages 1 and 4 share SubjectOneFragment and differ only by the "subject" argument (1 or 4),
     * which that class reads in onCreateView. Without it, getArguments() returns null there. A
     * view made again keeps the same four pages.
     */
    private void initWidget() {
        if (mFragments.isEmpty()) {
            oneFragment = new SubjectOneFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("subject", Constants.SUBJECT_ONE);
            oneFragment.setArguments(bundle);
            twoFragment = new SubjectTwoFragment();
            threeFragment = new SubjectThreeFragment();
            fourFragment = new SubjectOneFragment();
            Bundle bundle4  = new Bundle();
            bundle4.putInt("subject", Constants.SUBJECT_FOUR);
            fourFragment.setArguments(bundle4);

            mFragments.add(oneFragment);
            mFragments.add(twoFragment);
            mFragments.add(threeFragment);
            mFragments.add(fourFragment);
        }

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.subject_one));
        titles.add(getString(R.string.subject_two));
        titles.add(getString(R.string.subject_three));
        titles.add(getString(R.string.subject_four));

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Uses the child fragment manager, so this fragment, not the host activity, owns the
        // pages.
        vpAdapter = new BaseViewPagerAdapter(getChildFragmentManager(), mFragments, titles);
        viewPager.setAdapter(vpAdapter);

        mTabLayout = (SlidingTabLayout) view.findViewById(R.id.tab_layout);
        // Bound only after setAdapter, so the pager it is given already holds all four pages.
        mTabLayout.setViewPager(viewPager);

    }


}
