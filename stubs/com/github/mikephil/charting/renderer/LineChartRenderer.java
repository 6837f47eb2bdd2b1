// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws each line set: the fill down to zero (or the axis end), the line, then the circles. */
public class LineChartRenderer extends DataRenderer {
    protected LineChart mChart;
    private final Path mPath = new Path();

    public LineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mHighlightPaint.setStyle(Paint.Style.STROKE);
    }

    /** Pixels of the first ceil(count * phaseX) points, x/y pairs. */
    private float[] points(LineDataSet set) {
        int count = Math.min((int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX()), set.getEntryCount());
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            pts[2 * i] = e.getX();
            pts[2 * i + 1] = e.getY() * mAnimator.getPhaseY();
        }
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
        return pts;
    }

    @Override
    public void drawData(Canvas c) {
        for (LineDataSet set : mChart.getLineData().getDataSets()) {
            if (set.getEntryCount() > 0) drawDataSet(c, set);
        }
    }

    /**
     * Straight segments are drawn whatever the set's Mode, through every animated point; the
     * library draws by mode and only the visible x range.
     */
    protected void drawDataSet(Canvas c, LineDataSet set) {
        float[] pts = points(set);
        int n = pts.length / 2;
        if (n == 0) return;
        mPath.reset();
        mPath.moveTo(pts[0], pts[1]);
        for (int i = 1; i < n; i++) mPath.lineTo(pts[2 * i], pts[2 * i + 1]);

        if (set.isDrawFilledEnabled() && n > 1) {
            YAxis axis = mChart.getAxis(set.getAxisDependency());
            float[] base = {0f, Math.max(axis.mAxisMinimum, Math.min(0f, axis.mAxisMaximum))};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(base);
            Path fill = new Path(mPath);
            fill.lineTo(pts[2 * n - 2], base[1]);
            fill.lineTo(pts[0], base[1]);
            fill.close();
            Drawable d = set.getFillDrawable();
            if (d != null) {
                RectF r = mViewPortHandler.getContentRect();
                c.save();
                c.clipPath(fill);
                d.setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
                d.draw(c);
                c.restore();
            } else {
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getFillColor());
                mRenderPaint.setAlpha(set.getFillAlpha());
                c.drawPath(fill, mRenderPaint);
            }
        }

        if (n > 1) {
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            c.drawPath(mPath, mRenderPaint);
        }

        if (set.isDrawCirclesEnabled()) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < n; i++) {
                mRenderPaint.setColor(set.getCircleColor());
                c.drawCircle(pts[2 * i], pts[2 * i + 1], set.getCircleRadius(), mRenderPaint);
                if (set.isDrawCircleHoleEnabled() && set.getCircleHoleRadius() < set.getCircleRadius()) {
                    mRenderPaint.setColor(set.getCircleHoleColor());
                    c.drawCircle(pts[2 * i], pts[2 * i + 1], set.getCircleHoleRadius(), mRenderPaint);
                }
            }
        }
    }

    /** A vertical line through the highlighted point, and a horizontal one unless turned off. */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData data = mChart.getLineData();
        RectF r = mViewPortHandler.getContentRect();
        for (Highlight h : indices) {
            LineDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            Entry e = set == null ? null : data.getEntryForHighlight(h);
            if (e == null) continue;
            float[] p = {e.getX(), e.getY() * mAnimator.getPhaseY()};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(p);
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());
            c.drawLine(p[0], r.top, p[0], r.bottom, mHighlightPaint);
            // This stub always draws the vertical line; the library skips it when the set's
            // vertical highlight indicator is off, and can dash both lines.
            if (set.isHorizontalHighlightIndicatorEnabled()) c.drawLine(r.left, p[1], r.right, p[1], mHighlightPaint);
        }
    }

    @Override
    public void drawValues(Canvas c) {
        LineData data = mChart.getLineData();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            if (!set.isDrawValuesEnabled() || Color.alpha(set.getValueTextColor()) == 0) continue;
            float[] pts = points(set);
            float lift = (set.isDrawCirclesEnabled() ? set.getCircleRadius() : 0f) + Utils.convertDpToPixel(4f);
            // Every point's value is drawn; the library skips points outside the content area and
            // all values when too many entries are visible.
            for (int j = 0; j < pts.length / 2; j++) {
                Entry e = set.getEntryForIndex(j);
                drawValue(c, set, e, e.getY(), i, pts[2 * j], pts[2 * j + 1] - lift);
            }
        }
    }
}
