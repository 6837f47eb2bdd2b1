/*
 * Contract for a line chart block with run, setBlockStrings, getLineData and getEvol calls.
 */
package com.fentalor.iconosquare.library.stats.chart;

import com.github.mikephil.charting.data.DataSet;

public interface LineChartInterface {
    void run();
    void setBlockStrings();
    DataSet getLineData();
    String getEvol();
}
