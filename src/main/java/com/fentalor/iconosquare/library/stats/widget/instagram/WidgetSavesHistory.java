/*
 * Builds a line chart of daily saves for the current account, a matching table and an evolution
 * figure, for either a compact chart or a detail chart. run() calls getLineData(), which reads
 * stored stats for each day of the chosen period, keeps only days above zero as consecutive chart
 * points, and fills pointsToDate, tableData and mEvol as it goes. run() then hands the data to
 * whichever chart was given, installs the x-axis formatter that turns point indices back into
 * dates, and writes the label and evolution into the two text views. setPeriod() must come before
 * run(), since getLineData() reads the period.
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

public class WidgetSavesHistory extends Widget implements LineChartInterface {

    /**
     * Column keys for each table row; the first row added to tableData maps each key to itself so
     * it serves as the header.
     */
    public static String[] tableColumns = new String[]{
            "Date",
            "Saves" };

    LineChart mChart;
    LineChartDetail mChartDetail;
    String mLabel = "";
    TextViewCustom mTVLabel, mTVEvol;
    public LineData mLineData;
    String mEvol = "";
    String mSign = "";
    String mPeriod = "";
    /**
     * Keys are chart x positions, not days: because days with no saves are skipped, point 3 may be
     * the fifth day of the period.
     */
    public Map<Integer, String> pointsToDate;
    public ArrayList<Map<String, String>> tableData;


    public WidgetSavesHistory(Context context, LineChart chart, String label, TextViewCustom tvLabel, TextViewCustom tvEvol) {
        super(context);
        this.mChart = chart;
        this.mLabel = label;
        this.mTVLabel = tvLabel;
        this.mTVEvol = tvEvol;
        // Default period used when setPeriod() is not called before run().
        this.mPeriod = "30D";
        pointsToDate = new HashMap<Integer, String>();
        tableData = new ArrayList<Map<String, String>>();
    }

    public WidgetSavesHistory(Context context, LineChartDetail chart, String label, TextViewCustom tvLabel, TextViewCustom tvEvol) {
        super(context);
        this.mChartDetail = chart;
        this.mLabel = label;
        this.mTVLabel = tvLabel;
        this.mTVEvol = tvEvol;
        this.mPeriod = "30D";
        pointsToDate = new HashMap<Integer, String>();
        tableData = new ArrayList<Map<String, String>>();
    }

    public void setPeriod(String period) {
        this.mPeriod = period;
    }

    @Override
    public void run() {

        // getLineData() returns null when no day had saves; the charts then keep whatever data
        // they had, but the text views are still refreshed below.
        LineDataSet lineDataSet = getLineData();
        if (lineDataSet != null) {
            mLineData = new LineData(lineDataSet);
            if (mLineData != null && mLineData.getDataSetCount() > 0) {

                if (mChart != null) {
                    mChart.setData(mLineData);
                }
                if (mChartDetail != null) {
                    mChartDetail.setData(mLineData);
                }
                // The formatter reads pointsToDate when labels are drawn, not when it is
                // installed, so it sees the map as getLineData() left it.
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


    @Override
    public LineDataSet getLineData() {

        IconosquareApplication iconosquareApplication = IconosquareApplication.from(mContext);

        Map<String, String> dateRowData = new HashMap<String, String>();
        for(int i = 0; i<tableColumns.length; i++){
            dateRowData.put(tableColumns[i], tableColumns[i]);
        }
        tableData.add(dateRowData);

        List<Entry> entries = new ArrayList<>();

        // The day window of the period as the date helper counts it (it also knows LW and LM).
        long[] periodTimestamps = Date.getPeriodTimestamps(mContext, mPeriod);
        ArrayList<Long> times = Date.getGraphTimes(mContext, periodTimestamps[0], periodTimestamps[1]);
        // Only the start timestamp limits the query; each day in times is then looked up in the
        // result by its timestamp as a string.
        long minTimestamp = periodTimestamps[0];
        Map<String, StatsMediaIGB> statsByDate = iconosquareApplication.getDatabase().getStatsMediaIGBDAO()
                .getByGraphAndCompteAndDate("reach_history", iconosquareApplication.getCompte().getId(), minTimestamp);
        int nbPoints = 0;
        for (int t = 0; t < times.size(); t++) {

            String dateRow = Date.convertTimestampLongToDateString(times.get(t), "dd MMM yyyy", mContext);

            long nbSaves = 0;
            String nbSavesFormatted = "0";

            // A missing day and a stored zero are treated alike: both leave nbSaves at 0, so the
            // day is dropped below.
            if (statsByDate.containsKey(String.valueOf(times.get(t))) && statsByDate.get(String.valueOf(times.get(t))).getNb() > 0) {
                nbSaves = (long)statsByDate.get(String.valueOf(times.get(t))).getNb();
                nbSavesFormatted = NumberFormat.getInstance().format(nbSaves);
                // min and max (inherited from Widget) take the first and last day of the window,
                // and only if those days have saves; e.g. 12 on the first day and 20 on the last
                // give an evolution of +8.
                if (t == 0) {
                    min = nbSaves;
                } else if (t == times.size() - 1) {
                    max = nbSaves;
                }
            }

            // Only days with saves become points, so nbPoints counts kept days and the x values
            // stay gapless.
            if(nbSaves > 0){
                pointsToDate.put(nbPoints, Date.convertTimestampLongToDateString(times.get(t), "MM/dd", mContext));

                entries.add(new Entry(nbPoints, nbSaves));

                Map<String, String> tmpMap =  new HashMap<>();
                tmpMap.put(tableColumns[0], dateRow);
                tmpMap.put(tableColumns[1], nbSavesFormatted);

                tableData.add(tmpMap);
                nbPoints++;
            }

        }

        if (entries.size() > 0) {
            LineDataSet dataSet = new LineDataSet(entries, "Views");
            dataSet.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_green));
            dataSet.setColor(ContextCompat.getColor(mContext, R.color.v2bb_green_main));

            // A one-point line has no segment to draw, so circles are turned on to make the lone
            // value visible.
            if (entries.size() == 1) {
                dataSet.setDrawCircles(true);
                dataSet.setCircleColor(ContextCompat.getColor(mContext, R.color.v2bb_green_main));
                dataSet.setCircleRadius(Views.convertDpToPx(2, mContext));
            }
            if (mChartDetail != null) {
                dataSet.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
                dataSet.setDrawHorizontalHighlightIndicator(false);
                dataSet.setHighlightLineWidth(1f);
            }

            // evol uses min and max as they stand, so if an end day had no saves the value held
            // from before is used for that end.
            long evol = max - min;
            // At zero mSign is left as it was; on a first run it is empty and the text is just
            // "0".
            if (evol > 0) {
                mSign = "+";
            } else if (evol < 0) {
                mSign = "-";
            }

            mEvol = String.valueOf(evol);
            // The number is re-parsed, its absolute value formatted with the locale's grouping and
            // the sign prefixed: -1500 becomes "-1,500" in an English locale.
            mEvol = mSign + NumberFormat.getInstance().format(Math.abs(Double.parseDouble(mEvol)));

            return dataSet;
        }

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
        if (mTVEvol != null) {
            mTVEvol.setText(getEvol());
        }
    }

    private void addFormatter(){

        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The float position is truncated to an int key; positions with no point, such as
                // past either end, get an empty label.
                if(pointsToDate.containsKey((int)value)){
                    return pointsToDate.get((int)value);
                } else return "";
            }
        };

        if(mChart != null){

            XAxis xAxis =  mChart.getXAxis();
            // Granularity 1 keeps labels at whole positions, so truncation never gives two labels
            // the same key.
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(formatter);

        }

        if(mChartDetail != null){

            XAxis xAxis =  mChartDetail.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(formatter);

            YAxis leftAxis = mChartDetail.getAxisLeft();
            // Whole-number steps on the detail chart's left axis, since saves are counts.
            leftAxis.setGranularity(1f);

        }

    }

}
