/*
 * Base for horizontal stacked bar widgets, with compact and detailed charts, their data and
 * summary numbers. Subclasses fill pointsToDate and set a chart, then call addFormatter. It labels
 * the x axis from that map, formats the right axis by magnitude and ends with addAxisStyle.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook.parent;

import android.content.Context;
import android.util.SparseArray;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.library.stats.chart.HorizontalStackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.HorizontalStackedBarChartDetail;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.Map;

public class WidgetHorizontalBarChart extends WidgetParent {

    public HorizontalStackedBarChart mChart;
    public HorizontalStackedBarChartDetail mChartDetail;
    public BarData mBarData;
    protected long min = 0;
    protected long max = 0;
    protected long sum = 0;
    public String mEvol = "";
    protected String mSign = "";

    private boolean isDetailed = false;

    public static String[] tableColumns = new String[] {};
    /**
     * Whole x positions mapped to the labels shown on the x axis.
     */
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
                // The cast cuts toward zero, so 1.8 reads key 1; a missing position shows "-".
                return pointsToDate.get((int) value, "-");
            }
        };

        XAxis xAxis = null;
        YAxis axisRight = null;
        if (mChart != null) {
            xAxis = mChart.getXAxis();
            axisRight = mChart.getAxisRight();
        }
        // When both charts are set, the detailed one overrides the compact one, as in
        // addAxisStyle.
        if (mChartDetail != null) {
            xAxis = mChartDetail.getXAxis();
            axisRight = mChartDetail.getAxisRight();
        }
        if (xAxis != null) {
            xAxis.setValueFormatter(formatter);
        }
        if (axisRight != null) {
            axisRight.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Negative values are shown by their magnitude, so -1500 and 1500 are both
                    // passed to getPrettyNumber as 1500.0.
                    return Str.getPrettyNumber((double) ((value < 0) ? -value : value));
                }
            });
        }
        // Runs after the formatters are set; a subclass can override addAxisStyle to change the
        // styling.
        addAxisStyle();
    }

    /**
     * Picks the axis the same way as addFormatter and only sets whole-number steps; with no chart
     * assigned it does nothing.
     */
    protected void addAxisStyle() {
        XAxis xAxis = null;
        if (mChart != null) {
            xAxis = mChart.getXAxis();
        }
        if (mChartDetail != null) {
            xAxis = mChartDetail.getXAxis();
        }
        if (xAxis != null) {
            xAxis.setGranularity(1f);
        }
    }

    public WidgetHorizontalBarChart(Context context) {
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
