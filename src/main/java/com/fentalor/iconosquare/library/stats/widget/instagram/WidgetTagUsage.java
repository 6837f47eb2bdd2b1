/*
 * Builds a hashtag usage table for the current account and period from stored stats, and binds it
 * to a RecyclerView through a tag usage adapter. run clears the shared row list and loads the
 * "tag_usage" rows sorted by count, highest first. It then adds a header of three localized
 * titles, sums every count into the total, and appends one row per tag up to the limit. Period and
 * limit only take effect if they are set before run.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewStatisticsTagUsageAdapter;
import com.fentalor.iconosquare.library.models.base.StatsMedia;

import java.util.ArrayList;

public class WidgetTagUsage extends Widget {


    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLlm;
    private RecyclerViewStatisticsTagUsageAdapter mAdapter;
    /**
     * Table rows of three strings each, handed to a new adapter on every run; row 0 is the header
     * whenever any data was found.
     */
    private ArrayList<ArrayList<String>> mDataset;

    private String mPeriod = "30D";

    /**
     * Maximum number of tag rows; 0 or less means no limit, and a limit of 5 on 12 fetched tags
     * shows the header plus 5 rows.
     */
    private int mLimit = 0;
    /**
     * Sum of counts over all fetched tags, not only the rows kept by the limit; left unchanged by
     * a run that finds no data.
     */
    private int mTotal = 0;


    public WidgetTagUsage(Context context) {
        super(context);
        mDataset = new ArrayList<>();
    }
    public void run(RecyclerView recyclerView) {

        IconosquareApplication appli = IconosquareApplication.from(mContext);
        // Clearing first keeps repeated runs from stacking a second header and duplicate rows.
        mDataset.clear();

        ArrayList<StatsMedia> statsMedias = appli.getDatabase().getStatsMediaDAO().getByGraphAndCompteAndPeriod("tag_usage", appli.getCompte().getId(), mPeriod, "nb DESC", "");
        if (statsMedias.size() > 0) {
            //add title
            ArrayList<String> title = new ArrayList<>();
            title.add( mContext.getString(R.string.tag_usage_hashtag));
            title.add( mContext.getString(R.string.tag_usage_recurrence));
            title.add( mContext.getString(R.string.tag_usage_occurrence));
            mDataset.add(title);

            // Counts 10, 5 and 3 with a limit of 2 give a total of 18, although only the first two
            // rows are shown.
            mTotal = 0;
            for (int i = 0; i < statsMedias.size(); i++) {
                mTotal += statsMedias.get(i).getNb();
            }
            for (int i = 0; i < statsMedias.size(); i++) {
                // Rows arrive sorted by count, so stopping here keeps the most used tags.
                if (mLimit > 0 && i >= mLimit) {
                    break;
                }
                final StatsMedia statsMedia = statsMedias.get(i);

                ArrayList<String> data = new ArrayList<>();
                data.add(statsMedia.getType());
                // The recurrence column is left blank; only the hashtag text and its occurrence
                // count are filled.
                data.add("");

                long occur = (long) statsMedia.getNb();
                //occurence
                data.add(String.valueOf(occur));

                mDataset.add(data);
            }

        }

        mRecyclerView = recyclerView;
        // A fresh layout manager and adapter are attached on each run, so the list always shows
        // the rows just built.
        mLlm = new LinearLayoutManager(mContext);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLlm);
        mAdapter = new RecyclerViewStatisticsTagUsageAdapter(mContext, mDataset);
        mRecyclerView.setAdapter(mAdapter);

    }
    /**
     * Ranks by post count and the ratio count / followerCount, checking the strictest tier first:
     * 3 posts with 50 of 100 gives 0.5 and "++++", while 1 post with 25 of 100 gives 0.25 and
     * "++". A zero followerCount makes the ratio infinite, or NaN when count is also 0, which
     * fails every test and yields "+".
     */
    private String getQuality(long mPostsi, long count, double followerCount) {
        String quality;
        if (mPostsi >= 3 && count / followerCount >= 0.4) {
            quality = "++++";
        } else if (mPostsi >= 2 && count / followerCount >= 0.3) {
            quality = "+++";
        } else if (count / followerCount >= 0.2) {
            quality = "++";
        } else {
            quality = "+";
        }
        return quality;
    }
    public String getPeriod() {
        return mPeriod;
    }

    public void setPeriod(String mPeriod) {
        this.mPeriod = mPeriod;
    }

    public int getLimit() {
        return mLimit;
    }

    public void setLimit(int mLimit) {
        this.mLimit = mLimit;
    }

    public int getTotal() {
        return mTotal;
    }






}
