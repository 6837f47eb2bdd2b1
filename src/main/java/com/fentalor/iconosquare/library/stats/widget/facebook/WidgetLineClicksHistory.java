/*
 * Draws a line chart of daily Facebook post clicks for the selected period and builds a matching
 * date/clicks table. run() builds either a compact card (loader, evolution text, chart) or a
 * standalone touch-enabled detailed chart, and calls getData() only when isDataReady() holds.
 * getData() loads the "post_clicks_history" rows keyed by timestamp, walks the graph's time slots,
 * and plots only the days that have clicks. It also fills the inherited tableData and
 * pointsToDate, sets the evolution text, and hands the data to whichever chart run() built.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsEngagementFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsEngagementFacebookDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.LineChart;
import com.fentalor.iconosquare.library.stats.chart.LineChartDetail;
import com.fentalor.iconosquare.library.stats.chart.LineDataSet;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.Widget;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetLineChart;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetLineClicksHistory extends WidgetLineChart implements Widget {

    /**
     * Column names for the table; they are the keys of each row map, and they also form the first
     * (header) row of tableData.
     */
    public static String[] tableColumns = {"Date", "Clicks"};

    private View widgetView = null;



    public WidgetLineClicksHistory(Context context) {
        super(context);


    }

    public View run() {

        // In detailed mode, widgetView becomes the chart itself, with no loader or evolution text,
        // and fillView() returns it as is.
        if(!isDetailed())
            widgetView = initView();
        else
            widgetView = initDetailedView();

        if (isDataReady()) {
            getData();
            widgetView = fillView();
        }

        return widgetView;
    }

    public View initView() {

        // Inflated once and reused. Each call shows the loader and hides the evolution, period and
        // chart until getData() reveals them.
        if (widgetView == null) {
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_linechart_loader, null);
        }

        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.evol).setVisibility(View.GONE);
        widgetView.findViewById(R.id.period).setVisibility(View.GONE);

        mLineChart = (LineChart) widgetView.findViewById(R.id.block_chart);
        mLineChart.setVisibility(View.GONE);
        // The compact chart is also sized to DETAILED_GRAPH_HEIGHT dp.
        mLineChart.getLayoutParams().height = Views.convertDpToPx(WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext);

        if(getPeriod() != null)
            ((TextViewCustom) widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, getPeriod()));

        return widgetView;
    }

    /**
     * Creates a new detailed chart on every call, full width and DETAILED_GRAPH_HEIGHT dp tall,
     * with touch enabled.
     */
    public View initDetailedView() {
        mLineChartDetail = new LineChartDetail(mContext);

        int heightPixels = Views.convertDpToPx(WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPixels);
        mLineChartDetail.setLayoutParams(layoutParams);
        mLineChartDetail.setTouchEnabled(true);

        return mLineChartDetail;
    }

    public void getData()
    {
        IconosquareApplication app = IconosquareApplication.from(mContext);

        StatsEngagementFacebookDAO dao = app.getDatabase().getStatsEngagementFacebookDAO();
        List<Entry> entries = new ArrayList<Entry>();

        // Index 0 is the period start, which is also the date used for the query below; index 1 is
        // the period end, used only to produce the graph time slots.
        long[] timestamps = Date.getPeriodTimestamps(mContext, getPeriod() , true);

        ArrayList<Long> graphTimestamps = Date.getGraphTimes(mContext, timestamps[0], timestamps[1]);

        Map<String, StatsEngagementFacebook> statsEngagements;

        long evol = 0;

        String dateValue = "";
        long value = 0;

        long targetDate = timestamps[0];


        Map<String, String> dateMap = new HashMap<String, String>();

        // The header row maps each column name to itself and is added before any data rows.
        for (int i = 0; i < tableColumns.length; i++) {
            dateMap.put(tableColumns[i], tableColumns[i]);
        }
        tableData.add(dateMap);

        // The result is keyed by the timestamp as a string, so each time slot is looked up with
        // String.valueOf of its long value.
        statsEngagements = dao.getByGraphAndCompteAndDate("post_clicks_history", app.getCompte().getId(), targetDate);

        int index = 0;
        for(int i = 0; i < graphTimestamps.size(); i++) {

            dateValue = Date.convertTimestampLongToDateString(graphTimestamps.get(i), "dd MMM yyyy", mContext);
            if(statsEngagements.containsKey(String.valueOf(graphTimestamps.get(i)))) {
                value = statsEngagements.get(String.valueOf(graphTimestamps.get(i))).getNb1();
            }
            else
                value = 0;

            // Days with zero clicks are skipped, and index counts only plotted days, so the x
            // values stay consecutive. For example, slots with 0, 5 and 3 clicks give entries
            // (0,5) and (1,3), pointsToDate {0: second day, 1: third day}, and two table rows.
            if(value > 0)
            {
                pointsToDate.put(index, Date.convertTimestampLongToDateString(graphTimestamps.get(i), "MM/dd", mContext));
                entries.add(new Entry(index, value));

                Map<String, String> map = new HashMap<String, String>();
                map.put(tableColumns[0], dateValue);
                map.put(tableColumns[1], String.valueOf(value));
                tableData.add(map);
                index++;

            }
        }

        LineDataSet dataSet = new LineDataSet(entries, "Clicks");
        int color = ContextCompat.getColor(mContext, R.color.v2bb_grey_purple_main);

        Drawable d = ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_grey_purple);
        dataSet.setFillDrawable(d);

        dataSet.setColor(color);
        dataSet.setFillAlpha(0);

        // With no non-zero day, no data is set on the chart, and the compact view shows the empty
        // chart instead of its loader.
        if(dataSet.getEntryCount() > 0) {
            LineDataSet[] dataSets = {dataSet};

            // max and min come from the parent class and are not assigned in this class.
            evol = max - min;

            // When evol is 0, no sign is shown.
            if (evol > 0)
                mSign = "+";
            else if(evol < 0)
                mSign = "-";
            else
                mSign = "";

            // The signed number is turned into a string, parsed back, made absolute and
            // locale-formatted, and then the sign is added in front. For example, -1500 becomes
            // "-1,500" in an English locale.
            mEvol = String.valueOf(evol);

            mEvol = mSign + NumberFormat.getInstance().format(Math.abs(Double.parseDouble(mEvol)));

            // create a data object with the datasets
            mLineData = new LineData(dataSets);
            addFormatter();

            if (!isDetailed()) {
                ((TextViewCustom) widgetView.findViewById(R.id.evol)).setText(mEvol);
                mLineChart.setData(mLineData);
                widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
                mLineChart.setVisibility(View.VISIBLE);
                setYAxisMinimum(mLineChart);
            }
            else {
                mLineChartDetail.setData(mLineData);
                setYAxisMinimum(mLineChartDetail);
            }
        }
        else if (!isDetailed()) {
            widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
            mLineChart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pins both y-axes to start at 0, so the lowest plotted day does not sit on the bottom edge.
     */
    private void setYAxisMinimum(com.github.mikephil.charting.charts.LineChart chart)
    {
        chart.getAxisLeft().setAxisMinimum(0);
        chart.getAxisRight().setAxisMinimum(0);
    }

    public View fillView(){
        return widgetView;
    }

    /**
     * Turns on point circles for the given line in the given colour, with a radius of 1 dp
     * converted to pixels.
     */
    private void applyLineCircles(LineDataSet line1, int color)
    {
        line1.setDrawCircles(true);
        line1.setCircleColor(color);
        line1.setCircleRadius(Views.convertDpToPx(1,mContext));
    }
}
