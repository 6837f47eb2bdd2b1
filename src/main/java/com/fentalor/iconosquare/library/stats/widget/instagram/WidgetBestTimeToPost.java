/*
 * Turns stored per-slot posting stats for one account into a best-time-to-post heat map, a
 * sortable table and a one-line summary. run() reads frequency records, plus engagement records
 * unless the account is a competitor. It keeps the slots that are positive for the chosen period,
 * tracks the peak slot and scales each slot for whichever view the constructor received. Results
 * build up in instance fields that are never cleared, so a second run() adds another header row
 * and keeps the earlier maxima. setPeriod must come before run().
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.models.base.StatsMediaBestTime;
import com.fentalor.iconosquare.library.models.dao.StatsMediaBestTimeDAO;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.customViews.BestTimeV2View;
import com.fentalor.iconosquare.library.views.customViews.BestTimeView;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class WidgetBestTimeToPost extends Widget {
	/**
	 * The header row stores each column name as its own value, and the sort comparator spots that
	 * row by this equality.
	 */
	public static String[] tableColumns = { "Date", "Engagement rate" };
	private BestTimeView mBestTimeView;
	private BestTimeV2View mBestTimeV2View;
	private TextViewCustom mText;
	public ArrayList<Map<String, String>> tableData;
	/**
	 * Starts at 0, so the first positive slot always replaces it and sets maxDate. maxDate is read
	 * only when at least one slot was kept.
	 */
	private double maxValue = 0;
	private double maxValueFreqDay = 0;
	private double maxValueFreqHour = 0;
	private String maxDate = "";
	/**
	 * Starts at 999, so the first kept slot below 999 becomes the minimum. The old view then
	 * scales from it.
	 */
	private double minValue = 999;
	/**
	 * Maps a raw slot key such as "Mon-4" to its engagement rate, or to its frequency for a
	 * competitor.
	 */
	private HashMap<String, Double> values = new HashMap<String, Double>();
	/**
	 * Sums of frequency per day key and per hour key, filled only for the new view.
	 */
	private HashMap<String, Double> valuesFreqDay = new HashMap<String, Double>();
	private HashMap<String, Double> valuesFreqHour = new HashMap<String, Double>();
	/**
	 * Holds the 1-4 levels for both hours and days, keyed by the hour digits or the day label.
	 */
	private HashMap<String, Integer> finalValuesFreq = new HashMap<String, Integer>();
	private HashMap<String, Integer> finalValues = new HashMap<String, Integer>();
	String mPeriod = "3M";
	private final String TYPE_FREQUENCY = "frequency";
	private final String TYPE_ENGAGEMENT = "engagement";
	/**
	 * Set by the constructor. It picks which of the two view fields is non-null, and only that one
	 * is used.
	 */
	private boolean newBTTP;

	public WidgetBestTimeToPost(Context context, BestTimeView bestTimeView, TextViewCustom text) {
		super(context);
		this.mBestTimeView = bestTimeView;
		this.mText = text;
		this.tableData = new ArrayList<Map<String, String>>();
		this.newBTTP = false;
	}

	public WidgetBestTimeToPost(Context context, BestTimeV2View bestTimeView, TextViewCustom text) {
		super(context);
		this.mBestTimeV2View = bestTimeView;
		this.mText = text;
		this.tableData = new ArrayList<Map<String, String>>();
		this.newBTTP = true;
	}

	/**
	 * Must match one of the cases in run(): "3M", "30D", "M", "7D", "W", "LW" or "LM". Any other
	 * value leaves every frequency at 0, so no slot is kept and the no-data text is shown.
	 */
	public void setPeriod(String periodUpperCase) {
		mPeriod = periodUpperCase;
	}

	public void run() {
		IconosquareApplication application = IconosquareApplication.from(this.mContext);
		StatsMediaBestTimeDAO bestTimeDAO = application.getDatabase().getStatsMediaBestTimeDAO();
		// set table columns
		Map<String, String> tableRow = new HashMap<String, String>();
		for(int i = 0; i < tableColumns.length; i++) {
			tableRow.put(tableColumns[i], tableColumns[i]);
		}
		// Added before any data row. The comparator then keeps it first.
		tableData.add(tableRow);
		// Records are keyed by a "Day-Hour" string such as "Mon-4", which later steps split on the
		// dash.
		HashMap<String, StatsMediaBestTime> frequencyValues = bestTimeDAO.getByTypeAndCompte(TYPE_FREQUENCY, getIdCompte(), "", "");

		// Stays empty for a competitor, so only frequency drives that branch.
		HashMap<String, StatsMediaBestTime> engagementValues = new HashMap<String, StatsMediaBestTime>();
		if(!this.mIsCompetitor) {
			engagementValues = bestTimeDAO.getByTypeAndCompte(TYPE_ENGAGEMENT, getIdCompte(), "", "");
		}

		for(Map.Entry<String, StatsMediaBestTime> entry : frequencyValues.entrySet()) {
			StatsMediaBestTime value = entry.getValue();
			String date = entry.getKey();
			// Each key must contain a dash, or the index 1 below throws.
			String keyDay = date.split("-")[0];
			String keyHour = date.split("-")[1];
			double engagementRate = 0;
			double frequency = 0;
			// Engagement for a slot is read only when that slot's frequency for the period is
			// positive, and only positive engagement is kept.
			switch (this.mPeriod) {
			case "3M":
				if(value.getM3() > 0) {
					frequency = value.getM3();
					if(!this.mIsCompetitor && engagementValues.containsKey(date) && engagementValues.get(date).getM3() > 0) {
						engagementRate = engagementValues.get(date).getM3();
					}
				}
				break;
			case "30D":
				if(value.getD30() > 0) {
					frequency = value.getD30();
					if(!this.mIsCompetitor && engagementValues.containsKey(date) && engagementValues.get(date).getD30() > 0) {
						engagementRate = engagementValues.get(date).getD30();
					}
				}
				break;
			case "M":
				if(value.getM() > 0) {
					frequency = value.getM();
					if(!this.mIsCompetitor && engagementValues.containsKey(date) && engagementValues.get(date).getM() > 0) {
						engagementRate = engagementValues.get(date).getM();
					}
				}
				break;
			case "7D":
				if(value.getD7() > 0) {
					frequency = value.getD7();
					if(!this.mIsCompetitor && engagementValues.containsKey(date) && engagementValues.get(date).getD7() > 0) {
						engagementRate = engagementValues.get(date).getD7();
					}
				}
				break;
			case "W":
				if(value.getW() > 0) {
					frequency = value.getW();
					if(!this.mIsCompetitor && engagementValues.containsKey(date) && engagementValues.get(date).getW() > 0) {
						engagementRate = engagementValues.get(date).getW();
					}
				}
				break;
			case "LW":
				if(value.getLW() > 0) {
					frequency = value.getLW();
					if(!this.mIsCompetitor && engagementValues.containsKey(date) && engagementValues.get(date).getLW() > 0) {
						engagementRate = engagementValues.get(date).getLW();
					}
				}
				break;
			case "LM":
				if(value.getLM() > 0) {
					frequency = value.getLM();
					if(!this.mIsCompetitor && engagementValues.containsKey(date) && engagementValues.get(date).getLM() > 0) {
						engagementRate = engagementValues.get(date).getLM();
					}
				}
				break;
			}
			// A user slot needs both a positive rate and a positive frequency. A competitor slot
			// needs only frequency.
			if(!this.mIsCompetitor && engagementRate > 0 && frequency > 0) { // USER BEST TIME
				values.put(date, engagementRate);
				// Hour and day totals add up across slots. With "Mon-4" at frequency 2 and "Tue-4"
				// at 3, hour "4" totals 5.
				if(newBTTP) {
					if(valuesFreqDay.get(keyDay) == null)
						valuesFreqDay.put(keyDay, frequency);
					else {
						double freq = valuesFreqDay.get(keyDay);
						freq += frequency;
						valuesFreqDay.put(keyDay, freq);
					}
					if(valuesFreqHour.get(keyHour) == null)
						valuesFreqHour.put(keyHour, frequency);
					else {
						double freq = valuesFreqHour.get(keyHour);
						freq += frequency;
						valuesFreqHour.put(keyHour, freq);
					}
				}
				if(engagementRate > this.maxValue) {
					this.maxValue = engagementRate;
					this.maxDate = date;
				}
				if(engagementRate < this.minValue) {
					this.minValue = engagementRate;
				}
				// Array of date;time
				String[] dateArray = WidgetBestTimeToPost.convertOriginalDateToBestTimeDateArray(mContext, date);

				// Add to table
				Map<String, String> row = new HashMap<String, String>();
				row.put(tableColumns[0], dateArray[0] + " " + dateArray[1]);
				// Rounds to two decimals: 3.14159 becomes 314, then 3.14.
				row.put(tableColumns[1], String.valueOf(((float) Math.round(engagementRate * 100) / 100F)));
				this.tableData.add(row);
			} else if(this.mIsCompetitor && frequency > 0) { // COMPETITOR BEST TIME
				values.put(date, frequency);

				if(frequency > this.maxValue) {
					this.maxValue = frequency;
					this.maxDate = date;
				}
				if(frequency < this.minValue) {
					this.minValue = frequency;
				}
				// Array of date;time
				String[] dateArray = WidgetBestTimeToPost.convertOriginalDateToBestTimeDateArray(mContext, date);

				// Add to table
				Map<String, String> row = new HashMap<String, String>();
				row.put(tableColumns[0], dateArray[0] + " " + dateArray[1]);
				// Competitor rows show the raw frequency in the engagement column, which the sort
				// still parses as a number.
				row.put(tableColumns[1], String.valueOf(frequency));
				this.tableData.add(row);
			}
		}
		// Scale values for the views: levels 1 to 4 for the new view, a percentage for the old one
		if(values.size() > 0) {
			if(newBTTP) {
				for(Map.Entry<String, Double> entry : valuesFreqHour.entrySet()) {
					double value = entry.getValue();
					if(value > maxValueFreqHour) {
						maxValueFreqHour = value;
					}
				}
				for(Map.Entry<String, Double> entry : valuesFreqDay.entrySet()) {
					double value = entry.getValue();
					if(value > maxValueFreqDay) {
						maxValueFreqDay = value;
					}
				}
				for(Map.Entry<String, Double> entry : valuesFreqHour.entrySet()) {
					double value = entry.getValue();
					String date = entry.getKey();
					int percent = 0;
					// Levels by thirds of the maximum. With a maximum of 9 the third is 3, so 9
					// gives 4, 3 gives 1, 5 gives 2 and 7 gives 3.
					double third = maxValueFreqHour / 3;
					if(value == maxValueFreqHour)
						percent = 4;
					else if(value <= third)
						percent = 1;
					else if(value <= (third * 2))
						percent = 2;
					else if(value <= (third * 3))
						percent = 3;
					finalValuesFreq.put(date, percent);
				}
				for(Map.Entry<String, Double> entry : valuesFreqDay.entrySet()) {
					double value = entry.getValue();
					String date = entry.getKey();
					int percent = 0;
					double third = maxValueFreqDay / 3;
					if(value == maxValueFreqDay)
						percent = 4;
					else if(value <= third)
						percent = 1;
					else if(value <= (third * 2))
						percent = 2;
					else if(value <= (third * 3))
						percent = 3;
					// Day levels are stored under the day key ("Mon"), the label the view reads them
					// by, in the same map as the hour levels, whose keys are digits.
					finalValuesFreq.put(date, percent);
				}
				// Only writes a separator line to the log.
				Str.Log("-------------------------", true);
			}
			for(Map.Entry<String, Double> entry : values.entrySet()) {
				double value = entry.getValue();
				// Turns "Mon-4" into "0-4", the key form both views receive.
				String date = convertOriginalDateToBestTimeDate(entry.getKey());
				if(newBTTP) {
					// Uses the same thirds rule as the frequency levels, applied to the slot
					// values against maxValue.
					double third = maxValue / 3;
					int percent = 0;
					if(value == maxValue)
						percent = 4;
					else if(value <= third)
						percent = 1;
					else if(value <= (third * 2))
						percent = 2;
					else if(value <= (third * 3))
						percent = 3;
					finalValues.put(date, percent);
					// setDataset is called on every loop pass with the growing map, so the last
					// call carries every slot.
					mBestTimeV2View.setDataset(finalValues, finalValuesFreq, convertOriginalDateToBestTimeDate(maxDate));
				} else {
					int maxPercent = 100;
					// 1, not 0: the view greys a cell of 0 as a slot without data.
					int minPercent = 1;
					// Old view only: value minus min, divided by the max-min spread, scaled to 1..100. With
					// max 8, min 2 and value 5: 3 / 6 * 99 + 1 rounds to 51. Equal max and min give 100.
					int percent = this.maxValue == this.minValue ? maxPercent : (int) Math.round(((value - this.minValue) / (this.maxValue - this.minValue)) * (maxPercent - minPercent)) + minPercent;
					finalValues.put(date, percent);
					mBestTimeView.setDataset(finalValues, convertOriginalDateToBestTimeDate(maxDate));
				}
			}

			// maxDate always names a kept slot here, so the split yields a day and an hour.
			String[] dateArray = WidgetBestTimeToPost.convertOriginalDateToBestTimeDateArray(mContext, this.maxDate);
			if(!this.mIsCompetitor) {
				this.mText.setText(mContext.getString(R.string.best_time_to_post, dateArray[0], dateArray[1]));
			} else {
				// Looks the competitor up by its id without prefix, for the name shown in the
				// legend.
				Competitor competitor = application.getDatabase().getCompetitorDAO().getByIdIco(Competitor.getIdCompteNoPrefix(this.getIdCompte()));
				this.mText.setText(mContext.getString(R.string.posting_habits_legend, competitor.getName(), dateArray[0], dateArray[1]));
			}
		} else {
			if(!this.mIsCompetitor) {
				this.mText.setText(mContext.getString(R.string.best_time_to_post_nodata));
			} else {
				Competitor competitor = application.getDatabase().getCompetitorDAO().getByIdIco(Competitor.getIdCompteNoPrefix(this.getIdCompte()));
				this.mText.setText(mContext.getString(R.string.posting_habits_legend_nodata, competitor.getName()));
			}
		}
		if(this.tableData.size() > 0) {
			// Keeps the header row first, then orders data rows by their engagement-column value
			// parsed as a float, highest first.
			Collections.sort(this.tableData, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> p1, Map<String, String> p2) {
					String type = WidgetBestTimeToPost.tableColumns[1];
					// A cell equal to the column name marks the header row. Two header rows
					// compare as equal.
					if(p1.get(type).equals(type)) {
						return p2.get(type).equals(type) ? 0 : -1;
					} else if(p2.get(type).equals(type)) {
						return 1;
					} else if(p1.get(type).equals(p2.get(type))) {
						return 0;
					} else if(Float.parseFloat(p1.get(type)) < Float.parseFloat(p2.get(type))) {
						return 1;
					} else {
						return -1;
					}
				}
			});
		}
	}

	/**
	 * This function transforms the original date (ex. Mon-4) to the appropriate form needed for the Best time widget to work
	 */
	private static String convertOriginalDateToBestTimeDate(String originalDate) {
		// Maps day names to indexes from Mon as 0 to Sun as 6. For example, "Sun-4" becomes "6-4"
		// and the hour is left as is.
		return originalDate.replace("Mon", "0").replace("Tue", "1").replace("Wed", "2").replace("Thu", "3").replace("Fri", "4")
				.replace("Sat", "5").replace("Sun", "6");
	}

	/**
	 * This function transform the original date (ex. Sun-4) into array, ex: result[0] = Sunday, result[1] = 4am
	 */
	public static String[] convertOriginalDateToBestTimeDateArray(Context context, String originalDate) {
		// Only a "Day-Hour" key splits into exactly two parts. Anything else, including an empty
		// string, falls to the NA branch.
		String result[] = originalDate.split("-");
		if(result.length == 2) {
			// The short day is replaced in place in the split array, which is also the returned
			// array.
			result[0] = Str.convertShortDayToFull(context, result[0]);
			// Hour to 12-hour text: 0 gives "12am", 4 gives "4am", 12 gives "12pm" and 15 gives
			// "3pm". A non-numeric hour throws NumberFormatException.
			int val = Integer.parseInt(result[1]);
			if(val == 0)
				result[1] = "12am";
			else if(val < 12)
				result[1] = result[1] + "am";
			else if(val == 12)
				result[1] = result[1] + "pm";
			else
				result[1] = (val - 12) + "pm";
		} else {
			// The day and the time both become the localized NA string.
			result = new String[] { context.getString(R.string.NA), context.getString(R.string.NA) };
		}
		return result;
	}

}
