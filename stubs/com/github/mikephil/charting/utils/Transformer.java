// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Maps value pairs to pixels of the content rectangle: the first value of a pair runs left to
 * right, the second bottom to top. A vertical chart passes (x, y); a horizontal one (y, x).
 */
public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    private float mMinH, mRangeH = 1f, mMinV, mRangeV = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** Value ranges shown across (horizontal) and up (vertical) the content rectangle. */
    public void prepareMatrixValuePx(float minH, float rangeH, float minV, float rangeV) {
        mMinH = minH;
        mRangeH = rangeH == 0f ? 1f : rangeH;
        mMinV = minV;
        mRangeV = rangeV == 0f ? 1f : rangeV;
    }

    public void pointValuesToPixel(float[] pts) {
        RectF r = mViewPortHandler.getContentRect();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = r.left + (pts[i] - mMinH) / mRangeH * r.width();
            pts[i + 1] = r.bottom - (pts[i + 1] - mMinV) / mRangeV * r.height();
        }
    }

    /** (left, top) and (right, bottom) are mapped as value pairs; the result is sorted. */
    public void rectValueToPixel(RectF r) {
        float[] p = {r.left, r.top, r.right, r.bottom};
        pointValuesToPixel(p);
        r.set(Math.min(p[0], p[2]), Math.min(p[1], p[3]), Math.max(p[0], p[2]), Math.max(p[1], p[3]));
    }
}
