/*
 * Turns daily view counts stored under "reach_history" (the nb2 field) for the account and period
 * into a line chart data set, a point-to-date label map and a table of rows. run calls getLineData
 * to fill these and the change string, then hands the data to whichever chart the constructor
 * received. It then installs an x-axis formatter that reads the label map and writes the label and
 * change text to the two text views. Only days with a positive count become points, and their x
 * indices are consecutive.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsMediaIGB;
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

public class WidgetViewsHistory extends Widget implements LineChartInterface {
    /**
     * Column names serve both as header row values and as the keys of every table row map.
     */
    public static String[] tableColumns = {"Date","Views"};
    String mLabel = "";
    /**
     * Formatted first-to-last change, such as "+30"; mSign stays empty when the change is 0, so no
     * sign is shown.
     */
    String mEvol = "";
    String mSign = "";
    LineChart mChart;
    LineChartDetail mChartDetail;
    TextViewCustom mTVLabel;
    TextViewCustom mTVEvol;
    String mPeriod;
    public LineData mLineData;
    /**
     * Maps a point's x index to its "MM/dd" label for the axis formatter.
     */
    public Map<Integer,String> pointsToDate;
    /**
     * Header plus one row per plotted day; never cleared here, so each getLineData call appends
     * another header and its rows.
     */
    public ArrayList<Map<String,String>> tableData;

    public WidgetViewsHistory(Context context,LineChart chart, String label,TextViewCustom labelTV, TextViewCustom evolTV) {
        super(context);
        mChart = chart;
        mLabel = label;
        mTVLabel = labelTV;
        mTVEvol = evolTV;
        mPeriod = "30D";
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }
    /**
     * Same setup as the plain chart constructor, but for the detail chart, which also gets
     * highlight styling in getLineData.
     */
    public WidgetViewsHistory(Context context,LineChartDetail chart, String label,TextViewCustom labelTV, TextViewCustom evolTV) {
        super(context);
        mChartDetail = chart;
        mLabel = label;
        mTVLabel = labelTV;
        mTVEvol = evolTV;
        mPeriod = "30D";
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }
    public void setPeriod(String period) {
        mPeriod = period;
    }
    /**
     * The label and change text are set even when there is no data, so the label still appears.
     */
    public void run() {
        LineDataSet treatedData = getLineData();

        if(treatedData != null) {
            mLineData = new LineData(treatedData);
            if(mLineData != null && mLineData.getDataSetCount() > 0) {
                if (mChart != null) {
                    mChart.setData(mLineData);
                }
                if (mChartDetail != null) {
                    mChartDetail.setData(mLineData);
                }
                // The formatter reads pointsToDate, which getLineData has just filled.
                addFormatter();
                if (mChart != null) {
                    mChart.changeVP();
                }
                if (mChartDetail != null) {
                    mChartDetail.changeVP();
                }
            }
        }
        setBlockStrings();
    }
    public LineDataSet getLineData() {
        IconosquareApplication appli = IconosquareApplication.from(mContext);

        // Header row maps each column name to itself.
        Map<String, String> title = new HashMap<>();
        for (int i = 0; i < tableColumns.length; i++) {
            title.put(tableColumns[i], tableColumns[i]);
        }
        tableData.add(title);

        List<Entry> entries = new ArrayList<>();
        // The day window of the period as the date helper counts it (it also knows LW and LM).
        long[] periodTimestamps = Date.getPeriodTimestamps(mContext, mPeriod);
        ArrayList<Long> times = Date.getGraphTimes(mContext, periodTimestamps[0], periodTimestamps[1]);
        // Keyed by the day timestamp as a string, matching the values in times.
        Map<String, StatsMediaIGB> statsMedia = appli.getDatabase().getStatsMediaIGBDAO().getByGraphAndCompteAndDate("reach_history", appli.getCompte().getId(), periodTimestamps[0]);

        // Counts only plotted points, so empty days leave no gap: values 0, 40, 0, 55 give points
        // (0,40) and (1,55).
        int v = 0;
        for (int i = 0; i < times.size(); i++) {
            long value = 0;
            String valueText = "0";
            String dateBDD = Date.convertTimestampLongToDateString(times.get(i), "dd MMM yyyy", mContext);
            if (statsMedia.containsKey(String.valueOf(times.get(i))) && statsMedia.get(String.valueOf(times.get(i))).getNb2() > 0) {
                value = (long) statsMedia.get(String.valueOf(times.get(i))).getNb2();
                valueText = NumberFormat.getInstance().format(value);

                // min comes only from the first day and max only from the last day of the window,
                // and each is set only when that day has data. So the change is last minus first,
                // not a true range: 120 then 150 gives +30.
                if (i == 0) {
                    min = value;
                } else if (i == (times.size() - 1)) {
                    max = value;
                }
            }

            // Days with no stored count or a zero count stay out of both the chart and the table.
            if (value > 0) {
                pointsToDate.put(v, Date.convertTimestampLongToDateString(times.get(i), "MM/dd", mContext));
                entries.add(new Entry(v, (float)value));

                //add data to map
                Map<String, String> row = new HashMap<>();
                row.put(tableColumns[0], dateBDD);
                row.put(tableColumns[1], valueText);
                tableData.add(row);
                v++;

            }
        }

        if(entries.size() > 0) {
            LineDataSet set1 = new LineDataSet(entries, "Views");

            set1.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_grey_purple));

            set1.setColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_purple_main));


            // A lone point would draw no line segment, so it is marked with a 2dp circle.
            if(entries.size() == 1){
                set1.setDrawCircles(true);
                set1.setCircleColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_purple_main));
                set1.setCircleRadius(Views.convertDpToPx(2,mContext));
            }

            if(mChartDetail != null) {
                set1.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
                set1.setDrawHorizontalHighlightIndicator(false);
                set1.setHighlightLineWidth(1f);
            }
            //full diff
            long diff = max - min;

            // The digits below come from the absolute value, so the sign shown comes only from
            // mSign.
            if(diff > 0) mSign = "+";
            else if(diff < 0) mSign = "-";

            mEvol = String.valueOf(diff);



            // Formats with the default locale's grouping, so a change of -1500 becomes "-1,500" in
            // an English locale.
            mEvol = mSign + NumberFormat.getInstance().format(Math.abs(Double.parseDouble(mEvol)));



            return set1;
        }
        // Null when no day had a positive count; run then leaves the charts untouched.
        return null;
    }
    public String getEvol(){
        return mEvol;
    }
    public void setBlockStrings() {
        if (mLabel != null && mTVLabel != null) {
            mTVLabel.setText(mLabel);
        }

        if (mTVEvol != null) {
            mTVEvol.setText(getEvol());
        }


    }
    private void addFormatter(){
        IAxisValueFormatter formatter = new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return pointsToDate.containsKey((int) value) ? pointsToDate.get((int) value) : "";
            }

        };

        if (mChart != null) {
            XAxis xAxis = mChart.getXAxis();
            // Whole-number steps keep labels on point indices; the formatter returns "" for any
            // index without a point.
            xAxis.setGranularity(1f); //disable decimal value only show timestamp
            xAxis.setValueFormatter(formatter);
        }
        if (mChartDetail != null) {
            XAxis xAxis = mChartDetail.getXAxis();
            xAxis.setGranularity(1f); //disable decimal value only show timestamp
            xAxis.setValueFormatter(formatter);

            mChartDetail.getAxisLeft().setGranularity(1f);

        }
    }
}
