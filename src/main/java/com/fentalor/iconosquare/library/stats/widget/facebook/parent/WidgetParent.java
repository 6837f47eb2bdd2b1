/*
 * Common state for the stats widgets: the context, a chosen period, a data-ready flag and the
 * competitor settings. Subclasses use mContext to build views and reach the current account.
 * getGraphTimes builds the list of daily timestamps that a chart spans.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook.parent;

import android.content.Context;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.Competitor;

import java.util.ArrayList;

public class WidgetParent {

    private String mPeriod;
    protected Context mContext;
    private boolean isDataReady;

    public WidgetParent(Context context) {
        mContext = context;
        // Every widget starts not ready, so a run guarded by isDataReady sends nothing until the
        // flag is set.
        setDataReady(false);
    }

    public boolean isDataReady() {
        return isDataReady;
    }

    public void setDataReady(boolean isDataReady) {
        this.isDataReady = isDataReady;
    }

    public String getPeriod() {
        return mPeriod;
    }

    public void setPeriod(String period) {
        mPeriod = period;
    }

    protected ArrayList<Long> getGraphTimes(long nbDays) {
        return getGraphTimes(nbDays, false);
    }

    /**
     * Counts down from nbDays to 0 with one timestamp per step, so nbDays = 2 asks for days 2, 1
     * and 0 and gives three entries; a negative nbDays gives an empty list.
     */
    protected ArrayList<Long> getGraphTimes(long nbDays, boolean notToday) {
        ArrayList<Long> graphTime = new ArrayList<>();

        long nowDate = 0;
        if (notToday) {
            // Today's midnight is found by formatting the current time as a date and parsing it
            // back with 00:00:00.
            String nowString = com.fentalor.iconosquare.library.utils.Date.convertTimestampLongToDateString(com.fentalor.iconosquare.library.utils.Date.getCurrentTimestamp(), "yyyy-MM-dd", mContext);
            nowDate = com.fentalor.iconosquare.library.utils.Date.convertStringDateToTimestamp(nowString + " 00:00:00", "yyyy-MM-dd HH:mm:ss", mContext);
        }

        while (nbDays > -1) {
            long date = com.fentalor.iconosquare.library.utils.Date.getTimestampOnPastDay(nbDays, mContext);
            // With notToday, any entry equal to that midnight is left out.
            if (!notToday || date != nowDate)  graphTime.add(date);
            nbDays--;
        }
        return graphTime;
    }

    protected boolean mIsCompetitor = false;
    protected long mIdCompte;


    public void setIsCompetitor(boolean isCompetitor) {
        mIsCompetitor = isCompetitor;
    }
    public void setIdCompte(long idCompte) {
        mIdCompte = idCompte;
    }
    protected long getIdCompte() {
        // An id of zero or less falls back to the current account's id.
        if (mIdCompte > 0) return mIdCompte;
        else return IconosquareApplication.from(mContext).getCompte().getId();
    }
    protected long getIdCompteNoPrefix() {
        // The prefix length is the digit count of Competitor.ICO_ID_STAT_PREFIX. The fallback
        // returns the current account's id unchanged.
        if (mIdCompte > 0) {
            String idCompteNoPref = String.valueOf(mIdCompte);
            // Drops the first five characters, the length of the prefix. For example, 12345678
            // becomes 678. Ids shorter than that throw.
            idCompteNoPref = idCompteNoPref.substring(String.valueOf(Competitor.ICO_ID_STAT_PREFIX).length());
            // Any leading zeros left after the cut are dropped by the parse.
            return Long.parseLong(idCompteNoPref);
        }
        else return IconosquareApplication.from(mContext).getCompte().getId();
    }
}
