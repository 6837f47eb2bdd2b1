/*
 * Shows the statistics screen for one saved hashtag, whose database id arrives as the "id" string
 * extra. onCreate checks the "hashtags" permission, binds the views and starts
 * retrieveHashtagData, which loads the hashtag on the UI thread and redirects to MainActivity when
 * it is missing. A hashtag whose last update is old enough is fetched again through a
 * "stats/hashtag" request via a StatsInstagramHashtagCallback holding this activity. A recent one
 * goes straight to displayData, which builds the statistics list from local group and stat tables.
 * The header bar's measured height is shared between the layout listener, the adapter's top margin
 * and the scroll listener, which slides the header up as the list scrolls.
 */
package com.fentalor.iconosquare.app.hashtag;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Bundle;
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
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewStatisticsAdapter;
import com.fentalor.iconosquare.library.callbacks.StatsInstagramHashtagCallback;
import com.fentalor.iconosquare.library.icono.ACL;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.models.base.DisplayedStats;
import com.fentalor.iconosquare.library.models.base.GroupStats;
import com.fentalor.iconosquare.library.models.base.Hashtag;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;

public class HashtagDetailActivity extends GenericActivity {
    /**
     * Passed to the statistics adapter as its key; displayData queries groups with the matching
     * literal "DetailHashtag".
     */
    public static String STATISTICS_KEY = "DetailHashtag";
    private RelativeLayout loaderLayout;
    private RelativeLayout loaderImage;
    private TextViewCustom loaderHashName;
    private TextViewCustom nameTV;
    private TextViewCustom loaderHashName2;
    private TextViewCustom createdTimeTV;
    /**
     * Stays 0 when the extra is absent, which makes retrieveHashtagData redirect.
     */
    private long hashID;

    private AnimatorSet pulse;

    private Requester reqHash;

    private Hashtag hash;

    private RecyclerView mRecyclerView;
    private RecyclerViewStatisticsAdapter mAdapter;
    private LinearLayoutManager mLlm;
    private ArrayList<GroupStats> mDataset;

    LinearLayout hashBar;
    /**
     * This stays 0 until the first layout pass of hashBar. If displayData runs earlier, the top
     * margin is updated once the height is known.
     */
    int mInitialHeaderHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hashtag_detail);

        // If user is not granted, redirect to home activity
        if (!ACL.isAllowed(this, "hashtags")) {
            // Returns before any view is bound or request started, so nothing else in onCreate
            // runs for a user who lacks the permission.
            Router router = new Router(this);
            router.changeActivity(MainActivity.class);
            return;
        }

        // Retrieve views
        this.nameTV = (TextViewCustom) this.findViewById(R.id.hash_name);
        this.createdTimeTV = (TextViewCustom) this.findViewById(R.id.date);
        this.loaderLayout = (RelativeLayout) this.findViewById(R.id.loader);
        this.loaderImage = (RelativeLayout) this.findViewById(R.id.icon_hash);
        this.loaderHashName = (TextViewCustom) this.findViewById(R.id.title);
        this.loaderHashName2 = (TextViewCustom) this.findViewById(R.id.hash_name2);
        this.hashBar = (LinearLayout) findViewById(R.id.hash_bar);
        this.pulse = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.pulse);
        this.pulse.setTarget(loaderImage);

        // Retrieve extras
        String hashId = this.getIntent().getStringExtra("id");
        // Long.parseLong throws NumberFormatException when the extra is not a valid number.
        this.hashID = hashId != null ? Long.parseLong(hashId) : 0;

        // The header height is only known after layout. This listener records it once and pushes
        // it to the adapter if displayData has already created one; otherwise displayData reads
        // mInitialHeaderHeight when it builds the adapter.
        hashBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that later layout passes do not reset the margin or trigger
                // repeated full refreshes.
                hashBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mInitialHeaderHeight = hashBar.getMeasuredHeight();
                if (mAdapter != null) {
                    mAdapter.setExtraTopMargin(mInitialHeaderHeight);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        // The thread only posts work back to the UI thread, so the database lookup and all that
        // follows run on the main thread.
        Thread getHash = new Thread(new Runnable() {

            @Override
            public void run() {
                retrieveHashtagData();
            }
        });

        getHash.start();

        Tracking.doScreenTracking(this, "hashtagDetail");

        findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void retrieveHashtagData() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean redirect = false;
                // Ids of 0 or below mean no usable hashtag was passed, which leads to the
                // redirect.
                if (HashtagDetailActivity.this.hashID > 0) {
                    IconosquareApplication application = IconosquareApplication.from(HashtagDetailActivity.this);
                    hash = application.getDatabase().getHashtagDAO().getById(HashtagDetailActivity.this.hashID);
                    // A lookup that returns null or a record with a non-positive id is treated as
                    // missing.
                    if (hash == null || hash.getId() <= 0) {
                        redirect = true;
                    } else {
                        Weblogs logs = IconosquareApplication.from(HashtagDetailActivity.this).getWeblogs();
                        HashMap<String, String> properties = new HashMap<>();
                        properties.put("hashtagID", String.valueOf(hash.getIdIco()));
                        properties.put("hashtagName", String.valueOf(hash.getName()));
                        logs.addLog(logs.createFullLog("hashtag", "openHashtag", properties));
                        // The loaded hashtag is stored on the application object as the first
                        // hashtag.
                        application.setHash1(hash);
                        String name = "#" + hash.getName();
                        HashtagDetailActivity.this.nameTV.setText(name);
                        HashtagDetailActivity.this.loaderHashName.setText(name);
                        HashtagDetailActivity.this.loaderHashName2.setText(name);
                        // The creation time is formatted as day/month/year inside the "added on"
                        // string.
                        HashtagDetailActivity.this.createdTimeTV.setText(getString(R.string.added_on, Date.convertTimestampLongToDateString(hash.getCreatedTime(), "dd/MM/yyyy", HashtagDetailActivity.this)));

                        // Refresh when the stored last update is more than 1800 behind the current
                        // timestamp. For example, current 10000 and last update 8000 give 2000, so
                        // new stats are requested; a last update of 9000 gives 1000, so the stored
                        // stats are shown.
                        if (Date.getCurrentTimestamp() - hash.getLastUpdate() > 1800) {
                            refreshData();
                        } else {
                            displayData();
                        }
                    }
                } else {
                    redirect = true;
                }

                if (redirect) {
                    Router router = new Router(HashtagDetailActivity.this);
                    router.changeActivity(MainActivity.class);
                }
            }
        });
    }

    public void refreshData() {
        // showLoader reads hash, so refreshData needs retrieveHashtagData to have set it first.
        this.showLoader();
        IconosquareApplication application = IconosquareApplication.from(this);
        String token = application.getUser_2().getToken();
        HashMap<String, String> extras = new HashMap<>();
        extras.put("acc", String.valueOf(application.getCompte().getIdIco()));
        extras.put("tok", token);
        extras.put("hashtag", String.valueOf(hash.getIdIco()));
        // The callback receives the hashtag's remote id, the same value sent as the "hashtag"
        // parameter.
        reqHash = new Requester(new StatsInstagramHashtagCallback(this, hash.getIdIco()), this);
        try {
            reqHash.run("stats/hashtag", extras, token);
        } catch (Exception e) {
            // A failed start only hides the loader; no data is displayed and no error text is
            // shown.
            this.hideLoader();
        }
    }

    public void displayData() {
        IconosquareApplication application = IconosquareApplication.from(this);
        if (application != null) {

            // Get information about GroupStats related to the page
            boolean isGoodAccount = application.getCompte() != null && application.getCompte().getTypeAccount() == Compte.TYPE_INSTAGRAM_BUSINESS;

            // Business accounts read group and stat definitions from separate Instagram business
            // tables; every other account, or a null account, uses the standard tables.
            if (isGoodAccount) {
                mDataset = application.getDatabase().getGroupStatsInstagramBusinessDAO().getByPage("DetailHashtag");
            } else {
                mDataset = application.getDatabase().getGroupStatsDAO().getByPage("DetailHashtag");
            }

            // Only groups with at least one displayed stat are added here, while the full
            // mDataset, empty groups included, still goes to the adapter.
            HashMap<Long, GroupStats> groupsById = new HashMap<Long, GroupStats>();
            // Despite the name, this is keyed by group id and lists the ids of that group's
            // displayed stats, in query order.
            HashMap<Long, ArrayList<Long>> groupIdsByStat = new HashMap<Long, ArrayList<Long>>();
            // Holds every displayed stat across all groups, keyed by its own id; a stat id that
            // appears in two groups keeps the later object.
            HashMap<Long, DisplayedStats> statsById = new HashMap<Long, DisplayedStats>();

            if (mDataset.size() > 0) {
                for (int i = 0; i < mDataset.size(); i++) {
                    ArrayList<DisplayedStats> displayedStats;
                    GroupStats group = mDataset.get(i);
                    if (isGoodAccount) {
                        displayedStats = application.getDatabase().getDisplayedStatsInstagramBusinessDAO().getByGroup(String.valueOf(group.getId()));
                    } else {
                        displayedStats = application.getDatabase().getDisplayedStatsDAO().getByGroup(String.valueOf(group.getId()));
                    }

                    // Groups whose stat query is empty are skipped entirely, so they get no entry
                    // in any of the three maps.
                    if (displayedStats.size() > 0) {
                        groupsById.put(group.getId(), group);

                        ArrayList<Long> idDisplayed = new ArrayList<Long>();
                        for (int j = 0; j < displayedStats.size(); j++) {
                            DisplayedStats displayedStat = displayedStats.get(j);
                            idDisplayed.add(displayedStat.getId());

                            statsById.put(displayedStat.getId(), displayedStat);
                        }

                        groupIdsByStat.put(group.getId(), idDisplayed);
                    }
                }

                // Display data in recycler view
                mLlm = new LinearLayoutManager(this);
                mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setLayoutManager(mLlm);

                // The RecyclerView is only configured when at least one group exists; with no
                // groups the list stays empty.
                mAdapter = new RecyclerViewStatisticsAdapter(this, mDataset, groupsById, groupIdsByStat, statsById, STATISTICS_KEY);
                // The adapter is switched to its older period calculation for this screen.
                mAdapter.setOldPeriodCalculation(true);
                mRecyclerView.setAdapter(mAdapter);
                // Can be 0 here if layout has not finished; the global layout listener then
                // applies the real height later.
                mAdapter.setExtraTopMargin(mInitialHeaderHeight);

                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Compute toolbar translation value
                        int translationValue = -mInitialHeaderHeight;
                        // The header follows the scroll offset until it has moved by its full
                        // height, then stays clamped. With a header height of 120, an offset of 50
                        // gives -50 and an offset of 200 gives -120.
                        if (mInitialHeaderHeight >= mRecyclerView.computeVerticalScrollOffset()) {
                            translationValue = -mRecyclerView.computeVerticalScrollOffset();
                        }

                        // Set toolbar translation
                        hashBar.setTranslationY(translationValue);
                    }
                });
            }
        }
    }

    public void setHashtagNewUpdateDate() {
        // Only a hashtag with a positive id is saved; storing the current timestamp means the next
        // opening within the 1800 window shows stored stats instead of fetching.
        if (this.hash.getId() > 0) {
            this.hash.setLastUpdate(Date.getCurrentTimestamp());
            IconosquareApplication application = IconosquareApplication.from(this);
            application.getDatabase().getHashtagDAO().update(this.hash);
        }
    }

    public void showLoader() {
        this.loaderLayout.setVisibility(View.VISIBLE);
        // Fills the loader title with the bare name, without the "#", only when it is still empty,
        // for example if retrieveHashtagData has not set it yet.
        if (this.loaderHashName.getText().toString().equals("")) {
            this.loaderHashName.setText(this.hash.getName());
        }
        // Setting the visibility above touches the view directly, so this method must be called on
        // the UI thread; only the animation start is posted.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashtagDetailActivity.this.pulse.start();
            }
        });
    }

    public void hideLoader() {
        this.loaderLayout.setVisibility(View.GONE);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Listeners are removed before end so that end-of-animation callbacks attached to
                // the pulse do not fire; cancel then stops it.
                HashtagDetailActivity.this.pulse.removeAllListeners();
                HashtagDetailActivity.this.pulse.end();
                HashtagDetailActivity.this.pulse.cancel();
            }
        });
    }
}
