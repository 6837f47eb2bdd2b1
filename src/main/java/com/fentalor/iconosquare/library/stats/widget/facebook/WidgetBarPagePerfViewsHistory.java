/*
 * Builds a stacked bar chart widget and a matching table from Facebook page performance records
 * stored under the graph key "page_views_history", with one bar per time slot of the selected
 * period. run() first prepares either an inflated compact layout with a loader or a standalone
 * detail chart. When data is ready, getData fills the chart, tableData and pointsToDate, and
 * fillView adds two legend rows in compact mode. widgetView, mChart, mChartDetail and mBarData are
 * shared between these steps, so getData depends on the matching init method having run first.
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
import com.fentalor.iconosquare.library.models.base.StatsPagePerfFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsPagePerfFacebookDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartDetail;
import com.fentalor.iconosquare.library.stats.chart.StackedBarDataSet;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.Widget;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetBarChart;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetLineChart;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.LegendItemView;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetBarPagePerfViewsHistory extends WidgetBarChart implements Widget
{
	/**
	 * Keys for every table row map; the first row maps each key to itself so it serves as the
	 * column header row.
	 */
	public static String[] tableColumns = new String[]{"Date", "Total", "Logged in", "Not logged in"};
	
	private String mTitle;
	/**
	 * In compact mode this holds the inflated layout and is reused on later runs; in detailed mode
	 * it holds the detail chart itself.
	 */
	private View widgetView = null;

	public WidgetBarPagePerfViewsHistory(Context context) {
		super(context);
	}

	@Override
	public View run()
	{
		if(!isDetailed())
		{
			widgetView = initView();
		}
		else
		{
			widgetView = initDetailedView();
		}
		// When data is not ready, the view is returned with only the loader showing, and getData
		// is not called.
		if(isDataReady())
		{
			getData();
			widgetView = fillView();
		}
		return widgetView;
	}

	@Override
	public View initView() {
		
		// Inflates only when no view is cached, so repeated calls reset visibilities on the same
		// layout.
		if(widgetView == null)
			widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_barchart_loader, null);
		
		widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
		widgetView.findViewById(R.id.evol).setVisibility(View.GONE);
		widgetView.findViewById(R.id.main_layout).setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite));

		mChart = (StackedBarChart) widgetView.findViewById(R.id.block_chart);
		ViewGroup.LayoutParams params = mChart.getLayoutParams();
		// Changes the existing params object in place, giving the compact chart the detail graph
		// height converted from dp to pixels.
		params.height = Views.convertDpToPx(WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext);

		// The chart stays hidden until getData has set its data and hidden the loader.
		mChart.setVisibility(View.GONE);

		// The title is set only when it is non-null and non-empty; otherwise the title view keeps
		// the visibility set by the layout.
		if(getTitle() != null && !getTitle().equals("")){
            widgetView.findViewById(R.id.title).setVisibility(View.VISIBLE);
			((TextViewCustom)widgetView.findViewById(R.id.title)).setText(getTitle());
        }
		if(getPeriod() != null)
            ((TextViewCustom)widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, getPeriod()));

		return widgetView;

	}

	public View initDetailedView()
	{
		// Detailed mode creates a new chart on each call instead of reusing one.
		mChartDetail = new StackedBarChartDetail(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Views.convertDpToPx(WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext));

		mChartDetail.setLayoutParams(params);
		mChartDetail.setTouchEnabled(true);

		return mChartDetail;
	}

	/**
	 * @description methode permettant de recuperer les donnees de la BBD
	 * 				 et de setter les donnees dans la vue
	 */
	@Override
	public void getData() {

		IconosquareApplication app = IconosquareApplication.from(mContext);
		StatsPagePerfFacebookDAO dao = app.getDatabase().getStatsPagePerfFacebookDAO();

		List<BarEntry> entrys = new ArrayList<BarEntry>();
		// Element 0 is the period start and element 1 is the period end; getGraphTimes expands
		// this range into the slot timestamps that become the bars.
		long[] periodTs = Date.getPeriodTimestamps(mContext,getPeriod(), true);

		ArrayList<Long> graphTimesTs = Date.getGraphTimes(mContext, periodTs[0], periodTs[1]);


		long start = periodTs[0] ;
	
		Map<String, String> titles = new HashMap<>();
		for (int i = 0; i < tableColumns.length; i++) {
			titles.put(tableColumns[i], tableColumns[i]);
		}
		// The header row is added before the data rows, so slot i ends up at tableData index i+1.
		tableData.add(titles);

		// Records are keyed by the timestamp as a string, so each slot below is looked up with
		// String.valueOf of its timestamp.
		Map<String, StatsPagePerfFacebook> datas = dao.getByGraphAndCompteAndDate("page_views_history", app.getCompte().getId(), start);
		for (int i = 0; i < graphTimesTs.size(); i++)
		{
			float[] vals = new float[2];
			long logged;
			long notLogged;

			String date = Date.convertTimestampLongToDateString(graphTimesTs.get(i), "dd MMM yyyy", mContext);
			
			// A slot without a record gets zeros, so every slot still has a bar and a table row;
			// for example, nb1=12 and nb2=5 stacks 12 under 5, and the Total column shows 17.
			if(datas.containsKey(String.valueOf(graphTimesTs.get(i))))
			{
				StatsPagePerfFacebook pagePerf = datas.get(String.valueOf(graphTimesTs.get(i)));
				// The long cast drops any fractional part before the values are stored and summed.
				logged = (long) pagePerf.getNb1();
				notLogged = (long) pagePerf.getNb2();
			}
			else
			{
				logged = 0;
				notLogged = 0;
			}
			vals[0] = logged;
			vals[1] = notLogged;

			// on remplie la liste d'index/date
			pointsToDate.put(i,Date.convertTimestampLongToDateString(graphTimesTs.get(i), "MM/dd" , mContext));

			// Contruction du graphique
			entrys.add(new BarEntry(i, vals));
			
			// remplissage du tableau
			titles = new HashMap<>();
			titles.put(tableColumns[0], date);
			titles.put(tableColumns[1], String.valueOf(logged + notLogged));
			titles.put(tableColumns[2], String.valueOf(logged));
			titles.put(tableColumns[3], String.valueOf(notLogged));
			tableData.add(titles);
		}

		// The order of the colours matches the order of the stack values: the first value is blue
		// and the second is grey.
		int blue = ContextCompat.getColor(mContext, R.color.v2bb_blue_main);
		int grey = ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter);
		StackedBarDataSet set = new StackedBarDataSet(entrys, "Views history", mContext, false);
		if(isDetailed())
		{
			set.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
		}
		List<Integer> colors = new ArrayList<Integer>();
		colors.add(blue);
		colors.add(grey);
		set.setColors(colors);

		// The chart's built-in legend is turned off; in compact mode fillView adds its own legend
		// rows.
		Legend l = (!isDetailed())?mChart.getLegend():mChartDetail.getLegend();
		l.setEnabled(false);

		mBarData = new BarData(set);
		// Each bar takes 0.3 of one x-axis unit, since entries are placed at whole indices.
		mBarData.setBarWidth(0.3f);

		addFormatter();
		if (!isDetailed())
		{
			mChart.setData(mBarData);
			// The loader is swapped for the chart only after the data has been set.
			widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
			mChart.setVisibility(View.VISIBLE);
			mChart.getAxisLeft().setAxisMinimum(0);
		}
		else
		{
			mChartDetail.setData(mBarData);
			mChartDetail.getAxisLeft().setAxisMinimum(0);
		}
	}


	@Override
	public View fillView()
	{
		// Detailed mode has no legend wrappers, so the view is returned as it is.
		if (!isDetailed())
		{

			((LinearLayout) widgetView.findViewById(R.id.wrapper_legend)).removeAllViews();
		    ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend2)).removeAllViews();

		    ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend)).addView(new LegendItemView(mContext).setText(mContext.getString(R.string.page_perf_view_histo_logged)).setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_main)));
		    ((LinearLayout) widgetView.findViewById(R.id.wrapper_legend2)).addView(new LegendItemView(mContext).setText(mContext.getString(R.string.page_perf_view_histo_not_logged)).setColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter)));
		    widgetView.findViewById(R.id.wrapper_legend).setVisibility(View.VISIBLE);
		    widgetView.findViewById(R.id.wrapper_legend2).setVisibility(View.VISIBLE);
		}
		
		return widgetView;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
}
