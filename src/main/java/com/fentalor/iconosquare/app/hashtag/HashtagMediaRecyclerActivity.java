/*
 * Shows the most recent media for one hashtag in a two-column grid, loading one page at a time
 * from the remote "stats/hashtag/list" endpoint. onCreate reads the title, hashtag id and period
 * from the intent, maps the period to the code the request expects, and sets up the adapter and an
 * endless-scroll listener. The listener bumps mPage before each further request.
 * refreshMediaRecyclerView first checks the session and account, then sends a request whose
 * response goes to a HashtagTopMediaCallback. displayData appends each received batch to the
 * adapter and removes the scroll listener once a batch is shorter than limit, which ends paging.
 */
package com.fentalor.iconosquare.app.hashtag;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewMostRecentMediaAdapter;
import com.fentalor.iconosquare.library.callbacks.HashtagTopMediaCallback;
import com.fentalor.iconosquare.library.listener.EndlessRecyclerOnScrollListener;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.User;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.manager.GridLayoutManagerCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity to show all Most Recent Media for hashtag
 */

public class HashtagMediaRecyclerActivity extends GenericActivity {

    /**
     * This holds the hashtag id as a String, because it is sent unchanged as the "hashtag" request
     * parameter; "0" is used when the intent has no id.
     */
    String                  mCodeStat = "0";
    RecyclerView            mRecyclerView;
    GridLayoutManager       mGlm;
    RecyclerViewMostRecentMediaAdapter mAdapter;
    /**
     * mPage is sent as "start" and goes up by one per extra load, so it counts pages (0, 1, 2, …)
     * rather than item offsets.
     */
    int                     mPage=0;
    String mPeriod = "M";
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    List<Map<String, String>> mDataset;
    ProgressBar mProgressBar;
    TextViewCustom mTitle;

    int page = 0;
    /**
     * limit is the page size requested from the server. displayData also uses it to detect the
     * last page.
     */
    int limit = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_recycler);

        IconosquareApplication app = IconosquareApplication.from(this);
        mProgressBar = (ProgressBar)findViewById(R.id.loading);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_media);
        mTitle = (TextViewCustom) findViewById(R.id.title);

        Intent in = getIntent();
        if (in.hasExtra("title") && !in.getStringExtra("title").equals("")) {
            mTitle.setText(in.getStringExtra("title"));
        }
        if (in.hasExtra("hashId") && !in.getStringExtra("hashId").equals("")) {
            mCodeStat = in.getStringExtra("hashId");
        }

        // An empty period extra is ignored like a missing one, and the "M" (this month) default is
        // kept.
        if (in.hasExtra("period") && !in.getStringExtra("period").equals("")) {
            mPeriod = in.getStringExtra("period");
            ((TextViewCustom)findViewById(R.id.period)).setText(StatsConfig.getPeriodText(this, mPeriod));
            ((TextViewCustom) findViewById(R.id.period)).setVisibility(View.VISIBLE);

            // Only "lastmonth" maps to "LM"; any other value, such as "thismonth", is sent as "M".
            switch (mPeriod){
                case "lastmonth":
                    mPeriod = "LM";
                    break;
                default:
                    mPeriod = "M";
                    break;
            }
        }

        //initialisation
        mGlm = new GridLayoutManagerCustom(this,2);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mGlm);

        this.mDataset = new ArrayList<Map<String,String>>();
        this.mAdapter = new RecyclerViewMostRecentMediaAdapter(mDataset,this);
        mRecyclerView.setAdapter(mAdapter);

        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mGlm) {
            @Override
            public void onLoadMore(int current_page) {

                // mPage is incremented before the request, so the first scroll-triggered load asks
                // for start=1 after the initial start=0.
                mPage++;
                refreshMediaRecyclerView();

            }

        };

        endlessRecyclerOnScrollListener.setVisibleThreshold(6);
        mRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshMediaRecyclerView();
            }
        }, 50);

        Tracking.doScreenTracking(HashtagMediaRecyclerActivity.this, "hashtagMediaRecycler");

        //weblogs
        Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
        HashMap<String, String> fp = new HashMap<String, String>();
        fp.put("hashtagID", String.valueOf(mCodeStat));
        weblogs.addLog(weblogs.createFullLog("hashtag","hashtagMediaList",fp));

        findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashtagMediaRecyclerActivity.this.onBackPressed();
            }
        });

    }

    public void refreshMediaRecyclerView(){

        IconosquareApplication app = IconosquareApplication.from(this);
        // With no user or token the session is ended. With no account, or an account id of 0, the
        // account refresh flow is started instead. In both cases no request is sent.
        if(app.getUser_2() == null || app.getUser_2().getToken() == null || app.getUser_2().getToken().equals("")){
            User.logout(this);
            return;
        }else if(app.getCompte() == null || app.getCompte().getId() == 0) {
            User.gotoRefreshAccount(this);
            return;
        }

        final String token = app.getUser_2().getToken();

        Map<String,String> params = new HashMap<>();
        // The "acc" parameter uses the account's getIdIco() value, not getId(), which only serves
        // the check above.
        params.put("acc",String.valueOf(app.getCompte().getIdIco()));
        params.put("tok",token);
        params.put("hashtag", mCodeStat);
        params.put("limit", String.valueOf(limit));
        params.put("start", String.valueOf(mPage));

        params.put("period", mPeriod);

        Requester requester = new Requester(new HashtagTopMediaCallback(this,this),this);

        try {
            requester.run("stats/hashtag/list", params, token);
        } catch (Exception e) {
            showError();
        }
    }

    public void displayData(List<Map<String, String>> list){
        // mDataset holds only the latest batch, not the full list; the adapter keeps the
        // accumulated items.
        this.mDataset = list;
        page++;

        // A short batch means there are no more pages. For example, with limit 20, a batch of 7
        // removes the listener and a batch of 20 keeps it. Setting the field to null stops the
        // listener from being removed twice.
        if(this.mDataset.size() < limit && endlessRecyclerOnScrollListener != null){
            mRecyclerView.removeOnScrollListener(endlessRecyclerOnScrollListener);
            endlessRecyclerOnScrollListener = null;
        }

        if(this.mDataset.size() > 0) {
            mAdapter.addToDataset(this.mDataset);
            final int insertedCount = this.mDataset.size();
            // This is the index where the new batch starts. For example, an adapter that had 20
            // items and receives 20 more reports 40, so insertedStart = 40 − 20 = 20.
            final int insertedStart = mAdapter.getDatasetCount() - insertedCount;

            // The notification is posted to the main looper, so the adapter is updated on the UI
            // thread even if displayData is called from another thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemRangeInserted(insertedStart, insertedCount);
                }
            });

            // The loader is hidden only after a non-empty batch; an empty response leaves it as it
            // was.
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

    }

    public void showError(){
        // The error text is shown without clearing items already in the grid, so earlier pages
        // stay visible.
        mProgressBar.setVisibility(View.GONE);
        findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
    }

}
