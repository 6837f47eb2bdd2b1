// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns an axis label value into its text. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
