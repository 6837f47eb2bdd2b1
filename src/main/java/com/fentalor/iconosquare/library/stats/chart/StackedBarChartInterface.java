/*
 * Declares a chart source that supplies a data set, prepares its block strings and runs.
 */
package com.fentalor.iconosquare.library.stats.chart;

import com.github.mikephil.charting.data.DataSet;

public interface StackedBarChartInterface {
    DataSet getLineData();
    void setBlockStrings();
    void run();
}
