/*
 * Builds a pie chart widget of post counts per type for the widget's account and period. run()
 * prepares the compact layout or a standalone detail chart, then, if data is ready, calls
 * getData() and fillView() in that order. getData turns each positive count into a slice, a table
 * row and a legend entry kept in legendEntries. fillView then turns those entries into legend rows
 * in compact mode. The split lets the legend be rebuilt from stored entries without querying
 * again.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsMediaFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsMediaFacebookDAO;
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

public class WidgetPieTypeDistribution extends WidgetPieChart implements Widget {

    public static String[] tableColumns = {"Type","Count","Percentage"} ;
    /**
     * Each entry holds the slice colour as a decimal string at key 0 and the display label at key
     * 1; fillView parses the colour back with Integer.parseInt.
     */
    private ArrayList<SparseArray<String>> legendEntries = new ArrayList<>() ;

    private View widgetView = null ;

    public WidgetPieTypeDistribution(Context context){
        super(context) ;
    }

    @Override
    public View run(){

        if (!this.isDetailed()) {
            widgetView = initView();
        } else {
            widgetView = initDetailedView();
        }

        if(this.isDataReady()){
            this.getData();
            widgetView = fillView();
        }

        return widgetView ;
    }

    @Override
    public View initView() {

        // Inflated only once; later run() calls reuse and reset the same layout.
        if (widgetView == null){
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_piechart_loader, null);
        }

        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.evol).setVisibility(View.GONE);
        widgetView.findViewById(R.id.period).setVisibility(View.GONE);

        mChart = (PieChart)widgetView.findViewById(R.id.block_chart);
        mChart.setVisibility(View.GONE);

        if (this.getPeriod() != null){
            ((TextViewCustom)widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, this.getPeriod()));
        }

        return widgetView;

    }

    public View initDetailedView() {
        mChartDetail = new PieChartDetail(mContext);

        // Full width, with a fixed height converted from dp to pixels.
        int valueInPixel = Views.convertDpToPx(WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, valueInPixel);

        mChartDetail.setLayoutParams(params);
        // enable value highlighting
        mChartDetail.setTouchEnabled(true);

        return mChartDetail;
    }

    @Override
    public void getData(){
        StatsMediaFacebookDAO statsMediaFacebookDAO = IconosquareApplication.from(mContext).getDatabase().getStatsMediaFacebookDAO() ;

        List<PieEntry> pieEntries = new ArrayList<PieEntry>() ;

        // The built-in legend is off because the compact layout uses its own wrapper_legend rows.
        Legend legend = (!this.isDetailed()) ? mChart.getLegend() : mChartDetail.getLegend();
        legend.setEnabled(false);
        if ((!this.isDetailed())) ((LinearLayout)widgetView.findViewById(R.id.wrapper_legend)).removeAllViews();
        // Cleared so fillView shows only the rows read by this call.
        legendEntries.clear();
        Map<String, String> columnsTable = new HashMap<String, String>() ;
        for (int i = 0; i< tableColumns.length; i++ ){
            columnsTable.put(tableColumns[i], tableColumns[i]) ;
        }

        // The header row, where each column maps to its own name, goes in ahead of the data rows.
        tableData.add(columnsTable) ;

        // The account comes from getIdCompte(), and the empty strings fill the last two query
        // arguments.
        ArrayList<StatsMediaFacebook> statsMediaFacebooks = statsMediaFacebookDAO.getByGraphAndCompteAndPeriod("type_distribution", this.getIdCompte(),this.getPeriod(), "", "") ;

        // The first pass sums every count so shares can be computed in the second.
        long total = 0 ;
        for (int j = 0;j < statsMediaFacebooks.size(); j++){
            total += statsMediaFacebooks.get(j).getNb1();
        }
        for (int i = 0;i < statsMediaFacebooks.size(); i++){
            StatsMediaFacebook statsMediaFacebook = statsMediaFacebooks.get(i);
            // Counts of zero or less produce nothing; the pointsToDate keys keep the original row
            // index.
            if (statsMediaFacebook.getNb1()>0){
                // The label itself is the string resource name; a label with no such resource
                // is shown as is.
                int labelId = mContext.getResources().getIdentifier(statsMediaFacebook.getLabel(), "string", mContext.getPackageName());
                String pieLabel = (labelId != 0) ? mContext.getString(labelId) : statsMediaFacebook.getLabel();
                long value = (long)statsMediaFacebook.getNb1() ;
                // Example: counts 6 and 2 give a total of 8; 6 becomes 75.00% and 2 becomes
                // 25.00%. Without rows, or with a total of 0, no division takes place.
                float pourcentage = (float) ((total > 0) ? (double) value / total * 100.0 : 0.0) ;
                String percentage = ((total > 0) ? String.format("%.2f", pourcentage) : "0.00") + "%";
                pointsToDate.put(i, pieLabel) ;
                // A slice shows its percentage only when its share is above 8%.
                pieEntries.add(new PieEntry(value,(pourcentage > 8f)?percentage:""));
                // The colour depends on the raw label, so the same type always gets the same
                // colour, whatever the translation.
                addColor(PieDataSet.getColor(statsMediaFacebook.getLabel(), mContext));

                Map<String, String> line = new HashMap<String, String>() ;
                line.put(tableColumns[0], pieLabel) ;
                line.put(tableColumns[1], String.valueOf(value)) ;
                line.put(tableColumns[2], percentage) ;
                tableData.add(line) ;

                    // Legend entries are collected in both modes, but fillView only shows them in
                    // compact mode.
                    SparseArray<String> pair = new SparseArray<>();
                    // String.valueOf keeps the minus sign of negative ARGB colour ints, so
                    // parseInt restores the same value.
                    pair.append(0, String.valueOf(PieDataSet.getColor(statsMediaFacebook.getLabel(), mContext)));
                    pair.append(1, pieLabel);
                    legendEntries.add(pair);
            }
        }

        // Values are hidden; the percentage strings appear through entry labels instead.
        PieDataSet dataSet = new PieDataSet(pieEntries, "Post distribution", mContext) ;
        dataSet.setColors(getColors());
        dataSet.setDrawValues(false);

        // instantiate pie data object now
        mPieData = new PieData(dataSet) ;
        if (!this.isDetailed()) {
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
        // The detailed chart has no legend container, so nothing is done there.
        if (!this.isDetailed()) {
            // With no entries the wrapper keeps its earlier contents and visibility.
            if(legendEntries != null && legendEntries.size() > 0) {
                ((LinearLayout)widgetView.findViewById(R.id.wrapper_legend)).removeAllViews();
                for (int i = 0; i < legendEntries.size(); i++) {
                    ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend)).addView(
                            new LegendItemView(mContext).setText(legendEntries.get(i).get(1)).setColor(Integer.parseInt(legendEntries.get(i).get(0)))
                    );
                }
                widgetView.findViewById(R.id.wrapper_legend).setVisibility(View.VISIBLE);
            }
        }
        return widgetView ;
    }

}
