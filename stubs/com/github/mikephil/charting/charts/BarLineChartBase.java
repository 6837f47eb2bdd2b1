// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.AxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/**
 * Chart with an x axis and a left and a right value axis. The content rectangle leaves room
 * for the axis labels and the legend (at least mMinOffset dp a side) unless setViewPortOffsets
 * fixed it. In a horizontal chart the x axis runs up the side and the value axes across.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    protected YAxis mAxisLeft, mAxisRight;
    protected AxisRenderer mAxisRendererLeft, mAxisRendererRight, mXAxisRenderer;
    protected Transformer mLeftAxisTransformer, mRightAxisTransformer;
    /** Smallest offset of each side, in dp. */
    protected float mMinOffset = 15f;
    protected boolean mDrawGridBackground, mDrawBorders, mScaleEnabled = true;
    protected Paint mGridBackgroundPaint, mBorderPaint;
    private RectF mCustomOffsets;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mAxisRendererLeft = new AxisRenderer(mViewPortHandler, mLeftAxisTransformer, mAxisLeft);
        mAxisRendererRight = new AxisRenderer(mViewPortHandler, mRightAxisTransformer, mAxisRight);
        mXAxisRenderer = new AxisRenderer(mViewPortHandler, mLeftAxisTransformer, mXAxis);
        // set here, not by field initialisers: init runs from the Chart constructor, before them
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
    }

    protected boolean isHorizontal() {
        return false;
    }

    /** Room added on both ends of the x range (half a bar in bar charts). */
    protected float getXRangeSpace() {
        return 0f;
    }

    @Override
    protected void calcMinMax() {
        float space = getXRangeSpace();
        mXAxis.calculate(mData.getXMin() - space, mData.getXMax() + space);
        float leftMin = mData.getYMin(YAxis.AxisDependency.LEFT), leftMax = mData.getYMax(YAxis.AxisDependency.LEFT);
        float rightMin = mData.getYMin(YAxis.AxisDependency.RIGHT), rightMax = mData.getYMax(YAxis.AxisDependency.RIGHT);
        // an axis no data set uses follows the other one
        mAxisLeft.calculate(Float.isNaN(leftMin) ? rightMin : leftMin, Float.isNaN(leftMax) ? rightMax : leftMax);
        mAxisRight.calculate(Float.isNaN(rightMin) ? leftMin : rightMin, Float.isNaN(rightMax) ? leftMax : rightMax);
        mXAxisRenderer.computeLabelSize(mXAxis);
    }

    @Override
    protected void prepareViewPort() {
        if (mCustomOffsets != null) {
            mViewPortHandler.restrainViewPort(mCustomOffsets.left, mCustomOffsets.top, mCustomOffsets.right, mCustomOffsets.bottom);
        } else {
            calculateOffsets();
        }
        prepareMatrix(mLeftAxisTransformer, mAxisLeft);
        prepareMatrix(mRightAxisTransformer, mAxisRight);
    }

    private void prepareMatrix(Transformer t, YAxis axis) {
        if (isHorizontal()) t.prepareMatrixValuePx(axis.mAxisMinimum, axis.mAxisRange, mXAxis.mAxisMinimum, mXAxis.mAxisRange);
        else t.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, axis.mAxisMinimum, axis.mAxisRange);
    }

    protected void calculateOffsets() {
        RectF o = new RectF();
        calculateLegendOffsets(o);
        boolean horizontal = isHorizontal();
        if (horizontal) {
            if (mAxisLeft.needsOffset()) o.top += labelHeight(mAxisLeft.getTextSize()) + mAxisLeft.getYOffset();
            if (mAxisRight.needsOffset()) o.bottom += labelHeight(mAxisRight.getTextSize()) + mAxisRight.getYOffset();
        } else {
            if (mAxisLeft.needsOffset()) o.left += mAxisLeft.getRequiredWidthSpace(mAxisRendererLeft.getPaintAxisLabels());
            if (mAxisRight.needsOffset()) o.right += mAxisRight.getRequiredWidthSpace(mAxisRendererRight.getPaintAxisLabels());
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            float size = horizontal ? mXAxis.mLabelRotatedWidth + mXAxis.getXOffset() : mXAxis.mLabelRotatedHeight + mXAxis.getYOffset();
            XAxis.XAxisPosition pos = mXAxis.getPosition();
            if (pos != XAxis.XAxisPosition.TOP) {
                if (horizontal) o.left += size;
                else o.bottom += size;
            }
            if (pos != XAxis.XAxisPosition.BOTTOM) {
                if (horizontal) o.right += size;
                else o.top += size;
            }
        }
        float min = Utils.convertDpToPixel(mMinOffset);
        mViewPortHandler.restrainViewPort(
                Math.max(min, o.left + getExtraLeftOffset()),
                Math.max(min, o.top + getExtraTopOffset()),
                Math.max(min, o.right + getExtraRightOffset()),
                Math.max(min, o.bottom + getExtraBottomOffset()));
    }

    private float labelHeight(float textSize) {
        Paint p = mAxisRendererLeft.getPaintAxisLabels();
        p.setTextSize(textSize);
        return Utils.calcTextHeight(p);
    }

    /** Fixes the offsets (pixels) between the view edges and the content; they are no longer computed. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mCustomOffsets = new RectF(left, top, right, bottom);
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        postInvalidate();
    }

    @Override
    protected void drawChart(Canvas c) {
        RectF content = mViewPortHandler.getContentRect();
        if (mDrawGridBackground) c.drawRect(content, mGridBackgroundPaint);

        boolean h = isHorizontal();
        XAxis.XAxisPosition pos = mXAxis.getPosition();
        if (pos != XAxis.XAxisPosition.TOP) mXAxisRenderer.renderAxis(c, h ? Gravity.LEFT : Gravity.BOTTOM);
        if (pos != XAxis.XAxisPosition.BOTTOM) mXAxisRenderer.renderAxis(c, h ? Gravity.RIGHT : Gravity.TOP);
        mAxisRendererLeft.renderAxis(c, h ? Gravity.TOP : Gravity.LEFT);
        mAxisRendererRight.renderAxis(c, h ? Gravity.BOTTOM : Gravity.RIGHT);
        mXAxisRenderer.renderLimitLines(c, !h);
        mAxisRendererLeft.renderLimitLines(c, h);
        mAxisRendererRight.renderLimitLines(c, h);

        mRenderer.drawData(c);
        if (mIndicesToHighlight != null) mRenderer.drawHighlighted(c, mIndicesToHighlight);
        mRenderer.drawValues(c);
        if (mDrawBorders) c.drawRect(content, mBorderPaint);
    }

    /** Pixel of an entry's value point. */
    protected float[] getPixelForEntry(Entry e, YAxis.AxisDependency axis) {
        float y = e.getY() * mAnimator.getPhaseY();
        float[] p = isHorizontal() ? new float[]{y, e.getX()} : new float[]{e.getX(), y};
        getTransformer(axis).pointValuesToPixel(p);
        return p;
    }

    /** The entry nearest the touch along the x axis (then across it), if the touch is in the content. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (!mViewPortHandler.getContentRect().contains(x, y)) return null;
        Highlight best = null;
        float bestAlong = Float.MAX_VALUE, bestAcross = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            DataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float[] p = getPixelForEntry(e, set.getAxisDependency());
                float along = isHorizontal() ? Math.abs(p[1] - y) : Math.abs(p[0] - x);
                float across = isHorizontal() ? Math.abs(p[0] - x) : Math.abs(p[1] - y);
                if (along < bestAlong || (along == bestAlong && across < bestAcross)) {
                    bestAlong = along;
                    bestAcross = across;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }

    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    /** Value axes are never inverted here. */
    public boolean isInverted(YAxis.AxisDependency axis) {
        // This stub ignores any inverted setting on the axis and always answers false, so the bars
        // and lines keep growing upward (or rightward) from the minimum. The library instead
        // returns that axis's own isInverted value.
        return false;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundPaint.setColor(color);
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /** Kept only: these charts do not zoom. */
    public void setScaleEnabled(boolean enabled) {
        // This stub stores the flag but never reads it. In the library it switches pinch and
        // double-tap zoom on or off for both axes.
        mScaleEnabled = enabled;
    }
}
