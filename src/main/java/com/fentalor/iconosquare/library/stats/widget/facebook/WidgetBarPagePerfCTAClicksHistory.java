/*
 * Builds a stacked bar chart of a Facebook page's call-to-action clicks (call now, get directions,
 * website clicks) for each graph date in the selected period, along with matching rows of table
 * data. run() first prepares either the compact loader layout through initView() or a standalone
 * touch-enabled chart through initDetailedView(). Only when data is ready does it call getData(),
 * which reads stored stats, fills the shared tableData and pointsToDate, and gives a BarData to
 * whichever chart was prepared. getData() therefore needs the init step to have set mChart or
 * mChartDetail, and in compact mode also widgetView.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsPagePerfFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsPagePerfFacebookDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartDetail;
import com.fentalor.iconosquare.library.stats.chart.StackedBarDataSet;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.Widget;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetBarChart;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetLineChart;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.LegendItemView;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetBarPagePerfCTAClicksHistory extends WidgetBarChart implements Widget {

    /**
     * Root view returned by run(): the inflated loader layout in compact mode, or the detailed
     * chart itself in detailed mode. It is kept across calls so initView() inflates the layout
     * only once.
     */
    private View widgetView = null;

    /**
     * These names are both the header labels and the keys of every row map, so each row's values
     * must be stored under exactly these strings: date, sum, then the three click types.
     */
    public static String[] tableColumns = {"Date", "Total", "Call now", "Get directions", "Website clicks"};

    private String mTitle;

    public WidgetBarPagePerfCTAClicksHistory(Context context)
    {
        super(context);
    }

    @Override
    public View run()
    {
        // Detailed mode replaces widgetView with a bare chart, so the loader and legend handling
        // in getData() runs only in compact mode.
        if (!isDetailed()) {
            widgetView = initView();
        } else {
            widgetView = initDetailedView();
        }

        // In compact mode, if data is not ready, the view keeps the loader visible and the chart
        // hidden until a later run() call finds data ready.
        if(isDataReady()) {

            getData();
            widgetView = fillView();
        }

        return widgetView;
    }

    @Override
    public View initView()
    {
        String period = "";

        if(widgetView == null)
        {
            // Inflated with no parent, so whoever receives the view from run() attaches it.
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_barchart_loader, null);
        }

        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.evol).setVisibility(View.GONE);
        widgetView.findViewById(R.id.main_layout).setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite));

        mChart = (StackedBarChart) widgetView.findViewById(R.id.block_chart);

        // The compact chart uses the same height as the detailed one, converted from dp to pixels.
        mChart.getLayoutParams().height = Views.convertDpToPx(WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext);

        // Stays hidden until getData() has set its data and hidden the loader.
        mChart.setVisibility(View.GONE);

        // The title row is shown only for a non-empty title; otherwise it keeps the visibility set
        // by the layout.
        if(getTitle() != null && !getTitle().equals(""))
        {
            widgetView.findViewById(R.id.title).setVisibility(View.VISIBLE);
            ((TextViewCustom) widgetView.findViewById(R.id.title)).setText(getTitle());
        }

        if(getPeriod() != null)
        {
            period = getPeriod();
            ((TextViewCustom) widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, period));
        }

        return widgetView;
    }

    public View initDetailedView()
    {
        // A new chart is created on each call instead of being taken from a layout, sized to full
        // width and the detailed graph height.
        mChartDetail = new StackedBarChartDetail(mContext);

        int px = Views.convertDpToPx(WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px);
        mChartDetail.setLayoutParams(params);


        // Touch is enabled so bars can be highlighted, using the highlight color that getData()
        // sets in detailed mode.
        mChartDetail.setTouchEnabled(true);

        return mChartDetail;
    }

    @Override
    public void getData()
    {
        IconosquareApplication application = IconosquareApplication.from(mContext);

        StatsPagePerfFacebookDAO statsPagePerfFacebookDAO = application.getDatabase().getStatsPagePerfFacebookDAO();

        List<BarEntry> values = new ArrayList<>();

        // times[0] is the period start: it bounds the graph dates and is also the lower date
        // passed to the DAO.
        long[] times = Date.getPeriodTimestamps(mContext, getPeriod(), true);
        ArrayList<Long> times_graph = Date.getGraphTimes(mContext, times[0], times[1]);
        long minTimes = times[0];

        // The first table row maps each column name to itself and acts as the header.
        HashMap<String, String> headerData = new HashMap<>();
        for(int k = 0; k < tableColumns.length; k++)
        {
            headerData.put(tableColumns[k], tableColumns[k]);
        }
        tableData.add(headerData);

        // Stored rows are keyed by the graph timestamp written as a decimal string, so the lookups
        // below convert each graph time the same way.
        Map<String, StatsPagePerfFacebook> statsByTimes = statsPagePerfFacebookDAO.getByGraphAndCompteAndDate("cta_clicks_history", application.getCompte().getId(), minTimes);

        for(int i = 0; i < times_graph.size(); i++) {

            long callnow = 0;
            long getdirection = 0;
            long websiteClicks = 0;

            long total = 0;

            float[] vals = {0, 0};

            String dateDetail = Date.convertTimestampLongToDateString(times_graph.get(i), "dd MMM yyyy", mContext);

            // A date with no stored row keeps every count at zero, which gives an empty bar and a
            // table row of zeros instead of a gap.
            if(statsByTimes.containsKey(String.valueOf(times_graph.get(i))))
            {
                StatsPagePerfFacebook statsPagePerfFacebook = statsByTimes.get(String.valueOf(times_graph.get(i)));

                // Counts are cast to long, dropping any fraction. For example, stored values 3, 5
                // and 2 give the stack [3, 5, 2] and a total of 10.
                callnow = (long) statsPagePerfFacebook.getNb1();
                getdirection = (long) statsPagePerfFacebook.getNb2();
                websiteClicks = (long) statsPagePerfFacebook.getNb3();

                total = callnow + getdirection + websiteClicks;
            }

            // Index i ties each bar's x value to its short MM/dd label.
            pointsToDate.put(i, Date.convertTimestampLongToDateString(times_graph.get(i), "MM/dd", mContext));

            BarEntry barEntry = new BarEntry(i, new float[]{callnow, getdirection, websiteClicks});
            values.add(barEntry);

            HashMap<String, String> dataItem = new HashMap<>();
            dataItem.put(tableColumns[0], dateDetail);
            dataItem.put(tableColumns[1], String.valueOf(total));
            dataItem.put(tableColumns[2], String.valueOf(callnow));
            dataItem.put(tableColumns[3], String.valueOf(getdirection));
            dataItem.put(tableColumns[4], String.valueOf(websiteClicks));
            tableData.add(dataItem);

        }

        int colorPhone = ContextCompat.getColor(mContext, R.color.v2bb_blue_main);
        int colorDirection = ContextCompat.getColor(mContext, R.color.v2bb_yellow_main);
        int colorClick = ContextCompat.getColor(mContext, R.color.v2bb_grey_purple_main);

        StackedBarDataSet stackedBarDataSet = new StackedBarDataSet(values, "CTA Clicks history", mContext, false);

        if(isDetailed())
        {
            stackedBarDataSet.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
        }

        // Colors follow the order of the stack values, so segment 0 is call now, 1 is directions
        // and 2 is website clicks. The legend items below use the same colors.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(colorPhone);
        colors.add(colorDirection);
        colors.add(colorClick);

        stackedBarDataSet.setColors(colors);

        Legend l;
        if(!isDetailed()) {
            l = mChart.getLegend();

            // The left axis is fixed to start at zero in both modes.
            mChart.getAxisLeft().setAxisMinimum(0f);
        }
        else {
            l = mChartDetail.getLegend();
            mChartDetail.getAxisLeft().setAxisMinimum(0f);
        }


        // The chart's built-in legend is turned off. In compact mode LegendItemView rows take its
        // place, and the detailed chart shows no legend.
        l.setEnabled(false);

        // Both legend containers are cleared first so repeated calls don't add duplicate items.
        // The third item goes into a second row.
        if(!isDetailed()) {
            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend)).removeAllViews();
            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend2)).removeAllViews();

            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend)).addView(new LegendItemView(mContext).setText(mContext.getString(R.string.page_perf_CTA_phone)).setColor(colorPhone));
            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend)).addView(new LegendItemView(mContext).setText(mContext.getString(R.string.page_perf_CTA_directions)).setColor(colorDirection));
            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend2)).addView(new LegendItemView(mContext).setText(mContext.getString(R.string.page_perf_CTA_clicks)).setColor(colorClick));

            widgetView.findViewById(R.id.wrapper_legend).setVisibility(View.VISIBLE);
            widgetView.findViewById(R.id.wrapper_legend2).setVisibility(View.VISIBLE);
        }

        mBarData = new BarData(stackedBarDataSet);

        // Width is in x units, so with one bar per integer index each bar fills 30% of its slot.
        mBarData.setBarWidth(0.3f);

        // Called only after mBarData and pointsToDate are both filled.
        this.addFormatter();

        if(!isDetailed()) {
            mChart.setData(mBarData);

            // Only compact mode has a loader to swap for the chart.
            widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
            mChart.setVisibility(View.VISIBLE);
        }
        else
        {
            mChartDetail.setData(mBarData);
        }

    }

    @Override
    public View fillView()
    {
        // All filling happens in getData(), so this only returns the current root view.
        return widgetView;
    }

    public String getTitle() {
            return mTitle;
        }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
