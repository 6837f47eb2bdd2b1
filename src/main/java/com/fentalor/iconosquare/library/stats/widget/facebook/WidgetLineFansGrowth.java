/*
 * Builds the Facebook fans-growth line chart widget, plus a table of daily figures, from stats
 * stored in the local database. run() first prepares either the compact layout (initView) or a
 * standalone detailed chart (initDetailedView), and only then, when data is ready, calls
 * getData(). getData() depends on that order because it writes into widgetView, mLineChart or
 * mLineChartDetail. getData() walks every graph time in the selected period and adds one chart
 * point and one table row for each. It also fills the inherited tableData, pointsToDate, sum, min
 * and max, and derives the signed change text mEvol.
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
import com.fentalor.iconosquare.library.models.base.StatsFansFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsFansFacebookDAO;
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

public class WidgetLineFansGrowth extends WidgetLineChart implements Widget {

    /**
     * Each name serves as both the map key and the header label of a table row.
     */
    public static String[] tableColumns = {"Date", "Fans", "Change", "Growth"};
    /**
     * Holds the inflated compact layout or, in detailed mode, the detailed chart; initView reuses
     * it rather than inflating again.
     */
    private View widgetView                 = null;

    public WidgetLineFansGrowth(Context context) {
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
        // Inflates only on the first call; later calls reset the same views to the loading state.
        if (widgetView == null) {
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_linechart_loader, null);
        }
        // Shows the loader and hides the change text and chart until getData fills them.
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
        // Built in code rather than inflated, with a fixed height of DETAILED_GRAPH_HEIGHT dp
        // converted to pixels.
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
        StatsFansFacebookDAO statsFansFacebookDAO = IconosquareApplication.from(mContext).getDatabase().getStatsFansFacebookDAO();
        List<Entry> fansGrowthEntry = new ArrayList<Entry>();
        // Element 0 is the period start and element 1 its end; graphTimes gives one x slot per
        // time between them.
        long[] periodTimestamps = Date.getPeriodTimestamps(mContext, this.getPeriod(), true);
        ArrayList<Long> graphTimes = Date.getGraphTimes(mContext, periodTimestamps[0], periodTimestamps[1]);
        long existTime = periodTimestamps[0];

        // The header row maps each column name to itself and is appended before the data rows, so
        // it comes first among this call's rows.
        Map<String, String> tableHeader = new HashMap<String, String>();
        for (int i = 0; i < tableColumns.length; i++) {
            tableHeader.put(tableColumns[i], tableColumns[i]);
        }
        this.tableData.add(tableHeader);

        // Records are keyed by the timestamp as a decimal string, which is why each lookup uses
        // String.valueOf(graphTimes.get(i)).
        Map<String, StatsFansFacebook> statsFansFacebook = statsFansFacebookDAO.getByGraphAndCompteAndDate("fans_growth", this.getIdCompte(), existTime);

        // Fans count of the previous slot, used as the base for the growth percentage.
        long prevFans = 0;
        for (int i = 0; i < graphTimes.size(); i++) {
            long fans = 0;
            String currentDate = Date.convertTimestampLongToDateString(graphTimes.get(i), "dd MMM yyyy", mContext);
            String fansNb = "0";
            String change = "-";
            String growth = "-";
            // A day counts only if it has a record with a positive count; otherwise it plots as 0
            // and its table row shows "0", "-", "-".
            if (statsFansFacebook.containsKey(String.valueOf(graphTimes.get(i))) && statsFansFacebook.get(String.valueOf(graphTimes.get(i))).getNb() > 0) {
                StatsFansFacebook datas = statsFansFacebook.get(String.valueOf(graphTimes.get(i)));
                fans = datas.getNb();
                fansNb = String.valueOf(datas.getNb());
                change = String.valueOf(datas.getGrowth());
                // Growth is the day's change over the previous day's fans: a change of 50 on 1000
                // fans gives 50 / 1000 * 100 = 5.0, passed to Number.round with 2. The first slot,
                // or a day following one without data, keeps "-".
                if (i > 0 && prevFans > 0) {
                    growth = String.valueOf(com.fentalor.iconosquare.library.utils.Number.round((double) (datas.getGrowth()) / prevFans * 100, 2));
                }
                // min comes only from the first graph time, and only when that day has data.
                // Otherwise it keeps its earlier value. max comes from the latest day with data.
                if (i == 0) {
                    min = statsFansFacebook.get(String.valueOf(graphTimes.get(i))).getNb();
                }
                max =  statsFansFacebook.get(String.valueOf(graphTimes.get(i))).getNb();
                // sum accumulates gain plus lost over the days that have data.
                this.sum += datas.getGain() + datas.getLost();
            }

            // The x index maps to a short MM/dd label for the axis.
            this.pointsToDate.put(i, Date.convertTimestampLongToDateString(graphTimes.get(i), "MM/dd", mContext));

            // The x value is the slot index, not the timestamp, so points stay evenly spaced.
            fansGrowthEntry.add(new Entry(i, fans));
            // A day without data sets this to 0, so the next day's growth stays "-".
            prevFans = Long.parseLong(fansNb);

            Map<String, String> rowCustomData = new HashMap<String, String>();
            rowCustomData.put(tableColumns[0], currentDate);
            rowCustomData.put(tableColumns[1], fansNb);
            rowCustomData.put(tableColumns[2], change);
            rowCustomData.put(tableColumns[3], growth);
            this.tableData.add(rowCustomData);
        }

        LineDataSet dataSet = new LineDataSet(fansGrowthEntry, "Fans");
        dataSet.setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_main));
        dataSet.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_blue));
        // With 1000 fans on the first day and 1250 on the last, evol is 250 and shows as "+250".
        // The number uses locale grouping, so -1500 shows as "-1,500" in English. When evol is 0,
        // no sign is shown.
        long evol = max - min;
        mSign = "";

        if (evol > 0) {
            mSign = "+";
        } else if (evol < 0) {
            mSign = "-";
        }

        mEvol = String.valueOf(evol);
        mEvol = mSign + NumberFormat.getInstance().format(Math.abs(Double.parseDouble(mEvol)));

        // An empty LineData is used when there are no entries, which happens only when graphTimes
        // is empty.
        mLineData = (dataSet.getEntryCount() > 0) ? new LineData(dataSet) : new LineData();

        this.addFormatter();
        // In compact mode the change text is set, the loader is hidden and the chart is shown; in
        // detailed mode only the detailed chart gets the data.
        if (this.isDetailed() == false) {
            ((TextViewCustom) widgetView.findViewById(R.id.evol)).setText(mEvol);
            mLineChart.setData(mLineData);
            mLineChart.changeVP();
            widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
            widgetView.findViewById(R.id.evol).setVisibility(View.VISIBLE);
            mLineChart.setVisibility(View.VISIBLE);
        } else {
            mLineChartDetail.setData(mLineData);
            mLineChartDetail.changeVP();
        }
    }

    /**
     * Returns the view as it already stands, since getData has updated it in place.
     */
    @Override
    public View fillView() {
       return widgetView;
    }
}
