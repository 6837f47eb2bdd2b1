/*
 * Shows a paged three-column grid of Facebook media for one statistic code and period, for either
 * the selected account or a competitor. onCreate reads the title, code, period and competitor
 * extras, builds the grid with an endless-scroll listener, logs the screen and loads the first
 * page 50 ms later. The first load and each scroll near the end call refreshMediaRecyclerView,
 * which sends the paging state held in page and limit. displayData appends the returned items,
 * advances page and drops the scroll listener once a page comes back short. showError hides the
 * spinner and shows the error message from any thread.
 */
package com.fentalor.iconosquare.app.statistics.facebook;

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
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewTopMediaAdapter;
import com.fentalor.iconosquare.library.callbacks.MostRecentMediaFacebookCallback;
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

public class MediaRecyclerActivity extends GenericActivity {

    /**
     * The statistic code sent as codeStat; a non-empty "code" extra replaces it.
     */
    String mCodeStat = "Most_recent_media";
    /**
     * Stays null without a "period" extra. Requests then send "E", while the weblog records null.
     */
    String mPeriod = null;

    GridLayoutManager mGlm;
    ProgressBar mProgressBar;

    RecyclerView mRecyclerView;
    TextViewCustom mTitle;

    RecyclerViewTopMediaAdapter mAdapter;
    List<Map<String, String>> mDataset;

    /**
     * Zero-based count of pages already received. It is sent as start and advanced once per
     * displayData call.
     */
    int page = 0;
    /**
     * Page size sent to the server; a page shorter than this ends paging.
     */
    int limit = 20;

    /**
     * Parsed from the "idCompte" extra only when isCompetitor is "1"; otherwise it stays 0.
     */
    long mIdCompte;

    boolean mIsCompetitor = false;

    /**
     * Set to null once removed, so displayData removes it at most once.
     */
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_recycler);

        IconosquareApplication.from(this);

        mProgressBar = findViewById(R.id.loading);
        mRecyclerView = findViewById(R.id.recycler_media);
        mTitle = findViewById(R.id.title);

        findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("title") && !intent.getStringExtra("title").equals("")) {
            mTitle.setText(intent.getStringExtra("title"));
        }

        if (intent.hasExtra("code") && !intent.getStringExtra("code").equals("")) {
            mCodeStat = intent.getStringExtra("code");
        }

        if (intent.hasExtra("period") && !intent.getStringExtra("period").equals("")) {
            // The period label is shown only when a period is given; otherwise the view keeps its
            // layout visibility.
            mPeriod = intent.getStringExtra("period");
            ((TextViewCustom) findViewById(R.id.period)).setText(StatsConfig.getPeriodText(this, mPeriod));
            ((TextViewCustom) findViewById(R.id.period)).setVisibility(View.VISIBLE);
        }

        // Only the exact string "1" marks a competitor; otherwise mIdCompte keeps its default of
        // 0.
        if (intent.hasExtra("isCompetitor") && intent.getStringExtra("isCompetitor").equals("1")) {
            mIsCompetitor = true;
            mIdCompte = Long.valueOf(intent.getStringExtra("idCompte"));
        }

        mGlm = new GridLayoutManagerCustom(this, 3);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mGlm);

        mDataset = new ArrayList<>();
        // The adapter receives the initial empty list, and later pages go through addToDataset.
        mAdapter = new RecyclerViewTopMediaAdapter(mDataset, this);
        mRecyclerView.setAdapter(mAdapter);

        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mGlm) {
            @Override
            public void onLoadMore(int current_page) {
                // The listener's page number is ignored; the page field decides which page is
                // requested.
                refreshMediaRecyclerView();
            }
        };
        // Six items are two rows of this three-column grid.
        endlessRecyclerOnScrollListener.setVisibleThreshold(6);
        mRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);

        //Insérer un peu d'attente avant le lancement du 1er chargement
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread about 50 ms after onCreate and requests page 0.
                refreshMediaRecyclerView();
            }
        }, 50);

        //TRACKING
        Tracking.doScreenTracking(MediaRecyclerActivity.this, "mediaRecycler");
        Weblogs weblogs = IconosquareApplication.from(MediaRecyclerActivity.this).getWeblogs();
        HashMap<String, String> weblogMetaData = new HashMap<>();
        weblogMetaData.put("codeStat", mCodeStat);
        // mPeriod may be null here when no period extra was passed.
        weblogMetaData.put("period", mPeriod);
        weblogs.addLog(weblogs.createFullLog("facebookMediaRecycler", "openFacebookMediaRecycler", weblogMetaData));
    }

    /**
     * The token is checked before the account. No token logs the user out, and a token without a
     * selected account opens account refresh. Neither of these paths sends a request.
     */
    public void refreshMediaRecyclerView() {
        IconosquareApplication iconosquareApplication = IconosquareApplication.from(MediaRecyclerActivity.this);
        //Check user is logged
        if (iconosquareApplication.getUser_2() != null && iconosquareApplication.getUser_2().getToken() != null && !iconosquareApplication.getUser_2().getToken().equals("")) {
            //Check user has selected a profile
            if (iconosquareApplication.getCompte() != null && iconosquareApplication.getCompte().getId() != 0) {
                String userToken = iconosquareApplication.getUser_2().getToken();
                Map<String, String> params = new HashMap<>();
                // A competitor request sends the competitor id instead of acc, so the params never
                // carry both.
                if (mIsCompetitor) {
                    params.put("competitor", String.valueOf(getIdCompteNoPrefix()));
                } else {
                    params.put("acc", String.valueOf(iconosquareApplication.getCompte().getIdIco()));
                }
                params.put("tok", userToken);
                params.put("limit", String.valueOf(limit));
                params.put("codeStat", mCodeStat);
                params.put("period", (mPeriod == null ? "E" : mPeriod));
                // Example with limit 20: the first call sends start 0, and the call after one
                // displayData sends start 1.
                params.put("start", String.valueOf(page));

                Requester requester = new Requester(new MostRecentMediaFacebookCallback(MediaRecyclerActivity.this, this), MediaRecyclerActivity.this);
                try {
                    requester.run("stats-facebook/media/list", params, userToken);
                } catch (Exception e) {
                    showError();
                }
            } else {
                User.gotoRefreshAccount(MediaRecyclerActivity.this);
            }
        } else {
            //User not logged
            User.logout(MediaRecyclerActivity.this);
        }
    }

    /**
     * Example with limit 20: a first page of 20 items leaves paging on and sets page to 1. A
     * second page of 12 items then removes the scroll listener, so no further loads follow. An
     * empty first page also ends paging and shows the error.
     */
    public void displayData(List<Map<String, String>> dataset) {
        mDataset = dataset;
        page++;

        if (mDataset.size() < limit) {
            if (endlessRecyclerOnScrollListener != null) {
                mRecyclerView.removeOnScrollListener(endlessRecyclerOnScrollListener);
                endlessRecyclerOnScrollListener = null;
            }
        }

        // An empty first page shows the error message; a later empty page shows nothing.
        if (mDataset.size() > 0) {
            mAdapter.addToDataset(mDataset);
            final int insertedCount = mDataset.size();
            // The new items sit at the end: with 20 rows before and 12 added, the count is 32 and
            // the range starts at 20.
            final int insertStart = mAdapter.getDatasetCount() - insertedCount;

            // Posted to the main looper because the RecyclerView must be notified on that thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The whole appended page is notified as one inserted range.
                    mAdapter.notifyItemRangeInserted(insertStart, insertedCount);
                }
            });

            // The spinner is hidden by the first non-empty page, so later pages find it GONE and
            // skip the post.
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        } else if (page == 1) {
            showError();
        }
    }

    public void showError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns the competitor id with its leading prefix removed, or the selected account id when
     * mIdCompte is not positive. The number of characters removed equals the length of the
     * prefix's string form. Example with a two-character prefix: 995678 loses its first two
     * characters and becomes 5678.
     */
    protected long getIdCompteNoPrefix() {
        if (mIdCompte > 0) {
            //Strip the competitor prefix from the id
            return Long.parseLong(String.valueOf(mIdCompte).substring(String.valueOf(Competitor.ICO_ID_STAT_PREFIX).length()));
        } else {
            return IconosquareApplication.from(getApplicationContext()).getCompte().getId();
        }
    }

}
