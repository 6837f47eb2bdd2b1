/*
 * Base class for the Instagram stats widgets: it holds the Android context, an optional account id
 * and a competitor flag. It also builds the list of day timestamps a graph is plotted over.
 * Subclasses call setIdCompte before reading the id; when no positive id was set, both id getters
 * fall back to the current account held by the application.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.utils.Date;

import java.util.ArrayList;

public class Widget {

    /**
     * Day offset used for a one-week range: offsets 6 down to 0 give seven days.
     */
    public static int BACK_FOR_WEEK = 6;

    protected Context mContext;
    protected long min = 0;
    protected long max = 0;
    protected long sum = 0;
    protected long mIdCompte;
    protected boolean mIsCompetitor = false;

    public Widget(Context context) {
        this.mContext = context;
    }

    /**
     * Same as the two-argument form, with no day removed.
     */
    protected ArrayList<Long> getGraphTimes(long i) {
        return this.getGraphTimes(i, false);
    }

    /**
     * Counts i down to 0 and adds Date.getTimestampOnPastDay(i, ...) for each step, so the list
     * holds i+1 entries in decreasing-offset order; i=6 gives seven timestamps. A negative i
     * returns an empty list. With removeDayOfToday, any entry equal to midnight of the current
     * date is skipped.
     */
    protected ArrayList<Long> getGraphTimes(long i, boolean removeDayOfToday) {
        ArrayList<Long> times = new ArrayList<>();

        long currentDayTimeStamp = 0;
        if(removeDayOfToday){
            // Midnight is found by formatting the current time as a date only, then parsing it
            // back with a 00:00:00 time.
            String currentDayStr = Date.convertTimestampLongToDateString(
                    Date.getCurrentTimestamp(),
                    "yyyy-MM-dd",
                    this.mContext);
            currentDayTimeStamp = Date.convertStringDateToTimestamp(
                    currentDayStr + " 00:00:00",
                    "yyyy-MM-dd HH:mm:ss",
                    this.mContext
            );
        }

        while(i > -1){
            long timeOffset = Date.getTimestampOnPastDay(i, this.mContext);

            if(!removeDayOfToday || timeOffset != currentDayTimeStamp){
                times.add(timeOffset);
            }

            i--;
        }
        return times;
    }

    public void setIsCompetitor(boolean isCompetitor) {
        this.mIsCompetitor = isCompetitor;
    }

    public void setIdCompte(long idCompte) {
        this.mIdCompte = idCompte;
    }

    /**
     * An id of zero or below counts as unset.
     */
    protected long getIdCompte() {
        return this.mIdCompte > 0 ? this.mIdCompte : IconosquareApplication.from(this.mContext).getCompte().getId();
    }

    protected long getIdCompteNoPrefix() {
        if (this.mIdCompte > 0) {
            String strIdCompte = String.valueOf(this.mIdCompte);
            String prefix = String.valueOf(Competitor.ICO_ID_STAT_PREFIX);
            // Drops as many leading digits as Competitor.ICO_ID_STAT_PREFIX has. With a two-digit
            // prefix, 12345 becomes 345; the dropped digits are not compared with the prefix.
            return Long.parseLong(strIdCompte.substring(prefix.length()));
        }
        return IconosquareApplication.from(this.mContext).getCompte().getId();
    }
}
