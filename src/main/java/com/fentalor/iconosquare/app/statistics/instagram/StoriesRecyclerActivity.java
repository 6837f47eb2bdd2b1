/*
 * Shows a paginated two-column grid of Stories items for one statistic code and the selected
 * global period, either for the current account or for a competitor. onCreate reads the title,
 * code and competitor extras, installs an adapter over an empty list and an endless-scroll
 * listener, then posts the first request 50 ms later. refreshMediaRecyclerView sends each page
 * request to "stats/stories" through a Requester built with a MostRecentStoriesCallback on this
 * activity. displayData appends a reply and advances page, and showError replaces the spinner with
 * the error message. Scrolling keeps requesting pages until a reply shorter than limit arrives.
 */
package com.fentalor.iconosquare.app.statistics.instagram;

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
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewMostRecentStoriesAdapter;
import com.fentalor.iconosquare.library.callbacks.MostRecentStoriesCallback;
import com.fentalor.iconosquare.library.listener.EndlessRecyclerOnScrollListener;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.Competitor;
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
 * Activity pour la liste des stories
 */

public class StoriesRecyclerActivity extends GenericActivity {
    ProgressBar mProgressBar;
    RecyclerView mRecyclerView;
    GridLayoutManager mGlm;
    List<Map<String, String>> mDataset;
    RecyclerViewMostRecentStoriesAdapter mAdapter;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    TextViewCustom mTitle;
    /**
     * Default statistic code, replaced only by a non-empty "code" extra.
     */
    String mCodeStat = "Most_recent_stories";
    String mPeriod = null;
    /**
     * page is sent as "start" and grows by one per successful reply, so it counts replies
     * received, not items; limit is both the page size requested and the size below which a reply
     * counts as the last page.
     */
    int page = 0, limit = 20;
    boolean mIsCompetitor = false;
    /**
     * Set only when the "isCompetitor" extra is "1"; otherwise the account's own idIco is sent
     * instead.
     */
    long mIdCompte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media_recycler);

        IconosquareApplication app = IconosquareApplication.from(this);

        mProgressBar = (ProgressBar)findViewById(R.id.loading);
        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_media);
        mTitle = (TextViewCustom)findViewById(R.id.title);

        Intent intent = getIntent();

        // Titre
        if(intent.hasExtra("title") && !intent.getStringExtra("title").equals("")) {
            mTitle.setText(intent.getStringExtra("title"));
        }

        // Code stat
        if(intent.hasExtra("code") && !intent.getStringExtra("code").equals("")) {
            mCodeStat = intent.getStringExtra("code");
        }

        // Selected period
        mPeriod = app.getSelectedGlobalPeriod();

        // Indicateur de la periode
        TextViewCustom mPeriodText = (TextViewCustom)findViewById(R.id.period);

        mPeriodText.setText(StatsConfig.getPeriodText(this, mPeriod));
        mPeriodText.setVisibility(View.VISIBLE);

        if(intent.hasExtra("isCompetitor") && intent.getStringExtra("isCompetitor").equals("1")) {
            mIsCompetitor = true;
            // idCompte must then hold a decimal long, since Long.valueOf throws
            // NumberFormatException otherwise.
            mIdCompte = Long.valueOf(intent.getStringExtra("idCompte"));
        }

        mGlm = new GridLayoutManagerCustom(this, 2);

        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager(mGlm);

        mDataset = new ArrayList<Map<String, String>>();

        mAdapter = new RecyclerViewMostRecentStoriesAdapter(mDataset, this);

        mRecyclerView.setAdapter(mAdapter);

        // Each onLoadMore starts a new request; the page number passed in is ignored and the page
        // field decides what is fetched.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mGlm) {
            @Override
            public void onLoadMore(int current_page) {
                refreshMediaRecyclerView();
            }
        };

        // A threshold of 6 items equals three rows of this two-column grid.
        endlessRecyclerOnScrollListener.setVisibleThreshold(6);

        mRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);

        Handler handler = new Handler();
        // The first page is requested 50 ms after onCreate, from the main thread's message queue.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshMediaRecyclerView();
            }
        }, 50);

        // Logs tracking
        Tracking.doScreenTracking(this, "storiesRecycler");

        Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
        HashMap<String, String> action = new HashMap<String, String>();
        action.put("codeStat", mCodeStat);
        // mPeriod may be null here and is logged as is, whereas the request sends "E" in that
        // case.
        action.put("period", mPeriod);
        weblogs.addLog(weblogs.createFullLog("instagramStoriesMediaRecycler", "openInstagramStoriesMediaRecycler", action));

        // Close
        findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoriesRecyclerActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Fait l'appel pour charger les médias
     * */
    public void refreshMediaRecyclerView() {
        IconosquareApplication app = IconosquareApplication.from(this);

        // Without a non-empty token the user is logged out, and without an account or with account
        // id 0 the account is refreshed; in both cases no request is sent and page is unchanged.
        if(app.getUser_2() == null || app.getUser_2().getToken() == null || app.getUser_2().getToken().equals(""))
            User.logout(this);
        else if(app.getCompte() == null || app.getCompte().getId() == 0)
            User.gotoRefreshAccount(this);
        else {
            String current_token = app.getUser_2().getToken();
            Map<String, String> params = new HashMap<String, String>();

            if(mIsCompetitor) {
                // A competitor is sent by its id with the prefix removed by
                // Competitor.getIdCompteNoPrefix.
                params.put("competitor", String.valueOf(Competitor.getIdCompteNoPrefix(mIdCompte)));
            }
            else {
                params.put("acc", String.valueOf(app.getCompte().getIdIco()));
            }

            params.put("tok", current_token);
            params.put("limit", String.valueOf(limit));
            params.put("codeStat", mCodeStat);
            // A null period is sent as "E".
            params.put("period", mPeriod != null ? mPeriod : "E");
            // Example: the third request, after two successful replies, sends start=2 with
            // limit=20.
            params.put("start", String.valueOf(page));

            Requester r = new Requester(new MostRecentStoriesCallback(this, this), this);

            // A failure thrown here shows the error message, and page is not advanced.
            try { r.run("stats/stories", params, current_token); }
            catch(Exception e) {
                showError();
                return;
            }
        }
    }

    /**
     * Callback de la requête
     * Fonction exécuté si la requête http se passe bien
     * @param data les stories chargées
     * */
    public void displayData(List<Map<String, String>> data) {
        // data holds only the new page; the adapter keeps the accumulated items, so mDataset
        // afterwards holds only the latest page, not everything shown.
        mDataset = data;

        // page advances on every reply, even an empty one.
        page += 1;

        // A short page is treated as the last: the listener is removed and nulled, so scrolling no
        // longer requests more, and the null check keeps this from running twice. With limit 20, a
        // reply of 7 items ends paging, while a reply of exactly 20 keeps it on, so the next reply
        // may be empty.
        if(mDataset.size() < limit && endlessRecyclerOnScrollListener != null) {
            mRecyclerView.removeOnScrollListener(endlessRecyclerOnScrollListener);

            endlessRecyclerOnScrollListener = null;
        }

        if(mDataset.size() > 0) {
            final int addedCount = mDataset.size();
            // The range posted below assumes addToDataset appends at the end: with 40 items
            // already shown and 7 added, getDatasetCount is 47 and positions 40 to 46 are
            // announced.
            mAdapter.addToDataset(mDataset);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main looper after the new items have been appended. It notifies
                    // the range of newly appended items.
                    mAdapter.notifyItemRangeInserted(mAdapter.getDatasetCount() - addedCount, addedCount);
                }
            });
        }

        // The progress bar is hidden by any successful reply, empty or not.
        if(mProgressBar.getVisibility() == View.VISIBLE) mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Callback de la requête en cas d'erreur
     * */
    public void showError() {
        // Called when a request fails; the scroll listener is left in place and page is unchanged.
        mProgressBar.setVisibility(View.GONE);

        findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
    }
}
