/*
 * Builds a line-chart widget of a Facebook account's post count, as a compact card or a
 * touch-enabled detailed chart, together with a table of the same points and an evolution figure.
 * run() builds the view for the chosen mode and, once data is ready, getData() fills it. For an
 * ordinary period getData() plots the stored cumulative count at each graph time. For period "E"
 * it instead sums the stored per-record counts in date order, up to the current time. In both
 * cases the min and max fields shared with the parent feed the signed evolution text mEvol shown
 * on the compact card.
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
import com.fentalor.iconosquare.library.models.base.StatsMediaFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsMediaFacebookDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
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

public class WidgetLinePostHistory extends WidgetLineChart implements Widget {

    /**
     * Column names of the table rows; the first row added maps each name to itself as a header.
     */
    public static String[] tableColumns = { "Date", "Posts"};
    /**
     * Inflated card layout in compact mode, or the LineChartDetail itself in detailed mode; run()
     * returns it.
     */
    private View widgetView = null;

    public WidgetLinePostHistory(Context context) {
        super(context);
    }

    @Override
    public View run() {
        // Runs before getData(), which needs the chart that these methods assign.
        if (! isDetailed())
            widgetView = initView();
        else
            widgetView = initDetailedView();

        if (isDataReady()) {
            getData();
            widgetView = fillView();
        }
        return widgetView;
    }

    @Override
    public View initView() {
        // Inflated once and reused; each call resets the loader to visible and hides the period
        // label and chart. The period text is still set, though this method leaves the label
        // invisible.
        if (widgetView == null) {
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_linechart_loader, null);
        }
        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.period).setVisibility(View.INVISIBLE);
        mLineChart = (com.fentalor.iconosquare.library.stats.chart.LineChart) widgetView.findViewById(R.id.block_chart);
        mLineChart.setVisibility(View.GONE);

        if (getPeriod() != null)
            ((TextViewCustom) widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, getPeriod()));

        return widgetView;
    }

    public View initDetailedView() {
        mLineChartDetail = new LineChartDetail(mContext);

        // DETAILED_GRAPH_HEIGHT is in dp and is converted to pixels for the device.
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

        StatsMediaFacebookDAO statsMediaFacebookDAO = app.getDatabase().getStatsMediaFacebookDAO();

        List<Entry> yVals = new ArrayList<>();

        // Upper bound for the period "E" records: any record dated after now is skipped.
        long currentDate = Date.getCurrentTimestamp();
        long value;
        // Running total carried from one period "E" record to the next.
        long cumul = 0l;

        Map<String, String> firstTableData = new HashMap<>();
        for (int t=0; t<tableColumns.length; t++) {
            firstTableData.put(tableColumns[t], tableColumns[t]);
        }

        tableData.add(firstTableData);

        // A null period takes this branch too, as does every period other than "E".
        if (getPeriod() == null || ! getPeriod().equals("E")) {

            long[] timestamps = Date.getPeriodTimestamps(mContext, getPeriod(), true);
            ArrayList<Long> timeValues = Date.getGraphTimes(mContext, timestamps[0], timestamps[1]);

            long dateLimite = timestamps[0];

            // Stored cumulative values are keyed by timestamp string and start at the period's
            // first timestamp.
            Map<String, StatsMediaFacebook> statsMediaFacebookMap = statsMediaFacebookDAO.getByGraphAndCompteAndDate("media_history_cumul", getIdCompte(), dateLimite);
            for (int i=0; i < timeValues.size(); i++) {
                value = 0;

                String label = Date.convertTimestampLongToDateString(timeValues.get(i), "dd MMM yyyy", mContext);
                // The table cell stays "0" for missing days and for stored values of zero or
                // below.
                String valueString = "0";
                // min is the value of the first point and max the value of the last one, 0 when no
                // positive value is stored there.
                if (statsMediaFacebookMap.containsKey(String.valueOf(timeValues.get(i))) && statsMediaFacebookMap.get(String.valueOf(timeValues.get(i))).getNb1() > 0) {
                    value = (long) statsMediaFacebookMap.get(String.valueOf(timeValues.get(i))).getNb1();
                    valueString = String.valueOf(value);
                }
                if (i == 0) {
                    min = value;
                }
                if (i == timeValues.size() - 1) {
                    max = value;
                }

                pointsToDate.put(i, Date.convertTimestampLongToDateString(timeValues.get(i), "MM/dd", mContext));
                yVals.add(new Entry(i, value));

                Map<String, String> tableDataLine = new HashMap<>();
                tableDataLine.put(tableColumns[0], label);
                tableDataLine.put(tableColumns[1], valueString);
                tableData.add(tableDataLine);
            }
        } else {

            // Records come back sorted by date ascending, so the running total grows in time
            // order.
            ArrayList<StatsMediaFacebook> statsMediaFacebookArrayList = statsMediaFacebookDAO.getByGraphAndCompteAndLabel("post_history", getIdCompte(), "e", "date ASC", "");

            for (int i = 0; i < statsMediaFacebookArrayList.size(); i++) {
                StatsMediaFacebook statsMediaFacebook = statsMediaFacebookArrayList.get(i);
                // The date field holds a timestamp as text; parseLong throws if it holds anything
                // else.
                long timestamp = Long.parseLong(statsMediaFacebook.getDate());
                if (timestamp <= currentDate) {

                    String month = Date.convertTimestampLongToDateString(timestamp, "MMM yyyy", mContext);
                    String value2 = String.valueOf((long) statsMediaFacebook.getNb1());
                    // running total of posts
                    value = cumul + (long) statsMediaFacebook.getNb1();
                    cumul = value;

                    // min is set only if the record at index 0 is dated on or before now; if no
                    // record passes, min and max keep the values they held before.
                    if (i == 0) {
                        min = value;
                    }
                    max = value;

                    // Labels use MMM yy on the axis and MMM yyyy in the table; the plotted and
                    // tabled value is the running total, so counts 3, 5 and 2 give 3, 8 and 10.
                    pointsToDate.put(i, Date.convertTimestampLongToDateString(timestamp, "MMM yy", mContext));
                    yVals.add(new Entry(i, value));

                    Map<String, String> tableDataLine = new HashMap<>();
                    tableDataLine.put(tableColumns[0], month);
                    tableDataLine.put(tableColumns[1], String.valueOf(value));
                    tableData.add(tableDataLine);
                }
            }
        }

        LineDataSet dataSet = new LineDataSet(yVals, "Post history");
        dataSet.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_blue));
        dataSet.setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_main));

        if (isDetailed()) {
            dataSet.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
            dataSet.setDrawHorizontalHighlightIndicator(false);
            dataSet.setHighlightLineWidth(1f);
        }

        // Example: min 40 and max 55 give 15, while min 55 and max 40 give -15.
        long evolution = max - min;

        // A zero evolution shows no sign.
        mSign = "";
        if (evolution > 0)
            mSign = "+";
        else if (evolution < 0)
            mSign = "-";

        mEvol = String.valueOf(evolution);
        // The sign is added separately and the magnitude is formatted with the default locale's
        // NumberFormat, so -15 becomes "-15" and 1200 becomes "+1,200" under an English locale.
        mEvol = mSign + NumberFormat.getInstance().format(Math.abs(Double.parseDouble(mEvol)));

        // With no points an empty LineData is used instead of one holding an empty dataset.
        mLineData = dataSet.getEntryCount() > 0 ? new LineData(dataSet) : new LineData();

        addFormatter();

        // Only the compact card shows mEvol; the detailed chart just receives the data.
        if (! isDetailed()) {
            ((TextViewCustom) widgetView.findViewById(R.id.evol)).setText(mEvol);
            mLineChart.setData(mLineData);
            mLineChart.changeVP();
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
