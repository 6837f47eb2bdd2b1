/*
 * Shows the statistics page of one Facebook competitor. onCreate checks the "competitors"
 * permission and otherwise routes to MainActivity. It reads the id and position extras, measures
 * the competitor bar, and loads the competitor on a background thread. retrieveCompetitorData
 * reads the competitor from the local database and fills the header on the UI thread. It then
 * either refreshes remotely, when the stored update is old enough, or displays right away; a
 * refresh saves the new update time, hides the loader and then displays. displayData binds a stats
 * adapter to CompetitorViewModel's live data, and scrolling slides the competitor bar up until it
 * is hidden.
 */
package com.fentalor.iconosquare.app.competitor.facebook;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewCompetitorsListAdapter;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewStatisticsFacebookAdapter;
import com.fentalor.iconosquare.library.icono.ACL;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.stats.RefreshStatsCompetitorFacebook;
import com.fentalor.iconosquare.library.stats.wrapper.GroupStatsFacebookWrapper;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.viewmodel.facebook.CompetitorViewModel;
import com.fentalor.iconosquare.library.views.customViews.AvatarInLetters;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * CompetitorDetailActivity class.
 * Display the statistics page of a Facebook competitor
 */
public class CompetitorDetailActivity extends GenericActivity {

    public static String STATISTICS_KEY = "DetailCompetitor";
    /**
     * Picks the avatar background colour through getColorByPosition. It stays 0 when the
     * "position" extra is absent; the extra is read as a string and parsed.
     */
    int competPosition = 0;
    private TextViewCustom nameTV, createdTimeTV;
    private RelativeLayout loaderLayout;
    private AnimatorSet pulse;
    private TextViewCustom loaderCompetName;
    private AvatarInLetters loaderImage;
    /**
     * Stays 0 when the "id" extra is missing, which makes retrieveCompetitorData route back to
     * MainActivity.
     */
    private long competitorID;
    private Competitor mCompetitor;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLlm;

    private RecyclerViewStatisticsFacebookAdapter mAdapter;
    private CompetitorViewModel mViewModel;

    private LinearLayout competBar;

    /**
     * Measured competitor bar height. It is used as the adapter's extra top margin and as the
     * maximum upward shift of the bar while scrolling.
     */
    int mInitialHeaderHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_competitor_detail);
        if (ACL.isAllowed(this, "competitors")) {

            nameTV = (TextViewCustom) findViewById(R.id.name);
            createdTimeTV = (TextViewCustom) findViewById(R.id.date);
            loaderLayout = (RelativeLayout) findViewById(R.id.loader);
            competBar = (LinearLayout) findViewById(R.id.compet_bar);

            loaderImage = (AvatarInLetters) findViewById(R.id.icon_competitor);
            loaderCompetName = (TextViewCustom) findViewById(R.id.competitor_name);
            pulse = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.pulse);
            pulse.setTarget(loaderImage);

            Intent intent = getIntent();
            String compId = intent.getStringExtra("id");

            if (intent.hasExtra("position")) {
                competPosition = Integer.parseInt(intent.getStringExtra("position"));
            }

            competitorID = (compId != null) ? Long.parseLong(compId) : 0;

            // The listener removes itself, so it runs on the first layout pass only. The margin
            // ends up set whichever comes first. If displayData already ran, the adapter is
            // updated here and item 0 refreshed; otherwise displayData reads the measured height
            // later.
            competBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // gets called after layout has been done but before display.
                    // gets CompetitorBar height.
                    competBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mInitialHeaderHeight = competBar.getMeasuredHeight();

                    if (mRecyclerView != null && mAdapter != null) {
                        mAdapter.setExtraTopMargin(mInitialHeaderHeight);
                        mAdapter.notifyItemChanged(0);
                    }

                }
            });

            // The database read happens off the main thread. retrieveCompetitorData posts its view
            // updates through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CompetitorDetailActivity.this.retrieveCompetitorData();
                }
            }).start();

            Tracking.doScreenTracking(this, "competitorDetail");

            findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CompetitorDetailActivity.this.onBackPressed();
                }
            });
        } else {
            Router router = new Router(this);
            router.changeActivity(MainActivity.class);
        }
    }

    /**
     * root stays true when the id is not positive or no stored competitor with a positive id is
     * found. In that case the screen routes to MainActivity from this background thread.
     */
    public void retrieveCompetitorData() {
        boolean root = true;
        if (competitorID > 0) {

            mCompetitor = IconosquareApplication.from(this)
                    .getDatabase()
                    .getCompetitorDAO()
                    .getById(competitorID);

            if (mCompetitor != null && mCompetitor.getId() > 0) {
                root = false;
                Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
                HashMap<String, String> data = new HashMap<>();
                data.put("competitorID", String.valueOf(mCompetitor.getIdIco()));
                data.put("competitorName", String.valueOf(mCompetitor.getName()));
                weblogs.addLog(weblogs.createFullLog("competitor", "openCompetitor", data));

                // Stores the opened competitor on the application object as shared state.
                IconosquareApplication.from(this).setCompet1(mCompetitor);

                CompetitorDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nameTV.setText(mCompetitor.getName());
                        ((TextViewCustom) findViewById(R.id.title)).setText(mCompetitor.getName());
                        createdTimeTV.setText(getString(R.string.added_on, Date.convertTimestampLongToDateString(mCompetitor.getCreatedTime(), "dd/MM/yyyy", CompetitorDetailActivity.this)));
                        loaderImage.setText(mCompetitor.getName());
                        loaderImage.setBackgroundColor(RecyclerViewCompetitorsListAdapter.getColorByPosition(competPosition));

                        ((AvatarInLetters) findViewById(R.id.avatar)).setText(mCompetitor.getName());
                        ((AvatarInLetters) findViewById(R.id.avatar)).setBackgroundColor(RecyclerViewCompetitorsListAdapter.getColorByPosition(competPosition));
                    }
                });

                // The age is the current timestamp minus the stored last update. For example,
                // stored 1000 and now 3000 gives 2000, which is over 1800 and triggers a refresh.
                // Now 2500 gives 1500, so the cached stats are shown directly.
                long lastUpdate = Date.getCurrentTimestamp() - mCompetitor.getLastUpdate();
                if (lastUpdate > 1800) {
                    CompetitorDetailActivity.this.refreshData();
                } else {
                    CompetitorDetailActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            CompetitorDetailActivity.this.displayData();
                        }
                    });
                }
            }
        }

        if (root) {
            Router router = new Router(this);
            router.changeActivity(MainActivity.class);
        }

    }

    /**
     * Requires mCompetitor to be loaded, since both the loader text and the refresh request read
     * it. The loader is shown through runOnUiThread because this runs on the background thread.
     */
    public void refreshData() {
        CompetitorDetailActivity.this.showLoader();

        RefreshStatsCompetitorFacebook refreshStats
                = new RefreshStatsCompetitorFacebook(CompetitorDetailActivity.this,
                mCompetitor.getIdIco());

        // Once the refresh reports back, the new update time is saved first, so the next opening
        // within the threshold skips the refresh. The loader is then removed and the stats
        // displayed.
        refreshStats.setCallback(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                CompetitorDetailActivity.this.setCompetitorNewUpdateDate();

                CompetitorDetailActivity.this.hideLoader();

                CompetitorDetailActivity.this.displayData();
                return true;
            }
        });

        refreshStats.run();
    }

    /**
     * Each call builds a new layout manager and adapter and registers new observers with this
     * activity as lifecycle owner. It touches views, so callers invoke it on the UI thread.
     * ViewModelProviders returns the same CompetitorViewModel instance for this activity.
     */
    public void displayData() {

        final IconosquareApplication mApp = IconosquareApplication.from(this);

        if (mApp != null) {

            mLlm = new LinearLayoutManager(this);
            mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(mLlm);
            mAdapter = new RecyclerViewStatisticsFacebookAdapter(this);
            mAdapter.setIsCompetitor(true);
            mAdapter.setIdCompte(Competitor.getStatId(mCompetitor.getIdIco()));
            mAdapter.setExtraTopMargin(mInitialHeaderHeight);
            mRecyclerView.setAdapter(mAdapter);

            mViewModel = ViewModelProviders.of(this).get(CompetitorViewModel.class);

            mViewModel.getStats().observe(this, new Observer<ArrayList<GroupStatsFacebookWrapper>>() {
                @Override
                public void onChanged(@Nullable ArrayList<GroupStatsFacebookWrapper> groupedDbStats) {
                    // A null emission is replaced with an empty list, so the adapter is cleared
                    // instead of receiving null.
                    if (groupedDbStats == null) {
                        groupedDbStats = new ArrayList<>();
                    }
                    mAdapter.setDatasetGroupStats(groupedDbStats);
                    mAdapter.notifyDataSetChanged();
                }
            });

            mViewModel
                    .isDataReady()
                    .observe(this, new Observer<Boolean>() {
                        @Override
                        public void onChanged(@Nullable Boolean isDataReady) {
                            // Only a true value marks the adapter ready; null and false are
                            // ignored, and nothing sets it back to false.
                            if (isDataReady != null && isDataReady) {
                                mAdapter.setDataReady(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // the competitor bar follows the scroll until it is fully hidden
                    int translationYVal = ((mInitialHeaderHeight >= mRecyclerView.computeVerticalScrollOffset())
                            ? -1 * mRecyclerView.computeVerticalScrollOffset() : -1 * mInitialHeaderHeight);

                    // With a 120-pixel header, a scroll offset of 50 gives -50, so the bar moves
                    // with the content. An offset of 300 gives -120, keeping the bar fully hidden.
                    competBar.setTranslationY(translationYVal);

                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }

    }

    /**
     * The new timestamp is persisted only for a stored competitor with a positive id.
     */
    public void setCompetitorNewUpdateDate() {
        if (mCompetitor.getId() > 0) {
            mCompetitor.setLastUpdate(Date.getCurrentTimestamp());
            IconosquareApplication.from(this).getDatabase().getCompetitorDAO().update(mCompetitor);
        }
    }

    public void showLoader() {
        CompetitorDetailActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loaderLayout.setVisibility(RelativeLayout.VISIBLE);
                // Fills the loader's name from mCompetitor only while it is still blank.
                if (loaderCompetName.getText().toString().equals("")) {
                    loaderCompetName.setText(mCompetitor.getName());
                }
                pulse.start();
            }
        });
    }

    /**
     * Listeners are removed before end(), so no animation-end listener is notified. cancel() then
     * stops the pulse.
     */
    public void hideLoader() {
        loaderLayout.setVisibility(RelativeLayout.GONE);
        CompetitorDetailActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pulse.removeAllListeners();
                pulse.end();
                pulse.cancel();
            }
        });
    }
}
