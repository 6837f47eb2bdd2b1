/*
 * Builds a grouped bar chart that compares reactions, comments and shares for each post type over
 * the selected period, in compact or detailed form. run() follows the same order as the other bar
 * widgets: build the view, then call getData() and fillView() only when data is ready. getData()
 * loads the rows for "engagement_per_post_type" for the account and period. It turns each row into
 * one entry in each of three bar data sets and one table row. It also resolves each row's label
 * through a string resource name before it is used as the x label and table cell. groupBars then
 * places the three bars of each post type side by side.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsEngagementFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsEngagementFacebookDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.BarDataSet;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartDetail;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.Widget;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetBarChart;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetLineChart;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.LegendItemView;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetBarEngagementPerPostType extends WidgetBarChart implements Widget {

    private View widgetView = null;
    /**
     * Keys of every tableData row. The first column holds the resolved post-type label instead of
     * a date.
     */
    public static String[] tableColumns = new String[]{"Post type", "Reaction", "Comment", "Share"};

    public WidgetBarEngagementPerPostType(Context context) {
        super(context);
    }

    @Override
    public View run() {
        // Detailed mode gets a bare touchable chart, and compact mode gets the card with its
        // loader.
        if (!this.isDetailed()) {
            widgetView = initView();
        } else {
            widgetView = initDetailedView();
        }
        // getData must come before fillView, since it sets the chart data and hides the loader.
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

        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.evol).setVisibility(View.GONE);

        mChart = (StackedBarChart) widgetView.findViewById(R.id.block_chart);
        mChart.getLayoutParams().height = Views.convertDpToPx((int)mContext.getResources().getDimension(R.dimen.graph_height_demi), mContext);
        // The chart stays hidden, with the loader visible, until getData has set the data.
        mChart.setVisibility(View.GONE);

        if (getPeriod() != null)
            ((TextViewCustom) widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, getPeriod()));

        return widgetView;
    }

    public View initDetailedView() {
        // A fresh chart is made on each call, full width with a fixed height converted from dp,
        // and touch is enabled for highlighting.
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
        List<BarEntry> entries1 = new ArrayList<BarEntry>();
        List<BarEntry> entries2 = new ArrayList<BarEntry>();
        List<BarEntry> entries3 = new ArrayList<BarEntry>();

        //Fill tableData here:
        tableData.clear();
        // Because tableData is cleared just above, a second getData call rebuilds the header and
        // rows instead of appending duplicates.
        Map<String, String> title = new HashMap<>();
        for (int i = 0; i < tableColumns.length; i++) {
            title.put(tableColumns[i], tableColumns[i]);
        }
        tableData.add(title);

        // List order decides placement: row i becomes group i on the x axis and row i+1 of the
        // table.
        ArrayList<StatsEngagementFacebook> historyStats = statsEngagementFacebookDAO.getByGraphAndCompteAndPeriod("engagement_per_post_type", app.getCompte().getId(), getPeriod());

        for (int i = 0; i < historyStats.size(); i++) {

            StatsEngagementFacebook item = historyStats.get(i);

            long val1 = item.getNb1();
            long val2 = item.getNb2();
            long val3 = item.getNb3();

            // The label is the name of a string resource
            int labelRes = mContext.getResources().getIdentifier(item.getLabel(), "string", mContext.getPackageName());
            String label = labelRes != 0 ? mContext.getString(labelRes) : item.getLabel();
            // If a label names no string resource, getIdentifier returns 0 and the raw label is
            // shown instead.
            pointsToDate.put(i, label);

            // Each metric goes into its own set at the same x value i. groupBars later shifts the
            // three sets so they sit next to each other.
            entries1.add(new BarEntry(i, val1));
            entries2.add(new BarEntry(i, val2));
            entries3.add(new BarEntry(i, val3));
            Map<String, String> columns = new HashMap<>();
            columns.put(tableColumns[0], label);
            columns.put(tableColumns[1], String.valueOf(val1));
            columns.put(tableColumns[2], String.valueOf(val2));
            columns.put(tableColumns[3], String.valueOf(val3));
            tableData.add(columns);
        }


        // Three separate sets, not one stacked set, so the bars are grouped instead of stacked.
        // Their colours match the legend items built in fillView.
        BarDataSet dataSet1 = new BarDataSet(entries1, "Engagement post type - react", mContext);
        BarDataSet dataSet2 = new BarDataSet(entries2, "Engagement post type - comms", mContext);
        BarDataSet dataSet3 = new BarDataSet(entries3, "Engagement post type - share", mContext);
        dataSet1.setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_main));
        dataSet2.setColor(ContextCompat.getColor(mContext, R.color.v2bb_orange_main));
        dataSet3.setColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));

        if (isDetailed()) {
            dataSet1.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
            dataSet2.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
            dataSet3.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
        }
        // Three sets of bar width 0.2 with groupBars(0, 0.34, 0.02) give a group width of 0.34 + 3
        // × (0.2 + 0.02) = 1.0. Each post type therefore fills exactly one x unit.
        mBarData = new BarData(dataSet1, dataSet2, dataSet3);
        mBarData.setBarWidth(0.2f);

        addFormatter();

        Legend legend;

        if (!isDetailed()) {
            widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
            mChart.setVisibility(View.VISIBLE);
            // groupBars works on the data already attached to the chart, so setData has to come
            // before it.
            mChart.setData(mBarData);

            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setAxisMinimum(0f);
            XAxis xAxis = mChart.getXAxis();
            // With groups one unit wide starting at 0, the range 0 to 4 fits four groups. Rows
            // past the fourth would lie beyond the axis maximum.
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(4);
            // Centred labels put each post-type label in the middle of its group instead of at the
            // group's left edge.
            xAxis.setCenterAxisLabels(true);
            mChart.groupBars(0f, 0.34f, 0.02f);

            legend = mChart.getLegend();
        } else {
            // The detailed chart gets the same axis range and grouping, so both modes line groups
            // up the same way.
            mChartDetail.setData(mBarData);

            YAxis leftAxis = mChartDetail.getAxisLeft();
            leftAxis.setAxisMinimum(0f);
            XAxis xAxis = mChartDetail.getXAxis();
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(4);
            xAxis.setCenterAxisLabels(true);
            mChartDetail.groupBars(0f, 0.34f, 0.02f);


            legend = mChartDetail.getLegend();
        }

        // The built-in legend is off; the compact card uses the LegendItemViews added in fillView.
        legend.setEnabled(false);
    }


    @Override
    public View fillView() {

        // Legend items exist only on the compact card. Clearing first stops repeated calls from
        // duplicating them.
        if(!isDetailed()) {
            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend)).removeAllViews();
            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend2)).removeAllViews();

            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend)).addView
                    (new LegendItemView(mContext).setText(mContext.getString(R.string.engagement_ditrib_rea))
                            .setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_main)));
            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend)).addView
                    (new LegendItemView(mContext).setText(mContext.getString(R.string.engagement_ditrib_c))
                            .setColor(ContextCompat.getColor(mContext, R.color.v2bb_orange_main)));
            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend2)).addView
                    (new LegendItemView(mContext).setText(mContext.getString(R.string.engagement_ditrib_sha))
                            .setColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter)));
            widgetView.findViewById(R.id.wrapper_legend).setVisibility(View.VISIBLE);
            widgetView.findViewById(R.id.wrapper_legend2).setVisibility(View.VISIBLE);
        }
        return widgetView;

    }

}
