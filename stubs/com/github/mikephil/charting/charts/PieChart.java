// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Pie in the largest circle that fits the content, slices clockwise from the top, with an
 * optional hole (and a half transparent ring around it) whose radii are percentages of the pie.
 */
public class PieChart extends Chart<PieData> {
    private boolean mDrawEntryLabels = true, mDrawHole = true;
    private float mHoleRadiusPercent = 50f, mTransparentCircleRadiusPercent = 55f;
    private Typeface mCenterTextTypeface, mEntryLabelTypeface;
    private final RectF mCircleBox = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new PieChartRenderer(this, mAnimator, mViewPortHandler);
    }

    /** One legend entry per slice, with the slice's label and colour. */
    @Override
    protected void computeLegend(List<LegendEntry> entries) {
        PieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            LegendEntry e = new LegendEntry();
            e.label = set.getEntryForIndex(i).getLabel();
            e.formColor = set.getColor(i);
            entries.add(e);
        }
    }

    /**
     * Empty in this stub; the library's PieChart computes each slice's draw angles here, from the
     * data.
     */
    @Override
    protected void calcMinMax() {
    }

    @Override
    protected void prepareViewPort() {
        RectF o = new RectF();
        calculateLegendOffsets(o);
        float min = Utils.convertDpToPixel(10f);
        mViewPortHandler.restrainViewPort(Math.max(min, o.left + getExtraLeftOffset()), Math.max(min, o.top + getExtraTopOffset()),
                Math.max(min, o.right + getExtraRightOffset()), Math.max(min, o.bottom + getExtraBottomOffset()));
        RectF r = mViewPortHandler.getContentRect();
        float radius = Math.max(0f, Math.min(r.width(), r.height()) / 2f);
        mCircleBox.set(r.centerX() - radius, r.centerY() - radius, r.centerX() + radius, r.centerY() + radius);
    }

    @Override
    protected void drawChart(Canvas c) {
        mRenderer.drawData(c);
        if (mIndicesToHighlight != null) mRenderer.drawHighlighted(c, mIndicesToHighlight);
        mRenderer.drawValues(c);
    }

    /** The slice under the touch; its highlight x is the slice index. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float dx = x - mCircleBox.centerX(), dy = y - mCircleBox.centerY();
        if (Math.hypot(dx, dy) > mCircleBox.width() / 2f) return null;
        float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) - getRotationAngle() + 720.0) % 360.0);
        PieDataSet set = mData.getDataSet();
        float total = mData.getYValueSum(), start = 0f;
        for (int i = 0; i < set.getEntryCount() && total > 0f; i++) {
            start += set.getEntryForIndex(i).getValue() / total * 360f;
            if (angle < start) return new Highlight(i, set.getEntryForIndex(i).getValue(), 0);
        }
        return null;
    }

    public RectF getCircleBox() { return mCircleBox; }

    /** Angle (degrees, clockwise from 3 o'clock) where the first slice starts. */
    public float getRotationAngle() { return 270f; }

    public void setDrawEntryLabels(boolean enabled) { mDrawEntryLabels = enabled; }

    public boolean isDrawEntryLabelsEnabled() { return mDrawEntryLabels; }

    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }

    public boolean isDrawHoleEnabled() { return mDrawHole; }

    public void setHoleRadius(float percent) { mHoleRadiusPercent = percent; }

    public float getHoleRadius() { return mHoleRadiusPercent; }

    public void setTransparentCircleRadius(float percent) { mTransparentCircleRadiusPercent = percent; }

    public float getTransparentCircleRadius() { return mTransparentCircleRadiusPercent; }

    /**
     * Only stored in this stub and never read, so it changes nothing; the library sets the
     * typeface on the renderer's centre text paint.
     */
    public void setCenterTextTypeface(Typeface tf) { mCenterTextTypeface = tf; }

    public void setEntryLabelTypeface(Typeface tf) { mEntryLabelTypeface = tf; }

    public Typeface getEntryLabelTypeface() { return mEntryLabelTypeface; }
}
