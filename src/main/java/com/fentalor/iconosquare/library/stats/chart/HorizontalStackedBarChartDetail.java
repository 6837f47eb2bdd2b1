/*
 * Configures a horizontal bar chart view for a detail screen and lets callers recompute its
 * viewport margins. Every constructor calls setChartOptions after super, which applies one fixed
 * style. That style hides the left axis, labels the right axis and the bottom x axis with the app
 * typeface and greys, turns off grid, legend, description, touch and zoom, and sets a localized
 * no-data message. changeVP then sums legend, axis-label and extra space for each side, trading
 * label widths and heights to suit the horizontal layout. It applies the result as fixed viewport
 * offsets and redraws.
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

public class HorizontalStackedBarChartDetail extends HorizontalRoundedBarChart {

    public HorizontalStackedBarChartDetail(Context context) {
        super(context);
        setChartOptions();
    }

    public HorizontalStackedBarChartDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChartOptions();
    }

    public HorizontalStackedBarChartDetail(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChartOptions();
    }

    /**
     * Reads only resources and the default typeface from the context, so it works during
     * construction before any data exists.
     */
    private void setChartOptions(){
        // A description with empty text leaves the chart's caption blank.
        Description description = new Description();
        description.setText("");
        Typeface typeface = TextViewCustom.getDefautTypeface(getContext());

        int textColor = ContextCompat.getColor(getContext(), R.color.v2bb_dark_grey_darker);
        int lineColor = ContextCompat.getColor(getContext(), R.color.v2bb_grey_lighter);

        setDrawGridBackground(false);
        setGridBackgroundColor(Color.TRANSPARENT);

        getAxisLeft().setDrawGridLines(false);
        getAxisLeft().setDrawLabels(false);
        getAxisLeft().setDrawAxisLine(false);
        getAxisLeft().setTypeface(typeface);

        // The right axis is the only value axis drawn with labels and a line, using the light grey
        // for the line and the darker grey for text.
        getAxisRight().setDrawGridLines(false);
        getAxisRight().setDrawLabels(true);
        getAxisRight().setDrawAxisLine(true);
        getAxisRight().setAxisLineColor(lineColor);
        getAxisRight().setAxisLineWidth(1);
        getAxisRight().setTextColor(textColor);
        getAxisRight().setTypeface(typeface);

        getXAxis().setDrawAxisLine(true);
        getXAxis().setAxisLineColor(lineColor);
        getXAxis().setAxisLineWidth(1);

        getXAxis().setDrawGridLines(false);
        getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        getXAxis().setTextColor(textColor);
        getXAxis().setTypeface(typeface);

        setScaleEnabled(false);
        setTouchEnabled(false);
        setDrawBorders(false);
        setDescription(description);
        getLegend().setEnabled(false);

        setNoDataText(getContext().getString(R.string.no_data_period));
        setNoDataTextColor(ContextCompat.getColor(getContext(), R.color.v2bb_grey_lighter));
    }

    /**
     * Reapplies the x-axis line with the same grey and width of 1 used at construction, so calling
     * it after other code changed those settings brings them back.
     */
    public void drawXLine(){
        getXAxis().setDrawAxisLine(true);
        getXAxis().setAxisLineColor(ContextCompat.getColor(getContext(), R.color.v2bb_grey_lighter));
        getXAxis().setAxisLineWidth(1);
    }

    public void changeVP(){
        RectF offsets = new RectF();
        calculateLegendOffsets(offsets);
        float offsetLeft = 0.f + offsets.left, offsetRight = 0.f + offsets.right, offsetTop = 0.f
                + offsets.top, offsetBottom = 0.f + offsets.bottom;

        // Space for the left axis is measured as a width and added to the left margin, only when
        // needsOffset is true.
        if (mAxisLeft.needsOffset()) {
            offsetLeft += mAxisLeft.getRequiredWidthSpace(mAxisRendererLeft
                    .getPaintAxisLabels());
        }

        // The right axis adds its label height to the bottom margin rather than its width to the
        // right, so its labels get room below the bars.
        if (mAxisRight.needsOffset()) {
            offsetBottom += mAxisRight.getRequiredHeightSpace(mAxisRendererRight
                    .getPaintAxisLabels());
        }

        // For BOTTOM the x labels add their rotated width to the left side, for TOP to the right,
        // and for BOTH_SIDED to both; e.g. a 40 px width at BOTTOM adds 40 to the left only.
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {

            // This is the rotated label width, which already includes the axis x offset.
            float xLabelHeight = mXAxis.mLabelRotatedWidth;

            // offsets for x-labels
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {

                offsetLeft += xLabelHeight;

            } else if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {

                offsetRight += xLabelHeight;

            } else if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {

                offsetLeft += xLabelHeight;
                offsetRight += xLabelHeight;
            }
        }

        offsetTop += getExtraTopOffset();
        offsetRight += getExtraRightOffset();
        offsetBottom += getExtraBottomOffset();
        offsetLeft += getExtraLeftOffset();

        // the top offset is always zero
        float minOffset = Utils.convertDpToPixel(mMinOffset);
        // Left, right and bottom are each raised to at least mMinOffset converted from dp to
        // pixels; e.g. with a 30 px minimum, a computed left of 12 becomes 30 while 45 stays 45.
        // Setting offsets this way also stops the chart from computing its own offsets afterwards.
        setViewPortOffsets(
                Math.max(minOffset, offsetLeft),
                0,
                Math.max(minOffset, offsetRight),
                Math.max(minOffset, offsetBottom));

        // A one-millisecond X animation makes the chart redraw with the new offsets almost at
        // once.
        animateX(1);
    }
}
