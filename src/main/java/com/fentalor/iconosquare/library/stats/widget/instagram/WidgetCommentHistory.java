/*
 * Builds a daily line chart of comment counts for the current account over a chosen period, fills
 * a date-and-count table alongside it, and computes the change from the first day to the last. run
 * drives the work: getLineData reads the stored stats, builds chart entries and table rows and
 * sets the change text, then run hands the data to whichever chart the constructor received,
 * installs x-axis labels and writes the text views. pointsToDate is written while the data is
 * built and read by the axis formatter, so labels depend on getLineData having run. The period
 * starts as "30D", and setPeriod must come before run to change it.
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
import com.fentalor.iconosquare.library.models.base.StatsMedia;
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

public class WidgetCommentHistory extends  Widget implements LineChartInterface{
    
    String mLabel = "";
    String mSign = "";
    /**
     * Empty until a run finds at least one day with comments; a later run with no such day leaves
     * the previous text in place.
     */
    String mEvol = "";
    LineChart mChart;
    LineChartDetail mChartDetail;
    TextViewCustom mTVLabel;
    TextViewCustom mTVEvol;
    /**
     * Maps each plotted x index to its "MM/dd" date. Indexes count only days with comments, so
     * empty days are skipped rather than drawn as zero.
     */
    public Map<Integer, String> pointsToDate;
    public ArrayList<Map<String, String>> tableData;
    public LineData mLineData;
    String mPeriod;

    public static String[] tableColumns = { "Date", "Comments" };

    /**
     * Each constructor sets only one of mChart and mChartDetail; the other stays null, and every
     * chart step checks which one is present.
     */
    public WidgetCommentHistory(Context context, LineChart chart, String label, TextViewCustom tvLabel, TextViewCustom tvEvol) {
        super(context);
        mChart = chart;
        mLabel = label;
        mTVLabel = tvLabel;
        mTVEvol = tvEvol;
        mPeriod = "30D";
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }
    
    public WidgetCommentHistory(Context context, LineChartDetail chartDetail, String label, TextViewCustom tvLabel, TextViewCustom tvEvol) {
        super(context);
        mChartDetail = chartDetail;
        mLabel = label;
        mTVLabel = tvLabel;
        mTVEvol = tvEvol;
        mPeriod = "30D";
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }

    public void setPeriod(String period){
        mPeriod = period;
    }

    /**
     * Chart data and axis labels are set only when at least one day had comments, but the label
     * and change text are written in every case.
     */
    public void run(){
        LineDataSet lineDataSet = getLineData();
        if(lineDataSet != null){
            mLineData = new LineData(lineDataSet);
            if(mLineData != null && mLineData.getDataSetCount() >0){
                if(mChart != null){
                    mChart.setData(mLineData);
                }
                if(mChartDetail != null){
                    mChartDetail.setData(mLineData);
                }
                addFormatter();

                if(mChart != null) {
                    mChart.changeVP();
                }
                if(mChartDetail != null) {
                    mChartDetail.changeVP();
                }
            }
        }

        setBlockStrings();
    }

    public LineDataSet getLineData() {
        IconosquareApplication iconosquareApplication = IconosquareApplication.from(mContext);

        Map<String, String> headerData = new HashMap<>();
        for (int i = 0; i < tableColumns.length; i++) {
            headerData.put(tableColumns[i], tableColumns[i]);
        }
        // The first row is the header, with each column name mapped to itself. Rows from an
        // earlier run are cleared first.
        tableData.clear();
        tableData.add(headerData);

        List<Entry> entries = new ArrayList<Entry>();

        // Index 0 is the period start and index 1 the end; getGraphTimes supplies the day
        // timestamps between them, and the stored stats are looked up by each timestamp turned
        // into a string.
        long[] periodTimestamps = Date.getPeriodTimestamps(mContext, mPeriod);
        ArrayList<Long> datesTimestamps = Date.getGraphTimes(mContext, periodTimestamps[0], periodTimestamps[1]);
        Map<String, StatsMedia> statsInDb = iconosquareApplication.getDatabase().getStatsMediaDAO().getByGraphAndCompteAndDate("media_history", iconosquareApplication.getCompte().getId(), periodTimestamps[0]);
        int stockIncrement = 0;
        // min and max are inherited from Widget. Here min ends up as the first day's count and max
        // as the last day's count, not the smallest and largest; each stays 0 when its day has no
        // comments.
        min = 0L;
        max = 0L;
        for (int dateIndex = 0; dateIndex < datesTimestamps.size(); dateIndex++) {
            long total = 0;
            String tableTotalValue;
            String tableDateValue = Date.convertTimestampLongToDateString(datesTimestamps.get(dateIndex), "dd MMM yyyy", mContext);
            // A day counts only if it has a stored record with a count above zero.
            if(statsInDb.containsKey(String.valueOf(datesTimestamps.get(dateIndex))) && statsInDb.get(String.valueOf(datesTimestamps.get(dateIndex))).getC() > 0) {
                total = statsInDb.get(String.valueOf(datesTimestamps.get(dateIndex))).getC();
                tableTotalValue = String.valueOf(statsInDb.get(String.valueOf(datesTimestamps.get(dateIndex))).getC());
                if(dateIndex == 0){
                    min = statsInDb.get(String.valueOf(datesTimestamps.get(dateIndex))).getC();
                }else if(dateIndex == datesTimestamps.size()-1){
                    max = statsInDb.get(String.valueOf(datesTimestamps.get(dateIndex))).getC();
                }
            } else {
                tableTotalValue = "0";
            }
            // Example: daily counts 5, 0, 7 give entries (0, 5) and (1, 7); the middle day gets no
            // point and no table row.
            if(total > 0){
                pointsToDate.put(stockIncrement, Date.convertTimestampLongToDateString(datesTimestamps.get(dateIndex),"MM/dd",mContext));
                entries.add(new Entry(stockIncrement, total));
                Map<String, String> data = new HashMap<>();
                data.put(tableColumns[0], tableDateValue);
                data.put(tableColumns[1], tableTotalValue);
                tableData.add(data);
                stockIncrement++;
            }
        }

        if(entries.size() > 0) {
            LineDataSet detailSet = new LineDataSet(entries, "Comments");
            detailSet.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_orange));
            detailSet.setColor(ContextCompat.getColor(mContext, R.color.v2bb_orange_main));
            // Only the detail chart gets the highlight style: a grey vertical line one unit wide
            // and no horizontal line.
            if(mChartDetail != null) {//detail chart = scrub case
                detailSet.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
                detailSet.setDrawHorizontalHighlightIndicator(false);
                detailSet.setHighlightLineWidth(1);
            }

            // For example, a first day of 12 and a last day of 20 gives "+8", and the reverse
            // gives "-8". A difference of zero has no sign.
            long evol = max - min;
            if(evol > 0){
                mSign = "+";
            }else if(evol < 0){
                mSign = "-";
            }else{
                mSign = "";
            }
            mEvol = String.valueOf(evol);
            // The sign goes in front of the absolute value formatted for the default locale, so a
            // change of -1500 becomes "-1,500" in an English locale.
            mEvol = mSign +NumberFormat.getInstance().format(Math.abs(Double.parseDouble(mEvol)));

            return detailSet;
        }

        // Null when no day in the period had comments; run then leaves both charts untouched.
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

    /**
     * Installs the same formatter on whichever chart is present. Granularity 1 keeps the x labels
     * on whole indexes; the detail chart also gets whole-number steps on its left axis.
     */
    private void addFormatter()
    {
        IAxisValueFormatter formatter = new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String d = "";
                // The x value is cast to int, so 2.0 looks up index 2; an index with no date gives
                // an empty label.
                if(pointsToDate.containsKey((int)value)){
                    d = pointsToDate.get((int)value);
                }

                return d;
            }

        };

        if(mChart != null) {
            XAxis chartXAxis = mChart.getXAxis();
            chartXAxis.setGranularity(1f);
            chartXAxis.setValueFormatter(formatter);
        }

        if(mChartDetail != null) {
            XAxis detailXAxis = mChartDetail.getXAxis();
            detailXAxis.setGranularity(1f);
            detailXAxis.setValueFormatter(formatter);
            mChartDetail.getAxisLeft().setGranularity(1f);
        }
    }
}
