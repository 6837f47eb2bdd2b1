/*
 * Shows clicks per Facebook post type as a bar chart. It follows the same run, initView,
 * initDetailedView and getData sequence as the reach widget, but reads engagement stats. Each
 * row's whole-number click count becomes a bar, and the count is written to the table row
 * unformatted. Bars use this package's BarDataSet with one purple color. The detailed chart keeps
 * its default offsets because changeVP is not called, and the card has no title handling.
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
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetBarClicksPerPostType extends WidgetBarChart implements Widget {
    private View widgetView = null;
    /**
     * The column names are used as table keys and as header text.
     */
    public static String[] tableColumns = new String[]{"Post type", "Clicks"};

    public WidgetBarClicksPerPostType(Context context) {
        super(context);
    }

    @Override
    public View run() {
        // The view is rebuilt on every call; data is loaded only once isDataReady is true.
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
        // The inflated layout is reused across calls, and its loader is shown again each time.
        if (widgetView == null) {
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_barchart_loader, null);
        }
        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.evol).setVisibility(View.GONE);
        mChart = (StackedBarChart) widgetView.findViewById(R.id.block_chart);
        mChart.getLayoutParams().height = Views.convertDpToPx((int) mContext.getResources().getDimension(R.dimen.graph_height_demi), mContext);
        mChart.setVisibility(View.GONE);
        // The period text is set only when a period is known.
        if (getPeriod() != null) {
            ((TextViewCustom) widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, getPeriod()));
        }
        return widgetView;
    }

    public View initDetailedView() {
        // Creates a new full-width detailed chart of DETAILED_GRAPH_HEIGHT dp and re-enables
        // touch, which the chart disables.
        mChartDetail = new StackedBarChartDetail(mContext);
        int height = Views.convertDpToPx(WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext);
        ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mChartDetail.setLayoutParams(mParams);
        mChartDetail.setTouchEnabled(true);
        return mChartDetail;
    }

    @Override
    public void getData() {
        IconosquareApplication mApplication = IconosquareApplication.from(mContext);
        StatsEngagementFacebookDAO dao = mApplication.getDatabase().getStatsEngagementFacebookDAO();
        List<BarEntry> entries = new ArrayList<>();
        // Header row: each column name maps to itself.
        Map<String, String> entry = new HashMap<>();
        for (int i = 0;i < tableColumns.length;i++){
            entry.put(tableColumns[i], tableColumns[i]);
        }
        tableData.add(entry);
        // No sort order is passed, so the bar order is whatever order this query returns.
        ArrayList<StatsEngagementFacebook> dbData = dao.getByGraphAndCompteAndPeriod("clicks_per_post_type", mApplication.getCompte().getId(), getPeriod());
        StatsEngagementFacebook statsData;
        for (int i = 0;i < dbData.size();i++) {
            statsData = dbData.get(i);
            entry = new HashMap<>();
            // The long count is converted to float for the bar entry, while the table keeps the
            // exact value.
            long val = statsData.getNb1();
            int labelRes = mContext.getResources().getIdentifier(statsData.getLabel(), "string", mContext.getPackageName());
            // A label that names a string resource is shown translated; any other label is shown
            // as stored.
            String measure = labelRes != 0 ? mContext.getString(labelRes) : statsData.getLabel();
            this.pointsToDate.put(i, measure);
            entries.add(new BarEntry(i, val));
            entry.put(tableColumns[0], measure);
            entry.put(tableColumns[1], String.valueOf(val));
            tableData.add(entry);
        }

        // Bars use a single purple color set directly with setColor.
        BarDataSet dataSet = new BarDataSet(entries, "Clicks post type", mContext);
        dataSet.setColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_purple_main));

        if (isDetailed())
            dataSet.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));

        //setup bar data instance
        mBarData = new BarData(dataSet);
        // Each bar takes 0.30 of the one-unit spacing between x indexes.
        mBarData.setBarWidth(0.30f);

        addFormatter();

        // Here the loader is hidden and the chart shown before the data is set; the left axis then
        // starts at zero.
        if (!isDetailed()) {
            widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
            mChart.setVisibility(View.VISIBLE);
            mChart.setData(mBarData);
            mChart.getAxisLeft().setAxisMinimum(0f);
        } else {
            // The detailed chart gets data and a zero minimum, but its viewport offsets are not
            // recomputed with changeVP.
            mChartDetail.setData(mBarData);
            mChartDetail.getAxisLeft().setAxisMinimum(0f);
        }
    }

    /**
     * Returns the view already filled by getData.
     */
    @Override
    public View fillView() {
        return widgetView;
    }
}
