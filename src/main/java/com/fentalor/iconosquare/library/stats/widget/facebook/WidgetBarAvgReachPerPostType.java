/*
 * Shows average reach per Facebook post type as a bar chart, either as a compact card inflated
 * with a loader or as a standalone detailed chart. run picks the view and, once isDataReady is
 * true, calls getData. getData reads the stored rows for the current account and period. Each row
 * becomes a bar, a label in pointsToDate and a row in tableData, after a header row. getData
 * depends on the view run chose: it fills mChart for the card and mChartDetail for the detailed
 * chart.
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
import com.fentalor.iconosquare.library.models.base.StatsReachFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsReachFacebookDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartDetail;
import com.fentalor.iconosquare.library.stats.chart.StackedBarDataSet;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.Widget;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetBarChart;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetLineChart;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetBarAvgReachPerPostType extends WidgetBarChart implements Widget {
    private View widgetView = null;
    /**
     * The column names serve both as keys for each table row and as the header text, since the
     * first row maps each name to itself.
     */
    public static String[] tableColumns = new String[]{"Type", "Reach"};
    private String mTitle;

    public WidgetBarAvgReachPerPostType(Context context) {
        super(context);
    }

    @Override
    public View run() {
        // widgetView is reassigned on every call. If the data is not ready, the caller gets the
        // card with its loader, or an empty detailed chart showing its no-data text.
        if (!isDetailed()) {
            widgetView = initView();
        } else {
            widgetView = initDetailedView();
        }
        if (isDataReady()) {
            getData();
            widgetView = fillView();
        }
        return widgetView;
    }

    @Override
    public View initView() {
        // The inflated layout is kept, so later calls reset the same views instead of inflating
        // again.
        if (widgetView == null) {
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_barchart_loader, null);
        }
        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.evol).setVisibility(View.GONE);
        widgetView.findViewById(R.id.period).setVisibility(View.GONE);
        widgetView.findViewById(R.id.main_layout).setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite));
        mChart = (StackedBarChart) widgetView.findViewById(R.id.block_chart);
        mChart.getLayoutParams().height = Views.convertDpToPx((int) mContext.getResources().getDimension(R.dimen.graph_height_demi), mContext);
        mChart.setVisibility(View.GONE);
        // The title view is shown only for a non-null, non-empty title; otherwise its visibility
        // stays as the layout defines it.
        if (getTitle() != null && !getTitle().equals("")) {
            widgetView.findViewById(R.id.title).setVisibility(View.VISIBLE);
            ((TextViewCustom) widgetView.findViewById(R.id.title)).setText(getTitle());
        }
        if (getPeriod() != null) {
            ((TextViewCustom) widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, getPeriod()));
        }

        return widgetView;
    }

    /**
     * Creates a new full-width chart on each call, with a fixed height of DETAILED_GRAPH_HEIGHT
     * dp. Touch is re-enabled because StackedBarChartDetail disables it.
     */
    public View initDetailedView() {
        mChartDetail = new StackedBarChartDetail(mContext);
        int height = Views.convertDpToPx(WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext);
        ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mChartDetail.setLayoutParams(mParams);
        mChartDetail.setTouchEnabled(true);
        return mChartDetail;
    }

    @Override
    public void getData() {
        IconosquareApplication application = IconosquareApplication.from(mContext);
        StatsReachFacebookDAO dao = application.getDatabase().getStatsReachFacebookDAO();
        List<BarEntry> entries = new ArrayList<>();
        // Header row: each column name maps to itself.
        Map<String, String> entry = new HashMap<>();
        for (int i = 0;i < tableColumns.length;i++){
            entry.put(tableColumns[i], tableColumns[i]);
        }
        tableData.add(entry);

        StatsReachFacebook statsData;
        // Rows are requested ordered by id ascending, so bar index i follows that order.
        ArrayList<StatsReachFacebook> dbData = dao.getByGraphAndCompteAndPeriod("average_reach_per_post_type", application.getCompte().getId(), getPeriod(), "id ASC", "");
        for (int i = 0;i < dbData.size();i++) {
            statsData = dbData.get(i);
            entry = new HashMap<>();
            // A one-element value array makes a stacked entry with a single segment holding the
            // average reach.
            float[] vals = new float[1];
            vals[0] = (float) statsData.getNb1();
            entries.add(new BarEntry(i, vals));
            // The stored label is a string resource name; an unknown name is shown as is.
            int labelRes = mContext.getResources().getIdentifier(statsData.getLabel(), "string", mContext.getPackageName());
            String measure = labelRes != 0 ? mContext.getString(labelRes) : statsData.getLabel();
            // Labels are keyed by the same index used as the bar's x value.
            this.pointsToDate.put(i, measure);
            entry.put(tableColumns[0], measure);
            // The value is truncated, not rounded, to two decimals and formatted in the default
            // locale. For example, 12.349 becomes 1234.9, then 1234, then 12.34, shown as "12.34"
            // or "12,34".
            entry.put(tableColumns[1], String.valueOf(NumberFormat.getInstance().format((float) ((int) (vals[0] * 100f)) / 100f)));
            tableData.add(entry);
        }

        // The data set's default two colors are replaced just below by a single orange.
        StackedBarDataSet dataSet = new StackedBarDataSet(entries, "Avg reach post type", mContext);
        ArrayList<Integer> colorsData = new ArrayList<>();
        colorsData.add(ContextCompat.getColor(mContext, R.color.v2bb_orange_main));
        dataSet.setColors(colorsData);

        if (isDetailed())
            dataSet.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));

        //setup bardata instance
        mBarData = new BarData(dataSet);
        // Each bar takes 0.30 of the one-unit spacing between x indexes.
        mBarData.setBarWidth(0.30f);

        addFormatter();

        // On the card, the data is set, the loader is hidden and the chart shown. Bars on the left
        // axis start from zero instead of from the lowest value.
        if (!isDetailed()) {
            mChart.setData(mBarData);
            widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
            mChart.setVisibility(View.VISIBLE);

            mChart.getAxisLeft().setAxisMinimum(0f);
        } else {
            mChartDetail.setData(mBarData);
            // changeVP runs after setData so that its offsets use label sizes for the new data.
            mChartDetail.changeVP();

            mChartDetail.getAxisLeft().setAxisMinimum(0f);
        }
    }

    /**
     * Returns the current view unchanged; getData has already put the data into it.
     */
    @Override
    public View fillView() {
        return widgetView;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }


}
