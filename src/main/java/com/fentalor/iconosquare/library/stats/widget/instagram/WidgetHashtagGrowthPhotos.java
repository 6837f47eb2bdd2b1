/*
 * Charts a hashtag's daily photo counts over a selectable period (30 days by default) on either a
 * compact LineChart or a LineChartDetail, depending on which constructor was used. run() calls
 * getLineData() to read the stored hashtag history, build the entries, the index-to-date labels
 * and the table rows, and compute the first-to-last evolution. It then installs the x-axis
 * formatter and writes the label and evolution into the text views. setPeriod() affects only later
 * run() calls.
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
public class WidgetHashtagGrowthPhotos extends Widget implements LineChartInterface {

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
     * Column keys for tableData; the header row repeats them as values. The array is static and
     * shared by all instances.
     */
    public static String[] tableColumns = new String[]{"Date", "Photos"};
    /**
     * Header at index 0, then one row per graph time; cleared and refilled by getLineData().
     */
    public ArrayList<Map<String,String>> tableData;
    /**
     * X index to "MM/dd" label, used by the axis formatter.
     */
    public Map<Integer,String> pointsToDate;


    /**
     * Only mChart is set here, so mChartDetail stays null and every detail-chart call is skipped.
     */
    public WidgetHashtagGrowthPhotos(Context pContext, long pIdHash, LineChart pChart, String pLabel, TextViewCustom pTVLabel, TextViewCustom pTVEvol) {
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
     * Only mChartDetail is set here; getLineData() then adds highlight settings to the data set.
     */
    public WidgetHashtagGrowthPhotos(Context pContext, long pIdHash, LineChartDetail pChartDetail, String pLabel, TextViewCustom pTVLabel, TextViewCustom pTVEvol) {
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
     * The evolution text is set inside getLineData(), so setBlockStrings() must come after it.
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

        tableData.clear();
        // column headers used in tableData
        Map<String, String> mapFirst = new HashMap<>();
        for (int i = 0; i < tableColumns.length; i++) {
            mapFirst.put(tableColumns[i], tableColumns[i]);
        }
        tableData.add(mapFirst);


        List<Entry> values = new ArrayList<>();

        // The period maps to a day count, and getGraphTimes from the superclass turns it into one
        // timestamp per point.
        long diffInDays = StatsConfig.getDiffDaysFromPeriod(mPeriod);
        ArrayList<Long> times = this.getGraphTimes(diffInDays);

        long timestampMin = StatsConfig.getMinTimestampForPeriod(mPeriod);
        // Results are keyed by the timestamp as a string, matching the String.valueOf lookups
        // below.
        Map<String, HashtagStats> mHashtagStatsMap = iApplication.getDatabase().getHashtagStatsDAO().getByTypeAndCompteAndHashAndDate("hashtag_history", iApplication.getCompte().getId(), mIdHash, timestampMin);

        for (int i = 0; i < times.size(); i++) {
            String dateString2 = Date.convertTimestampLongToDateString(times.get(i), "dd MMM yyyy", mContext);
            String dateString;
            long total = 0;
            // A missing row, or a row whose getM() is not positive, gives 0 for that day;
            // otherwise the photo value is rounded.
            if ((mHashtagStatsMap.containsKey(String.valueOf(times.get(i)))) && (mHashtagStatsMap.get(String.valueOf(times.get(i))).getM() > 0)) {
                total = Math.round(mHashtagStatsMap.get(String.valueOf(times.get(i))).getPho());
                dateString = String.valueOf(total);
                // The inherited min and max change only when the first or last point has data, so
                // a missing end keeps its earlier value.
                if (i == 0) {
                    min = total;
                } else if (i == times.size() - 1) {
                    max = total;
                }
            } else {
                dateString = "0";
            }
            pointsToDate.put(i, Date.convertTimestampLongToDateString(times.get(i), "MM/dd", mContext));
            long pointX = Long.parseLong(dateString);
            // x is the position i; the date for it lives in pointsToDate.
            values.add(new Entry(i, pointX));

            Map<String, String> map = new HashMap<>();
            String[] tabVal = new String[2];
            tabVal[0] = dateString2;
            // Locale-formatted count, e.g. 5000 shows as "5,000" in an English locale.
            tabVal[1] = NumberFormat.getInstance().format(Long.parseLong(dateString));
            for (int i2 = 0; i2 < tableColumns.length; i2++) {
                map.put(tableColumns[i2], tabVal[i2]);
            }
            tableData.add(map);
        }


        LineDataSet set;
        set = new LineDataSet(values, "Photos");
        set.setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_main));

        // Fill gradient
        set.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_blue));

        // highlight settings for the detail chart
        if (mChartDetail != null) {
            set.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_light));
            set.setDrawHorizontalHighlightIndicator(false);
            set.setHighlightLineWidth(1f);
        }

        // evolution between the first and the last point
        long evol = max - min;
        // The sign is reset first, so a zero change leaves it empty.
        mSign = "";
        if (evol > 0) {
            mSign = "+";
        } else if (evol < 0) {
            mSign = "-";
        }
        mEvol = String.valueOf(evol);
        // Example: first 40 and last 52 give evol 12 and mEvol "+12"; the absolute value is
        // formatted so a negative change shows one minus, not two.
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
                // The int cast maps the axis position to a point index; positions with no label
                // show an empty string.
                return pointsToDate.containsKey((int)value)?pointsToDate.get((int)value):"";
            }
        };
        if(mChart != null){
            XAxis xAxis = mChart.getXAxis();
            // Granularity 1 stops labels from landing between indices, where no pointsToDate key
            // exists.
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(xAxisFormatter);
        }
        if(mChartDetail != null){
            XAxis xAxis = mChartDetail.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(xAxisFormatter);
            // The detail chart's left axis also steps by whole numbers, matching the integer
            // counts.
            mChartDetail.getAxisLeft().setGranularity(1f);
        }

    }
}
