/*
 * Builds a horizontal bar chart and a table of the page's fans grouped by language, reading the
 * stored "languages_fans" stats for the current account. run() first builds either the compact
 * card layout or a standalone detail chart, then getData() fills whichever one exists when the
 * data is ready. getData() turns each stat's locale code into a readable language name and
 * computes its share of the total. It also fills the table rows, the bar entries and the
 * index-to-label map in pointsToDate, all inherited from the parent. Only the first ten rows
 * returned by the DAO are drawn as bars, while every row goes into the table.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsFansFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsFansFacebookDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.BarDataSet;
import com.fentalor.iconosquare.library.stats.chart.HorizontalStackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.HorizontalStackedBarChartDetail;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.Widget;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetHorizontalBarChart;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetLineChart;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WidgetHorizontalBarLanguageFans extends WidgetHorizontalBarChart implements Widget {

	/**
	 * Each name is used both as a row map key and as the header text, since the header row maps
	 * each column to itself.
	 */
	public static String[]			tableColumns = { "Language", "Count", "Percentage" };
	/**
	 * Bar cap: rows past this count appear only in the table, and it also caps the axis label
	 * count.
	 */
	private static int				DISPLAYED_LIMIT = 10;
	/**
	 * Holds the inflated card layout, or in detail mode the detail chart itself, so run() and
	 * fillView() hand back the same view.
	 */
	private View widgetView = null;

	public WidgetHorizontalBarLanguageFans(Context context) {
		super(context);
	}

	@Override
	public View run() {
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

		if (widgetView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			widgetView = inflater.inflate(R.layout.stats_view_horizontalbarchart_loader, null);
		}

		widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
		widgetView.findViewById(R.id.evol).setVisibility(View.GONE);
		widgetView.findViewById(R.id.period).setVisibility(View.GONE);
		widgetView.findViewById(R.id.top_spacer).setVisibility(View.GONE);
		widgetView.findViewById(R.id.subtitle).setVisibility(View.VISIBLE);

		mChart = (HorizontalStackedBarChart) widgetView.findViewById(R.id.block_chart);
		mChart.setVisibility(View.GONE);
		mChart.getLegend().setEnabled(false);

		// The period text is set even though the period view was just hidden.
		if (getPeriod() != null) {
			((TextViewCustom) widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, getPeriod()));
		}

		return widgetView;
	}

	/**
	 * Builds a new, touch-enabled chart on each call, sized to the line chart's detail height
	 * converted from dp to pixels; it replaces any earlier detail chart.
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
		StatsFansFacebookDAO statsFansFacebookDAO = application.getDatabase().getStatsFansFacebookDAO();
		ArrayList<StatsFansFacebook> results;
		List<BarEntry> values = new ArrayList<BarEntry>();
		Map entry = new HashMap();
		double total = 0f;

		// Data calculation
		results   = statsFansFacebookDAO.getByGraphAndCompte("languages_fans", application.getCompte().getId());
		// Reversed so the rows drawn as bars, those with the highest indices, are the DAO's first
		// rows.
		Collections.reverse(results);
		long nbBars = results.size();
		// Total of all rows, used as the denominator for every percentage.
		for (int i = 0; i < nbBars; i++) {
			total += results.get(i).getNb();
		}
		for (int i = 0; i < nbBars; i++) {
			StatsFansFacebook stat = results.get(i);
			String languageTable = "";
			String language = "";
			String country = "";

			// Rewrites these two codes in place on the stat object before the Locale is built from
			// them.
			if (stat.getDate().equals("es_LA"))
				stat.setDate("es_419");
			else if (stat.getDate().equals("ar_AR"))
				stat.setDate("ar_001");

			String[] splited = stat.getDate().split("_");
			String lang = splited[0];
			String countrys = splited[1];
			Locale loc = new Locale(lang, countrys);
			language = loc.getDisplayLanguage();
			country = loc.getDisplayCountry();
			// Display names follow the device's default locale; only the first character is
			// upper-cased.
			language = language.substring(0,1).toUpperCase() + language.substring(1);

			// The country is shown only when the two code parts differ: "fr_FR" gives "French",
			// while "en_US" gives "English (United States)".
			languageTable = language + (splited[0].equals(splited[1].toLowerCase()) ? "" : " (" + country + ")");


			long valueTable = stat.getNb();
			// Example: 50 fans out of a total of 200 gives "25.00"; a zero total gives "0.00" and
			// avoids dividing by zero.
			String percentageYvalue = (total > 0) ? String.format("%.2f", (stat.getNb()/total) * 100) : "0.00";
			String percentageTable = percentageYvalue + "%";
			double valueChart = 0;
			// Only the last DISPLAYED_LIMIT entries are drawn on the chart
			if ((nbBars - i) <= DISPLAYED_LIMIT) {
				valueChart = stat.getNb();
				pointsToDate.put(i, languageTable);
				values.add(new BarEntry(i, (long) valueChart));
			}
			entry = new HashMap();
			entry.put(tableColumns[0], languageTable);
			entry.put(tableColumns[1], String.valueOf(valueTable));
			entry.put(tableColumns[2], percentageTable);
			tableData.add(entry);
		}

		//////////////////////
		//Filling table data//
		//////////////////////
		entry = new HashMap();
		// The header row is added last so that the reversal below moves it to the top.
		for(int i = 0; i < tableColumns.length; i++) {
			entry.put(tableColumns[i], tableColumns[i]);
		}
		tableData.add(entry);
		// After this, the header comes first and the rows follow in the order the DAO returned
		// them, since the rows were reversed once already.
		Collections.reverse(tableData);

		/////////////////////////////////////
		// BAR CHART LIBRARY IMPLEMENTATION//
		/////////////////////////////////////
		BarDataSet set1 = new BarDataSet(values, "Fans language", mContext);

		if (isDetailed()) {
			set1.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
		}
		set1.setColors(new int[]{
				ContextCompat.getColor(mContext, R.color.v2bb_blue_main),
		});

		mBarData = new BarData(set1);
		mBarData.setBarWidth(0.3f);

		// Maps a bar's x position back to the language label stored for that index, with "-"
		// passed as the fallback.
		IAxisValueFormatter formatter =
				new IAxisValueFormatter()
				{
					@Override
					public String getFormattedValue(float value, AxisBase axis) {
						return pointsToDate.get((int) value, "-");
					}
				};

		XAxis xAxis = null;
		YAxis yAxis = null;

		if (mChart != null) {
			xAxis = mChart.getXAxis();
			yAxis = mChart.getAxisRight();
		}
		// When both charts exist, the detail chart's axes are the ones that get formatted.
		if (mChartDetail != null){
			xAxis = mChartDetail.getXAxis();
			yAxis = mChartDetail.getAxisRight();
		}
		if (xAxis != null) {
			xAxis.setValueFormatter(formatter);
		}
		if (yAxis != null) {
			yAxis.setValueFormatter(new IAxisValueFormatter() {
				@Override
				public String getFormattedValue(float value, AxisBase axis) {
					// Negative values are formatted by their absolute value.
					return Str.getPrettyNumber(Double.valueOf((value < 0) ? value * -1 : value), false);
				}
			});
		}

		addAxisStyle();

		if (!isDetailed()) {
			mChart.setData(mBarData);
			// Visibility updating
			widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
			mChart.setVisibility(View.VISIBLE);
			// There are min(row count, 10) labels, so one label appears for each drawn bar.
			if (results.size() < DISPLAYED_LIMIT) {
				mChart.getXAxis().setLabelCount(results.size());
			} else {
				mChart.getXAxis().setLabelCount(DISPLAYED_LIMIT);
			}
			mChart.getAxisLeft().setAxisMinimum(0f);
		} else {
			mChartDetail.setData(mBarData);
			if (results.size() < DISPLAYED_LIMIT) {
				mChartDetail.getXAxis().setLabelCount(results.size());
			} else {
				mChartDetail.getXAxis().setLabelCount(DISPLAYED_LIMIT);
			}
			mChartDetail.getAxisLeft().setAxisMinimum(0f);
		}
	}

	@Override
	public View fillView() {
		return widgetView;
	}
}
