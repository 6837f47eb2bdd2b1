/*
 * Builds a line chart of the account's following count over the selected period, plus a date/value
 * table and a signed change text. run() first calls getLineData(), which reads the stored
 * "fggrwth" counts for the current account. It places one point per graph time at x = index, fills
 * pointsToDate and tableData, and computes mEvol. run then hands the data to whichever chart was
 * supplied, installs axis formatters that read pointsToDate, and writes the label and change into
 * the text views. Call setPeriod before run to use a period other than "30D".
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsFollowings;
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

public class WidgetFollowingGrowth extends Widget implements LineChartInterface {

    /**
     * These column names are both the header row's keys and values and the keys of every data row.
     */
    public static String[] tableColumns = new String[]{
            "Date",
            "Followings"
    };

    LineChart mChart;
    LineChartDetail mChartDetail;
    public LineData mLineData;
    TextViewCustom mTVLabel, mTVEvol;
    String mLabel = "", mEvol = "", mSign = "";
    /**
     * Maps each point's x index to its "MM/dd" label for the x-axis formatter; getLineData appends
     * to it and never clears it.
     */
    public Map<Integer, String> pointsToDate;
    /**
     * Holds a header row that maps each column name to itself, followed by one row per graph time.
     */
    public ArrayList<Map<String, String>> tableData;
    String mPeriod;

    /**
     * Each constructor sets only one of the two chart fields, so the other stays null and every
     * chart step below checks for null.
     */
    public WidgetFollowingGrowth(Context context, LineChart chart, String label, TextViewCustom tvLabel, TextViewCustom tvEvol) {
        super(context);
        mChart = chart;
        mLabel = label;
        mTVLabel = tvLabel;
        mTVEvol = tvEvol;
        mPeriod = "30D";
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }

    /**
     * This variant is for the detail chart; the data set built for it also gets highlight styling.
     */
    public WidgetFollowingGrowth(Context context, LineChartDetail chart, String label, TextViewCustom tvLabel, TextViewCustom tvEvol) {
        super(context);
        mChartDetail = chart;
        mLabel = label;
        mTVLabel = tvLabel;
        mTVEvol = tvEvol;
        mPeriod = "30D";
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }

    public void setPeriod(String period) {
        mPeriod = period;
    }

    @Override
    public void run() {
        // getLineData must run before the later steps, because it fills pointsToDate for the
        // formatters and mEvol for setBlockStrings.
        mLineData = new LineData(getLineData());

        if(mChart != null) {
            mChart.setData(mLineData);
        }
        if(mChartDetail != null) {
            mChartDetail.setData(mLineData);
        }

        addFormatter();
        setBlockStrings();

        // changeVP is called last, after the data and the formatters are in place.
        if(mChart != null) {
            mChart.changeVP();
        }
        if(mChartDetail != null) {
            mChartDetail.changeVP();
        }

    }

    @Override
    public LineDataSet getLineData() {

        IconosquareApplication application = IconosquareApplication.from(mContext);

        // Header row of the table
        Map<String, String> headers = new HashMap<>();
        for(int p = 0 ; p < tableColumns.length ; p++) {
            headers.put(tableColumns[p], tableColumns[p]);
        }
        tableData.add(headers);

        long firstValue = 0, lastValue = 0;

        List<Entry> entries = new ArrayList<>();

        // The two timestamps returned are the period's start and end; the start also bounds the
        // database query.
        long[] timestamps = Date.getPeriodTimestamps(mContext, mPeriod);
        ArrayList<Long> times = Date.getGraphTimes(mContext, timestamps[0], timestamps[1]);
        long mMinTimestamp = timestamps[0];
        // Results are keyed by the timestamp as a decimal string, so each lookup below converts
        // the graph time the same way.
        Map<String, StatsFollowings>  mDataFggrwth = application.getDatabase().getStatsFollowingsDAO().getByGraphAndCompteAndDate("fggrwth", application.getCompte().getId(), mMinTimestamp);
        for (int p = 0; p < times.size(); p++) {
            String valueF = "0";
            long v = 0;
            String date = Date.convertTimestampLongToDateString(times.get(p), "dd MMM yyyy", mContext);
            // A time with no stored row, or with a count of zero or less, stays at 0 in both the
            // chart and the table.
            if(mDataFggrwth.containsKey(String.valueOf(times.get(p))) && mDataFggrwth.get(String.valueOf(times.get(p))).getNb() > 0) {
                v = mDataFggrwth.get(String.valueOf(times.get(p))).getNb();
                valueF = String.valueOf(mDataFggrwth.get(String.valueOf(times.get(p))).getNb());
                // Only the first and last indexes feed the change, and a missing or non-positive
                // count at either end leaves that end at 0. With a single graph time, only
                // firstValue is set.
                if(p == 0) {
                    firstValue = mDataFggrwth.get(String.valueOf(times.get(p))).getNb();
                } else if (p == times.size()-1) {
                    lastValue = mDataFggrwth.get(String.valueOf(times.get(p))).getNb();
                }
            }
            pointsToDate.put(p, Date.convertTimestampLongToDateString(times.get(p), "MM/dd", mContext));
            // x is the index rather than the timestamp, so the points are evenly spaced and
            // pointsToDate supplies their labels.
            entries.add(new Entry(p, v));

            Map<String, String> tableColumns = new HashMap<>();
            tableColumns.put(WidgetFollowingGrowth.tableColumns[0], date);
            tableColumns.put(WidgetFollowingGrowth.tableColumns[1], valueF);
            tableData.add(tableColumns);
        }

        LineDataSet dataSet = new LineDataSet(entries, "Followings");
        dataSet.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_blue));
        dataSet.setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_main));
        if(mChartDetail != null) {
            dataSet.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
            dataSet.setDrawHorizontalHighlightIndicator(false);
            dataSet.setHighlightLineWidth(1f);
        }

        // For example, first 1200 and last 1150 give "-50", so mSign becomes "-".
        mEvol = String.valueOf(lastValue - firstValue);

        // A zero change shows no sign.
        mSign = "";
        if(lastValue - firstValue > 0) {
            mSign = "+";
        } else if(lastValue - firstValue < 0) {
            mSign = "-";
        }
        // The sign is added separately, and the absolute value is formatted with the default
        // locale's grouping, e.g. a change of 2500 shows as "+2,500" in an English locale.
        mEvol = mSign+ NumberFormat.getInstance().format(Math.abs(Double.parseDouble(mEvol)));

        return dataSet;
    }

    @Override
    public String getEvol() {
        return mEvol;
    }

    @Override
    public void setBlockStrings() {
        if(mLabel != null && mTVLabel != null) {
            mTVLabel.setText(mLabel);
        }
        if(mTVEvol != null) {
            mTVEvol.setText(getEvol());
        }
    }

    private void addFormatter(){

        IAxisValueFormatter dateAxisFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The axis value is truncated to an int to find its label; positions with no point
                // show an empty string.
                return pointsToDate.containsKey((int) value) ? pointsToDate.get((int) value) : "";
            }
        };

        IAxisValueFormatter numberAxisFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return Str.getPrettyNumber((double) value, false);
            }
        };

        if (mChart != null) {
            XAxis xAxis = mChart.getXAxis();
            // Granularity 1 keeps x labels on whole indexes, which match pointsToDate's keys.
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(dateAxisFormatter);
        }

        if (mChartDetail != null) {
            XAxis xAxis = mChartDetail.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(dateAxisFormatter);

            YAxis yAxis = mChartDetail.getAxisLeft();
            // Only the detail chart gets abbreviated y-axis numbers from Str.getPrettyNumber.
            yAxis.setValueFormatter(numberAxisFormatter);
            yAxis.setGranularity(1f);
        }

    }

}
