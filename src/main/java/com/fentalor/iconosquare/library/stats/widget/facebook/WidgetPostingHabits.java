/*
 * Shows when an account tends to post, as a day-by-hour grid of posting frequency for the selected
 * period, with a sentence naming the busiest slot. getData reads "frequency" rows keyed by strings
 * such as "Mon-14" and picks the value column matching the period code. It keeps positive values
 * in values and in table rows and tracks the largest. Each value is then scaled to a 0–100 share
 * of that maximum in finalValues, keyed by a numeric day form, and passed to mChart. The table is
 * sorted with its header first and values descending. Only compact mode builds a view in run().
 */
package com.fentalor.iconosquare.library.stats.widget.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.Competitor;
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

public class WidgetPostingHabits extends WidgetBestTime implements Widget {

    /**
     * Column keys; the header row maps each key to its own name, which the sort comparator relies
     * on.
     */
    public static String[] tableColumns = {"Date","Posting habits"} ;
    protected boolean mIsCompetitor = false ;
    /**
     * Starts at 0, so the first positive value becomes the maximum.
     */
    private double maxValue = 0 ;
    private String maxDate = "" ;

    /**
     * Starts at 999, so the first value below that becomes the minimum.
     */
    private double minValue = 999 ;
    private String minDate = "" ;

    /**
     * Raw values keyed by the original "Day-Hour" string; finalValues holds the scaled 0–100
     * integers keyed by the numeric day form.
     */
    private HashMap<String, Double> values = new HashMap<String, Double>();
    private HashMap<String, Integer> finalValues = new HashMap<String, Integer>();
    private View widgetView = null ;

    public WidgetPostingHabits(Context context){
        super(context) ;
    }

    @Override
    public View run(){

        // In detailed mode no view is built here and widgetView keeps its previous value.
        if (!this.isDetailed()) {
            widgetView = initView();
        }

        if(this.isDataReady()){
            this.getData();
            widgetView = fillView();
        }

        return widgetView ;
    }

    @Override
    public View initView() {

        // Inflated only when null; later calls reset the same layout back to its loading state.
        if (widgetView == null){
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_best_time_loader, null);
        }

        widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.content).setVisibility(View.GONE);
        widgetView.findViewById(R.id.period).setVisibility(View.GONE);

        mChart = (BestTimeView) widgetView.findViewById(R.id.besttime);
        mText = (TextViewCustom) widgetView.findViewById(R.id.text);

        mChart.setIsColorBlue(true);

        return widgetView ;
    }

    @Override
    public void getData(){
        IconosquareApplication app = IconosquareApplication.from(mContext);

        StatsMediaBestTimeFacebookDAO statsMediaBestTimeFacebookDAO = app.getDatabase().getStatsMediaBestTimeFacebookDAO() ;

        Map<String, String> columnsTable = new HashMap<String, String>() ;
        for (int i = 0; i< tableColumns.length; i++ ){
            columnsTable.put(tableColumns[i], tableColumns[i]) ;
        }

        tableData.add(columnsTable) ;

        // The result maps each "Day-Hour" string to its stats row.
        HashMap<String, StatsMediaBestTimeFacebook> statsMediaBestTimeFacebooks = statsMediaBestTimeFacebookDAO.getByTypeAndCompte("frequency", this.getIdCompte(), "", "");

        Iterator it = statsMediaBestTimeFacebooks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            StatsMediaBestTimeFacebook statsMediaBestTimeFacebook = (StatsMediaBestTimeFacebook)pair.getValue();

            String date = (String)pair.getKey();
            double value = 0 ;

            // Period codes : W, M, 7D, 30D, 3M, LW, LM

            switch(this.getPeriod()) {
                case "W":
                    // Only positive readings are taken; anything else stays 0 and is dropped
                    // below.
                    if (statsMediaBestTimeFacebook.getW() > 0){
                        value = statsMediaBestTimeFacebook.getW();
                    }
                    break;
                case "M":
                    if (statsMediaBestTimeFacebook.getM() > 0){
                        value = statsMediaBestTimeFacebook.getM();
                    }
                    break ;
                case "7D":
                    if (statsMediaBestTimeFacebook.getD7() > 0){
                        value = statsMediaBestTimeFacebook.getD7();
                    }
                    break;
                case "30D":
                    if (statsMediaBestTimeFacebook.getD30() > 0){
                        value = statsMediaBestTimeFacebook.getD30();
                    }
                    break;
                case "3M":
                    if (statsMediaBestTimeFacebook.getM3() > 0){
                        value = statsMediaBestTimeFacebook.getM3();
                    }
                    break;
                case "LW":
                    if (statsMediaBestTimeFacebook.getLW() > 0){
                        value = statsMediaBestTimeFacebook.getLW();
                    }
                    break;
                case "LM":
                    if (statsMediaBestTimeFacebook.getLM() > 0){
                        value = statsMediaBestTimeFacebook.getLM();
                    }
                    break;
                default:
                    break;
            }

            if (value > 0) {

                this.values.put(date, value) ;

                // A strict comparison keeps the first date seen on a tie, and HashMap order is not
                // defined, so which tied slot wins is not fixed.
                if (this.values.get(date) > maxValue){
                    maxValue = value ;
                    maxDate = date ;
                }
                if (this.values.get(date) < minValue) {
                    minValue = value ;
                    minDate = date ;
                }

                // For example, "Fri-17" yields the full day name and "5pm", joined by a space in
                // the table.
                String[] dateToTable = convertOriginalDateToBestTimeDateArray(mContext, date) ;
                Map<String, String> line = new HashMap<String, String>() ;
                line.put(tableColumns[0], dateToTable[0] + " " + dateToTable[1]) ;
                // Rounds to two decimals: 3.14159 gives round(314.159) = 314, then 314 / 100.0f =
                // 3.14.
                line.put(tableColumns[1], String.valueOf( Math.round(value * 100.0) / 100.0f)) ;
                tableData.add(line) ;
            }

        }

        // The competitor is found by the account id without its prefix, and its name goes into
        // both legend texts.
        Competitor competitor = app.getDatabase().getCompetitorDAO().getByIdIco(Competitor.getIdCompteNoPrefix(this.getIdCompte()));

        // Reaching this branch means maxValue is above 0, since every stored value is positive.
        if (values.size() > 0){

            Iterator it2 = values.entrySet().iterator() ;
            while(it2.hasNext()) {
                Map.Entry pair = (Map.Entry)it2.next();
                double value = (double)pair.getValue() ;
                String date = (String)pair.getKey() ;
                Str.Log("DATE : "+date+" - RATIO : "+value , true) ;
                date = convertOriginalDateToBestTimeDate(date) ;
                // Example: a value of 3 against a maximum of 6 gives round(50.0) = 50; the maximum
                // itself gives 100.
                int finalValue = (int)Math.round((value/maxValue)*100) ;
                finalValues.put(date,finalValue) ;
            }

            // The maximum's date is converted to the same numeric form as the dataset keys so the
            // chart can mark it.
            mChart.setDataset(finalValues, convertOriginalDateToBestTimeDate(maxDate));

            String[] dateToText = convertOriginalDateToBestTimeDateArray(mContext, maxDate) ;
            mText.setText(mContext.getString(R.string.posting_habits_legend, competitor.getName(), dateToText[0], dateToText[1]));

        } else {
            mText.setText(mContext.getString(R.string.posting_habits_legend_nodata, competitor.getName()));
        }

        if (tableData.size() > 0) {
            // The header row, whose value equals the column name, sorts first; the rest sort by
            // parsed value, largest first. For example, "3.14" against "5.0" returns 1, so 5.0
            // comes first.
            Collections.sort(tableData, new Comparator<Map<String, String>>() {
                @Override
                public int compare(Map<String, String> lhs, Map<String, String> rhs) {
                    if (lhs.get(tableColumns[1]).equals(tableColumns[1])) {
                        return rhs.get(tableColumns[1]).equals(tableColumns[1]) ? 0 : -1;
                    } else {
                        if (rhs.get(tableColumns[1]).equals(tableColumns[1])) {
                            return 1;
                        } else {
                            return lhs.get(tableColumns[1]).equals(rhs.get(tableColumns[1])) ?
                                    0 : Float.parseFloat(lhs.get(tableColumns[1])) < Float.parseFloat(rhs.get(tableColumns[1])) ?
                                    1 : -1;
                        }
                    }
                }
            });
        }

        // The loader is swapped for the content once the chart and text are set.
        widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
        widgetView.findViewById(R.id.content).setVisibility(View.VISIBLE);

    }

    @Override
    public View fillView() {
        return widgetView;
    }

    /**
     * Turns English short day names into digits, Mon = 0 to Sun = 6, so "Tue-9" becomes "1-9",
     * matching the finalValues keys.
     */
    private static String convertOriginalDateToBestTimeDate(String dateInput){
        dateInput = dateInput.replace("Mon", "0") ;
        dateInput = dateInput.replace("Tue", "1") ;
        dateInput = dateInput.replace("Wed", "2") ;
        dateInput = dateInput.replace("Thu", "3") ;
        dateInput = dateInput.replace("Fri", "4") ;
        dateInput = dateInput.replace("Sat", "5") ;
        dateInput = dateInput.replace("Sun", "6") ;
        return dateInput ;
    }

    /**
     * Splits "Day-Hour" into a full day name and a 12-hour label. Hour 0 becomes "12am", 1–11
     * "<h>am", 12 "12pm" and 13–23 "<h−12>pm", so "Sun-0" gives "12am" and "Sun-17" gives "5pm". A
     * non-numeric hour throws NumberFormatException.
     */
    public static String[] convertOriginalDateToBestTimeDateArray(Context context, String dateInput){
        String[] dateArray = dateInput.split("-") ;
        if (dateArray.length == 2) {
            dateArray[0] = Str.convertShortDayToFull(context, dateArray[0]);
            if (Integer.parseInt(dateArray[1]) == 0)
                dateArray[1] = "12am";
            else if (Integer.parseInt(dateArray[1]) < 12)
                dateArray[1] = dateArray[1] + "am";
            else if (Integer.parseInt(dateArray[1]) == 12)
                dateArray[1] = dateArray[1] + "pm";
            else
                dateArray[1] = (Integer.parseInt(dateArray[1]) - 12) + "pm";
        } else {
            // Input with fewer than two parts needs a fresh two-slot array; with more than two
            // parts, only the first two slots are overwritten.
            if (dateArray.length < 2) dateArray = new String[2] ;
            dateArray[0] = context.getString(R.string.NA) ;
            dateArray[1] = context.getString(R.string.NA) ;
        }
        return dateArray ;
    }

}
