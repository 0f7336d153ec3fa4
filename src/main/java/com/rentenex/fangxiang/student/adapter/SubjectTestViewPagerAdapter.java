package com.rentenex.fangxiang.student.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.rentenex.fangxiang.student.bean.QuestionBean;
import com.rentenex.fangxiang.student.fragment.SubjectTestFragment;

import java.util.List;

/**
 * One SubjectTestFragment per question. The page reads its question from the activity's list by
 * the "position" argument, so mData must be that same list.
 */
public class SubjectTestViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<QuestionBean> mData;
    // The question each index was last shown with.
    private SparseArray<QuestionBean> mShown = new SparseArray<>();

    public SubjectTestViewPagerAdapter(FragmentManager fm, List<QuestionBean> data) {
        super(fm);
        mData = data;
    }

    @Override
    public Fragment getItem(int position) {
        SubjectTestFragment fragment = new SubjectTestFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        QuestionBean question = mData.get(position);
        // After a removal the state saved at this index (the ticked options) belongs to another
        // question, so the new page starts without it.
        if (mShown.get(position) != question && !fragment.isAdded()) {
            fragment.setInitialSavedState(null);
        }
        mShown.put(position, question);
        return fragment;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    // After a question is removed, pages are rebuilt so each index shows the question now there.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
