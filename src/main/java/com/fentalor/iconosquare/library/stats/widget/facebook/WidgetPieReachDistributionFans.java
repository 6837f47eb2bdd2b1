/*
 * Builds a pie chart from the "reach_distribution_fans" rows of the current account and period. It
 * draws either as a card with a loader and one legend row, or as a standalone detailed chart.
 * run() prepares the view for the current mode and, once data is ready, getData() reads the rows
 * from the local database. Each positive count becomes a slice, a colour, a table row and, in card
 * mode, a legend item. Each count is printed directly as a percentage text rather than worked out
 * as a share.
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
import com.fentalor.iconosquare.library.models.base.StatsReachFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsReachFacebookDAO;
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

public class WidgetPieReachDistributionFans extends WidgetPieChart implements Widget {
    /**
     * Keys of each tableData row: the localized label and its percentage text.
     */
    public static String[] tableColumns = {"Distribution", "Percentage"};

    /**
     * Root returned by run(): the card layout in card mode or the detailed chart itself;
     * initView() inflates a layout only while this is null.
     */
    private View widgetView = null;

    public WidgetPieReachDistributionFans(Context context){
        super(context);
    }

    @Override
    public View run(){
        if(!isDetailed())
            widgetView = initView();
        else
            widgetView = initDetailedView();

        // Without ready data the loader stays up; fillView() returns widgetView unchanged.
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
        // The loader shows and the chart stays hidden until getData() swaps them.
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
        StatsReachFacebookDAO statsReachFacebookDAO = iconosquareApplication.getDatabase().getStatsReachFacebookDAO();
        List<PieEntry> entries = new ArrayList<PieEntry>();
        Legend legend;
        if(!isDetailed())
            legend = mChart.getLegend();
        else
            legend = mChartDetail.getLegend();
        // The built-in legend is off in both modes; card mode fills its own legend row.
        legend.setEnabled(false);

        if(!isDetailed()) {
            // Emptying the legend row keeps repeated calls from duplicating items.
            LinearLayout wrapper = ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend));
            wrapper.removeAllViews();
        }

        Map<String,String> columnsHeader = new HashMap<String, String>();
        for(int i = 0; i < tableColumns.length; i++)
            columnsHeader.put(tableColumns[i], tableColumns[i]);
        tableData.add(columnsHeader);

        // Rows for graph "reach_distribution_fans" of the current account and period, with two
        // empty string arguments after the period.
        ArrayList<StatsReachFacebook> reachFacebooks = statsReachFacebookDAO.getByGraphAndCompteAndPeriod("reach_distribution_fans", iconosquareApplication.getCompte().getId(), getPeriod(), "", "");

        long total = 0;
        for(int j = 0; j < reachFacebooks.size(); j++) {
            total += reachFacebooks.get(j).getNb1();
        }

        for(int i = 0; i < reachFacebooks.size(); i++) {
            StatsReachFacebook reachFacebook = reachFacebooks.get(i);
            // Rows with nb1 of zero or less are skipped; i still counts them in the pointsToDate
            // keys.
            if (reachFacebook.getNb1() > 0) {
                // Each label needs a string resource "reach_fans_<label>": with none,
                // getIdentifier returns 0 and getString(0) throws Resources.NotFoundException.
                int identifier = mContext.getResources().getIdentifier("reach_fans_" + reachFacebook.getLabel(), "string", mContext.getPackageName());
                String label = mContext.getString(identifier);
                float valueY = (float) reachFacebook.getNb1();
                // The count itself is printed as the percentage, not as a share of a total: an nb1
                // of 42 gives "42.00%", with the default locale's decimal separator. The slice
                // sizes are still drawn relative to the sum of the counts.
                String value = String.format("%.2f", valueY) + "%";

                pointsToDate.put(i, label);
                // Every slice carries its text, however small, unlike the thresholds used for
                // other pies.
                entries.add(new PieEntry(valueY, value));
                // Colours are appended in slice order and keyed by the raw label; the legend item
                // uses the same key.
                addColor(PieDataSet.getColor(reachFacebook.getLabel(), mContext));
                Map<String,String> line = new HashMap<String,String>();
                line.put(tableColumns[0], label);
                line.put(tableColumns[1], value);
                tableData.add(line);

                if(!isDetailed())
                    ((LinearLayout)widgetView.findViewById(R.id.wrapper_legend)).addView(new LegendItemView(mContext).setText(label).setColor(PieDataSet.getColor(reachFacebook.getLabel(), mContext)));
            }
        }
        PieDataSet set = new PieDataSet(entries, "Reach distribution type", mContext);
        set.setColors(getColors());
        // Slice values are not drawn; the entry labels carry the text.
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
