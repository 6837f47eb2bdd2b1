/*
 * Builds a line chart of the follower count per day over a period, a table of count, daily change
 * and growth percentage, and an evolution string, all from follower stats in the local database.
 * Each constructor sets either mChart or mChartDetail, leaving the other null. run() calls
 * getLineData(), which fills pointsToDate and tableData and also computes mEvol, then hands the
 * data to the chart. Next it adds axis formatters that read pointsToDate, and setBlockStrings()
 * writes mLabel and mEvol to the text views.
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
import com.fentalor.iconosquare.library.models.base.StatsFollowers;
import com.fentalor.iconosquare.library.stats.chart.LineChart;
import com.fentalor.iconosquare.library.stats.chart.LineChartDetail;
import com.fentalor.iconosquare.library.stats.chart.LineChartInterface;
import com.fentalor.iconosquare.library.stats.chart.LineDataSet;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* Widget for Growth
*/
public class WidgetFollowerGrowth extends Widget implements LineChartInterface {

	LineChart mChart;
	LineChartDetail mChartDetail;
	public LineData mLineData;
	String mLabel = "";
	/**
	 * Signed, locale-formatted difference between the last and first non-empty follower counts of
	 * the period; it stays empty until getLineData() has run.
	 */
	String mEvol = "";
	String mSign = "";
	String mPeriod;
	TextViewCustom mTVLabel, mTVEvol;
	/**
	 * Maps an X index to its "MM/dd" label; the X axis formatter reads it.
	 */
	public Map<Integer, String> pointsToDate;
	/**
	 * Holds a header row of column names first, then one row per day keyed by tableColumns; each
	 * getLineData() call appends to it.
	 */
	public ArrayList<Map<String, String>> tableData;
	public static String[] tableColumns = { "Date", "Followers", "Change", "Growth"};

	public WidgetFollowerGrowth(Context c, LineChart pChart, String pLabel, TextViewCustom pTVLabel, TextViewCustom pTVEvol) {
		super(c);
		mChart = pChart;
		mLabel = pLabel;
		mTVLabel = pTVLabel;
		mTVEvol = pTVEvol;
		mPeriod = "30D";// default
		pointsToDate = new HashMap<Integer, String>();
		tableData = new ArrayList<Map<String,String>>();
	}
	
	public WidgetFollowerGrowth(Context c, LineChartDetail pChart, String pLabel, TextViewCustom pTVLabel, TextViewCustom pTVEvol) {
		super(c);
		mChartDetail = pChart;
		mLabel = pLabel;
		mTVLabel = pTVLabel;
		mTVEvol = pTVEvol;
		mPeriod = "30D";// default
		pointsToDate = new HashMap<Integer, String>();
		tableData = new ArrayList<Map<String,String>>();
	}

	public void setPeriod(String pPeriod) {
		mPeriod = pPeriod;
	}

	@Override
	public void run() {
		// getLineData() must come first because it fills pointsToDate for addFormatter() and sets
		// mEvol, which setBlockStrings() displays.
		mLineData = new LineData(this.getLineData());
		if(mChart!=null) mChart.setData(mLineData);
		if(mChartDetail!=null) mChartDetail.setData(mLineData);
		addFormatter();
		setBlockStrings();
		if(mChart!=null) mChart.changeVP();
	}

	/**
	 * Build the lineData from the local database
	 */
	@Override
	public LineDataSet getLineData() {

		IconosquareApplication app = IconosquareApplication.from(mContext);

		Map<String, String> tableHead = new HashMap<String, String>();
		for (int i = 0; i < tableColumns.length; i++) {
			tableHead.put(tableColumns[i], tableColumns[i]);
		}
		tableData.add(tableHead);

		List<Entry> yVals = new ArrayList<Entry>();
		long[] timeStampArray = Date.getPeriodTimestamps(mContext,mPeriod);
		ArrayList<Long> dates = Date.getGraphTimes(mContext, timeStampArray[0], timeStampArray[1]);
		long startTimestampInSec = timeStampArray[0];
		// Results are keyed by the timestamp string; the account id comes from getIdCompte().
		Map<String, StatsFollowers> hm = app.getDatabase().getStatsFollowersDAO().getByGraphAndCompteAndDate("fgrwth", getIdCompte(), startTimestampInSec);
		String label = "";
		
		// Holds the previous day's count for the growth percentage. It is 0 after any day without
		// data, which turns the next day's growth into "-".
		long previous = 0;
		// min and max are reset here because the loop recomputes them on every call.
		min = 0;
		max = 0;
		// for each day of stat
		for (int i = 0; i < dates.size(); i++) {
			long val = 0;
			long y = 0;
			String change = "-";
			String growth = "-";

			label = Date.convertTimestampLongToDateString(dates.get(i), "dd MMM yyyy", mContext);
			// A missing day and a day whose count is zero or less are treated alike: plotted at 0,
			// with "-" for change and growth.
			if(hm.containsKey(String.valueOf(dates.get(i)))==false || hm.get(String.valueOf(dates.get(i))).getNb() <= 0) {
				val = 0;
				y = (0);
				change = ("-");
				growth = ("-");
			} else {
				val = (hm.get(String.valueOf(dates.get(i))).getNb());
				y = (hm.get(String.valueOf(dates.get(i))).getNb());

				change = String.valueOf(hm.get(String.valueOf(dates.get(i))).getGrowth());
				// Growth Percentage calculated as the following  $GrowthRange / $FollowersCount * 100 
			    double growthPerc = ((double) hm.get(String.valueOf(dates.get(i))).getGrowth()/previous) * 100;
			    // Divides the day's growth by the previous day's count; for example, growth 25
			    // after 1000 followers gives 25 / 1000 * 100 = 2.5, which is passed to
			    // Number.round with 2. The first day, or a day after a zero count, shows "-"
			    // instead, so a zero divisor never reaches the table.
			    if(i==0 || previous <=0) growth= "-"; else growth= String.valueOf(com.fentalor.iconosquare.library.utils.Number.round(growthPerc, 2));
			    
			    // min is taken from the first date that has data, and max from the last date
			    // that has data.
			    if (min == 0) {
				   // Counts in this branch are above zero, so min stays 0 only until the first day
				   // with data sets it.
				   min = hm.get(String.valueOf(dates.get(i))).getNb();
			    }
			    max 	= hm.get(String.valueOf(dates.get(i))).getNb();
				// Adds gain plus lost into sum, which this method does not reset.
				sum += hm.get(String.valueOf(dates.get(i))).getGain() + hm.get(String.valueOf(dates.get(i))).getLost();
			}
			pointsToDate.put(i,Date.convertTimestampLongToDateString(dates.get(i), "MM/dd", mContext));
			// previous is set after every day, including empty ones, so a gap in the data breaks
			// the chain of percentages.
			previous = val;
			yVals.add(new Entry(i, val));
			
			Map<String, String> rowCells = new HashMap<String, String>();

			rowCells.put(tableColumns[0], label);
			rowCells.put(tableColumns[1], String.valueOf(y));
			rowCells.put(tableColumns[2], change);
			rowCells.put(tableColumns[3], growth);		
			tableData.add(rowCells);
		}

		LineDataSet set = new LineDataSet(yVals, "Followers");
		set.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.v2bb_stats_gradient_blue));
		set.setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_main));
		
		if(mChartDetail!=null) {
			set.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
			set.setDrawHorizontalHighlightIndicator(false);
			set.setHighlightLineWidth(1f);
		}
		
		// calcul difference between most recent capture and oldest
		long evol = (max - min);
		// With evol at 0 the sign is empty.
		if (evol > 0)
			mSign = "+";
		else if (evol < 0)
			mSign = "-";
		else
			mSign = "";

		// With min 1000 and max 1200, evol is 200, the sign is "+" and mEvol becomes "+200". With
		// max 950, evol is -50, and the sign is prefixed to the absolute value to give "-50". Zero
		// gives "0" with no sign.
		mEvol = String.valueOf(evol);
		// NumberFormat.getInstance() uses the default locale for grouping, so 1500 becomes "1,500"
		// in an English locale.
		mEvol = mSign + NumberFormat.getInstance().format(Math.abs(Double.parseDouble(mEvol)));
		return set;
	}

	/**
	 * get Evol of follwerGrowth
	 */
	@Override
	public String getEvol() {
		// Returns the value computed by getLineData(); it is the initial empty string until then.
		return mEvol;
	}

	/**
	 * this is texual data
	 */
	@Override
	public void setBlockStrings() {
		if(mLabel!=null && mTVLabel!=null){
			mTVLabel.setText(mLabel);
		}
		if(mTVEvol!=null) mTVEvol.setText(getEvol());
	}

	private void addFormatter() {
		// for X values
		IAxisValueFormatter xFormatter = new IAxisValueFormatter() {

			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				// An index with no entry gets an empty label.
				return (pointsToDate.containsKey((int) value)? pointsToDate.get((int) value) : "");
			}
		};

		IAxisValueFormatter yFormatter = new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				// Y labels come from Str.getPrettyNumber, and only the detail chart uses this
				// formatter.
				return Str.getPrettyNumber((double) value, false);
			}
		};
		
		if(mChart!=null){
			XAxis xAxis = mChart.getXAxis();
			xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
			xAxis.setValueFormatter(xFormatter);
		}
		
		// Only the detail chart gets the Y formatter and whole-number Y steps.
		if(mChartDetail!=null){
			XAxis xAxis = mChartDetail.getXAxis();
			xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
			xAxis.setValueFormatter(xFormatter);
			
			YAxis yAxis = mChartDetail.getAxisLeft();
			yAxis.setValueFormatter(yFormatter);
			yAxis.setGranularity(1f);
			
		}
		
	}

}
