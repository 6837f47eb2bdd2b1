/*
 * Builds a stacked bar chart of Facebook fans gained and lost for each day of the selected period,
 * as a compact card or a detailed touchable chart. run() builds the view and then, only when data
 * is ready, calls getData() and fillView(). getData() reads the "fans_growth" rows keyed by
 * timestamp string and emits one two-segment bar for every graph day, empty days included. It
 * fills pointsToDate, tableData and mBarData and then gives the data to the active chart. fillView
 * adds nothing; all content is set in getData.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsFansFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsFansFacebookDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartDetail;
import com.fentalor.iconosquare.library.stats.chart.StackedBarDataSet;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.Widget;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetBarChart;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetLineChart;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetBarGainedLostFans extends WidgetBarChart implements Widget {

    private View widgetView = null;
    /**
     * Keys of the tableData rows; the header row maps each name to itself.
     */
    public static String[] tableColumns = new String[]{"Date", "Gained", "Lost", "Growth"};

    public WidgetBarGainedLostFans(Context context) {
        super(context);
    }

    @Override
    public View run() {
        if (!this.isDetailed()) {
            widgetView = initView();
        } else {
            widgetView = initDetailedView();
        }
        // getData is what hides the loader and shows the chart, so without ready data the card
        // stays in its loading state.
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

        // The loader stays visible and the chart hidden until getData sets the data.
        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.evol).setVisibility(View.GONE);

        mChart = (StackedBarChart) widgetView.findViewById(R.id.block_chart);
        mChart.setVisibility(View.GONE);


        if (getPeriod() != null)
            ((TextViewCustom) widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, getPeriod()));

        return widgetView;
    }

    public View initDetailedView() {
        // A new chart with full width, a fixed height converted from dp, and touch enabled.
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
        StatsFansFacebookDAO statsFansFacebookDAO = app.getDatabase().getStatsFansFacebookDAO();
        StatsFansFacebook statsFansFacebook = null;
        List<BarEntry> entries1 = new ArrayList<BarEntry>();

        // times[0] is the period start, used as the oldest date for the query. getGraphTimes gives
        // the slot timestamps that become the bars.
        long[] times = Date.getPeriodTimestamps(mContext, this.getPeriod(), true);
        ArrayList<Long> times2 = Date.getGraphTimes(mContext, times[0], times[1]);
        long oldest = times[0];

        //Fill tableData here:
        Map<String, String> title = new HashMap<>();
        // Header row: each column name maps to itself.
        for (int i = 0; i < tableColumns.length; i++) {
            title.put(tableColumns[i], tableColumns[i]);
        }
        tableData.add(title);

        Map<String, StatsFansFacebook> historyStats = statsFansFacebookDAO.getByGraphAndCompteAndDate("fans_growth", app.getCompte().getId(), oldest);
        // Every slot gets a bar and a table row, so i is both the list index and the x position.
        // Days with no stored row show a zero-height bar and "0" in the table.
        for (int i = 0; i < times2.size(); i++) {
            // Default of zero gained and zero lost, used when no row exists for the day.
            float[] val1 = new float[]{0, 0};
            String val2 = "0";
            String val3 = "0";
            String dateStr = Date.convertTimestampLongToDateString(times2.get(i), "dd MMM yyyy", mContext);

            // The lookup key is the timestamp as decimal text, so it must match the key format of
            // the returned map exactly.
            if (historyStats.containsKey(String.valueOf(times2.get(i)))) {
                statsFansFacebook = historyStats.get(String.valueOf(times2.get(i)));
                // Segment order is gained, then lost. The table cells hold the same two numbers as
                // text.
                val1 = new float[]{statsFansFacebook.getGain(), statsFansFacebook.getLost()};
                val2 = String.valueOf(statsFansFacebook.getGain());
                val3 = String.valueOf(statsFansFacebook.getLost());
            }

            // The x index maps to an "MM/dd" label for the axis.
            pointsToDate.put(i, Date.convertTimestampLongToDateString(times2.get(i), "MM/dd", mContext));

            BarEntry e = new BarEntry(i, val1);
            entries1.add(e);
            Map<String, String> columns = new HashMap<>();
            columns.put(tableColumns[0], dateStr);
            columns.put(tableColumns[1], val2);
            columns.put(tableColumns[2], val3);
            tableData.add(columns);

        }

        StackedBarDataSet dataSet1 = new StackedBarDataSet(entries1, "Fans gain lost", mContext);
        if (isDetailed())
            dataSet1.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));

        // A single stacked set with bars 0.3 x units wide, so each bar fills 30% of its slot.
        mBarData = new BarData(dataSet1);
        mBarData.setBarWidth(0.3f);
        addFormatter();

        if (!isDetailed()) {
            mChart.setData(mBarData);
            // changeVP runs after setData, on the chart that now holds the data.
            mChart.changeVP();
            // The loader is hidden and the chart shown only after the data is in place.
            widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
            mChart.setVisibility(View.VISIBLE);
        } else {
            mChartDetail.setData(mBarData);
            mChartDetail.changeVP();
        }
    }


    @Override
    public View fillView() {
        // Returns the view unchanged; getData has already set the chart data and its visibility.
        return widgetView;
    }

}
