/*
 * Shows statistics for two of the current account's stored hashtags side by side, and lets the
 * user choose each of the two. After an access check, onCreate wires the views and handlers and
 * defers showData, which builds the picker list and calls initList. initList loads the hashtags
 * and preselects a pair: the saved one, the only two, or just the first in slot 1 with a tutorial
 * shown. The picker and setHash share activeList to know which slot, 1 or 2, a choice fills. Once
 * both slots are set, refreshDataData requests stats for any stale hashtag, and
 * displayComparedData draws only when both ready flags are true and saves the pair for the next
 * visit. The period dialog redraws with the chosen period without fetching again.
 */
package com.fentalor.iconosquare.app.hashtag;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.app.statistics.instagram.GraphDetailActivity;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewCompetitorsListAdapter;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewHashtagsListAdapter;
import com.fentalor.iconosquare.library.adapter.viewpager.ViewPagerHashCompare;
import com.fentalor.iconosquare.library.callbacks.StatsInstagramHashtagCallback;
import com.fentalor.iconosquare.library.icono.ACL;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.listener.RecyclerItemClickListener;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.AppParams;
import com.fentalor.iconosquare.library.models.base.Hashtag;
import com.fentalor.iconosquare.library.models.dao.AppParamsDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.LineChart;
import com.fentalor.iconosquare.library.stats.hashtag.ComparedStats;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.views.Animate;
import com.fentalor.iconosquare.library.views.customViews.LegendItemView;
import com.fentalor.iconosquare.library.views.customViews.SlidingTabLayout;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.customViews.ViewPagerWrapContent;
import com.fentalor.iconosquare.library.views.dialog.DialogPeriod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen state lives in fields shared by the click handlers, the delayed runnables and the stats
 * callbacks, which receive this activity and a slot number.
 */
public class HashtagCompareActivity extends GenericActivity {

    ScrollView comparedData;
    ProgressBar loader;
    SlidingTabLayout mSlidingTabLayout;
    ViewPagerWrapContent mPager;
    PagerAdapter mPagerAdapter;
    LinearLayout hashSection;
    LinearLayout hashSection1;
    LinearLayout hashSection2;
    TextViewCustom nameHash1;
    TextViewCustom nameHash2;
    ImageView arrow1;
    ImageView arrow2;
    View compUnderline1;
    View compUnderline2;

    RelativeLayout hashListGroup;
    View darkLayer;
    RecyclerView mRecyclerView;
    RecyclerViewHashtagsListAdapter mAdapter;
    LinearLayoutManager mLlm;
    RelativeLayout tutoGroup;
    /**
     * Read by displayComparedData, which draws nothing until both are true; refreshDataData resets
     * them and sets a flag directly when that hashtag needs no request or its request throws.
     */
    public boolean hash1Ready = false;
    public boolean hash2Ready = false;

    /**
     * On Create
     * - init
     * - onClick
     * - GET hashs data
     * - load preset hashs if exist
     * - create tracking
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hashtag_compare);

        // Without the "hashtags" permission the user is sent to MainActivity and onCreate returns
        // before any view is bound or listener set.
        if (!ACL.isAllowed(HashtagCompareActivity.this, "hashtags")) { new Router(HashtagCompareActivity.this).changeActivity(MainActivity.class); return; }

        hashSection = (LinearLayout) findViewById(R.id.hash_section);
        hashSection1 = (LinearLayout) findViewById(R.id.hash_section_1);
        hashSection2 = (LinearLayout) findViewById(R.id.hash_section_2);
        nameHash1 = (TextViewCustom) findViewById(R.id.hash_name_1);
        nameHash2 = (TextViewCustom) findViewById(R.id.hash_name_2);
        arrow1 = (ImageView) findViewById(R.id.cta_hash_arrow_1);
        arrow2 = (ImageView) findViewById(R.id.cta_hash_arrow_2);
        compUnderline1 = findViewById(R.id.comp_underline_1);
        compUnderline2 = findViewById(R.id.comp_underline_2);

        // Slot 1 is underlined in the current-account colour and slot 2 in the first competitor
        // colour, so both slots use the competitor list's palette.
        compUnderline1.setBackgroundColor(Color.parseColor(RecyclerViewCompetitorsListAdapter.mColorCurrentAccount));
        compUnderline2.setBackgroundColor(RecyclerViewCompetitorsListAdapter.getColorByPosition(0));

        loader = (ProgressBar) findViewById(R.id.loader);
        comparedData = (ScrollView) findViewById(R.id.compared_data);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.viewpager_tabs);
        mSlidingTabLayout.setDividerColors(android.R.color.transparent);
        mSlidingTabLayout.setCustomTabView(R.layout.stats_viewpager_tab, R.id.tab_title);
        mSlidingTabLayout.setDistributeEvenly(true);
        mPager = (ViewPagerWrapContent) findViewById(R.id.viewpager);
        mPagerAdapter = new ViewPagerHashCompare(HashtagCompareActivity.this, false);
        mPager.setAdapter(mPagerAdapter);
        mSlidingTabLayout.setViewPager(mPager);

        tutoGroup = (RelativeLayout) findViewById(R.id.tuto);
        hashListGroup = (RelativeLayout) findViewById(R.id.hashlist_group);
        darkLayer = findViewById(R.id.darklayer);
        // Each arrow records its slot in activeList before opening the picker; showHashList and
        // the later setHash call both rely on that value.
        arrow1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeList = 1;
                showHashList();
            }
        });
        arrow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeList = 2;
                showHashList();
            }
        });
        // Tapping the dimmed overlay closes the picker without changing either hashtag.
        darkLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHashList();
            }
        });

        findViewById(R.id.cta_period).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPeriodDialog(v);
            }
        });

        // Runs showData on the main thread 50 ms later, after onCreate has returned, so the list
        // setup and preselection happen outside onCreate.
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                showData();
            }
        }, 50);

        StatsConfig statsConfig = new StatsConfig(HashtagCompareActivity.this);
        String hashCompareWidgetPeriod = statsConfig.getStatisticsPeriods(this, "hashtagcompare", "table");
        // A stored widget period of "30D" is replaced by ComparedStats.DEFAULT_PERIOD; any other
        // stored period is kept.
        if (hashCompareWidgetPeriod.equals("30D")) {
            statsConfig.setStatisticsPeriodsWidget(IconosquareApplication.from(this).getStatisticsPeriods(),"hashtagcompare","table",ComparedStats.DEFAULT_PERIOD);
        }

        // The four blocks below each open GraphDetailActivity with a graph name and the local ids
        // (getId, not getIdIco) of both selected hashtags.
        findViewById(R.id.hash_comp_wrapper_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> postData = new HashMap<String, String>();
                postData.put("graph", "Hashtag_compare_growth");
                postData.put("hash1", String.valueOf(hash1.getId()));
                postData.put("hash2", String.valueOf(hash2.getId()));
                new Router((Activity) view.getContext()).changeActivity(GraphDetailActivity.class, postData);
            }
        });


        findViewById(R.id.hash_comp_wrapper_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> postData = new HashMap<String, String>();
                postData.put("graph", "Hashtag_compare_poston");
                postData.put("hash1", String.valueOf(hash1.getId()));
                postData.put("hash2", String.valueOf(hash2.getId()));
                new Router((Activity) view.getContext()).changeActivity(GraphDetailActivity.class, postData);
            }
        });


        // Same pattern as the growth and post blocks; only the graph name sent differs.
        findViewById(R.id.hash_compare_likes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> postData = new HashMap<String, String>();
                postData.put("graph", "Hashtag_compare_likes");
                postData.put("hash1", String.valueOf(hash1.getId()));
                postData.put("hash2", String.valueOf(hash2.getId()));
                new Router((Activity) view.getContext()).changeActivity(GraphDetailActivity.class, postData);
            }
        });


        findViewById(R.id.hash_compare_comments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> postData = new HashMap<String, String>();
                postData.put("graph", "Hashtag_compare_comments");
                postData.put("hash1", String.valueOf(hash1.getId()));
                postData.put("hash2", String.valueOf(hash2.getId()));
                new Router((Activity) view.getContext()).changeActivity(GraphDetailActivity.class, postData);
            }
        });

        // Create tracking
        Tracking.doScreenTracking(this, "hashtagCompare");
        // The in-layout return button behaves like the system back key.
        findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Null until initList runs; initList then points it at the same list object as hashtagsList.
     */
    ArrayList<Map<String, String>> mDataset;

    /**
     * Show Preset Data if already available
     */
    public void showData() {
        if (IconosquareApplication.from(this) != null) {
            mLlm = new LinearLayoutManager(this);
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_hashlist);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(mLlm);
            // The adapter is created with mDataset as it is at this moment; initList replaces the
            // dataset and notifies the adapter once hashtags are loaded.
            mAdapter = new RecyclerViewHashtagsListAdapter(this, mDataset);
            mRecyclerView.setAdapter(mAdapter);

            initList();

            mRecyclerView.addOnItemTouchListener(
                    new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override public void onItemClick(View v, int position) {
                            // Each row's tag holds the hashtag's local id as text; it is parsed
                            // and stored in the slot given by activeList, and then the picker
                            // closes.
                            setHash(Long.parseLong(v.getTag().toString()));
                            hideHashList();
                        }

                        @Override public void onItemLongClick(View view, int position) {}
                    })
            );
        }
    }

    /**
     * 0 means no slot is being chosen, and setHash then ignores its argument; 1 or 2 names the
     * slot the next choice fills.
     */
    public int activeList = 0;
    private AnimatorSet elevationDown;
    private AnimatorSet elevationUp;
    private boolean isAnimating = false;
    /**
     * Opens the picker for the slot in activeList. For slot 1 it hides the hashtag held in slot 2,
     * and the reverse for slot 2, so both slots never hold the same hashtag.
     */
    public void showHashList() {
        ArrayList<Map<String, String>> filteredList = new ArrayList<Map<String, String>>();
        // Example: activeList 1 with hash2 id 7 drops the row whose "id" is "7"; if hash2 is unset
        // or its id is 0 or below, no row is dropped.
        for (int i = 0; i < hashtagsList.size(); i++) {
            //on masque le hashtag déjà choisi dans le second emplacement
            if (activeList != 1 || hash2 == null || hash2.getId() <= 0 || hash2.getId() != Long.parseLong(hashtagsList.get(i).get("id"))) {
                //on masque le hashtag déjà choisi dans le premier emplacement
                if (activeList != 2 || hash1 == null || hash1.getId() <= 0 || hash1.getId() != Long.parseLong(hashtagsList.get(i).get("id"))) {
                    // The map is the same object stored in hashtagsList, so adding or removing
                    // "active" also changes the master list; the key marks the hashtag already in
                    // the slot being chosen.
                    Map<String, String> newMap = hashtagsList.get(i);
                    if (activeList == 1 && hash1 != null && hash1.getId()==Long.parseLong(newMap.get("id"))) {
                        newMap.put("active", "1");
                    } else if (activeList == 2 && hash2 != null && hash2.getId()==Long.parseLong(newMap.get("id"))) {
                        newMap.put("active", "1");
                    } else {
                        newMap.remove("active");
                    }
                    filteredList.add(newMap);
                }
            }
        }
        // The adapter gets the new filtered list, while hashtagsList keeps every row for the next
        // opening.
        mAdapter.setDataset(filteredList);
        mAdapter.notifyDataSetChanged();

        hashListGroup.setVisibility(View.VISIBLE);
        Animate.expand(mRecyclerView);
        // Clearing the listener matters because a ViewPropertyAnimator keeps it for later
        // animations; without this, the hide listener would set the group to GONE at the end of
        // this fade-in.
        darkLayer.animate().alpha(0.75f).setDuration(200).setListener(null);

        // The slot not being chosen is dimmed to 0.7 and made unclickable; hideHashList restores
        // both sections.
        if (activeList == 1) {
            hashSection2.setAlpha(0.7f);
            hashSection2.setClickable(false);
            hashSection2.setFocusable(false);

            hashSection1.setAlpha(1f);
            hashSection1.setClickable(true);
            hashSection1.setFocusable(true);
        } else if (activeList == 2) {
            hashSection1.setAlpha(0.7f);
            hashSection1.setClickable(false);
            hashSection1.setFocusable(false);

            hashSection2.setAlpha(1f);
            hashSection2.setClickable(true);
            hashSection2.setFocusable(true);
        }
    }

    /**
     * Collapses the list at once but hides the whole group only when the overlay fade ends, so the
     * fade stays visible.
     */
    public void hideHashList() {
        Animate.collapse(mRecyclerView);
        darkLayer.animate().alpha(0f).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animator) {}
            @Override public void onAnimationEnd(Animator animator) { hashListGroup.setVisibility(View.GONE); }
            @Override public void onAnimationCancel(Animator animator) {}
            @Override public void onAnimationRepeat(Animator animator) {}
        });

        hashSection1.setAlpha(1f);
        hashSection1.setClickable(true);
        hashSection1.setFocusable(true);
        hashSection2.setAlpha(1f);
        hashSection2.setClickable(true);
        hashSection2.setFocusable(true);
    }

    /**
     * The two selected hashtags as loaded from the database; null until setHash fills them.
     */
    public Hashtag hash1 = null;
    public Hashtag hash2 = null;
    /**
     * Every hashtag row of the current account, unfiltered, with "id", "name" and "nbMedia"
     * strings and possibly the "active" flag.
     */
    ArrayList<Map<String, String>> hashtagsList;

    /**
     * Loads the account's hashtags into the picker, preselects a pair, and logs which hashtags
     * ended up selected.
     */
    public void initList() {
        IconosquareApplication app = IconosquareApplication.from(this);
        ArrayList<Hashtag> hList = app.getDatabase().getHashtagDAO().getByIdCompte(app.getCompte().getId());
        if (hList != null && hList.size() > 0) {
            ArrayList<Map<String, String>> hashtagRows = new ArrayList<Map<String, String>>();
            for (int i = 0; i < hList.size(); i++) {
                Map<String, String> row = new HashMap<String, String>();
                row.put("id", String.valueOf(hList.get(i).getId()));
                row.put("name", String.valueOf(hList.get(i).getName()));
                // Each row stores values as strings, so later id checks go back through
                // Long.parseLong.
                row.put("nbMedia", hList.get(i).getNbMedia() + "");
                hashtagRows.add(row);
            }
            // mDataset and hashtagsList are one list object from here on, not copies.
            mDataset = hashtagsList = hashtagRows;
            mAdapter.setDataset( mDataset );
            mAdapter.notifyDataSetChanged();

            if (hashtagsList.size() > 0) {
                // The slot arrows are made visible only when there are more than two hashtags;
                // with two or fewer there is nothing to swap in this code.
                if (hashtagsList.size() > 2) {
                    arrow1.setVisibility(View.VISIBLE);
                    arrow2.setVisibility(View.VISIBLE);
                }

                // The key joins user and account ids, e.g. user 5 and account 9 give "hash_5_9";
                // displayComparedData writes the same key.
                AppParams appParams =  app.getDatabase().getAppParamsDAO().getById("hash_"+app.getUser_2().getId()+"_"+app.getCompte().getId());
                if (appParams != null && appParams.getValue()!=null && !appParams.getValue().equals("")) {
                    // The stored value holds two Instagram-side ids joined by ";;", e.g.
                    // "111;;222" splits into two parts; any other count of parts preselects
                    // nothing and shows no tutorial.
                    String[] hashsID_ICO = appParams.getValue().split(";;");
                    if (hashsID_ICO.length == 2) {
                        ArrayList<Hashtag> currentList = new ArrayList<Hashtag>();
                        for (int i = 0; i < hashtagsList.size(); i++) {
                            Hashtag hTemp = app.getDatabase().getHashtagDAO().getById(Long.parseLong(hashtagsList.get(i).get("id")));
                            // Each row is matched on getIdIco against either saved id; a
                            // non-numeric saved part makes Long.parseLong throw
                            // NumberFormatException.
                            if (hTemp.getIdIco() == Long.parseLong(hashsID_ICO[0]) || hTemp.getIdIco() == Long.parseLong(hashsID_ICO[1])) {
                                currentList.add(hTemp);
                            }
                            // The scan stops once two matches are found.
                            if (currentList.size() == 2) break;
                        }
                        // If only one saved hashtag is still in the list, neither slot is filled.
                        if (currentList.size() == 2) {
                            activeList = 1;
                            // Slot order follows the order of hashtagsList, not the saved order:
                            // with "222;;111" saved and 111 listed first, slot 1 gets 111.
                            setHash(currentList.get(0).getId());

                            activeList = 2;
                            setHash(currentList.get(1).getId());

                            // Reset so that a later setHash call cannot write a slot until an
                            // arrow sets one.
                            activeList = 0;
                        }
                    }
                } else if (hashtagsList.size() == 2) {
                    // With no saved pair and exactly two hashtags, both are used; the second
                    // setHash call is the one that schedules the refresh.
                    activeList = 1;
                    setHash(Long.parseLong(hashtagsList.get(0).get("id")));

                    activeList = 2;
                    setHash(Long.parseLong(hashtagsList.get(1).get("id")));

                    activeList = 0;
                } else {
                    // With one hashtag, or more than two and no saved pair, only slot 1 is filled
                    // and the tutorial shows; activeList is left at 1 and no refresh is scheduled.
                    activeList = 1;
                    setHash(Long.parseLong(hashtagsList.get(0).get("id")));
                    tutoGroup.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With no hashtags the picker list is hidden and no slot is filled.
            mRecyclerView.setVisibility(View.GONE);
        }

        // Log
        Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
        // Only the slots filled by now are logged, by name and Instagram-side id.
        HashMap<String, String> logParams = new HashMap<String, String>();
        if (hash1!=null) {
            logParams.put("hashtag1Name", String.valueOf(hash1.getName())); //e.g. Nikon
            logParams.put("hashtag1ID", String.valueOf(hash1.getIdIco())); //e.g. 123456
        }
        if (hash2!=null) {
            logParams.put("hashtag2Name", String.valueOf(hash2.getName())); //e.g. Nikon
            logParams.put("hashtag2ID", String.valueOf(hash2.getIdIco())); //e.g. 123456
        }
        weblogs.addLog(weblogs.createFullLog("hashtag", "compareHashtag", logParams));
    }

    /**
     * Loads the hashtag by local id and puts it in the slot named by activeList; a missing row, an
     * id of 0 or below, or activeList 0 changes nothing.
     */
    public void setHash(long hashtagID) {
        Hashtag hTemp = IconosquareApplication.from(this).getDatabase().getHashtagDAO().getById(hashtagID);
        if (hTemp != null && hTemp.getId() > 0) {
            if (activeList == 1) {
                hash1 = hTemp;
                nameHash1.setText(hTemp.getName());
            } else if (activeList == 2) {
                hash2 = hTemp;
                nameHash2.setText(hTemp.getName());
            }
        }
        // Each call made while both slots are filled posts another refresh 50 ms later, even when
        // the slot that changed kept the same hashtag.
        if (hash1 != null && hash2 != null) {
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    refreshDataData();
                }
            }, 50);
        }
    }

    public boolean needRefreshData;
    /**
     * Hides the tutorial and stats and shows the loader, then decides for each slot whether fresh
     * stats must be requested.
     */
    public void refreshDataData() {
        if (hash1 != null && hash2 != null && hash1.getId() > 0 && hash2.getId() > 0) {
            tutoGroup.setVisibility(View.GONE);
            comparedData.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);

            IconosquareApplication app = IconosquareApplication.from(this);
            String tok = app.getUser_2().getToken();
            String url = "stats/hashtag";

            // The flags are reset before the checks so that ready states from an earlier pair
            // don't carry over.
            needRefreshData = false;
            hash1Ready = false;
            hash2Ready = false;
            // Stale means older than 30 * 60 = 1800 timestamp units: with a current time of 10000,
            // a lastUpdate of 8000 triggers a request and 8500 does not.
            if (hash1.getLastUpdate() < Date.getCurrentTimestamp() - 30 * 60) {
                needRefreshData = true;
                Map<String, String> params = new HashMap<>();
                params.put("acc", String.valueOf(app.getCompte().getIdIco()));
                params.put("tok", tok);
                params.put("hashtag", String.valueOf(hash1.getIdIco()));
                // The last argument, 1 or 2, tells the callback which slot the response belongs
                // to.
                Requester requester = new Requester(new StatsInstagramHashtagCallback(HashtagCompareActivity.this, hash1.getIdIco(), 1), this);
                try {
                    requester.run(url, params, tok);
                } catch (Exception e) {
                    // If sending throws, the stored data for this slot is used and the slot counts
                    // as ready.
                    hash1Ready = true;
                    needRefreshData = false;
                }
            } else hash1Ready = true;

            // needRefreshData is set again here, so a failure on slot 1 followed by a request for
            // slot 2 still leaves drawing to the callback.
            if (hash2.getLastUpdate() < Date.getCurrentTimestamp() - 30 * 60) {
                needRefreshData = true;
                Map<String, String> params = new HashMap<>();
                params.put("acc", String.valueOf(app.getCompte().getIdIco()));
                params.put("tok", tok);
                params.put("hashtag", String.valueOf(hash2.getIdIco()));
                Requester requester = new Requester(new StatsInstagramHashtagCallback(HashtagCompareActivity.this, hash2.getIdIco(), 2), this);
                try {
                    requester.run(url, params, tok);
                } catch (Exception e) {
                    hash2Ready = true;
                    needRefreshData = false;
                }
            } else hash2Ready = true;

            // When a request was sent, nothing is drawn here; displayComparedData returns early
            // until both hash1Ready and hash2Ready are true, so the response handling for each
            // requested slot has to set its flag and call it again. If run throws, that flag is
            // set and the stored data is shown.
            if (!needRefreshData) displayComparedData();
        }
    }

    /**
     * Draws with ComparedStats.DEFAULT_PERIOD, not with the period stored by the dialog.
     */
    public void displayComparedData() {
        displayComparedData(ComparedStats.DEFAULT_PERIOD);
    }

    /**
     * Draws the comparison for the given period. Nothing is drawn or saved unless both ready flags
     * are true.
     */
    public void displayComparedData(String period) {
        if(hash1Ready && hash2Ready) {
            loader.setVisibility(View.GONE);
            comparedData.setVisibility(View.VISIBLE);

            // One ComparedStats object computes every figure below from the two hashtags and the
            // period set on it.
            ComparedStats comparedStats = new ComparedStats(HashtagCompareActivity.this, hash1, hash2);

            comparedStats.setPeriod(period);

            // Seven rows follow, each filling a pair of views whose ids end in _1 and _2.
            comparedStats.updateMediaPosted((TextViewCustom) findViewById(R.id.hash_comp_numb_1_1), (TextViewCustom) findViewById(R.id.hash_comp_numb_1_2));
            comparedStats.updateGeolocated((TextViewCustom) findViewById(R.id.hash_comp_numb_2_1), (TextViewCustom) findViewById(R.id.hash_comp_numb_2_2));
            comparedStats.updateMostUsedIn((TextViewCustom) findViewById(R.id.hash_comp_numb_3_1), (TextViewCustom) findViewById(R.id.hash_comp_numb_3_2));
            comparedStats.updateLikes((TextViewCustom) findViewById(R.id.hash_comp_numb_4_1), (TextViewCustom) findViewById(R.id.hash_comp_numb_4_2));
            comparedStats.updateComments((TextViewCustom) findViewById(R.id.hash_comp_numb_5_1), (TextViewCustom) findViewById(R.id.hash_comp_numb_5_2));
            comparedStats.updateAVGLikes((TextViewCustom) findViewById(R.id.hash_comp_numb_6_1), (TextViewCustom) findViewById(R.id.hash_comp_numb_6_2));
            comparedStats.updateAVGComments((TextViewCustom) findViewById(R.id.hash_comp_numb_7_1), (TextViewCustom) findViewById(R.id.hash_comp_numb_7_2));


            // Each chart is followed by its legend, which is cleared first so that repeated draws
            // don't stack entries; hash1 is always blue and hash2 always yellow.
            comparedStats.updateHashGrowth((LineChart) findViewById(R.id.block_chart_hash_growth));

            ((LinearLayout) findViewById(R.id.wrapper_legend)).removeAllViews();
            ((LinearLayout) findViewById(R.id.wrapper_legend)).addView(new LegendItemView(HashtagCompareActivity.this).setText(hash1.getName()).setColor(ContextCompat.getColor(HashtagCompareActivity.this,R.color.v2bb_blue_main)));
            ((LinearLayout) findViewById(R.id.wrapper_legend)).addView(new LegendItemView(HashtagCompareActivity.this).setText(hash2.getName()).setColor(ContextCompat.getColor(HashtagCompareActivity.this,R.color.v2bb_yellow_main)));

            // The three history charts share updateHistory and differ only in the POST_HISTORY_*
            // constant passed.
            comparedStats.updateHistory((LineChart) findViewById(R.id.block_chart_hash_posts), ComparedStats.POST_HISTORY_MEDIA);
            ((LinearLayout) findViewById(R.id.wrapper_legend2)).removeAllViews();
            ((LinearLayout) findViewById(R.id.wrapper_legend2)).addView(new LegendItemView(HashtagCompareActivity.this).setText(hash1.getName()).setColor(ContextCompat.getColor(HashtagCompareActivity.this,R.color.v2bb_blue_main)));
            ((LinearLayout) findViewById(R.id.wrapper_legend2)).addView(new LegendItemView(HashtagCompareActivity.this).setText(hash2.getName()).setColor(ContextCompat.getColor(HashtagCompareActivity.this,R.color.v2bb_yellow_main)));

            comparedStats.updateHistory((LineChart) findViewById(R.id.block_chart_hash_like), ComparedStats.POST_HISTORY_LIKES);
            ((LinearLayout) findViewById(R.id.wrapper_legend3)).removeAllViews();
            ((LinearLayout) findViewById(R.id.wrapper_legend3)).addView(new LegendItemView(HashtagCompareActivity.this).setText(hash1.getName()).setColor(ContextCompat.getColor(HashtagCompareActivity.this,R.color.v2bb_blue_main)));
            ((LinearLayout) findViewById(R.id.wrapper_legend3)).addView(new LegendItemView(HashtagCompareActivity.this).setText(hash2.getName()).setColor(ContextCompat.getColor(HashtagCompareActivity.this,R.color.v2bb_yellow_main)));

            comparedStats.updateHistory((LineChart) findViewById(R.id.block_chart_hash_comment), ComparedStats.POST_HISTORY_COMMS);
            ((LinearLayout) findViewById(R.id.wrapper_legend4)).removeAllViews();
            ((LinearLayout) findViewById(R.id.wrapper_legend4)).addView(new LegendItemView(HashtagCompareActivity.this).setText(hash1.getName()).setColor(ContextCompat.getColor(HashtagCompareActivity.this,R.color.v2bb_blue_main)));
            ((LinearLayout) findViewById(R.id.wrapper_legend4)).addView(new LegendItemView(HashtagCompareActivity.this).setText(hash2.getName()).setColor(ContextCompat.getColor(HashtagCompareActivity.this,R.color.v2bb_yellow_main)));

            IconosquareApplication app = IconosquareApplication.from(this);
            AppParamsDAO appParamsDAO = app.getDatabase().getAppParamsDAO();
            // Same key format as the one initList reads, so the pair shown now is preselected on
            // the next visit.
            String paramName = "hash_" + app.getUser_2().getId() + "_" + app.getCompte().getId();
            AppParams hashOptions = appParamsDAO.getById(paramName);
            // Written as "idIco1;;idIco2", the format initList splits on ";;".
            hashOptions.setValue(hash1.getIdIco() + ";;" + hash2.getIdIco());
            // Params without a name are taken as new: they get the key as name and are added;
            // otherwise the existing row is updated.
            if (hashOptions.getName() == null || hashOptions.getName().equals("")) {
                hashOptions.setName(paramName);
                appParamsDAO.add(hashOptions);
            } else appParamsDAO.update(hashOptions);
        }
    }

    /**
     * Opens the period picker for the "hashtagcompare" table widget; the View argument is not
     * used.
     */
    public void showPeriodDialog(View v) {
        new DialogPeriod(HashtagCompareActivity.this, "hashtagcompare", "table")
            .setCallback(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // The callback ignores the message and reads the chosen period back from
                    // StatsConfig, where the dialog is expected to have stored it.
                    StatsConfig statsConfig = new StatsConfig(HashtagCompareActivity.this);
                    String period = statsConfig.getStatisticsPeriods(HashtagCompareActivity.this, "hashtagcompare", "table");
                    // Redraws from the data already loaded without a new request; if either ready
                    // flag is false nothing is redrawn, but the period label below still changes.
                    displayComparedData(period);
                    TextViewCustom ComparedPeriod = (TextViewCustom) findViewById(R.id.period1);
                    ComparedPeriod.setText(StatsConfig.getPeriodText(HashtagCompareActivity.this, period));
                    return true;
                }
            });
    }
}
