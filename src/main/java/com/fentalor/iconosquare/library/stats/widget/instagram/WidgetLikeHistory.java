/*
 * Builds a like-history line chart for a chosen period, in either a compact chart or a detail
 * chart depending on which constructor was used, and collects the same points as rows for a table
 * view. run calls getLineData, which reads the stored media history for the account and fills
 * pointsToDate, tableData and the evolution string. Only when points exist does run load the
 * chart, attach the date axis formatter and adjust the viewport. setBlockStrings then writes the
 * label and evolution text in every case. The period defaults to "30D" and can be changed through
 * setPeriod before run.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsMedia;
import com.fentalor.iconosquare.library.stats.chart.LineChart;
import com.fentalor.iconosquare.library.stats.chart.LineChartDetail;
import com.fentalor.iconosquare.library.stats.chart.LineChartInterface;
import com.fentalor.iconosquare.library.stats.chart.LineDataSet;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetLikeHistory extends Widget implements LineChartInterface {

	LineChart mChart;

	LineChartDetail mChartDetail;

	String mLabel = "", mEvol = "", mSign = "";

	TextViewCustom mTVLabel, mTVEvol;

	public LineData mLineData;

	/**
	 * Maps the x index of each plotted point to its "MM/dd" label. Indexes run from 0 over plotted
	 * points only, not over all graph times.
	 */
	public Map<Integer, String> pointsToDate;

	/**
	 * Each row maps a column name from tableColumns to its cell text; the first row added holds
	 * the column names themselves.
	 */
	public ArrayList<Map<String, String>> tableData;

	public static String[] tableColumns = { "Date", "Likes" };

	String mPeriod;

	public WidgetLikeHistory(Context context, LineChart pLineChart, String blockLabel, TextViewCustom blockLabelTV, TextViewCustom blockEvolTV) {
		super(context);
		this.mChart = pLineChart;
		this.mLabel = blockLabel;
		this.mTVLabel = blockLabelTV;
		this.mTVEvol = blockEvolTV;
		this.mPeriod = "30D";
		pointsToDate = new HashMap<Integer, String>();
		tableData = new ArrayList<Map<String, String>>();
	}

	public WidgetLikeHistory(Context context, LineChartDetail pLineChart, String blockLabel, TextViewCustom blockLabelTV, TextViewCustom blockEvolTV) {
		super(context);
		this.mChartDetail = pLineChart;
		this.mLabel = blockLabel;
		this.mTVLabel = blockLabelTV;
		this.mTVEvol = blockEvolTV;
		this.mPeriod = "30D";
		pointsToDate = new HashMap<Integer, String>();
		tableData = new ArrayList<Map<String, String>>();
	}

	public void setPeriod(String pPeriod) {
		this.mPeriod = pPeriod;
	}

	@Override
	public void run() {
		LineDataSet ds = getLineData();
		if (ds != null) {
			mLineData = new LineData(ds);

			if (mLineData != null && mLineData.getDataSetCount() > 0) {
				// Each constructor sets only one of the two charts, so these null checks let run
				// serve both kinds.
				if (mChart != null) {
					mChart.setData(mLineData);
				}
				if (mChartDetail != null) {
					mChartDetail.setData(mLineData);
				}

				// The formatter is attached after setData and before changeVP, so the axis labels
				// match the new entries when the viewport is adjusted.
				addFormatter();

				if (mChart != null) {
					mChart.changeVP();
				}
				if (mChartDetail != null) {
					mChartDetail.changeVP();
				}
			}
		}

		setBlockStrings();
	}

	public LineDataSet getLineData() {
		IconosquareApplication app = IconosquareApplication.from(mContext);

		// Header row of the table view
		Map<String, String> tableRow = new HashMap<String, String>();
		for (int i = 0; i < tableColumns.length; i++) {
			tableRow.put(tableColumns[i], tableColumns[i]);
		}
		tableData.add(tableRow);

		List<Entry> entries = new ArrayList<Entry>();

		// times[0] is the start of the period and times[1] its end; the start is also the earliest
		// date requested from the database.
		long[] times = Date.getPeriodTimestamps(mContext, mPeriod);
		ArrayList<Long> graphTimes = Date.getGraphTimes(mContext, times[0], times[1]);
		long timeStamp = times[0];

		Map<String, StatsMedia> values = app.getDatabase().getStatsMediaDAO().getByGraphAndCompteAndDate("media_history", app.getCompte().getId(), timeStamp);

		int pointCount = 0;
		for (int i = 0; i < graphTimes.size(); i++) {
			long value = 0;
			String valueStr = "0";
			String date = Date.convertTimestampLongToDateString(graphTimes.get(i), "dd MMM yyyy", mContext);
			if (values.containsKey(String.valueOf(graphTimes.get(i)))) {
				if (values.get(String.valueOf(graphTimes.get(i))).getL() > 0) {
					StatsMedia item = values.get(String.valueOf(graphTimes.get(i)));
					value = item.getL();
					valueStr = String.valueOf(item.getL());
					// min takes the first graph time's likes and max the last graph time's likes,
					// each only when above zero; the evolution is the difference between the two.
					if (i == 0) {
						min = values.get(String.valueOf(graphTimes.get(i))).getL();
					} else {
						if (i == (graphTimes.size() - 1)) {
							max = values.get(String.valueOf(graphTimes.get(i))).getL();
						}
					}
				}
			}
			// Days with zero or no likes are skipped rather than plotted as 0, so x indexes stay
			// consecutive. For example, with likes on days 1, 2 and 5, the points get x values 0,
			// 1 and 2 and carry those three days' labels.
			if (value > 0) {
				pointsToDate.put(pointCount, Date.convertTimestampLongToDateString(graphTimes.get(i), "MM/dd", mContext));
				entries.add(new Entry(pointCount, value));

				Map<String, String> tableRow2 = new HashMap<String, String>();
				tableRow2.put(tableColumns[0], date);
				tableRow2.put(tableColumns[1], valueStr);
				tableData.add(tableRow2);

				pointCount++;
			}
		}

		// Returns null when no day had likes, which makes run leave the chart without data.
		LineDataSet dataSet = null;
		if (entries.size() > 0) {
			dataSet = new LineDataSet(entries, "Likes");
			dataSet.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_red));
			dataSet.setColor(ContextCompat.getColor(mContext, R.color.v2bb_red_main));

			// The detail chart gets a thin, vertical-only highlight line for touched points.
			if (mChartDetail != null) {
				dataSet.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
				dataSet.setDrawHorizontalHighlightIndicator(false);
				dataSet.setHighlightLineWidth(1f);
			}

			// For example, min 120 and max 95 give evol -25, sign "-" and text "-25". The absolute
			// value is formatted with locale grouping, so the sign appears only once.
			long evol = max - min;
			mSign = "";
			if (evol > 0) {
				mSign = "+";
			} else {
				if (evol < 0) {
					mSign = "-";
				}
			}
			mEvol = String.valueOf(evol);
			mEvol = mSign + NumberFormat.getInstance().format(Math.abs(Double.parseDouble(mEvol)));
		} else {
			dataSet = null;
		}
		return dataSet;
	}

	public String getEvol() {
		return mEvol;
	}

	public void setBlockStrings() {
		if (mLabel != null && mTVLabel != null) {
			mTVLabel.setText(mLabel);
		}
		if (mTVEvol != null) {
			mTVEvol.setText(getEvol());
		}
	}

	private void addFormatter() {
		IAxisValueFormatter xAxisFormatter = new IAxisValueFormatter() {

			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				// The axis value is truncated to an int index; any value without a plotted point,
				// such as one between points, gets an empty label.
				return pointsToDate.containsKey((int) value) ? pointsToDate.get((int) value) : "";
			}

		};

		if (mChart != null) {
			XAxis xAxis = mChart.getXAxis();
			xAxis.setGranularity(1f);
			xAxis.setValueFormatter(xAxisFormatter);
		}
		if (mChartDetail != null) {
			XAxis xAxis = mChartDetail.getXAxis();
			xAxis.setGranularity(1f);
			xAxis.setValueFormatter(xAxisFormatter);

			// Granularity 1 keeps the detail chart's left axis on whole like counts.
			YAxis yAxis = mChartDetail.getAxisLeft();
			yAxis.setGranularity(1f);
		}
	}

}
