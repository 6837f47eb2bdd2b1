/*
 * Contract for a KPI block with run and getKPIData callbacks.
 */
package com.fentalor.iconosquare.library.stats.chart;

import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

public interface KPIBaseInterface {
    TextViewCustom blockKPI = null;

    void run();
    void getKPIData();
}
