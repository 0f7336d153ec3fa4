/*
 * A ScrollView page that reports each scroll change, with its page index, to the host. It can also
 * be scrolled so that its content lines up with a header that another page has already moved.
 */
package com.rentenex.fangxiang.student.widget.parallaxviewpager;

import android.widget.ScrollView;

/**
 * Page whose mScrollView content starts with top space as tall as the parallax header.
 */
public class ScrollViewFragment extends ScrollTabHolderFragment {

    protected NotifyingScrollView mScrollView;

    /**
     * Call this only after mScrollView has been assigned; otherwise it throws a
     * NullPointerException.
     */
    protected void setScrollViewOnScrollListener() {
        mScrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                mScrollTabHolder.onScrollViewScroll(who, l, t, oldl, oldt, mPosition);
            }
        });
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
        // The view may not exist yet, or any more, when the pager asks for the page to be aligned.
        if (mScrollView == null) {
            return;
        }
        // For example, headerHeight 600 and scrollHeight 200 scroll to y = 400; equal values
        // scroll to the top.
        mScrollView.scrollTo(0, headerHeight - scrollHeight);
    }
}
