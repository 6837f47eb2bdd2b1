/*
 * Bar chart view whose three constructors each replace the library renderer with
 * RoundedBarChartRender. It is built from the animator and viewport handler the superclass
 * constructor has just set up, so every inflation path draws rounded bars.
 */
package com.fentalor.iconosquare.library.stats.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;

public class RoundedBarChart extends BarChart {

    public RoundedBarChart(Context context) {
        super(context);
        initRenderer();
    }

    public RoundedBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer();
    }

    public RoundedBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRenderer();
    }

    private void initRenderer() {
        setRenderer(new RoundedBarChartRender(this, mAnimator, mViewPortHandler));
    }

}
