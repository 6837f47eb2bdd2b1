/*
 * Builds a pie chart of how page views split across page tabs for the current account and period.
 * It draws either inside an inflated card layout with a loader and three legend rows, or as a
 * standalone detailed chart. run() prepares the view for the current mode and, once data is ready,
 * getData() reads rows from the local database. Each positive count becomes a slice, a colour, a
 * table row and, in card mode, a legend item, and then the loader gives way to the chart. The mode
 * flag, the chart fields and the table and colour lists are inherited and shared by these steps.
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

public class WidgetPiePagePerfTopTabs extends WidgetPieChart implements Widget {
    /**
     * Keys of each tableData row: the first holds a tab's label and the second its percentage
     * text.
     */
    public static String[] tableColumns = {"Tabs", "Count"};

    /**
     * Root returned by run(): the card layout in card mode or the detailed chart itself;
     * initView() inflates a layout only while this is null.
     */
    private View widgetView = null;

    public WidgetPiePagePerfTopTabs(Context context){
        super(context);
    }

    @Override
    public View run(){
        // getData() checks isDetailed() again to pick mChart or mChartDetail, so the mode must
        // stay the same between this choice and that call.
        if(!isDetailed())
            widgetView = initView();
        else
            widgetView = initDetailedView();

        // Without ready data the card stays on its loader with the chart hidden; fillView() just
        // returns widgetView, so the view prepared above is returned.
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
        // The loader shows and the chart stays hidden until getData() swaps them; the evolution
        // and period views are hidden in this widget.
        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.evol).setVisibility(View.GONE);
        widgetView.findViewById(R.id.period).setVisibility(View.GONE);
        mChart = (PieChart) widgetView.findViewById(R.id.block_chart);
        mChart.setVisibility(View.GONE);
        if(getPeriod()!=null)
            ((TextViewCustom)widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, getPeriod()));
        return widgetView;
    }

    public View initDetailedView(){
        // A new chart is created on each call, sized to full width and to DETAILED_GRAPH_HEIGHT dp
        // converted to pixels, with touch enabled.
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
        StatsPagePerfFacebookDAO statsPagePerfFacebookDAO = iconosquareApplication.getDatabase().getStatsPagePerfFacebookDAO();
        List<PieEntry> entries = new ArrayList<PieEntry>();
        Legend legend;
        if(!isDetailed())
            legend = mChart.getLegend();
        else
            legend = mChartDetail.getLegend();
        // The chart's built-in legend is off in both modes; card mode adds its own LegendItemView
        // rows, and detailed mode shows none.
        legend.setEnabled(false);

        // Emptying the three legend rows first keeps a repeated getData() from stacking old items.
        if(!isDetailed()) {
            LinearLayout wrapper = ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend));
            wrapper.removeAllViews();
            LinearLayout wrapper2 = ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend2));
            wrapper2.removeAllViews();
            LinearLayout wrapper3 = ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend3));
            wrapper3.removeAllViews();
        }

        // Header row: each column name maps to itself, so the table's first row reads "Tabs" and
        // "Count".
        Map<String,String> columnsHeader = new HashMap<String, String>();
        for(int i = 0; i < tableColumns.length; i++)
            columnsHeader.put(tableColumns[i], tableColumns[i]);
        tableData.add(columnsHeader);

        // Rows for graph "page_views_distribution" of the current account and period, with "nb1
        // DESC" passed as the order.
        ArrayList<StatsPagePerfFacebook> pagePerfFacebooks = statsPagePerfFacebookDAO.getByGraphAndCompteAndPeriod("page_views_distribution", iconosquareApplication.getCompte().getId(), getPeriod(), "nb1 DESC", "");

        // Each row's share is taken of total. A total of 0 makes every row's text "0.00%".
        long total = 0;
        for(int j = 0; j < pagePerfFacebooks.size(); j++) {
            total += pagePerfFacebooks.get(j).getNb1();
        }

        for(int i = 0; i < pagePerfFacebooks.size(); i++) {
            StatsPagePerfFacebook pagePerfFacebook = pagePerfFacebooks.get(i);
            // Rows with nb1 of zero or less add nothing, yet i still counts them, so the
            // pointsToDate keys and the legend placement follow the row index, not the slice
            // index.
            if (pagePerfFacebook.getNb1() > 0) {
                // The name comes from the string resource "page_perf_<label>". A label with no
                // such resource is shown as is.
                int identifier = mContext.getResources().getIdentifier("page_perf_" + pagePerfFacebook.getLabel(), "string", mContext.getPackageName());
                String label = (identifier != 0) ? mContext.getString(identifier) : pagePerfFacebook.getLabel();
                float valueY = (float) pagePerfFacebook.getNb1();
                // Example: counts 60, 30 and 10 give a total of 100 and percents 60, 30 and 10; a
                // count of 5 out of 100 gives 5.
                float percent = total > 0 ? valueY * 100f / total : 0f;
                // The text is nb1's share of total with two decimals and a percent sign, so 12 of
                // 100 gives "12.00%". The decimal separator follows the default locale.
                String value = (total > 0 ? String.format("%.2f", percent) : "0.00") + "%";

                pointsToDate.put(i, label);
                // Slices whose share is 8% or less get an empty label, which keeps small slices
                // free of text.
                entries.add(new PieEntry(valueY, percent > 8 ? value : ""));
                // Colours are appended in slice order so that getColors() lines up with entries;
                // the colour is keyed by the raw label, and the legend item uses the same key.
                addColor(PieDataSet.getColor(pagePerfFacebook.getLabel(), mContext));
                Map<String,String> line = new HashMap<String,String>();
                line.put(tableColumns[0], label);
                line.put(tableColumns[1], value);
                tableData.add(line);

                if(!isDetailed()) {
                    int idWrapper = R.id.wrapper_legend;
                    // Legend items fill the rows by row index: 0 to 2 go to the first row, 3 to 5
                    // to the second, and 6 onward to the third.
                    if (i < 3)
                        idWrapper = R.id.wrapper_legend;
                    else if (i < 6)
                        idWrapper = R.id.wrapper_legend2;
                    else
                        idWrapper = R.id.wrapper_legend3;
                    ((LinearLayout) widgetView.findViewById(idWrapper)).addView(new LegendItemView(mContext).setText(label).setColor(PieDataSet.getColor(pagePerfFacebook.getLabel(), mContext)));
                }
            }
        }
        PieDataSet set = new PieDataSet(entries, "Top tabs", mContext);
        set.setColors(getColors());
        // Slice values are not drawn; only the entry labels set above appear, through
        // setDrawEntryLabels(true).
        set.setDrawValues(false);

        if(!isDetailed()) {
            widgetView.findViewById(R.id.wrapper_legend).setVisibility(View.VISIBLE);
            widgetView.findViewById(R.id.wrapper_legend2).setVisibility(View.VISIBLE);
            widgetView.findViewById(R.id.wrapper_legend3).setVisibility(View.VISIBLE);
        }

        mPieData = new PieData(set);

        // Only card mode hides the loader and shows the chart; the detailed chart was never
        // hidden, so it only receives the data.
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
