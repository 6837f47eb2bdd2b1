/*
 * Sets up a detailed bar chart that is not interactive by default. Each constructor calls
 * setChartOptions after the superclass constructor. That method hides grid lines, the right-axis
 * labels and the legend, applies the resource font and colors, keeps left-axis labels at
 * whole-number steps and sets a no-data message. drawXLine turns the bottom axis line back on
 * afterwards. changeVP recomputes the viewport offsets from the legend, axis label sizes and extra
 * offsets, with the top pinned to zero. It is called after setData so that label sizes reflect the
 * current data.
 */
package com.fentalor.iconosquare.library.stats.chart;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Utils;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

/*Class used for drawing detailed bar chart*/

public class StackedBarChartDetail extends RoundedBarChart {


    public StackedBarChartDetail(Context context) {
        super(context);
        // Options are applied after the superclass constructor so that the axes returned by
        // getAxisLeft and getXAxis already exist.
        setChartOptions();
    }

    public StackedBarChartDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChartOptions();
    }

    public StackedBarChartDetail(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChartOptions();
    }

    /**
     * Set base parameters of the chart
     */
    private void setChartOptions() {
        // An empty description text keeps the chart from drawing a description label.
        Description d = new Description();
        d.setText("");
        Typeface tfRegular = TextViewCustom.getDefautTypeface(getContext());
        int colorTextAxis = ContextCompat.getColor(getContext(), R.color.v2bb_dark_grey_darker);
        int colorLineXAxis = ContextCompat.getColor(getContext(), R.color.v2bb_grey_lighter);

        //Setup left axis
        setDrawGridBackground(false);
        setGridBackgroundColor(0);
        getAxisLeft().setDrawGridLines(false);
        getAxisLeft().setTextColor(colorTextAxis);
        getAxisLeft().setDrawAxisLine(false);
        getAxisLeft().setTypeface(tfRegular);
        getAxisLeft().setTextColor(colorTextAxis);
        // With granularity 1 enabled, left-axis labels never step by less than one. For example, a
        // maximum of 3 gives 0, 1, 2, 3 rather than half steps.
        getAxisLeft().setGranularity(1f);
        getAxisLeft().setGranularityEnabled(true);

        getAxisLeft().setAxisLineColor(colorLineXAxis);
        getAxisLeft().setAxisLineWidth(1f);
        getAxisRight().setDrawGridLines(false);
        getAxisRight().setDrawLabels(false);
        getAxisRight().setDrawAxisLine(false);
        getXAxis().setDrawAxisLine(false);
        getXAxis().setDrawGridLines(false);
        getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        getXAxis().setAxisLineColor(colorLineXAxis);
        getXAxis().setAxisLineWidth(1f);
        getXAxis().setTextColor(colorTextAxis);

        //setup custom font for axis
        getXAxis().setTypeface(tfRegular);

        setScaleEnabled(false);
        // Touch starts disabled; detailed widgets turn it back on after construction.
        setTouchEnabled(false);
        setDrawBorders(false);
        setDescription(d);
        getLegend().setEnabled(false);

        // This text is drawn only while the chart has no data set.
        setNoDataText(getContext().getString(R.string.no_data_period));
        setNoDataTextColor(colorLineXAxis);
    }

    /**
     * Re-enables the x-axis line that setChartOptions hides, with the same light grey color and
     * width 1.
     */
    public void drawXLine() {
        getXAxis().setDrawAxisLine(true);
        getXAxis().setAxisLineColor(ContextCompat.getColor(getContext(), R.color.v2bb_grey_lighter));
        getXAxis().setAxisLineWidth(1f);
    }

    public void changeVP() {
        RectF offsetsBuffer = new RectF();
        calculateLegendOffsets(offsetsBuffer);
        // Each side starts from the space reserved for the legend, computed into the buffer by
        // calculateLegendOffsets.
        float offsetLeft = 0.0f + offsetsBuffer.left;
        float offsetRight = 0.0f + offsetsBuffer.right;
        float offsetBottom = 0.0f + offsetsBuffer.bottom;

        // A y axis that needs an offset widens its side by the width of its widest label, measured
        // with its renderer's label paint.
        if (mAxisLeft.needsOffset()) {
            offsetLeft += mAxisLeft.getRequiredWidthSpace(mAxisRendererLeft.getPaintAxisLabels());
        }

        if (mAxisRight.needsOffset()) {
            offsetRight += mAxisRight.getRequiredWidthSpace(mAxisRendererRight.getPaintAxisLabels());
        }

        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            // The rotated label height plus the axis y offset is added to the bottom only for
            // BOTTOM and BOTH_SIDED. A TOP axis adds nothing, because the top offset is fixed at
            // zero.
            float xLabelHeight = mXAxis.mLabelRotatedHeight + mXAxis.getYOffset();
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                offsetBottom += xLabelHeight;
            } else if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {
                offsetBottom += xLabelHeight;
            }
        }
        // The extra top offset is read but not used; the top is passed as zero below.
        getExtraTopOffset();
        offsetRight += getExtraRightOffset();
        offsetBottom += getExtraBottomOffset();
        offsetLeft += getExtraLeftOffset();
        // mMinOffset is in dp and converted to pixels. Every side except the top is raised to at
        // least this value.
        float minOffset = Utils.convertDpToPixel(mMinOffset);

        // the top offset is always kept at zero
        setViewPortOffsets(Math.max(minOffset, offsetLeft), 0,
                Math.max(minOffset, offsetRight), Math.max(minOffset, offsetBottom));
        // A 1 ms x animation redraws the chart almost at once with the new offsets.
        animateX(1);
    }

}
