/*
 * Formats chart values and axis labels as percentages and blanks any value under a shared
 * threshold, applying one rule for both formatter interfaces.
 */
package com.fentalor.iconosquare.library.stats.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class RemoveSmallValueFormatter implements IValueFormatter, IAxisValueFormatter {

    /**
     * Static, so changing it affects every instance: 7.5 prints nothing and 12 prints "12.0 %".
     */
    public static float minValue = 8;

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return value < minValue ? "" : value + " %";
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return value < minValue ? "" : value + " %";
    }

}
