/*
 * Turns stored Facebook post-distribution rows into a bar chart and a table of post counts per
 * period. run() first builds either the compact card (an inflated layout with a loader) or a
 * standalone detail chart, and calls getData() only when data is ready. getData() queries the DAO
 * and sums counts per label in an insertion-ordered map. It then feeds the chart and tableData and
 * reveals the chart. The init step must come before getData(), which writes into the inherited
 * mChart or mChartDetail, mBarData, tableData and pointsToDate.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsMediaFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsMediaFacebookDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartDetail;
import com.fentalor.iconosquare.library.stats.chart.StackedBarDataSet;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.Widget;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetBarChart;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetLineChart;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WidgetBarPostDistribution extends WidgetBarChart implements Widget {

    /**
     * Keys for every row map put in tableData; getData() shows the period name as the first
     * column's header text instead of its key.
     */
    public static String[] tableColumns = {"Period", "Posts"};

    private String mTitle;

    private View
            widgetView = null;

    public WidgetBarPostDistribution(Context context) {
        super(context);
    }

    /**
     * When data is not ready, the caller receives the view with its loader still visible.
     */
    public View run() {
        if(!isDetailed()) {
            widgetView = initView();
        }else{
            widgetView = initDetailedView();
        }
        if(isDataReady()) {
            getData();
            widgetView = fillView();
        }
        return widgetView;
    }

    public View initView(){
        // Inflated on the first call only; later calls reuse it and just reset visibility, keeping
        // the chart hidden until getData() sets its data.
        if(widgetView == null)
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_barchart_loader, null);

        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.subtitle).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.evol).setVisibility(View.GONE);
        widgetView.findViewById(R.id.main_layout).setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite));

        mChart = (StackedBarChart) widgetView.findViewById(R.id.block_chart);
        mChart.setVisibility(View.GONE);

        if (getTitle() != null && !getTitle().equals("")) {
            widgetView.findViewById(R.id.title).setVisibility(View.VISIBLE);
            ((TextViewCustom) widgetView.findViewById(R.id.title)).setText(getTitle());
        }
        if(getPeriod() != null) {
            ((TextViewCustom) widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, getPeriod()));
        }
        return widgetView;
    }

    /**
     * A new detail chart is created on each call, full width and as tall as the shared detailed
     * graph height converted from dp to pixels.
     */
    public View initDetailedView(){
        mChartDetail = new StackedBarChartDetail(mContext);

        int height = Views.convertDpToPx(WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mChartDetail.setLayoutParams(params);
        mChartDetail.setTouchEnabled(true);
        return mChartDetail;
    }


    public void getData(){
        IconosquareApplication app = IconosquareApplication.from(mContext);
        StatsMediaFacebookDAO statsMediaFacebookDAO = app.getDatabase().getStatsMediaFacebookDAO();

        // Header row: the Period cell shows the period name, with any period other than Weekly or
        // Monthly shown as Yearly.
        Map<String, String> titles = new HashMap<String,String>();
        for(int t = 0; t < tableColumns.length; t++){
            if(t == 0)
                switch (getPeriod()) {
                    case "Yearly": titles.put(tableColumns[t], "Yearly"); break;
                    case "Monthly": titles.put(tableColumns[t], "Monthly"); break;
                    case "Weekly": titles.put(tableColumns[t], "Weekly"); break;
                    default: titles.put(tableColumns[t], "Yearly");
                }
            else
                titles.put(tableColumns[t], tableColumns[t]);
        }
        tableData.add(titles);
        List<BarEntry> entries = new ArrayList<BarEntry>();

        String querySort = "";
        String period = "";
        Map<String, Long> postCounts = new LinkedHashMap<String, Long>();

        // Weekly reads the "week" rows; every other period, Yearly included, reads the "month"
        // rows.
        if(getPeriod().equals("Weekly"))
            period = "week";
        else
            period = "month";


        // Seeding the twelve months at zero in calendar order makes the insertion-ordered map draw
        // Jan to Dec in that order, including months with no posts.
        if(getPeriod().equals("Monthly")){
            postCounts.put("Jan", 0L);
            postCounts.put("Feb", 0L);
            postCounts.put("Mar", 0L);
            postCounts.put("Apr", 0L);
            postCounts.put("May", 0L);
            postCounts.put("Jun", 0L);
            postCounts.put("Jul", 0L);
            postCounts.put("Aug", 0L);
            postCounts.put("Sep", 0L);
            postCounts.put("Oct", 0L);
            postCounts.put("Nov", 0L);
            postCounts.put("Dec", 0L);
        }

        if(getPeriod().equals("Weekly"))
            querySort = "date ASC";
        else
            querySort = "period ASC";

        // Keys that are not pre-seeded keep the order in which their first row arrives, so this
        // sort order becomes the bar order.
        ArrayList<StatsMediaFacebook> postDistributions = statsMediaFacebookDAO.getByGraphAndCompteAndLabel("post_distribution", app.getCompte().getId(), period, querySort, "");

        String[] date;
        long value, valueTemp;
        boolean hasData = false;

        for(int index = 0; index < postDistributions.size(); index++) {
            value  = 0L;

            StatsMediaFacebook postDistribution = postDistributions.get(index);

            switch (getPeriod()) {
                case "Weekly":
                case "Monthly":
                    date = postDistribution.getDate().split("-");
                    // The date must split on "-" into exactly two parts with a non-empty first
                    // part, which becomes the key. Rows sharing a key are summed, so nb1 values 3
                    // and 4 under key a give a = 7.
                    if(date.length == 2 && !date[0].equals("")){
                        valueTemp = 0L;
                        if(postCounts.containsKey(date[0]))
                            valueTemp = postCounts.get(date[0]);
                        value = valueTemp + (long) postDistribution.getNb1();
                        postCounts.put(date[0], value);
                        hasData = true;
                    }
                    break;
                case "Yearly":
                    date = postDistribution.getDate().split("-");
                    // Yearly groups by the second part instead, so "x-a" and "y-a" both add to bar
                    // a.
                    if(date.length == 2 && !date[1].equals("")){
                        valueTemp = 0;
                        if(postCounts.containsKey(date[1]))
                            valueTemp = postCounts.get(date[1]);
                        value = valueTemp + (long) postDistribution.getNb1();
                        postCounts.put(date[1], value);
                        hasData = true;
                    }
                    break;
            }

        }

        // A period outside the three cases counts no row and also lands here. Dropping the map
        // stops the zero-seeded months from drawing an all-zero chart, and the chart then gets no
        // entries.
        if(!hasData){
            postCounts = new LinkedHashMap<String, Long>();
        }


        int i = 0;
        long graphPostValue = 0L;
        float[] graphContent;
        Map.Entry<String, Long> postCount;
        // Each entry becomes one bar at x = 0, 1, 2, … in map order; pointsToDate maps the same
        // index back to the label, and a matching table row is appended.
        Iterator it = postCounts.entrySet().iterator();
        while(it.hasNext()) {
            postCount = (Map.Entry<String, Long>) it.next();

            graphPostValue = postCount.getValue();

            graphContent = new float[1];
            graphContent[0] = graphPostValue;

            ((SparseArray)pointsToDate).put(i,postCount.getKey());
            entries.add(new BarEntry(i,graphContent));

            Map<String,String> data = new HashMap<>();
            data.put(tableColumns[0],postCount.getKey());
            // Formatted with the default locale, so 1234 may read "1,234" or "1.234".
            data.put(tableColumns[1], String.valueOf(NumberFormat.getInstance().format(postCount.getValue())));
            tableData.add(data);

            i++;

        }

        StackedBarDataSet bdt=new StackedBarDataSet(entries,"Post distribution",mContext, false);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(ContextCompat.getColor(mContext, R.color.v2bb_blue_main));
        bdt.setColors(colors);
        // The highlight colour is set only for the touch-enabled detail chart.
        if(isDetailed())
            bdt.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));

        mBarData = new BarData(bdt);
        // Width is in x units, so each bar fills 0.3 of the 1-unit gap between indexes.
        mBarData.setBarWidth(0.3f);


        addFormatter();


        // Only the compact card has a loader to hide.
        if(!isDetailed()) {
            mChart.setData(mBarData);
            mChart.changeVP();

            widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
            mChart.setVisibility(View.VISIBLE);
        }else{
            mChartDetail.setData(mBarData);
            mChartDetail.changeVP();
        }


        // The axis comes from mChart whenever it is non-null, and otherwise from mChartDetail.
        YAxis leftAxis = null;
        if(mChart != null)
            leftAxis = mChart.getAxisLeft();
        else if(mChartDetail != null)
            leftAxis = mChartDetail.getAxisLeft();

        // Pinning the minimum at zero keeps bar heights proportional to counts instead of using an
        // automatically computed minimum.
        leftAxis.setAxisMinimum(0f);



    }

    public View fillView() {
        return widgetView;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
