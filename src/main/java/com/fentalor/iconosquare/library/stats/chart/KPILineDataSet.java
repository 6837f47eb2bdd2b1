/*
 * Line data set that styles itself on construction as a straight-segment line of width 2 with an
 * opaque fill and no point circles.
 */
package com.fentalor.iconosquare.library.stats.chart;

import android.graphics.Color;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class KPILineDataSet extends com.github.mikephil.charting.data.LineDataSet {
    public KPILineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
        setLineDataSetOptions();
    }

    private void setLineDataSetOptions(){
        setDrawCircles(false);
        setDrawCircleHole(false);
        // Value labels get a transparent color, so any drawn values stay invisible.
        setValueTextColor(Color.TRANSPARENT);
        setDrawFilled(true);
        setFillAlpha(255);
        setLineWidth(2);
        setMode(com.github.mikephil.charting.data.LineDataSet.Mode.LINEAR);
    }
}
