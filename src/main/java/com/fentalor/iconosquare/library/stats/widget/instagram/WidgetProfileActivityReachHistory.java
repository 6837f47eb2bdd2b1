/*
 * Draws one per-day metric, chosen by mKey, from stored business reach rows for a chosen period,
 * along with a label and an evolution text. setKey picks which stored number is read and which
 * colour is used, and setPeriod sets the date range; both belong before run. run calls
 * getLineData, which clears and refills pointsToDate and tableData, builds entries only for days
 * with a positive value and computes the evolution string. run then gives the data to the chart
 * the widget was built with, adds the axis formatter and calls changeVP, and it fills the label
 * and evolution views last.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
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
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetProfileActivityReachHistory extends Widget implements LineChartInterface{

    /**
     * Header names are reused as row keys; the second column holds the formatted count, not a
     * date.
     */
    static public String[] tableColumns = {"Date", "Count"};

    LineChart mChart;
    LineChartDetail mChartDetail;
    TextViewCustom mTVLabel;
    TextViewCustom mTVEvol;
    public LineData mLineData;
    public ArrayList<Map<String, String>> tableData;
    String mLabel = "";
    String mEvol = "";
    String mSign = "";
    /**
     * Empty until setKey is called; an unrecognised key makes every day read as 0, so no entries
     * are built.
     */
    String mKey = "";
    String mPeriod;

    public Map<Integer, String> pointsToDate;

    /**
     * Constructor for the compact chart, whose x axis gets a visible line and fixed bounds in
     * addFormatter. The period starts at "30D".
     */
    public WidgetProfileActivityReachHistory(Context context, LineChart chart, String label, TextViewCustom tv_Label, TextViewCustom tv_evol){
        super(context);
        mChart = chart;
        mLabel = label;
        mTVLabel = tv_Label;
        mTVEvol = tv_evol;
        mPeriod = "30D";
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<Map<String, String>>();
    }

    /**
     * Detail-chart variant; it differs only in highlight styling and a whole-step left axis.
     */
    public WidgetProfileActivityReachHistory(Context context, LineChartDetail chart, String label, TextViewCustom tv_label, TextViewCustom tv_evol){
        super(context);
        mChartDetail = chart;
        mLabel = label;
        mTVLabel = tv_label;
        mTVEvol = tv_evol;
        mPeriod = "30D";
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<Map<String, String>>();
    }

    public void setPeriod(String p){
        mPeriod = p;
    }

    /**
     * getLineData returns null when no day had a positive value, and then no chart is touched.
     * setBlockStrings still runs, showing the label and the last evolution string, which is empty
     * if no earlier call computed one.
     */
    public void run(){
        LineDataSet data = getLineData();
        if(data != null){
            mLineData = new LineData(data);
            if(mLineData != null && mLineData.getDataSetCount() > 0){
                if(mChart != null) {
                    mChart.setData(mLineData);
                }

                if(mChartDetail != null) {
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

    /**
     * Each call rebuilds tableData as a header row followed by data rows.
     */
    public LineDataSet getLineData(){
        IconosquareApplication app = IconosquareApplication.from(mContext);
        // Clearing both collections first stops repeated runs, for example after a period change,
        // from stacking old rows and labels.
        tableData.clear();
        pointsToDate.clear();

        Map<String, String> columns = new HashMap<>();
        for(int i = 0; i < tableColumns.length; i++){
            columns.put(tableColumns[i], tableColumns[i]);
        }
        tableData.add(columns);

        List<Entry> entries = new ArrayList<Entry>();

        long[] periodsPosed = Date.getPeriodTimestamps(mContext, mPeriod);
        ArrayList<Long> graphPeriod = Date.getGraphTimes(mContext, periodsPosed[0], periodsPosed[1]);
        long periodStartTS = periodsPosed[0];
        Map<String, StatsReachIGB> stats = app.getDatabase().getStatsReachIGBDAO().getByGraphAndCompteAndDate("reach_history_igbusiness", app.getCompte().getId(), periodStartTS);
        // Only days with nb > 0 become points, and they take consecutive x indices from
        // incrementPoints rather than their day position. Values 0, 4, 0, 6, 2 over five days give
        // x 0, 1, 2 for days two, four and five, and pointsToDate labels those same indices.
        int incrementPoints = 0;

        for (int i = 0; i < graphPeriod.size(); i++) {
            long nb = 0;
            String dateFull = Date.convertTimestampLongToDateString(graphPeriod.get(i), "dd MMM yyyy", mContext);

            if(stats.containsKey(String.valueOf(graphPeriod.get(i)))) {
                // The row is looked up by the string form of the point time, and getNbByKey reads
                // the field that matches mKey.
                nb = getNbByKey(stats.get(String.valueOf(graphPeriod.get(i))));
            }

            if(nb > 0){
                // dateFull is reused to hold the count with locale grouping for the Count column,
                // for example 1234 as "1,234" in an English locale.
                dateFull = NumberFormat.getInstance().format(nb);

                // min is taken only from the first day and max only from the last day of the
                // period, and only when that day's value is positive.
                if(i == 0) min = nb;
                else if(i == graphPeriod.size() - 1) max = nb;

                pointsToDate.put(incrementPoints, Date.convertTimestampLongToDateString(graphPeriod.get(i), "MM/dd", mContext));
                entries.add(new Entry(incrementPoints, nb));

                Map<String, String> c = new HashMap<>();
                c.put(tableColumns[0], Date.convertTimestampLongToDateString(graphPeriod.get(i), "dd MMM yyyy", mContext));
                c.put(tableColumns[1], dateFull);
                tableData.add(c);

                incrementPoints++;
            }
        }

        LineDataSet lineDataset = null;
        lineDataset = new LineDataSet(entries, "history");
        // Styling and evolution run only when there is at least one point; otherwise null is
        // returned and mEvol keeps its previous value.
        if(entries.size() > 0) {
            setStyleByKey(lineDataset);

            if(mChartDetail != null){
                lineDataset.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
                lineDataset.setDrawHorizontalHighlightIndicator(false);
                lineDataset.setHighlightLineWidth(1f);
            }

            // Example: a first day of 10 and a last day of 7 give -3; the sign is kept apart and
            // the absolute value formatted, giving "-3".
            long evol = max - min;
            if(evol > 0) mSign = "+";
            else if(evol < 0) mSign = "-";
            else mSign = "";
            mEvol = String.valueOf(evol);
            mEvol = mSign + NumberFormat.getInstance().format(Math.abs(Double.parseDouble(mEvol)));
        }

        return entries.size() > 0 ? lineDataset : null;
    }

    /**
     * Returns the string last computed by getLineData, or an empty string before any run that
     * produced points.
     */
    public String getEvol(){
        return mEvol;
    }

    public void setBlockStrings() {
        if(mLabel != null && mTVLabel != null) mTVLabel.setText(mLabel);
        if(mTVEvol != null) mTVEvol.setText(getEvol());
    }

    /**
     * X values are compact point indices, so the formatter maps them back to MM/dd labels;
     * positions with no label show blank.
     */
    private void addFormatter(){
        IAxisValueFormatter xAxisFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return pointsToDate.containsKey((int)value) ? pointsToDate.get((int)value) : "";
            }
        };

        XAxis xAxis = null;
        if(mChart != null) {
            xAxis = mChart.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(xAxisFormatter);
            xAxis.setDrawAxisLine(true);
            xAxis.setAxisLineColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
            // tableData holds a header plus one row per point, so size() - 1 equals the point
            // count. With 5 points the axis runs from -1 to 5 while entries sit at 0 to 4, leaving
            // one empty slot on each side.
            xAxis.setAxisMinimum(-1f);
            xAxis.setAxisMaximum(tableData.size() - 1);
        }

        if(mChartDetail != null) {
            xAxis = mChartDetail.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(xAxisFormatter);
            mChartDetail.getAxisLeft().setGranularity(1f);
        }
    }

    /**
     * Call before run; both the value read for each day and the line colours depend on this key.
     */
    public void setKey(String key){
        mKey = key;
    }
    /**
     * The first switch turns mKey into an index and the second reads the matching stored field,
     * truncated to long. Any other key returns 0, which getLineData treats as no data.
     */
    private long getNbByKey(StatsReachIGB r){
        int kind = -1;
        double 	nb = 0;

        switch (mKey){
            case "Profile_views_history":
                kind = 0; // 9
                break;
            case "Website_clicks_history":
                kind = 1; // 8
                break;
            case "Email_clicks_history":
                kind = 2; // 4
                break;
            case "Get_directions_clicks_history":
                kind = 3; // 7
                break;
        }

        switch(kind){
            case 0:
                nb = r.getNb9();
                break;
            case 1:
                nb = r.getNb8();
                break;
            case 2:
                nb = r.getNb4();
                break;
            case 3:
                nb = r.getNb7();
                break;
            default:
                return 0;
        }

        return (long) nb;
    }
    /**
     * Colour and gradient fill follow mKey, and unknown keys get the same green as the
     * profile-views key. A single entry gets 2 dp circles, coloured to match the line.
     */
    private void setStyleByKey(LineDataSet lineDataset){

        Drawable drawable = null;

        if(lineDataset.getEntryCount() == 1){
            lineDataset.setDrawCircles(true);
            lineDataset.setCircleRadius(Views.convertDpToPx(2, mContext));
        }

        int kind = -1;
        switch (mKey){
            case "Profile_views_history":
                kind = 1;
                break;
            case "Website_clicks_history":
                kind = 2;
                break;
            case "Email_clicks_history":
                kind = 3;
                break;
            case "Get_directions_clicks_history":
                kind = 4;
                break;
        }

        switch(kind){
            case 1:
                lineDataset.setColor(ContextCompat.getColor(mContext, R.color.v2bb_green_main));
                drawable = ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_green);
                lineDataset.setFillDrawable(drawable);
                if(lineDataset.getEntryCount() == 1){
                    lineDataset.setCircleColor(ContextCompat.getColor(mContext, R.color.v2bb_green_main));
                }
                break;
            case 2:
                lineDataset.setColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_purple_main));
                drawable = ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_grey_purple);
                lineDataset.setFillDrawable(drawable);
                if(lineDataset.getEntryCount() == 1){
                    lineDataset.setCircleColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_purple_main));
                }
                break;
            case 3:
                lineDataset.setColor(ContextCompat.getColor(mContext, R.color.v2bb_yellow_main));
                drawable = ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_yellow);
                lineDataset.setFillDrawable(drawable);
                if(lineDataset.getEntryCount() == 1){
                    lineDataset.setCircleColor(ContextCompat.getColor(mContext, R.color.v2bb_yellow_main));
                }
                break;
            case 4:
                lineDataset.setColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_blue_main));
                drawable = ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_grey_blue);
                lineDataset.setFillDrawable(drawable);
                if(lineDataset.getEntryCount() == 1){
                    lineDataset.setCircleColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_blue_main));
                }
                break;
            default:
                lineDataset.setColor(ContextCompat.getColor(mContext, R.color.v2bb_green_main));
                drawable = ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_green);
                lineDataset.setFillDrawable(drawable);
                if(lineDataset.getEntryCount() == 1){
                    lineDataset.setCircleColor(ContextCompat.getColor(mContext, R.color.v2bb_green_main));
                }
                break;
        }
    }
}
