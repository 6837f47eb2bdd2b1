// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.utils.Utils;

/** Settings shared by axes, legend, description and limit lines. Sizes are given in dp and kept in pixels. */
public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mXOffset = Utils.convertDpToPixel(5f);
    protected float mYOffset = Utils.convertDpToPixel(5f);
    protected Typeface mTypeface;
    protected float mTextSize = Utils.convertDpToPixel(10f);
    protected int mTextColor = Color.BLACK;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public boolean isEnabled() { return mEnabled; }

    public void setXOffset(float dp) { mXOffset = Utils.convertDpToPixel(dp); }

    public float getXOffset() { return mXOffset; }

    public void setYOffset(float dp) { mYOffset = Utils.convertDpToPixel(dp); }

    public float getYOffset() { return mYOffset; }

    public void setTypeface(Typeface tf) { mTypeface = tf; }

    public Typeface getTypeface() { return mTypeface; }

    public void setTextSize(float dp) { mTextSize = Utils.convertDpToPixel(dp); }

    public float getTextSize() { return mTextSize; }

    public void setTextColor(int color) { mTextColor = color; }

    public int getTextColor() { return mTextColor; }
}
