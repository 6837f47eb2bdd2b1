// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The chart's size and the content rectangle (the chart minus its offsets) where the data is drawn. */
public class ViewPortHandler {
    protected final RectF mContentRect = new RectF();
    protected float mChartWidth, mChartHeight;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
    }

    public RectF getContentRect() { return mContentRect; }

    public float contentTop() { return mContentRect.top; }

    public float contentBottom() { return mContentRect.bottom; }

    public float contentLeft() { return mContentRect.left; }

    public float contentRight() { return mContentRect.right; }

    /** Half a pixel of slack, so a value exactly on the edge counts as inside. */
    public boolean isInBoundsLeft(float x) { return x + 0.5f >= mContentRect.left; }

    public boolean isInBoundsRight(float x) { return x - 0.5f <= mContentRect.right; }

    public boolean isInBoundsTop(float y) { return y + 0.5f >= mContentRect.top; }

    public boolean isInBoundsBottom(float y) { return y - 0.5f <= mContentRect.bottom; }
}
