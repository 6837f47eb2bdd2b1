package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Period rows of DialogPeriodV2. The rows are those of the global date picker: each map needs
 * "title", "subtitle" and a non-null "id", which is the row's tag and the selected option.
 */
public class RecyclerViewPeriodV2Adapter extends RecyclerViewGlobalDatePickerAdapter {

    public RecyclerViewPeriodV2Adapter(Context context, List<Map<String, String>> dataset) {
        super(context, dataset);
    }
}
