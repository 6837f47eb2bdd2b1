/*
 * Builds a line of a hashtag's daily carousel counts (30 days unless setPeriod() changes it) from
 * the local hashtag history store and hands it to whichever chart the constructor received, a
 * LineChart or a LineChartDetail. run() drives the sequence. getLineData() reads the stored stats
 * and fills the chart entries, the per-index date labels in pointsToDate and the table rows in
 * tableData, then builds the evolution string. addFormatter() makes the x axis show those labels,
 * and setBlockStrings() copies the label and evolution into the text views. A new period only
 * shows after the next run().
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

@SuppressWarnings("unused")
public class WidgetHashtagGrowthCarousels extends Widget implements LineChartInterface {

    public LineData mLineData;
    LineChart mChart;
    TextViewCustom mTVLabel;
    TextViewCustom mTVEvol;
    LineChartDetail mChartDetail;
    String mPeriod;
    long mIdHash = 0;
    String mLabel = "";
    String mEvol = "";
    String mSign = "";
    /**
     * Keys for every tableData row; the header row maps each name to itself. The array is static,
     * so all instances share it.
     */
    public static String[] tableColumns = new String[]{"Date", "Carousels"};
    /**
     * Row 0 is the header, then one row per graph time in order; rebuilt on each getLineData()
     * call.
     */
    public ArrayList<Map<String,String>> tableData;
    /**
     * Maps an x index to an "MM/dd" label, read by the axis formatter from addFormatter().
     */
    public Map<Integer,String> pointsToDate;


    /**
     * Each constructor sets only one of mChart and mChartDetail, which is why every chart call
     * below checks for null.
     */
    public WidgetHashtagGrowthCarousels(Context pContext, long pIdHash, LineChart pChart, String pLabel, TextViewCustom pTVLabel, TextViewCustom pTVEvol) {
        super(pContext);
        mChart = pChart;
        mIdHash = pIdHash;
        mLabel = pLabel;
        mTVLabel = pTVLabel;
        mTVEvol = pTVEvol;
        mPeriod = "30D";
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }

    /**
     * With this chart present, getLineData() also adds highlight styling to the data set.
     */
    public WidgetHashtagGrowthCarousels(Context pContext, long pIdHash, LineChartDetail pChartDetail, String pLabel, TextViewCustom pTVLabel, TextViewCustom pTVEvol) {
        super(pContext);
        mChartDetail = pChartDetail;
        mIdHash = pIdHash;
        mLabel = pLabel;
        mTVLabel = pTVLabel;
        mTVEvol = pTVEvol;
        mPeriod = "30D";
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }

    public void setPeriod(String pPeriod) {
        this.mPeriod = pPeriod;
    }

    /**
     * getLineData() has to run before setBlockStrings(), because it computes the mEvol text that
     * the evolution view shows.
     */
    public void run() {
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


    /* Get the data that are set on the charts. */
    public LineDataSet getLineData() {

        IconosquareApplication iApplication = IconosquareApplication.from(mContext);

        // column headers used in tableData
        Map<String, String> mapFirst = new HashMap<>();
        for (int i = 0; i < tableColumns.length; i++) {
            mapFirst.put(tableColumns[i], tableColumns[i]);
        }
        tableData.clear();
        tableData.add(mapFirst);


        List<Entry> values = new ArrayList<>();

        // The period string gives a day count, and the superclass turns it into the timestamps,
        // one per x index.
        long diffInDays = StatsConfig.getDiffDaysFromPeriod(mPeriod);
        ArrayList<Long> times = this.getGraphTimes(diffInDays);

        long timestampMin = StatsConfig.getMinTimestampForPeriod(mPeriod);
        // Rows come back keyed by timestamp as a decimal string, so each graph time is looked up
        // through String.valueOf.
        Map<String, HashtagStats> mHashtagStatsMap = iApplication.getDatabase().getHashtagStatsDAO().getByTypeAndCompteAndHashAndDate("hashtag_history", iApplication.getCompte().getId(), mIdHash, timestampMin);

        for (int i = 0; i < times.size(); i++) {
            String dateStringTV = Date.convertTimestampLongToDateString(times.get(i), "dd MMM yyyy", mContext);
            String dateString;
            long total = 0;
            // A day counts only if a row exists and its getM() is positive; otherwise both the
            // point and the table cell are 0. The carousel value is rounded to a whole number.
            if ((mHashtagStatsMap.containsKey(String.valueOf(times.get(i)))) && (mHashtagStatsMap.get(String.valueOf(times.get(i))).getM() > 0)) {
                total = Math.round(mHashtagStatsMap.get(String.valueOf(times.get(i))).getCar());
                dateString = String.valueOf(total);
                // min and max are inherited fields, set only when the first or last point has
                // data; otherwise they keep their previous values.
                if (i == 0) {
                    min = total;
                } else if (i == times.size() - 1) {
                    max = total;
                }
            } else {
                dateString = "0";
            }
            pointsToDate.put(i, Date.convertTimestampLongToDateString(times.get(i), "MM/dd", mContext));
            // The entry's x is the index i, not the timestamp, so pointsToDate is what maps it
            // back to a date.
            long pointX = Long.parseLong(dateString);
            values.add(new Entry(i, pointX));

            Map<String, String> map = new HashMap<>();
            String[] tabVal = new String[2];
            tabVal[0] = dateStringTV;
            // Uses the default locale, e.g. 1234 becomes "1,234" in an English locale.
            tabVal[1] = NumberFormat.getInstance().format(Long.parseLong(dateString));
            for (int i2 = 0; i2 < tableColumns.length; i2++) {
                map.put(tableColumns[i2], tabVal[i2]);
            }
            tableData.add(map);
        }


        LineDataSet set;
        set = new LineDataSet(values, "Videos");
        set.setColor(ContextCompat.getColor(mContext, R.color.v2bb_turquoise_main));

        // Fill gradient
        set.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_purple));

        // highlight settings for the detail chart
        if (mChartDetail != null) {
            set.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_light));
            set.setDrawHorizontalHighlightIndicator(false);
            set.setHighlightLineWidth(1f);
        }

        // evolution between the first and the last point
        long evol = max - min;
        if (evol > 0) {
            mSign = "+";
        } else if (evol < 0) {
            mSign = "-";
        } else {
            mSign = "";
        }
        mEvol = String.valueOf(evol);
        // Formatting the absolute value keeps the number's own minus from doubling the explicit
        // sign.
        mEvol = mSign + NumberFormat.getInstance().format(Math.abs(Double.parseDouble(mEvol)));

        return set;
    }

    public String getEvol() {
        return mEvol;
    }

    public void setBlockStrings() {
        if (mLabel != null && mTVLabel != null) {
            mTVLabel.setText(mLabel);
        }
        if (mTVEvol != null) {
            mTVEvol.setText(this.getEvol());
        }
    }

    @SuppressWarnings("SpellCheckingInspection")
    private void addFormatter() {
        IAxisValueFormatter xAxisFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The axis passes float positions; the int cast picks the point index, and a
                // position with no label shows an empty string.
                return pointsToDate.containsKey((int)value)?pointsToDate.get((int)value):"";
            }
        };
        if(mChart != null){
            XAxis xAxis = mChart.getXAxis();
            // Granularity 1 keeps labels on whole indices, so each one matches a pointsToDate key.
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(xAxisFormatter);
        }
        if(mChartDetail != null){
            XAxis xAxis = mChartDetail.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(xAxisFormatter);
            // Whole steps on the left axis suit the integer counts in the detail chart.
            mChartDetail.getAxisLeft().setGranularity(1f);
        }

    }
}
