/*
 * Ranks weekday-and-hour posting slots by engagement per post for the selected period. The result
 * is shown in a BestTimeView chart, a headline text and a table sorted by rate. run() inflates the
 * compact card outside detailed mode; once data is ready, getData() reads frequency and engagement
 * rows from the DAO and divides one by the other per slot. It tracks the highest rate, scales
 * every rate to a percentage of it for the chart, and swaps the loader for the content. The maps
 * and max/min trackers are instance fields that getData() adds to without resetting.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsMediaBestTimeFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsMediaBestTimeFacebookDAO;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.Widget;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetBestTime;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.customViews.BestTimeView;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WidgetBestTimeToPost extends WidgetBestTime implements Widget {

    /**
     * Engagement-per-post rate for each slot where both frequency and engagement are positive,
     * keyed by the stored day-hour key.
     */
    private HashMap<String, Double>
            values = new HashMap<>();
    /**
     * The same slots, with day names turned into digits and each rate stored as a whole percentage
     * of the best; this is what the chart receives.
     */
    private HashMap<String, Integer>
            finalValues = new HashMap<>();
    /**
     * maxValue starts at 0, so any positive rate replaces it; minValue starts at 999 as a high
     * sentinel.
     */
    private double
            maxValue = 0,
            minValue = 999;
    private String
            maxDate = "",
            minDate = "";

    private View
            widgetView = null;

    public static String[] tableColumns = {"Date", "Engagement rate"};

    /**
     * Type keys for the two DAO row sets read in getData(): per-slot post counts and per-slot
     * engagement.
     */
    private final String
            TYPE_FREQUENCY = "frequency",
            TYPE_ENGAGEMENT = "engagement";

    public WidgetBestTimeToPost(Context context) {
        super(context);
    }

    @Override
    public View run() {

        // In detailed mode no view is built here, so widgetView keeps whatever it already held.
        if(!isDetailed())
            widgetView = initView();
        if(isDataReady()) {
            getData();
            widgetView = fillView();
        }
        return widgetView;
    }

    public View initView(){
        // Inflated once; later calls reuse it and reset loader and content visibility.
        if(widgetView == null)
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_best_time_loader, null);

        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.content).setVisibility(View.GONE);
        widgetView.findViewById(R.id.period).setVisibility(View.GONE);


        mChart = (BestTimeView) widgetView.findViewById(R.id.besttime);
        mText = (TextViewCustom) widgetView.findViewById(R.id.text);


        return widgetView;
    }

    public void getData(){
        IconosquareApplication app = IconosquareApplication.from(mContext);
        StatsMediaBestTimeFacebookDAO statsMediaBestTimeFacebookDAO = app.getDatabase().getStatsMediaBestTimeFacebookDAO();
        StatsMediaBestTimeFacebook statsMediaBestTimeFacebook;

        // The header row uses the column names as cell text; the sort below recognises it by that
        // text.
        Map<String, String> titles = new HashMap<String,String>();
        for(int t = 0; t < tableColumns.length; t++){
            titles.put(tableColumns[t], tableColumns[t]);
        }
        tableData.add(titles);

        // Both maps are keyed by slot, so engagement is matched to frequency by key; slots present
        // only among engagements are never read.
        HashMap<String, StatsMediaBestTimeFacebook> frequencies = statsMediaBestTimeFacebookDAO.getByTypeAndCompte(TYPE_FREQUENCY, getIdCompte(), "", "");
        HashMap<String, StatsMediaBestTimeFacebook> lastFrequencies = new HashMap<>();
        HashMap<String, StatsMediaBestTimeFacebook> engagements = statsMediaBestTimeFacebookDAO.getByTypeAndCompte(TYPE_ENGAGEMENT, getIdCompte(), "", "");

        Map.Entry<String, StatsMediaBestTimeFacebook> entry;
        String key;
        Iterator it = frequencies.entrySet().iterator();
        double
                frequency = 0,
                engagement = 0;
        while (it.hasNext()) {
            entry = (Map.Entry<String, StatsMediaBestTimeFacebook>) it.next();
            statsMediaBestTimeFacebook = entry.getValue();
            key = entry.getKey();
            frequency = 0.0;
            engagement = 0.0;
            // The period code chooses which stored column is read. A slot counts only with a
            // positive frequency and an engagement row that is also positive. An unknown code
            // leaves both at 0, so the slot is skipped.
            switch (getPeriod()){
                case "3M":
                    if(statsMediaBestTimeFacebook.getM3() > 0) {
                        frequency = statsMediaBestTimeFacebook.getM3();
                        if(engagements.containsKey(key) && engagements.get(key).getM3() > 0)
                            engagement = engagements.get(key).getM3();
                    }
                    break;
                case "30D":
                    if(statsMediaBestTimeFacebook.getD30() > 0) {
                        frequency = statsMediaBestTimeFacebook.getD30();
                        if(engagements.containsKey(key) && engagements.get(key).getD30() > 0)
                            engagement = engagements.get(key).getD30();
                    }
                    break;
                case "7D":
                    if(statsMediaBestTimeFacebook.getD7() > 0) {
                        frequency = statsMediaBestTimeFacebook.getD7();
                        if(engagements.containsKey(key) && engagements.get(key).getD7() > 0)
                            engagement = engagements.get(key).getD7();
                    }
                    break;
                case "M":
                    if(statsMediaBestTimeFacebook.getM() > 0) {
                        frequency = statsMediaBestTimeFacebook.getM();
                        if(engagements.containsKey(key) && engagements.get(key).getM() > 0)
                            engagement = engagements.get(key).getM();
                    }
                    break;
                case "W":
                    if(statsMediaBestTimeFacebook.getW() > 0) {
                        frequency = statsMediaBestTimeFacebook.getW();
                        if(engagements.containsKey(key) && engagements.get(key).getW() > 0)
                            engagement = engagements.get(key).getW();
                    }
                    break;
                case "LW":
                    if(statsMediaBestTimeFacebook.getLW() > 0) {
                        frequency = statsMediaBestTimeFacebook.getLW();
                        if(engagements.containsKey(key) && engagements.get(key).getLW() > 0)
                            engagement = engagements.get(key).getLW();
                    }
                    break;
                case "LM":
                    if(statsMediaBestTimeFacebook.getLM() > 0) {
                        frequency = statsMediaBestTimeFacebook.getLM();
                        if(engagements.containsKey(key) && engagements.get(key).getLM() > 0)
                            engagement = engagements.get(key).getLM();
                    }
                    break;
            }
            // Example: engagement 50 over frequency 4 gives 12.5. The strict comparisons mean a
            // tie keeps the slot met first, and HashMap iteration order decides which one that is.
            if(engagement > 0 && frequency > 0) {
                // engagement rate per post for this time slot
                engagement /= frequency;
                values.put(key, engagement);
                if(engagement > maxValue) {
                    maxValue = engagement;
                    maxDate = key;
                }
                if(engagement < minValue) {
                    minValue = engagement;
                    minDate = key;
                }
                String[] finalKey = convertOriginalDateToBestTimeDateArray(mContext, key);
                Map<String, String> best = new HashMap<>();
                best.put(tableColumns[0], finalKey[0] + " " + finalKey[1]);
                // Rounded to two decimals: 12.3456 → Math.round(1234.56) = 1235 → 1235 / 100f =
                // 12.35.
                best.put(tableColumns[1], String.valueOf(Math.round(engagement * 100d) / 100f));
                tableData.add(best);

            }
        }

        // values holds only positive rates, so maxValue is positive here and the division below
        // never divides by zero.
        if(values.size() > 0){

            Map.Entry<String, Double> valueEntry;
            it = values.entrySet().iterator();
            while(it.hasNext()){
                valueEntry = (Map.Entry<String, Double>) it.next();
                engagement = valueEntry.getValue();
                key = convertOriginalDateToBestTimeDate(valueEntry.getKey());
                // Each rate becomes a share of the best: 6.25 against a max of 12.5 gives 0.5,
                // stored as 50; the best slot itself is always 100.
                engagement /= maxValue;
                int eng = (int) Math.round(engagement*100d);
                finalValues.put(key, eng);
            }
            // The chart also receives the best slot's key in the same digit form as the
            // finalValues keys.
            mChart.setDataset(finalValues, convertOriginalDateToBestTimeDate(maxDate));

            String[] maxDates = convertOriginalDateToBestTimeDateArray(mContext, maxDate);
            // The headline names the best slot as a full day name plus a 12-hour label.
            mText.setText(mContext.getString(R.string.best_time_to_post, maxDates[0], maxDates[1]));
        }else{
            mText.setText(mContext.getString(R.string.best_time_to_post_nodata));
        }

        if(tableData.size() > 0){
            // Orders the header row first, then data rows by rate descending. Identical rate text
            // compares equal, and the header is found by its rate cell equalling the column name.
            Collections.sort(tableData, new Comparator<Map<String, String>>() {
                @Override
                public int compare(Map<String, String> o1, Map<String, String> o2) {
                    if(o1.get(tableColumns[1]).equals(tableColumns[1]))
                        return o2.get(tableColumns[1]).equals(tableColumns[1]) ? 0 : -1;
                    else if(o2.get(tableColumns[1]).equals(tableColumns[1]))
                        return 1;
                    else if(o1.get(tableColumns[1]).equals(o2.get(tableColumns[1])))
                        return 0;
                    else if(Float.parseFloat(o1.get(tableColumns[1])) < Float.parseFloat(o2.get(tableColumns[1])))
                        return 1;
                    else
                        return -1;
                }
            });
        }


        // The loader is swapped for the content only after the chart, text and table are filled.
        widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
        widgetView.findViewById(R.id.content).setVisibility(View.VISIBLE);

    }

    public View fillView() {

        return widgetView;
    }
    /**
     * Replaces every occurrence of the English three-letter day names with their index, Mon = 0 to
     * Sun = 6, so "Wed-14" becomes "2-14".
     */
    private static String convertOriginalDateToBestTimeDate(String originalKey){
        String result = originalKey.replace("Mon", "0");
        result = result.replace("Tue", "1");
        result = result.replace("Wed", "2");
        result = result.replace("Thu", "3");
        result = result.replace("Fri", "4");
        result = result.replace("Sat", "5");
        result = result.replace("Sun", "6");
        return result;
    }


    /**
     * Splits a day-hour key on "-" into a full day name and a 12-hour label. Hour 0 gives "12am",
     * 1 to 11 keep their text plus "am", 12 gives "12pm", and hours above 12 lose 12, so "Wed-14"
     * gives "2pm". The hour part must parse as an int, or parseInt throws NumberFormatException.
     */
    public static String[] convertOriginalDateToBestTimeDateArray(Context context, String originalKey){
        String[] result = originalKey.split("-");
        int time;
        if(result.length == 2) {
            result[0] = Str.convertShortDayToFull(context, result[0]);
            time = Integer.parseInt(result[1]);
            if(time == 0)
                result[1] = "12am";
            else if(time < 12)
                result[1] = result[1] + "am";
            else if(time == 12)
                result[1] = result[1] + "pm";
            else{
                time -= 12;
                result[1] = time+ "pm";
            }
        }else{
            result[0] = context.getString(R.string.NA);
            result[1] = context.getString(R.string.NA);
        }
        return result;
    }

}
