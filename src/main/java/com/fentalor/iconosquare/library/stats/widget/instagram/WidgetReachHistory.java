/*
 * Builds a two-line impressions and reach chart, plus a table of the same values, from stored
 * reach rows. run asks getLineData2 for the data sets, which also fills tableData and
 * pointsToDate. It gives the data to whichever chart the constructor received, then installs axis
 * formatters that read pointsToDate back. Only stored days whose values are not both zero become
 * points, and each one gets the next x index. setBlockStrings then sets the label and hides the
 * evolution text. setPeriod must be called before run to change the period.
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
import com.fentalor.iconosquare.library.models.base.StatsReachIGB;
import com.fentalor.iconosquare.library.stats.chart.LineChart;
import com.fentalor.iconosquare.library.stats.chart.LineChartDetail;
import com.fentalor.iconosquare.library.stats.chart.LineChartInterface;
import com.fentalor.iconosquare.library.stats.chart.LineDataSet;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetReachHistory extends Widget implements LineChartInterface {

    /**
     * Exactly one of mChart and mChartDetail is set, depending on which constructor was used; the
     * other stays null, and run and addFormatter check both.
     */
    LineChart mChart;
    LineChartDetail mChartDetail;
    String mLabel = "";
    String mEvol = "";
    String mSign = "";
    public LineData mLineData;
    TextViewCustom mTVLabel;
    TextViewCustom mTVEvol;
    String mPeriod;

    // params for the table
    static public String[] tableColumns = {"Date", "Impressions", "Reach"};
    /**
     * Its first row, added by getLineData2, maps each column name to itself as a header. Every
     * later row holds one plotted day. The list is never cleared, so each run appends another
     * header and another set of rows.
     */
    public ArrayList<Map<String, String>> tableData;
    /**
     * Maps the x index of a plotted point to its "MM/dd" date; the x-axis formatter uses it to
     * label ticks.
     */
    public Map<Integer, String> pointsToDate;

    /* constructor */
    public WidgetReachHistory(Context context, LineChart chart, String label, TextViewCustom tvLabel, TextViewCustom tvEvol) {
        super(context);
        mChart = chart;
        mLabel = label;
        mTVLabel = tvLabel;
        mTVEvol = tvEvol;
        mPeriod = "30D";

        // init params for the table
        pointsToDate = new HashMap<Integer, String>();
        tableData = new ArrayList<Map<String, String>>();

    }

    /**
     * Same setup as the constructor above, but drives the detail chart instead of the compact one.
     */
    public WidgetReachHistory(Context context, LineChartDetail chartDetail, String label, TextViewCustom tvLabel, TextViewCustom tvEvol) {
        super(context);
        mChartDetail = chartDetail;
        mLabel = label;
        mTVLabel = tvLabel;
        mTVEvol = tvEvol;
        mPeriod = "30D";

        // init params for the table
        pointsToDate = new HashMap<Integer, String>();
        tableData = new ArrayList<Map<String, String>>();

    }

    public void setPeriod(String period) {
        mPeriod = period;
    }

    /**
     * The order matters: addFormatter needs pointsToDate, which only getLineData2 fills.
     */
    public void run(){

        //put data to linedata
        LineDataSet[] lineData2 = getLineData2();
        // getLineData2 never returns null. It returns either an empty array or two sets, so the
        // count check decides whether the chart is fed.
        if(lineData2 != null) {
            mLineData = new LineData(lineData2);
            if (mLineData != null && mLineData.getDataSetCount() > 0) {
                if (mChart != null)
                    mChart.setData(mLineData);
                if (mChartDetail != null)
                    mChartDetail.setData(mLineData);
                // Formatters are set only when data exists, so a chart with no data keeps its
                // previous axis formatters.
                addFormatter();
            }
        }
        //end put data to linedata

       setBlockStrings();
    }

    // get data from local database
    public LineDataSet[] getLineData2() {

        IconosquareApplication app = IconosquareApplication.from(mContext);

        // set the table columns
        Map<String, String> mapColumns = new HashMap<String, String>();
        for(int i=0; i<tableColumns.length; i++){
            mapColumns.put(tableColumns[i], tableColumns[i]);
        }
        // The header row is added on every call, even when no day has data.
        tableData.add(mapColumns);

        // Graph points
        long[] periodTimestamps = Date.getPeriodTimestamps(mContext, mPeriod);
        // Slot timestamps from the period start to its end; only those with a stored row can
        // become points.
        ArrayList<Long> graphTimes = Date.getGraphTimes(mContext, periodTimestamps[0], periodTimestamps[1]);
        long timestamp = periodTimestamps[0];

        List<Entry> entries = new ArrayList<Entry>();
        List<Entry> entries2 = new ArrayList<Entry>();

        // Results are keyed by the timestamp as a string, which is why each lookup below converts
        // the slot time with String.valueOf.
        Map<String, StatsReachIGB> statsReachsArray = app.getDatabase().getStatsReachIGBDAO().getByGraphAndCompteAndDate("reach_history_igbusiness", app.getCompte().getId(), timestamp);
        int i = 0;
        // The x value is the packed counter i, the key of pointsToDate and the table row order.
        for (int j = 0; j < graphTimes.size(); j++) {
            // for the table
            String date = Date.convertTimestampLongToDateString(graphTimes.get(j), "dd MMM yyyy", mContext);

            // A slot is kept only when a row exists and either value is positive. For example,
            // with slots A, B and C where B has no row, A gets x 0 and C gets x 1, and the table
            // has no line for B.
            if (statsReachsArray.containsKey(String.valueOf(graphTimes.get(j))) && (statsReachsArray.get(String.valueOf(graphTimes.get(j))).getNb1() > 0 || statsReachsArray.get(String.valueOf(graphTimes.get(j))).getNb2() > 0)) {

                  /*for the table*/
                StatsReachIGB statsReach = statsReachsArray.get(String.valueOf(graphTimes.get(j)));
                // The long casts drop any fraction before both the table text and the chart value
                // are built.
                long reach1 = (long) statsReach.getNb1();
                long reach2 = (long) statsReach.getNb2();
                String nr1 = NumberFormat.getInstance().format(reach1);
                String nr2 = NumberFormat.getInstance().format(reach2);
                /*### points to date ###*/
                pointsToDate.put(i, Date.convertTimestampLongToDateString(graphTimes.get(j), "MM/dd", mContext));

                entries.add(new Entry(i, reach1));
                entries2.add(new Entry(i, reach2));
                /*for the table*/
                Map<String, String> map = new HashMap<String, String>();
                map.put(tableColumns[0], date);
                map.put(tableColumns[1], nr1);
                map.put(tableColumns[2], nr2);
                tableData.add(map);

                i++;
            }

        }


        // The first set plots getNb1 and the second getNb2, matching the Impressions and Reach
        // table columns.
        LineDataSet dataSet = new LineDataSet(entries, "Impressions");
        LineDataSet dataSet2 = new LineDataSet(entries2, "Reach");

        // Stays empty when neither set has a point, which makes run skip the chart update.
        LineDataSet[] dataSets = new LineDataSet[0];

        if (dataSet.getEntryCount() > 0 || dataSet2.getEntryCount() > 0) {

            int color1 = ContextCompat.getColor(mContext, R.color.v2bb_purple_main);
            int color2 = ContextCompat.getColor(mContext, R.color.v2bb_orange_main);

            dataSet.setColor(color1);
            // A fill alpha of 0 makes the area under each line transparent.
            dataSet.setFillAlpha(0);
            dataSet2.setColor(color2);
            dataSet2.setFillAlpha(0);

            dataSets = new LineDataSet[2];
            dataSets[0] = dataSet;
            dataSets[1] = dataSet2;
        }

        return dataSets;

    }


    public DataSet getLineData(){
        return null;
    }

    public String getEvol(){
        return mEvol;
    }

    /**
     * mTVEvol must be non-null, because it is hidden unconditionally. mTVLabel, however, is only
     * set when both the label and the view exist.
     */
    public void setBlockStrings(){
        if (mLabel != null && mTVLabel != null)
            mTVLabel.setText(mLabel);
        mTVEvol.setVisibility(View.GONE);
    }

    private void addFormatter(){
        // Casts the axis value to int, so 1.9 reads the label for index 1. Positions without a
        // plotted day show an empty label.
        IAxisValueFormatter formatter = new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                // "value" represents the position of the label on the axis (x or y)
                if(pointsToDate.containsKey((int) value))
                    return pointsToDate.get((int) value);

                return "";
            }
        };
        // Left-axis labels are delegated to Str.getPrettyNumber, with false as its second
        // argument.
        IAxisValueFormatter formatter2 = new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                // "value" represents the position of the label on the axis (x or y)
                return Str.getPrettyNumber(Double.valueOf(value), false);
            }
        };

        if(mChart != null) {
            XAxis xAxis = mChart.getXAxis();
            xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
            xAxis.setValueFormatter(formatter);

            mChart.getAxisLeft().setValueFormatter(formatter2);
        }
        // The detail chart also gets a left-axis granularity of 1, so its value steps are never
        // smaller than one. The compact chart does not get this setting.
        if(mChartDetail != null) {
            XAxis xAxis = mChartDetail.getXAxis();
            xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
            xAxis.setValueFormatter(formatter);
            YAxis yAxis = mChartDetail.getAxisLeft();
            yAxis.setGranularity(1);
            yAxis.setValueFormatter(formatter2);
        }
    }
}
