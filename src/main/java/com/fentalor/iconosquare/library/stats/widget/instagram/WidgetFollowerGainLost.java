/*
 * Builds a stacked bar chart of followers gained and lost per day, plus a table of the same
 * figures, from follower stats stored in the local database. Each constructor assigns only one of
 * the two chart kinds, and every chart call checks for null. run() drives the work: getLineData()
 * reads the period's days and fills pointsToDate and tableData, the data goes to the chart,
 * addFormatter() uses pointsToDate to label the X axis, and setBlockStrings() sets the title text.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsFollowers;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartDetail;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartInterface;
import com.fentalor.iconosquare.library.stats.chart.StackedBarDataSet;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* Widget for followers gained and lost
*/
public class WidgetFollowerGainLost extends Widget implements StackedBarChartInterface {

	/**
	 * Each constructor assigns only one of mChart and mChartDetail; the other stays null.
	 */
	StackedBarChart mChart;
	StackedBarChartDetail mChartDetail;
	String mLabel;
	String mPeriod;
	TextViewCustom mTVLabel;
	public BarData mBarData;
	/**
	 * Maps a bar's X index to its "MM/dd" label; getLineData() fills it and the X axis formatter
	 * reads it.
	 */
	public Map<Integer, String> pointsToDate;
	/**
	 * Element 0 is a header row whose values are the column names, then one row per day keyed by
	 * tableColumns. It is created only in the constructors, and each getLineData() call appends to
	 * it.
	 */
	public ArrayList<Map<String, String>> tableData;
	/**
	 * Serves as the keys of both the header row and every data row, so renaming an entry changes
	 * every map in tableData.
	 */
	public static String[] tableColumns = { "Date", "Gained", "Lost" };

	public WidgetFollowerGainLost(Context c, StackedBarChart pChart, String pLabel, TextViewCustom pTVLabel) {
		super(c);
		mChart = pChart;
		mLabel = pLabel;
		mTVLabel = pTVLabel;
		// Period code handed to Date.getPeriodTimestamps; setPeriod() replaces it, and the new
		// value is used on the next run().
		mPeriod = "30D";// default
		pointsToDate = new HashMap<Integer, String>();
		tableData = new ArrayList<Map<String,String>>();
	}

	public WidgetFollowerGainLost(Context c, StackedBarChartDetail pChart, String pLabel, TextViewCustom pTVLabel) {
		super(c);
		mChartDetail = pChart;
		mLabel = pLabel;
		mTVLabel = pTVLabel;
		mPeriod = "30D";// default
		pointsToDate = new HashMap<Integer, String>();
		tableData = new ArrayList<Map<String,String>>();
	}

	public void setPeriod(String pPeriod) {
		mPeriod = pPeriod;
	}

	@Override
	public void run() {
		// getLineData() runs here, so pointsToDate is filled before addFormatter() installs the X
		// formatter that reads it.
		mBarData = new BarData(this.getLineData());
		// Width is in X units and the days sit one unit apart, so each bar covers 0.30 of that
		// gap.
		mBarData.setBarWidth(0.30f);
		if(mChart!=null) mChart.setData(mBarData);
		if(mChartDetail!=null) mChartDetail.setData(mBarData);
		addFormatter();
		setBlockStrings();
		if(mChart!=null) mChart.changeVP();
		if(mChartDetail!=null) mChartDetail.changeVP();
	}

	/**
	 * Build the lineData from the local database
	 */
	@Override
	public StackedBarDataSet getLineData() {

		IconosquareApplication app = IconosquareApplication.from(mContext);

		Map<String, String> tableHead = new HashMap<String, String>();
		for (int i = 0; i < tableColumns.length; i++) {
			tableHead.put(tableColumns[i], tableColumns[i]);
		}
		tableData.add(tableHead);
		
		List<BarEntry> yVals = new ArrayList<BarEntry>();
		// Element 0 is the period start and element 1 its end; the start also bounds the database
		// query, and each timestamp from getGraphTimes becomes one X index.
		long[] timeStampArray = Date.getPeriodTimestamps(mContext,mPeriod);
		ArrayList<Long> dates = Date.getGraphTimes(mContext, timeStampArray[0], timeStampArray[1]);
		long startTimestampInSec = timeStampArray[0];
		// Stats come back keyed by the timestamp as a decimal string, which is why each date is
		// looked up with String.valueOf.
		Map<String, StatsFollowers> hm = app.getDatabase().getStatsFollowersDAO().getByGraphAndCompteAndDate("fgrwth", app.getCompte().getId(), startTimestampInSec);
		String label = "";
	
		for (int i = 0; i < dates.size(); i++) {
			// A day with no stored stats still gets a bar and a row, showing zero gained and zero
			// lost, so the X indices stay aligned with dates.
			String gained = "0";
			String lost = "0";
			
			float[] yval = {0,0};
			label = Date.convertTimestampLongToDateString(dates.get(i), "dd MMM yyyy", mContext);
			if(hm.containsKey(String.valueOf(dates.get(i)))){

               gained = String.valueOf(hm.get(String.valueOf(dates.get(i))).getGain());
               lost = String.valueOf(hm.get(String.valueOf(dates.get(i))).getLost());
               // A two-value array makes a stacked BarEntry, gain first and lost second. For
               // example, index 3 with gain 12 and lost 5 becomes BarEntry(3, {12, 5}) and the row
               // Gained "12", Lost "5".
               yval = new float[]{hm.get(String.valueOf(dates.get(i))).getGain(),hm.get(String.valueOf(dates.get(i))).getLost()};
			}

			pointsToDate.put(i,Date.convertTimestampLongToDateString(dates.get(i), "MM/dd", mContext));
			yVals.add(new BarEntry(i, yval));
			
			Map<String, String> rowCells = new HashMap<String, String>();

			rowCells.put(tableColumns[0], label);
			rowCells.put(tableColumns[1], gained);
			rowCells.put(tableColumns[2], lost);
			tableData.add(rowCells);
		}

		StackedBarDataSet set = new StackedBarDataSet(yVals, "Followers gain lost",mContext);
		// Only the detail chart gets a highlight colour.
		if (mChartDetail!=null) set.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
	
		return set;
	}

	/**
	 * this is texual data
	 */
	@Override
	public void setBlockStrings() {
		if(mLabel!=null && mTVLabel!=null){
			mTVLabel.setText(mLabel);
		}		
	}

	/**
	 * define chart formatters
	 */
	private void addFormatter() {

		// for X values
		IAxisValueFormatter xFormatter = new IAxisValueFormatter() {

			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				// The float position is cast to int, so 4.0 reads key 4; a position with no key
				// shows "-".
				return (pointsToDate.containsKey((int) value)? pointsToDate.get((int) value) : "-");
			}
		};

		XAxis xAxis = null;
		YAxis yAxis = null;
		if(mChart!=null){
			xAxis = mChart.getXAxis();
			yAxis = mChart.getAxisLeft();
		}
		// Only the detail chart's left axis is held to whole-number steps.
		if(mChartDetail!=null){
			xAxis = mChartDetail.getXAxis();
			yAxis =mChartDetail.getAxisLeft();
			yAxis.setGranularity(1f); // minimum axis-step (interval) is 1
		}
		if(xAxis!=null) {
			xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
			xAxis.setValueFormatter(xFormatter);
		}
		if(yAxis!=null){
			// An unlabelled grey line of width 1 at y = 0 marks the baseline of the stacked
			// values.
			LimitLine ll1 = new LimitLine(0f, "");
			ll1.setLineWidth(1.0f);
			ll1.setLineColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
			yAxis.addLimitLine(ll1);
		}
	}

}
