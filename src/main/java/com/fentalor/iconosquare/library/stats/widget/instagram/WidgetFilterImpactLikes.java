/*
 * Reads the stats rows of graph "filters_usages" and type "Filter_impact_likes" for the current
 * account and period, then shows them as a red bar chart and fills a two-column table. A
 * constructor binds the instance to either the compact chart or the detail chart, and the unused
 * one stays null. run() calls getLineData() to query and fill pointsToDate and tableData, and
 * passes the resulting BarData to the chart. It then calls addFormatter(), which labels bars
 * through pointsToDate and sizes the label count from tableData.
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

public class WidgetFilterImpactLikes extends Widget implements StackedBarChartInterface {

    StackedBarChart mChart;
    StackedBarChartDetail mChartDetail;

    /**
     * Keyed by bar index; the value is the row's subtype, which becomes that bar's x-axis label.
     */
    public Map<Integer, String> pointsToDate;
    public BarData mBarData;
    /**
     * Used by the query in getLineData(); calling setPeriod() after run() has no effect on data
     * already loaded.
     */
    private String mPeriod = "30D";
    public static String[] tableColumns = {
        "Filter",
        "Likes"
    };
    /**
     * Begins with a header row whose values equal its keys, then holds one row per result;
     * repeated calls keep appending.
     */
    public ArrayList<Map<String, String>> tableData;

    /**
     * Sent as the query limit only for the compact chart; the detail chart sends "".
     */
    private final String LIMIT_NOT_DETAILED_GRAPH = "10";

    public WidgetFilterImpactLikes(Context context, StackedBarChart chart){
        super(context);
        mChart = chart;
        pointsToDate = new HashMap<Integer, String>();
        tableData = new ArrayList<Map<String, String>>();
    }

    public WidgetFilterImpactLikes(Context context, StackedBarChartDetail chart){
        super(context);
        mChartDetail = chart;
        pointsToDate = new HashMap<Integer, String>();
        tableData = new ArrayList<Map<String, String>>();
    }

    public void setPeriod(String period){
        mPeriod = period;
    }

    @Override
    public void run() {

        // getLineData() runs first because addFormatter() reads the maps it fills.
        mBarData = new BarData(getLineData());
        mBarData.setBarWidth(0.3f);
        if(mChart != null)
        mChart.setData(mBarData);
        if(mChartDetail != null)
            mChartDetail.setData(mBarData);
        addFormatter();
        setBlockStrings();
    }


    @Override
    public StackedBarDataSet getLineData() {
        IconosquareApplication app = IconosquareApplication.from(mContext);

        Map<String, String> headerRow = new HashMap<String, String>();
        for(int idc=0; idc < tableColumns.length; idc++){
            headerRow.put(tableColumns[idc], tableColumns[idc]);
        }
        tableData.add(headerRow);

        List<BarEntry> values = new ArrayList<BarEntry>();

        // Ordered by nb descending, so the leftmost bar has the highest count.
        ArrayList<StatsMedia> stats = app.getDatabase().getStatsMediaDAO().getByGraphAndTypeAndCompteAndPeriod("filters_usages", "Filter_impact_likes", app.getCompte().getId(),mPeriod,"nb DESC", (mChart != null)?LIMIT_NOT_DETAILED_GRAPH:"");
        for(int ids=0; ids < stats.size();ids++){
            StatsMedia media = stats.get(ids);

            float[] valsArr = new float[1];
            valsArr[0] = (float)media.getNb();

            // The index doubles as the bar's x position, which ties each label to its bar.
            pointsToDate.put(ids, media.getSubtype());

            // Wrapped in a float array so the stacked data set sees one segment per bar.
            values.add(new BarEntry(ids,valsArr));

            Map<String, String> row = new HashMap<String, String>();
            row.put(tableColumns[0],  media.getSubtype());
            // The count is cast to int, dropping any fraction, and grouped by the default locale;
            // for example, 5000.0 gives "5,000" in US English.
            row.put(tableColumns[1],  String.valueOf(NumberFormat.getInstance().format((int) valsArr[0])));
            tableData.add(row);
        }

        StackedBarDataSet graph = new StackedBarDataSet(values, "Filter impact likes", mContext, false);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(ContextCompat.getColor(mContext, R.color.v2bb_red_main));
        graph.setColors(colors);
        // The highlight colour is set for the detail chart only.
        if(mChartDetail != null)
        graph.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));

        return graph;
    }

    /**
     * Méthode permettant d'ajouter un titre aux valeurs de l'axe
     */
    private void addFormatter(){
        IAxisValueFormatter xAxisFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
            // The lookup uses the int-cast axis value; positions outside the filled indices return
            // "-".
            return (pointsToDate.containsKey((int)value) ? pointsToDate.get((int)value) : "-");
            }
        };

        XAxis xAxis = null;
        YAxis yAxis = null;
        YAxis yAxisRight = null;
        if(mChart != null){
            xAxis = mChart.getXAxis();
            yAxis = mChart.getAxisLeft();
            yAxisRight = mChart.getAxisRight();
            mChart.drawXLine();
            mChart.setExtraBottomOffset(5.0f);
        }
        // The detail chart also gets left-axis granularity 1, but it has no right-axis setup.
        if(mChartDetail != null){
            xAxis = mChartDetail.getXAxis();
            yAxis = mChartDetail.getAxisLeft();
            yAxis.setGranularity(1f);
            mChartDetail.drawXLine();
            mChartDetail.setExtraBottomOffset(5.0f);
        }

        if(xAxis != null) {
            xAxis.setGranularity(1f); // one label per filter
            xAxis.setValueFormatter(xAxisFormatter);
            xAxis.setLabelRotationAngle(-45);//degrees
            // Counts the header row as well; for example, seven results give eight labels.
            xAxis.setLabelCount(tableData.size());
        }

        if(yAxis != null) {
            yAxis.setAxisMinimum(0f);
            yAxis.setDrawLabels(true);
            yAxis.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
        }
        if(yAxisRight != null) {
            yAxisRight.setAxisMinimum(0f);
        }
    }

    /**
     * No strings are set; the method stays empty even though run() calls it.
     */
    @Override
    public void setBlockStrings() {

    }

}
