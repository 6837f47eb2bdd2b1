/*
 * Builds a stacked bar chart of daily Facebook post engagement (reactions, comments and shares)
 * for the selected period. It can show it as a compact card with a loader and legend, or as a bare
 * detailed chart with touch enabled. run() picks the view with isDetailed() and calls getData()
 * and then fillView() only when isDataReady() is true. getData() reads the stored rows for the
 * graph key "post_engagement_history" and skips days whose three counts are all zero. It fills the
 * inherited pointsToDate, tableData and mBarData and hands the data to whichever chart is active.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsEngagementFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsEngagementFacebookDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.LineDataSet;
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

public class WidgetBarEngagementHistory extends WidgetBarChart implements Widget {

    /**
     * Holds either the inflated card or the detailed chart returned to the caller. initView reuses
     * it when it is already set, so the card layout is inflated at most once per instance.
     */
    private View widgetView = null;
    /**
     * Keys of every tableData row, in display order. The header row maps each name to itself, and
     * the data rows use the same four keys.
     */
    public static String[] tableColumns = new String[]{"Date", "Reaction", "Comment", "Share"};

    public WidgetBarEngagementHistory(Context context) {
        super(context);
    }

    @Override
    public View run() {
        // Detailed mode gets a standalone chart with no loader. Compact mode gets the card layout,
        // which shows its loader until data arrives.
        if (!this.isDetailed()) {
            widgetView = initView();
        } else {
            widgetView = initDetailedView();
        }
        // If the data is not ready, the card keeps its loader. getData must run before fillView
        // because it sets the chart data and hides the loader.
        if (this.isDataReady()) {
            getData();
            widgetView = fillView();
        }
        return widgetView;
    }

    @Override
    public View initView() {
        if (widgetView == null) {
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_barchart_loader, null);
        }

        // Loader on and chart off until getData has set the chart data. The evol block of the
        // shared layout is not used by this widget.
        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.evol).setVisibility(View.GONE);

        mChart = (StackedBarChart) widgetView.findViewById(R.id.block_chart);
        mChart.setVisibility(View.GONE);
        // The compact chart is given the same pixel height that the detailed chart uses, converted
        // from dp.
        mChart.getLayoutParams().height = Views.convertDpToPx(WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext);


        // The period caption is set only when a period exists. Otherwise the layout's own text
        // stays.
        if (getPeriod() != null)
            ((TextViewCustom) widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, getPeriod()));

        return widgetView;
    }

    public View initDetailedView() {
        // A new chart is created on each call instead of being inflated. It is full width, has a
        // fixed converted height, and has touch enabled so bars can be highlighted.
        mChartDetail = new StackedBarChartDetail(mContext);
        int h = Views.convertDpToPx(WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        mChartDetail.setLayoutParams(params);
        mChartDetail.setTouchEnabled(true);
        return mChartDetail;
    }

    @Override
    public void getData() {

        IconosquareApplication app = IconosquareApplication.from(mContext);
        StatsEngagementFacebookDAO statsEngagementFacebookDAO = app.getDatabase().getStatsEngagementFacebookDAO();
        StatsEngagementFacebook statsEngagementFacebook = null;
        List<BarEntry> entries1 = new ArrayList<BarEntry>();

        // times[0] is the period start and times[1] its end. getGraphTimes expands them into the
        // list of slot timestamps that the loop below walks.
        long[] times = Date.getPeriodTimestamps(mContext, this.getPeriod(), true);
        ArrayList<Long> times2 = Date.getGraphTimes(mContext, times[0], times[1]);
        long oldest = times[0];

        //Fill tableData here:
        Map<String, String> title = new HashMap<>();
        // Header row: each column name maps to itself, so the first table row reads as the titles.
        for (int i = 0; i < tableColumns.length; i++) {
            title.put(tableColumns[i], tableColumns[i]);
        }
        tableData.add(title);

        // The stored rows come back keyed by text. The lookups below use
        // String.valueOf(timestamp), so a row is found only when its key is that exact decimal
        // string.
        Map<String, StatsEngagementFacebook> historyStats = statsEngagementFacebookDAO.getByGraphAndCompteAndDate("post_engagement_history", app.getCompte().getId(), oldest);
        // x position of the next bar. It advances only for kept days, so bars are packed with no
        // gaps: if only days 1 and 3 have engagement, they land at x=0 and x=1.
        int idx = 0;
        for (int i = 0; i < times2.size(); i++) {
            // Counts start at zero so a day with no stored row ends up all zero and is skipped by
            // the check below.
            long val1 = 0l;
            long val2 = 0l;
            long val3 = 0l;
            String dateStr = Date.convertTimestampLongToDateString(times2.get(i), "dd MMM yyyy", mContext);

            if (historyStats.containsKey(String.valueOf(times2.get(i)))) {
                statsEngagementFacebook = historyStats.get(String.valueOf(times2.get(i)));
                val1 = statsEngagementFacebook.getNb1();
                val2 = statsEngagementFacebook.getNb2();
                val3 = statsEngagementFacebook.getNb3();
            }
            // Only days with some engagement get a bar and a table row
            if (val1 > 0 || val2 > 0 || val3 > 0) {

                // Labels are keyed by idx, not i, so each "MM/dd" label stays on its packed bar.
                pointsToDate.put(idx, Date.convertTimestampLongToDateString(times2.get(i), "MM/dd", mContext));

                // One bar stacked from three segments, in the order reaction, comment, share. This
                // order must match the colors list and the legend in fillView.
                BarEntry e = new BarEntry(idx, new float[]{val1, val2, val3});
                entries1.add(e);
                Map<String, String> columns = new HashMap<>();
                columns.put(tableColumns[0], dateStr);
                columns.put(tableColumns[1], String.valueOf(val1));
                columns.put(tableColumns[2], String.valueOf(val2));
                columns.put(tableColumns[3], String.valueOf(val3));
                tableData.add(columns);


                idx++;
            }
        }

        int color1 = ContextCompat.getColor(mContext, R.color.v2bb_blue_main);
        int color2 = ContextCompat.getColor(mContext, R.color.v2bb_orange_main);
        int color3 = ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter);
        // Every kept day is in this one stacked set, so the chart has a single data set.
        StackedBarDataSet dataSet1 = new StackedBarDataSet(entries1, "Engagement history", mContext, false);

        if (isDetailed())
            dataSet1.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));

        // Colours are given in the same order as the stack segments: blue for reactions, orange
        // for comments, light grey for shares.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(color1);
        colors.add(color2);
        colors.add(color3);
        dataSet1.setColors(colors);

        Legend legend;

        // Both y axes start at zero so short bars are not drawn from a raised baseline.
        if (!isDetailed()) {
            legend = mChart.getLegend();
            mChart.getAxisLeft().setAxisMinimum(0f);
            mChart.getAxisRight().setAxisMinimum(0f);
        } else {
            legend = mChartDetail.getLegend();
            mChartDetail.getAxisLeft().setAxisMinimum(0f);
            mChartDetail.getAxisRight().setAxisMinimum(0f);
        }
        // The chart's own legend is turned off; fillView builds custom legend items instead.
        legend.setEnabled(false);

        mBarData = new BarData(dataSet1);
        // Bar width is in x units, so each bar fills 30% of its one-unit slot.
        mBarData.setBarWidth(0.3f);

        addFormatter();

        // In compact mode, the chart is shown and the loader hidden only after the data is set.
        if (!isDetailed()) {
            mChart.setData(mBarData);
            widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
            mChart.setVisibility(View.VISIBLE);
        } else {
            mChartDetail.setData(mBarData);
        }
    }


    @Override
    public View fillView() {

        // Only the compact card has legend rows. Clearing them first means repeated fillView calls
        // do not stack duplicate items. Reaction and comment go on the first row and share on the
        // second.
        if(!isDetailed()) {
            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend)).removeAllViews();
            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend2)).removeAllViews();

            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend)).addView
                    (new LegendItemView(mContext).setText(mContext.getString(R.string.engagement_history_reac))
                            .setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_main)));
            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend)).addView
                    (new LegendItemView(mContext).setText(mContext.getString(R.string.engagement_history_comm))
                            .setColor(ContextCompat.getColor(mContext, R.color.v2bb_orange_main)));
            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend2)).addView
                    (new LegendItemView(mContext).setText(mContext.getString(R.string.engagement_history_shar))
                            .setColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter)));

            widgetView.findViewById(R.id.wrapper_legend).setVisibility(View.VISIBLE);
            widgetView.findViewById(R.id.wrapper_legend2).setVisibility(View.VISIBLE);
        }
        return widgetView;

    }

    private void setYAxisMinimum(LineChart mChart) {
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setAxisMinimum(0f);
        leftAxis = mChart.getAxisRight();
        leftAxis.setAxisMinimum(0f);
    }
    private void applyLineCircles(LineDataSet dataSet, int color) {
        dataSet.setDrawCircles(true);
        dataSet.setCircleColor(color);
        dataSet.setCircleRadius(Views.convertDpToPx(1, mContext));
    }
}
