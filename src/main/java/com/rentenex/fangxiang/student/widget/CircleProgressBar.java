/*
 * Draws three arcs on every frame from mProgress, mSecondProgress and mMaxProgress; each setter
 * stores its value and calls invalidate, so onDraw runs again. Both progress arcs start at the top
 * (-90 degrees) and sweep value/max of a full turn. The green arc is drawn after the red one, so
 * it covers the red arc wherever the two overlap.
 */
package com.rentenex.fangxiang.student.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.rentenex.fangxiang.student.R;

/**
 * Ring chart: a grey track, the progress arc in red and the second progress arc in green over it.
 */
public class CircleProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mStrokeWidth;
    private int mMaxProgress = 100;
    private int mProgress;
    private int mSecondProgress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 10dp in pixels, for example 30 px at density 3; the same width also insets the
        // oval.
        mStrokeWidth = 10 * getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setSecondProgress(int secondProgress) {
        mSecondProgress = secondProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the oval's edge, so taking off the full width keeps the ring
        // unclipped. For example, a 200x300 px view with a 30 px stroke gives size 170, left 15
        // and top 65.
        float size = Math.min(getWidth(), getHeight()) - mStrokeWidth;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mOval.set(left, top, left + size, top + size);

        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.base_selector));
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.base_red));
        // Multiplying by 360f first keeps the math in float, so progress 25 of 100 gives 90
        // degrees instead of an integer 0.
        canvas.drawArc(mOval, -90, 360f * mProgress / mMaxProgress, false, mPaint);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.base_green));
        canvas.drawArc(mOval, -90, 360f * mSecondProgress / mMaxProgress, false, mPaint);
    }
}
