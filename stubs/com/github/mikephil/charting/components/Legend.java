// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.utils.Utils;

/** The legend under the chart: entries from the data sets, or the custom ones given by setCustom. */
public class Legend extends ComponentBase {

    public enum LegendForm { SQUARE, CIRCLE }

    private List<LegendEntry> mEntries = new ArrayList<>();
    private boolean mCustom;
    private LegendForm mForm = LegendForm.SQUARE;
    private float mFormSize = Utils.convertDpToPixel(8f);
    private float mXEntrySpace = Utils.convertDpToPixel(6f);
    private float mYEntrySpace = 0f;
    private float mFormToTextSpace = Utils.convertDpToPixel(5f);
    private boolean mWordWrapEnabled;

    /** Entries made from the data; ignored once custom entries are set. */
    public void setComputedEntries(List<LegendEntry> entries) {
        if (!mCustom) mEntries = entries;
    }

    public void setCustom(List<LegendEntry> entries) {
        mEntries = new ArrayList<>(entries);
        mCustom = true;
    }

    public List<LegendEntry> getEntries() { return mEntries; }

    public void setForm(LegendForm form) { mForm = form; }

    public LegendForm getForm() { return mForm; }

    public void setFormSize(float dp) { mFormSize = Utils.convertDpToPixel(dp); }

    public float getFormSize() { return mFormSize; }

    public void setXEntrySpace(float dp) { mXEntrySpace = Utils.convertDpToPixel(dp); }

    public float getXEntrySpace() { return mXEntrySpace; }

    public void setYEntrySpace(float dp) { mYEntrySpace = Utils.convertDpToPixel(dp); }

    public float getYEntrySpace() { return mYEntrySpace; }

    public float getFormToTextSpace() { return mFormToTextSpace; }

    public void setWordWrapEnabled(boolean enabled) { mWordWrapEnabled = enabled; }

    public boolean isWordWrapEnabled() { return mWordWrapEnabled; }
}
