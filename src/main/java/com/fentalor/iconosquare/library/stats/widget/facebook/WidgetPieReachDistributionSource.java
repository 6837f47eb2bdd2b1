/*
 * Builds a pie chart widget showing how reach splits across sources for the current account and
 * period. run() first builds either the compact layout (loader shown, chart hidden) or a
 * standalone detailed chart, then calls getData() only when data is ready, so those init steps
 * must come first: getData uses widgetView, mChart or mChartDetail. getData reads the rows, turns
 * each positive count into a slice, a table row and, in compact mode, a legend item, then attaches
 * the data to whichever chart was built. fillView adds nothing.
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

public class WidgetPieReachDistributionSource extends WidgetPieChart implements Widget {

    /**
     * Column keys for table rows; getData also adds a header row that maps each key to itself.
     */
    public static String[] tableColumns = {"Source","Count","Percentage"} ;

    /**
     * Holds the inflated compact layout or, in detailed mode, the detail chart itself.
     */
    private View widgetView = null ;

    public WidgetPieReachDistributionSource(Context context){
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

        // Inflating only when null lets repeated run() calls reuse the same layout.
        if (widgetView == null){
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_piechart_loader, null);
        }

        // The loader stays visible and the chart hidden until getData swaps them.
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

        // The detail chart takes full width and a fixed height converted from dp to pixels.
        int valueInPixel = Views.convertDpToPx(WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, valueInPixel);

        mChartDetail.setLayoutParams(params);
        // enable value highlighting
        mChartDetail.setTouchEnabled(true);

        return mChartDetail;
    }

    @Override
    public void getData(){

        IconosquareApplication app = IconosquareApplication.from(mContext);
        StatsReachFacebookDAO statsReachFacebookDAO = app.getDatabase().getStatsReachFacebookDAO() ;

        List<PieEntry> pieEntries = new ArrayList<PieEntry>() ;

        // The chart's own legend is switched off; in compact mode a legend is built from
        // LegendItemView rows in wrapper_legend, emptied first so a second call does not duplicate
        // items.
        Legend legend = (!this.isDetailed()) ? mChart.getLegend() : mChartDetail.getLegend();
        legend.setEnabled(false);

        if ((!this.isDetailed())) ((LinearLayout)widgetView.findViewById(R.id.wrapper_legend)).removeAllViews();

        // The header row is added before any data row.
        Map<String, String> columnsTable = new HashMap<String, String>() ;
        for (int i = 0; i< tableColumns.length; i++ ){
            columnsTable.put(tableColumns[i], tableColumns[i]) ;
        }

        tableData.add(columnsTable) ;

        ArrayList<StatsReachFacebook> statsReachFacebooks = statsReachFacebookDAO.getByGraphAndCompteAndPeriod("reach_distribution_by_source",app.getCompte().getId(), this.getPeriod(), "", "") ;

        // The total is summed in a first pass so the second pass can turn each count into a share.
        long total = 0 ;
        for (int j = 0;j < statsReachFacebooks.size(); j++){
            total += statsReachFacebooks.get(j).getNb1();
        }
        for (int i = 0;i < statsReachFacebooks.size(); i++){
            StatsReachFacebook statsReachFacebook = statsReachFacebooks.get(i);
            // Rows with a count of zero or less get no slice, legend item or table row;
            // pointsToDate still uses the row's original index, so its keys can have gaps.
            if (statsReachFacebook.getNb1()>0){
                // The slice name comes from the string resource "reach_distrib_" + label; a label
                // with no such resource is shown as is.
                int labelId = mContext.getResources().getIdentifier("reach_distrib_"+statsReachFacebook.getLabel(), "string", mContext.getPackageName());
                String pieLabel = (labelId != 0) ? mContext.getString(labelId) : statsReachFacebook.getLabel();
                long value = (long)statsReachFacebook.getNb1() ;
                // Example: counts 30, 10 and 0 give a total of 40; 30 becomes 75.00% and 10
                // becomes 25.00%. The total > 0 test avoids dividing by zero, and String.format
                // uses the default locale, so the decimal mark may be a comma.
                float pourcentage = (float) ((total > 0) ? (double) value / total * 100.0 : 0.0) ;
                String percentage = ((total > 0) ? String.format("%.2f", pourcentage) : "0.00") + "%";
                pointsToDate.put(i, pieLabel) ;
                // Only slices above 8% carry their percentage as entry label: 25% shows "25.00%",
                // 5% shows nothing.
                pieEntries.add(new PieEntry(value,(pourcentage > 8f)?percentage:""));
                // The colour is keyed on the raw label, not the translated one, and the same
                // colour is reused for the legend item.
                int sliceColor = PieDataSet.getColor(statsReachFacebook.getLabel(), mContext) ;
                addColor(sliceColor);

                    Map<String, String> line = new HashMap<String, String>() ;
                    line.put(tableColumns[0], pieLabel) ;
                    line.put(tableColumns[1], String.valueOf(value)) ;
                    line.put(tableColumns[2], percentage) ;
                    tableData.add(line) ;
                    if (!this.isDetailed()) {
                        ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend)).addView(
                                new LegendItemView(mContext).setText(pieLabel).setColor(sliceColor)
                        );
                    }
            }
        }

        // Values are not drawn; the percentage text reaches the chart as entry labels, enabled
        // below.
        PieDataSet dataSet = new PieDataSet(pieEntries, "Reach distribution type", mContext) ;
        dataSet.setColors(getColors());
        dataSet.setDrawValues(false);

        if ((!this.isDetailed())) widgetView.findViewById(R.id.wrapper_legend).setVisibility(View.VISIBLE);

        mPieData = new PieData(dataSet) ;
        // In compact mode the loader gives way to the chart once the data is set.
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
        // Returns the view unchanged, since getData has already filled it.
        return widgetView ;
    }
}
