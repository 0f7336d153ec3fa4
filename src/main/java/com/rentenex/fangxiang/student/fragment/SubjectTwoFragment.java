/*
 * Inflates one fixed layout and adds no behaviour of its own.
 */
package com.rentenex.fangxiang.student.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseFragment;

/**
 * Subject two (site manoeuvres): a static page of the test items.
 */
public class SubjectTwoFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        return inflater.inflate(R.layout.fragment_subject_two, container, false);
    }

}
