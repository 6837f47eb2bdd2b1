// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws one axis on a side of the content rectangle (Gravity.LEFT, RIGHT, TOP or BOTTOM): its
 * line, grid lines, labels and limit lines. On TOP or BOTTOM the axis values run across, so they
 * are the first value of a Transformer pair, otherwise the second.
 */
public class AxisRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final Transformer mTrans;
    protected final AxisBase mAxis;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AxisRenderer(ViewPortHandler viewPortHandler, Transformer trans, AxisBase axis) {
        mViewPortHandler = viewPortHandler;
        mTrans = trans;
        mAxis = axis;
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getPaintAxisLabels() {
        return mAxisLabelPaint;
    }

    private void prepareLabelPaint() {
        mAxisLabelPaint.setTextSize(mAxis.getTextSize());
        mAxisLabelPaint.setTypeface(mAxis.getTypeface());
        mAxisLabelPaint.setColor(mAxis.getTextColor());
    }

    /** Sets the rotated size of the widest x label. */
    public void computeLabelSize(XAxis axis) {
        // This stub sets only the rotated label size; the library's computeSize also fills the
        // unrotated label width and height.
        prepareLabelPaint();
        float w = mAxisLabelPaint.measureText(axis.getLongestLabel());
        float h = Utils.calcTextHeight(mAxisLabelPaint);
        double a = Math.toRadians(axis.getLabelRotationAngle());
        axis.mLabelRotatedWidth = (float) (Math.abs(w * Math.cos(a)) + Math.abs(h * Math.sin(a)));
        axis.mLabelRotatedHeight = (float) (Math.abs(w * Math.sin(a)) + Math.abs(h * Math.cos(a)));
    }

    private float pixel(float value, boolean across) {
        float[] p = across ? new float[]{value, 0f} : new float[]{0f, value};
        mTrans.pointValuesToPixel(p);
        return across ? p[0] : p[1];
    }

    /**
     * In the library this work is split across renderAxisLine, renderGridLines and
     * renderAxisLabels in separate x and y axis renderers; a single method choosing by side has no
     * library counterpart.
     */
    public void renderAxis(Canvas c, int side) {
        if (!mAxis.isEnabled()) return;
        RectF r = mViewPortHandler.getContentRect();
        boolean across = side == Gravity.TOP || side == Gravity.BOTTOM;

        if (mAxis.isDrawGridLinesEnabled()) {
            mLinePaint.setColor(mAxis.getGridColor());
            mLinePaint.setStrokeWidth(mAxis.getGridLineWidth());
            for (float v : mAxis.mEntries) {
                float p = pixel(v, across);
                if (across) c.drawLine(p, r.top, p, r.bottom, mLinePaint);
                else c.drawLine(r.left, p, r.right, p, mLinePaint);
            }
        }

        if (mAxis.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(mAxis.getAxisLineColor());
            mLinePaint.setStrokeWidth(mAxis.getAxisLineWidth());
            float edge = side == Gravity.LEFT ? r.left : side == Gravity.RIGHT ? r.right : side == Gravity.TOP ? r.top : r.bottom;
            if (across) c.drawLine(r.left, edge, r.right, edge, mLinePaint);
            else c.drawLine(edge, r.top, edge, r.bottom, mLinePaint);
        }

        if (!mAxis.isDrawLabelsEnabled()) return;
        prepareLabelPaint();
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        float angle = mAxis instanceof XAxis ? ((XAxis) mAxis).getLabelRotationAngle() : 0f;
        mAxisLabelPaint.setTextAlign(side == Gravity.LEFT ? Paint.Align.RIGHT : side == Gravity.RIGHT ? Paint.Align.LEFT : Paint.Align.CENTER);
        for (int i = 0; i < mAxis.mEntries.length; i++) {
            String label = mAxis.getFormattedLabel(i);
            if (label == null || label.isEmpty()) continue;
            float p = pixel(mAxis.mEntries[i], across);
            float x, y;
            if (side == Gravity.LEFT || side == Gravity.RIGHT) {
                x = side == Gravity.LEFT ? r.left - mAxis.getXOffset() : r.right + mAxis.getXOffset();
                y = p + (fm.descent - fm.ascent) / 2f - fm.descent;
            } else {
                x = p;
                y = side == Gravity.BOTTOM ? r.bottom + mAxis.getYOffset() - fm.ascent : r.top - mAxis.getYOffset() - fm.descent;
            }
            if (angle != 0f) {
                c.save();
                c.rotate(angle, x, y + (fm.ascent + fm.descent) / 2f);
                c.drawText(label, x, y, mAxisLabelPaint);
                c.restore();
            } else {
                c.drawText(label, x, y, mAxisLabelPaint);
            }
        }
    }

    /** Limit lines of an axis running across (TOP/BOTTOM) are vertical, otherwise horizontal. */
    public void renderLimitLines(Canvas c, boolean across) {
        RectF r = mViewPortHandler.getContentRect();
        for (LimitLine l : mAxis.getLimitLines()) {
            if (!l.isEnabled()) continue;
            float p = pixel(l.getLimit(), across);
            mLinePaint.setColor(l.getLineColor());
            mLinePaint.setStrokeWidth(l.getLineWidth());
            if (across) c.drawLine(p, r.top, p, r.bottom, mLinePaint);
            else c.drawLine(r.left, p, r.right, p, mLinePaint);
            if (l.getLabel() != null && !l.getLabel().isEmpty()) {
                mAxisLabelPaint.setTextSize(l.getTextSize());
                mAxisLabelPaint.setTypeface(l.getTypeface());
                mAxisLabelPaint.setColor(l.getTextColor());
                // The library places limit-line labels by each line's label position, and can draw
                // dashed lines; this stub always right-aligns the label and draws solid lines.
                mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
                if (across) c.drawText(l.getLabel(), p - l.getXOffset(), r.top + l.getTextSize() + l.getYOffset(), mAxisLabelPaint);
                else c.drawText(l.getLabel(), r.right - l.getXOffset(), p - l.getYOffset(), mAxisLabelPaint);
            }
        }
    }
}
