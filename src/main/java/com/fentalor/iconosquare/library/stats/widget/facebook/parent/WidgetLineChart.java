/*
 * Base for line chart widgets, with compact and detailed charts, their data, summary numbers and a
 * map from x positions to labels. addFormatter labels whichever chart the detailed flag selects.
 * Subclasses must therefore set that flag and assign the matching chart before calling it.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook.parent;

import android.content.Context;
import android.util.SparseArray;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.library.stats.chart.LineChart;
import com.fentalor.iconosquare.library.stats.chart.LineChartDetail;

import java.util.ArrayList;
import java.util.Map;

public class WidgetLineChart extends WidgetParent {

    public LineChart mLineChart;
    public LineChartDetail mLineChartDetail;
    public LineData mLineData;
    protected long min = 0;
    protected long max = 0;
    protected long sum = 0;
    public String mEvol = "";
    protected String mSign = "";

    private boolean isDetailed = false;

    /**
     * Static, so one array is shared by every instance.
     */
    public static String[] tableColumns = new String[] {};
    protected SparseArray<String> pointsToDate = new SparseArray<>();
    protected ArrayList<Map<String, String>> tableData = new ArrayList<>();

    public static int DETAILED_GRAPH_HEIGHT = 200;

    /**
     * used in widget child
     *
     * set the X axis formatter
     */
    protected void addFormatter() {
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // A position with no label shows an empty string, not "-" as in the bar chart
                // bases; the cast cuts toward zero, so 2.9 reads key 2.
                return pointsToDate.get((int) value, "");
            }
        };

        // The flag alone picks the chart; if the matching chart field is null, this throws
        // NullPointerException.
        if (! isDetailed()) {
            XAxis xAxis = mLineChart.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(formatter);
        }
        else {
            XAxis xAxis = mLineChartDetail.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(formatter);

            YAxis yaxis = mLineChartDetail.getAxisLeft();
            // Only the detailed chart's left axis gets whole-number steps.
            yaxis.setGranularity(1f);
        }
    }

    public WidgetLineChart(Context context) {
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
