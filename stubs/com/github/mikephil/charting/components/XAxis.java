// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.components;

/** The x axis; in a horizontal bar chart it runs up the left (BOTTOM) or right (TOP) side. */
public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED }

    /** Size in pixels of the widest and tallest label once rotated; set when the labels are computed. */
    public float mLabelRotatedWidth, mLabelRotatedHeight;
    private float mLabelRotationAngle;
    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition pos) { mPosition = pos; }

    public XAxisPosition getPosition() { return mPosition; }

    public void setLabelRotationAngle(float degrees) { mLabelRotationAngle = degrees; }

    public float getLabelRotationAngle() { return mLabelRotationAngle; }
}
