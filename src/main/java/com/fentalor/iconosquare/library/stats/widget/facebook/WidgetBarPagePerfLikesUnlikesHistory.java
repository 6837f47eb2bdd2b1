/*
 * Builds a chart of a Facebook page's likes and unlikes for each graph date in the selected
 * period, with likes stacked above zero and unlikes below, plus table rows giving likes, unlikes
 * and their difference. run() prepares either the compact loader layout or a standalone detailed
 * chart, then, once data is ready, calls getData() to load stored stats into the shared tableData,
 * pointsToDate and mBarData. In compact mode it then calls fillView() to add the legend. getData()
 * relies on the init step having set mChart or mChartDetail.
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

public class WidgetBarPagePerfLikesUnlikesHistory extends WidgetBarChart implements Widget {

    /**
     * Loader layout in compact mode or the detailed chart in detailed mode; reused so the layout
     * is inflated only once.
     */
    private View widgetView = null;

    /**
     * These names are the header labels and the keys of every row map; "Like growth" holds likes
     * minus unlikes.
     */
    public static String[] tableColumns = {"Date", "Likes", "Unlikes", "Like growth"};


    public WidgetBarPagePerfLikesUnlikesHistory(Context context)
    {
        super(context);
    }

    @Override
    public View run()
    {
        if (!isDetailed()) {
            widgetView = initView();
        } else {
            widgetView = initDetailedView();
        }

        // Without ready data, the compact view keeps the loader visible and the chart hidden.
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
            // Inflated with no parent; the caller attaches the view returned by run().
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_barchart_loader, null);
        }

        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);

        widgetView.findViewById(R.id.evol).setVisibility(View.GONE);

        mChart = (StackedBarChart) widgetView.findViewById(R.id.block_chart);

        // Compact and detailed charts share one height, converted from dp to pixels.
        mChart.getLayoutParams().height = Views.convertDpToPx(WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext);

        mChart.setVisibility(View.GONE);

        // The period label is set only when a period exists. getData() reads getPeriod() again for
        // the timestamps.
        if(getPeriod() != null)
        {
            period = getPeriod();
            ((TextViewCustom) widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, period));
        }

        return widgetView;
    }

    public View initDetailedView()
    {
        // A fresh full-width chart is created on each call and returned as the root view.
        mChartDetail = new StackedBarChartDetail(mContext);

        int px = Views.convertDpToPx(WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px);
        mChartDetail.setLayoutParams(params);


        mChartDetail.setTouchEnabled(true);

        return mChartDetail;
    }

    @Override
    public void getData()
    {
        IconosquareApplication application = IconosquareApplication.from(mContext);

        StatsPagePerfFacebookDAO statsPagePerfFacebookDAO = application.getDatabase().getStatsPagePerfFacebookDAO();

        List<BarEntry> values = new ArrayList<>();

        // times[0] is the period start and also the lower date bound for the DAO query.
        long[] times = Date.getPeriodTimestamps(mContext, getPeriod(), true);
        ArrayList<Long> times_graph = Date.getGraphTimes(mContext, times[0], times[1]);
        long minTimes = times[0];

        // The header row maps each column name to itself.
        HashMap<String, String> headerData = new HashMap<>();
        for(int k = 0; k < tableColumns.length; k++)
        {
            headerData.put(tableColumns[k], tableColumns[k]);
        }
        tableData.add(headerData);


        // Rows are keyed by graph timestamp as a decimal string, matching the String.valueOf
        // lookups below.
        Map<String, StatsPagePerfFacebook> statsByTimes = statsPagePerfFacebookDAO.getByGraphAndCompteAndDate("page_like_unlike_history", application.getCompte().getId(), minTimes);

        for(int i = 0; i < times_graph.size(); i++)
        {
            String dateDetail = Date.convertTimestampLongToDateString(times_graph.get(i), "dd MMM yyyy", mContext);

            String likesStr = "0";
            String unlikesStr = "0";
            String growthStr = "0";

            float[] vals = {0, 0};

            // A date with no stored row keeps the zero pair and "0" in all three table columns, so
            // every graph date still gets a bar and a row.
            if(statsByTimes.containsKey(String.valueOf(times_graph.get(i))))
            {
                StatsPagePerfFacebook statsPagePerfFacebook = statsByTimes.get(String.valueOf(times_graph.get(i)));

                // Unlikes are stacked below the axis as negative values
                vals = new float[]{(float) statsPagePerfFacebook.getNb1(), -((float) statsPagePerfFacebook.getNb2())};
                // Table values are cast to long. For example, 12 likes and 4 unlikes give the
                // stack [12, -4] and a growth of "8".
                likesStr = String.valueOf((long) statsPagePerfFacebook.getNb1());
                unlikesStr = String.valueOf((long) statsPagePerfFacebook.getNb2());
                // The subtraction happens before the cast, so any fractions combine before they
                // are truncated.
                growthStr = String.valueOf((long) (statsPagePerfFacebook.getNb1() - statsPagePerfFacebook.getNb2()));
            }

            // Index i ties each bar's x value to its short MM/dd label.
            pointsToDate.put(i, Date.convertTimestampLongToDateString(times_graph.get(i), "MM/dd", mContext));

            BarEntry barEntry = new BarEntry(i, vals);
            values.add(barEntry);

            HashMap<String, String> dataItem = new HashMap<>();
            dataItem.put(tableColumns[0], dateDetail);
            dataItem.put(tableColumns[1], likesStr);
            dataItem.put(tableColumns[2], unlikesStr);
            dataItem.put(tableColumns[3], growthStr);
            tableData.add(dataItem);
        }

        StackedBarDataSet stackedBarDataSet = new StackedBarDataSet(values, "Likes unlikes history", mContext, false);

        if(isDetailed())
        {
            stackedBarDataSet.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
        }

        // The two colors match the two stack values: index 0 is likes and index 1 is unlikes. The
        // grey is also the highlight color in detailed mode.
        int colorLike = ContextCompat.getColor(mContext, R.color.v2bb_pink_main);
        int colorUnlike = ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(colorLike);
        colors.add(colorUnlike);

        stackedBarDataSet.setColors(colors);

        Legend l;
        // No axis minimum is fixed here, so the left axis can extend to the negative unlike
        // values.
        if(!isDetailed()) {
            l = mChart.getLegend();
        }
        else{
            l = mChartDetail.getLegend();
        }

        // The built-in legend is turned off; fillView() adds custom items in compact mode.
        l.setEnabled(false);

        mBarData = new BarData(stackedBarDataSet);

        // Each bar is 0.3 x units wide inside a one-unit slot.
        mBarData.setBarWidth(0.3f);

        this.addFormatter();

        // Only compact mode has a loader to hide and a hidden chart to reveal.
        if(!isDetailed()) {
            mChart.setData(mBarData);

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
        // The legend is built here, not in getData(), and cleared first so repeated calls don't
        // duplicate items. Its colors match the stack colors. In detailed mode the chart is
        // returned without a legend.
        if(!isDetailed()) {
            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend)).removeAllViews();
            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend)).addView(new LegendItemView(mContext).setText(mContext.getString(R.string.page_perf_likes_histo_likes)).setColor(ContextCompat.getColor(mContext, R.color.v2bb_pink_main)));
            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend)).addView(new LegendItemView(mContext).setText(mContext.getString(R.string.page_perf_likes_histo_unlikes)).setColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter)));
            widgetView.findViewById(R.id.wrapper_legend).setVisibility(View.VISIBLE);
        }
        return widgetView;
    }


}
