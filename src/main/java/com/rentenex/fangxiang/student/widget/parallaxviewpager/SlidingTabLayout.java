/*
 * A HorizontalScrollView that holds one LinearLayout with one TextView per adapter page, so each
 * tab index is also its page index. A TabPageChangeListener on the pager feeds selectTab, which
 * records the position and offset, recolours the tabs and invalidates the view. dispatchDraw then
 * reads those same two fields to draw the red bar under the tabs, sliding it between neighbours
 * while the pager scrolls. Every pager event is also passed on to the optional listener.
 */
package com.rentenex.fangxiang.student.widget.parallaxviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;

/**
 * Tab bar for a ViewPager: one tab per page title, the selected one in red with an indicator line
 * under it that follows the pager. Tapping a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout mTabStrip;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * The page the pager reports as current or scrolling away from; dispatchDraw skips drawing
     * while it is not below the tab count.
     */
    private int mSelectedPosition;
    /**
     * The ViewPager's position offset, from 0 up to but not including 1: how far the view has
     * moved towards the next tab.
     */
    private float mSelectionOffset;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Makes the strip at least as wide as the view, so tabs with weight 1 share out any spare
        // width.
        setFillViewport(true);
        mIndicatorHeight = dp(2);
        mIndicatorPaint.setColor(ContextCompat.getColor(context, R.color.base_red));
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Set before setViewPager; receives the pager's page-change events.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Builds the tabs from the pager's adapter titles, so the adapter must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clearing the strip first stops a second call from adding a second set of tabs.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new TabPageChangeListener());

        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The click listener needs a final copy of the loop index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(dp(16), 0, dp(16), 0);
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // With WRAP_CONTENT and weight 1, each tab keeps its text width and gets an equal
            // share of the leftover width.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        // Sets the colours and the bar to the pager's current page before any scroll event
        // arrives.
        selectTab(viewPager.getCurrentItem(), 0f);
    }

    private void selectTab(int position, float offset) {
        mSelectedPosition = position;
        mSelectionOffset = offset;
        // The colour goes to whichever tab is more than half in view. For example, position 2 with
        // offset 0.7 colours tab 3, while offset 0.3 colours tab 2.
        int selected = offset > 0.5f ? position + 1 : position;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            TextView tab = (TextView) mTabStrip.getChildAt(i);
            tab.setTextColor(ContextCompat.getColor(getContext(),
                    i == selected ? R.color.base_red : R.color.font_color_6));
        }
        // Needed so that dispatchDraw moves the bar even when no child view changed.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first so that the bar is painted on top of them.
        super.dispatchDraw(canvas);
        // Also covers an empty strip: with no tabs, count 0 and position 0 return here.
        if (mSelectedPosition >= mTabStrip.getChildCount()) {
            return;
        }
        View tab = mTabStrip.getChildAt(mSelectedPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Interpolates towards the next tab. For example, a tab spanning 0–100 with the next at
        // 100–250 and offset 0.4 gives a bar from 40 to 160.
        if (mSelectionOffset > 0f && mSelectedPosition < mTabStrip.getChildCount() - 1) {
            View next = mTabStrip.getChildAt(mSelectedPosition + 1);
            left += mSelectionOffset * (next.getLeft() - left);
            right += mSelectionOffset * (next.getRight() - right);
        }
        int bottom = mTabStrip.getBottom();
        // Tab bounds are relative to the strip, so the strip's left is added. The bar takes the
        // bottom mIndicatorHeight pixels of the strip.
        canvas.drawRect(mTabStrip.getLeft() + left, bottom - mIndicatorHeight, mTabStrip.getLeft() + right, bottom, mIndicatorPaint);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel. For example, dp(2) at density 2.75 is 5.5 + 0.5, which
        // gives 6.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Keeps the pager's scroll state so that onPageSelected knows whether onPageScrolled is
     * already moving the selection.
     */
    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // positionOffset grows from 0 as the pager moves from position towards position + 1.
            selectTab(position, positionOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // while the pager scrolls, onPageScrolled moves the selection
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                selectTab(position, 0f);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Recorded before forwarding, so the next onPageSelected sees the current state.
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
