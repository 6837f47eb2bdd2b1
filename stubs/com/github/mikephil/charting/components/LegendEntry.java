// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.components;

/** One legend item: a coloured form and its label. */
public class LegendEntry {
    public String label;
    public int formColor;
}
