/*
 * Shows two Facebook accounts side by side: the current account and its saved competitors, or two
 * competitors. onCreate checks access, binds views and listeners, then posts showData. showData
 * builds the picker list through initList, which restores the last saved pair or picks defaults
 * through setCompet. activeList tells setCompet which of the two slots to fill, and once both
 * slots hold a competitor it schedules refreshDataData. refreshDataData refreshes stale stats;
 * displayComparedData draws the tables and charts only when both ready flags are set, then saves
 * the pair for the next visit.
 */
package com.fentalor.iconosquare.app.competitor.facebook;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.app.statistics.facebook.GraphDetailActivity;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewCompetitorsListAdapter;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewFbCompetitorsListAdapter;
import com.fentalor.iconosquare.library.adapter.viewpager.ViewPagerHashCompare;
import com.fentalor.iconosquare.library.icono.ACL;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.listener.RecyclerItemClickListener;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.AppParams;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.models.dao.AppParamsDAO;
import com.fentalor.iconosquare.library.stats.RefreshStatsCompetitorFacebook;
import com.fentalor.iconosquare.library.stats.StatsConfigFacebook;
import com.fentalor.iconosquare.library.stats.chart.LineChart;
import com.fentalor.iconosquare.library.stats.competitor.ComparedStatsFb;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.Animate;
import com.fentalor.iconosquare.library.views.customViews.AvatarInLetters;
import com.fentalor.iconosquare.library.views.customViews.LegendItemView;
import com.fentalor.iconosquare.library.views.customViews.SlidingTabLayout;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.customViews.ViewPagerWrapContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CompetitorCompareActivity extends GenericActivity {

    LinearLayout competSection;
    LinearLayout competSection1;
    LinearLayout competSection2;
    AvatarInLetters placeholderCompet1Letters;
    AvatarInLetters placeholderCompet2Letters;
    ImageView arrow1;
    ImageView arrow2;
    View underline1;
    View underline2;
    TextViewCustom nameCompet1;
    TextViewCustom nameCompet2;
    ProgressBar loader;
    ScrollView comparedData;
    SlidingTabLayout mSlidingTabLayout;
    ViewPagerWrapContent mPager;
    RecyclerView mRecyclerView;
    RecyclerViewFbCompetitorsListAdapter mAdapter;
    LinearLayoutManager mLlm;
    PagerAdapter mPagerAdapter;
    RelativeLayout competListGroup;
    View darkLayer;
    RelativeLayout tutoGroup;

    private AnimatorSet elevationUp;
    private AnimatorSet elevationDown;

    /**
     * Stops the scroll listener from starting another elevation animation while one runs; each
     * animation set clears it in onAnimationEnd.
     */
    private boolean isAnimating = false;

    /**
     * After initList both fields point to the same list of row maps, with keys id, name, nbFr,
     * avatar, and sometimes account or active. competitorsList stays the full list that
     * showCompetitorList filters.
     */
    ArrayList<Map<String, String>> mDataset;
    ArrayList<Map<String, String>> competitorsList;

    /**
     * True when at least one side started a stats refresh, so drawing is left to the refresh
     * callbacks instead of happening at once.
     */
    public boolean needRefreshData;
    /**
     * Per-side readiness; displayComparedData draws nothing until both are true.
     */
    public boolean compet1Ready = false;
    public boolean compet2Ready = false;

    /**
     * Names the slot being edited: 1 for the first, 2 for the second, 0 for none. setCompet writes
     * into the slot it names and showCompetitorList filters by it.
     */
    public int activeList = 0;
    /**
     * The slots for the two compared accounts. The current account is held here as a Competitor
     * whose id is its account id negated.
     */
    public Competitor compet1 = null;
    public Competitor compet2 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fb_competitor_compare);

        // Without the competitors permission the user is routed to MainActivity and the rest of
        // the setup is skipped, so the views and listeners below are never bound.
        if(!ACL.isAllowed(this,"competitors")) {
            new Router(this).changeActivity(MainActivity.class);
        }
        else {

            competSection = (LinearLayout) findViewById(R.id.competitor_section);
            competSection1 = (LinearLayout) findViewById(R.id.comp_section_1);
            competSection2 = (LinearLayout) findViewById(R.id.comp_section_2);
            placeholderCompet1Letters = (AvatarInLetters) findViewById(R.id.cta_comp_1_letters);
            placeholderCompet2Letters = (AvatarInLetters) findViewById(R.id.cta_comp_2_letters);
            nameCompet1 = (TextViewCustom) findViewById(R.id.comp_name_1);
            nameCompet2 = (TextViewCustom) findViewById(R.id.comp_name_2);
            arrow1 = (ImageView) findViewById(R.id.cta_comp_arrow_1);
            arrow2 = (ImageView) findViewById(R.id.cta_comp_arrow_2);
            underline1 = findViewById(R.id.comp_underline_1);
            underline2 = findViewById(R.id.comp_underline_2);
            loader = (ProgressBar) findViewById(R.id.loader);
            comparedData = (ScrollView) findViewById(R.id.compared_data);

            // Elevation uses translationZ, which exists only from Lollipop on, so on older
            // versions the header never lifts and no scroll listener is added.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                elevationUp = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.elevation_up);
                elevationUp.setTarget(competSection);
                elevationUp.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                elevationDown = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.elevation_down);
                elevationDown.setTarget(competSection);
                elevationDown.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                comparedData.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {

                        // When the scroll leaves the top and the header is flat, it is raised;
                        // when the scroll returns to 0 and the header is raised, it is lowered.
                        // The flag keeps the many scroll events in between from restarting the
                        // same animation.
                        if (!isAnimating) {
                            if (comparedData.getScrollY() > 0) {
                                if (competSection.getTranslationZ() == 0) {
                                    isAnimating = true;
                                    elevationUp.start();
                                }
                            } else {
                                if (competSection.getTranslationZ() > 0) {
                                    isAnimating = true;
                                    elevationDown.start();
                                }
                            }
                        }
                    }
                });
            }

            mSlidingTabLayout = (SlidingTabLayout)findViewById(R.id.viewpager_tabs);
            mSlidingTabLayout.setDividerColors(android.R.color.transparent);
            mSlidingTabLayout.setCustomTabView(R.layout.stats_viewpager_tab,R.id.tab_title);
            mSlidingTabLayout.setDistributeEvenly(true);
            mPager = (ViewPagerWrapContent) findViewById(R.id.viewpager);
            // The pager receives its adapter before setViewPager hands it to the tab strip.
            mPagerAdapter = new ViewPagerHashCompare(this,true);
            mPager.setAdapter(mPagerAdapter);
            mSlidingTabLayout.setViewPager(mPager);

            tutoGroup = (RelativeLayout) findViewById(R.id.tuto);
            competListGroup = (RelativeLayout) findViewById(R.id.competlist_group);
            darkLayer = findViewById(R.id.darklayer);

            // Setting activeList before opening the list lets it hide the competitor in the other
            // slot. It also makes the next row tap fill this slot.
            View.OnClickListener openCompetition1 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeList = 1;
                    showCompetitorList();
                }
            };

            competSection1.setOnClickListener(openCompetition1);

            View.OnClickListener openCompetition2 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeList = 2;
                    showCompetitorList();
                }
            };

            competSection2.setOnClickListener(openCompetition2);

            View.OnClickListener hideCompetition = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideCompetList();
                }
            };

            // Tapping the dark overlay closes the picker without changing either slot.
            darkLayer.setOnClickListener(hideCompetition);

            placeholderCompet1Letters.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Details open only for a selected real competitor (the account has a negative id).
                    if (compet1 != null && compet1.getId() > 0) {
                        Map<String, String> extras = new HashMap<String, String>();
                        extras.put("id", String.valueOf(compet1.getId()));

                        Router router = new Router(CompetitorCompareActivity.this);
                        router.changeActivity(CompetitorDetailActivity.class, extras);
                    }
                }
            });

            // Same rule as the first avatar: only a competitor with a positive id opens the detail
            // screen.
            placeholderCompet2Letters.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (compet2 != null && compet2.getId() > 0) {
                        Map<String, String> extras = new HashMap<String, String>();
                        extras.put("id", String.valueOf(compet2.getId()));

                        Router router = new Router(CompetitorCompareActivity.this);
                        router.changeActivity(CompetitorDetailActivity.class, extras);
                    }
                }
            });

            // The list and the saved pair load 50 ms after onCreate, through a Handler on the main
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showData();
                }
            }, 50);

            StatsConfigFacebook statsConfig = new StatsConfigFacebook(this);
            // The period widget is set up with the same DEFAULT_PERIOD that displayComparedData
            // uses when no period is given.
            statsConfig.setStatisticsPeriodsWidget(IconosquareApplication.from(this).getStatisticsPeriods(), "competitorcompare", "table", ComparedStatsFb.DEFAULT_PERIOD);

            // Each stats block opens the graph screen with a graph key and the ids of both
            // selected slots. The three handlers differ only in the graph key.
            findViewById(R.id.compet_comp_wrapper_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> extras = new HashMap<String, String>();
                    extras.put("graph", "Competitor_compare_growth_fb");
                    extras.put("compet1", String.valueOf(compet1.getId()));
                    extras.put("compet2", String.valueOf(compet2.getId()));
                    Router router = new Router((Activity)v.getContext());
                    router.changeActivity(GraphDetailActivity.class, extras);
                }
            });
            findViewById(R.id.hash_compare_likes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> extras = new HashMap<String, String>();
                    extras.put("graph", "Competitor_compare_reactions_fb");
                    extras.put("compet1", String.valueOf(compet1.getId()));
                    extras.put("compet2", String.valueOf(compet2.getId()));
                    Router router = new Router((Activity)v.getContext());
                    router.changeActivity(GraphDetailActivity.class, extras);
                }
            });
            findViewById(R.id.hash_compare_comments).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> extras = new HashMap<String, String>();
                    extras.put("graph", "Competitor_compare_comments_fb");
                    extras.put("compet1", String.valueOf(compet1.getId()));
                    extras.put("compet2", String.valueOf(compet2.getId()));
                    Router router = new Router((Activity)v.getContext());
                    router.changeActivity(GraphDetailActivity.class, extras);
                }
            });

            Tracking.doScreenTracking(this, "competitorCompare");
            
            // The on-screen return button behaves exactly like the system back button.
            findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void showData() {

        // Nothing is built if the application object cannot be reached.
        if (IconosquareApplication.from(this) != null) {

            mLlm = new LinearLayoutManager(this);
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_competlist);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(mLlm);

            // mDataset is still null on the first call; initList then gives the adapter the real
            // rows.
            mAdapter = new RecyclerViewFbCompetitorsListAdapter(this, mDataset);
            mRecyclerView.setAdapter(mAdapter);

            initList();

            // A tap on a row first closes the picker, then passes the row view's tag to setCompet,
            // which parses it as a numeric id string.
            mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, mRecyclerView,
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            hideCompetList();
                            setCompet(view.getTag().toString());
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {}
                    }
                )
            );
        }
    }

    public void showCompetitorList() {

        // Until initList has built the rows there is nothing to show, so the tap is ignored.
        if (competitorsList == null) {
            return;
        }

        ArrayList<Map<String, String>> filteredList = new ArrayList<Map<String, String>>();

        for (int i = 0; i < competitorsList.size(); i++) {

            // The other slot's competitor is left out so both slots cannot hold the same one. For
            // example, with activeList 1 and compet2 id 42, the row "42" is skipped. An id of 0
            // never excludes a row.
            if (activeList == 1 && compet2 != null && compet2.getId() != 0 && compet2.getId() == Long.parseLong(competitorsList.get(i).get("id"))) {
                continue;
            }

            if (activeList == 2 && compet1 != null && compet1.getId() != 0 && compet1.getId() == Long.parseLong(competitorsList.get(i).get("id"))) {
                continue;
            }

            // tmp is the same map object held in competitorsList, so the active flag written here
            // stays on the shared entry. It is set only on the row matching this slot's current
            // pick and removed from every other row, so old marks do not linger.
            Map<String, String> tmp = competitorsList.get(i);

            if (activeList == 1 && compet1 != null && compet1.getId() == Long.parseLong(tmp.get("id"))) {
                tmp.put("active", "1");
            }
            else if (activeList == 2 && compet2 != null && compet2.getId() == Long.parseLong(tmp.get("id"))) {
                tmp.put("active", "1");
            }
            else {
                tmp.remove("active");
            }

            filteredList.add(tmp);
        }
        
        // Only the adapter's view is filtered; competitorsList and mDataset still hold every row.
        mAdapter.setDataset(filteredList);
        mAdapter.notifyDataSetChanged();

        competListGroup.setVisibility(View.VISIBLE);
        Animate.expand(mRecyclerView);

        // Passing a null listener removes the one hideCompetList left on this view's animator.
        // Otherwise that listener's onAnimationEnd would set the group to GONE when this fade-in
        // finishes.
        darkLayer.animate().alpha(0.75f).setDuration(200).setListener(null);

        // While the picker is open, the other section is dimmed to 0.7 and made unclickable, so
        // only the slot being edited can be tapped.
        if (activeList == 1) {
            competSection2.setAlpha(0.7f);
            competSection2.setClickable(false);
            competSection2.setFocusable(false);
            competSection1.setAlpha(1.0f);
            competSection1.setClickable(true);
            competSection1.setFocusable(true);
        }
        else if (activeList == 2) {
            competSection1.setAlpha(0.7f);
            competSection1.setClickable(false);
            competSection1.setFocusable(false);
            competSection2.setAlpha(1.0f);
            competSection2.setClickable(true);
            competSection2.setFocusable(true);
        }
    }

    public void hideCompetList() {

        Animate.collapse(mRecyclerView);
        // The group is hidden only when the 200 ms fade-out ends, so the overlay can fade visibly
        // first.
        darkLayer.animate().alpha(0.0f).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                competListGroup.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Both sections are restored whichever slot was active, undoing the dimming from
        // showCompetitorList.
        competSection1.setAlpha(1.0f);
        competSection1.setClickable(true);
        competSection1.setFocusable(true);
        competSection2.setAlpha(1.0f);
        competSection2.setClickable(true);
        competSection2.setFocusable(true);
    }

    public void initList() {

        final IconosquareApplication myApp = IconosquareApplication.from(this);
        // Loads the competitors saved for the current account. If there are none, the recycler is
        // hidden, no slot is filled, and the log below is sent with an empty map.
        ArrayList<Competitor> tmpList = myApp.getDatabase().getCompetitorDAO().getByIdCompte(myApp.getCompte().getId());
        if (tmpList != null && tmpList.size() > 0) {

            ArrayList<Map<String, String>> tmpDataset = new ArrayList<Map<String, String>>();

            // The current account always becomes the first row, with its id negated (account 7
            // gives "-7") and account set to "true". setCompet treats any id of zero or below as
            // this account.
            Map<String, String> item = new HashMap<String, String>();
            item.put("id", String.valueOf(-myApp.getCompte().getId()));
            item.put("name", String.valueOf(myApp.getCompte().getName()));
            item.put("nbFr", String.valueOf(myApp.getCompte().getNbFollowers()));
            item.put("avatar", myApp.getCompte().getPhoto());
            item.put("account","true");
            tmpDataset.add(item);

            for(int i = 0; i < tmpList.size(); i++) {
                item = new HashMap<String, String>();
                item.put("id", String.valueOf(tmpList.get(i).getId()));
                item.put("name", String.valueOf(tmpList.get(i).getName()));
                item.put("nbFr", String.valueOf(tmpList.get(i).getNbFr()));
                item.put("avatar", tmpList.get(i).getAvatar());
                tmpDataset.add(item);
            }

            competitorsList = tmpDataset;
            mDataset = tmpDataset;
            mAdapter.setDataset(mDataset);
            mAdapter.notifyDataSetChanged();

            if (competitorsList.size() > 0) {

                // The arrows show only with more than two rows, meaning the account plus at least
                // two competitors, so there is a real choice to make.
                if (competitorsList.size() > 2) {
                    arrow1.setVisibility(View.VISIBLE);
                    arrow2.setVisibility(View.VISIBLE);
                }

                // The key is "compet_<user id>_<account id>" and the value is
                // "<idIco1>;;<idIco2>", as written by displayComparedData.
                AppParams lastSetCompet = myApp.getDatabase().getAppParamsDAO().getById("compet_" + myApp.getUser_2().getId() + "_" + myApp.getCompte().getId());

                if (lastSetCompet != null && lastSetCompet.getValue() != null && !lastSetCompet.getValue().equals("")) {

                    String[] lastSetCompetFrag = lastSetCompet.getValue().split(";;");
                    // Only a value that splits into exactly two parts is used; any other saved
                    // value leaves both slots empty.
                    if (lastSetCompetFrag.length == 2) {
                        ArrayList<Competitor> lastSetCompetList = new ArrayList<Competitor>();
                        // Each row becomes a Competitor so its idIco can be checked against the
                        // saved pair. Positive ids are loaded from the database; the account row
                        // is built from account data, just as in setCompet. The loop stops at the
                        // second match.
                        for (int i = 0; i < competitorsList.size(); i++) {
                            Competitor competitor;
                            if (Long.parseLong(competitorsList.get(i).get("id")) > 0) {
                                competitor = myApp.getDatabase().getCompetitorDAO().getById(Long.parseLong(competitorsList.get(i).get("id")));
                            } else {
                                long compId = Long.parseLong(competitorsList.get(i).get("id"));
                                competitor = new Competitor();
                                competitor.setId(compId);
                                competitor.setIdCompte(-compId);
                                competitor.setLastUpdate(Date.getCurrentTimestamp());
                                competitor.setAvatar(IconosquareApplication.from(this).getCompte().getPhoto());
                                competitor.setCreatedTime(0);
                                competitor.setIdIco(IconosquareApplication.from(this).getCompte().getIdIco());
                                competitor.setName(IconosquareApplication.from(this).getCompte().getName());
                                competitor.setNbFr(IconosquareApplication.from(this).getCompte().getNbFollowers());
                            }

                            if (competitor.getIdIco() == Long.parseLong(lastSetCompetFrag[0]) || competitor.getIdIco() == Long.parseLong(lastSetCompetFrag[1])) {
                                lastSetCompetList.add(competitor);
                            }

                            if (lastSetCompetList.size() == 2) {
                                break;
                            }
                        }

                        // Matches are kept in list order, not saved order. With a saved value
                        // "B;;A" and A above B in the list, A goes to slot 1. activeList is
                        // switched around each setCompet call so each pick lands in its slot, then
                        // reset to 0.
                        if (lastSetCompetList.size() == 2) {
                            activeList = 1;
                            setCompet(String.valueOf(lastSetCompetList.get(0).getId()));
                            activeList = 2;
                            setCompet(String.valueOf(lastSetCompetList.get(1).getId()));
                            activeList = 0;
                        }
                    }

                } else {

                    // With no saved pair and exactly two rows (the account and one competitor),
                    // both slots are filled. Otherwise only slot 1 gets the account row and the
                    // tutorial asks for a second choice.
                    if (competitorsList.size() == 2) {
                        activeList = 1;
                        setCompet(competitorsList.get(0).get("id"));
                        activeList = 2;
                        setCompet(competitorsList.get(1).get("id"));
                        activeList = 0;
                    } else {
                        activeList = 1;
                        setCompet(competitorsList.get(0).get("id"));

                        tutoGroup.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }

        // Logs the idIco and name of whichever slots are filled at this point.
        Weblogs weblog = IconosquareApplication.from(this).getWeblogs();
        HashMap<String, String> tmp = new HashMap<String, String>();
        if (compet1 != null) {
            tmp.put("competitor1ID", String.valueOf(compet1.getIdIco()));
            tmp.put("competitor1Name", String.valueOf(compet1.getName()));
        }
        if (compet2 != null) {
            tmp.put("competitor2ID", String.valueOf(compet2.getIdIco()));
            tmp.put("competitor2Name", String.valueOf(compet2.getName()));
        }
        weblog.addLog(weblog.createFullLog("competitor", "compareCompetitor", tmp));
    }

    public void setCompet(String id) {

        Competitor compet = null;

        // A positive id is looked up in the database. Zero or a negative id means the current
        // account: it is built from account data, and idCompte is set to the id negated, so "-7"
        // gives id -7 and idCompte 7.
        if (Long.parseLong(id) > 0) {
            compet = IconosquareApplication.from(this).getDatabase().getCompetitorDAO().getById(Long.parseLong(id));
        }
        else {
            long compId = Long.parseLong(id);
            compet = new Competitor();
            compet.setId(compId);
            compet.setIdCompte(-compId);
            compet.setLastUpdate(Date.getCurrentTimestamp());
            compet.setAvatar(IconosquareApplication.from(this).getCompte().getPhoto());
            compet.setCreatedTime(0);
            compet.setIdIco(IconosquareApplication.from(this).getCompte().getIdIco());
            compet.setName(IconosquareApplication.from(this).getCompte().getName());
            compet.setNbFr(IconosquareApplication.from(this).getCompte().getNbFollowers());
        }

        // A failed database lookup or an id of 0 leaves both slots untouched.
        if (compet != null && compet.getId() != 0) {

            if(activeList == 1){
                compet1 = compet;
                nameCompet1.setText(compet.getName());

                // The color comes from the row's position. A name equal to the account's name gets
                // the account color. Other rows use palette index i - 1, because row 0 is the
                // account, so the third row (i = 2) gets palette entry 1. The same color goes on
                // the underline and the avatar.
                for (int i = 0; i < competitorsList.size(); i++) {
                    if (compet1.getId() == Long.parseLong(competitorsList.get(i).get("id"))) {
                        int color;
                        if (compet.getName().equals(IconosquareApplication.from(this).getCompte().getName())) {
                            color = Color.parseColor(RecyclerViewCompetitorsListAdapter.mColorCurrentAccount);
                        } else {
                            color = RecyclerViewCompetitorsListAdapter.getColorByPosition(i - 1);
                        }

                        underline1.setBackgroundColor(color);
                        placeholderCompet1Letters.setBackgroundColor(color);
                        break;
                    }
                }
                placeholderCompet1Letters.setText(compet.getName());
                placeholderCompet1Letters.setVisibility(View.VISIBLE);
            }
            else if(activeList == 2){
                compet2 = compet;
                nameCompet2.setText(compet.getName());

                for (int i = 0; i < competitorsList.size(); i++) {
                    if (compet2.getId() == Long.parseLong(competitorsList.get(i).get("id"))) {
                        int color;
                        if (compet.getName().equals(IconosquareApplication.from(this).getCompte().getName())) {
                            color = Color.parseColor(RecyclerViewCompetitorsListAdapter.mColorCurrentAccount);
                        } else {
                            color = RecyclerViewCompetitorsListAdapter.getColorByPosition(i - 1);
                        }
                        underline2.setBackgroundColor(color);
                        placeholderCompet2Letters.setBackgroundColor(color);
                        break;
                    }
                }
                placeholderCompet2Letters.setText(compet.getName());
                placeholderCompet2Letters.setVisibility(View.VISIBLE);
            }
        }

        // Every call made while both slots are filled schedules a refresh 200 ms later. When
        // initList restores a pair, only the second setCompet call does this, because compet2 is
        // still null during the first.
        if (compet1 != null && compet2 != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshDataData();
                }
            }, 200);
        }
    }

    public void refreshDataData() {

        // Repeats the guard so a delayed run skips drawing if either slot is empty or has id 0.
        if(compet1 != null && compet2 != null && compet1.getId() != 0 && compet2.getId() != 0) {

            // The tutorial and the table are hidden and the loader shown until displayComparedData
            // has both sides ready.
            tutoGroup.setVisibility(View.GONE);
            comparedData.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);

            final IconosquareApplication myApp = IconosquareApplication.from(this);

            // The flags are reset before each run so a side counts as ready only after this run's
            // refresh, or because its data is fresh.
            needRefreshData = false;
            compet1Ready = false;
            compet2Ready = false;

            // A side is stale when its lastUpdate is more than 1800 below the current timestamp.
            // With now at 10000, a lastUpdate of 8000 is under 8200, so it is refreshed; a
            // lastUpdate of 8500 is not.
            if (compet1.getLastUpdate() < (Date.getCurrentTimestamp() - 1800)) {

                needRefreshData = true;

                // The competitor is captured so the callback can tell whether the slot changed
                // meanwhile. If it did, the result is dropped. If not, the side is marked ready
                // and drawn, and its new lastUpdate is saved.
                final Competitor refreshed1 = compet1;
                final RefreshStatsCompetitorFacebook refresh = new RefreshStatsCompetitorFacebook(this, compet1.getIdIco());
                refresh.setCallback(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {

                        if (compet1 != refreshed1) {
                            return true;
                        }

                        compet1Ready = true;
                        displayComparedData();

                        refreshed1.setLastUpdate(Date.getCurrentTimestamp());
                        myApp.getDatabase().getCompetitorDAO().update(refreshed1);

                        return true;
                    }
                });
                refresh.run();
            } else {

                compet1Ready = true;
            }

            // Same steps for the second slot, with its own flag and its own check for a changed
            // slot.
            if (compet2.getLastUpdate() < (Date.getCurrentTimestamp() - 1800)) {

                needRefreshData = true;

                final Competitor refreshed2 = compet2;
                final RefreshStatsCompetitorFacebook refresh = new RefreshStatsCompetitorFacebook(this, compet2.getIdIco());
                refresh.setCallback(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {

                        if (compet2 != refreshed2) {
                            return true;
                        }

                        compet2Ready = true;
                        displayComparedData();

                        refreshed2.setLastUpdate(Date.getCurrentTimestamp());
                        myApp.getDatabase().getCompetitorDAO().update(refreshed2);

                        return true;
                    }
                });
                refresh.run();
            } else {

                compet2Ready = true;
            }

            // When neither side was stale, both flags are already true and the table is drawn
            // right away.
            if (!needRefreshData) {
                displayComparedData();
            }
        }
    }

    /**
     * With no period given, the default period set for the period widget in onCreate is used.
     */
    public void displayComparedData() {
        displayComparedData(ComparedStatsFb.DEFAULT_PERIOD);
    }

    public void displayComparedData(String period) {

        // With two refreshes running, the first callback to arrive finds the other flag false and
        // draws nothing; the second one draws.
        if (compet1Ready && compet2Ready) {

            loader.setVisibility(View.GONE);
            comparedData.setVisibility(View.VISIBLE);

            // Each update call fills a pair of text views: the first for compet1, the second for
            // compet2.
            ComparedStatsFb comparedStatsFb = new ComparedStatsFb(this, compet1, compet2);
            comparedStatsFb.setPeriod(period);
            comparedStatsFb.updateNbFollowers((TextViewCustom) findViewById(R.id.compet_comp_numb_1_1), (TextViewCustom) findViewById(R.id.compet_comp_numb_1_2));
            comparedStatsFb.updateFrGrowth((TextViewCustom) findViewById(R.id.compet_comp_numb_2_1), (TextViewCustom) findViewById(R.id.compet_comp_numb_2_2));
            comparedStatsFb.updateMediaPosted((TextViewCustom) findViewById(R.id.compet_comp_numb_3_1), (TextViewCustom) findViewById(R.id.compet_comp_numb_3_2));
            comparedStatsFb.updateTotalReactions((TextViewCustom) findViewById(R.id.compet_comp_numb_8_1), (TextViewCustom) findViewById(R.id.compet_comp_numb_8_2));
            comparedStatsFb.updateTotalComments((TextViewCustom) findViewById(R.id.compet_comp_numb_9_1), (TextViewCustom) findViewById(R.id.compet_comp_numb_9_2));
            comparedStatsFb.updateMostPostOn((TextViewCustom) findViewById(R.id.compet_comp_numb_4_1), (TextViewCustom) findViewById(R.id.compet_comp_numb_4_2));
            comparedStatsFb.updateAvgLikes((TextViewCustom) findViewById(R.id.compet_comp_numb_5_1), (TextViewCustom) findViewById(R.id.compet_comp_numb_5_2));
            comparedStatsFb.updateAvgComms((TextViewCustom) findViewById(R.id.compet_comp_numb_6_1), (TextViewCustom) findViewById(R.id.compet_comp_numb_6_2));
            comparedStatsFb.updateEngRate((TextViewCustom) findViewById(R.id.compet_comp_numb_7_1), (TextViewCustom) findViewById(R.id.compet_comp_numb_7_2));

            // Each legend is emptied before items are added again, so repeated draws do not stack
            // entries. Blue marks compet1 and yellow marks compet2 in all three charts.
            comparedStatsFb.updateFrGrowthGraph((LineChart)findViewById(R.id.block_chart_compet_growth));
            ((LinearLayout)findViewById(R.id.wrapper_legend)).removeAllViews();
            ((LinearLayout)findViewById(R.id.wrapper_legend)).addView(new LegendItemView(this).setText(compet1.getName()).setColor(ContextCompat.getColor(this, R.color.v2bb_blue_main)));
            ((LinearLayout)findViewById(R.id.wrapper_legend)).addView(new LegendItemView(this).setText(compet2.getName()).setColor(ContextCompat.getColor(this, R.color.v2bb_yellow_main)));

            comparedStatsFb.updateHistory((LineChart) findViewById(R.id.block_chart_compet_like),ComparedStatsFb.POST_HISTORY_LIKES);
            ((LinearLayout)findViewById(R.id.wrapper_legend2)).removeAllViews();
            ((LinearLayout)findViewById(R.id.wrapper_legend2)).addView(new LegendItemView(this).setText(compet1.getName()).setColor(ContextCompat.getColor(this, R.color.v2bb_blue_main)));
            ((LinearLayout)findViewById(R.id.wrapper_legend2)).addView(new LegendItemView(this).setText(compet2.getName()).setColor(ContextCompat.getColor(this, R.color.v2bb_yellow_main)));

            comparedStatsFb.updateHistory((LineChart) findViewById(R.id.block_chart_compet_comment),ComparedStatsFb.POST_HISTORY_COMMS);
            ((LinearLayout)findViewById(R.id.wrapper_legend3)).removeAllViews();
            ((LinearLayout)findViewById(R.id.wrapper_legend3)).addView(new LegendItemView(this).setText(compet1.getName()).setColor(ContextCompat.getColor(this, R.color.v2bb_blue_main)));
            ((LinearLayout)findViewById(R.id.wrapper_legend3)).addView(new LegendItemView(this).setText(compet2.getName()).setColor(ContextCompat.getColor(this, R.color.v2bb_yellow_main)));

            IconosquareApplication myApp = IconosquareApplication.from(this);
            AppParamsDAO appParamsDAO = myApp.getDatabase().getAppParamsDAO();

            // Saves the pair under the same key initList reads. A record with no name is treated
            // as new: it is named with the key and added; otherwise it is updated.
            String id = "compet_" + myApp.getUser_2().getId() + "_" + myApp.getCompte().getId();
            AppParams appParam = appParamsDAO.getById(id);
            appParam.setValue(compet1.getIdIco() + ";;" + compet2.getIdIco());

            if(appParam.getName() != null && !appParam.getName().equals("")) {
                appParamsDAO.update(appParam);
            } else {
                appParam.setName(id);
                appParamsDAO.add(appParam);
            }

        }
    }
}
