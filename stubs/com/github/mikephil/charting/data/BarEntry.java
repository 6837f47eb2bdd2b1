// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.data;

/** A bar; a stacked one holds its segment values, and its y is their sum. */
public class BarEntry extends Entry {
    private final float[] mYVals;

    public BarEntry(float x, float y) {
        super(x, y);
        mYVals = null;
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        mYVals = vals;
    }

    private static float sum(float[] vals) {
        float s = 0f;
        if (vals != null) for (float v : vals) s += v;
        return s;
    }

    public float[] getYVals() { return mYVals; }

    public boolean isStacked() { return mYVals != null; }

    /** Top of the bar: the sum of its positive segments (or its value when not below zero). */
    public float getPositiveSum() {
        if (mYVals == null) return Math.max(getY(), 0f);
        float s = 0f;
        for (float v : mYVals) if (v > 0f) s += v;
        return s;
    }

    public float getNegativeSum() {
        if (mYVals == null) return Math.min(getY(), 0f);
        float s = 0f;
        for (float v : mYVals) if (v < 0f) s += v;
        return s;
    }
}
