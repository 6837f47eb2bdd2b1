/*
 * Contract for a KPI block tied to a line chart: getKPIData returns a String, getLineData returns
 * a DataSet, and setBlockLabel takes the label text.
 */
package com.fentalor.iconosquare.library.stats.chart;

import com.github.mikephil.charting.data.DataSet;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

public interface KPILineChartInterface {
    /**
     * Interface fields are implicitly public static final, so chart, blockKPI and blockLabel are
     * shared null constants.
     */
    com.github.mikephil.charting.charts.LineChart chart = null;
    TextViewCustom blockKPI = null;
    TextViewCustom blockLabel = null;

    void run();
    String getKPIData();
    DataSet getLineData();

    void setBlockLabel(String s);
}
