/*
 * Line chart view for a detail screen with a labelled left axis and bottom x axis, plus a method
 * to recompute its margins. Constructors apply setChartOptions, which sets the app typeface, greys
 * and a no-data message. It hides the right axis, grid, legend and description, and pushes the
 * left-axis and x-axis labels 5 away from their axes. changeVP sums legend, axis and x-label space
 * for each side and adds the extra offsets. It then clamps each side to a minimum, applies the
 * result as fixed offsets with the top at zero, and redraws.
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

public class LineChartDetail extends com.github.mikephil.charting.charts.LineChart {

    public LineChartDetail(Context context) {
        super(context);
        setChartOptions();
    }

    public LineChartDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChartOptions();
    }

    public LineChartDetail(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChartOptions();
    }

    private void setChartOptions(){
        Description description = new Description();
        description.setText("");

        int textColor = ContextCompat.getColor(getContext(), R.color.v2bb_dark_grey_darker);
        Typeface typeface = TextViewCustom.getDefautTypeface(getContext());

        setDrawGridBackground(false);
        setGridBackgroundColor(Color.TRANSPARENT);

        setScaleEnabled(false);
        setTouchEnabled(false);
        setDrawBorders(false);

        setDescription(description);

        getLegend().setEnabled(false);

        getAxisLeft().setDrawAxisLine(true);
        getAxisLeft().setAxisLineColor(ContextCompat.getColor(getContext(), R.color.v2bb_grey_lighter));
        getAxisLeft().setDrawGridLines(false);
        // The library treats these offsets of 5 as dp and uses them to move the left-axis labels
        // away from the axis line.
        getAxisLeft().setXOffset(5);
        getAxisLeft().setYOffset(5);
        getAxisLeft().setDrawLabels(true);
        getAxisLeft().setTextColor(textColor);
        getAxisLeft().setTypeface(typeface);

        getAxisRight().setDrawGridLines(false);
        getAxisRight().setDrawLabels(false);
        getAxisRight().setDrawAxisLine(false);
        getAxisRight().setTypeface(typeface);

        getXAxis().setDrawGridLines(false);
        getXAxis().setAxisLineColor(ContextCompat.getColor(getContext(), R.color.v2bb_grey_lighter));
        getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        getXAxis().setTextColor(textColor);
        // changeVP reads this y offset back and adds it to the x label height, so raising it
        // widens the bottom margin.
        getXAxis().setYOffset(5);
        getXAxis().setTypeface(typeface);

        setNoDataText(getContext().getString(R.string.no_data_period));
        setNoDataTextColor(textColor);
    }

    public void changeVP(){
        RectF offsets = new RectF();
        calculateLegendOffsets(offsets);
        float offsetLeft = 0.f + offsets.left, offsetRight = 0.f + offsets.right, offsetTop = 0.f
                + offsets.top, offsetBottom = 0.f + offsets.bottom;

        // Each y axis adds its label width to its own side only when needsOffset is true. With the
        // right axis labels off, normally only the left counts.
        if (mAxisLeft.needsOffset()) {
            offsetLeft += mAxisLeft.getRequiredWidthSpace(mAxisRendererLeft
                    .getPaintAxisLabels());
        }

        if (mAxisRight.needsOffset()) {
            offsetRight += mAxisRight.getRequiredWidthSpace(mAxisRendererRight
                    .getPaintAxisLabels());
        }

        // For BOTTOM, x labels add their rotated height plus the y offset to the bottom. For
        // example, 30 px labels with a 10 px offset add 40 px; TOP adds to the top and BOTH_SIDED
        // adds to both.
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
        // Left, right and bottom are each raised to at least mMinOffset in pixels; e.g. with a 30
        // px minimum, a computed left of 50 stays 50 and a right of 0 becomes 30. Fixed offsets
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
