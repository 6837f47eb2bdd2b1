/*
 * Draws a stacked bar chart of how many photo and video stories were posted per day over the
 * chosen period, feeding either a compact chart or a detail chart depending on the constructor
 * used. run() calls getLineData, which reads per-day stats from the database and keeps only days
 * with at least one story. While it does so it fills pointsToDate, mapping each bar index to a
 * short date, and tableData, a header row followed by one row per kept day. run then hands the
 * bars to the chart, and addFormatter uses pointsToDate to label the x axis. Call setPeriod before
 * run to replace the default period "30D".
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsStories;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartDetail;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartInterface;
import com.fentalor.iconosquare.library.stats.chart.StackedBarDataSet;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetStoriesHistory extends Widget implements StackedBarChartInterface {

    /**
     * Built in run from the data set returned by getLineData; null until run has been called.
     */
    public BarData mBarData;

    /**
     * Each constructor sets only one of mChart and mChartDetail and leaves the other null, so
     * every use below checks both.
     */
    StackedBarChart mChart;
    StackedBarChartDetail mChartDetail;
    /**
     * Period key passed to Date.getPeriodTimestamps to get the start and end of the range.
     */
    private String mPeriod = "30D";

    /**
     * Maps a compact bar index (0, 1, 2, ...) to that bar's day as "MM/dd"; read by the x-axis
     * formatter.
     */
    public Map<Integer, String> pointsToDate;
    /**
     * Each row is keyed by the names in tableColumns; the first row maps each column name to
     * itself so it serves as a header.
     */
    public ArrayList<Map<String, String>> tableData;
    public static String[] tableColumns = new String[]{"Date", "Photo", "Video"};

    public WidgetStoriesHistory(final Context context, final StackedBarChart chart) {
        super(context);
        mChart = chart;

        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }

    public WidgetStoriesHistory(final Context context, final StackedBarChartDetail chartDetail) {
        super(context);
        mChartDetail = chartDetail;

        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }

    public void setPeriod(final String period) {
        mPeriod = period;
    }

    @Override
    public void run() {
        mBarData = new BarData(getLineData());
        // Bars sit at consecutive integer x positions, so a width of 0.3 leaves a gap between
        // neighbouring bars.
        mBarData.setBarWidth(0.3f);

        if(mChart != null) {
            mChart.setData(mBarData);
        }

        if(mChartDetail != null) {
            mChartDetail.setData(mBarData);
        }

        // Runs after getLineData so that the formatter reads a filled pointsToDate.
        addFormatter();
        setBlockStrings();
    }

    @Override
    public StackedBarDataSet getLineData() {
        final IconosquareApplication app = IconosquareApplication.from(mContext);

        {//Manage table data
            //Columns labels
            final Map<String, String> columnsLabels = new HashMap<>();
            for (int i = 0; i < tableColumns.length; i++) {
                columnsLabels.put(tableColumns[i], tableColumns[i]);
            }
            //Add columns labels at start of table data
            tableData.add(columnsLabels);
        }

        // range[0] is the start and range[1] the end of the period; times holds the graph's day
        // timestamps between them.
        final long[] range = Date.getPeriodTimestamps(mContext, mPeriod);
        final ArrayList<Long> times = Date.getGraphTimes(mContext, range[0], range[1]);
        final long startTime = range[0];

        int c = 0;
        final List<BarEntry> barEntries = new ArrayList<>();

        // The stats map is keyed by each timestamp as a decimal string, so the loop looks days up
        // with String.valueOf.
        final Map<String, StatsStories> stats = app.getDatabase().getStatsStoriesDAO().getByGraphAndCompteAndDate("stories_history", app.getCompte().getId(), startTime);
        for (int i = 0; i < times.size(); i++) {

            final String date = Date.convertTimestampLongToDateString(times.get(i), "dd MMM yyyy", mContext);

            // Days with no row, or with zero photos and zero videos, get no bar and do not advance
            // c, so bars stay contiguous; if only the first and third days have stories they
            // become bars 0 and 1.
            if (stats.containsKey(String.valueOf(times.get(i))) && (stats.get(String.valueOf(times.get(i))).getNb() > 0 || stats.get(String.valueOf(times.get(i))).getNb2() > 0)) {
                final StatsStories s = stats.get(String.valueOf(times.get(i)));

                final long photosNb = (long) s.getNb();
                final long videosNb = (long) s.getNb2();

                final String photoNbFormat = NumberFormat.getInstance().format(photosNb);
                final String videosNbFormat = NumberFormat.getInstance().format(videosNb);

                pointsToDate.put(c, Date.convertTimestampLongToDateString(times.get(i), "MM/dd", mContext));

                // Each stack holds videos first and then photos; the colour list below gives grey
                // to the first segment and blue to the second.
                barEntries.add(new BarEntry(c, new float[]{videosNb, photosNb}));

                {//Add the new line in table data
                    final Map<String, String> data = new HashMap<>();
                    data.put(tableColumns[0], date);
                    data.put(tableColumns[1], photoNbFormat);
                    data.put(tableColumns[2], videosNbFormat);
                    tableData.add(data);
                }

                c++;
            }
        }

        final int blueColor = ContextCompat.getColor(mContext, R.color.v2bb_blue_darker);
        final int greyColor = ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter);

        final StackedBarDataSet dataSet = new StackedBarDataSet(barEntries, "Photo", mContext, false);
        final ArrayList<Integer> colors = new ArrayList<>();
        colors.add(greyColor);
        colors.add(blueColor);
        dataSet.setColors(colors);

        Legend l = null;
        // Only the detail chart has its legend set up; with the compact chart l stays null and the
        // block is skipped.
        if(mChartDetail != null) {
            l = mChartDetail.getLegend();
        }
        if(l != null) {
            l.setEnabled(true);
            l.setFormSize(10f);
            l.setForm(Legend.LegendForm.CIRCLE);
            l.setTypeface(TextViewCustom.getDefautTypeface(mContext));
            l.setTextSize(12f);
            l.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
            l.setXEntrySpace(15f);
            l.setYEntrySpace(5f);

            final List<LegendEntry> entries = new ArrayList<>();

            final LegendEntry videos = new LegendEntry();
            videos.formColor = blueColor;
            videos.label = mContext.getString(R.string.photo);

            final LegendEntry photos = new LegendEntry();
            photos.formColor = greyColor;
            photos.label = mContext.getString(R.string.video);
            entries.add(videos);
            entries.add(photos);

            // Custom entries replace the legend the chart would otherwise build from the data set.
            l.setCustom(entries);
        }

        return dataSet;
    }

    private void addFormatter() {
        final IAxisValueFormatter xFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(final float value, final AxisBase axis) {
                // The cast truncates the axis value, so 2.7 reads bar 2; positions with no bar
                // show "-".
                return pointsToDate.containsKey((int) value) ? pointsToDate.get((int) value) : "-";
            }
        };

        XAxis xAxis = null;
        YAxis left = null;
        YAxis right = null;
        if(mChart != null) {
            xAxis = mChart.getXAxis();
            left = mChart.getAxisLeft();
            right = mChart.getAxisRight();
            mChart.drawXLine();
            mChart.setExtraBottomOffset(5f);
        }
        if(mChartDetail != null) {
            xAxis = mChartDetail.getXAxis();
            left = mChartDetail.getAxisLeft();
            left.setGranularity(1f);
            mChartDetail.drawXLine();
            mChartDetail.setExtraBottomOffset(5f);
        }

        if(xAxis != null) {
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(xFormatter);

            xAxis.setLabelRotationAngle(-45);
            // The number of x labels follows the number of rows in tableData.
            xAxis.setLabelCount(tableData.size());
        }
        if(left != null) {
            left.setGranularity(1f);
            left.setAxisMinimum(0f);
        }
        if(right != null) {
            right.setGranularity(1f);
            right.setAxisMinimum(0f);
        }
    }

    @Override
    public void setBlockStrings() {

    }
}
