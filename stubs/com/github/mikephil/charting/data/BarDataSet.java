// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** Bars; a stacked bar takes its segments' colours in turn. */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private float mBarBorderWidth = 0f;
    private int mBarBorderColor = Color.BLACK;
    private int mBarShadowColor = Color.rgb(215, 215, 215);

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    protected float lowY(BarEntry e) { return e.getNegativeSum(); }

    @Override
    protected float highY(BarEntry e) { return e.getPositiveSum(); }

    @Override
    public int getStackSize() {
        int size = 1;
        for (BarEntry e : mValues) if (e.isStacked()) size = Math.max(size, e.getYVals().length);
        return size;
    }

    @Override
    public float getBarBorderWidth() { return mBarBorderWidth; }

    @Override
    public int getBarBorderColor() { return mBarBorderColor; }

    @Override
    public int getBarShadowColor() { return mBarShadowColor; }
}
