/*
 * Builds a horizontal stacked bar chart of the account's Facebook fans by age group, split into
 * two series. run picks the compact card from initView or a standalone touchable chart from
 * initDetailedView. Then, when isDataReady holds, getData reads the stored "age_fans" rows for the
 * current account from the local database and feeds whichever chart is active. getData also fills
 * the inherited tableData with a header row plus one row per age group, and records each bar's
 * index-to-label pair in the inherited pointsToDate. Loading is synchronous, so the chart has its
 * data as soon as run returns.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsFansFacebook;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.HorizontalStackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.HorizontalStackedBarChartDetail;
import com.fentalor.iconosquare.library.stats.chart.StackedBarDataSet;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.Widget;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetHorizontalBarChart;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetLineChart;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.LegendItemView;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetHorizontalBarAgeFans extends WidgetHorizontalBarChart implements Widget {

    public  static String[] tableColumns = {"Age","Men","Women"};

    private View widgetView = null;

    public WidgetHorizontalBarAgeFans(Context c) {
        super(c);
    }

    @Override
    public View run () {

        if (!isDetailed()) {
            widgetView = initView();
        } else {
            widgetView = initDetailedView();
        }

        if (isDataReady()) {
            getData();
            // fillView only returns widgetView; in detailed mode that is the chart created by
            // initDetailedView.
            widgetView = fillView();
        }
        return widgetView;
    }

    @Override
    public View initView() {
        // The layout is inflated once; repeat calls reset the loader, legend and chart visibility
        // on the same view.
        if (null == widgetView)
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_horizontalbarchart_loader, null);

        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.subtitle).setVisibility(View.VISIBLE);

        widgetView.findViewById(R.id.evol).setVisibility(View.GONE);
        widgetView.findViewById(R.id.period).setVisibility(View.GONE);
        widgetView.findViewById(R.id.top_spacer).setVisibility(View.GONE);

        mChart = (HorizontalStackedBarChart) widgetView.findViewById(R.id.block_chart);
        // The chart stays hidden behind the loader until getData sets its data in compact mode.
        mChart.setVisibility(View.GONE);

        ((LinearLayout)widgetView.findViewById(R.id.wrapper_legend)).removeAllViews();
        ((LinearLayout)widgetView.findViewById(R.id.wrapper_legend)).addView (
                new LegendItemView (mContext)
                        .setText (mContext.getString (R.string.men))
                        .setColor (ContextCompat.getColor (mContext, R.color.v2bb_blue_main))
        );

        ((LinearLayout)widgetView.findViewById(R.id.wrapper_legend)).addView (
                new LegendItemView (mContext)
                        .setText (mContext.getString (R.string.women))
                        .setColor (ContextCompat.getColor (mContext, R.color.v2bb_pink_main))
        );


        // The period label is filled only when a period exists, though the period view itself is
        // hidden above.
        if (getPeriod() != null) {
            ((TextViewCustom) widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, getPeriod()));
        }

        return widgetView;
    }

    public View initDetailedView () {

        // Each call builds a new chart instead of reusing one, sized to the shared detailed graph
        // height converted from dp to pixels.
        mChartDetail = new HorizontalStackedBarChartDetail(mContext);
        int height = Views.convertDpToPx (WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, height);
        mChartDetail.setLayoutParams (layoutParams);
        // Touch is enabled only on the detailed chart, so values can be highlighted there.
        mChartDetail.setTouchEnabled (true);

        return mChartDetail;

    }


    @Override
    public void getData () {

        IconosquareApplication app = IconosquareApplication.from(mContext);

        List<BarEntry> yVals = new ArrayList<>();

        Map<String, String> cols = new HashMap<String, String>();

        // The header row maps each column name to itself, so row 0 of tableData carries the column
        // labels.
        for (int i = 0; i < tableColumns.length ; i++) {
            cols.put(tableColumns[i], tableColumns[i]);
        }

        tableData.add(cols);

        // Rows come from the local database rather than the network, which is why getData can fill
        // the chart synchronously.
        ArrayList<StatsFansFacebook> ageFans = app.getDatabase().getStatsFansFacebookDAO()
                .getByGraphAndCompte("age_fans", app.getCompte().getId());

        for (int i = 0; i < ageFans.size(); i++) {

            StatsFansFacebook item = ageFans.get(i);

            String ageLabel = item.getDate();
            String dataMen = String.valueOf(item.getLost());
            String dataWom = String.valueOf(item.getGain());

            // Each bar stacks two values, lost first and then gain negated, so the two parts
            // extend on opposite sides of zero; for example, lost 120 and gain 80 give {120, -80}.
            float[] mYVal = new float[2];
            mYVal[0] = item.getLost();
            mYVal[1] = -item.getGain();

            // Bar index i is both the entry's x value and the pointsToDate key, so a bar's label
            // can be found from its x position.
            pointsToDate.put(i, ageLabel);

            yVals.add(new BarEntry(i, mYVal));

            Map<String, String> element = new HashMap<>();
            element.put(tableColumns[0], ageLabel);
            element.put(tableColumns[1], dataWom);
            element.put(tableColumns[2], dataMen);
            tableData.add(element);
        }


        StackedBarDataSet set = new StackedBarDataSet(yVals, "Fans age", mContext);
        if (isDetailed()) {
            // The lighter highlight color applies only to the touchable detailed chart.
            set.setHighLightColor (ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
        }
        set.setColors(new int[] {
                ContextCompat.getColor(mContext, R.color.v2bb_pink_main),
                ContextCompat.getColor(mContext, R.color.v2bb_blue_main)});


        mBarData = new BarData (set);

        // Entries sit one x unit apart, so a width of 0.3 leaves gaps between the bars.
        mBarData.setBarWidth(0.3f);

        Legend l;
        addFormatter();
        // In compact mode widgetView is the inflated card, so its loader can be hidden here; the
        // detailed chart has no loader to touch.
        if (!isDetailed()) {

            mChart.setData(mBarData);

            widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
            mChart.setVisibility(View.VISIBLE);
            l = mChart.getLegend();
        } else {
            mChartDetail.setData(mBarData);
            l = mChartDetail.getLegend();
        }
        // The built-in legend is turned off because the compact card draws its own legend items in
        // initView.
        l.setEnabled(false);
    }

    @Override
    public View fillView() {

        return widgetView;
    }

}
