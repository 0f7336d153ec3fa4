package com.rentenex.fangxiang.student.widget.parallaxviewpager;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Page whose mListView starts with a header placeholder as tall as the parallax header.
 */
public class ListViewFragment extends ScrollTabHolderFragment {

    protected ListView mListView;

    protected void setListViewOnScrollListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mScrollTabHolder.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
            }
        });
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
        if (mListView == null) {
            return;
        }
        if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
            return;
        }
        // puts the first row right under the visible part of the header
        mListView.setSelectionFromTop(1, scrollHeight);
    }
}
