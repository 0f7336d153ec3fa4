/*
 * Tracks which ScrollTabHolder sits at each page position: instantiateItem records the fragment
 * that FragmentPagerAdapter returns, and destroyItem removes it. As a result, getScrollTabHolders
 * holds only the pages that are currently instantiated. Every fragment a subclass supplies must
 * implement ScrollTabHolder, or the cast throws ClassCastException.
 */
package com.rentenex.fangxiang.student.widget.parallaxviewpager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

/**
 * Pager adapter of a fixed number of ScrollTabHolder pages, kept by position.
 */
public abstract class ParallaxFragmentPagerAdapter extends FragmentPagerAdapter {

    private final int mNumFragments;
    private final SparseArrayCompat<ScrollTabHolder> mScrollTabHolders = new SparseArrayCompat<>();

    public ParallaxFragmentPagerAdapter(FragmentManager fm, int numFragments) {
        super(fm);
        mNumFragments = numFragments;
    }

    @Override
    public int getCount() {
        return mNumFragments;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        mScrollTabHolders.put(position, (ScrollTabHolder) item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After this, the position returns null from the map until its page is instantiated again.
        mScrollTabHolders.remove(position);
        super.destroyItem(container, position, object);
    }

    public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
        return mScrollTabHolders;
    }
}
