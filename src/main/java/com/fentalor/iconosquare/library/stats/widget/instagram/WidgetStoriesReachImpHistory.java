/*
 * Draws two lines per day for story impressions and reach over the chosen period, on either a
 * compact or a detail chart. run() builds both line sets through getLineData2, which reads daily
 * stats and keeps only days where either value is positive. As it goes it fills pointsToDate with
 * x index to "MM/dd" labels and tableData with a header row plus one row per kept day. run passes
 * the data to the chart and adds the axis formatter only when there is at least one data set, then
 * always updates the label and evolution views. setPeriod must come before run to replace the
 * default "30D".
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsStories;
import com.fentalor.iconosquare.library.stats.chart.LineChart;
import com.fentalor.iconosquare.library.stats.chart.LineChartDetail;
import com.fentalor.iconosquare.library.stats.chart.LineChartInterface;
import com.fentalor.iconosquare.library.stats.chart.LineDataSet;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetStoriesReachImpHistory extends Widget implements LineChartInterface {

    public LineData mLineData;
    String mLabel = "";
    /**
     * Never assigned after construction here, so getEvol returns the empty string.
     */
    String mEvol = "";
    String mSign = "";
    String mPeriod;
    /**
     * Only one of mChart and mChartDetail is set, depending on the constructor; the other stays
     * null.
     */
    LineChart mChart;
    LineChartDetail mChartDetail;
    TextViewCustom mTVLabel;
    TextViewCustom mTVEvol;

    public Map<Integer, String> pointsToDate;
    public ArrayList<Map<String, String>> tableData;
    public static String[] tableColumns = new String[]{"Date", "Impressions", "Reach"};

    public WidgetStoriesReachImpHistory(final Context context, final LineChart chart, final String label, final TextViewCustom TVLabel, final TextViewCustom TVEvol) {
        super(context);
        mChart = chart;
        mLabel = label;
        mTVLabel = TVLabel;
        mTVEvol = TVEvol;
        mPeriod = "30D";

        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }

    public WidgetStoriesReachImpHistory(final Context context, final LineChartDetail chartDetail, final String label, final TextViewCustom TVLabel, final TextViewCustom TVEvol) {
        super(context);
        mChartDetail = chartDetail;
        mLabel = label;
        mTVLabel = TVLabel;
        mTVEvol = TVEvol;
        mPeriod = "30D";

        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }

    public void setPeriod(final String period) {
        mPeriod = period;
    }

    @Override
    public void run() {
        // getLineData2 returns an empty array rather than null when no day has data, so the chart
        // is then left untouched and no formatter is added.
        final LineDataSet[] dataSets = getLineData2();

        if(dataSets != null) {
            mLineData = new LineData(dataSets);

            if (mLineData != null && mLineData.getDataSetCount() > 0) {

                if(mChart != null) {
                    mChart.setData(mLineData);
                }

                if(mChartDetail != null) {
                    mChartDetail.setData(mLineData);
                }

                // Runs after setData and only when data was set, since the formatter reads
                // pointsToDate filled by getLineData2.
                addFormatter();
            }
        }

        // Runs even when there is no data, so the label is still shown.
        setBlockStrings();
    }

    public LineDataSet[] getLineData2() {
        final IconosquareApplication app = IconosquareApplication.from(mContext);

        {//Table data
            //Columns labels
            final Map<String, String> columnsLabels = new HashMap<>();
            for (int i = 0; i < tableColumns.length; i++) {
                columnsLabels.put(tableColumns[i], tableColumns[i]);
            }
            //Add columns labels at start of table data
            tableData.add(columnsLabels);
        }

        final long[] range = Date.getPeriodTimestamps(mContext, mPeriod);
        final ArrayList<Long> times = Date.getGraphTimes(mContext, range[0], range[1]);
        final long startTime = range[0];

        int c = 0;
        final List<Entry> impressionsEntries = new ArrayList<>();
        final List<Entry> reachEntries = new ArrayList<>();

        // Keys are timestamps as decimal strings, matching the String.valueOf lookups below.
        final Map<String, StatsStories> statsByDate = app.getDatabase().getStatsStoriesDAO().getByGraphAndCompteAndDate("reach_impression_history", app.getCompte().getId(), startTime);

        for (int i = 0; i < times.size(); i++) {

            final String date = Date.convertTimestampLongToDateString(times.get(i), "dd MMM yyyy", mContext);

            // A day is kept if it has a row and either value is positive; skipped days do not
            // advance c, so the x indexes have no gaps.
            if (statsByDate.containsKey(String.valueOf(times.get(i))) && (statsByDate.get(String.valueOf(times.get(i))).getNb() > 0 || statsByDate.get(String.valueOf(times.get(i))).getNb2() > 0)) {
                final StatsStories dayStats = statsByDate.get(String.valueOf(times.get(i)));

                // getNb feeds the impressions line and the "Impressions" column; getNb2 feeds
                // reach.
                final long value1 = (long) dayStats.getNb();
                final long value2 = (long) dayStats.getNb2();

                final String value1Format = NumberFormat.getInstance().format(value1);
                final String value2Format = NumberFormat.getInstance().format(value2);

                pointsToDate.put(c, Date.convertTimestampLongToDateString(times.get(i), "MM/dd", mContext));

                impressionsEntries.add(new Entry(c, value1));
                reachEntries.add(new Entry(c, value2));

                {//Add the new line in table data
                    final Map<String, String> data = new HashMap<>();
                    data.put(tableColumns[0], date);
                    data.put(tableColumns[1], value1Format);
                    data.put(tableColumns[2], value2Format);
                    tableData.add(data);
                }

                c++;
            }
        }

        final LineDataSet dataset1 = new LineDataSet(impressionsEntries, "Impressions");
        final LineDataSet dataset2 = new LineDataSet(reachEntries, "Reach");

        // Stays empty when both lines have no entries, so run sees a zero count and leaves the
        // charts alone.
        LineDataSet[] res = new LineDataSet[]{};
        if (dataset1.getEntryCount() > 0 || dataset2.getEntryCount() > 0) {

            final int color1 = ContextCompat.getColor(mContext, R.color.v2bb_purple_main);
            final int color2 = ContextCompat.getColor(mContext, R.color.v2bb_orange_main);

            //Dataset 1
            dataset1.setColor(color1);
            // Alpha 0 keeps the area under each line unfilled.
            dataset1.setFillAlpha(0);

            applyLineCircles(dataset1, color1);

            //Dataset 2
            dataset2.setColor(color2);
            dataset2.setFillAlpha(0);

            applyLineCircles(dataset2, color2);

            res = new LineDataSet[]{dataset1, dataset2};
        }

        return res;
    }

    @Override
    public DataSet getLineData() {
        // Returns null; run builds its data through getLineData2 instead.
        return null;
    }

    @Override
    public String getEvol() {
        return mEvol;
    }

    @Override
    public void setBlockStrings() {
        if (mLabel != null && mTVLabel != null) {
            mTVLabel.setText(mLabel);
        }
        // The evolution view is always hidden, whatever mEvol holds.
        mTVEvol.setVisibility(View.GONE);
    }

    private void addFormatter() {
        final IAxisValueFormatter xFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(final float value, final AxisBase axis) {
                // The cast truncates the axis value to an index; positions with no point get an
                // empty label.
                return pointsToDate.containsKey((int) value) ? pointsToDate.get((int) value) : "";
            }
        };
        if(mChart != null) {
            final XAxis xAxis = mChart.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(xFormatter);
        }
        if(mChartDetail != null) {
            final XAxis xAxis = mChartDetail.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(xFormatter);

            final YAxis left = mChartDetail.getAxisLeft();
            left.setGranularity(1f);
        }
    }

    @SuppressWarnings("SameParameterValue")
    private void applyLineCircles(final LineDataSet lineDataSet, final int color) {
        lineDataSet.setDrawCircles(true);
        lineDataSet.setCircleColor(color);
        // The circle radius is 1dp, converted to pixels for the device.
        lineDataSet.setCircleRadius(Views.convertDpToPx(1, mContext));
    }
}
