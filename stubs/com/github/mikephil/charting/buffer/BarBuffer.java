// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * The bars of one data set as value rectangles, four floats each, ready for
 * Transformer.pointValuesToPixel: (left, top, right, bottom) with top the larger value for a
 * vertical chart; (value start, x + half width, value end, x - half width) for a horizontal one,
 * so that both come out as left, top, right, bottom pixels. A stacked bar gives one rectangle
 * per segment, positive segments piled up from zero and negative ones down from zero.
 */
public class BarBuffer {
    public float[] buffer = new float[0];
    protected int index;
    protected float phaseX = 1f, phaseY = 1f;
    protected int mDataSetIndex;
    protected boolean mInverted;
    protected float mBarWidth = 1f;
    private final boolean mHorizontal;

    public BarBuffer(boolean horizontal) {
        mHorizontal = horizontal;
    }

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    public void setDataSet(int index) { mDataSetIndex = index; }

    public void setInverted(boolean inverted) { mInverted = inverted; }

    public void setBarWidth(float width) { mBarWidth = width; }

    /** Number of floats filled by the last feed. */
    public int size() { return index; }

    public void feed(IBarDataSet data) {
        int count = Math.min((int) Math.ceil(data.getEntryCount() * phaseX), data.getEntryCount());
        int needed = 0;
        for (int i = 0; i < count; i++) {
            float[] vals = data.getEntryForIndex(i).getYVals();
            needed += 4 * (vals == null ? 1 : vals.length);
        }
        if (buffer.length != needed) buffer = new float[needed];
        index = 0;
        float half = mBarWidth / 2f;
        for (int i = 0; i < count; i++) {
            BarEntry e = data.getEntryForIndex(i);
            float[] vals = e.getYVals();
            if (vals == null) {
                addBar(e.getX(), half, 0f, e.getY());
                continue;
            }
            float pos = 0f, neg = 0f;
            for (float v : vals) {
                if (v >= 0f) {
                    addBar(e.getX(), half, pos, pos + v);
                    pos += v;
                } else {
                    addBar(e.getX(), half, neg, neg + v);
                    neg += v;
                }
            }
        }
    }

    private void addBar(float x, float half, float from, float to) {
        float high = Math.max(from, to) * phaseY, low = Math.min(from, to) * phaseY;
        if (mInverted) {
            float t = high;
            high = low;
            low = t;
        }
        if (mHorizontal) {
            buffer[index++] = low;
            buffer[index++] = x + half;
            buffer[index++] = high;
            buffer[index++] = x - half;
        } else {
            buffer[index++] = x - half;
            buffer[index++] = high;
            buffer[index++] = x + half;
            buffer[index++] = low;
        }
    }
}
