/*
 * Builds a line chart of media counts for one hashtag, identified by mIdHash, over the selected
 * period, plus a date/value table and a signed change text. The flow is run() → getLineData() →
 * chart data, axis formatters, text views. The graph times come from the widget base class, using
 * a day count from StatsConfig. Each count is rounded, table values get locale grouping, and the
 * change uses the inherited min and max fields.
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
import com.fentalor.iconosquare.library.models.base.HashtagStats;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.LineChart;
import com.fentalor.iconosquare.library.stats.chart.LineChartDetail;
import com.fentalor.iconosquare.library.stats.chart.LineChartInterface;
import com.fentalor.iconosquare.library.stats.chart.LineDataSet;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetHashtagGrowth extends Widget implements LineChartInterface {

    public static String[] tableColumns = new String[]{
            "Date",
            "Media"
    };

    /**
     * Id of the hashtag whose stats are queried; it stays 0 until a constructor sets it.
     */
    long mIdHash = 0;
    LineChart mChart;
    LineChartDetail mChartDetail;
    public LineData mLineData;
    TextViewCustom mTVLabel, mTVEvol;
    String mLabel = "", mEvol = "", mSign = "";
    public Map<Integer, String> pointsToDate;
    public ArrayList<Map<String, String>> tableData;
    String mPeriod;

    /**
     * Each constructor sets only one chart field; the other stays null, and every chart step
     * checks for null.
     */
    public WidgetHashtagGrowth(Context context, long idHash, LineChart chart, String label, TextViewCustom tvLabel, TextViewCustom tvEvol) {
        super(context);
        mChart = chart;
        mIdHash = idHash;
        mLabel = label;
        mTVLabel = tvLabel;
        mTVEvol = tvEvol;
        mPeriod = "30D";
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }

    public WidgetHashtagGrowth(Context context, long idHash, LineChartDetail chart, String label, TextViewCustom tvLabel, TextViewCustom tvEvol) {
        super(context);
        mChartDetail = chart;
        mIdHash = idHash;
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
        // getLineData must come first, because it fills pointsToDate for the formatters and mEvol
        // for the change text.
        mLineData = new LineData(getLineData());

        if(mChart != null) {
            mChart.setData(mLineData);
        }
        if(mChartDetail != null) {
            mChartDetail.setData(mLineData);
        }

        addFormatter();
        setBlockStrings();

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

        List<Entry> entries = new ArrayList<>();

        // The day count for the graph times and the query's lower bound are both derived from
        // mPeriod through StatsConfig.
        ArrayList<Long> times = this.getGraphTimes(StatsConfig.getDiffDaysFromPeriod(mPeriod));
        long mMinTimestamp = StatsConfig.getMinTimestampForPeriod(mPeriod);
        // Results are keyed by the timestamp as a decimal string, matching the String.valueOf
        // lookups below.
        Map<String, HashtagStats> mDataUcptns = application.getDatabase().getHashtagStatsDAO().getByTypeAndCompteAndHashAndDate("hashtag_growth", application.getCompte().getId(), mIdHash, mMinTimestamp);
        for (int p = 0; p < times.size(); p++) {
            String value = "0";
            long v = 0;
            String date = Date.convertTimestampLongToDateString(times.get(p), "dd MMM yyyy", mContext);
            // A time with no stored row, or with a count of zero or less, is plotted and listed as
            // 0.
            if(mDataUcptns.containsKey(String.valueOf(times.get(p))) && mDataUcptns.get(String.valueOf(times.get(p))).getNb() > 0) {
                // Counts are rounded to whole numbers before plotting, so value always parses as a
                // long below.
                v = Math.round(mDataUcptns.get(String.valueOf(times.get(p))).getNb());
                value = String.valueOf(v);
                // min and max hold the first and last counts, not the extremes. They are written
                // only when that end has a positive count; otherwise they keep their previous
                // value.
                if(p == 0) {
                    min = v;
                } else if (p == times.size()-1) {
                    max = v;
                }
            }
            pointsToDate.put(p, Date.convertTimestampLongToDateString(times.get(p), "MM/dd", mContext));
            // x is the index, so pointsToDate supplies the date labels.
            entries.add(new Entry(p, v));

            Map<String, String> tableColumns = new HashMap<>();
            tableColumns.put(WidgetHashtagGrowth.tableColumns[0], date);
            // The table shows the count with locale grouping, e.g. 12000 as "12,000" in an English
            // locale.
            tableColumns.put(WidgetHashtagGrowth.tableColumns[1], NumberFormat.getInstance().format(Long.parseLong(value)));
            tableData.add(tableColumns);
        }

        LineDataSet dataSet = new LineDataSet(entries, "Media");
        dataSet.setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_main));
        dataSet.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_blue));

        // Highlight styling is applied only when drawing on the detail chart.
        if(mChartDetail != null) {
            dataSet.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_light));
            dataSet.setDrawHorizontalHighlightIndicator(false);
            dataSet.setHighlightLineWidth(1f);
        }

        // For example, first 40 and last 55 give "+15". A zero change shows no sign.
        mEvol = String.valueOf(max - min);
        mSign = "";

        if(max - min > 0) {
            mSign = "+";
        } else if(max - min < 0) {
            mSign = "-";
        }
        // The absolute difference is formatted and the sign prepended, so -1500 becomes "-1,500"
        // in an English locale.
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
                // get an empty string.
                return pointsToDate.containsKey((int) value) ? pointsToDate.get((int) value) : "";
            }
        };

        if (mChart != null) {
            XAxis xAxis = mChart.getXAxis();
            // Granularity 1 keeps labels on whole indexes, which match pointsToDate's keys.
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(dateAxisFormatter);
        }

        if (mChartDetail != null) {
            XAxis xAxis = mChartDetail.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(dateAxisFormatter);

            // The y axis keeps its default labels; setting only granularity 1 keeps ticks on whole
            // counts.
            YAxis yAxis = mChartDetail.getAxisLeft();
            yAxis.setGranularity(1f);
        }

    }

}
