/*
 * Builds a horizontal bar chart, a table and a colour legend showing how post reactions are split
 * by type for the current account and period. The rows come from the "post_reactions_distribution"
 * engagement stats, requested ordered by nb1 ascending. Each row becomes one bar, coloured by its
 * reaction label through getBarColor(), plus a table row with its percentage of the total. In card
 * mode the built-in chart legend is replaced by LegendItemView entries spread over three wrapper
 * layouts. run() builds the card or detail view first, and then getData() fills it once the data
 * is ready.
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
import com.fentalor.iconosquare.library.models.base.StatsEngagementFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsEngagementFacebookDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.BarDataSet;
import com.fentalor.iconosquare.library.stats.chart.HorizontalStackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.HorizontalStackedBarChartDetail;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.Widget;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetHorizontalBarChart;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetLineChart;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.LegendItemView;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetHorizontalBarPostReactionsDistribution extends WidgetHorizontalBarChart implements Widget {
	/**
	 * Each name serves as a row map key and as its own header cell.
	 */
	public static String[]			tableColumns = { "Reactions", "Count", "Percentage" };
	private View widgetView = null;

	public WidgetHorizontalBarPostReactionsDistribution(Context context) {
		super(context);
	}

	@Override
	public View run() {
		// Detail mode returns a standalone chart, while card mode returns the inflated layout with
		// a loader.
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

		// The layout is inflated once and then reused; the chart stays hidden until getData() has
		// set its data.
		if (widgetView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			widgetView = inflater.inflate(R.layout.stats_view_horizontalbarchart_loader, null);
		}

		widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
		widgetView.findViewById(R.id.evol).setVisibility(View.GONE);
		widgetView.findViewById(R.id.period).setVisibility(View.GONE);
		widgetView.findViewById(R.id.top_spacer).setVisibility(View.GONE);

		mChart = (HorizontalStackedBarChart) widgetView.findViewById(R.id.block_chart);
		mChart.setVisibility(View.GONE);
		mChart.getLegend().setEnabled(false);

		if (getPeriod() != null) {
			((TextViewCustom) widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, getPeriod()));
		}

		return widgetView;
	}

	/**
	 * Creates a new touch-enabled chart on each call, using the line chart's detail height
	 * converted to pixels.
	 */
	public View initDetailedView() {
		mChartDetail = new HorizontalStackedBarChartDetail(mContext);
		int height = Views.convertDpToPx(WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		mChartDetail.setLayoutParams(params);
		mChartDetail.setTouchEnabled(true);
		mChartDetail.getLegend().setEnabled(false);
		return mChartDetail;
	}

	@Override
	public void getData() {
		IconosquareApplication application = IconosquareApplication.from(mContext);
		StatsEngagementFacebookDAO statsEngagementFacebookDAO = application.getDatabase().getStatsEngagementFacebookDAO();
		ArrayList<StatsEngagementFacebook> results;
		List<BarEntry> entries = new ArrayList<>();
		Map entry = new HashMap();
		double total = 0f;

		// Data calculation
		results   = statsEngagementFacebookDAO.getByGraphAndCompteAndPeriod("post_reactions_distribution", getIdCompte(), getPeriod(), "nb1 ASC", "");
		long nbBars = results.size();
		// Sum of nb1 across all rows, used as the percentage denominator.
		for (int i = 0; i < nbBars; i++) {
			total += results.get(i).getNb1();
		}
		ArrayList<Integer> colors = new ArrayList<>();
		Legend l;
		if (!isDetailed())
			l = mChart.getLegend();
		else
			l = mChartDetail.getLegend();
		// The library legend is turned off in both modes; the card builds its own legend from
		// LegendItemView instead.
		l.setEnabled(false);

		// Clearing the wrappers first keeps repeated getData() calls from stacking duplicate
		// legend items.
		if (!isDetailed()) {
			((LinearLayout) widgetView.findViewById(R.id.wrapper_legend)).removeAllViews();
			((LinearLayout) widgetView.findViewById(R.id.wrapper_legend2)).removeAllViews();
			((LinearLayout) widgetView.findViewById(R.id.wrapper_legend3)).removeAllViews();
		}
		ArrayList<String> legends = new ArrayList<>();
		for (int i = 0; i < nbBars; i++) {
			StatsEngagementFacebook stat = results.get(i);
			String label = stat.getLabel();
			String previewYvalue = (total > 0) ? String.format("%.2f", (stat.getNb1()/total) * 100) : "0.00";
			previewYvalue += "%";
			double previewXvalue = stat.getNb1();
			// Bar index i maps to its label, which the formatter added by addFormatter() can use
			// for axis text.
			pointsToDate.put(i, label);

			// The colors list stays index-aligned with entries, so bar i gets the colour of row i.
			int color = getBarColor(label);
			entries.add(new BarEntry(i, (long) previewXvalue));
			colors.add(color);

			entry = new HashMap();
			entry.put(tableColumns[0], label);
			entry.put(tableColumns[1], "" + stat.getNb1());
			entry.put(tableColumns[2], previewYvalue);
			tableData.add(entry);
			if (!isDetailed()) {
				// Each colour is stored as a string pair entry (color, label) so that one list can
				// hold both values.
				legends.add(String.valueOf(color));
				legends.add(label);
			}
		}
		//////////////////////
		//Filling table data//
		//////////////////////
		entry = new HashMap();
		for(int i = 0; i < tableColumns.length; i++) {
			entry.put(tableColumns[i], tableColumns[i]);
		}
		tableData.add(entry);

		// The header row, added last, moves to the top, and the data rows come out in reverse of
		// the DAO order.
		Collections.reverse(tableData);
		// After reversing, each pair is (label, color)
		Collections.reverse(legends);

		if (!isDetailed()) {
			// Example: [c0, L0, c1, L1] reverses to [L1, c1, L0, c0], so each step of 2 reads a
			// label at i and its colour at i + 1, starting with the last DAO row.
			for(int i = 0; i < legends.size(); i +=2) {
				int j = i/2;
				int id;
				// Legend items 0 to 2 go to the first wrapper, 3 to 5 to the second, and every
				// later item to the third; seven reactions split 3, 3 and 1.
				if (j < 3)
					id = R.id.wrapper_legend;
				else if (j < 6)
					id = R.id.wrapper_legend2;
				else
					id = R.id.wrapper_legend3;
				((LinearLayout) widgetView.findViewById(id)).addView(new LegendItemView(mContext).setText(legends.get(i)).setColor(Integer.parseInt(legends.get(i + 1))));
			}

			widgetView.findViewById(R.id.wrapper_legend).setVisibility(View.VISIBLE);
			widgetView.findViewById(R.id.wrapper_legend2).setVisibility(View.VISIBLE);
			widgetView.findViewById(R.id.wrapper_legend3).setVisibility(View.VISIBLE);
		}
		/////////////////////////////////////
		// BAR CHART LIBRARY IMPLEMENTATION//
		/////////////////////////////////////
		BarDataSet set1 = new BarDataSet(entries, "Post reactions distrib", mContext);
		set1.setColors(colors);
		if (isDetailed()) {
			set1.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
		}

		mBarData = new BarData(set1);
		mBarData.setBarWidth(0.3f);

		addFormatter();

		if (!isDetailed()) {
			mChart.setData(mBarData);
			// Visibility updating
			widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
			mChart.setVisibility(View.VISIBLE);
			// Unlike the language widget, every row is a bar, so the label count equals the row
			// count.
			mChart.getXAxis().setLabelCount(results.size());
			mChart.getAxisLeft().setAxisMinimum(0f);
		} else {
			mChartDetail.setData(mBarData);
			mChartDetail.getXAxis().setLabelCount(results.size());
			mChartDetail.getAxisLeft().setAxisMinimum(0f);
		}
	}

	@Override
	public View fillView() {
		return widgetView;
	}

	/**
	 * Maps a reaction label to a colour resource; labels that are not listed, including null-free
	 * unknown names, fall back to the same blue as "like".
	 */
	public int getBarColor(String colorName){
		switch (colorName) {
			case "like":
				return ContextCompat.getColor(mContext, R.color.v2bb_blue_main);

			case "love":
				return ContextCompat.getColor(mContext, R.color.v2bb_red_main);

			case "wow":
				return ContextCompat.getColor(mContext, R.color.v2bb_green_main);

			case "haha":
				return ContextCompat.getColor(mContext, R.color.v2bb_yellow_main);

			case "sad":
				return ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter);

			case "angry":
				return ContextCompat.getColor(mContext, R.color.colorPrimaryDark);

			case "thank":
				return ContextCompat.getColor(mContext, R.color.v2bb_purple_main);


			default:
				return ContextCompat.getColor(mContext, R.color.v2bb_blue_main);
		}
	}
}
