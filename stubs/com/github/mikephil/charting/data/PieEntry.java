// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.data;

/** A pie slice: its value (y) and label; x is unused. */
public class PieEntry extends Entry {
    private String mLabel;

    public PieEntry(float value, String label) {
        super(0f, value);
        mLabel = label;
    }

    public float getValue() { return getY(); }

    public String getLabel() { return mLabel; }

    public void setLabel(String label) { mLabel = label; }
}
