/*
 * Base for pager pages that report scrolling to their host activity. onAttach keeps the host, cast
 * to ScrollTabHolder, in mScrollTabHolder, and subclasses forward their scroll events to it tagged
 * with mPosition. The page's own scroll receivers are empty because the page sends these events
 * and does not react to them.
 */
package com.rentenex.fangxiang.student.widget.parallaxviewpager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.rentenex.fangxiang.student.base.BaseFragment;

/**
 * Page of a ParallaxViewPagerBaseActivity: reports its scrolling to the host activity, which
 * must implement ScrollTabHolder.
 */
public abstract class ScrollTabHolderFragment extends BaseFragment implements ScrollTabHolder {

    /**
     * Null until onAttach runs, so scroll events must not be forwarded before the page is
     * attached.
     */
    protected ScrollTabHolder mScrollTabHolder;
    // this page's index in the pager
    protected int mPosition;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity does not implement ScrollTabHolder.
        mScrollTabHolder = (ScrollTabHolder) context;
    }

    /**
     * Deliberately empty: pages send scroll events to mScrollTabHolder and do not act on them
     * themselves.
     */
    @Override
    public void onScrollViewScroll(ScrollView scrollView, int x, int y, int oldx, int oldy, int pagePosition) {
    }

    @Override
    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    @Override
    public void onRecyclerViewScroll(RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }
}
