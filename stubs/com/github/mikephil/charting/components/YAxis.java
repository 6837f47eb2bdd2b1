// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.components;

import android.graphics.Paint;

/** A value axis, left or right (top or bottom in a horizontal bar chart). Unset bounds leave 10 % space around the data. */
public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency mAxisDependency;

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
    }

    public AxisDependency getAxisDependency() { return mAxisDependency; }

    /** The labels take room beside the content. */
    public boolean needsOffset() {
        return isEnabled() && isDrawLabelsEnabled();
    }

    /** Width in pixels of the widest label plus the x offset on both sides. */
    public float getRequiredWidthSpace(Paint p) {
        p.setTextSize(mTextSize);
        p.setTypeface(mTypeface);
        return p.measureText(getLongestLabel()) + getXOffset() * 2f;
    }

    /** Height in pixels of a label line plus the y offset on both sides. */
    public float getRequiredHeightSpace(Paint p) {
        p.setTextSize(mTextSize);
        Paint.FontMetrics fm = p.getFontMetrics();
        return fm.descent - fm.ascent + getYOffset() * 2f;
    }

    @Override
    protected float spaceMin(float dataMin, float dataMax) {
        float space = Math.abs(dataMax - dataMin) * 0.1f;
        // data that never goes below zero keeps zero as its floor
        return dataMin >= 0f && dataMin - space < 0f ? dataMin : space;
    }

    @Override
    protected float spaceMax(float dataMin, float dataMax) {
        return Math.abs(dataMax - dataMin) * 0.1f;
    }
}
