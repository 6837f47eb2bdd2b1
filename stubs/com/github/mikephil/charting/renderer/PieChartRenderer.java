// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the slices, the hole, the values (and entry labels) at the middle of each slice. */
public class PieChartRenderer extends DataRenderer {
    protected PieChart mChart;
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEntryLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBox = new RectF();

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mHolePaint.setColor(Color.WHITE);
        mEntryLabelPaint.setColor(Color.WHITE);
        mEntryLabelPaint.setTextAlign(Paint.Align.CENTER);
        mEntryLabelPaint.setTextSize(Utils.convertDpToPixel(13f));
    }

    /** Start angle and sweep of slice i, in degrees. */
    private float[] slice(PieData data, int i) {
        float total = data.getYValueSum(), start = mChart.getRotationAngle();
        PieDataSet set = data.getDataSet();
        for (int j = 0; j < i; j++) start += set.getEntryForIndex(j).getValue() / total * 360f;
        return new float[]{start, set.getEntryForIndex(i).getValue() / total * 360f * mAnimator.getPhaseX()};
    }

    @Override
    public void drawData(Canvas c) {
        PieData data = mChart.getData();
        PieDataSet set = data.getDataSet();
        if (data.getYValueSum() <= 0f) return;
        RectF box = mChart.getCircleBox();
        for (int i = 0; i < set.getEntryCount(); i++) {
            float[] s = slice(data, i);
            mRenderPaint.setColor(set.getColor(i));
            c.drawArc(box, s[0], s[1], true, mRenderPaint);
        }
        if (mChart.isDrawHoleEnabled()) {
            float r = box.width() / 2f;
            mHolePaint.setAlpha(100);
            c.drawCircle(box.centerX(), box.centerY(), r * mChart.getTransparentCircleRadius() / 100f, mHolePaint);
            mHolePaint.setAlpha(255);
            c.drawCircle(box.centerX(), box.centerY(), r * mChart.getHoleRadius() / 100f, mHolePaint);
        }
    }

    /** The highlighted slice is drawn again, pushed out by 6 dp. */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        PieData data = mChart.getData();
        if (data.getYValueSum() <= 0f) return;
        // The library takes this push-out distance from the data set's selection shift, which
        // callers can set, while this stub always uses 6 dp.
        float shift = Utils.convertDpToPixel(6f);
        for (Highlight h : indices) {
            if (data.getEntryForHighlight(h) == null) continue;
            int i = (int) h.getX();
            float[] s = slice(data, i);
            mBox.set(mChart.getCircleBox());
            mBox.inset(-shift, -shift);
            mRenderPaint.setColor(data.getDataSet().getColor(i));
            c.drawArc(mBox, s[0], s[1], true, mRenderPaint);
        }
    }

    @Override
    public void drawValues(Canvas c) {
        PieData data = mChart.getData();
        PieDataSet set = data.getDataSet();
        if (data.getYValueSum() <= 0f) return;
        RectF box = mChart.getCircleBox();
        float r = box.width() / 2f;
        float at = mChart.isDrawHoleEnabled() ? r * (1f + mChart.getHoleRadius() / 100f) / 2f : r * 0.65f;
        mEntryLabelPaint.setTypeface(mChart.getEntryLabelTypeface());
        for (int i = 0; i < set.getEntryCount(); i++) {
            float[] s = slice(data, i);
            double mid = Math.toRadians(s[0] + s[1] / 2f);
            float x = box.centerX() + (float) (at * Math.cos(mid)), y = box.centerY() + (float) (at * Math.sin(mid));
            PieEntry e = set.getEntryForIndex(i);
            drawValue(c, set, e, e.getValue(), 0, x, y);
            if (mChart.isDrawEntryLabelsEnabled() && e.getLabel() != null) {
                c.drawText(e.getLabel(), x, y + set.getValueTextSize() + Utils.convertDpToPixel(2f), mEntryLabelPaint);
            }
        }
    }
}
