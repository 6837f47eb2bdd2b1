/*
 * Builds a best-time-to-post-stories heatmap from stored story statistics and feeds it to one of
 * two custom views, plus a caption text view. run() reads frequency stats and, for the owner's
 * account, reach stats, both keyed "Day-Hour". It picks the column for the period set by setPeriod
 * and collects per-slot values, extremes and table rows in instance fields. It then turns those
 * values into display levels: 1 to 4 buckets for the newer view, or 1 to 100 percentages for the
 * older one. Last, it writes a caption naming the best slot. run() never clears these fields, so
 * setPeriod belongs before a single run() call on each instance.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.models.base.StatsStoriesBestTime;
import com.fentalor.iconosquare.library.models.dao.StatsStoriesBestTimeDAO;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.customViews.BestTimeV2View;
import com.fentalor.iconosquare.library.views.customViews.BestTimeView;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link Widget} Which allows to get the best time to post stories stats
 */

public class WidgetBestTimeToPostStories extends Widget
{
    /**
     * Period code that selects which column of each stats row is read. run() handles W, M, LW, LM,
     * 7D, 30D and 3M; any other code reads no values and ends in the no-data caption.
     */
    String mPeriod;

    /**
     * Type strings passed to the DAO lookup; run() queries frequency and reach but not engagement.
     */
    private final String TYPE_FREQUENCY = "frequency";
    private final String TYPE_ENGAGEMENT = "engagement";
    private final String TYPE_REACH = "reach";


    /**
     * Largest slot value and its "Day-Hour" key, which become the highlighted slot and the caption
     * time. maxDate stays "" while no slot has data.
     */
    private double maxValue = 0.0d;;
    /**
     * Largest per-day and per-hour frequency sums, used as the top of the 1 to 4 scale for the
     * frequency levels.
     */
    private double maxValueFreqDay = 0.0d;
    private double maxValueFreqHour= 0.0d;
    private String maxDate = "";
    private double minValue = Double.MAX_VALUE;

    /**
     * Table headers. The header row stores each name as its own value, which is how the sort
     * comparator recognises it and keeps it first.
     */
    static public String[] tableColumns = {"Date","Engagement rate"};
    public ArrayList<Map<String,String>> tableData;
    /**
     * Maps slot key to reach for the owner's account, or to frequency for a competitor. The two
     * FreqDay/FreqHour maps hold frequency sums keyed by day abbreviation or by hour number.
     * finalValuesFreq receives the day levels and the hour levels in one map. finalValues holds
     * slot levels keyed with the day turned into a digit, such as "0-9".
     */
    private HashMap<String,Double> values = new HashMap<>();
    private HashMap<String,Double> valuesFreqDay = new HashMap<>();
    private HashMap<String,Double> valuesFreqHour = new HashMap<>();
    private HashMap<String,Integer> finalValuesFreq = new HashMap<>();
    private HashMap<String,Integer> finalValues = new HashMap<>();

    private BestTimeV2View mBestTimeV2View;
    private BestTimeView mBestTimeView;

    private TextViewCustom mText;
    /**
     * True when built with BestTimeV2View and false with BestTimeView; it decides which of the two
     * view fields run() uses, the other staying null.
     */
    private boolean newBTTP;

    /**
     * New Instance using the 3 months period by default
     * @param context Context to use resources from
     * @param bestTimeToPostStaticticsDisplayable Child of {@link BestTimeV2View}
     * @param textViewCustom Child of {@link TextViewCustom} Which will be used to set Main text from Stats
     */
    public WidgetBestTimeToPostStories (Context context, BestTimeV2View bestTimeToPostStaticticsDisplayable, TextViewCustom textViewCustom)
    {
        super(context);
        mBestTimeV2View  = bestTimeToPostStaticticsDisplayable;
        mText = textViewCustom;
        mPeriod = "3M";

        tableData = new ArrayList<Map<String, String>>();

        this.newBTTP = true;

    }

    /**
     * New Instance using the 3 months period by default
     * @param context Context to use resources from
     * @param bestTimeToPostStaticticsDisplayable Child of {@link BestTimeView}
     * @param textViewCustom Child of {@link TextViewCustom} Which will be used to set Main text from Stats
     */
    public WidgetBestTimeToPostStories(Context context, BestTimeView bestTimeToPostStaticticsDisplayable, TextViewCustom textViewCustom) {
        super(context);

        mBestTimeView  = bestTimeToPostStaticticsDisplayable;
        mText = textViewCustom;
        mPeriod = "3M";


        tableData = new ArrayList<Map<String, String>>();

        this.newBTTP = false;
    }


    /**
     * Only affects a later run(); the period is read once per slot inside run().
     */
    public void setPeriod(String period)
    {
        this.mPeriod = period;
    }

    public void run()
    {


        IconosquareApplication app = IconosquareApplication.from(mContext);
        StatsStoriesBestTimeDAO bestTimeDAO = app.getDatabase().getStatsStoriesBestTimeDAO();

        // Header row, mapping each column name to itself, so the table's first entry doubles as
        // its header.
        Map<String,String> headerRow = new HashMap<String, String>();
        for (int i = 0;i<tableColumns.length;i++)
            headerRow.put(tableColumns[i],tableColumns[i]);
        tableData.add(headerRow);


        // Frequency rows drive the loop. Reach is fetched only for the owner's account, and the
        // empty default map is never read on the competitor path.
        HashMap<String,StatsStoriesBestTime> frequencies = bestTimeDAO.getByTypeAndCompte(TYPE_FREQUENCY,getIdCompte(),"","");
        HashMap<String,StatsStoriesBestTime> dataEngage = new HashMap<String,StatsStoriesBestTime>();


        if (!mIsCompetitor)
        {
            dataEngage = bestTimeDAO.getByTypeAndCompte(TYPE_REACH,getIdCompte(),"","");

        }

        for (Map.Entry<String, StatsStoriesBestTime> entry : frequencies.entrySet())
        {
            StatsStoriesBestTime tableItem = entry.getValue();
            String key = entry.getKey();



            // Keys look like "Mon-9", so part 0 is the day abbreviation and part 1 the hour.
            String dayOfWeek = key.split("-")[0];
            String hourOfDay = key.split("-")[1];


            double value = 0.0d;
            double reach = 0.0d;

            // Each case reads the same period column from both rows. A slot gets a value only when
            // its count is positive, and a reach only when a reach row exists with a positive
            // count in that column; otherwise it stays 0 and the slot is skipped below.
            switch (mPeriod)
            {
                case "W":
                    if (tableItem.getW()>0)
                    {
                        value = tableItem.getW();

                        if (!mIsCompetitor)
                            if (dataEngage.containsKey(key))
                                if (dataEngage.get(key).getW()>0)
                                    reach = dataEngage.get(key).getW();

                    }
                    break;
                case "M":
                    if (tableItem.getM()>0)
                    {
                        value = tableItem.getM();

                        if (!mIsCompetitor)
                            if (dataEngage.containsKey(key))
                                if (dataEngage.get(key).getM()>0)
                                    reach = dataEngage.get(key).getM();
                    }
                    break;
                case "LW":
                    if (tableItem.getLW()>0)
                    {
                        value = tableItem.getLW();

                        if (!mIsCompetitor)
                            if (dataEngage.containsKey(key))
                                if (dataEngage.get(key).getLW()>0)
                                    reach = dataEngage.get(key).getLW();

                    }
                    break;
                case "LM":
                    if (tableItem.getLM()>0)
                    {
                        value = tableItem.getLM();

                        if (!mIsCompetitor)
                            if (dataEngage.containsKey(key))
                                if (dataEngage.get(key).getLM()>0)
                                    reach = dataEngage.get(key).getLM();
                    }
                    break;
                case "7D":
                    if (tableItem.getD7()>0)
                    {
                        value = tableItem.getD7();

                        if (!mIsCompetitor)
                            if (dataEngage.containsKey(key))
                                if (dataEngage.get(key).getD7()>0)
                                    reach = dataEngage.get(key).getD7();
                    }
                    break;
                case "30D":

                    if (tableItem.getD30()>0)
                    {
                        value = tableItem.getD30();

                        if (!mIsCompetitor)
                            if (dataEngage.containsKey(key))
                                if (dataEngage.get(key).getD30()>0)
                                    reach = dataEngage.get(key).getD30();
                    }
                    break;
                case "3M":
                    if (tableItem.getM3()>0)
                    {
                        value = tableItem.getM3();

                        if (!mIsCompetitor)
                            if (dataEngage.containsKey(key))
                                if (dataEngage.get(key).getM3()>0)
                                    reach = dataEngage.get(key).getM3();

                    }
                    break;
            }


            // the reach drives the heatmap, the frequency is summed per day and per hour
            if (!mIsCompetitor && value>0 && reach>0)
            {

                // For the owner's account a slot needs both numbers. A slot with stories but no
                // reach is left out of the heatmap, the sums, the extremes and the table.
                values.put(key, reach);

                // Only this branch fills the day and hour sums, so for a competitor
                // finalValuesFreq stays empty.
                if (newBTTP)
                {
                    if (valuesFreqDay.get(dayOfWeek)==null)
                    {
                        valuesFreqDay.put(dayOfWeek,value);
                    }
                    else
                    {
                        double valueFreqDay = valuesFreqDay.get(dayOfWeek);
                        valuesFreqDay.put(dayOfWeek,valueFreqDay+value);
                    }

                    if (valuesFreqHour.get(hourOfDay)==null)
                    {
                        valuesFreqHour.put(hourOfDay,value);
                    }
                    else
                    {
                        double valueFreqHour = valuesFreqHour.get(hourOfDay);
                        valuesFreqHour.put(hourOfDay,valueFreqHour+value);
                    }
                }



                // The strict comparison keeps the first slot seen on a tie, and HashMap iteration
                // order decides which slot that is.
                if (reach > maxValue) {
                    maxValue = reach;
                    maxDate = key;
                }

                // minValue starts at the largest double and is used only in the older view's percentage.
                if (reach < minValue)
                    minValue = reach;


                String[] dateTime = convertOriginalDateToBestTimeDateArray(mContext, key);

                Map<String,String> row = new HashMap<String, String>();
                row.put(tableColumns[0], dateTime[0] + " " + dateTime[1]);
                // Rounds to two decimals: a reach of 0.126 gives round(12.6) = 13, then 0.13.
                row.put(tableColumns[1], String.valueOf(Math.round(reach * 100.0)/100.0f));
                tableData.add(row);


            }
            else if (mIsCompetitor && value>0)
            {

                // A competitor has no reach, so its own story frequency fills the heatmap, the
                // extremes and the table.
                values.put(key, value);

                if (value > maxValue) {
                    maxValue = value;
                    maxDate = key;
                }

                if (value < minValue)
                    minValue = value;


                String[] dateTime = convertOriginalDateToBestTimeDateArray(mContext, key);

                Map<String,String> row = new HashMap<String, String>();
                row.put(tableColumns[0], dateTime[0] + " " + dateTime[1]);
                // Stored unrounded as the double's string, which the comparator still parses as a
                // float.
                row.put(tableColumns[1], String.valueOf(value));
                tableData.add(row);

            }
        }

        if (values.size()>0)
        {

            if (newBTTP)
            {
                // Finds the largest hour sum; it stays 0 when no sums were collected.
                for (Map.Entry<String, Double> entry : valuesFreqHour.entrySet())
                {
                    double value = entry.getValue();

                    if(value > maxValueFreqHour)
                    {
                        maxValueFreqHour = value;
                    }
                }


                for (Map.Entry<String, Double> entry : valuesFreqDay.entrySet())
                {
                    double value = entry.getValue();

                    if(value > maxValueFreqDay)
                    {
                        maxValueFreqDay = value;
                    }

                }


                for (Map.Entry<String, Double> entry : valuesFreqHour.entrySet())
                {
                    double value = entry.getValue();

                    String key = entry.getKey();


                    // Hour sums become levels by thirds of the largest. With sums 9, 2, 5 and 7,
                    // the third is 3, so 9 gets 4, 2 gets 1, 5 gets 2 and 7 gets 3.
                    double usefulMaxFreqHour = maxValueFreqHour/3;

                    int finalValue = 0;
                    if(value == maxValueFreqHour)
                    {
                        finalValue = 4;
                    }
                    else  if(value <= usefulMaxFreqHour)
                    {
                        finalValue = 1;
                    }

                    else  if(value <= (usefulMaxFreqHour*2))
                    {
                        finalValue= 2;
                    }
                    else  if(value <= (usefulMaxFreqHour*3))
                    {
                        finalValue = 3;
                    }



                    finalValuesFreq.put(key, finalValue);
                }

                // Same thirds rule for the day sums, written into the map that already holds the
                // hour levels.
                for (Map.Entry<String, Double> entry : valuesFreqDay.entrySet())
                {

                    double value = entry.getValue();

                    String key = entry.getKey();

                    double usefulMaxFreqDay = maxValueFreqDay/3;

                    int finalValue = 0;
                    if(value == maxValueFreqDay)
                    {
                        finalValue = 4;
                    }
                    else if(value <= usefulMaxFreqDay)
                    {
                        finalValue = 1;
                    }
                    else if (value <= (usefulMaxFreqDay*2))
                    {
                        finalValue = 2;
                    }
                    else if (value <= (usefulMaxFreqDay*3))
                    {
                        finalValue = 3;
                    }





                    finalValuesFreq.put(key,finalValue);
                }

            }

            for (Map.Entry<String, Double> entry : values.entrySet()) {
                double value = entry.getValue();



                // Turns "Mon-9" into "0-9", the key form the views receive.
                String key = convertOriginalDateToBestTimeDate(entry.getKey());

                if (newBTTP)
                {
                    // Same thirds rule as the frequencies, applied against the largest slot value;
                    // the best slot alone gets 4.
                    double third = maxValue / 3;


                    int finalValue = 0;
                    if(value == maxValue)
                    {
                        finalValue = 4;
                    }

                    else if (value <= third)
                        finalValue = 1;
                    else if (value <= third * 2)
                        finalValue = 2;
                    else if (value <= third * 3)
                        finalValue = 3;

                    finalValues.put(key, finalValue);



                    // Called on every pass with the growing map, so the last call carries every
                    // slot along with the converted best slot.
                    mBestTimeV2View.setDataset(finalValues,finalValuesFreq,convertOriginalDateToBestTimeDate(maxDate));

                }
                else
                {

                    // The older view takes a percentage spread over the range between the smallest
                    // and largest value. With a minimum of 2, a maximum of 10 and a value of 6, it
                    // gets (6 - 2) / 8 * 99 + 1, rounded 51; the smallest gets 1, as the view greys 0 as no
                    // data. When all values are equal, each gets 100.
                    int percent = maxValue > minValue ? (int)Math.round(((value-minValue)/(maxValue-minValue)*99)) + 1 : 100;
                    finalValues.put(key, percent);

                    mBestTimeView.setDataset(finalValues, convertOriginalDateToBestTimeDate(maxDate));

                }

            }

            // Turns the best slot into a full day name and a 12-hour time for the caption.
            String[] dateTime = convertOriginalDateToBestTimeDateArray(mContext, maxDate);

            if (!mIsCompetitor)
            {
                mText.setText(mContext.getString(R.string.best_time_to_post, dateTime[0], dateTime[1]));
            }
            else
            {
                // The competitor is looked up by the account id with its prefix stripped, and its
                // name goes into the caption.
                Competitor competitor = app.getDatabase().getCompetitorDAO().getByIdIco(Competitor.getIdCompteNoPrefix(getIdCompte()));
                mText.setText(mContext.getString(R.string.posting_habits_legend,competitor.getName(), dateTime[0], dateTime[1]));
            }



        }
        else
        {
            if (!mIsCompetitor)
            {
                mText.setText(mContext.getString(R.string.best_time_to_post_nodata));
            }
            else
            {

                Competitor competitor = app.getDatabase().getCompetitorDAO().getByIdIco(Competitor.getIdCompteNoPrefix(getIdCompte()));
                mText.setText(mContext.getString(R.string.posting_habits_legend_nodata,competitor.getName()));

            }
        }

        // Always true here, because the header row was added at the start of run().
        if (tableData.size()>0)
        {


            // Keeps the header row first, then sorts data rows by the number in the second column,
            // highest first. Identical value strings compare equal.
            Collections.sort(tableData, new Comparator<Map<String, String>>() {

                @Override
                public int compare(Map<String, String> o1, Map<String, String> o2)
                {

                    if (o1.get(tableColumns[1]).equals(tableColumns[1]))
                    {
                        return -1;
                    }
                    else if (o2.get(tableColumns[1]).equals(tableColumns[1]))
                    {
                        return 1;
                    }
                    else if (o1.get(tableColumns[1]).equals(o2.get(tableColumns[1])))
                    {
                        return 0;
                    }
                    else if (Float.parseFloat(o1.get(tableColumns[1]))<Float.parseFloat(o2.get(tableColumns[1])))
                    {
                        return 1;
                    }
                    else
                    {
                        return -1;
                    }
                }
            });

        }
    }


    // correspond a la date en base donc "Mon-9"
    private static String convertOriginalDateToBestTimeDate(String originalDate)
    {
        // Monday becomes 0 through Sunday 6. Only the day part changes, since the hour part is
        // digits.
        return originalDate.replace("Mon", "0")
                .replace("Tue", "1")
                .replace("Wed", "2")
                .replace("Thu", "3")
                .replace("Fri", "4")
                .replace("Sat", "5")
                .replace("Sun", "6");
    }

    /**
     * "Tue-14" gives the full day name from Str and "2pm"; "Mon-0" gives "12am", "Mon-9" gives
     * "9am" and "Mon-12" gives "12pm". A key that splits into three or more parts gets the NA
     * string in both places.
     */
    public static String[] convertOriginalDateToBestTimeDateArray(Context context, String originalDate)
    {
        String[] dateTime = originalDate.split("-");

        if (dateTime.length == 2)
        {
            dateTime[0] = Str.convertShortDayToFull(context, dateTime[0]);
            int hour = Integer.parseInt(dateTime[1]);

            if (hour == 0)
                dateTime[1] = "12am";
            else if (hour < 12)
                dateTime[1] = dateTime[1] + "am";
            else if (hour == 12)
                dateTime[1] = dateTime[1] + "pm";
            else
                dateTime[1] = (hour - 12) + "pm";
        }
        else
        {
            dateTime[0] = context.getString(R.string.NA);
            dateTime[1] = context.getString(R.string.NA);
        }

        return dateTime;
    }


}
