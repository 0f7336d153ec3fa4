package com.rentenex.fangxiang.student.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout whose last child is a drawer panel: hidden after inflation, shown by showDrawer(),
 * hidden by hideDrawer() or a tap on the panel's own background.
 */
public class SlidingDrawerLayout extends FrameLayout {

    private View mDrawer;

    public SlidingDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDrawer = getChildAt(getChildCount() - 1);
        mDrawer.setVisibility(View.GONE);
        mDrawer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDrawer();
            }
        });
    }

    public void showDrawer() {
        mDrawer.setVisibility(View.VISIBLE);
    }

    public void hideDrawer() {
        mDrawer.setVisibility(View.GONE);
    }
}
