/*
 * Pie chart view that every constructor styles the same way. It uses the app typeface for center,
 * entry and no-data text, draws a solid pie without hole or entry labels, shows the legend, and
 * blocks touch.
 */
package com.fentalor.iconosquare.library.stats.chart;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Description;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

public class PieChart extends com.github.mikephil.charting.charts.PieChart {

    public PieChart(Context context) {
        super(context);
        setChartOptions();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChartOptions();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChartOptions();
    }

    private void setChartOptions(){
        Description description = new Description();
        description.setText("");
        Typeface typeface = TextViewCustom.getDefautTypeface(getContext());

        setDrawEntryLabels(false);
        // With the hole off and both radii at 0, the pie is drawn solid, with no center hole and
        // no translucent ring.
        setDrawHoleEnabled(false);
        setHoleRadius(0);
        setTransparentCircleRadius(0);


        setCenterTextTypeface(typeface);
        setEntryLabelTypeface(typeface);
        setNoDataTextTypeface(typeface);

        setTouchEnabled(false);
        setDescription(description);
        // The legend is the only key to the slices, because entry labels are turned off.
        getLegend().setEnabled(true);

        setNoDataText(getContext().getString(R.string.no_data_period));
        setNoDataTextColor(ContextCompat.getColor(getContext(), R.color.v2bb_grey_lighter));
    }
}
