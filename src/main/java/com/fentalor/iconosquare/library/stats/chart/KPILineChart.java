/*
 * Line chart view styled as a bare line. Every constructor calls setChartOptions, which hides
 * grid, labels, axis lines, legend and description, disables touch and zoom, and pins the plot to
 * the view's edges.
 */
package com.fentalor.iconosquare.library.stats.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Description;

public class KPILineChart extends com.github.mikephil.charting.charts.LineChart {

    public KPILineChart(Context context) {
        super(context);
        setChartOptions();
    }

    public KPILineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChartOptions();
    }

    public KPILineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChartOptions();
    }

    private void setChartOptions(){
        Description description = new Description();
        // Empty description text keeps the chart's caption blank.
        description.setText("");

        setDrawGridBackground(false);
        setGridBackgroundColor(Color.TRANSPARENT);
        getAxisLeft().setDrawGridLines(false);
        getAxisRight().setDrawGridLines(false);
        getXAxis().setDrawGridLines(false);
        getAxisLeft().setDrawLabels(false);
        getAxisRight().setDrawLabels(false);
        getXAxis().setDrawLabels(false);
        getLegend().setEnabled(false);
        setDescription(description);
        setScaleEnabled(false);
        setTouchEnabled(false);
        setDrawBorders(false);
        getAxisRight().setDrawAxisLine(false);
        getAxisLeft().setDrawAxisLine(false);
        getXAxis().setDrawAxisLine(false);
        // Zero offsets on every side let the plot fill the whole view, which works because no
        // labels or axis lines need room. Setting them also stops the chart from computing its own
        // offsets.
        setViewPortOffsets(0,0,0,0);
    }
}
