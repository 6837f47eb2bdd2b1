/*
 * Builds a horizontal stacked bar chart of follower ages split into two counts, from locally
 * stored rows for the current account. run calls getLineData, which turns each row into one bar at
 * its row index. The bar's stack holds the first count as a positive value and the second as a
 * negative one, so the two extend in opposite directions from zero. getLineData also fills an
 * index-to-label map and a table; run then attaches the data and, when a chart is present,
 * installs axis formatters that hide the sign.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsFollowerIGB;
import com.fentalor.iconosquare.library.models.dao.StatsFollowerIGBDAO;
import com.fentalor.iconosquare.library.stats.chart.HorizontalStackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartInterface;
import com.fentalor.iconosquare.library.stats.chart.StackedBarDataSet;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetFollowersAge extends  Widget implements StackedBarChartInterface
{
    HorizontalStackedBarChart mChart;

    /**
     * Row index to age label, read by the x axis formatter.
     */
    public SparseArray<String> pointsToDate;

    String mPeriod;

    public BarData mBarData;

    private ArrayList<Integer> mColors;

    public ArrayList<Map<String, String>> tableData;

    /**
     * A header row, then one row per age group with both counts truncated to whole numbers.
     */
    public static String[] tableColumns = { "Age", "Men", "Women" };

    public WidgetFollowersAge(Context context, HorizontalStackedBarChart chart)
    {
        super(context);
        mChart = chart;
        mPeriod = "E";
        this.pointsToDate = new SparseArray<String>();
        tableData = new ArrayList<Map<String, String>>();
    }

    public void setPeriod(String period) {
        this.mPeriod = period;
    }

    @Override
    public void run()
    {
        mBarData = new BarData(this.getLineData());
        mBarData.setBarWidth(0.3f);

        if(mChart != null) {
            mChart.setData(mBarData);
            // The formatters read pointsToDate, which getLineData has already filled.
            this.addFormatter();
        }

        this.setBlockStrings();
    }

    @Override
    public StackedBarDataSet getLineData()
    {
        IconosquareApplication application = IconosquareApplication.from(mContext);
        StatsFollowerIGBDAO statsFollowerIGBDAO = application.getDatabase().getStatsFollowerIGBDAO();

        List<BarEntry> yVals1 = new ArrayList<BarEntry>();

        Map<String, String> firstRowData = new HashMap<String, String>();

        for(int i = 0; i < tableColumns.length; i++)
        {
            firstRowData.put(tableColumns[i], tableColumns[i]);
        }

        this.tableData.add(firstRowData);
        ArrayList<StatsFollowerIGB> resultsWeek = statsFollowerIGBDAO.getByGraphAndCompte("age_followers", application.getCompte().getId());

        for(int i = 0; i < resultsWeek.size(); i++)
        {
            StatsFollowerIGB data = resultsWeek.get(i);

            String label = data.getLabel();
            String value_men = String.valueOf((long)data.getNb());
            String value_women = String.valueOf((long)data.getNb2());

            // Negating the second count puts it on the other side of zero: nb 120 and nb2 80 give
            // the stack {120, -80}, a bar from -80 to 120 split at zero.
            float[] vals = {(float)data.getNb(), (float) -data.getNb2()};
            this.pointsToDate.put(i, label);
            yVals1.add(new BarEntry(i, vals));

            Map<String, String> tableRowData = new HashMap<String, String>();
            tableRowData.put(WidgetFollowersAge.tableColumns[0], label);
            tableRowData.put(WidgetFollowersAge.tableColumns[1], value_men);
            tableRowData.put(WidgetFollowersAge.tableColumns[2], value_women);

            this.tableData.add(tableRowData);
        }

        StackedBarDataSet set1 = new StackedBarDataSet(yVals1, "Fans age", mContext);
        // Colours follow stack order: blue paints the first count (the Men column) and pink the
        // second (the Women column).
        set1.setColors(new int[]{ ContextCompat.getColor(mContext, R.color.v2bb_blue_main), ContextCompat.getColor(mContext, R.color.v2bb_pink_main)});

        // mChart must be non-null here. The legend is turned off because the axis labels and table
        // name the rows.
        Legend legend = mChart.getLegend();

        legend.setEnabled(false);

        return set1;
    }

    protected void addColor(int color)
    {
        mColors.add(color);
    }

    protected ArrayList<Integer> getColors()
    {
        return mColors;
    }

    private void addFormatter() {

        IAxisValueFormatter formatter = new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Positions with no stored label show "-".
                return pointsToDate.get((int) value, "-");
            }
        };

        XAxis xAxis = null;
        YAxis yAxis = null;

        if(this.mChart != null) {
            xAxis = this.mChart.getXAxis();
            yAxis = this.mChart.getAxisRight();
        }

        if(xAxis != null) {
            xAxis.setGranularity(1f); // min interval wanted
            xAxis.setValueFormatter(formatter);
            xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        }

        if(yAxis != null) {
            yAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Example: the tick at -80 is printed from 80, so values on both sides read as
                    // positive counts.
                    return Str.getPrettyNumber(Double.valueOf(value<0?-value:value));
                }
            });

            // A limit line at zero marks where the two halves of each bar meet.
            LimitLine ll = new LimitLine(0f);
            ll.setLineColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
            ll.setLineWidth(1f);
            yAxis.addLimitLine(ll);
        }
    }

    @Override
    public void setBlockStrings() {
    }
}
