/*
 * Configures a rounded bar chart's look from every constructor, after the superclass has installed
 * the rounded renderer. It hides the description and legend and turns off touch and zoom. It draws
 * labels and an axis line on the left axis only, puts the x axis at the bottom and sets a
 * localized no-data message. changeVP recomputes the viewport offsets from the chart's axes and
 * legend, pinning the top offset to zero, then starts a one-millisecond animation so the chart
 * redraws.
 */
package com.fentalor.iconosquare.library.stats.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Utils;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

public class StackedBarChart extends RoundedBarChart {

    public StackedBarChart(Context context) {
        super(context);
        setChartOptions();
    }

    public StackedBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChartOptions();
    }

    public StackedBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChartOptions();
    }

    private void setChartOptions() {
        Description desc = new Description();
        // Empty text, so no description label is drawn on the chart.
        desc.setText("");

        Typeface typeface = TextViewCustom.getDefautTypeface(getContext());

        int textColor = ContextCompat.getColor(getContext(), R.color.v2bb_dark_grey_darker);
        int lineColor = ContextCompat.getColor(getContext(), R.color.v2bb_grey_lighter);


        setDrawGridBackground(false);
        setGridBackgroundColor(Color.TRANSPARENT);

        //left/yaxis
        getAxisLeft().setDrawGridLines(false);
        getAxisLeft().setDrawLabels(true);
        getAxisLeft().setDrawAxisLine(true);
        getAxisLeft().setTypeface(typeface);
        getAxisLeft().setTextColor(textColor);
        // Whole-number steps keep counts from being labelled as fractions: with a maximum of 3 the
        // labels run 0, 1, 2, 3 rather than in 0.5 steps.
        getAxisLeft().setGranularity(1f);
        getAxisLeft().setGranularityEnabled(true);
        getAxisLeft().setAxisLineColor(lineColor);
        getAxisLeft().setAxisLineWidth(1f);

        //right/yaxis
        getAxisRight().setDrawGridLines(false);
        getAxisRight().setDrawLabels(false);
        getAxisRight().setDrawAxisLine(false);

        //xaxis
        getXAxis().setDrawAxisLine(true);
        getXAxis().setDrawGridLines(false);
        getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        getXAxis().setAxisLineColor(lineColor);
        getXAxis().setAxisLineWidth(1f);
        getXAxis().setTextColor(textColor);
        getXAxis().setTypeface(typeface);

        // With touch off, the chart cannot be scrolled, zoomed or highlighted.
        setScaleEnabled(false);
        setTouchEnabled(false);
        setDrawBorders(false);
        setDescription(desc);



        getLegend().setEnabled(false);
        setNoDataText(getContext().getString(R.string.no_data_period));
        setNoDataTextColor(textColor);
    }

    /**
     * Reapplies the same x axis line color and width that setChartOptions sets; it changes nothing
     * unless those settings were altered afterwards.
     */
    public void drawXLine() {
        getXAxis().setDrawAxisLine(true);
        getXAxis().setAxisLineColor(ContextCompat.getColor(getContext(), R.color.v2bb_grey_lighter));
        getXAxis().setAxisLineWidth(1f);
    }

    /**
     * Offsets are summed per side from the legend, the y-axis label widths, the x label height and
     * the extra offsets. Each side is then raised to at least mMinOffset converted from dp.
     */
    public void changeVP() {
        RectF mTmpRF = new RectF();

        // calculate all offsets first
        calculateLegendOffsets(mTmpRF);

        float offsetLeft = mTmpRF.left, offsetRight = mTmpRF.right,
                offsetBottom = mTmpRF.bottom;

        // offsets for y-labels
        if (mAxisLeft.needsOffset()) {
            offsetLeft += mAxisLeft.getRequiredWidthSpace(mAxisRendererLeft.getPaintAxisLabels());
        }

        if (mAxisRight.needsOffset()) {
            offsetRight += mAxisRight.getRequiredWidthSpace(mAxisRendererRight.getPaintAxisLabels());
        }

        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {

            // Only BOTTOM and BOTH_SIDED add label height; labels at the top add nothing, since
            // the top offset is fixed at zero below.
            float xLabelHeight = mXAxis.mLabelRotatedHeight + mXAxis.getYOffset();

            XAxis.XAxisPosition pos = mXAxis.getPosition();

            if (pos == XAxis.XAxisPosition.BOTTOM) {
                offsetBottom += xLabelHeight;

            } else if (pos == XAxis.XAxisPosition.BOTH_SIDED) {
                offsetBottom += xLabelHeight;
            }
        }

        offsetRight += getExtraRightOffset();
        offsetBottom += getExtraBottomOffset();
        offsetLeft += getExtraLeftOffset();

        float minOffset = Utils.convertDpToPixel(mMinOffset);

        // no top offset, bars start at the very top of the view
        setViewPortOffsets(Math.max(minOffset, offsetLeft), 0f,
                Math.max(minOffset, offsetRight),
                Math.max(minOffset, offsetBottom));

        // A one-millisecond x animation makes the chart redraw at once with the new offsets.
        animateX(1);
    }

}
