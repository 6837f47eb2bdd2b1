/*
 * Builds a line chart of a hashtag's daily video counts over a period, together with a date and
 * count table and a signed first-to-last change string. run calls getLineData, which reads stored
 * hashtag_history stats for the current account and hashtag, fills pointsToDate and tableData, and
 * sets mEvol. It then passes the data to whichever chart the constructor received, attaches the
 * x-axis formatter that reads pointsToDate, and writes the label and change text. A day is tested
 * with getM() but plotted with getVid(), so a day whose getM() is zero plots 0 whatever its video
 * count.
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

public class WidgetHashtagGrowthVideos extends Widget implements LineChartInterface{

    /**
     * Column names used as keys in every row of tableData; the first row maps each name to itself
     * as a header.
     */
    public static String[] tableColumns = {"Date", "Videos"};
    public LineData mLineData;
    long mIdHash = 0;
    String mLabel = "";
    String mEvol = "";
    String mSign = "";
    LineChart mChart;
    TextViewCustom mTVLabel;
    TextViewCustom mTVEvol;
    String mPeriod;
    /**
     * Index-to-"MM/dd" labels written by getLineData and read by the x-axis formatter.
     */
    public Map<Integer, String> pointsToDate;
    /**
     * A header row followed by one row per day, each with a "dd MMM yyyy" date and a
     * locale-formatted video count.
     */
    public ArrayList<Map<String, String>> tableData;
    LineChartDetail mChartDetail;

    /**
     * Instantiates a new Widget.
     *
     * @param context  the context
     */
    public WidgetHashtagGrowthVideos(Context context, long idHash, LineChart chart, String label, TextViewCustom tvLabel, TextViewCustom tvEvol) {
        super(context);
        // Only mChart is filled here; mChartDetail stays null, which is why run and addFormatter
        // test each chart before using it.
        this.mChart = chart;
        this.mIdHash = idHash;
        this.mLabel = label;
        this.mTVLabel = tvLabel;
        this.mTVEvol = tvEvol;
        // Default period code for StatsConfig; setPeriod changes it for the next run.
        mPeriod = "30D";
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }

    public WidgetHashtagGrowthVideos(Context context, long idHash, LineChartDetail chart, String label, TextViewCustom tvLabel, TextViewCustom tvEvol) {
        super(context);
        // The detail variant sets only mChartDetail, which turns on highlight styling and
        // whole-number left-axis steps.
        this.mChartDetail = chart;
        this.mIdHash = idHash;
        this.mLabel = label;
        this.mTVLabel = tvLabel;
        this.mTVEvol = tvEvol;
        mPeriod = "30D";
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }

    /**
     * Sets the period of the widget.
     *
     * @param period the period
     */
    public void setPeriod(String period) {
        mPeriod = period;
    }

    @Override
    public void run() {
        // getLineData must come first, because the formatter needs pointsToDate and
        // setBlockStrings needs mEvol.
        mLineData = new LineData(getLineData());
        if (mChart != null) {
            mChart.setData(mLineData);
        }
        if (mChartDetail != null) {
            mChartDetail.setData(mLineData);
        }
        addFormatter();
        setBlockStrings();
        if (mChart != null) {
            mChart.changeVP();
        }
        if (mChartDetail != null) {
            mChartDetail.changeVP();
        }
    }

    @Override
    public LineDataSet getLineData() {
        IconosquareApplication app = IconosquareApplication.from(mContext);

        // The table is cleared and restarted with a header row mapping each column name to itself.
        tableData.clear();
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < tableColumns.length; i++) {
            map.put(tableColumns[i], tableColumns[i]);
        }
        tableData.add(map);

        List<Entry> values = new ArrayList<Entry>();
        // One timestamp per day of the period; its list position is the x value of that day's
        // point.
        ArrayList<Long> graphTime = getGraphTimes(StatsConfig.getDiffDaysFromPeriod(mPeriod));
        String date;
        String count;
        long minTS = StatsConfig.getMinTimestampForPeriod(mPeriod);
        // Stored stats for this account and hashtag from minTS onward, keyed by day timestamp as a
        // string.
        Map<String, HashtagStats> rel = app.getDatabase().getHashtagStatsDAO().getByTypeAndCompteAndHashAndDate("hashtag_history", app.getCompte().getId(), mIdHash, minTS);
        long currentEntry;
        // min and max are reset on each call, so the change reflects only this period.
        min = 0;
        max = 0;
        for (int i = 0; i < graphTime.size(); i++) {
            date = Date.convertTimestampLongToDateString(graphTime.get(i), "dd MMM yyyy", mContext);

            // Presence is decided by getM() above zero, but the value plotted is getVid() rounded,
            // so 4.5 videos becomes 5.
            if (rel.containsKey(String.valueOf(graphTime.get(i))) && rel.get(String.valueOf(graphTime.get(i))).getM() > 0) {
                currentEntry = Math.round(rel.get(String.valueOf(graphTime.get(i))).getVid());
                count = String.valueOf(currentEntry);

                // min comes only from the first day and max only from the last day, and only when
                // that day is present. Otherwise both stay 0, matching the plotted value.
                if (i == 0) {
                    min = currentEntry;
                } else if (i == graphTime.size() - 1) {
                    max = currentEntry;
                }

            } else {
                // Days without a qualifying row plot 0, so the line always has one point per
                // timestamp.
                currentEntry = (long) 0;
                count = "0";
            }

            // x-axis label stored under the same index as the Entry added below.
            pointsToDate.put(i, Date.convertTimestampLongToDateString(graphTime.get(i), "MM/dd", mContext));

            values.add(new Entry(i, currentEntry));

            //table
            Map<String, String> rowMap = new HashMap<>();
            rowMap.put(tableColumns[0], date);
            // count always holds a whole number, so parseLong succeeds; the default locale adds
            // grouping, so 1234 becomes "1,234" in English.
            rowMap.put(tableColumns[1], NumberFormat.getInstance().format(Long.parseLong(count)));
            tableData.add(rowMap);
        }

        LineDataSet set1 = new LineDataSet(values, "Videos");
        set1.setColor(ContextCompat.getColor(mContext, R.color.v2bb_purple_main));
        set1.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_purple));
        // Highlight line styling is applied only for the detail chart.
        if (mChartDetail != null) {
            set1.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_light));
            set1.setDrawHorizontalHighlightIndicator(false);
            set1.setHighlightLineWidth(1f);
        }

        // For example, 8 videos on the first day and 5 on the last give evol -3 and mEvol "-3",
        // while 5 then 8 gives "+3". An evol of 0 leaves mSign empty.
        long evol = max - min;
        mSign = "";
        if (evol > 0) {
            mSign = "+";
        } else if (evol < 0) {
            mSign = "-";
        }
        mEvol = String.valueOf(evol);
        // The absolute value is formatted and the sign is prepended separately, so a change of
        // -1200 shows as "-1,200" in English.
        mEvol = mSign + NumberFormat.getInstance().format(Math.abs(Double.parseDouble(mEvol)));
        return set1;
    }

    @Override
    public String getEvol() {
        return mEvol;
    }

    @Override
    public void setBlockStrings() {

        // The label is set only when both the text and its view exist; the change text depends
        // only on its view.
        if (mLabel != null) {
            if (mTVLabel != null) {
                mTVLabel.setText(mLabel);
            }
        }
        if (mTVEvol != null) {
            mTVEvol.setText(getEvol());
        }
    }

    /**
     * The formatter truncates each x value to an int index and looks up its "MM/dd" label,
     * returning an empty string for indices that are not stored.
     */
    private void addFormatter() {
        IAxisValueFormatter xAxisFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                String val = "";
                if (pointsToDate.containsKey((int)value)) {
                    val = pointsToDate.get((int) value);
                }
                return val;
            }
        };
        if (mChart != null) {
            XAxis xAxis = mChart.getXAxis();
            // Granularity 1 keeps labels on whole indices, one per day.
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(xAxisFormatter);
        }
        if (mChartDetail != null) {
            XAxis xAxis = mChartDetail.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(xAxisFormatter);
            // Whole-number steps on the left axis suit integer video counts.
            mChartDetail.getAxisLeft().setGranularity(1f);
        }
    }
}
