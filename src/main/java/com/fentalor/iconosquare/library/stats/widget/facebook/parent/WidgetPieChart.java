/*
 * Base for pie chart widgets, holding compact and detailed charts, their data, table rows, a
 * position-to-label map and a list of colours built up with addColor.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook.parent;

import android.content.Context;
import android.util.SparseArray;

import com.github.mikephil.charting.data.PieData;
import com.fentalor.iconosquare.library.stats.chart.PieChart;
import com.fentalor.iconosquare.library.stats.chart.PieChartDetail;

import java.util.ArrayList;
import java.util.Map;

public class WidgetPieChart extends WidgetParent {

    public PieChart mChart;
    public PieChartDetail mChartDetail;
    public PieData mPieData;

    private boolean isDetailed = false;

    public static String[] tableColumns = new String[] {};
    protected SparseArray<String> pointsToDate = new SparseArray<>();
    protected ArrayList<Map<String, String>> tableData = new ArrayList<>();
    /**
     * Nothing here clears this list, so each addColor call adds one more entry.
     */
    private ArrayList<Integer> mColors = new ArrayList<>();

    public static int DETAILED_GRAPH_HEIGHT = 200;

    public WidgetPieChart(Context context) {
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

    protected void addColor(int color) {
        mColors.add(color);
    }

    /**
     * Returns the list itself, so later addColor calls show up in a list obtained earlier.
     */
    protected ArrayList<Integer> getColors() {
        return mColors;
    }
}
