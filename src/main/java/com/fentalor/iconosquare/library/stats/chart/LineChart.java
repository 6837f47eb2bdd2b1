/*
 * Line chart view with a labelled left axis and bottom x axis, plus a method to recompute its
 * viewport margins. Constructors apply setChartOptions, which sets the app typeface and greys and
 * gives the left axis whole-number granularity. It also hides the right axis, grid, legend and
 * description, and blocks touch and zoom. changeVP sums legend, axis and x-label space for each
 * side and adds the extra offsets. It then clamps each side to a minimum, applies the result as
 * fixed offsets with the top at zero, and redraws.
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

public class LineChart extends com.github.mikephil.charting.charts.LineChart {

    public LineChart(Context context) {
        super(context);
        setChartOptions();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChartOptions();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChartOptions();
    }

    private void setChartOptions(){
        Description description = new Description();
        description.setText("");

        int textColor = ContextCompat.getColor(getContext(), R.color.v2bb_dark_grey_darker);
        int lineColor = ContextCompat.getColor(getContext(), R.color.v2bb_grey_lighter);
        Typeface typeface = TextViewCustom.getDefautTypeface(getContext());

        setDrawGridBackground(false);
        setGridBackgroundColor(Color.TRANSPARENT);

        getAxisLeft().setDrawGridLines(false);
        getAxisLeft().setDrawLabels(true);
        getAxisLeft().setTypeface(typeface);
        getAxisLeft().setTextColor(textColor);
        getAxisLeft().setDrawAxisLine(true);
        getAxisLeft().setAxisLineColor(lineColor);
        getAxisLeft().setAxisLineWidth(1);
        // Granularity 1 keeps left-axis label steps at no less than 1, so a 0 to 3 range shows 0,
        // 1, 2, 3 rather than fractional steps.
        getAxisLeft().setGranularity(1);
        getAxisLeft().setGranularityEnabled(true);

        getAxisRight().setDrawGridLines(false);
        getAxisRight().setDrawLabels(false);
        getAxisRight().setDrawAxisLine(false);

        getXAxis().setDrawGridLines(false);

        // The x axis gets the same grey line color and text color as the left axis.
        getXAxis().setAxisLineColor(lineColor);
        getXAxis().setAxisLineWidth(1);

        getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        getXAxis().setTextColor(textColor);
        getXAxis().setTypeface(typeface);

        setScaleEnabled(false);
        setTouchEnabled(false);
        setDrawBorders(false);

        setDescription(description);

        getLegend().setEnabled(false);
        setNoDataText(getContext().getString(R.string.no_data_period));
        setNoDataTextColor(textColor);
    }

    public void changeVP(){
        RectF offsets = new RectF();
        calculateLegendOffsets(offsets);
        float offsetLeft = 0.f + offsets.left, offsetRight = 0.f + offsets.right, offsetTop = 0.f
                + offsets.top, offsetBottom = 0.f + offsets.bottom;

        // Each y axis adds its label width to its own side only when needsOffset is true. Because
        // setChartOptions turns off the right axis labels, normally only the left counts.
        if (mAxisLeft.needsOffset()) {
            offsetLeft += mAxisLeft.getRequiredWidthSpace(mAxisRendererLeft
                    .getPaintAxisLabels());
        }

        if (mAxisRight.needsOffset()) {
            offsetRight += mAxisRight.getRequiredWidthSpace(mAxisRendererRight
                    .getPaintAxisLabels());
        }

        // X labels need their rotated height plus the axis y offset. For example, 20 px labels
        // with a 5 px offset add 25 px to the bottom for BOTTOM, to the top for TOP, or to both
        // for BOTH_SIDED.
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {

            float xLabelHeight = mXAxis.mLabelRotatedHeight
                    + mXAxis.getYOffset();

            // offsets for x-labels
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {

                offsetBottom += xLabelHeight;

            } else if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {

                offsetTop += xLabelHeight;

            } else if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {

                offsetBottom += xLabelHeight;
                offsetTop += xLabelHeight;
            }
        }

        offsetTop += getExtraTopOffset();
        offsetRight += getExtraRightOffset();
        offsetBottom += getExtraBottomOffset();
        offsetLeft += getExtraLeftOffset();

        // the top offset is always zero
        float minOffset = Utils.convertDpToPixel(mMinOffset);
        // Left, right and bottom are each raised to at least mMinOffset converted from dp to
        // pixels; e.g. with a 30 px minimum, a computed bottom of 25 becomes 30. Fixed offsets
        // also stop the chart from computing its own afterwards.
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
