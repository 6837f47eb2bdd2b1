/*
 * Contract for a KPI block with a label, adding setBlockLabel to the run and getKPIData calls.
 */
package com.fentalor.iconosquare.library.stats.chart;

import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

public interface KPIEvolInterface {
    TextViewCustom blockKPI = null;
    TextViewCustom blockLabel = null;

    void run();
    void getKPIData();
    void setBlockLabel(String s);
}
