/*
 * Builds a grouped bar chart comparing average story impressions and reach for each story type
 * over a period, plus a table with the same figures. run() calls getData(), which loads the stored
 * rows for the period, turns each row into one bar in each of two data sets at the same x index,
 * and records the type name for that index in pointsToDate. getData() then groups the bars on
 * whichever chart the widget was built with, and adds a custom legend only on the detail chart.
 * addFormatter() maps bar group positions back to type names and fixes the axis ranges;
 * setBlockStrings() does nothing here.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsStories;
import com.fentalor.iconosquare.library.models.dao.StatsStoriesDAO;
import com.fentalor.iconosquare.library.stats.chart.BarDataSet;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartDetail;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartInterface;
import com.fentalor.iconosquare.library.stats.chart.StackedBarDataSet;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetStoriesAvgReachImpByType extends Widget implements StackedBarChartInterface {

    /**
     * Keys for table rows; the first row added to tableData maps each key to itself as the header,
     * the others hold type name, impressions and reach.
     */
    public static String[] tableColumns = new String[]{
            "Type",
            "Impressions",
            "Reach",};

    StackedBarChart mChart;
    StackedBarChartDetail mChartDetail;
    public BarData mBarData;

    public Map<Integer, String> pointsToDate;
    public ArrayList<Map<String, String>> tableData;

    /**
     * Passed unchanged to the DAO as the period key.
     */
    private String mPeriod = "30D";

    /**
     * Bars are built by getData() into mBarData, so this interface method yields nothing.
     */
    @Override
    public StackedBarDataSet getLineData() {
        return null;
    }

    /**
     * Each constructor sets exactly one of the two charts; isDetailed() decides which one
     * getData() and the legend use by checking mChartDetail.
     */
    public WidgetStoriesAvgReachImpByType(Context context, StackedBarChart chart) {
        super(context);
        this.mChart = chart;
        pointsToDate = new HashMap<Integer, String>();
        tableData = new ArrayList<Map<String, String>>();
    }

    public WidgetStoriesAvgReachImpByType(Context context, StackedBarChartDetail chart) {
        super(context);
        this.mChartDetail = chart;
        pointsToDate = new HashMap<Integer, String>();
        tableData = new ArrayList<Map<String, String>>();
    }

    public void setPeriod(String period) {
        this.mPeriod = period;
    }

    @Override
    public void run() {

        // getData() also calls addFormatter() before setting data; the call after it applies the
        // same axis settings once more after setData and groupBars.
        getData();
        addFormatter();

        setBlockStrings();

    }

    public void getData() {

        IconosquareApplication iconosquareApplication = IconosquareApplication.from(mContext);
        StatsStoriesDAO storiesDAO = iconosquareApplication.getDatabase().getStatsStoriesDAO();

        List<BarEntry> entriesImpr = new ArrayList<>();
        List<BarEntry> entriesReach = new ArrayList<>();

        Map<String, String> dateRowData = new HashMap<String, String>();
        for(int i = 0; i<tableColumns.length; i++){
            dateRowData.put(tableColumns[i], tableColumns[i]);
        }
        tableData.add(dateRowData);

        // Rows are used in the order the DAO returns them, which sets the left-to-right order of
        // the types.
        ArrayList<StatsStories> list = storiesDAO.getByGraphAndCompteAndPeriod("reach_impression_repartition", iconosquareApplication.getCompte().getId(), mPeriod);

        int nbPoint = 0;
        for(StatsStories item: list){

            // nb holds impressions and nb2 reach; both are rounded for the table but cast to float
            // for the bars.
            double imp = item.getNb();
            double reach = item.getNb2();
            // Label minus its last character is the name of the string resource for the type; a
            // label with no such resource is shown as is.
            int typeRes = mContext.getResources().getIdentifier(item.getLabel().substring(0, item.getLabel().length()-1), "string", mContext.getPackageName());
            String type = typeRes != 0 ? mContext.getString(typeRes) : item.getLabel();

            Map<String, String> tmpMap;

            // Both entry lists use the same index, so groupBars() can place the impressions and
            // reach bars of one type side by side.
            pointsToDate.put(nbPoint, type);

            entriesImpr.add(new BarEntry(nbPoint, (float)imp));
            entriesReach.add(new BarEntry(nbPoint, (float)reach));

            tmpMap =  new HashMap<>();
            tmpMap.put(tableColumns[0], type);
            // Math.round gives a long, so the table shows whole numbers with locale grouping, e.g.
            // 1234.6 becomes 1,235 in English.
            tmpMap.put(tableColumns[1], NumberFormat.getInstance().format(Math.round(imp)));
            tmpMap.put(tableColumns[2], NumberFormat.getInstance().format(Math.round(reach)));
            tableData.add(tmpMap);

            nbPoint++;
        }

        BarDataSet setImpr = new BarDataSet(entriesImpr, "Avg stories - impr", mContext);
        BarDataSet setReach = new BarDataSet(entriesReach, "Avg stories - reach", mContext);

        setImpr.setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_dark));
        setReach.setColor(ContextCompat.getColor(mContext, R.color.v2bb_orange_main));
        if (isDetailed()) {
            setImpr.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
            setReach.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
        }

        mBarData = new BarData(setImpr, setReach);

        // With two sets the group width is (barWidth + barSpace) * 2 + groupSpace = (0.3 + 0.03) *
        // 2 + 0.34 = 1.0, so each type takes exactly one x unit, matching the index keys and
        // granularity 1.
        float groupSpace = 0.34f;
        float barSpace = 0.03f;
        float barWidth = 0.3f;
        mBarData.setBarWidth(barWidth);

        addFormatter();

        // Stays null on the compact chart, so the legend block below runs only for the detail
        // chart.
        Legend l = null;

        if (!isDetailed()) {
            mChart.setVisibility(View.VISIBLE);
            mChart.setData(mBarData);
            mChart.getXAxis().setAxisMinimum(0f);
            // The axis spans 0 to 2, room for two groups of width 1; with centered labels they sit
            // at 0.5 and 1.5.
            mChart.getXAxis().setAxisMaximum(2);
            mChart.getXAxis().setCenterAxisLabels(true);
            // groupBars() moves the bars from their index positions to group positions starting at
            // 0, so it needs the data set just before.
            mChart.groupBars(0f, groupSpace, barSpace);

        } else {

            mChartDetail.setData(mBarData);
            mChartDetail.getXAxis().setAxisMinimum(0f);
            mChartDetail.getXAxis().setAxisMaximum(2);
            mChartDetail.getXAxis().setCenterAxisLabels(true);
            mChartDetail.groupBars(0, groupSpace, barSpace);
            l = mChartDetail.getLegend();
        }

        if (l != null) {
            l.setEnabled(true);
            l.setFormSize(10f);
            l.setForm(Legend.LegendForm.CIRCLE);
            l.setTypeface(TextViewCustom.getDefautTypeface(mContext));
            l.setTextSize(12f);
            l.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
            l.setXEntrySpace(15f);
            l.setYEntrySpace(5f);
            l.setWordWrapEnabled(true);

            // Custom entries replace the legend the library would build from the data set labels,
            // so the shown text comes from string resources.
            List<LegendEntry> customLabels = new ArrayList<>();

            LegendEntry itemViews = new LegendEntry();
            itemViews.formColor = ContextCompat.getColor(mContext, R.color.v2bb_blue_dark);
            itemViews.label = mContext.getString(R.string.strories_impressions);
            customLabels.add(itemViews);

            LegendEntry itemVideo = new LegendEntry();
            itemVideo.formColor = ContextCompat.getColor(mContext, R.color.v2bb_orange_main);
            itemVideo.label = mContext.getString(R.string.strories_reach);
            customLabels.add(itemVideo);

            l.setCustom(customLabels);
        }

    }

    private void addFormatter(){

        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Centered labels at 0.5 and 1.5 truncate to keys 0 and 1; any position without a
                // type shows "-".
                if(pointsToDate.containsKey((int)value)){
                    return pointsToDate.get((int)value);
                } else return "-";
            }
        };

        XAxis xAxis = null;
        YAxis yAxisLeft = null;
        YAxis yAxisRight = null;

        // Both blocks fill the same locals, so only the chart that is set supplies axes; the right
        // axis is taken only from the compact chart.
        if(mChart != null){

            xAxis =  mChart.getXAxis();
            yAxisLeft = mChart.getAxisLeft();
            yAxisRight = mChart.getAxisRight();

            mChart.drawXLine();
            mChart.setExtraBottomOffset(5f);

        }

        if(mChartDetail != null){

            xAxis =  mChartDetail.getXAxis();
            yAxisLeft = mChartDetail.getAxisLeft();
            yAxisLeft.setGranularity(1f);

            mChartDetail.drawXLine();
            mChartDetail.setExtraBottomOffset(5f);

        }

        if(xAxis != null){

            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(formatter);
            xAxis.setLabelRotationAngle(-45f);
            // tableData includes the header row, so the label count is the number of types plus
            // one.
            xAxis.setLabelCount(tableData.size());

        }

        if(yAxisLeft != null){

            yAxisLeft.setGranularity(1f);
            // Bars start from zero rather than from the smallest value, so their heights stay
            // comparable.
            yAxisLeft.setAxisMinimum(0f);

        }

        if(yAxisRight != null){

            yAxisRight.setGranularity(1f);
            yAxisRight.setAxisMinimum(0f);
        }

    }

    @Override
    public void setBlockStrings() {

    }

    /**
     * True only for a widget built with the detail-chart constructor.
     */
    public boolean isDetailed() {
        return mChartDetail != null;
    }

}
