/*
 * Base for best-time widgets, holding a BestTimeView, a text view and a detailed flag. Like the
 * chart bases, it keeps table rows and a position-to-label map, and its getters hand out the lists
 * themselves for subclasses and callers to fill.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook.parent;

import android.content.Context;
import android.util.SparseArray;

import com.fentalor.iconosquare.library.views.customViews.BestTimeView;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.Map;

public class WidgetBestTime extends WidgetParent {

    public BestTimeView mChart;
    public TextViewCustom mText;

    private boolean isDetailed = false;

    /**
     * Static, so one array is shared by every instance.
     */
    public static String[] tableColumns = new String[] {};
    protected SparseArray<String> pointsToDate = new SparseArray<>();
    protected ArrayList<Map<String, String>> tableData = new ArrayList<>();

    public WidgetBestTime(Context context) {
        super(context);
    }

    public boolean isDetailed() {
        return isDetailed;
    }

    public void setDetailed(boolean isDetailed) {
        this.isDetailed = isDetailed;
    }

    public ArrayList<Map<String, String>> getTableData() {
        return tableData;
    }

    public SparseArray<String> getPointsToDate() {
        return pointsToDate;
    }
}
