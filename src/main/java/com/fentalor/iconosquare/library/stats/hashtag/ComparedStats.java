/*
 * Fills a side-by-side comparison of two hashtags for the current account: single KPI numbers
 * written into paired text views, and two-line charts with a matching date table. Each update
 * method reads rows from the hashtag statistics DAO using the account id and a hashtag's
 * getIdIco(). KPI lookups are keyed by mPeriod and the chart range by mGraphPeriod, so setPeriod
 * or setGraphPeriod must be called before the update it should affect. The KPI methods color the
 * larger of the two numbers. The chart methods rebuild tableData and mLineData from scratch on
 * every call, then set up the X axis through hashGraphFormatter.
 */
package com.fentalor.iconosquare.library.stats.hashtag;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.Hashtag;
import com.fentalor.iconosquare.library.models.base.HashtagStats;
import com.fentalor.iconosquare.library.models.dao.HashtagStatsDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.LineDataSet;
import com.fentalor.iconosquare.library.stats.widget.instagram.Widget;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComparedStats extends Widget {

    /**
     * Constants
     */
    public static final int POST_HISTORY_MEDIA = 1;
    /**
     * Values for the HISTORY_TYPE argument of updateHistory: 2 plots getLik() and 3 plots
     * getCom(), while 1 and any other value fall through to getM().
     */
    public static final int POST_HISTORY_LIKES = 2;
    public static final int POST_HISTORY_COMMS = 3;
    
    /**
     * Period keys; getDBIndexFromPeriod maps mPeriod onto one of these two.
     */
    String DB_INDEX_LASTMONTH  = "lastmonth";
    String DB_INDEX_THISMONTH = "thismonth";

    /**
     * Initial value of mPeriod for each new instance; because it is public and not final, changing
     * it alters the period later instances start with.
     */
    public static String DEFAULT_PERIOD         = "lastmonth";

    /**
     * Row type shared by all single-number statistics; each KPI method pairs it with one of the
     * sub-type keys that follow.
     */
    String DB_INDEX_KPI     = "kpi";
    
    String DB_INDEX_MEDIA_POSTED = "Hashtag_Total_media_posted";
    String DB_INDEX_GEOLOCATED   = "Hashtag_Total_geolocated";
    /**
     * Used by updateMostUsedIn as a row type in its own right, with no KPI sub-type, and read back
     * as text through getData().
     */
    String DB_INDEX_MOST_USED_IN = "most_used_country";
    String DB_INDEX_LIKES    = "Hashtag_Total_likes_received";
    String DB_INDEX_COMMENTS = "Hashtag_Total_comments_received";
    String DB_INDEX_AVG_LIKES= "Average_likes_received";
    String DB_INDEX_AVG_COMMENTS = "Average_comments_received";
    
    /**
     * Row types for the dated series: hashtag_growth feeds updateHashGrowth and hashtag_history
     * feeds updateHistory.
     */
    String DB_INDEX_HASH_GROWTH  = "hashtag_growth";
    String DB_INDEX_HASH_POSTON  = "hashtag_history";
    /**
     * Keys of every tableData row and also the header text of the date column; index 0 is the
     * date, 1 the first hashtag, 2 the second.
     */
    public static String[] tableColumns = { "Date", "Hashtag 1", "Hashtag 2" };

    IconosquareApplication mApp;
    
    /**
     * Source of every statistic read here; set in both constructors from the application's
     * database.
     */
    HashtagStatsDAO dao;

    /* Hashtag 1 */
    Hashtag mHash1;
    /* Hashtag 2 */
    Hashtag mHash2;
    
    /**
     * Chart data built by the most recent updateHashGrowth or updateHistory call; each call
     * replaces it instead of merging into it.
     */
    public LineData mLineData;
    
    /**
     * Table twin of the chart: row 0 is the header, and row i+1 holds the long date plus both
     * formatted values for x position i. It stays null until a chart method runs.
     */
    public ArrayList<Map<String, String>> tableData;
    
    // default value
    String mPeriod = DEFAULT_PERIOD;
    
    // default graph period
    String mGraphPeriod = "30D";
    /**
     * Keeps the given hashtags as they are; a null one is skipped by the KPI and most-used
     * methods, but the chart methods need both.
     */
    public ComparedStats(Context c, Hashtag hash1, Hashtag hash2) {
        super(c);

        mApp = IconosquareApplication.from(c);
        
        dao 	= mApp.getDatabase().getHashtagStatsDAO();
        mHash1 = hash1;
        mHash2 = hash2;
    }
    
    public ComparedStats(Context c, long hashId1, long hashId2) {
        super(c);

        mApp = IconosquareApplication.from(c);
        
        dao 	= mApp.getDatabase().getHashtagStatsDAO();
        // The lookup results are stored unchecked; if one is null, the KPI methods skip it while
        // the chart methods would fail on it.
        mHash1 = mApp.getDatabase().getHashtagDAO().getById(hashId1);
        mHash2 = mApp.getDatabase().getHashtagDAO().getById(hashId2);
    }
    
    /**
     * Affects only later update calls; nothing is reloaded here.
     */
    public void setPeriod(String period){
        
        mPeriod = period;
    }
    
    /**
     * Read by both chart methods, which hand it to StatsConfig both for the number of days to plot
     * and for the oldest timestamp to query.
     */
    public void setGraphPeriod(String period){
        
        mGraphPeriod = period;
    }
    
    /**
     * Returns thismonth only when mPeriod equals that key exactly; any other value, including a
     * different letter case, yields lastmonth, and a null mPeriod throws. The update methods send
     * mPeriod itself to the DAO, so this mapping reaches only callers of this method.
     */
    public String getDBIndexFromPeriod(){

        if (mPeriod.equals(DB_INDEX_THISMONTH)) {

            return DB_INDEX_THISMONTH;
        }

        return DB_INDEX_LASTMONTH;
    }
    
    /**
     * Shows the media-posted total of each non-null hashtag and colors the larger one. Example:
     * 120 for hashtag 1 and 85 for hashtag 2 colors h1; equal values color neither.
     */
    public void updateMediaPosted(TextViewCustom h1, TextViewCustom h2) {

        // The default-locale formatter groups digits, so 1234 shows as 1,234 in an English locale.
        NumberFormat cyFormatter = NumberFormat.getInstance();
        double number1 = 0;
        double number2 = 0;

        // Turns true as soon as one hashtag is present; with neither present, the views only get
        // their style reset.
        boolean compare = false;

        // Only the typeface is reset before the new values; this method sets a text color on the
        // larger value but never restores the other view's color.
        h1.setStyle(Typeface.NORMAL);
        h2.setStyle(Typeface.NORMAL);

            if (mHash1 != null) {

                compare = true;
                
                // Only the first row returned is used. An empty or null result shows the number
                // as 0.
                ArrayList<HashtagStats> histories = dao.getByTypeAndSubTypeAndCompteAndHashAndPeriod(DB_INDEX_KPI, 
                    DB_INDEX_MEDIA_POSTED, mApp.getCompte().getId(), mHash1.getIdIco(), mPeriod);
                
                if (histories != null && histories.size() > 0) {

                    HashtagStats history = histories.get(0);

                    number1 = history.getNb();
                }
                // Written even when no row came back, so a present hashtag always shows a number,
                // 0 at the least.
                h1.setText(cyFormatter.format(number1));
            }

            if (mHash2 != null) {

                compare = true;
                
                ArrayList<HashtagStats> histories = dao.getByTypeAndSubTypeAndCompteAndHashAndPeriod(DB_INDEX_KPI, 
                    DB_INDEX_MEDIA_POSTED, mApp.getCompte().getId(), mHash2.getIdIco(), mPeriod);
            
                if (histories != null && histories.size() > 0) {

                    HashtagStats history = histories.get(0);

                    number2 = history.getNb();
                }
                h2.setText(cyFormatter.format(number2));
            }

        // A missing hashtag keeps its number at 0, so with only hashtag 2 present and 40 posts, h2
        // is colored.
        if (compare) {

            if (number1 > number2) {

                h1.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));

            } else if (number1 < number2) {

                h2.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
            }
        }
    }
    
    /**
     * Same flow as updateMediaPosted, applied to the geolocated count.
     */
    public void updateGeolocated(TextViewCustom h1, TextViewCustom h2) {

        NumberFormat cyFormatter = NumberFormat.getInstance();
        double number1 = 0;
        double number2 = 0;
        boolean compare = false;

        h1.setStyle(Typeface.NORMAL);
        h2.setStyle(Typeface.NORMAL);

            if (mHash1 != null) {

                compare = true;
                
                ArrayList<HashtagStats> histories = dao.getByTypeAndSubTypeAndCompteAndHashAndPeriod(DB_INDEX_KPI, 
                    DB_INDEX_GEOLOCATED, mApp.getCompte().getId(), mHash1.getIdIco(), mPeriod);
            
                if (histories != null && histories.size() > 0) {

                    HashtagStats history = histories.get(0);

                    number1 = history.getNb();
                }
                h1.setText(cyFormatter.format(number1));
            }

            if (mHash2 != null) {

                compare = true;
                
                ArrayList<HashtagStats> histories = dao.getByTypeAndSubTypeAndCompteAndHashAndPeriod(DB_INDEX_KPI, 
                    DB_INDEX_GEOLOCATED, mApp.getCompte().getId(), mHash2.getIdIco(), mPeriod);
            
                if (histories != null && histories.size() > 0) {

                    HashtagStats history = histories.get(0);

                    number2 = history.getNb();
                }
                h2.setText(cyFormatter.format(number2));
            }

        if (compare) {

            if (number1 > number2) {

                h1.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));

            } else if (number1 < number2) {

                h2.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
            }
        }
    }
    
    /**
     * Puts each hashtag's most-used-country text from the first row found into its view. When no
     * row comes back, the view keeps whatever text it had; no style or color changes, and the two
     * sides are not compared.
     */
    public void updateMostUsedIn(TextViewCustom h1, TextViewCustom h2) {

            if (mHash1 != null) {
                
                // Unlike the KPI lookups, the key is passed as the row type with no sub-type, and
                // the two trailing arguments are empty strings.
                ArrayList<HashtagStats> histories = dao.getByTypeAndCompteAndHashAndPeriod(DB_INDEX_MOST_USED_IN, 
                       mApp.getCompte().getId(), mHash1.getIdIco(), mPeriod, "", "");

                if (histories != null && histories.size() > 0) {
                    
                    h1.setText(histories.get(0).getData());
                }
            }

            if (mHash2 != null) {
                
                ArrayList<HashtagStats> histories = dao.getByTypeAndCompteAndHashAndPeriod(DB_INDEX_MOST_USED_IN, 
                       mApp.getCompte().getId(), mHash2.getIdIco(), mPeriod, "", "");

                if (histories != null && histories.size() > 0) {
                    
                    h2.setText(histories.get(0).getData());
                }
            }

    }
    
    /**
     * Same flow as updateMediaPosted, applied to the total likes received.
     */
    public void updateLikes(TextViewCustom h1, TextViewCustom h2) {

        NumberFormat cyFormatter = NumberFormat.getInstance();
        double number1 = 0;
        double number2 = 0;
        
        boolean compare = false;

        h1.setStyle(Typeface.NORMAL);
        h2.setStyle(Typeface.NORMAL);

            if (mHash1 != null) {

                compare = true;
                
                ArrayList<HashtagStats> histories = dao.getByTypeAndSubTypeAndCompteAndHashAndPeriod(DB_INDEX_KPI, 
                    DB_INDEX_LIKES, mApp.getCompte().getId(), mHash1.getIdIco(), mPeriod);
            
                if (histories != null && histories.size() > 0) {

                    HashtagStats history = histories.get(0);

                    number1 = history.getNb();
                }
                h1.setText(cyFormatter.format(number1));
            }
            
            if (mHash2 != null) {

                compare = true;
                
                ArrayList<HashtagStats> histories = dao.getByTypeAndSubTypeAndCompteAndHashAndPeriod(DB_INDEX_KPI, 
                    DB_INDEX_LIKES, mApp.getCompte().getId(), mHash2.getIdIco(), mPeriod);
            
                if (histories != null && histories.size() > 0) {

                    HashtagStats history = histories.get(0);

                    number2 = history.getNb();
                }
                h2.setText(cyFormatter.format(number2));
            }

        if (compare) {

            if (number1 > number2) {

                h1.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));

            } else if (number1 < number2) {

                h2.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
            }
        }
    }
    
    /**
     * Same flow as updateMediaPosted, applied to the total comments received.
     */
    public void updateComments(TextViewCustom h1, TextViewCustom h2) {

        NumberFormat cyFormatter = NumberFormat.getInstance();
        double number1 = 0;
        double number2 = 0;
        
        boolean compare = false;

        h1.setStyle(Typeface.NORMAL);
        h2.setStyle(Typeface.NORMAL);

            if (mHash1 != null) {

                compare = true;
                
                ArrayList<HashtagStats> histories = dao.getByTypeAndSubTypeAndCompteAndHashAndPeriod(DB_INDEX_KPI, 
                    DB_INDEX_COMMENTS, mApp.getCompte().getId(), mHash1.getIdIco(), mPeriod);
            
                if (histories != null && histories.size() > 0) {

                    HashtagStats history = histories.get(0);

                    number1 = history.getNb();
                }
                h1.setText(cyFormatter.format(number1));
            }
            
            if (mHash2 != null) {

                compare = true;
                
                ArrayList<HashtagStats> histories = dao.getByTypeAndSubTypeAndCompteAndHashAndPeriod(DB_INDEX_KPI, 
                    DB_INDEX_COMMENTS, mApp.getCompte().getId(), mHash2.getIdIco(), mPeriod);
            
                if (histories != null && histories.size() > 0) {

                    HashtagStats history = histories.get(0);

                    number2 = history.getNb();
                }
                h2.setText(cyFormatter.format(number2));
            }

        if (compare) {

            if (number1 > number2) {

                h1.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));

            } else if (number1 < number2) {

                h2.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
            }
        }
    }
    
    /**
     * Same flow as updateMediaPosted, but each value is rounded to one decimal before both display
     * and comparison. Values that differ only past the first decimal, such as 4.32 and 4.34, both
     * become 4.3, so neither view is colored.
     */
    public void updateAVGLikes(TextViewCustom h1, TextViewCustom h2) {

        NumberFormat cyFormatter = NumberFormat.getInstance();
        double number1 = 0;
        double number2 = 0;
        
        boolean compare = false;

        h1.setStyle(Typeface.NORMAL);
        h2.setStyle(Typeface.NORMAL);

            if (mHash1 != null) {

                compare = true;
                
                ArrayList<HashtagStats> histories = dao.getByTypeAndSubTypeAndCompteAndHashAndPeriod(DB_INDEX_KPI, 
                    DB_INDEX_AVG_LIKES, mApp.getCompte().getId(), mHash1.getIdIco(), mPeriod);
            
                if (histories != null && histories.size() > 0) {

                    HashtagStats history = histories.get(0);
                    
                    //Nous utilisons Math.round pour limiter à un chiffre apres la virgule.
                    //TODO: faire une fonction pour cela.
                    number1 = Math.round(history.getNb() * 10) / 10f;
                }
                // Example: a stored 12.36 becomes 123.6, rounds to 124, and 124 / 10f gives 12.4,
                // which is what the formatter prints.
                h1.setText(cyFormatter.format(number1));
            }
            
            if (mHash2 != null) {

                compare = true;
                
                ArrayList<HashtagStats> histories = dao.getByTypeAndSubTypeAndCompteAndHashAndPeriod(DB_INDEX_KPI, 
                    DB_INDEX_AVG_LIKES, mApp.getCompte().getId(), mHash2.getIdIco(), mPeriod);
            
                if (histories != null && histories.size() > 0) {

                    HashtagStats history = histories.get(0);
                    
                    //Nous utilisons Math.round pour limiter à un chiffre apres la virgule.
                    //TODO: faire une fonction pour cela.
                    number2 = Math.round(history.getNb() * 10) / 10f;
                }
                h2.setText(cyFormatter.format(number2));
            }

        if (compare) {

            if (number1 > number2) {

                h1.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));

            } else if (number1 < number2) {

                h2.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
            }
        }
    }
    
    /**
     * Same as updateAVGLikes, applied to the average comments received.
     */
    public void updateAVGComments(TextViewCustom h1, TextViewCustom h2) {

        NumberFormat cyFormatter = NumberFormat.getInstance();
        double number1 = 0;
        double number2 = 0;
        
        boolean compare = false;

        h1.setStyle(Typeface.NORMAL);
        h2.setStyle(Typeface.NORMAL);

            if (mHash1 != null) {

                compare = true;
                
                ArrayList<HashtagStats> histories = dao.getByTypeAndSubTypeAndCompteAndHashAndPeriod(DB_INDEX_KPI,
                                        DB_INDEX_AVG_COMMENTS, mApp.getCompte().getId(), mHash1.getIdIco(), mPeriod);
            
                if (histories != null && histories.size() > 0) {

                    HashtagStats history = histories.get(0);
                    
                    //Nous utilisons Math.round pour limiter à un chiffre apres la virgule.
                    //TODO: faire une fonction pour cela.
                    number1 = Math.round(history.getNb() * 10) / 10f;
                }
                h1.setText(cyFormatter.format(number1));
            }
            
            if (mHash2 != null) {

                compare = true;
                
                ArrayList<HashtagStats> histories = dao.getByTypeAndSubTypeAndCompteAndHashAndPeriod(DB_INDEX_KPI, 
                    DB_INDEX_AVG_COMMENTS, mApp.getCompte().getId(), mHash2.getIdIco(), mPeriod);
            
                if (histories != null && histories.size() > 0) {

                    HashtagStats history = histories.get(0);
                    
                    //Nous utilisons Math.round pour limiter à un chiffre apres la virgule.
                    //TODO: faire une fonction pour cela.
                    number2 = Math.round(history.getNb() * 10) / 10f;
                }
                h2.setText(cyFormatter.format(number2));
            }

        if (compare) {

            if (number1 > number2) {

                h1.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));

            } else if (number1 < number2) {

                h2.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
            }
        }
    }
    
    /**
     * Plots the daily growth series of both hashtags on one chart and fills tableData with the
     * same numbers. Both hashtags must be non-null, since getName() and getIdIco() are called on
     * each without a check.
     */
    public void updateHashGrowth(LineChart chart) {

        // Starts a fresh table on every call, with the header as its first row.
        tableData                    = new ArrayList<Map<String, String>>();
        Map<String, String> map      = new HashMap<String, String>();
        
        // Header row: the date column maps to its own key, and the two hashtag columns map to the
        // hashtag names.
        for (int i = 0; i < tableColumns.length; i++) {
            
            if (i == 1) {
                
                map.put(tableColumns[i], mHash1.getName());
                
            } else if (i == 2) {
                
                map.put(tableColumns[i], mHash2.getName());
            } else {
                
                map.put(tableColumns[i], tableColumns[i]);
            }
        }
        
        tableData.add(map);
        
        // Chart x positions are indexes into this list, not timestamps; minDate bounds the DAO
        // query to the same graph period.
        ArrayList<Long> dateList = getGraphTimes(StatsConfig.getDiffDaysFromPeriod(mGraphPeriod));
        long minDate = StatsConfig.getMinTimestampForPeriod(mGraphPeriod);
        long numb = 0;
        
        // X axis index -> date label
        Map<Integer, String> datesToPoints = new HashMap<Integer, String>();
        
        /* 
         * Points for hash 1
         */
        List<Entry> values1 = new ArrayList<>();
        
        // Rows come back keyed by their timestamp as a decimal string, which is why each date is
        // looked up through String.valueOf.
        Map<String, HashtagStats> dataMap1 = dao.getByTypeAndCompteAndHashAndDate(DB_INDEX_HASH_GROWTH, 
                mApp.getCompte().getId(), mHash1.getIdIco(), minDate);
        
        for (int i = 0; i < dateList.size(); i++) {
            
            /*
             * For labels
             */
            String strDate = Date.convertTimestampLongToDateString(dateList.get(i), "dd MMM yyyy", mContext);
            
            // A date with no row, or with a value of 0 or less, is drawn as 0; any other value is
            // rounded to a whole number. Example: 57.6 becomes 58 and -3 becomes 0.
            if (dataMap1.containsKey(String.valueOf(dateList.get(i))) && dataMap1.get(String.valueOf(dateList.get(i))).getNb() > 0) {
                
                numb = Math.round(dataMap1.get(String.valueOf(dateList.get(i))).getNb());
            } else {
                
                numb = 0;
            }
            
            // Short label for the axis at position i; the longer dd MMM yyyy form goes only to the
            // table.
            datesToPoints.put(i, Date.convertTimestampLongToDateString(dateList.get(i), "MM/dd", mContext));
            // One point per date, so a 30-entry dateList gives x values 0 to 29, with 0 where data
            // is absent.
            values1.add(new Entry(i, numb));
            
            Map<String, String> map1 = new HashMap<String, String>();
            map1.put(tableColumns[0], strDate);
            map1.put(tableColumns[1], NumberFormat.getInstance().format(numb));
            
            // Row i+1 belongs to date i, because row 0 is the header.
            tableData.add(map1);
        }
        
        LineDataSet set1 = new LineDataSet(values1, mHash1.getName());
        
        /* 
         * Points for hash 2
         */
        List<Entry> values2 = new ArrayList<>();
        
        // The second series walks the same dates, so its points line up with the first series at
        // each index.
        Map<String, HashtagStats> dataMap2 = dao.getByTypeAndCompteAndHashAndDate(DB_INDEX_HASH_GROWTH, 
                mApp.getCompte().getId(), mHash2.getIdIco(), minDate);
        
        for (int i = 0; i < dateList.size(); i++) {
            
            /*
             * For labels
             */
            String strDate = Date.convertTimestampLongToDateString(dateList.get(i), "dd MMM yyyy", mContext);
            
            if (dataMap2.containsKey(String.valueOf(dateList.get(i))) && dataMap2.get(String.valueOf(dateList.get(i))).getNb() > 0) {
                
                numb = Math.round(dataMap2.get(String.valueOf(dateList.get(i))).getNb());
            } else {
                
                numb = 0;
            }
            
            // Stores the same labels the first loop already stored, so the map ends unchanged.
            datesToPoints.put(i, Date.convertTimestampLongToDateString(dateList.get(i), "MM/dd", mContext));
            values2.add(new Entry(i, numb));
            
            Map<String, String> map2 = new HashMap<String, String>();
            map2.put(tableColumns[0], strDate);
            // Copies hashtag 1's formatted value from the row the first loop built for this date;
            // this loop must therefore run after the first one, or get(i+1) would go past the end
            // of the list.
            map2.put(tableColumns[1], tableData.get(i+1).get(tableColumns[1]));
            map2.put(tableColumns[2], NumberFormat.getInstance().format(numb));
            
            // Replaces the row instead of adding one, so the table keeps one row per date plus the
            // header.
            tableData.set(i+1, map2);
        }
        
        LineDataSet set2 = new LineDataSet(values2, mHash2.getName());
       
        // Fixed colors tell the series apart: blue for hashtag 1 and yellow for hashtag 2, each
        // with a fill alpha of 0.
        set1.setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_main));
        set1.setFillAlpha(0);
        
        set2.setColor(ContextCompat.getColor(mContext, R.color.v2bb_yellow_main));
        set2.setFillAlpha(0);
        
        // create a data object with the datasets
        mLineData = new LineData(set1, set2);

        // set data
        chart.setData(null);
        // The chart was emptied with null just before, so it now holds only the two new series.
        chart.setData(mLineData);
        
        // Axis formatter
        hashGraphFormatter(chart, datesToPoints);
        
        // Redraws only after both the data and the axis formatter are in place.
        chart.invalidate();
    }

    /**
     * Same flow as updateHashGrowth, applied to the hashtag_history rows, with HISTORY_TYPE
     * choosing which field each point shows. Both hashtags must be non-null.
     */
    public void updateHistory(LineChart chart, int HISTORY_TYPE) {

        tableData                    = new ArrayList<Map<String, String>>();
        Map<String, String> map      = new HashMap<String, String>();
        
        for (int i = 0; i < tableColumns.length; i++) {
            
            if (i == 1) {
                
                map.put(tableColumns[i], mHash1.getName());
                
            } else if (i == 2) {
                
                map.put(tableColumns[i], mHash2.getName());
            } else {
                
                map.put(tableColumns[i], tableColumns[i]);
            }
        }
        
        tableData.add(map);
        
        ArrayList<Long> dateList = getGraphTimes(StatsConfig.getDiffDaysFromPeriod(mGraphPeriod));
        long minDate = StatsConfig.getMinTimestampForPeriod(mGraphPeriod);
        // Reassigned in every iteration of both loops, so no value carries over from one date to
        // the next.
        long numb = 0;
        
        // X axis index -> date label
        Map<Integer, String> datesToPoints = new HashMap<Integer, String>();
        
        /* 
         * Points for hash 1
         */
        List<Entry> values1 = new ArrayList<>();
        
        Map<String, HashtagStats> dataMap1 = dao.getByTypeAndCompteAndHashAndDate(DB_INDEX_HASH_POSTON, 
                mApp.getCompte().getId(), mHash1.getIdIco(), minDate);
        
        for (int i = 0; i < dateList.size(); i++) {
            
            /*
             * For labels
             */
            String strDate = Date.convertTimestampLongToDateString(dateList.get(i), "dd MMM yyyy", mContext);
            
            // Unlike the growth chart, any row found is used as it is; only a missing row gives 0,
            // and a value of 0 or less is not replaced.
            if (dataMap1.containsKey(String.valueOf(dateList.get(i)))) {
                
                // Example: with POST_HISTORY_COMMS, a row whose getCom() is 14.5 gives 15; an
                // unknown type such as 0 reads getM().
                switch (HISTORY_TYPE) {
                    
                case POST_HISTORY_LIKES:

                    numb = Math.round(dataMap1.get(String.valueOf(dateList.get(i))).getLik());
                    break;
                    
                case POST_HISTORY_COMMS:
                    
                    numb = Math.round(dataMap1.get(String.valueOf(dateList.get(i))).getCom());
                    break;
                    
                case POST_HISTORY_MEDIA:
                default:

                    numb = Math.round(dataMap1.get(String.valueOf(dateList.get(i))).getM());
                    break;
                }
                
            } else {
                
                numb = 0;
            }
            
            datesToPoints.put(i, Date.convertTimestampLongToDateString(dateList.get(i), "MM/dd", mContext));
            values1.add(new Entry(i, numb));
            
            Map<String, String> map1 = new HashMap<String, String>();
            map1.put(tableColumns[0], strDate);
            map1.put(tableColumns[1], NumberFormat.getInstance().format(numb));
            
            // Row i+1 belongs to date i; the second loop reads these rows back.
            tableData.add(map1);
        }
        
        LineDataSet set1 = new LineDataSet(values1, mHash1.getName());
       
        /* 
         * Points for hash 2
         */
        List<Entry> values2 = new ArrayList<>();
        
        Map<String, HashtagStats> dataMap2 = dao.getByTypeAndCompteAndHashAndDate(DB_INDEX_HASH_POSTON, 
                mApp.getCompte().getId(), mHash2.getIdIco(), minDate);
        
        for (int i = 0; i < dateList.size(); i++) {
            
            /*
             * For labels
             */
            String strDate = Date.convertTimestampLongToDateString(dateList.get(i), "dd MMM yyyy", mContext);
            
            if (dataMap2.containsKey(String.valueOf(dateList.get(i)))) {
                
                switch (HISTORY_TYPE) {
                    
                case POST_HISTORY_LIKES:

                    numb = Math.round(dataMap2.get(String.valueOf(dateList.get(i))).getLik());
                    break;
                    
                case POST_HISTORY_COMMS:
                    
                    numb = Math.round(dataMap2.get(String.valueOf(dateList.get(i))).getCom());
                    break;
                    
                case POST_HISTORY_MEDIA:
                default:

                    numb = Math.round(dataMap2.get(String.valueOf(dateList.get(i))).getM());
                    break;
                }
                
            } else {
                
                numb = 0;
            }
            
            datesToPoints.put(i, Date.convertTimestampLongToDateString(dateList.get(i), "MM/dd", mContext));
            values2.add(new Entry(i, numb));
            
            Map<String, String> map2 = new HashMap<String, String>();
            map2.put(tableColumns[0], strDate);
            // Reads hashtag 1's value from the row the first loop built, so the two loops must
            // stay in this order.
            map2.put(tableColumns[1], tableData.get(i+1).get(tableColumns[1]));
            map2.put(tableColumns[2], NumberFormat.getInstance().format(numb));
            
            // Overwrites in place, keeping one row per date after the header.
            tableData.set(i+1, map2);
        }
        
        LineDataSet set2 = new LineDataSet(values2, mHash2.getName());
       
        set1.setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_main));
        set1.setFillAlpha(0);
        
        set2.setColor(ContextCompat.getColor(mContext, R.color.v2bb_yellow_main));
        set2.setFillAlpha(0);
        
        // create a data object with the datasets
        mLineData = new LineData(set1, set2);

        // set data
        chart.setData(null);
        chart.setData(mLineData);
        
        // Axis formatter
        hashGraphFormatter(chart, datesToPoints);
        chart.invalidate();
    }
    
    //Sert pour la gestion des axes des graphiques de la page Hashtag.
    private void hashGraphFormatter (LineChart chart, final Map<Integer, String> pointsToDate) {
        
        // Maps an axis position to its MM/dd label by casting the float to an int, which drops the
        // fraction. Positions with no entry, such as those past the last date, get an empty label.
        // Example: 4.0 and 4.9 both give the label of the fifth date.
        IAxisValueFormatter formatter = new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float position, AxisBase axis) {
    
                if (pointsToDate.containsKey((int)position)) {
                    
                	return pointsToDate.get((int)position); 
                } else {
                    
                    return "";
                }
            }
        };
        
        // With a null chart nothing is configured, and the formatter goes unused.
        if (chart != null) {
            
            // Axis X
            XAxis xAxis = chart.getXAxis();
            // A granularity of 1 keeps axis labels at least one index apart, so fractional
            // positions that truncate to the same index do not repeat a date.
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(formatter);
        }
    }
}
