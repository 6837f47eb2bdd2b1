/*
 * Builds a Facebook reach-history widget: a four-line chart of impressions, organic, viral and
 * paid counts over the selected period, plus a matching table and a legend. run picks either the
 * compact inflated layout (initView) or a standalone touch-enabled chart (initDetailedView). Only
 * when isDataReady is true does it call getData and then fillView, and both rely on the chart
 * fields the view step has just set. getData reads stored rows keyed by timestamp, fills the
 * chart, the inherited tableData and pointsToDate, and computes the evolution text from the
 * inherited max and min. fillView then adds custom legend items, in compact mode only.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsReachFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsReachFacebookDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.LineChart;
import com.fentalor.iconosquare.library.stats.chart.LineChartDetail;
import com.fentalor.iconosquare.library.stats.chart.LineDataSet;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.Widget;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetLineChart;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.LegendItemView;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetLineReachHistory extends WidgetLineChart implements Widget {
    /**
     * Column keys for every tableData row. The header row maps each key to itself, and getData
     * fills each data row with the date followed by nb4, nb1, nb2 and nb3 in this order.
     */
    public static String[] tableColumns = {"Date", "Impressions", "Organic", "Viral", "Paid"};

    /**
     * Root view that run returns: the inflated layout in compact mode, or the LineChartDetail
     * itself in detailed mode.
     */
    private View widgetView = null;

    public WidgetLineReachHistory(Context context) {
        super(context);
    }

    @Override
    public View run(){
        if(!isDetailed())
            this.widgetView = initView();
        else
            this.widgetView = initDetailedView();

        // Without ready data the view is returned showing only its loading state. getData needs
        // mLineChart or mLineChartDetail, which the branch above has just set.
        if(isDataReady()){
            getData();
            this.widgetView = fillView();
        }

        return this.widgetView;
    }

    @Override
    public View initView(){
        // The layout is inflated only once; a later run reuses it and resets it to the loading
        // state below.
        if(this.widgetView == null)
            this.widgetView    = LayoutInflater.from(mContext).inflate(R.layout.stats_view_linechart_loader, null);

        // Loading state: the loader is shown while the evolution text, the period and the chart
        // stay hidden until getData fills them.
        this.widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        this.widgetView.findViewById(R.id.evol).setVisibility(View.GONE);
        this.widgetView.findViewById(R.id.period).setVisibility(View.GONE);

        mLineChart = (LineChart) this.widgetView.findViewById(R.id.block_chart);
        mLineChart.setVisibility(View.GONE);

        // The chart height is fixed at DETAILED_GRAPH_HEIGHT dp, converted to pixels for the
        // screen density.
        mLineChart.getLayoutParams().height = Views.convertDpToPx(DETAILED_GRAPH_HEIGHT, mContext);

        // The period text is filled in now, even though its view is still GONE at this point.
        if(getPeriod() != null)
            ((TextViewCustom)this.widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, getPeriod()));
        return this.widgetView;
    }

    /**
     * Detailed mode has no loader or legend layout: the chart alone is returned, with full width
     * and a fixed height.
     */
    public View initDetailedView(){
        mLineChartDetail = new LineChartDetail(mContext);

        int height      = Views.convertDpToPx(DETAILED_GRAPH_HEIGHT, mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, height);

        mLineChartDetail.setLayoutParams(params);
        mLineChartDetail.setTouchEnabled(true);

        return mLineChartDetail;
    }

    @Override
    public void getData() {
        IconosquareApplication     iconosquare  = IconosquareApplication.from(mContext);
        StatsReachFacebookDAO      statsDAO     = iconosquare.getDatabase().getStatsReachFacebookDAO();

        List<Entry> organic_set   = new ArrayList<>();
        List<Entry> viral_set     = new ArrayList<>();
        List<Entry> paid_set      = new ArrayList<>();
        List<Entry> impressions_set= new ArrayList<>();

        // The period's start and end give the x-axis times. Only the start is passed to the query,
        // which returns rows keyed by their timestamp as a string.
        long[] periodTimesStamps  = Date.getPeriodTimestamps(mContext, getPeriod(), true);
        ArrayList<Long> graphTimes = Date.getGraphTimes(mContext, periodTimesStamps[0], periodTimesStamps[1]);
        long fromTS                = periodTimesStamps[0];

        // Header row of the table
        Map<String, String> row = new HashMap<>();
        // Header row: each column name is stored under its own key.
        for(int i = 0; i< tableColumns.length; i++)
            row.put(tableColumns[i], tableColumns[i]);
        tableData.add(row);
        Map<String, StatsReachFacebook> dataByTs = statsDAO.getByGraphAndCompteAndDate("reach_history", iconosquare.getCompte().getId(), fromTS);


        // Each graph time becomes x index i in all four series, so every series has exactly
        // graphTimes.size() entries. A time with no stored row is plotted as zero: with times t0,
        // t1, t2 and a row only for t1, organic gets (0,0), (1,nb1) and (2,0).
        for(int i = 0; i< graphTimes.size(); i++) {
            String strDate          = Date.convertTimestampLongToDateString(graphTimes.get(i), "dd MMM yyyy", this.mContext);
            long nb1 = 0;
            long nb2 = 0;
            long nb3 = 0;
            long nb4 = 0;

            if(dataByTs.containsKey(String.valueOf(graphTimes.get(i)))){
                StatsReachFacebook data = dataByTs.get(String.valueOf(graphTimes.get(i)));
                // nb1 is organic, nb2 viral, nb3 paid and nb4 impressions, and each is cast to
                // long for the entries and the table text.
                nb1 = (long)data.getNb1();
                nb2 = (long)data.getNb2();
                nb3 = (long)data.getNb3();
                nb4 = (long)data.getNb4();
            }

            // The x-axis lookup gets a short MM/dd label per index, while the table gets the full
            // "dd MMM yyyy" date.
            pointsToDate.put(i, Date.convertTimestampLongToDateString(graphTimes.get(i), "MM/dd", this.mContext));

            organic_set.add(new Entry(i, nb1));
            viral_set.add(new Entry(i, nb2));
            paid_set.add(new Entry(i, nb3));
            impressions_set.add(new Entry(i, nb4));


            Map<String, String> tableRow = new HashMap<>();
            tableRow.put(tableColumns[0], strDate);
            tableRow.put(tableColumns[1], String.valueOf(nb4));
            tableRow.put(tableColumns[2], String.valueOf(nb1));
            tableRow.put(tableColumns[3], String.valueOf(nb2));
            tableRow.put(tableColumns[4], String.valueOf(nb3));
            tableData.add(tableRow);
        }

        LineDataSet organic             = new LineDataSet(organic_set, "Organic");
        LineDataSet viral               = new LineDataSet(viral_set, "Viral");
        LineDataSet paid                = new LineDataSet(paid_set, "Paid");
        LineDataSet impressions         = new LineDataSet(impressions_set, "Impressions");

        int organic_color    = ContextCompat.getColor(mContext , R.color.v2bb_green_main);
        int viral_color      = ContextCompat.getColor(mContext , R.color.v2bb_blue_main);
        int paid_color       = ContextCompat.getColor(mContext , R.color.v2bb_orange_main);
        int impressions_color= ContextCompat.getColor(mContext , R.color.v2bb_purple_main);

        // Organic is drawn in the orange color and paid in the green one, which matches the legend
        // items that fillView builds. A fill alpha of 0 leaves the area under each line unfilled.
        organic.setColor(paid_color);
        organic.setFillAlpha(0);

        viral.setColor(viral_color);
        viral.setFillAlpha(0);

        paid.setColor(organic_color);
        paid.setFillAlpha(0);

        impressions.setColor(impressions_color);
        impressions.setFillAlpha(0);

        boolean hasData = true;

        // Every loop pass adds one entry to each series, so this is false only when graphTimes is
        // empty. In that case the chart gets an empty LineData.
        if(impressions.getEntryCount() <=0 && organic.getEntryCount()<=0 && viral.getEntryCount()<=0 && paid.getEntryCount()<=0)
            hasData = false;

        // Impressions comes first in the data, followed by organic, viral and paid.
        LineDataSet[] dataSets = {impressions, organic, viral, paid};

        // max and min come from the parent. A delta of zero shows no sign.
        long delta = this.max - this.min;
        this.mEvol = String.valueOf(delta);

        if(delta > 0)
            this.mSign = "+";
        else if(delta < 0)
            this.mSign = "-";
        else
            this.mSign = "";

        // mEvol is parsed back to a double so it can be formatted with the default locale's
        // grouping. With max 5200 and min 3800 the delta is 1400, and in an English locale the
        // text becomes "+1,400"; a delta of -250 gives "-250".
        this.mEvol = this.mSign + NumberFormat.getInstance().format(Math.abs(Double.parseDouble(this.mEvol)));

        if(hasData) {
            mLineData = new LineData(dataSets);
        } else
            mLineData = new LineData();

        addFormatter();

        Legend legend;
        // Only the compact layout has the evolution text and the loader, so the detailed chart
        // only receives the data and the axis setting.
        if(!this.isDetailed()){
            ((TextViewCustom)widgetView.findViewById(R.id.evol)).setText(mEvol);
            mLineChart.setData(mLineData);
            widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
            mLineChart.setVisibility(View.VISIBLE);

            setYAxisMinimum(mLineChart);
            legend = mLineChart.getLegend();
        }
        else {
            mLineChartDetail.setData(mLineData);
            setYAxisMinimum(mLineChartDetail);
            legend = mLineChartDetail.getLegend();
        }

        // The chart's built-in legend is turned off in both modes; compact mode shows the
        // LegendItemView rows from fillView instead.
        legend.setEnabled(false);
    }

    @Override
    public View fillView() {
        // Detailed mode returns the chart unchanged. Both wrappers are cleared first so that
        // repeated calls don't duplicate items; three items go on the first line and impressions
        // goes on the second.
        if(!isDetailed()) {
            LinearLayout wrapperLegend = (LinearLayout) widgetView.findViewById(R.id.wrapper_legend);
            LinearLayout wrapperLegend2 = (LinearLayout) widgetView.findViewById(R.id.wrapper_legend2);
            wrapperLegend.removeAllViews();
            wrapperLegend2.removeAllViews();


            LegendItemView paid_legend          = new LegendItemView(mContext)
                    .setText(this.mContext.getString(R.string.traffic_paid))
                    .setColor(ContextCompat.getColor(this.mContext , R.color.v2bb_green_main));

            LegendItemView organic_legend       = new LegendItemView(mContext)
                    .setText(this.mContext.getString(R.string.traffic_organic))
                    .setColor(ContextCompat.getColor(this.mContext , R.color.v2bb_orange_main));

            LegendItemView viral_legend         = new LegendItemView(mContext)
                    .setText(this.mContext.getString(R.string.traffic_viral))
                    .setColor(ContextCompat.getColor(this.mContext , R.color.v2bb_blue_main));

            LegendItemView impressions_legend   = new LegendItemView(mContext)
                    .setText(this.mContext.getString(R.string.traffic_impressions))
                    .setColor(ContextCompat.getColor(this.mContext , R.color.v2bb_purple_main));


            wrapperLegend.addView(paid_legend);
            wrapperLegend.addView(organic_legend);
            wrapperLegend.addView(viral_legend);
            wrapperLegend2.addView(impressions_legend);

            widgetView.findViewById(R.id.wrapper_legend).setVisibility(View.VISIBLE);
            widgetView.findViewById(R.id.wrapper_legend2).setVisibility(View.VISIBLE);
        }
        return widgetView;
    }

    /**
     * Pins both y axes at zero, so the scale starts from 0 instead of fitting to the lowest count.
     */
    private void setYAxisMinimum(com.github.mikephil.charting.charts.LineChart chart){
        chart.getAxisLeft().setAxisMinimum(0);
        chart.getAxisRight().setAxisMinimum(0);
    }

    /**
     * Turns on point circles in the given color, with a radius of 1 dp converted to pixels.
     */
    private void applyLineCircles(LineDataSet lineDataSet, int color){
        lineDataSet.setDrawCircles(true);
        lineDataSet.setCircleColor(color);
        lineDataSet.setCircleRadius(Views.convertDpToPx(1, mContext));

    }
}
