// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/** A line through the entries, optionally filled below, with circles on the points. */
public class LineDataSet extends DataSet<Entry> {

    /** Drawing mode: straight segments between the points. */
    public enum Mode { LINEAR }

    /**
     * Only LINEAR exists in this stub; the library's Mode also has stepped, cubic Bézier and
     * horizontal Bézier drawing.
     */
    private Mode mMode = Mode.LINEAR;
    private int mCircleColor = Color.rgb(140, 234, 255);
    private int mCircleHoleColor = Color.WHITE;
    private float mCircleRadius = Utils.convertDpToPixel(4f);
    private float mCircleHoleRadius = Utils.convertDpToPixel(2f);
    private boolean mDrawCircles = true, mDrawCircleHole = true;
    private float mLineWidth = Utils.convertDpToPixel(2.5f);
    private boolean mDrawFilled;
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;
    private Drawable mFillDrawable;
    private float mHighlightLineWidth = Utils.convertDpToPixel(0.5f);
    private boolean mDrawHorizontalHighlightIndicator = true;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setMode(Mode mode) { mMode = mode; }

    public Mode getMode() { return mMode; }

    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }

    public boolean isDrawCirclesEnabled() { return mDrawCircles; }

    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }

    public boolean isDrawCircleHoleEnabled() { return mDrawCircleHole; }

    public void setCircleColor(int color) { mCircleColor = color; }

    public int getCircleColor() { return mCircleColor; }

    public int getCircleHoleColor() { return mCircleHoleColor; }

    /**
     * The library ignores radii under 1 dp and logs an error; this stub accepts any value.
     */
    public void setCircleRadius(float dp) { mCircleRadius = Utils.convertDpToPixel(dp); }

    public float getCircleRadius() { return mCircleRadius; }

    public void setCircleHoleRadius(float dp) { mCircleHoleRadius = Utils.convertDpToPixel(dp); }

    public float getCircleHoleRadius() { return mCircleHoleRadius; }

    /**
     * The library clamps the width to a bounded range before converting; this stub converts any
     * value.
     */
    public void setLineWidth(float dp) { mLineWidth = Utils.convertDpToPixel(dp); }

    public float getLineWidth() { return mLineWidth; }

    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }

    public boolean isDrawFilledEnabled() { return mDrawFilled; }

    public void setFillColor(int color) {
        mFillColor = color;
        mFillDrawable = null;
    }

    public int getFillColor() { return mFillColor; }

    public void setFillAlpha(int alpha) { mFillAlpha = alpha; }

    public int getFillAlpha() { return mFillAlpha; }

    public void setFillDrawable(Drawable drawable) { mFillDrawable = drawable; }

    public Drawable getFillDrawable() { return mFillDrawable; }

    public void setHighlightLineWidth(float dp) { mHighlightLineWidth = Utils.convertDpToPixel(dp); }

    public float getHighlightLineWidth() { return mHighlightLineWidth; }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) { mDrawHorizontalHighlightIndicator = enabled; }

    public boolean isHorizontalHighlightIndicatorEnabled() { return mDrawHorizontalHighlightIndicator; }
}
