/*
 * Builds a Facebook page-performance pie widget that shows how call-to-action clicks split across
 * labels for the selected period, with a matching table and legend. run chooses either the compact
 * inflated layout or a standalone touch-enabled PieChartDetail, and only when isDataReady is true
 * does it call getData and then fillView. getData does all the work: it reads the stored rows and
 * turns each positive count into a share of the total. It fills the chart, tableData,
 * pointsToDate, the inherited color list and, in compact mode, the legend rows. fillView only
 * returns the view.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsPagePerfFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsPagePerfFacebookDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.PieChart;
import com.fentalor.iconosquare.library.stats.chart.PieChartDetail;
import com.fentalor.iconosquare.library.stats.chart.PieDataSet;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.Widget;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetLineChart;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetPieChart;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.LegendItemView;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetPiePagePerfCTAClicksDistribution extends WidgetPieChart implements Widget {
    public static String[] tableColumns = {"Tabs", "Count"};

    /**
     * Root view that run returns: the inflated layout in compact mode, or the PieChartDetail
     * itself in detailed mode.
     */
    private View widgetView = null;

    public WidgetPiePagePerfCTAClicksDistribution(Context context) {
        super(context);
    }

    @Override
    public View run() {
        if(!isDetailed())
            this.widgetView = initView();
        else
            this.widgetView = initDetailedView();

        if(isDataReady()) {
            getData();
            this.widgetView = fillView();
        }

        return this.widgetView;
    }

    @Override
    public View initView() {
        // The layout is inflated only once. It is then put into its loading state, with the loader
        // visible and the evolution text, period and chart hidden.
        if(this.widgetView == null)
            this.widgetView    = LayoutInflater.from(mContext).inflate(R.layout.stats_view_piechart_loader, null);

        this.widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        this.widgetView.findViewById(R.id.evol).setVisibility(View.GONE);
        this.widgetView.findViewById(R.id.period).setVisibility(View.GONE);

        mChart= (PieChart) this.widgetView.findViewById(R.id.block_chart);
        mChart.setVisibility(View.GONE);

        if(getPeriod() != null)
            ((TextViewCustom)this.widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, getPeriod()));

        return this.widgetView;
    }

    public View initDetailedView(){
        mChartDetail = new PieChartDetail(mContext);

        // The height comes from the line-chart constant, so a detailed pie is as tall as a
        // detailed line chart.
        int height      = Views.convertDpToPx(WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, height);

        mChartDetail.setLayoutParams(params);
        mChartDetail.setTouchEnabled(true);

        return mChartDetail;
    }

    @Override
    public void getData() {
        IconosquareApplication      iconosquare = IconosquareApplication.from(mContext);
        StatsPagePerfFacebookDAO    statsDao    = iconosquare.getDatabase().getStatsPagePerfFacebookDAO();
        List<PieEntry> values           = new ArrayList<>();

        Legend legend;
        if(!isDetailed())
            legend = mChart.getLegend();
        else
            legend = mChartDetail.getLegend();

        // The built-in legend is off. In compact mode both legend wrappers are cleared, so that
        // repeated calls start from empty.
        legend.setEnabled(false);

        if(!isDetailed()) {
            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend)).removeAllViews();
            ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend2)).removeAllViews();
        }

        // Header row of the table
        Map<String, String> row = new HashMap<>();
        for(int i = 0; i< tableColumns.length; i++)
            row.put(tableColumns[i], tableColumns[i]);
        tableData.add(row);

        // Rows for the current account and period, with the two trailing arguments passed as empty
        // strings.
        ArrayList<StatsPagePerfFacebook> ctaCliks = statsDao.getByGraphAndCompteAndPeriod("cta_clicks_distribution", iconosquare.getCompte().getId(), getPeriod(), "", "");

        // Total clicks over all labels, used as the base of each label's share.
        long nb = 0;
        // The total sums every row, so rows with zero clicks add nothing but are still read.
        for(int i = 0; i<ctaCliks.size(); i++)
            nb += ctaCliks.get(i).getNb1();

        int j = 0;
        for(int i = 0; i<ctaCliks.size(); i++) {
            StatsPagePerfFacebook stats = ctaCliks.get(i);
            // Only positive counts get a slice, a table row and a legend item. j counts those
            // kept, while i stays the raw row index.
            if(stats.getNb1() > 0){
                // Display text comes from the string resource "page_perf_" + label. If no such
                // resource exists, the label itself is shown.
                int labelRes = this.mContext.getResources().getIdentifier("page_perf_"+ stats.getLabel(), "string", this.mContext.getPackageName());
                String label = labelRes != 0 ? mContext.getString(labelRes) : stats.getLabel();
                float    data        = (float) stats.getNb1();
                // The share has two decimals in the default locale: counts of 30 and 10 give a
                // total of 40, so "75.00%" and "25.00%". A positive count here already implies a
                // positive total.
                String   percentage  = (nb > 0 ? String.format("%.2f", data * 100f / nb): "0.00")+"%";

                // The lookup is keyed by the row index i, so a skipped zero row leaves a gap in
                // its keys.
                pointsToDate.put(i, label);
                // The slice shows the percentage only when the raw count, not the share, exceeds
                // 8; a slice of 5 clicks gets an empty label.
                values.add(new PieEntry(data, data > 8 ? percentage : ""));
                // One color is added per kept entry, in the same order as values, so setColors
                // below lines each color up with its slice.
                addColor(PieDataSet.getColor(stats.getLabel(),mContext));


                Map<String, String> tableRow = new HashMap<>();
                tableRow.put(tableColumns[0], label);
                tableRow.put(tableColumns[1], percentage);
                tableData.add(tableRow);

                // The first two legend items go on the first line, the rest on the second
                if(!isDetailed()) {
                    // The first two kept labels go on the first legend line and the rest on the
                    // second.
                    if (j < 2)
                        ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend))
                                .addView(new LegendItemView(mContext).setText(label)
                                        .setColor(PieDataSet.getColor(stats.getLabel(), mContext)));
                    else
                        ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend2))
                                .addView(new LegendItemView(mContext).setText(label)
                                        .setColor(PieDataSet.getColor(stats.getLabel(), mContext)));
                }
                j++;
            }
        }

        PieDataSet set = new PieDataSet(values, "CTA clicks distribution", mContext);

        set.setColors(getColors());
        // Numeric values are hidden; each slice instead shows its entry label (the percentage),
        // which is turned on below.
        set.setDrawValues(false);

        if(!isDetailed()) {
            widgetView.findViewById(R.id.wrapper_legend).setVisibility(View.VISIBLE);
            // The second legend line is made visible only when the set has at least two slices.
            if(set.getEntryCount() >= 2)
                widgetView.findViewById(R.id.wrapper_legend2).setVisibility(View.VISIBLE);
        }
        mPieData = new PieData(set);

        if(!isDetailed()) {
            mChart.setData(mPieData);
            mChart.setDrawEntryLabels(true);
            widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
            mChart.setVisibility(View.VISIBLE);
        } else {
            mChartDetail.setData(mPieData);
            mChartDetail.setDrawEntryLabels(true);
        }
    }

    @Override
    public View fillView() {
        // The chart, table and legend are all built in getData, so the view is returned as it is.
        return widgetView;
    }
}
