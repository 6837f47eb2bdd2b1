// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries with their colours, value text settings and min/max. */
public abstract class DataSet<T extends Entry> {
    protected List<T> mValues;
    private String mLabel;
    protected List<Integer> mColors = new ArrayList<>();
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = Utils.convertDpToPixel(9f);
    private Typeface mValueTypeface;
    private IValueFormatter mValueFormatter;
    private boolean mDrawValues = true;
    private int mHighLightColor = Color.rgb(255, 187, 115);
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    protected float mYMax = -Float.MAX_VALUE, mYMin = Float.MAX_VALUE, mXMax = -Float.MAX_VALUE, mXMin = Float.MAX_VALUE;

    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<T>() : values;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
        calcMinMax();
    }

    public void calcMinMax() {
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        for (T e : mValues) {
            mXMin = Math.min(mXMin, e.getX());
            mXMax = Math.max(mXMax, e.getX());
            mYMin = Math.min(mYMin, lowY(e));
            mYMax = Math.max(mYMax, highY(e));
        }
    }

    protected float lowY(T e) { return e.getY(); }

    protected float highY(T e) { return e.getY(); }

    public float getYMin() { return mYMin; }

    public float getYMax() { return mYMax; }

    public float getXMin() { return mXMin; }

    public float getXMax() { return mXMax; }

    public int getEntryCount() { return mValues.size(); }

    public T getEntryForIndex(int index) { return mValues.get(index); }

    public List<T> getValues() { return mValues; }

    /** The entry whose x is closest to x, or null when empty. */
    public T getEntryForXValue(float x) {
        // A linear scan in this stub, so unsorted entries still work and a tie keeps the earlier
        // entry; the library binary-searches and expects entries sorted by x.
        T best = null;
        for (T e : mValues) {
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) best = e;
        }
        return best;
    }

    public String getLabel() { return mLabel; }

    public void setLabel(String label) { mLabel = label; }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    public void setColors(List<Integer> colors) { mColors = colors; }

    public void setColors(int... colors) {
        mColors = new ArrayList<>();
        for (int c : colors) mColors.add(c);
    }

    public List<Integer> getColors() { return mColors; }

    public int getColor() { return mColors.get(0); }

    /** Colours repeat when there are fewer colours than entries. */
    public int getColor(int index) { return mColors.get(index % mColors.size()); }

    public void setValueTextColor(int color) { mValueTextColor = color; }

    public int getValueTextColor() { return mValueTextColor; }

    public void setValueTextSize(float dp) { mValueTextSize = Utils.convertDpToPixel(dp); }

    public float getValueTextSize() { return mValueTextSize; }

    public void setValueTypeface(Typeface tf) { mValueTypeface = tf; }

    public Typeface getValueTypeface() { return mValueTypeface; }

    public void setValueFormatter(IValueFormatter f) { mValueFormatter = f; }

    public IValueFormatter getValueFormatter() {
        if (mValueFormatter == null) {
            // Without a set formatter this stub prints at most one decimal and drops a trailing
            // zero (5 gives "5"); the library's default formatter always keeps one decimal
            // ("5.0").
            final DecimalFormat format = new DecimalFormat("###,###,##0.#");
            return new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return format.format(value);
                }
            };
        }
        return mValueFormatter;
    }

    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

    public boolean isDrawValuesEnabled() { return mDrawValues; }

    public void setHighLightColor(int color) { mHighLightColor = color; }

    public int getHighLightColor() { return mHighLightColor; }

    /**
     * Always LEFT here, as this stub has no setter; the library's setAxisDependency can move a set
     * to the right axis.
     */
    public YAxis.AxisDependency getAxisDependency() { return mAxisDependency; }
}
