/*
 * Adds up stored post_distribution rows into post totals per group and draws them as a
 * single-series bar chart on either a compact or a detail chart. The constructor's period decides
 * the query: "Weekly" reads sub type "week", anything else reads "month"; "Monthly" orders by id,
 * the rest by period. getLineData groups rows by one part of their "-" separated period, fills
 * pointsToDate and tableData, and returns the data set that run() attaches. addFormatter then
 * labels the x axis from pointsToDate. A period other than "Monthly", "Weekly" or "Yearly" gets a
 * "Yearly" header but matches no aggregation case, so it yields no bars.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WidgetPostDistribution extends Widget implements StackedBarChartInterface {

    public BarData mBarData;
    StackedBarChart mChart;
    StackedBarChartDetail mChartDetail;
    public Map<Integer,String> pointsToDate;

    public static String[] tableColumns = {"Period","Posts"};
    public ArrayList<Map<String,String>> tableData;

    private final String LIMIT_NOT_DETAILED_GRAPH = "10";

    /**
     * Both constructors overwrite this default with their period argument.
     */
    String mPeriod = "Yearly";

    public WidgetPostDistribution(Context c,StackedBarChart chart, String period) {
        super(c);
        mChart = chart;
        mPeriod = period;
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }


    public WidgetPostDistribution(Context c,StackedBarChartDetail detailChart, String period) {
        super(c);
        mChartDetail = detailChart;
        mPeriod = period;
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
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
        for(int i=0;i< tableColumns.length;i++) {
            // The first column's header text follows the period; any value other than "Monthly" or
            // "Weekly" shows "Yearly".
            if(i == 0)
                switch (mPeriod){
                    case "Monthly":
                        columns.put(tableColumns[i],"Monthly");
                        break;
                    case "Weekly":
                        columns.put(tableColumns[i],"Weekly");
                        break;
                    default:
                        columns.put(tableColumns[i],"Yearly");
                        break;
                }
            else
                columns.put(tableColumns[i], tableColumns[i]);
        }
        tableData.add(columns);

        List<BarEntry> entries = new ArrayList<>();
        long total_posts;

        // A LinkedHashMap keeps keys in the order they are first seen, so bars follow the query
        // order of each group's first row.
        Map<String,Long> mapTmp = new LinkedHashMap<>();

        String period = "Weekly".equals(mPeriod)?"week":"month";

        ArrayList<StatsMedia> medias = app.getDatabase().getStatsMediaDAO()
                .getByGraphAndSubTypeAndCompte("post_distribution", period,
                        app.getCompte().getId(), "Monthly".equals(mPeriod)?"id ASC":"period ASC","");

        for (int i =0;i<medias.size();i++) {
            StatsMedia stat = medias.get(i);

            switch (mPeriod){
                case "Monthly":
                case "Weekly":
                    // For "Monthly" and "Weekly" the key is the part before the first "-": rows
                    // "a-1" with m=3 and "a-2" with m=4 give a total of 7 under key "a".
                    String[] tabPeriods = stat.getPeriod().split("-");

                    // Rows whose period does not split into exactly two parts, or whose key part
                    // is empty, are skipped.
                    if(tabPeriods.length==2 && !tabPeriods[0].equals("")){
                        total_posts = (mapTmp.containsKey(tabPeriods[0])) ? mapTmp.get(tabPeriods[0]):0;
                        total_posts += stat.getM();
                        mapTmp.put(tabPeriods[0],total_posts);
                    }

                    break;
                case "Yearly":
                    tabPeriods = stat.getPeriod().split("-");
                    // "Yearly" groups by the second part instead, so "1-a" and "2-a" both add to
                    // key "a".
                    if(tabPeriods.length==2 && !tabPeriods[1].equals("")){
                        total_posts = (mapTmp.containsKey(tabPeriods[1])) ? mapTmp.get(tabPeriods[1]):0;
                        total_posts += stat.getM();
                        mapTmp.put(tabPeriods[1],total_posts);
                    }
                    break;
            }
        }

        // Bars are numbered from 0 in map order; pointsToDate, the bar x value and the table row
        // all share this index.
        int i=0;
        for (Map.Entry<String, Long> entry : mapTmp.entrySet()) {
            float[] values = {entry.getValue()};
            pointsToDate.put(i,entry.getKey());

            entries.add(new BarEntry(i, values));
            Map<String,String> map = new HashMap<>();
            map.put(tableColumns[0],entry.getKey());
            // The long total is formatted with the locale's digit grouping, with no conversion to
            // int.
            map.put(tableColumns[1],String.valueOf(NumberFormat.getInstance().format(entry.getValue())));
            tableData.add(map);
            i++;
        }

        StackedBarDataSet set = new StackedBarDataSet(entries, "Post distrib ", mContext, false);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(mContext,R.color.v2bb_blue_dark));// blue
        set.setColors(colors);

        if(mChartDetail!=null)
            set.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));

        return set;
    }

    private void addFormatter(){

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

        if(mChartDetail != null){
            xAxis = mChartDetail.getXAxis();
            left = mChartDetail.getAxisLeft();
            left.setGranularity(1f);

            mChartDetail.drawXLine();
            mChartDetail.setExtraBottomOffset(5f);
        }

        // Unlike the density widget, no label count is set here, so the axis picks its own number
        // of labels.
        if(xAxis != null){
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(formatter);
            xAxis.setLabelRotationAngle(-45f);
        }

        // Granularity 1 is only set on the detail chart's left axis; the compact chart keeps its
        // default.
        if(left != null){
            left.setAxisMinimum(0f);
            left.setDrawLabels(true);
            left.setTextColor(ContextCompat.getColor(mContext,R.color.v2bb_dark_grey_darker));
        }

        if(right != null)
            right.setAxisMinimum(0f);
    }


    @Override
    public void setBlockStrings() {

    }

}
