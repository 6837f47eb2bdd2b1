/*
 * Builds a line-chart widget of daily Facebook page reach for the selected period, either as a
 * compact card or as a touch-enabled detailed chart. run() first builds the view for the chosen
 * mode. Once data is ready, getData() reads the account's stored reach rows and turns each graph
 * time into a chart point, a short axis label and a table row. It then hands the styled dataset to
 * whichever chart the init step created. getData() relies on that step having set mLineChart or
 * mLineChartDetail, and in compact mode on widgetView being the inflated layout.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsReachFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsReachFacebookDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.LineChartDetail;
import com.fentalor.iconosquare.library.stats.chart.LineDataSet;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.Widget;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetLineChart;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetLinePageReachEvolution extends WidgetLineChart implements Widget {

    /**
     * Column names of the table rows built in getData(); the first row written maps each name to
     * itself and serves as the header.
     */
    public static String[] tableColumns = { "Date", "Reach"};
    /**
     * Root view that run() returns: the inflated card layout in compact mode, or the
     * LineChartDetail itself in detailed mode.
     */
    private View widgetView = null;

    public WidgetLinePageReachEvolution(Context context) {
        super(context);
    }

    @Override
    public View run() {
        // The view must exist before getData(), which writes into the chart that these methods
        // assign.
        if (! isDetailed())
            widgetView = initView();
        else
            widgetView = initDetailedView();

        // Without ready data the widget is returned with its loader still showing.
        if (isDataReady()) {
            getData();
            widgetView = fillView();
        }
        return widgetView;
    }

    @Override
    public View initView() {
        // Inflated only once; later calls reuse the same layout and reset it to a visible loader
        // with the evolution text and chart hidden.
        if (widgetView == null)
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_linechart_loader, null);

        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.evol).setVisibility(View.GONE);

        mLineChart = (com.fentalor.iconosquare.library.stats.chart.LineChart) widgetView.findViewById(R.id.block_chart);
        mLineChart.setVisibility(View.GONE);

        if (getPeriod() != null)
            ((TextViewCustom) widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, getPeriod()));

        return widgetView;
    }

    public View initDetailedView() {
        mLineChartDetail = new LineChartDetail(mContext);

        // DETAILED_GRAPH_HEIGHT is in dp and is converted to pixels for this device's density; the
        // width fills the parent.
        int height = Views.convertDpToPx(DETAILED_GRAPH_HEIGHT, mContext);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        mLineChartDetail.setLayoutParams(lp);
        mLineChartDetail.setTouchEnabled(true);

        return mLineChartDetail;
    }

    @Override
    public void getData() {
        IconosquareApplication app = IconosquareApplication.from(mContext);
        StatsReachFacebookDAO statsReachFacebookDAO = app.getDatabase().getStatsReachFacebookDAO();

        List<Entry> yVals = new ArrayList<>();
        // Start and end of the selected period; the start also serves as the lower date bound for
        // the database query.
        long[] timestamps = Date.getPeriodTimestamps(mContext, getPeriod(), true);
        ArrayList<Long> timeValues = Date.getGraphTimes(mContext, timestamps[0], timestamps[1]);

        long idCompte = app.getCompte().getId();
        long dateLimite = timestamps[0];

        Map<String, String> firstTableData = new HashMap<>();
        for (int t=0; t<tableColumns.length; t++) {
            firstTableData.put(tableColumns[t], tableColumns[t]);
        }

        tableData.add(firstTableData);

        // Rows come back keyed by their timestamp as a string, so each graph time is looked up
        // with String.valueOf.
        Map<String, StatsReachFacebook> statsReachFacebookMap = statsReachFacebookDAO.getByGraphAndCompteAndDate("page_reach_evolution", idCompte, dateLimite);

        for (int i=0; i < timeValues.size(); i++) {
            // Missing days and stored values of zero or below plot as 0; a positive stored value
            // is cast to long, dropping any fractional part.
            long value = 0l;
            String label = Date.convertTimestampLongToDateString(timeValues.get(i), "dd MMM yyyy", mContext);
            if (statsReachFacebookMap.containsKey(String.valueOf(timeValues.get(i))) && statsReachFacebookMap.get(String.valueOf(timeValues.get(i))).getNb1() > 0)
                value = (long) statsReachFacebookMap.get(String.valueOf(timeValues.get(i))).getNb1();

            // Point index i is the x value and pointsToDate maps it to an MM/dd axis label, while
            // the table row uses the longer dd MMM yyyy form.
            pointsToDate.put(i, Date.convertTimestampLongToDateString(timeValues.get(i), "MM/dd", mContext));
            yVals.add(new Entry(i, value));

            Map<String, String> tableDataLine = new HashMap<>();
            tableDataLine.put(tableColumns[0], label);
            tableDataLine.put(tableColumns[1], String.valueOf(value));
            tableData.add(tableDataLine);
        }

        LineDataSet dataSet = new LineDataSet(yVals, "PageEngagement");
        dataSet.setColor(ContextCompat.getColor(mContext, R.color.v2bb_orange_main));
        dataSet.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_orange));

        if (isDetailed()) {
            dataSet.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
            dataSet.setDrawHorizontalHighlightIndicator(false);
            dataSet.setHighlightLineWidth(1f);
        }

        mLineData = new LineData(dataSet);

        // addFormatter() runs after mLineData is set and before the data reaches a chart.
        addFormatter();

        // Compact mode swaps the loader for the filled chart; the detailed chart is already the
        // root view and only needs its data.
        if (! isDetailed()) {
            mLineChart.setData(mLineData);
            mLineChart.changeVP();
            widgetView.findViewById(R.id.evol).setVisibility(View.GONE);
            widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
            mLineChart.setVisibility(View.VISIBLE);
        } else {
            mLineChartDetail.setData(mLineData);
            mLineChartDetail.changeVP();
        }
    }

    @Override
    public View fillView() {
        return widgetView;
    }
}
