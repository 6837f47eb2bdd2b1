/*
 * Builds a pie chart of how post engagement splits by type for the current account and period. It
 * draws either in a card layout with a loader and one legend row, or as a standalone detailed
 * chart. run() sets up the view for the current mode and, when data is ready, getData() reads rows
 * from the local database. Each positive count becomes a slice, a colour, a table row and, in card
 * mode, a legend item before the chart is shown. The chart fields, the mode flag, the table and
 * the colour list are inherited and shared by these steps.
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
import com.fentalor.iconosquare.library.models.base.StatsEngagementFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsEngagementFacebookDAO;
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

public class WidgetPiePostEngagementDistribution extends WidgetPieChart implements Widget {
    /**
     * Keys of each tableData row: the engagement type's label and its percentage text.
     */
    public static String[] tableColumns = {"Type", "Percentage"};

    /**
     * Root returned by run(): the card layout in card mode or the detailed chart itself;
     * initView() inflates a layout only while this is null.
     */
    private View widgetView = null;

    public WidgetPiePostEngagementDistribution(Context context){
        super(context);
    }

    @Override
    public View run(){
        if(!isDetailed())
            widgetView = initView();
        else
            widgetView = initDetailedView();

        // Without ready data the card stays on its loader; fillView() returns widgetView
        // unchanged.
        if(isDataReady()) {
            getData();
            widgetView = fillView();
        }
        return widgetView;
    }

    @Override
    public View initView(){
        if(widgetView == null)
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_piechart_loader, null);
        // The loader shows and the chart stays hidden until getData() swaps them; the period view
        // keeps the visibility the layout gives it.
        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.evol).setVisibility(View.GONE);
        mChart = (PieChart) widgetView.findViewById(R.id.block_chart);
        mChart.setVisibility(View.GONE);
        if(getPeriod()!=null)
            ((TextViewCustom)widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, getPeriod()));
        return widgetView;
    }

    public View initDetailedView(){
        // A new detailed chart is made on each call, full width and DETAILED_GRAPH_HEIGHT dp tall,
        // with touch enabled.
        mChartDetail = new PieChartDetail(mContext);
        int height = Views.convertDpToPx(WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        mChartDetail.setLayoutParams(param);
        mChartDetail.setTouchEnabled(true);
        return mChartDetail;
    }

    @Override
    public void getData(){
        IconosquareApplication iconosquareApplication = IconosquareApplication.from(mContext);
        StatsEngagementFacebookDAO statsEngagementFacebookDAO = iconosquareApplication.getDatabase().getStatsEngagementFacebookDAO();
        List<PieEntry> entries = new ArrayList<PieEntry>();
        Legend legend;
        if(!isDetailed())
            legend = mChart.getLegend();
        else
            legend = mChartDetail.getLegend();
        // The built-in legend is off in both modes; card mode fills its own legend row instead.
        legend.setEnabled(false);

        // Emptying the legend row keeps repeated calls from duplicating items.
        if(!isDetailed()) {
            LinearLayout wrapper = ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend));
            wrapper.removeAllViews();
        }

        Map<String,String> columnsHeader = new HashMap<String, String>();
        for(int i = 0; i < tableColumns.length; i++)
            columnsHeader.put(tableColumns[i], tableColumns[i]);
        tableData.add(columnsHeader);

        // Rows for graph "post_engagement_distribution"; no order argument is passed, so slices
        // follow the DAO's row order.
        ArrayList<StatsEngagementFacebook> engagementFacebooks = statsEngagementFacebookDAO.getByGraphAndCompteAndPeriod("post_engagement_distribution", iconosquareApplication.getCompte().getId(), getPeriod());

        // total sums every row, including the ones skipped below, and is the base of each share.
        long total = 0;
        for(int j = 0; j < engagementFacebooks.size(); j++) {
            total += engagementFacebooks.get(j).getNb1();
        }

        for(int i = 0; i < engagementFacebooks.size(); i++) {
            StatsEngagementFacebook engagementFacebook = engagementFacebooks.get(i);
            // Rows with nb1 of zero or less are skipped, while i still counts them in the
            // pointsToDate keys.
            if (engagementFacebook.getNb1() > 0) {
                // The name comes from the string resource "engagement_ditrib_<label>". A label
                // with no such resource is shown as is.
                int identifier = mContext.getResources().getIdentifier("engagement_ditrib_" + engagementFacebook.getLabel(), "string", mContext.getPackageName());
                String label = (identifier != 0) ? mContext.getString(identifier) : engagementFacebook.getLabel();
                long valueY = engagementFacebook.getNb1();
                // Share text with two decimals in the default locale: 45 of 200 gives 22.5, shown
                // as "22.50%". When total is not positive the text is "0.00%".
                String value = (total > 0 ? String.format("%.2f", (((double) valueY / (double) total) * 100)) : "0.00") + "%";

                pointsToDate.put(i, label);
                // Only shares above 7% carry their text on the slice; 10 of 200 gives 5, so that
                // slice gets an empty label while the table still lists "5.00%".
                entries.add(new PieEntry(valueY, ((((double) valueY / (double) total) * 100) > 7 ? value : "")));
                // The colour key is the label with the "engagement_ditrib_" prefix added; colours
                // are appended in slice order to match entries, and the legend item uses the same
                // key.
                addColor(PieDataSet.getColor("engagement_ditrib_" + engagementFacebook.getLabel(), mContext));
                Map<String,String> line = new HashMap<String,String>();
                line.put(tableColumns[0], label);
                line.put(tableColumns[1], value);
                tableData.add(line);

                if(!isDetailed()) {
                    ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend)).addView(new LegendItemView(mContext).setText(label).setColor(PieDataSet.getColor("engagement_ditrib_" + engagementFacebook.getLabel(), mContext)));
                }
            }
        }
        PieDataSet set = new PieDataSet(entries, "Post engagement distribution", mContext);
        set.setColors(getColors());
        // Slice values are not drawn; the entry labels carry the percentages.
        set.setDrawValues(false);

        if(!isDetailed())
            widgetView.findViewById(R.id.wrapper_legend).setVisibility(View.VISIBLE);

        mPieData = new PieData(set);

        // Card mode hides the loader and reveals the chart; the detailed chart only receives the
        // data.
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
    public View fillView(){
        return widgetView;
    }
}
