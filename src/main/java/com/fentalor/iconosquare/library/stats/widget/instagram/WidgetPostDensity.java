/*
 * Builds a single-series bar chart of post counts per day or per hour from StatsMedia rows stored
 * in the app database, for either a compact StackedBarChart or a StackedBarChartDetail, depending
 * on which constructor was used. run() gets the data set from getLineData, attaches it to
 * whichever chart is set, then configures the axes in addFormatter. getLineData fills pointsToDate
 * (bar index to label), which the x-axis formatter reads, and tableData (a header row followed by
 * one row per bar). Neither collection is cleared, so each run() appends another header and set of
 * rows to tableData.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsMedia;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartDetail;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartInterface;
import com.fentalor.iconosquare.library.stats.chart.StackedBarDataSet;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetPostDensity extends Widget implements StackedBarChartInterface {
    public BarData mBarData;
    StackedBarChart mChart;
    StackedBarChartDetail mChartDetail;
    public Map<Integer,String> pointsToDate;
    /**
     * Selects the "hour" rather than "day" sub type, the "Hours" header, and zero-padding of hour
     * labels.
     */
    private boolean mIsHour = false;

    /**
     * Passed to the database query as the period filter; setPeriod must be called before run() to
     * change it.
     */
    public String mPeriod = "3M";

    /**
     * Static and shared by all instances; the strings are used as map keys in every tableData row.
     */
    public static String[] tableColumns = {"Days","Posts"};
    public ArrayList<Map<String,String>> tableData;

    public WidgetPostDensity(Context c,StackedBarChart chart,boolean isHour) {
        super(c);
        mChart = chart;
        mIsHour = isHour;
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }


    public WidgetPostDensity(Context c,StackedBarChartDetail detailChart,boolean isHour) {
        super(c);
        mChartDetail = detailChart;
        mIsHour = isHour;
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }


    public void setPeriod(String period){
        mPeriod = period;
    }


    @Override
    public void run() {
        mBarData = new BarData(getLineData());
        mBarData.setBarWidth(0.3f);

        if(mChart!=null)
            mChart.setData(mBarData);
        if(mChartDetail!=null)
            mChartDetail.setData(mBarData);

        addFormatter();
        setBlockStrings();
    }


    @Override
    public StackedBarDataSet getLineData() {
        IconosquareApplication app = IconosquareApplication.from(mContext);

        Map<String,String> columns = new HashMap<>();
        // Builds the header row; in hour mode the first column's text becomes "Hours", giving
        // {"Days":"Hours","Posts":"Posts"}.
        for(int i=0;i< tableColumns.length;i++) {
            if( i == 0 && mIsHour)
                columns.put(tableColumns[i],"Hours");
            else
                columns.put(tableColumns[i], tableColumns[i]);
        }
        tableData.add(columns);

        List<BarEntry> entries = new ArrayList<>();

        // The rows come back in "id ASC" order, and that order sets the bar order and the index
        // used as the x value.
        ArrayList<StatsMedia> medias = app.getDatabase().getStatsMediaDAO()
                .getByGraphAndTypeAndSubTypeAndCompte("post_density",
                        (mIsHour)?"hour":"day",
                        mPeriod,
                        app.getCompte().getId(),"id ASC","");

        for (int i =0;i<medias.size();i++) {
            StatsMedia stat = medias.get(i);

            // A one-element array makes each bar a stack with a single segment.
            float[] values = {stat.getM()};
            entries.add(new BarEntry(i, values));

            Map<String,String> map = new HashMap<>();

            String period = stat.getPeriod();
            // Single-digit hour labels are padded, so "7" becomes "07"; day labels are kept as
            // stored.
            if(mIsHour && period != null && period.length()==1 )
                period = "0"+period;

            pointsToDate.put(i,period);
            map.put(tableColumns[0],period);
            // The value is cast to int before locale formatting, so a fraction is dropped: 1234.0
            // shows as "1,234" in an English locale.
            map.put(tableColumns[1],String.valueOf(NumberFormat.getInstance().format((int)values[0])));
            tableData.add(map);
        }

        StackedBarDataSet set = new StackedBarDataSet(entries, "Post density", mContext, false);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(mContext, R.color.v2bb_blue_dark));// blue
        set.setColors(colors);

        // The highlight colour is only set for the detail chart.
        if(mChartDetail!=null)
            set.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));

        return set;
    }

    private void addFormatter(){

        // Maps an x value back to its label: 2.0 gives pointsToDate.get(2), and a position with no
        // bar shows "-".
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                return ( pointsToDate.containsKey((int) value) ) ? pointsToDate.get((int) value):"-";
            }
        };

        XAxis xAxis = null;
        YAxis left = null;
        YAxis right = null;

        if(mChart != null){
            xAxis = mChart.getXAxis();
            left = mChart.getAxisLeft();
            right = mChart.getAxisRight();

            mChart.drawXLine();
            mChart.setExtraBottomOffset(5f);
        }

        // Each constructor sets only one chart, so only one of these two branches runs; the detail
        // branch leaves right null, so its right axis is not touched.
        if(mChartDetail != null){
            xAxis = mChartDetail.getXAxis();
            left = mChartDetail.getAxisLeft();
            left.setGranularity(1f);

            mChartDetail.drawXLine();
            mChartDetail.setExtraBottomOffset(5f);
        }

        if(xAxis != null){
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(formatter);
            xAxis.setLabelRotationAngle(-45f);

            // tableData.size() includes the header row, so seven days ask for eight labels; hour
            // mode leaves the axis's label count as it is.
            if(!mIsHour)
                xAxis.setLabelCount(tableData.size());
        }

        if(left != null){
            // Starting at 0 keeps bar heights proportional to post counts.
            left.setAxisMinimum(0f);
            left.setGranularity(1f);

            left.setDrawLabels(true);
            left.setTextColor(ContextCompat.getColor(mContext,R.color.v2bb_dark_grey_darker));
        }

        if(right != null)
            right.setAxisMinimum(0f);
    }


    @Override
    public void setBlockStrings() { }
}
