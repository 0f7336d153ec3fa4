package com.rentenex.fangxiang.student.widget.parallaxviewpager;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.rentenex.fangxiang.student.base.BaseActivity;

/**
 * Activity with a header over a ViewPager: the header slides up as the current page scrolls.
 * Subclasses set the fields in initValues/onCreate, build mAdapter in setupAdapter and move the
 * header in scrollHeader.
 */
public abstract class ParallaxViewPagerBaseActivity extends BaseActivity implements ScrollTabHolder {

    protected View mHeader;
    protected ViewPager mViewPager;
    protected ParallaxFragmentPagerAdapter mAdapter;
    protected int mNumFragments;
    protected int mMinHeaderHeight;
    protected int mHeaderHeight;
    protected int mMinHeaderTranslation;

    protected abstract void initValues();

    protected abstract void setupAdapter();

    protected abstract void scrollHeader(int scrollY);

    /**
     * Lines up the page coming into view, and the selected page, with the header's position.
     */
    protected ViewPager.OnPageChangeListener getViewPagerChangeListener() {
        return new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (positionOffsetPixels > 0) {
                    int current = mViewPager.getCurrentItem();
                    adjustPage(position < current ? position : position + 1);
                }
            }

            @Override
            public void onPageSelected(int position) {
                adjustPage(position);
            }
        };
    }

    private void adjustPage(int position) {
        ScrollTabHolder holder = mAdapter.getScrollTabHolders().get(position);
        if (holder != null) {
            holder.adjustScroll((int) (mHeader.getHeight() + mHeader.getTranslationY()), mHeader.getHeight());
        }
    }

    @Override
    public void onScrollViewScroll(ScrollView scrollView, int x, int y, int oldx, int oldy, int pagePosition) {
        if (mViewPager.getCurrentItem() == pagePosition) {
            scrollHeader(scrollView.getScrollY());
        }
    }

    @Override
    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        if (mViewPager.getCurrentItem() == pagePosition) {
            scrollHeader(getListScrollY(view));
        }
    }

    @Override
    public void onRecyclerViewScroll(RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
    }

    // How far the list has scrolled; row 0 is the header placeholder, row 1 on counts as past it.
    private int getListScrollY(AbsListView view) {
        View child = view.getChildAt(0);
        if (child == null) {
            return 0;
        }
        int first = view.getFirstVisiblePosition();
        return first == 0 ? -child.getTop() : mHeaderHeight + (first - 1) * child.getHeight() - child.getTop();
    }
}
