// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * An axis: its range (from the data unless set), the label values within it, their formatter,
 * and what to draw (line, grid, labels, limit lines).
 */
public abstract class AxisBase extends ComponentBase {
    protected IAxisValueFormatter mValueFormatter;
    protected int mGridColor = Color.GRAY;
    protected float mGridLineWidth = 1f;
    protected int mAxisLineColor = Color.GRAY;
    protected float mAxisLineWidth = 1f;
    protected boolean mDrawGridLines = true, mDrawAxisLine = true, mDrawLabels = true;
    protected boolean mCenterAxisLabels;
    protected int mLabelCount = 6;
    protected float mGranularity = 1f;
    protected boolean mGranularityEnabled;
    protected boolean mCustomAxisMin, mCustomAxisMax;
    public float mAxisMinimum, mAxisMaximum, mAxisRange;
    /** Label values, all within the axis range. */
    public float[] mEntries = new float[0];
    protected int mDecimals;
    protected final List<LimitLine> mLimitLines = new ArrayList<>();

    public void setValueFormatter(IAxisValueFormatter f) { mValueFormatter = f; }

    public IAxisValueFormatter getValueFormatter() {
        if (mValueFormatter == null) {
            final DecimalFormat format = new DecimalFormat(mDecimals > 0 ? "###,###,##0." + new String(new char[mDecimals]).replace('\0', '0') : "###,###,##0");
            return new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return format.format(value);
                }
            };
        }
        return mValueFormatter;
    }

    public String getFormattedLabel(int index) {
        return index < 0 || index >= mEntries.length ? "" : getValueFormatter().getFormattedValue(mEntries[index], this);
    }

    public String getLongestLabel() {
        String longest = "";
        IAxisValueFormatter f = getValueFormatter();
        for (float v : mEntries) {
            String s = f.getFormattedValue(v, this);
            if (s != null && s.length() > longest.length()) longest = s;
        }
        return longest;
    }

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }

    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }

    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }

    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }

    public boolean isDrawLabelsEnabled() { return mDrawLabels; }

    public void setAxisLineColor(int color) { mAxisLineColor = color; }

    public int getAxisLineColor() { return mAxisLineColor; }

    public void setAxisLineWidth(float dp) { mAxisLineWidth = Utils.convertDpToPixel(dp); }

    public float getAxisLineWidth() { return mAxisLineWidth; }

    public int getGridColor() { return mGridColor; }

    public float getGridLineWidth() { return mGridLineWidth; }

    /** Smallest step between two labels; setting it also turns it on. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) { mGranularityEnabled = enabled; }

    /** Wanted number of labels (2 to 25); the step is rounded, so fewer may be drawn. */
    public void setLabelCount(int count) { mLabelCount = Math.max(2, Math.min(25, count)); }

    /** Labels are drawn half a step further, between the steps (for example under bar groups). */
    public void setCenterAxisLabels(boolean enabled) { mCenterAxisLabels = enabled; }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    public void addLimitLine(LimitLine l) { mLimitLines.add(l); }

    public List<LimitLine> getLimitLines() { return mLimitLines; }

    /** Space added below and above the data range when no bound is set. */
    protected float spaceMin(float dataMin, float dataMax) { return 0f; }

    protected float spaceMax(float dataMin, float dataMax) { return 0f; }

    /** Sets the range from the data (where no bound was set) and computes the label values. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin - spaceMin(dataMin, dataMax);
        float max = mCustomAxisMax ? mAxisMaximum : dataMax + spaceMax(dataMin, dataMax);
        if (max <= min) {
            if (!mCustomAxisMax) max = min + 1f;
            else if (!mCustomAxisMin) min = max - 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
        computeEntries();
    }

    protected void computeEntries() {
        float min = mAxisMinimum, max = mAxisMaximum;
        double range = max - min;
        if (range <= 0 || Double.isNaN(range) || Double.isInfinite(range)) {
            mEntries = new float[0];
            return;
        }
        double step = range / mLabelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
        double n = step / magnitude;
        step = (n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * magnitude;
        if (mGranularityEnabled && step < mGranularity) step = mGranularity;
        mDecimals = step < 1 ? (int) Math.ceil(-Math.log10(step)) : 0;

        double first = Math.ceil(min / step) * step;
        if (mCenterAxisLabels) first -= step / 2;
        List<Float> values = new ArrayList<>();
        for (double v = first; v <= max + step * 1e-4 && values.size() < 1000; v += step) {
            if (v >= min - step * 1e-4) values.add((float) v + 0f); // + 0f turns -0 into 0
        }
        mEntries = new float[values.size()];
        for (int i = 0; i < mEntries.length; i++) mEntries[i] = values.get(i);
    }
}
