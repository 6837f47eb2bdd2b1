/*
 * Builds the cards of a statistics list from a group list and three id lookups. For each position
 * it reads the group's ordered displayed-stat ids from grpDispAssoc, resolves each id through
 * dispIdAssoc, and asks one shared StatsConfig to build a view per stat. "Slider" groups become a
 * tabbed pager with one page per built view; every other type stacks the views in one card with an
 * optional title and date row. Each stat view gets the app's global period, falling back to "30D",
 * or a per-stat period from StatsConfig when oldPeriodCalculation is set. StatsConfig holds the
 * account id and competitor flag, so setIdCompte and setIsCompetitor affect only later binds.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.competitor.instagram.CompetitorDetailActivity;
import com.fentalor.iconosquare.library.adapter.viewpager.ViewPagerStatsGeneric;
import com.fentalor.iconosquare.library.models.base.DisplayedStats;
import com.fentalor.iconosquare.library.models.base.GroupStats;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.views.customViews.SlidingTabLayout;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.customViews.ViewPagerWrapContent;
import com.fentalor.iconosquare.library.views.dialog.DialogPeriod;

import java.util.ArrayList;
import java.util.Map;

public class RecyclerViewStatisticsAdapter extends RecyclerViewStatisticsBaseAdapter {
    private final Context mContext;

    /**
     * Items in display order; getItemCount and every position lookup in onBindViewHolder use this
     * list.
     */
    private ArrayList<GroupStats> mDataset;
    private Map<Long, GroupStats> grpIdAssoc;
    /**
     * Group id to the ordered ids of its displayed stats; onBindViewHolder gives new content only
     * to groups whose id is a key here.
     */
    private Map<Long, ArrayList<Long>> grpDispAssoc;
    /**
     * Displayed-stat id to stat; ids in a group's list that are not keys here are skipped when
     * binding.
     */
    private Map<Long, DisplayedStats> dispIdAssoc;

    /**
     * Passed unchanged to every getStatView, getStatisticsPeriods and DialogPeriod call made by
     * this adapter.
     */
    private String mStatisticsKey;

    private boolean mIsCompetitor = false;
    /**
     * When true, each stat's period is looked up through StatsConfig and the date row may show;
     * when false the date text is hidden and the global period is used.
     */
    private boolean oldPeriodCalculation = false;

    private long mIdCompte;

    private StatsConfig statsConfig;

    /**
     * Top margin in pixels applied to the item at position 0 only; 0 or less means no extra
     * margin.
     */
    private int mExtraTopMargin = 0;

    // Provide a suitable constructor (depends on the kind of dataset)
    public RecyclerViewStatisticsAdapter(final Context context, final ArrayList<GroupStats> dataset,
                                         final Map<Long, GroupStats> grpIdAssoc, final Map<Long, ArrayList<Long>> grpDispAssoc,
                                         final Map<Long, DisplayedStats> dispIdAssoc, final String statisticsKey) {
        mContext = context;
        this.mDataset = dataset;
        this.grpIdAssoc = grpIdAssoc;
        this.grpDispAssoc = grpDispAssoc;
        this.dispIdAssoc = dispIdAssoc;
        this.mStatisticsKey = statisticsKey;

        // The current account id from the application seeds StatsConfig; setIdCompte can replace
        // it later.
        final IconosquareApplication lMyApp = IconosquareApplication.from(mContext);
        mIdCompte = lMyApp.getCompte().getId();

        statsConfig = new StatsConfig(mContext);
        statsConfig.setIdCompte(mIdCompte);
    }

    /**
     * Read only during binding, so it changes what is shown only after the affected items are
     * bound again.
     */
    public void setOldPeriodCalculation(boolean oldPeriodCalculation){
        this.oldPeriodCalculation = oldPeriodCalculation;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stats_mainlayout, parent, false);

        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Resolved on every bind so the current global period is read each time an item is shown.
        final IconosquareApplication lMyApp = IconosquareApplication.from(mContext);
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // - get element from your dataset at this position
        final GroupStats groupStats = mDataset.get(position);

        if (grpDispAssoc.containsKey(groupStats.getId())) {
            // Reset to true on every bind, so a false value left by an earlier bind or call does
            // not hide this group's title.
            setAddTitle(true);

            // replace view by corresponding component
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)holder.layout.getLayoutParams();
            // Position 0 gets the extra margin; every other position is set to 0 explicitly
            // because a recycled holder keeps the margin from the item it last showed.
            marginLayoutParams.topMargin = (position == 0 && mExtraTopMargin > 0) ? mExtraTopMargin : 0;
            holder.layout.setLayoutParams(marginLayoutParams);

            ArrayList<Long> lList = grpDispAssoc.get(groupStats.getId());

            View lView = null;
            View lLayout;

            ArrayList<String> tabs = new ArrayList<>();

            // Starting period: "30D" in old mode (replaced per stat below), otherwise the global
            // period; e.g. a global period of "7D" gives "7D", and a null or "" one gives "30D".
            String period = oldPeriodCalculation ? "30D" : (lMyApp.getSelectedGlobalPeriod() != null && !lMyApp.getSelectedGlobalPeriod().equals("")) ? lMyApp.getSelectedGlobalPeriod() : "30D";
            switch (groupStats.getType()) {
                case "Slider":
                    lLayout = layoutInflater.inflate(R.layout.stats_layout_white_nothing, null);
                    LinearLayout lStatsMainLayout = (LinearLayout) lLayout.findViewById(R.id.stats_mainlayout);
                    ArrayList<View> lListView = new ArrayList<>();
                    String lTab;
                    String logName = null;

                    // Walks the group's ids in order; each id that resolves to a stat contributes
                    // at most one page and one tab.
                    for (int i = 0; i < lList.size(); i++) {

                        if (dispIdAssoc.containsKey(lList.get(i))) {
                            // The index is the position in lList, counting ids that were skipped;
                            // e.g. for lList [4, 7] with 4 unresolved, stat 7 is built with slider
                            // position 1.
                            statsConfig.setSliderPosition(i);
                            if (oldPeriodCalculation){
                                // In old mode each stat gets its own stored period, keyed by
                                // statistics key, group id and stat key.
                                period = statsConfig.getStatisticsPeriods(mContext, mStatisticsKey, String.valueOf(groupStats.getId()), dispIdAssoc.get(lList.get(i)).getKey());
                            }else{
                                // As in the initial choice above, "30D" is used when the global
                                // period is null or empty.
                                String globalPeriod = lMyApp.getSelectedGlobalPeriod();
                                period = (globalPeriod != null && !globalPeriod.equals("")) ? globalPeriod : "30D";
                            }
                            lView = statsConfig.getStatView(dispIdAssoc.get(lList.get(i)), this, period, groupStats, position, mStatisticsKey);


                            // A null view drops both the page and its tab, so tabs stay aligned
                            // with pages; e.g. three stats with the middle view null give two
                            // pages titled by the first and third tabs.
                            if (lView != null) {
                                lListView.add(lView);
                                lTab = (dispIdAssoc.get(lList.get(i))).getTab();
                                tabs.add(lTab);
                            }
                            // Set for every resolved stat, even one whose view was null, so it
                            // ends as the key of the last resolved id; it is only used in the
                            // pager's name.
                            logName = dispIdAssoc.get(lList.get(i)).getKey();
                        }
                    }

                    // With no built views nothing is added and the slider card stays empty.
                    if (lListView.size() > 0) {

                        ViewPagerStatsGeneric lViewPagerAdapter = new ViewPagerStatsGeneric(mContext);
                        lViewPagerAdapter.setDataset(lListView);
                        lViewPagerAdapter.setTitles(tabs);

                        View rootView = layoutInflater.inflate(R.layout.stats_viewpager, null);

                        ViewPagerWrapContent viewPager = (ViewPagerWrapContent) rootView.findViewById(R.id.viewpager);
                        // The name combines title, group id and last stat key to identify this
                        // pager.
                        viewPager.setName("name : " + groupStats.getTitle() + " - ID : " + groupStats.getId() + " Logname : " + logName);

                        viewPager.setAdapter(lViewPagerAdapter);

                        // A pending slider position is applied to the first slider bound after it
                        // is set and then cleared, so later binds open on the first page.
                        if (mSliderPosition > -1) {
                            viewPager.setCurrentItem(mSliderPosition);
                            mSliderPosition = -1;
                        }

                        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.viewpager_tabs);
                        mSlidingTabLayout.setDistributeEvenly(true);
                        mSlidingTabLayout.setDividerColors(android.R.color.transparent);
                        mSlidingTabLayout.setCustomTabView(R.layout.stats_viewpager_tab, R.id.tab_title);
                        mSlidingTabLayout.setViewPager(viewPager);
                        lStatsMainLayout.addView(rootView);
                    }
                    // The card, not the last stat view, is what gets placed in the holder.
                    lView = lLayout;
                    break;
                default:
                    lLayout = layoutInflater.inflate(R.layout.stats_layout_white, null);
                    lStatsMainLayout = (LinearLayout) lLayout.findViewById(R.id.stats_mainlayout);

                    ArrayList<String> excludedPeriod = new ArrayList<>();

                    // Counts raw ids, including ones missing from dispIdAssoc; it is only read for
                    // the competitor "Recent activity" case below.
                    boolean needAddButton = lList.size() > 1;

                    boolean addStat = false;
                    for (int i = 0; i < lList.size(); i++) {

                        if (dispIdAssoc.containsKey(lList.get(i))) {
                            if (oldPeriodCalculation){
                                // Overwritten for each resolved stat, so the date text later shows
                                // the period of the last resolved stat; e.g. stats with stored
                                // "7D" then "90D" show the "90D" text.
                                period = statsConfig.getStatisticsPeriods(mContext, mStatisticsKey, String.valueOf(groupStats.getId()), dispIdAssoc.get(lList.get(i)).getKey());
                            }
                            // Excluded periods of every resolved stat are merged into one list for
                            // the period dialog; duplicates are kept.
                            ArrayList<String> periods = StatsConfig.getExcludedPeriodByGraph(dispIdAssoc.get(lList.get(i)).getKey());
                            if (periods != null){
                                excludedPeriod.addAll(periods);
                            }
                            // Each non-null view is appended below the previous ones in the card.
                            lView = statsConfig.getStatView(dispIdAssoc.get(lList.get(i)), this, period, groupStats, position, mStatisticsKey);

                            if (lView != null) {
                                lStatsMainLayout.addView(lView);
                                addStat = true;
                            }
                        }
                    }
                    // Title and date handling run only when at least one stat produced a view;
                    // otherwise those rows keep the visibility set by the layout.
                    if (addStat) {
                        TextViewCustom lTitle = (TextViewCustom) lLayout.findViewById(R.id.title);

                        // mAddTitle was set true at the start of this bind, and getStatView
                        // receives this adapter, so the title hides only if it was cleared since
                        // then or the title is null or empty.
                        if (mAddTitle && groupStats.getTitle() != null && !groupStats.getTitle().equals("")) {
                            lTitle.setText(StatsConfig.getBlockTitle(groupStats.getTitle()));
                            lTitle.setVisibility(View.VISIBLE);
                            lLayout.findViewById(R.id.logo_instagram).setVisibility(View.VISIBLE);
                            lLayout.findViewById(R.id.block_title).setVisibility(View.VISIBLE);
                        } else {
                            lTitle.setVisibility(View.GONE);
                            lLayout.findViewById(R.id.logo_instagram).setVisibility(View.GONE);
                            lLayout.findViewById(R.id.block_title).setVisibility(View.GONE);
                        }
                        if (!oldPeriodCalculation){
                            lLayout.findViewById(R.id.stats_block_date_custom_text).setVisibility(View.GONE);
                        }else{
                            // Groups with a non-empty config use its "date" entry; an empty or
                            // null config falls to the competitor case below.
                            Map<String, String> config = groupStats.parseConfig();
                            if (config != null && config.size() > 0) {
                                if (config.containsKey("date")) {
                                    // Only the value "1" shows the period text and the button that
                                    // opens the period dialog.
                                    if (config.get("date").equals("1")) {
                                        lLayout.findViewById(R.id.stats_block_date_custom_text).setVisibility(View.VISIBLE);
                                        lLayout.findViewById(R.id.stats_block_date_custom_cta).setVisibility(View.VISIBLE);
                                        final String periodText = StatsConfig.getPeriodText(mContext, period);
                                        ((TextViewCustom) lLayout.findViewById(R.id.stats_block_date_custom_text)).setText(periodText);
                                        // The listener keeps this list, holding every excluded
                                        // period gathered in this bind, and passes it to the
                                        // dialog on click.
                                        final ArrayList<String> finalExcludedPeriod = excludedPeriod;
                                        ((ImageView) lLayout.findViewById(R.id.stats_block_date_custom_cta)).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // A GroupKpis group on the DetailHashtag page titled
                                                // "Recent activity" opens the dialog with the extra
                                                // "hashtag" argument; all other groups use the plain
                                                // dialog.
                                                if (groupStats.getType().equals("GroupKpis") && groupStats.getPage().equals("DetailHashtag") && groupStats.getTitle().equals("Recent activity")) {
                                                    new DialogPeriod(mContext, mStatisticsKey, String.valueOf(groupStats.getId()), RecyclerViewStatisticsAdapter.this, position, finalExcludedPeriod, "hashtag");
                                                } else {
                                                    new DialogPeriod(mContext, mStatisticsKey, String.valueOf(groupStats.getId()), RecyclerViewStatisticsAdapter.this, position, finalExcludedPeriod);
                                                }
                                            }
                                        });
                                    }
                                }
                            } else {
                                // Without a config, a competitor detail "Recent activity" group
                                // listing more than one stat id shows a fixed "30D" period text
                                // and no button.
                                if (needAddButton && groupStats.getPage().equals(CompetitorDetailActivity.STATISTICS_KEY) && groupStats.getTitle().equals("Recent activity")) {
                                    lLayout.findViewById(R.id.stats_block_date_custom_text).setVisibility(View.VISIBLE);
                                    final String periodText = StatsConfig.getPeriodText(mContext, "30D");
                                    ((TextViewCustom) lLayout.findViewById(R.id.stats_block_date_custom_text)).setText(periodText);
                                }
                            }
                        }
                    }

                    lView = lLayout;
                    break;
            }

            // The previous card is removed so each bind shows only the card built in this call.
            holder.layout.removeAllViews();
            holder.layout.addView(lView);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Stored here and forwarded to StatsConfig, which applies it to stat views built afterwards.
     */
    public void setIsCompetitor(boolean isCompetitor){
        mIsCompetitor = isCompetitor;
        if (statsConfig != null){
            statsConfig.setIsCompetitor(mIsCompetitor);
        }
    }
    /**
     * Replaces the account id taken from the application in the constructor, both here and in
     * StatsConfig.
     */
    public void setIdCompte(long idCompte){
        mIdCompte = idCompte;
        if (statsConfig != null){
            statsConfig.setIdCompte(mIdCompte);
        }
    }

    public void setExtraTopMargin(int i){
        mExtraTopMargin = i;
    }

    /**
     * Holds the inner container whose children every bind replaces with a freshly built card.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;

        public ViewHolder(View v) {
            super(v);

            layout = (LinearLayout) v.findViewById(R.id.stats_mainlayout);
        }
    }
}
