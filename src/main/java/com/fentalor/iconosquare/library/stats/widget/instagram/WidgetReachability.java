/*
 * Lists follower reachability buckets in a RecyclerView. run reads the stored reachability rows
 * for the current account with period "E". It turns each row into a map with a localized title and
 * subtitle chosen by its label, plus a value rounded to two places. It then attaches a new adapter
 * over the collected list to the given RecyclerView.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewStatisticsReachabilityAdapter;
import com.fentalor.iconosquare.library.models.base.StatsFollowers;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetReachability extends Widget {

    /**
     * Each map uses the keys "title", "subtitle" and "value". The list is only appended to, so
     * calling run twice shows every row twice.
     */
    private ArrayList<HashMap<String, String>> mDataset;

    private RecyclerViewStatisticsReachabilityAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLlm;

    /* constructor */
    public WidgetReachability(Context context) {
        super(context);
        mDataset = new ArrayList<HashMap<String, String>>();
    }

    /**
     * The RecyclerView passed in gets a new layout manager and adapter on each call. It is also
     * kept in mRecyclerView.
     */
    public void run(RecyclerView listEntity) {

        IconosquareApplication app = IconosquareApplication.from(mContext);

        // getLabel must not be null for any row, because a switch on a null String throws
        // NullPointerException.
        ArrayList<StatsFollowers> followers = app.getDatabase().getStatsFollowersDAO().getByGraphAndCompteAndPeriod("reachability_followers", app.getCompte().getId(), "E");
        if(followers.size() > 0){
            for(int i=0; i<followers.size(); i++){

                HashMap<String, String> map = new HashMap<String, String>();

                // set title and subtitle
                switch (followers.get(i).getLabel()){
                    // A label outside these five cases falls through with no title or subtitle,
                    // but the row is still added with its value.
                    case "0_100":
                        map.put("title", mContext.getString(R.string.reachability_title_0_100));
                        map.put("subtitle", mContext.getString(R.string.reachability_subtitle_0_100));
                        break;
                    case "100_500":
                        map.put("title", mContext.getString(R.string.reachability_title_100_500));
                        map.put("subtitle", mContext.getString(R.string.reachability_subtitle_100_500));
                        break;
                    case "500_1k":
                        map.put("title", mContext.getString(R.string.reachability_title_500_1000));
                        map.put("subtitle", mContext.getString(R.string.reachability_subtitle_500_1000));
                        break;
                    case "1k_2k":
                        map.put("title", mContext.getString(R.string.reachability_title_1000_2000));
                        map.put("subtitle", mContext.getString(R.string.reachability_subtitle_1000_2000));
                        break;
                    case "2k+":
                        map.put("title", mContext.getString(R.string.reachability_title_2kplus));
                        map.put("subtitle", mContext.getString(R.string.reachability_subtitle_2kplus));
                        break;
                }

                // set value
                map.put("value", String.valueOf(com.fentalor.iconosquare.library.utils.Number.round(followers.get(i).getNb(), 2)));

                // Rows keep the order the DAO returned them in; no sorting happens here.
                mDataset.add(map);
            }
        }

        mRecyclerView = listEntity;
        mLlm = new LinearLayoutManager(mContext);

        // recycler view
        mRecyclerView.setHasFixedSize(true);
        // Because setHasFixedSize(true) is set, the RecyclerView treats its own size as
        // independent of adapter content changes.
        mRecyclerView.setLayoutManager(mLlm);

        // Adapter
        mAdapter = new RecyclerViewStatisticsReachabilityAdapter(mContext, mDataset);
        // An adapter is attached even when no rows were found, so the list is shown empty rather
        // than left without an adapter.
        mRecyclerView.setAdapter(mAdapter);

    }

}
