/*
 * Shared base for stacked bar chart widgets, holding a compact chart, a detailed chart, their
 * data, summary numbers and a map from x positions to labels. Subclasses fill pointsToDate and
 * assign a chart before calling addFormatter, which labels the x axis from that map and draws a
 * zero line on the left axis.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook.parent;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartDetail;

import java.util.ArrayList;
import java.util.Map;

public class WidgetBarChart extends WidgetParent {

    public StackedBarChart mChart;
    public StackedBarChartDetail mChartDetail;
    public BarData mBarData;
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
    /**
     * Keys are whole x positions; values are the labels addFormatter shows on the x axis.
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
                // The cast cuts toward zero, so 3.7 reads key 3 and -0.5 reads key 0; a position
                // with no entry shows "-".
                return pointsToDate.get((int) value, "-");
            }
        };

        XAxis xAxis = null;
        YAxis axisLeft = null;
        if (mChart != null) {
            xAxis = mChart.getXAxis();
            axisLeft = mChart.getAxisLeft();
        }
        // Checked after the compact chart, so when both are set the detailed chart's axes win and
        // the compact chart gets no styling.
        if (mChartDetail != null) {
            xAxis = mChartDetail.getXAxis();
            axisLeft = mChartDetail.getAxisLeft();
            // Whole-number steps on the left axis are set for the detailed chart only.
            axisLeft.setGranularity(1f);
        }
        if (xAxis != null) {
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(formatter);
        }
        if (axisLeft != null) {
            // A thin grey line at zero with no label; each call adds one more line to the axis.
            LimitLine l = new LimitLine(0f, "");
            l.setLineWidth(1f);
            l.setLineColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
            axisLeft.addLimitLine(l);
        }
    }

    public WidgetBarChart(Context context) {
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
