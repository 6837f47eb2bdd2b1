/*
 * Builds the Facebook page tab-views line chart widget, plus a date/views table, from stored
 * page-performance stats. run() prepares either the compact layout or a detailed chart first, then
 * calls getData() when data is ready; getData() relies on that order to find widgetView,
 * mLineChart or mLineChartDetail. For every graph time in the period, getData() adds one chart
 * point from nb1 and one table row to the inherited tableData and pointsToDate. No change figure
 * is computed, so the change text stays hidden. The account id comes from the application's
 * current account.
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
import com.fentalor.iconosquare.library.models.base.StatsPagePerfFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsPagePerfFacebookDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.LineChart;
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

public class WidgetLinePagePerfTabViews extends WidgetLineChart implements Widget {

    /**
     * Holds the compact layout or, in detailed mode, the detailed chart; initView reuses it once
     * inflated.
     */
    private View widgetView = null;
    /**
     * Each name serves as both the map key and the header label of a table row.
     */
    public static String[] tableColumns = {"Date", "Views"};

    public WidgetLinePagePerfTabViews(Context context) {
        super(context);
    }

    @Override
    public View run() {
        if (this.isDetailed() == false) {
            widgetView = initView();
        } else {
            widgetView = initDetailedView();
        }
        if (this.isDataReady() == true) {
            getData();
            widgetView = fillView();
        }
        return widgetView;
    }

    @Override
    public View initView() {
        // Inflates once; later calls only reset visibility to the loading state.
        if (widgetView == null) {
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_linechart_loader, null);
        }
        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.evol).setVisibility(View.GONE);
        mLineChart = (LineChart) widgetView.findViewById(R.id.block_chart);
        mLineChart.setVisibility(View.GONE);

        if (this.getPeriod() != null) {
            TextViewCustom periodText = (TextViewCustom) widgetView.findViewById(R.id.period);
            periodText.setText(StatsConfig.getPeriodText(mContext, this.getPeriod()));
        }
        return widgetView;
    }

    public View initDetailedView() {
        // The detailed chart is built in code with a DETAILED_GRAPH_HEIGHT dp height converted to
        // pixels.
        mLineChartDetail = new LineChartDetail(mContext);
        int height = Views.convertDpToPx(DETAILED_GRAPH_HEIGHT, mContext);
        ViewGroup.LayoutParams chartLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mLineChartDetail.setLayoutParams(chartLayoutParams);
        mLineChartDetail.setTouchEnabled(true);

        return mLineChartDetail;
    }

    /**
     * for db
     */
    @Override
    public void getData() {
        IconosquareApplication appState = IconosquareApplication.from(mContext);
        StatsPagePerfFacebookDAO statsPagePerfFacebookDAO = appState.getDatabase().getStatsPagePerfFacebookDAO();
        List<Entry> pagePerfTabViewsEntry = new ArrayList<Entry>();
        // Element 0 is the period start, used for the graph times and as the date passed to the
        // database query.
        long[] periodTimestamps = Date.getPeriodTimestamps(mContext, this.getPeriod(), true);
        ArrayList<Long> graphTimes = Date.getGraphTimes(mContext, periodTimestamps[0], periodTimestamps[1]);
        long existTime = periodTimestamps[0];

        // The header row maps each column name to itself and is appended before this call's data
        // rows.
        Map<String, String> tableHeader = new HashMap<String, String>();
        for (int i = 0; i < tableColumns.length; i++) {
            tableHeader.put(tableColumns[i], tableColumns[i]);
        }
        this.tableData.add(tableHeader);

        // Records are keyed by the timestamp as a decimal string, matching the String.valueOf
        // lookups below.
        Map<String, StatsPagePerfFacebook> statsPagePerfFacebook = statsPagePerfFacebookDAO.getByGraphAndCompteAndDate("tabs_views_history", appState.getCompte().getId(), existTime);

        for (int i = 0; i < graphTimes.size(); i++) {
            long tabViews = 0;
            String currentDate = Date.convertTimestampLongToDateString(graphTimes.get(i), "dd MMM yyyy", mContext);
            String tabViewsNb = "0";
            // A day counts only with a positive nb1; otherwise it plots as 0 and its row shows
            // "0".
            if (statsPagePerfFacebook.containsKey(String.valueOf(graphTimes.get(i))) && statsPagePerfFacebook.get(String.valueOf(graphTimes.get(i))).getNb1() > 0) {
                StatsPagePerfFacebook datas = statsPagePerfFacebook.get(String.valueOf(graphTimes.get(i)));
                // nb1 is cast to long, so it feeds both the plotted value and the table text.
                tabViews = (long) datas.getNb1();
                tabViewsNb = String.valueOf(tabViews);
            }

            // The x index maps to an MM/dd label; points use slot indexes as x, keeping them
            // evenly spaced.
            this.pointsToDate.put(i, Date.convertTimestampLongToDateString(graphTimes.get(i), "MM/dd", mContext));

            pagePerfTabViewsEntry.add(new Entry(i, tabViews));

            Map<String, String> rowCustomData = new HashMap<String, String>();
            rowCustomData.put(tableColumns[0], currentDate);
            rowCustomData.put(tableColumns[1], tabViewsNb);
            this.tableData.add(rowCustomData);
        }

        LineDataSet dataSet = new LineDataSet(pagePerfTabViewsEntry, "PageEngagement");
        dataSet.setColor(ContextCompat.getColor(mContext, R.color.v2bb_green));
        dataSet.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_green));
        // Detailed mode adds a light grey, one-pixel vertical highlight line with no horizontal
        // line for touch selection.
        if (this.isDetailed()) {
            dataSet.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
            dataSet.setDrawHorizontalHighlightIndicator(false);
            dataSet.setHighlightLineWidth(1.0f);
        }
        // Holds one entry per graph time, so it is empty only when graphTimes is empty.
        mLineData = new LineData(dataSet);

        this.addFormatter();
        // Compact mode hides the change text and loader and shows the chart; detailed mode only
        // hands the data to the detailed chart.
        if (this.isDetailed() == false) {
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

    /**
     * Returns the view unchanged, since getData has already updated it.
     */
    @Override
    public View fillView() {
       return widgetView;
    }
}
