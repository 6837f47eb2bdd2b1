// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the chart views: holds the data, legend, description and highlight, draws the
 * "no data" text, the legend (under the chart) and the description, and turns a tap into a
 * highlight reported to the OnChartValueSelectedListener (tapping it again clears it).
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T mData;
    protected XAxis mXAxis;
    protected Description mDescription;
    protected Legend mLegend;
    protected ViewPortHandler mViewPortHandler;
    protected ChartAnimator mAnimator;
    protected DataRenderer mRenderer;
    protected Highlight[] mIndicesToHighlight;
    protected OnChartValueSelectedListener mSelectionListener;
    protected boolean mTouchEnabled = true;
    protected String mNoDataText = "No chart data available.";
    protected Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mExtraTopOffset, mExtraRightOffset, mExtraBottomOffset, mExtraLeftOffset;
    private Highlight mLastHighlighted;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        Utils.init(getContext());
        setWillNotDraw(false);
        mViewPortHandler = new ViewPortHandler();
        mAnimator = new ChartAnimator(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                postInvalidate();
            }
        });
        mXAxis = new XAxis();
        mDescription = new Description();
        mLegend = new Legend();
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Recomputes min and max, legend, axes and buffers after the data changed. */
    public void notifyDataSetChanged() {
        if (mData == null) return;
        mData.notifyDataChanged();
        List<LegendEntry> entries = new ArrayList<>();
        computeLegend(entries);
        mLegend.setComputedEntries(entries);
        if (mData.getEntryCount() > 0) {
            calcMinMax();
            prepareViewPort();
        }
        if (mRenderer != null) mRenderer.initBuffers();
    }

    /** One legend entry per data set. */
    protected void computeLegend(List<LegendEntry> entries) {
        // This stub gives each data set one legend entry, coloured by getColor(), even when the
        // set is a stacked bar set. The library instead adds one entry for each stack label and
        // colour of a stacked set.
        for (DataSet<?> set : mData.getDataSets()) {
            LegendEntry e = new LegendEntry();
            e.label = set.getLabel();
            e.formColor = set.getColor();
            entries.add(e);
        }
    }

    protected abstract void calcMinMax();

    /** Sets the content rectangle (and the value to pixel mapping). */
    protected abstract void prepareViewPort();

    protected abstract void drawChart(Canvas c);

    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mViewPortHandler.setChartDimens(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
        notifyDataSetChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            if (mNoDataText != null && !mNoDataText.isEmpty()) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            }
            return;
        }
        // axis settings may have changed since the data was set
        calcMinMax();
        prepareViewPort();
        drawChart(canvas);
        // This stub always lays the legend out in rows from the bottom-left corner, wrapping
        // upward only when word wrap is on. The library places it by the legend's horizontal and
        // vertical alignment, orientation and inside/outside setting.
        if (mLegend.isEnabled()) layoutLegend(canvas, getHeight() - mLegend.getYOffset() - layoutLegend(null, 0f));
        if (mDescription.isEnabled() && mDescription.getText() != null && !mDescription.getText().isEmpty()) {
            mDescPaint.setTextSize(mDescription.getTextSize());
            mDescPaint.setTypeface(mDescription.getTypeface());
            mDescPaint.setColor(mDescription.getTextColor());
            canvas.drawText(mDescription.getText(), getWidth() - mDescription.getXOffset(), getHeight() - mDescription.getYOffset(), mDescPaint);
        }
    }

    /** Lays the legend out in rows from top (wrapping when enabled), draws it when c is set, and returns its height. */
    private float layoutLegend(Canvas c, float top) {
        List<LegendEntry> entries = mLegend.getEntries();
        if (entries.isEmpty()) return 0f;
        mLegendPaint.setTextSize(mLegend.getTextSize());
        mLegendPaint.setTypeface(mLegend.getTypeface());
        Paint.FontMetrics fm = mLegendPaint.getFontMetrics();
        float form = mLegend.getFormSize();
        float rowHeight = Math.max(fm.descent - fm.ascent, form);
        float left = mLegend.getXOffset(), right = getWidth() - mLegend.getXOffset();
        float x = left, y = top;
        for (LegendEntry e : entries) {
            String label = e.label == null ? "" : e.label;
            float w = form + mLegend.getFormToTextSpace() + mLegendPaint.measureText(label);
            if (x > left && x + w > right && mLegend.isWordWrapEnabled()) {
                x = left;
                y += rowHeight + mLegend.getYEntrySpace();
            }
            if (c != null) {
                float mid = y + rowHeight / 2f;
                mLegendPaint.setColor(e.formColor);
                if (mLegend.getForm() == Legend.LegendForm.CIRCLE) c.drawCircle(x + form / 2f, mid, form / 2f, mLegendPaint);
                else c.drawRect(x, mid - form / 2f, x + form, mid + form / 2f, mLegendPaint);
                mLegendPaint.setColor(mLegend.getTextColor());
                c.drawText(label, x + form + mLegend.getFormToTextSpace(), mid - (fm.ascent + fm.descent) / 2f, mLegendPaint);
            }
            x += w + mLegend.getXEntrySpace();
        }
        return y + rowHeight - top;
    }

    /** Space the legend takes: it is drawn under the chart. */
    protected void calculateLegendOffsets(RectF offsets) {
        offsets.set(0f, 0f, 0f, 0f);
        if (mLegend.isEnabled() && !mLegend.getEntries().isEmpty()) {
            offsets.bottom = layoutLegend(null, 0f) + 2f * mLegend.getYOffset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null || mData.getEntryCount() == 0) return super.onTouchEvent(event);
        // This stub acts only when the finger lifts, as a tap that highlights or toggles off the
        // nearest entry. The library's touch listener also handles dragging, pinch zoom,
        // double-tap zoom and fling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            highlightValue(h == null || h.equalTo(mLastHighlighted) ? null : h, true);
        }
        return true;
    }

    /** Highlights the entry of the data set closest to x; an unknown data set clears the highlight. */
    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        DataSet<? extends Entry> set = mData == null ? null : mData.getDataSetByIndex(dataSetIndex);
        Entry e = set == null ? null : set.getEntryForXValue(x);
        highlightValue(e == null ? null : new Highlight(e.getX(), e.getY(), dataSetIndex), callListener);
    }

    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null || mData == null ? null : mData.getEntryForHighlight(h);
        if (e == null) h = null;
        mIndicesToHighlight = h == null ? null : new Highlight[]{h};
        mLastHighlighted = h;
        if (callListener && mSelectionListener != null) {
            if (h == null) mSelectionListener.onNothingSelected();
            else mSelectionListener.onValueSelected(e, h);
        }
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setRenderer(DataRenderer renderer) {
        mRenderer = renderer;
        if (mData != null) renderer.initBuffers();
    }

    public DataRenderer getRenderer() {
        return mRenderer;
    }

    public void animateX(int durationMillis) {
        mAnimator.animateX(durationMillis);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(Description desc) {
        mDescription = desc;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mInfoPaint.setColor(color);
    }

    public void setNoDataTextTypeface(Typeface tf) {
        mInfoPaint.setTypeface(tf);
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setExtraTopOffset(float dp) { mExtraTopOffset = Utils.convertDpToPixel(dp); }

    public float getExtraTopOffset() { return mExtraTopOffset; }

    public float getExtraRightOffset() { return mExtraRightOffset; }

    public void setExtraBottomOffset(float dp) { mExtraBottomOffset = Utils.convertDpToPixel(dp); }

    public float getExtraBottomOffset() { return mExtraBottomOffset; }

    public float getExtraLeftOffset() { return mExtraLeftOffset; }
}
