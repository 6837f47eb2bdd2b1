// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.components;

/** Text drawn in the chart's bottom right corner; an empty text draws nothing. */
public class Description extends ComponentBase {
    private String mText = "Description Label";

    public void setText(String text) { mText = text; }

    public String getText() { return mText; }
}
