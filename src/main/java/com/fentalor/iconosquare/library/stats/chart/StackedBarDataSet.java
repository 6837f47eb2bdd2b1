/*
 * A bar data set whose constructors apply shared styling. Values are drawn transparent so no
 * numbers appear over the bars. The color list is green, followed by light red unless twoColors is
 * false.
 */
package com.fentalor.iconosquare.library.stats.chart;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.data.BarEntry;
import com.fentalor.iconosquare.R;

import java.util.ArrayList;
import java.util.List;

public class StackedBarDataSet extends com.github.mikephil.charting.data.BarDataSet {
    /**
     * Defaults to true, so the three-argument constructor always produces two colors.
     */
    boolean twoColors = true;


    public StackedBarDataSet(List<BarEntry> yVals, String label, Context mContext) {
        super(yVals, label);
        setBarDataSetOptions(mContext);
    }

    public StackedBarDataSet(List<BarEntry> yVals, String label, Context mContext, boolean twoColors) {
        super(yVals, label);
        // Assigned before setBarDataSetOptions, which reads it to decide whether to add the second
        // color.
        this.twoColors = twoColors;
        setBarDataSetOptions(mContext);
    }

    /**
     * Set dataset options
     *
     * @param mContext context of the calling activity
     */
    private void setBarDataSetOptions(Context mContext) {
        setValueTextColor(Color.TRANSPARENT); //hide values
        ArrayList<Integer> colorsData = new ArrayList<Integer>();
        colorsData.add(ContextCompat.getColor(mContext, R.color.v2bb_green_main));
        if(twoColors)
            colorsData.add(ContextCompat.getColor(mContext, R.color.v2bb_red_light));
        // Bars or stack segments take these colors by index, cycling when there are more entries
        // than colors.
        setColors(colorsData);
    }
}
