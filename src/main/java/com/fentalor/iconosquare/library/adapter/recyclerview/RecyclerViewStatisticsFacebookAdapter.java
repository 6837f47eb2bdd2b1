/*
 * Turns a list of group wrappers, each pairing a group with its displayed stats, into statistics
 * cards. For each position the wrapper's stats are handed in order to one StatsConfigFacebook,
 * which builds a view per stat from the global period (falling back to "30D") and the isDataReady
 * flag. "Slider" groups become a tabbed pager with one page per built view; every other type
 * stacks the views in one card with an optional title, and its date controls stay hidden. The item
 * list starts empty and is replaced through setDatasetGroupStats; account id and competitor flag
 * are forwarded to StatsConfigFacebook and affect later binds.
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
import com.fentalor.iconosquare.library.adapter.viewpager.ViewPagerStatsGeneric;
import com.fentalor.iconosquare.library.models.base.DisplayedStatsFacebook;
import com.fentalor.iconosquare.library.models.base.GroupStatsFacebook;
import com.fentalor.iconosquare.library.stats.StatsConfigFacebook;
import com.fentalor.iconosquare.library.stats.wrapper.GroupStatsFacebookWrapper;
import com.fentalor.iconosquare.library.views.customViews.SlidingTabLayout;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.customViews.ViewPagerWrapContent;

import java.util.ArrayList;

public class RecyclerViewStatisticsFacebookAdapter extends RecyclerView.Adapter<RecyclerViewStatisticsFacebookAdapter.ViewHolder> {
    private final Context mContext;

    /**
     * Passed to every getStatView call, so stat views built before and after it changes can
     * differ.
     */
    private boolean isDataReady = false;
    private ArrayList<GroupStatsFacebook> mDataset;
    private ArrayList<GroupStatsFacebookWrapper> mDatasetGroupStats;
    private boolean mAddTitle = true;
    private boolean mIsCompetitor = false;
    private long mIdCompte;
    /**
     * Page to open on the next slider bind; -1 means none, and it is reset to -1 once applied.
     */
    public int mSliderPosition = -1;

    private StatsConfigFacebook statsConfigFacebook;

    /**
     * Top margin in pixels for the item at position 0 only; 0 or less means no extra margin.
     */
    private int mExtraTopMargin = 0;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;

        public ViewHolder(View v) {
            super(v);
            // The container inside the inflated item that each bind clears and refills.
            layout = (LinearLayout) v.findViewById(R.id.stats_recycler_layout);
        }
    }

    public boolean isDataReady() {
        return isDataReady;
    }

    public void setDataReady(boolean dataReady) {
        isDataReady = dataReady;
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public RecyclerViewStatisticsFacebookAdapter(Context context) {
        // The item list starts empty, so getItemCount returns 0 until setDatasetGroupStats
        // supplies wrappers.
        mContext = context;

        statsConfigFacebook = new StatsConfigFacebook(mContext);
        mDatasetGroupStats = new ArrayList<>();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.stats_mainlayout_facebook, parent, false);

        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final IconosquareApplication lMyApp = IconosquareApplication.from(mContext);
        final LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        // Positions index the wrapper list, not the list passed to setDataset.
        GroupStatsFacebookWrapper lWrapper = mDatasetGroupStats.get(position);

        GroupStatsFacebook groupStats = lWrapper.getGroupStats();
        // The returned config is not read in this method.
        groupStats.parseConfig();

        // replace view by corresponding component
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)holder.layout.getLayoutParams();
        // Position 0 gets the extra margin; all others are set to 0 explicitly because a recycled
        // holder keeps the margin from the item it last showed.
        marginLayoutParams.topMargin = (position == 0 && mExtraTopMargin > 0) ? mExtraTopMargin : 0;
        holder.layout.setLayoutParams(marginLayoutParams);

        switch (groupStats.getType()) {
            case "Slider":
                // The holder is always cleared; wrappers with no displayed stats leave it empty.
                holder.layout.removeAllViews();
                if (lWrapper.getDisplayedStats().size() > 0) {
                    // Inflating with the holder's container as root attaches the card to it, so
                    // the lookups below search inside that card.
                    layoutInflater.inflate(R.layout.stats_layout_white_nothing, holder.layout);
                    ArrayList<View> lListView = new ArrayList<>();
                    ArrayList<String> tabs = new ArrayList<>();
                    LinearLayout lStatsMainLayout = ((LinearLayout) holder.layout.findViewById(R.id.stats_mainlayout));
                    lStatsMainLayout.removeAllViews();

                    ArrayList<DisplayedStatsFacebook> lDisplayedStats = lWrapper.getDisplayedStats();
                    for (int i = 0; i < lDisplayedStats.size(); i++) {
                        DisplayedStatsFacebook stat = lDisplayedStats.get(i);

                        // In this branch mAddTitle is set but not read; it affects only later
                        // reads of the flag.
                        setAddTitle(true);

                        // Every stat in one bind gets the same period: the global period when it
                        // is non-null and non-empty, otherwise "30D"; e.g. a global "7D" gives
                        // "7D".
                        String period = "30D";
                        if (lMyApp.getSelectedGlobalPeriod() != null && !lMyApp.getSelectedGlobalPeriod().equals("")) {
                            period = lMyApp.getSelectedGlobalPeriod();
                        }
                        View lView = statsConfigFacebook.getStatView(RecyclerViewStatisticsFacebookAdapter.this, stat, isDataReady(), period);
                        // A null view drops both page and tab, keeping tabs aligned with pages;
                        // e.g. three stats with the middle view null give two pages titled by the
                        // first and third tabs.
                        if (lView != null) {
                            lListView.add(lView);
                            tabs.add(stat.getTab());
                        }
                    }

                    if (lListView.size() > 0) {

                        ViewPagerStatsGeneric lViewPagerAdapter = new ViewPagerStatsGeneric(mContext);
                        lViewPagerAdapter.setDataset(lListView);
                        lViewPagerAdapter.setTitles(tabs);

                        View rootView = layoutInflater.inflate(R.layout.stats_viewpager, null);

                        ViewPagerWrapContent viewPager = (ViewPagerWrapContent) rootView.findViewById(R.id.viewpager);
                        // The log segment of this name is always the literal "null" here, since no
                        // stat key is tracked.
                        viewPager.setName("name : " + groupStats.getTitle() + " - ID : " + groupStats.getId() + " Logname : " + null);

                        viewPager.setAdapter(lViewPagerAdapter);

                        // A pending slider position applies to the first slider bound after it is
                        // set and is then cleared.
                        if (mSliderPosition > -1) {
                            viewPager.setCurrentItem(mSliderPosition);
                            mSliderPosition = -1;
                        }

                        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.viewpager_tabs);
                        mSlidingTabLayout.setDistributeEvenly(true);
                        mSlidingTabLayout.setDividerColors(android.R.color.transparent);
                        mSlidingTabLayout.setCustomTabView(R.layout.stats_viewpager_tab, R.id.tab_title);
                        mSlidingTabLayout.setViewPager(viewPager);

                        // With no built views nothing is added and the slider card stays empty.
                        lStatsMainLayout.addView(rootView);
                    }
                }
                break;
            default:
                // Clearing first means a wrapper with no displayed stats leaves the item empty.
                holder.layout.removeAllViews();
                if (lWrapper.getDisplayedStats().size() > 0) {

                    // The card is inflated fresh on every bind, so views hidden by a previous
                    // bind never need to be restored.
                    layoutInflater.inflate(R.layout.stats_layout_white, holder.layout);

                    LinearLayout blockTitle = (LinearLayout) holder.layout.findViewById(R.id.block_title);
                    TextViewCustom lTitle = (TextViewCustom) holder.layout.findViewById(R.id.title);

                    ImageView lCTA = (ImageView) holder.layout.findViewById(R.id.stats_block_date_custom_cta);
                    TextViewCustom lPeriodText = (TextViewCustom) holder.layout.findViewById(R.id.stats_block_date_custom_text);

                    // The date button and period text start hidden, and nothing in this method
                    // shows them again.
                    lCTA.setVisibility(View.GONE);
                    lPeriodText.setVisibility(View.GONE);


                    LinearLayout lStatsMainLayout = ((LinearLayout) holder.layout.findViewById(R.id.stats_mainlayout));
                    lStatsMainLayout.removeAllViews();

                    View lView = null;

                    ArrayList<DisplayedStatsFacebook> lDisplayedStats = lWrapper.getDisplayedStats();
                    for (int i = 0; i < lDisplayedStats.size(); i++) {
                        DisplayedStatsFacebook stat = lDisplayedStats.get(i);

                        // Reset before each stat view is built; getStatView receives this adapter,
                        // so the flag read below is false only if it was cleared during that call.
                        setAddTitle(true);
                        String period = "30D";
                        if (lMyApp.getSelectedGlobalPeriod() != null && !lMyApp.getSelectedGlobalPeriod().equals("")) {
                            period = lMyApp.getSelectedGlobalPeriod();
                        }

                        // Each non-null view is appended below the previous ones in the card.
                        lView = statsConfigFacebook.getStatView(RecyclerViewStatisticsFacebookAdapter.this, stat, isDataReady(), period);

                        if (lView != null) {
                            lStatsMainLayout.addView(lView);
                        }


                        // The title is decided inside the loop, so the state after the last stat
                        // wins; e.g. if the flag is false after the first stat but true after the
                        // second, the title shows.
                        if (mAddTitle) {
                            blockTitle.setVisibility(View.VISIBLE);
                            lTitle.setVisibility(View.VISIBLE);
                            // A null or empty title hides the whole title block and logo even when
                            // titles are enabled.
                            if (groupStats.getTitle() != null && !groupStats.getTitle().equals("")) {
                                lTitle.setText(groupStats.getTitle());
                                lTitle.setVisibility(View.VISIBLE);
                                holder.layout.findViewById(R.id.logo_facebook).setVisibility(View.VISIBLE);
                            } else {
                                blockTitle.setVisibility(View.GONE);
                                lTitle.setText("");
                                lTitle.setVisibility(View.GONE);
                                holder.layout.findViewById(R.id.logo_facebook).setVisibility(View.GONE);
                            }
                        } else {
                            blockTitle.setVisibility(View.GONE);
                            lTitle.setVisibility(View.GONE);
                            holder.layout.findViewById(R.id.logo_facebook).setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts wrappers, matching the list onBindViewHolder indexes.
        return mDatasetGroupStats.size();
    }

    public ArrayList<GroupStatsFacebookWrapper> getDatasetGroupStats() {
        return mDatasetGroupStats;
    }

    /**
     * Replaces the list reference without notifying observers, so a RecyclerView shows the new
     * items only after a notify call.
     */
    public void setDatasetGroupStats(ArrayList<GroupStatsFacebookWrapper> datasetGroupStats) {
        mDatasetGroupStats = datasetGroupStats;
    }

    public void setDataset(ArrayList<GroupStatsFacebook> dataset) {
        mDataset = dataset;
    }

    public void setAddTitle(boolean addTitle){
        mAddTitle = addTitle;
    }

    /**
     * Stored here and forwarded to StatsConfigFacebook, which applies it to stat views built
     * afterwards.
     */
    public void setIsCompetitor(boolean isCompetitor){
        mIsCompetitor = isCompetitor;
        if (statsConfigFacebook != null){
            statsConfigFacebook.setIsCompetitor(mIsCompetitor);
        }
    }
    /**
     * Stored here and forwarded to StatsConfigFacebook for stat views built afterwards.
     */
    public void setIdCompte(long idCompte){
        mIdCompte = idCompte;
        if (statsConfigFacebook != null){
            statsConfigFacebook.setIdCompte(mIdCompte);
        }
    }

    public void setExtraTopMargin(int i){
        mExtraTopMargin = i;
    }
}
