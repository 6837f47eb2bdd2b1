/*
 * Shows one statistic in detail: a chart or best-time view on top and its values as a scrollable
 * table below. The "graph" extra picks the statistic, and the view is rebuilt each time the user
 * picks another period. onCreate checks that an account is logged in, reads the graph key, binds
 * the views and schedules displayData. displayData fixes the starting period, builds the period
 * grid for the graph's family and schedules refreshDisplayedData. refreshDisplayedData recreates
 * the chart, the stats widget and the table adapter for the current mGraph and mPeriod. mGraph is
 * assigned once in onCreate and never again, while mPeriod is rewritten on each tap in the grid.
 * For most graphs the chart and table are linked both ways: selecting a point marks and scrolls to
 * its row, and tapping a row highlights the point through the chart's own selection listener.
 */
package com.fentalor.iconosquare.app.statistics.instagram;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.adapter.grid.GridPeriodsAdapter;
import com.fentalor.iconosquare.library.adapter.grid.GridPeriodsHashtagAdapter;
import com.fentalor.iconosquare.library.adapter.grid.GridPeriodsPostDensityAdapter;
import com.fentalor.iconosquare.library.adapter.grid.GridPeriodsPostDistributionAdapter;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewDetailedGraphAdapter;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.listener.RecyclerItemClickListener;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.models.base.Hashtag;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.HorizontalStackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.LineChartDetail;
import com.fentalor.iconosquare.library.stats.chart.LineDataSet;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartDetail;
import com.fentalor.iconosquare.library.stats.hashtag.ComparedStats;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetAvgReachPostType;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetBestTimeToPost;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetBestTimeToPostStories;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetCommentHistory;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetCommunityStructure;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFilterImpactComments;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFilterImpactLikes;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFilterUsage;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFollowerGainLost;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFollowerGrowth;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFollowersAge;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFollowersLanguage;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFollowingGrowth;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetHashtagGrowth;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetHashtagGrowthCarousels;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetHashtagGrowthPhotos;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetHashtagGrowthPosts;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetHashtagGrowthVideos;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetLikeHistory;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetPostDensity;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetPostDistribution;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetPostHistory;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetProfileActivityReachHistory;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetReachHistory;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetSavesHistory;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetStoriesAvgReachImpByType;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetStoriesHistory;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetStoriesReachImpHistory;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetViewsHistory;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.BestTimeV2View;
import com.fentalor.iconosquare.library.views.customViews.BestTimeView;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All state lives in the view and key fields below; the chart fields are replaced on every
 * refresh, the others are bound once in onCreate.
 */
public class GraphDetailActivity extends GenericActivity {

    /**
     * Line chart for the line-style graphs, replaced by a new instance on each refresh. The row
     * tap handlers read this field rather than a local, so at tap time they always reach the chart
     * built by the latest refresh.
     */
    LineChartDetail mLineChart;
    /**
     * Vertical bar chart for the bar-style graphs; like mLineChart it is recreated per refresh and
     * read by the row handlers only when a row is tapped.
     */
    StackedBarChartDetail mBarChart;
    /**
     * Horizontal bar chart, used only by the follower language and age graphs, neither of which
     * installs a selection listener.
     */
    HorizontalStackedBarChart mBarChartHZ;
    /**
     * Period picker. displayData sets its column count to the length of the chosen period list, so
     * every period fits on one row; the click handler's loop over visible children depends on
     * that.
     */
    GridView mPeriods;
    /**
     * Concrete type depends on the graph family: post density, post distribution, hashtag or the
     * general date adapter, as chosen in displayData.
     */
    BaseAdapter mGridPeriodsAdapter;
    TextViewCustom mTitle;
    TextViewCustom mPeriodLabel;
    /**
     * Evolution text handed to several widgets. Many cases hide it with GONE or INVISIBLE and no
     * case sets it visible again; since mGraph never changes, each refresh reapplies the same
     * visibility.
     */
    TextViewCustom mEvol;
    /**
     * Holds the graph area's content (a chart, or a text line plus a best-time view); every case
     * empties it and adds new views, so only the latest refresh's content is shown.
     */
    LinearLayout mWrapperGraph;
    /**
     * Holds the single RecyclerView table; cleared and refilled by every case that builds a table.
     */
    LinearLayout mWrapperTable;

    /**
     * Graph key from the "graph" extra. It stays empty when the extra is absent, and every method
     * tests for null or empty before switching on it, so a missing key only leads to a log line.
     */
    String mGraph = "";
    /**
     * Starting value only; displayData always overwrites it before the first refresh, either with
     * a fixed distribution period or with the app's selected global period.
     */
    String mPeriod = "30D";



    /**
     * Milliseconds, used twice: as the fade length in hideData and showData, and as the delay
     * displayData waits before the first refreshDisplayedData.
     */
    private static final int ANIMATION_DURATION = 100;

    /**
     * Validates the session, reads the graph key, binds views, defers the first display, logs the
     * screen and wires the header; without a usable account it routes to MainActivity instead and
     * binds nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById below, since every bound field comes
        // from it.
        setContentView(R.layout.activity_graph_detail);

        final IconosquareApplication application = IconosquareApplication.from(this);
        // An account counts as usable only when one is present and its id is not 0; any other
        // state takes the else branch, where no field is bound and nothing is scheduled.
        if(application.getCompte() != null && application.getCompte().getId() != 0) {

            Intent i2 = getIntent();
            // Without the extra mGraph stays "". getStringExtra also returns null when the extra
            // holds a non-String value, which is why later checks test for null as well as empty.
            if (i2.hasExtra("graph")) {
                mGraph = i2.getStringExtra("graph");
            }

            // Views are bound only on this branch. displayData and refreshDisplayedData use these
            // fields unguarded, which works because they are only scheduled from here.
            mPeriods = (GridView)findViewById(R.id.periods);
            mTitle = (TextViewCustom)findViewById(R.id.title);
            mPeriodLabel = (TextViewCustom)findViewById(R.id.period);
            mEvol = (TextViewCustom) findViewById(R.id.evol);
            mWrapperGraph = (LinearLayout)findViewById(R.id.wrapper_graph);
            mWrapperTable = (LinearLayout)findViewById(R.id.wrapper_table);

            // displayData runs 50 ms later on the main looper rather than inline. Everything
            // below, including tracking, logging and the avatar load, therefore happens before the
            // period grid is built.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayData();
                }
            }, 50);


            // Both the screen name and the web log fall back to "unknown" when no graph key was
            // supplied, so an empty key never produces a blank name.
            Tracking.doScreenTracking(GraphDetailActivity.this, "graphDetail - " + (mGraph != null && !mGraph.equals("") ? mGraph : "unknown"));
            Weblogs weblogs = IconosquareApplication.from(GraphDetailActivity.this).getWeblogs();
            HashMap<String, String> details = new HashMap<>();
            // The graph key goes under "graphDetailInstagram"; the period taps in displayData log
            // under the same event names but use "period" as the detail key.
            details.put("graphDetailInstagram",  (mGraph != null && !mGraph.equals("") ? mGraph : "unknown"));
            weblogs.addLog(weblogs.createFullLog("detailChart", "openDetailChart", details));

            // Loads the account photo into the header avatar, center-cropped and then clipped to a
            // circle by Glide's request options.
            Glide.with(GraphDetailActivity.this).load(IconosquareApplication.from(this).getCompte().getPhoto())
                    .apply(new RequestOptions().centerCrop().circleCrop())
                    .into((ImageView)findViewById(R.id.menu_top_avatar));
            ((ImageView)findViewById(R.id.avatar_compte_type)).setImageResource(Compte.getImageResourceForIdTypeAccount(IconosquareApplication.from(this).getCompte().getTypeAccount()));
            // The header back arrow does exactly what the system back button does.
            findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GraphDetailActivity.this.onBackPressed();
                }
            });
        }
        else
        {
            // No usable account: MainActivity is opened through Router and this screen never
            // builds its graph.
            new Router(this).changeActivity(MainActivity.class, true, true);
        }
    }

    /**
     * Sets up the period picker for the graph's family and then schedules the first refresh. With
     * no graph key it skips the picker entirely but still schedules the refresh, which then only
     * logs.
     */
    protected void displayData(){
        // The picker and its listener are created only for a non-empty key; the delayed refresh
        // below sits outside this block on purpose of running either way.
        if(mGraph != null && !mGraph.equals("")) {
            final IconosquareApplication application = IconosquareApplication.from(this);
            // Picks the starting period. The three post distribution graphs start on the period
            // named by their suffix: "Post_distribution_month" starts on "Monthly". Every other
            // graph starts on the app-wide selected period.
            switch (mGraph)
            {
                case "Post_distribution_year":
                    mPeriod = "Yearly";
                    break;
                case "Post_distribution_month":
                    mPeriod = "Monthly";
                    break;
                case "Post_distribution_week":
                    mPeriod = "Weekly";
                    break;
                default:
                    mPeriod = application.getSelectedGlobalPeriod();
                    break;
            }
            // Chooses the picker adapter by family. Each case sets numColumns to the length of its
            // own period list, so the cells form one row; with 6 periods the grid gets 6 columns.
            switch (mGraph)
            {
                // Post history and both post density graphs use the full date list,
                // Date.GLOBAL_DATE_PICKER_DATES_EVER, with the post density adapter.
                case "Post_history":
                case "Post_density_hour":
                case "Post_density_day":
                    mPeriods.setNumColumns(Date.GLOBAL_DATE_PICKER_DATES_EVER.length);
                    mGridPeriodsAdapter = new GridPeriodsPostDensityAdapter(this, mPeriod);
                    break;

                // The three distribution graphs share one adapter and the StatsConfig distribution
                // period list; mPeriod was already set to Weekly, Monthly or Yearly above.
                case "Post_distribution_week":
                case "Post_distribution_month":
                case "Post_distribution_year":
                    mPeriods.setNumColumns(StatsConfig.PERIOD_ALL_POST_DISTRIBUTION.length);
                    mGridPeriodsAdapter = new GridPeriodsPostDistributionAdapter(this, mPeriod);
                    break;
                // All hashtag graphs use the hashtag period list, including the four compare keys,
                // although refreshDisplayedData hides the grid again for those.
                case "Hashtag_growth":
                case "Hashtag_videos_growth":
                case "Hashtag_posts_growth":
                case "Hashtag_photos_growth":
                case "Hashtag_carousels_growth":
                case "Hashtag_compare_growth":
                case "Hashtag_compare_poston":
                case "Hashtag_compare_likes":
                case "Hashtag_compare_comments":
                    mPeriods.setNumColumns(StatsConfig.PERIOD_ALL_HASHTAG_DETAIL.length);
                    mGridPeriodsAdapter = new GridPeriodsHashtagAdapter(this, mPeriod);
                    break;
                // Everything else, including follower, competitor and business graphs, uses the
                // standard Date.GLOBAL_DATE_PICKER_DATES list.
                default:
                    mPeriods.setNumColumns(Date.GLOBAL_DATE_PICKER_DATES.length);
                    mGridPeriodsAdapter = new GridPeriodsAdapter(this, mPeriod);
                    break;
            }
            // The adapter receives mPeriod at construction, so the starting period can be marked
            // in the grid before any tap.
            mPeriods.setAdapter(mGridPeriodsAdapter);
            // A tap makes the tapped cell the only selected one, logs the chosen label and redraws
            // the detail with it.
            mPeriods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // getChildAt indexes the on-screen children, not adapter positions; the two
                    // line up here only because every period is laid out in the single row sized
                    // above.
                    for (int i = 0; i < adapterView.getCount(); i++) {
                        if (i != position) {
                            LinearLayout l = (LinearLayout) adapterView.getChildAt(i);
                            ((TextViewCustom) l.findViewById(R.id.text)).setTextColor(ContextCompat.getColor(view.getContext(), R.color.v2bb_dark_grey_darker));
                            // INVISIBLE rather than GONE keeps each cell's indicator space, so
                            // cells do not change size when the selection moves.
                            l.findViewById(R.id.selected).setVisibility(View.INVISIBLE);
                        }
                    }
                    // The tapped cell gets the accent colour and a visible indicator after all
                    // other cells were reset to dark grey, so exactly one cell looks selected.
                    TextViewCustom t = (TextViewCustom) view.findViewById(R.id.text);
                    t.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorAccent));
                    view.findViewById(R.id.selected).setVisibility(View.VISIBLE);

                    Weblogs weblogs = IconosquareApplication.from(GraphDetailActivity.this).getWeblogs();
                    HashMap<String, String> details = new HashMap<>();
                    // The logged period is the cell's visible label, the same text that becomes
                    // mPeriod below.
                    details.put("period", t.getText().toString());
                    weblogs.addLog(weblogs.createFullLog("detailChart", "openDetailChart", details));

                    // The period key is taken from the cell's text, so the labels the grid
                    // adapters show must be the same strings that StatsConfig.getPeriodText and
                    // the widgets accept as period keys.
                    mPeriod = t.getText().toString();
                    // The redraw runs immediately on the tap, without the delay used for the first
                    // display.
                    refreshDisplayedData();
                }
            });
        }
        // Scheduled for every graph key, even an empty one, ANIMATION_DURATION ms after the picker
        // was set up; refreshDisplayedData itself decides between building a graph and logging.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshDisplayedData();
            }
        }, ANIMATION_DURATION);
    }

    /**
     * Only writes a log line naming the graph key. Nothing is shown to the user, so an empty or
     * unknown key leaves the graph and table areas with whatever they held before.
     */
    protected void addNoDataMessages(){
        Str.Log("NO DATA GRAPH " + mGraph);
    }

    /**
     * Rebuilds the whole detail for mGraph at mPeriod. It fades the areas out, updates the period
     * label, then runs the one case that recreates chart, widget, table and listeners, and fades
     * back in. Called once after the initial delay and again on every period tap; each call
     * creates new views and replaces the old ones in both wrappers.
     */
    protected void refreshDisplayedData(){
        if(mGraph != null && !mGraph.equals("")) {
            // Starts the fade-out before the content is swapped; the animations run on their own,
            // so the code below keeps building meanwhile.
            hideData();

            // Set before the switch, so even cases that later hide the label still update its
            // text.
            mPeriodLabel.setText(StatsConfig.getPeriodText(this, mPeriod));

            // Line and bar charts are 200 dp tall and match the parent's width;
            // Views.convertDpToPx turns the 200 dp into pixels for the current screen density.
            int height = Views.convertDpToPx(200, this);

            // params and params1 describe the same size; cases use one or the other with the same
            // result. params is final but no listener reads it.
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
            ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
            RecyclerView.LayoutParams params2 = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.MATCH_PARENT);


            final IconosquareApplication application = IconosquareApplication.from(this);
            // Each case follows one order: title, new chart, widget with period, run(), chart into
            // mWrapperGraph, new RecyclerView whose adapter is fed the widget's tableData, table
            // into mWrapperTable, then listeners. tableData is read only after run(), so moving
            // setDataset above run() would hand the adapter the field as it stood before the
            // widget ran. Local names carry case suffixes because all cases share one switch block
            // scope.
            switch (mGraph) {
                // Follower count as a line chart; the only case that can show a competitor's
                // account instead of the logged-in one.
                case "Follower_growth":
                    // Titles for the classic graphs come from the displayed-stats DAO, looked up
                    // by the same key as the case label.
                    mTitle.setText(application.getDatabase().getDisplayedStatsDAO().getTextFromKey("Follower_growth"));

                    mLineChart = new LineChartDetail(this);
                    mLineChart.setLayoutParams(params);
                    // Touch is enabled so points can be selected; the selection listener below
                    // depends on it.
                    mLineChart.setTouchEnabled(true);

                    // The widget writes into mLineChart and mEvol; the two nulls fill constructor
                    // slots this screen does not use.
                    final WidgetFollowerGrowth widgetFrGr = new WidgetFollowerGrowth(this, mLineChart, null, null, mEvol);
                    widgetFrGr.setPeriod(mPeriod);

                    Intent intent = getIntent();
                    // An "idCompet" extra switches the widget to that competitor's account id and
                    // hides the period grid, so the chart keeps the period of this first refresh.
                    // Long.parseLong throws NumberFormatException if the extra is null or not a
                    // decimal number.
                    if(intent != null && intent.hasExtra("idCompet")){
                        widgetFrGr.setIsCompetitor(true);
                        widgetFrGr.setIdCompte(Long.parseLong(intent.getStringExtra("idCompet")));
                        mPeriods.setVisibility(View.GONE);
                    }

                    // run() comes after setPeriod and the competitor setters, so it sees all of
                    // them.
                    widgetFrGr.run();


                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mLineChart);

                    // Declared final so the chart listener below can scroll it; setHasFixedSize
                    // tells RecyclerView that item changes do not alter its own size.
                    final RecyclerView mRecyclerView = new RecyclerView(this);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    mRecyclerView.setHasFixedSize(true);
                    mRecyclerView.setLayoutManager(layoutManager);

                    // The adapter is keyed by the same graph name as the case, and gets the
                    // widget's tableData only after run() above.
                    final RecyclerViewDetailedGraphAdapter mAdapter = new RecyclerViewDetailedGraphAdapter(this, "Follower_growth");
                    mAdapter.setDataset(widgetFrGr.tableData);
                    mRecyclerView.setAdapter(mAdapter);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView);

                    // Selecting a point marks and scrolls to the matching table row and draws a
                    // circled marker on it. Chart x maps to row x + 1: the point at x = 3 selects
                    // row 4, and tapping row 4 highlights x = 3 again, so row 0 has no point of
                    // its own.
                    mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            // The cast truncates a fractional x; a point at x = 2.0 gives pos 3.
                            int pos = (int) entry.getX() + 1;
                            List<Entry> entries = new ArrayList<Entry>();
                            entries.add(entry);
                            // The marker is a separate one-entry data set with a 6-unit circle and
                            // a 4-unit hole, in the main blue; it reuses the selected entry so it
                            // sits exactly on the point.
                            LineDataSet auxLineGraphSelected = new LineDataSet(entries, "Followers_selected");
                            auxLineGraphSelected.setDrawCircles(true);
                            auxLineGraphSelected.setDrawCircleHole(true);
                            auxLineGraphSelected.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_blue_main));
                            auxLineGraphSelected.setCircleHoleRadius(4);
                            auxLineGraphSelected.setCircleRadius(6);

                            // setSelectedPosition followed by notifyItemChanged redraws only the
                            // newly selected row.
                            mAdapter.setSelectedPosition(pos);
                            mAdapter.notifyItemChanged(pos);

                            // The widget's data holds one base series, so a count of 2 means an
                            // earlier marker is still present; removing index 1 first keeps at
                            // most one marker on the chart.
                            if(widgetFrGr.mLineData.getDataSetCount() == 2) widgetFrGr.mLineData.removeDataSet(1);

                            // Scrolling happens before the marker is added, so the table moves
                            // even if adding the marker set were to fail.
                            mRecyclerView.scrollToPosition(pos);

                            widgetFrGr.mLineData.addDataSet(auxLineGraphSelected);
                            // setData with the same LineData object makes the chart pick up the
                            // newly added marker set.
                            mLineChart.setData(widgetFrGr.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            // Clearing the selection drops the marker set under the same two-set
                            // rule, leaving only the base series.
                            if(widgetFrGr.mLineData.getDataSetCount() == 2) widgetFrGr.mLineData.removeDataSet(1);
                        }
                    });

                    // Row taps call highlightValue with callListener true, so onValueSelected
                    // above runs and does the row marking, scrolling and marker drawing. Row 0
                    // maps to x = -1.
                    mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            mLineChart.highlightValue(position - 1, 0, true);
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Following count line chart, wired like Follower_growth but without the
                // competitor branch.
                case "Followings_growth":
                    mTitle.setText(application.getDatabase().getDisplayedStatsDAO().getTextFromKey("Followings_growth"));

                    mLineChart = new LineChartDetail(this);
                    mLineChart.setLayoutParams(params);
                    mLineChart.setTouchEnabled(true);

                    // final so both listeners can reach its mLineData after this method returns.
                    final WidgetFollowingGrowth widgetFgGr = new WidgetFollowingGrowth(this, mLineChart, null, null, mEvol);
                    widgetFgGr.setPeriod(mPeriod);
                    // No setter follows setPeriod here, so run() sees only the period.
                    widgetFgGr.run();


                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mLineChart);

                    // Second set of locals, named with a 2 because the switch cases share one
                    // scope.
                    final RecyclerView mRecyclerView2 = new RecyclerView(this);
                    LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
                    mRecyclerView2.setHasFixedSize(true);
                    mRecyclerView2.setLayoutManager(layoutManager2);

                    final RecyclerViewDetailedGraphAdapter mAdapter2 = new RecyclerViewDetailedGraphAdapter(this, "Followings_growth");
                    mAdapter2.setDataset(widgetFgGr.tableData);
                    mRecyclerView2.setAdapter(mAdapter2);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView2);

                    // Same x to x + 1 mapping and single-marker rule as the follower case; only
                    // the marker label differs, "Followings_selected".
                    mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            List<Entry> entries = new ArrayList<Entry>();
                            entries.add(entry);
                            LineDataSet auxLineGraphSelected = new LineDataSet(entries, "Followings_selected");
                            auxLineGraphSelected.setDrawCircles(true);
                            auxLineGraphSelected.setDrawCircleHole(true);
                            auxLineGraphSelected.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_blue_main));
                            auxLineGraphSelected.setCircleHoleRadius(4);
                            auxLineGraphSelected.setCircleRadius(6);

                            mAdapter2.setSelectedPosition(pos);
                            mAdapter2.notifyItemChanged(pos);

                            // One base series in this widget's data, so index 1 is the marker
                            // slot.
                            if(widgetFgGr.mLineData.getDataSetCount() == 2) widgetFgGr.mLineData.removeDataSet(1);

                            mRecyclerView2.scrollToPosition(pos);

                            widgetFgGr.mLineData.addDataSet(auxLineGraphSelected);
                            mLineChart.setData(widgetFgGr.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if(widgetFgGr.mLineData.getDataSetCount() == 2) widgetFgGr.mLineData.removeDataSet(1);
                        }
                    });

                    // A tap on row n highlights x = n - 1, which in turn fires the selection
                    // listener above.
                    mRecyclerView2.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView2, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            mLineChart.highlightValue(position - 1, 0, true);
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Gains and losses as a stacked bar chart. mEvol is made INVISIBLE, which keeps
                // its layout space, rather than GONE.
                case  "Gained_lost_followers":
                    mTitle.setText(application.getDatabase().getDisplayedStatsDAO().getTextFromKey("Gained_lost_followers"));
                    mEvol.setVisibility(View.INVISIBLE);
                    mBarChart = new StackedBarChartDetail(this);
                    // Uses params1, which has the same size as params.
                    mBarChart.setLayoutParams(params1);
                    mBarChart.setTouchEnabled(true);

                    // The widget takes the chart and two nulls; there is no evolution text for
                    // this graph.
                    final WidgetFollowerGainLost widgetFlGl = new WidgetFollowerGainLost(this, mBarChart, null, null);
                    widgetFlGl.setPeriod(mPeriod);
                    widgetFlGl.run();
                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mBarChart);

                    final RecyclerView mRecyclerView3 = new RecyclerView(this);
                    LinearLayoutManager layoutManager3 = new LinearLayoutManager(this);
                    mRecyclerView3.setHasFixedSize(true);
                    mRecyclerView3.setLayoutManager(layoutManager3);

                    final RecyclerViewDetailedGraphAdapter mAdapter3 = new RecyclerViewDetailedGraphAdapter(this, "Gained_lost_followers");
                    mAdapter3.setDataset(widgetFlGl.tableData);
                    mRecyclerView3.setAdapter(mAdapter3);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView3);

                    // Bar selection only marks and scrolls the table; no marker data set is added
                    // for bars, so there is nothing to remove in onNothingSelected.
                    mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            // Same x + 1 offset as the line charts: bar x = 0 selects row 1.
                            int pos = (int) entry.getX() + 1;
                            mAdapter3.setSelectedPosition(pos);
                            mAdapter3.notifyItemChanged(pos);

                            mRecyclerView3.scrollToPosition(pos);
                        }

                        @Override
                        public void onNothingSelected() {

                        }
                    });

                    // Row position minus one is passed without a lower bound, so row 0 requests
                    // bar x = -1.
                    mRecyclerView3.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView3, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            mBarChart.highlightValue(position - 1, 0,true);
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Bar chart without any period: the widget gets no setPeriod call, and both the
                // period grid and its label are hidden further down.
                case "Community_structure":
                    mTitle.setText(application.getDatabase().getDisplayedStatsDAO().getTextFromKey("Community_structure"));
                    mEvol.setVisibility(View.INVISIBLE);
                    mBarChart = new StackedBarChartDetail(this);
                    mBarChart.setLayoutParams(params1);
                    mBarChart.setTouchEnabled(true);

                    // Five nulls fill constructor slots this screen does not use; only the bar
                    // chart is supplied.
                    final WidgetCommunityStructure widgetCommunityStructure = new WidgetCommunityStructure(this, mBarChart, null, null, null, null, null);
                    widgetCommunityStructure.run();
                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mBarChart);

                    final RecyclerView mRecyclerView4 = new RecyclerView(this);
                    LinearLayoutManager layoutManager4 = new LinearLayoutManager(this);
                    mRecyclerView4.setHasFixedSize(true);
                    mRecyclerView4.setLayoutManager(layoutManager4);

                    final RecyclerViewDetailedGraphAdapter mAdapter4 = new RecyclerViewDetailedGraphAdapter(this, "Community_structure");
                    mAdapter4.setDataset(widgetCommunityStructure.tableData);
                    mRecyclerView4.setAdapter(mAdapter4);

                    // Hidden after the adapter is set but before the table is shown; since every
                    // refresh runs this case again, they stay hidden.
                    mPeriods.setVisibility(View.GONE);
                    mPeriodLabel.setVisibility(View.GONE);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView4);

                    // Unlike the other bar cases there is no +1 offset: bar x = 2 selects row 2.
                    mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX();
                            mAdapter4.setSelectedPosition(pos);
                            mAdapter4.notifyItemChanged(pos);
                            mRecyclerView4.scrollToPosition(pos);
                        }

                        @Override
                        public void onNothingSelected() {

                        }
                    });

                    mRecyclerView4.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView4, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // A tap on the last row is ignored; with 5 rows, rows 0 to 3 highlight
                            // bars 0 to 3 and row 4 does nothing. getAdapter() is read at tap
                            // time.
                            if (position != mRecyclerView4.getAdapter().getItemCount() - 1) mBarChart.highlightValue(position, 0,true);
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Like count as a line chart. mEvol is passed to the widget but hidden with GONE
                // just before.
                case "Like_history":
                    mTitle.setText(application.getDatabase().getDisplayedStatsDAO().getTextFromKey("Like_history"));

                    mLineChart = new LineChartDetail(this);
                    mLineChart.setLayoutParams(params);
                    mLineChart.setTouchEnabled(true);
                    mEvol.setVisibility(View.GONE);

                    // Same constructor shape as the follower widget: chart, two nulls, evolution
                    // text.
                    final WidgetLikeHistory widgetLH = new WidgetLikeHistory(this, mLineChart, null, null, mEvol);
                    widgetLH.setPeriod(mPeriod);
                    widgetLH.run();

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mLineChart);

                    final RecyclerView mRecyclerView5 = new RecyclerView(this);
                    LinearLayoutManager layoutManager5 = new LinearLayoutManager(this);
                    mRecyclerView5.setHasFixedSize(true);
                    mRecyclerView5.setLayoutManager(layoutManager5);

                    final RecyclerViewDetailedGraphAdapter mAdapter5 = new RecyclerViewDetailedGraphAdapter(this, "Like_history");
                    mAdapter5.setDataset(widgetLH.tableData);
                    mRecyclerView5.setAdapter(mAdapter5);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView5);

                    // Same x + 1 mapping and single-marker rule as the follower case, with a red
                    // marker labelled "Likes_selected".
                    mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            List<Entry> entries = new ArrayList<>();
                            entries.add(entry);
                            LineDataSet auxLineGraphSelected = new LineDataSet(entries, "Likes_selected");
                            auxLineGraphSelected.setDrawCircles(true);
                            auxLineGraphSelected.setDrawCircleHole(true);
                            auxLineGraphSelected.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_red_main));
                            auxLineGraphSelected.setCircleHoleRadius(4);
                            auxLineGraphSelected.setCircleRadius(6);

                            mAdapter5.setSelectedPosition(pos);
                            mAdapter5.notifyItemChanged(pos);
                            // One base series, so a second set can only be the previous marker.
                            if(widgetLH.mLineData.getDataSetCount() == 2) widgetLH.mLineData.removeDataSet(1);

                            mRecyclerView5.scrollToPosition(pos);

                            widgetLH.mLineData.addDataSet(auxLineGraphSelected);
                            mLineChart.setData(widgetLH.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if(widgetLH.mLineData.getDataSetCount() == 2) widgetLH.mLineData.removeDataSet(1);
                        }
                    });

                    mRecyclerView5.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView5, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Any NullPointerException thrown while highlighting is discarded, so
                            // such a tap then changes nothing on screen.
                            try {
                                mLineChart.highlightValue(position - 1, 0, true);
                            }
                            catch (NullPointerException ignored){}
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Comment count as a line chart, wired like Like_history.
                case "Comment_history":
                    mTitle.setText(application.getDatabase().getDisplayedStatsDAO().getTextFromKey("Comment_history"));

                    mLineChart = new LineChartDetail(this);
                    mLineChart.setLayoutParams(params);
                    mLineChart.setTouchEnabled(true);
                    mEvol.setVisibility(View.GONE);

                    // Built after mEvol was hidden; the widget still receives it as a target.
                    final WidgetCommentHistory widgetCH = new WidgetCommentHistory(this, mLineChart, null, null, mEvol);
                    widgetCH.setPeriod(mPeriod);
                    widgetCH.run();
                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mLineChart);

                    final RecyclerView mRecyclerView6 = new RecyclerView(this);
                    LinearLayoutManager layoutManager6 = new LinearLayoutManager(this);
                    mRecyclerView6.setHasFixedSize(true);
                    mRecyclerView6.setLayoutManager(layoutManager6);

                    final RecyclerViewDetailedGraphAdapter mAdapter6 = new RecyclerViewDetailedGraphAdapter(this, "Comment_history");
                    mAdapter6.setDataset(widgetCH.tableData);
                    mRecyclerView6.setAdapter(mAdapter6);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView6);

                    // Marker is green and labelled "Comments_selected"; mapping and removal rule
                    // as above.
                    mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            List<Entry> entries = new ArrayList<>();
                            entries.add(entry);
                            LineDataSet auxLineGraphSelected = new LineDataSet(entries, "Comments_selected");
                            auxLineGraphSelected.setDrawCircles(true);
                            auxLineGraphSelected.setDrawCircleHole(true);
                            auxLineGraphSelected.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_green_main));
                            auxLineGraphSelected.setCircleHoleRadius(4);
                            auxLineGraphSelected.setCircleRadius(6);

                            mAdapter6.setSelectedPosition(pos);
                            mAdapter6.notifyItemChanged(pos);
                            if(widgetCH.mLineData.getDataSetCount() == 2) widgetCH.mLineData.removeDataSet(1);

                            mRecyclerView6.scrollToPosition(pos);

                            widgetCH.mLineData.addDataSet(auxLineGraphSelected);
                            mLineChart.setData(widgetCH.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if(widgetCH.mLineData.getDataSetCount() == 2) widgetCH.mLineData.removeDataSet(1);
                        }
                    });

                    mRecyclerView6.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView6, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Only NullPointerException is caught here; other exceptions from
                            // highlighting still propagate.
                            try {
                                mLineChart.highlightValue(position - 1, 0, true);
                            }
                            catch (NullPointerException ignored){}
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Shows a text line above a BestTimeV2View instead of a chart. There is no chart,
                // so no selection listeners connect the graph area to the table.
                case "Best_time_to_post":
                    mTitle.setText(application.getDatabase().getDisplayedStatsDAO().getTextFromKey("Best_time_to_post"));
                    BestTimeV2View btbV2V = new BestTimeV2View(this);

                    TextViewCustom graphTextBTB = new TextViewCustom(this);
                    graphTextBTB.setTextColor(ContextCompat.getColor(this, R.color.v2bb_dark_grey_darker));
                    // Full width, wrapped height and the default margin on all four sides, so the
                    // text does not touch the screen edges.
                    LinearLayout.LayoutParams btbparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    int margin = getResources().getDimensionPixelSize(R.dimen.v2bb_margin_default);
                    btbparams.setMargins(margin, margin, margin, margin);
                    graphTextBTB.setLayoutParams(btbparams);

                    mEvol.setVisibility(View.GONE);
                    // The widget writes into both the view and the text line passed in.
                    final WidgetBestTimeToPost widgetBTB = new WidgetBestTimeToPost(this, btbV2V, graphTextBTB);
                    widgetBTB.setPeriod(mPeriod);
                    widgetBTB.run();
                    mWrapperGraph.removeAllViews();
                    // The text is added first, so it precedes the view inside the wrapper.
                    mWrapperGraph.addView(graphTextBTB);
                    mWrapperGraph.addView(btbV2V);

                    final RecyclerView mRecyclerViewBTB = new RecyclerView(this);
                    LinearLayoutManager layoutManagerBTB = new LinearLayoutManager(this);
                    mRecyclerViewBTB.setHasFixedSize(true);
                    mRecyclerViewBTB.setLayoutManager(layoutManagerBTB);

                    // Keyed "Best_time_to_post"; the stories case below reuses this same key.
                    final RecyclerViewDetailedGraphAdapter mAdapterBTB = new RecyclerViewDetailedGraphAdapter(this, "Best_time_to_post");
                    mAdapterBTB.setDataset(widgetBTB.tableData);
                    mRecyclerViewBTB.setAdapter(mAdapterBTB);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerViewBTB);

                    break;
                // Stories variant. Its title comes from the Instagram Business stats DAO, the text
                // line keeps default layout params with no margins, the table reuses the
                // "Best_time_to_post" adapter key, and setHasFixedSize is not set.
                case "Best_time_to_post_stories":
                    mTitle.setText(application.getDatabase().getDisplayedStatsInstagramBusinessDAO().getTextFromKey("Best_time_to_post_stories"));
                    BestTimeV2View btsV2V = new BestTimeV2View(this);
                    TextViewCustom graphTextBTS = new TextViewCustom(this);
                    graphTextBTS.setTextColor(ContextCompat.getColor(this, R.color.v2bb_dark_grey_darker));
                    mEvol.setVisibility(View.GONE);
                    // Widget for stories takes the same view and text pair as
                    // WidgetBestTimeToPost.
                    final WidgetBestTimeToPostStories widgetBTS = new WidgetBestTimeToPostStories(this, btsV2V, graphTextBTS);
                    widgetBTS.setPeriod(mPeriod);
                    widgetBTS.run();
                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(graphTextBTS);
                    mWrapperGraph.addView(btsV2V);
                    final RecyclerView mRecyclerViewBTS = new RecyclerView(this);
                    mRecyclerViewBTS.setLayoutManager(new LinearLayoutManager(this));
                    // The adapter key is "Best_time_to_post", not the stories key, so its rows are
                    // laid out as for the regular best-time graph.
                    final RecyclerViewDetailedGraphAdapter mAdapterBTS = new RecyclerViewDetailedGraphAdapter(this, "Best_time_to_post");
                    mAdapterBTS.setDataset(widgetBTS.tableData);
                    mRecyclerViewBTS.setAdapter(mAdapterBTS);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerViewBTS);
                    break;
                // Reuses WidgetBestTimeToPost with the older BestTimeView, so that widget's
                // constructor accepts either view type; title and adapter are keyed
                // "Posting_habits".
                case "Posting_habits":
                    mTitle.setText(application.getDatabase().getDisplayedStatsDAO().getTextFromKey("Posting_habits"));
                    BestTimeView btbV1 = new BestTimeView(this);
                    TextViewCustom graphTextPH = new TextViewCustom(this);
                    graphTextPH.setTextColor(ContextCompat.getColor(this, R.color.v2bb_dark_grey_darker));
                    // Same margin setup as the best-time case, with its own locals since the cases
                    // share one scope.
                    LinearLayout.LayoutParams pHparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    int margin2 = getResources().getDimensionPixelSize(R.dimen.v2bb_margin_default);
                    pHparams.setMargins(margin2, margin2, margin2, margin2);
                    graphTextPH.setLayoutParams(pHparams);

                    mEvol.setVisibility(View.GONE);
                    // Same widget class as Best_time_to_post; only the view it draws into differs.
                    final WidgetBestTimeToPost widgetPH = new WidgetBestTimeToPost(this, btbV1, graphTextPH);
                    widgetPH.setPeriod(mPeriod);
                    widgetPH.run();
                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(graphTextPH);
                    mWrapperGraph.addView(btbV1);

                    final RecyclerView mRecyclerViewPH = new RecyclerView(this);
                    LinearLayoutManager layoutManagerPH = new LinearLayoutManager(this);
                    mRecyclerViewPH.setHasFixedSize(true);
                    mRecyclerViewPH.setLayoutManager(layoutManagerPH);

                    final RecyclerViewDetailedGraphAdapter mAdapterPH = new RecyclerViewDetailedGraphAdapter(this, "Posting_habits");
                    mAdapterPH.setDataset(widgetPH.tableData);
                    mRecyclerViewPH.setAdapter(mAdapterPH);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerViewPH);
                    break;
                // Bar chart from WidgetFilterImpactLikes, wired with table selection like the
                // other bar cases.
                case "Filter_impact_Likes":
                    mTitle.setText(application.getDatabase().getDisplayedStatsDAO().getTextFromKey("Filter_impact_Likes"));
                    mBarChart = new StackedBarChartDetail(this);
                    mBarChart.setLayoutParams(params);
                    mBarChart.setTouchEnabled(true);

                    mEvol.setVisibility(View.GONE);
                    // This widget takes only the chart; there is no evolution text and mEvol is
                    // hidden.
                    final WidgetFilterImpactLikes widgetFIL = new WidgetFilterImpactLikes(this, mBarChart);
                    widgetFIL.setPeriod(mPeriod);
                    widgetFIL.run();
                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mBarChart);

                    final RecyclerView mRecyclerViewFIL = new RecyclerView(this);
                    LinearLayoutManager layoutManagerFIL = new LinearLayoutManager(this);
                    mRecyclerViewFIL.setHasFixedSize(true);
                    mRecyclerViewFIL.setLayoutManager(layoutManagerFIL);

                    final RecyclerViewDetailedGraphAdapter mAdapterFIL = new RecyclerViewDetailedGraphAdapter(this, "Filter_impact_Likes");
                    mAdapterFIL.setDataset(widgetFIL.tableData);
                    mRecyclerViewFIL.setAdapter(mAdapterFIL);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerViewFIL);
                    // Bar x maps to row x + 1: selecting bar 0 marks and scrolls to row 1.
                    mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            mAdapterFIL.setSelectedPosition(pos);
                            mAdapterFIL.notifyItemChanged(pos);

                            mRecyclerViewFIL.scrollToPosition(pos);
                        }

                        @Override
                        public void onNothingSelected() {

                        }
                    });

                    mRecyclerViewFIL.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerViewFIL, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The position > 0 guard skips row 0, so row 1 highlights bar 0 and no
                            // call ever asks for x = -1.
                            if (position > 0) mBarChart.highlightValue(position - 1, 0, true);
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Comment counterpart of the filter impact likes graph, with the same bar wiring
                // and row guard.
                case "Filter_impact_Comments":
                    mTitle.setText(application.getDatabase().getDisplayedStatsDAO().getTextFromKey("Filter_impact_Comments"));
                    mBarChart = new StackedBarChartDetail(this);
                    mBarChart.setLayoutParams(params);
                    mBarChart.setTouchEnabled(true);

                    mEvol.setVisibility(View.GONE);
                    // Takes only the chart, like the likes variant.
                    final WidgetFilterImpactComments widgetFICom = new WidgetFilterImpactComments(this, mBarChart);
                    widgetFICom.setPeriod(mPeriod);
                    widgetFICom.run();
                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mBarChart);

                    final RecyclerView mRecyclerViewFICom = new RecyclerView(this);
                    LinearLayoutManager layoutManagerFICom = new LinearLayoutManager(this);
                    mRecyclerViewFICom.setHasFixedSize(true);
                    mRecyclerViewFICom.setLayoutManager(layoutManagerFICom);

                    final RecyclerViewDetailedGraphAdapter mAdapterFICom = new RecyclerViewDetailedGraphAdapter(this, "Filter_impact_Comments");
                    mAdapterFICom.setDataset(widgetFICom.tableData);
                    mRecyclerViewFICom.setAdapter(mAdapterFICom);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerViewFICom);

                    // Same bar x to row x + 1 mapping as the likes variant.
                    mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            mAdapterFICom.setSelectedPosition(pos);
                            mAdapterFICom.notifyItemChanged(pos);
                            mRecyclerViewFICom.scrollToPosition(pos);
                        }

                        @Override
                        public void onNothingSelected() {

                        }
                    });

                    mRecyclerViewFICom.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerViewFICom, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Row 0 is skipped; row n > 0 highlights bar n - 1.
                            if (position > 0) mBarChart.highlightValue(position - 1, 0, true);
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Bar chart from WidgetFilterUsage, wired exactly like the two filter impact
                // cases.
                case "Filter_usage":
                    mTitle.setText(application.getDatabase().getDisplayedStatsDAO().getTextFromKey("Filter_usage"));
                    mBarChart = new StackedBarChartDetail(this);
                    mBarChart.setLayoutParams(params);
                    mBarChart.setTouchEnabled(true);

                    mEvol.setVisibility(View.GONE);
                    // The widget gets only the chart; evolution text was hidden just above.
                    final WidgetFilterUsage widgetFU = new WidgetFilterUsage(this, mBarChart);
                    widgetFU.setPeriod(mPeriod);
                    widgetFU.run();
                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mBarChart);

                    final RecyclerView mRecyclerViewFU = new RecyclerView(this);
                    LinearLayoutManager layoutManagerFU = new LinearLayoutManager(this);
                    mRecyclerViewFU.setHasFixedSize(true);
                    mRecyclerViewFU.setLayoutManager(layoutManagerFU);

                    final RecyclerViewDetailedGraphAdapter mAdapterFU = new RecyclerViewDetailedGraphAdapter(this, "Filter_usage");
                    mAdapterFU.setDataset(widgetFU.tableData);
                    mRecyclerViewFU.setAdapter(mAdapterFU);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerViewFU);

                    // Bar x maps to row x + 1 here as well.
                    mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            mAdapterFU.setSelectedPosition(pos);
                            mAdapterFU.notifyItemChanged(pos);
                            mRecyclerViewFU.scrollToPosition(pos);
                        }

                        @Override
                        public void onNothingSelected() {

                        }
                    });

                    mRecyclerViewFU.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerViewFU, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Row 0 is skipped; row 3 highlights bar 2.
                            if (position > 0) mBarChart.highlightValue(position - 1, 0, true);
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // One case serves both granularities; mGraph itself keys the title and the
                // adapter, so each gets its own text and table layout.
                case "Post_density_day":
                case "Post_density_hour":
                    // true only for "Post_density_hour"; the widget receives this flag instead of
                    // the key.
                    boolean hour = mGraph.equals("Post_density_hour");

                    mTitle.setText(application.getDatabase().getDisplayedStatsDAO().getTextFromKey(mGraph));
                    mBarChart = new StackedBarChartDetail(this);
                    mBarChart.setLayoutParams(params);
                    mBarChart.setTouchEnabled(true);

                    mEvol.setVisibility(View.GONE);
                    // Period is set after construction, as for most widgets.
                    final WidgetPostDensity widgetPostDensity = new WidgetPostDensity(this, mBarChart, hour);
                    widgetPostDensity.setPeriod(mPeriod);
                    widgetPostDensity.run();
                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mBarChart);

                    final RecyclerView mRecyclerViewPostDensity = new RecyclerView(this);
                    LinearLayoutManager layoutManagerPostDensity = new LinearLayoutManager(this);
                    mRecyclerViewPostDensity.setHasFixedSize(true);
                    mRecyclerViewPostDensity.setLayoutManager(layoutManagerPostDensity);

                    final RecyclerViewDetailedGraphAdapter mAdapterPostDensity = new RecyclerViewDetailedGraphAdapter(this, mGraph);
                    mAdapterPostDensity.setDataset(widgetPostDensity.tableData);
                    mRecyclerViewPostDensity.setAdapter(mAdapterPostDensity);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerViewPostDensity);

                    // Bar x maps to row x + 1, as in the filter cases.
                    mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            mAdapterPostDensity.setSelectedPosition(pos);
                            mAdapterPostDensity.notifyItemChanged(pos);
                            mRecyclerViewPostDensity.scrollToPosition(pos);
                        }

                        @Override
                        public void onNothingSelected() {

                        }
                    });

                    mRecyclerViewPostDensity.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerViewPostDensity, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Row 0 is skipped; row n > 0 highlights bar n - 1.
                            if (position > 0) mBarChart.highlightValue(position - 1, 0, true);
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Post distribution for a week, month or year. The period goes in through the
                // constructor and was already fixed by displayData to Weekly, Monthly or Yearly;
                // the period label is hidden but the distribution grid stays usable.
                case "Post_distribution_year":
                case "Post_distribution_month":
                case "Post_distribution_week":
                    mTitle.setText(application.getDatabase().getDisplayedStatsDAO().getTextFromKey(mGraph));
                    mBarChart = new StackedBarChartDetail(this);
                    mBarChart.setLayoutParams(params);
                    mBarChart.setTouchEnabled(true);

                    mEvol.setVisibility(View.GONE);
                    // No setPeriod call: the constructor argument is the only period this widget
                    // receives.
                    final WidgetPostDistribution widgetPD = new WidgetPostDistribution(this, mBarChart, mPeriod);
                    widgetPD.run();
                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mBarChart);

                    final RecyclerView mRecyclerViewPD = new RecyclerView(this);
                    LinearLayoutManager layoutManagerPD = new LinearLayoutManager(this);
                    mRecyclerViewPD.setHasFixedSize(true);
                    mRecyclerViewPD.setLayoutManager(layoutManagerPD);

                    final RecyclerViewDetailedGraphAdapter mAdapterPD = new RecyclerViewDetailedGraphAdapter(this, mGraph);
                    mAdapterPD.setDataset(widgetPD.tableData);
                    mRecyclerViewPD.setAdapter(mAdapterPD);

                    // Hidden on every refresh, so it never shows for these graphs.
                    mPeriodLabel.setVisibility(View.GONE);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerViewPD);

                    // Bar x maps to row x + 1.
                    mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            mAdapterPD.setSelectedPosition(pos);
                            mAdapterPD.notifyItemChanged(pos);
                            mRecyclerViewPD.scrollToPosition(pos);
                        }

                        @Override
                        public void onNothingSelected() {

                        }
                    });

                    mRecyclerViewPD.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerViewPD, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Row 0 is skipped, as in the filter and density cases.
                            if (position > 0) mBarChart.highlightValue(position - 1, 0, true);
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));

                    break;
                // Post count as a line chart. Its widget takes the chart as the last argument,
                // unlike the other history widgets.
                case "Post_history":
                    mTitle.setText(application.getDatabase().getDisplayedStatsDAO().getTextFromKey("Post_history"));
                    mLineChart = new LineChartDetail(this);
                    mLineChart.setLayoutParams(params);
                    mLineChart.setTouchEnabled(true);

                    // Nulls fill the two unused slots; mEvol is passed and, unlike most history
                    // cases, left visible.
                    final WidgetPostHistory widgetHistoryPost = new WidgetPostHistory(this, null, null, mEvol, mLineChart);
                    widgetHistoryPost.setPeriod(mPeriod);
                    widgetHistoryPost.run();

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mLineChart);

                    final RecyclerView mRecyclerView77 = new RecyclerView(this);
                    LinearLayoutManager layoutManager77 = new LinearLayoutManager(this);
                    mRecyclerView77.setHasFixedSize(true);
                    mRecyclerView77.setLayoutManager(layoutManager77);

                    final RecyclerViewDetailedGraphAdapter mAdapter77 = new RecyclerViewDetailedGraphAdapter(this, "Post_history");
                    mAdapter77.setDataset(widgetHistoryPost.tableData);
                    mRecyclerView77.setAdapter(mAdapter77);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView77);

                    // Same x + 1 mapping and single-marker rule, with a light blue marker; the
                    // label "Followers_selected" is the one used for followers.
                    mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            List<Entry> entries = new ArrayList<Entry>();
                            entries.add(entry);
                            LineDataSet auxLineGraphSelected = new LineDataSet(entries, "Followers_selected");
                            auxLineGraphSelected.setDrawCircles(true);
                            auxLineGraphSelected.setDrawCircleHole(true);
                            auxLineGraphSelected.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_blue_light));
                            auxLineGraphSelected.setCircleHoleRadius(4);
                            auxLineGraphSelected.setCircleRadius(6);

                            mAdapter77.setSelectedPosition(pos);
                            mAdapter77.notifyItemChanged(pos);
                            // One base series, so index 1 is the marker slot.
                            if (widgetHistoryPost.mLineData.getDataSetCount() == 2) widgetHistoryPost.mLineData.removeDataSet(1);

                            mRecyclerView77.scrollToPosition(pos);

                            widgetHistoryPost.mLineData.addDataSet(auxLineGraphSelected);
                            mLineChart.setData(widgetHistoryPost.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if (widgetHistoryPost.mLineData.getDataSetCount() == 2) widgetHistoryPost.mLineData.removeDataSet(1);
                        }
                    });

                    mRecyclerView77.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView77, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Catches any Exception here, wider than the NullPointerException
                            // caught in the like and comment cases.
                            try {
                                mLineChart.highlightValue(position - 1, 0, true);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Growth of the hashtag returned by application.getHash1(); its getIdIco() value
                // tells the widget which hashtag's data to use. mEvol stays visible for this
                // variant.
                case "Hashtag_growth":
                    mTitle.setText(application.getDatabase().getDisplayedStatsDAO().getTextFromKey("Hashtag_growth"));
                    mLineChart = new LineChartDetail(this);
                    mLineChart.setLayoutParams(params);
                    mLineChart.setTouchEnabled(true);

                    // The hashtag id comes before the chart, two nulls and the evolution text.
                    final WidgetHashtagGrowth widgetHashtagGrowth = new WidgetHashtagGrowth(this, application.getHash1().getIdIco(), mLineChart, null, null, mEvol);
                    widgetHashtagGrowth.setPeriod(mPeriod);
                    widgetHashtagGrowth.run();

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mLineChart);

                    final RecyclerView mRecyclerView87 = new RecyclerView(this);
                    LinearLayoutManager layoutManager87 = new LinearLayoutManager(this);
                    mRecyclerView87.setHasFixedSize(true);
                    mRecyclerView87.setLayoutManager(layoutManager87);

                    final RecyclerViewDetailedGraphAdapter mAdapter87 = new RecyclerViewDetailedGraphAdapter(this, "Hashtag_growth");
                    mAdapter87.setDataset(widgetHashtagGrowth.tableData);
                    mRecyclerView87.setAdapter(mAdapter87);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView87);

                    // Same x + 1 mapping and single-marker rule in the main blue.
                    mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            List<Entry> entries = new ArrayList<Entry>();
                            entries.add(entry);
                            LineDataSet auxLineGraphSelected = new LineDataSet(entries, "Followers_selected");
                            auxLineGraphSelected.setDrawCircles(true);
                            auxLineGraphSelected.setDrawCircleHole(true);
                            auxLineGraphSelected.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_blue_main));
                            auxLineGraphSelected.setCircleHoleRadius(4);
                            auxLineGraphSelected.setCircleRadius(6);

                            mAdapter87.setSelectedPosition(pos);
                            mAdapter87.notifyItemChanged(pos);
                            // One base series, so a count of 2 means a leftover marker.
                            if (widgetHashtagGrowth.mLineData.getDataSetCount() == 2) widgetHashtagGrowth.mLineData.removeDataSet(1);

                            mRecyclerView87.scrollToPosition(pos);

                            widgetHashtagGrowth.mLineData.addDataSet(auxLineGraphSelected);
                            mLineChart.setData(widgetHashtagGrowth.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if (widgetHashtagGrowth.mLineData.getDataSetCount() == 2) widgetHashtagGrowth.mLineData.removeDataSet(1);
                        }
                    });

                    // Any exception from highlighting is discarded.
                    mRecyclerView87.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView87, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                mLineChart.highlightValue(position - 1, 0, true);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Post total for the same hashtag; the title gets a " - Total" suffix and mEvol is
                // hidden.
                case "Hashtag_posts_growth":
                    mTitle.setText(application.getDatabase().getDisplayedStatsDAO().getTextFromKey("Hashtag_posts_growth") + " - Total");
                    mLineChart = new LineChartDetail(this);
                    mLineChart.setLayoutParams(params);
                    mLineChart.setTouchEnabled(true);

                    mEvol.setVisibility(View.GONE);
                    // Same constructor shape as WidgetHashtagGrowth, with the same hashtag id.
                    final WidgetHashtagGrowthPosts widgetHashtagGrowthPosts = new WidgetHashtagGrowthPosts(this, application.getHash1().getIdIco(), mLineChart, null, null, mEvol);
                    widgetHashtagGrowthPosts.setPeriod(mPeriod);
                    widgetHashtagGrowthPosts.run();

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mLineChart);

                    final RecyclerView mRecyclerView88 = new RecyclerView(this);
                    LinearLayoutManager layoutManager88 = new LinearLayoutManager(this);
                    mRecyclerView88.setHasFixedSize(true);
                    mRecyclerView88.setLayoutManager(layoutManager88);

                    final RecyclerViewDetailedGraphAdapter mAdapter88 = new RecyclerViewDetailedGraphAdapter(this, "Hashtag_posts_growth");
                    mAdapter88.setDataset(widgetHashtagGrowthPosts.tableData);
                    mRecyclerView88.setAdapter(mAdapter88);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView88);

                    // Marker in the main purple; mapping and removal rule as for hashtag growth.
                    mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            List<Entry> entries = new ArrayList<Entry>();
                            entries.add(entry);
                            LineDataSet auxLineGraphSelected = new LineDataSet(entries, "Followers_selected");
                            auxLineGraphSelected.setDrawCircles(true);
                            auxLineGraphSelected.setDrawCircleHole(true);
                            auxLineGraphSelected.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_purple_main));
                            auxLineGraphSelected.setCircleHoleRadius(4);
                            auxLineGraphSelected.setCircleRadius(6);

                            mAdapter88.setSelectedPosition(pos);
                            mAdapter88.notifyItemChanged(pos);
                            // One base series, index 1 holds the marker.
                            if (widgetHashtagGrowthPosts.mLineData.getDataSetCount() == 2) widgetHashtagGrowthPosts.mLineData.removeDataSet(1);

                            mRecyclerView88.scrollToPosition(pos);

                            widgetHashtagGrowthPosts.mLineData.addDataSet(auxLineGraphSelected);

                            mLineChart.setData(widgetHashtagGrowthPosts.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if (widgetHashtagGrowthPosts.mLineData.getDataSetCount() == 2) widgetHashtagGrowthPosts.mLineData.removeDataSet(1);
                        }
                    });

                    mRecyclerView88.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView88, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                mLineChart.highlightValue(position - 1, 0, true);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Photo variant of the hashtag growth, with a " - Photos" title suffix and a blue
                // marker.
                case "Hashtag_photos_growth":
                    mTitle.setText(application.getDatabase().getDisplayedStatsDAO().getTextFromKey("Hashtag_photos_growth") + " - Photos");
                    mLineChart = new LineChartDetail(this);
                    mLineChart.setLayoutParams(params);
                    mLineChart.setTouchEnabled(true);

                    mEvol.setVisibility(View.GONE);
                    // Same hashtag id and constructor shape as the other hashtag widgets.
                    final WidgetHashtagGrowthPhotos widgetHashtagGrowthPhotos = new WidgetHashtagGrowthPhotos(this, application.getHash1().getIdIco(), mLineChart, null, null, mEvol);
                    widgetHashtagGrowthPhotos.setPeriod(mPeriod);
                    widgetHashtagGrowthPhotos.run();

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mLineChart);

                    final RecyclerView mRecyclerView89 = new RecyclerView(this);
                    LinearLayoutManager layoutManager89 = new LinearLayoutManager(this);
                    mRecyclerView89.setHasFixedSize(true);
                    mRecyclerView89.setLayoutManager(layoutManager89);

                    final RecyclerViewDetailedGraphAdapter mAdapter89 = new RecyclerViewDetailedGraphAdapter(this, "Hashtag_photos_growth");
                    mAdapter89.setDataset(widgetHashtagGrowthPhotos.tableData);
                    mRecyclerView89.setAdapter(mAdapter89);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView89);

                    // Same x + 1 mapping and single-marker rule.
                    mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            List<Entry> entries = new ArrayList<Entry>();
                            entries.add(entry);
                            LineDataSet auxLineGraphSelected = new LineDataSet(entries, "Followers_selected");
                            auxLineGraphSelected.setDrawCircles(true);
                            auxLineGraphSelected.setDrawCircleHole(true);
                            auxLineGraphSelected.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_blue_main));
                            auxLineGraphSelected.setCircleHoleRadius(4);
                            auxLineGraphSelected.setCircleRadius(6);

                            mAdapter89.setSelectedPosition(pos);
                            mAdapter89.notifyItemChanged(pos);
                            // The same two-set removal rule applies.
                            if (widgetHashtagGrowthPhotos.mLineData.getDataSetCount() == 2) widgetHashtagGrowthPhotos.mLineData.removeDataSet(1);

                            mRecyclerView89.scrollToPosition(pos);

                            widgetHashtagGrowthPhotos.mLineData.addDataSet(auxLineGraphSelected);

                            mLineChart.setData(widgetHashtagGrowthPhotos.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if (widgetHashtagGrowthPhotos.mLineData.getDataSetCount() == 2) widgetHashtagGrowthPhotos.mLineData.removeDataSet(1);
                        }
                    });

                    mRecyclerView89.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView89, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                mLineChart.highlightValue(position - 1, 0, true);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Video variant, with a " - Videos" title suffix and a purple marker.
                case "Hashtag_videos_growth":
                    mTitle.setText(application.getDatabase().getDisplayedStatsDAO().getTextFromKey("Hashtag_videos_growth") + " - Videos");
                    mLineChart = new LineChartDetail(this);
                    mLineChart.setLayoutParams(params);
                    mLineChart.setTouchEnabled(true);

                    mEvol.setVisibility(View.GONE);
                    // Hidden evolution text is still passed as the widget's last argument.
                    final WidgetHashtagGrowthVideos widgetHashtagGrowthVideos = new WidgetHashtagGrowthVideos(this, application.getHash1().getIdIco(), mLineChart, null, null, mEvol);
                    widgetHashtagGrowthVideos.setPeriod(mPeriod);
                    widgetHashtagGrowthVideos.run();

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mLineChart);

                    final RecyclerView mRecyclerView90 = new RecyclerView(this);
                    LinearLayoutManager layoutManager90 = new LinearLayoutManager(this);
                    mRecyclerView90.setHasFixedSize(true);
                    mRecyclerView90.setLayoutManager(layoutManager90);

                    final RecyclerViewDetailedGraphAdapter mAdapter90 = new RecyclerViewDetailedGraphAdapter(this, "Hashtag_videos_growth");
                    mAdapter90.setDataset(widgetHashtagGrowthVideos.tableData);
                    mRecyclerView90.setAdapter(mAdapter90);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView90);

                    // Same mapping and marker rule as the other hashtag variants.
                    mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            List<Entry> entries = new ArrayList<Entry>();
                            entries.add(entry);
                            LineDataSet auxLineGraphSelected = new LineDataSet(entries, "Followers_selected");
                            auxLineGraphSelected.setDrawCircles(true);
                            auxLineGraphSelected.setDrawCircleHole(true);
                            auxLineGraphSelected.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_purple_main));
                            auxLineGraphSelected.setCircleHoleRadius(4);
                            auxLineGraphSelected.setCircleRadius(6);

                            mAdapter90.setSelectedPosition(pos);
                            mAdapter90.notifyItemChanged(pos);
                            if (widgetHashtagGrowthVideos.mLineData.getDataSetCount() == 2) widgetHashtagGrowthVideos.mLineData.removeDataSet(1);

                            mRecyclerView90.scrollToPosition(pos);

                            widgetHashtagGrowthVideos.mLineData.addDataSet(auxLineGraphSelected);
                            mLineChart.setData(widgetHashtagGrowthVideos.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if (widgetHashtagGrowthVideos.mLineData.getDataSetCount() == 2) widgetHashtagGrowthVideos.mLineData.removeDataSet(1);
                        }
                    });

                    mRecyclerView90.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView90, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                mLineChart.highlightValue(position - 1, 0, true);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Carousel variant, with a " - Carousels" title suffix and a turquoise marker.
                case "Hashtag_carousels_growth":
                    mTitle.setText(application.getDatabase().getDisplayedStatsDAO().getTextFromKey("Hashtag_carousels_growth") + " - Carousels");
                    mLineChart = new LineChartDetail(this);
                    mLineChart.setLayoutParams(params);
                    mLineChart.setTouchEnabled(true);

                    mEvol.setVisibility(View.GONE);
                    // Same hashtag id source as the other variants.
                    final WidgetHashtagGrowthCarousels widgetHashtagGrowthCarousels = new WidgetHashtagGrowthCarousels(this, application.getHash1().getIdIco(), mLineChart, null, null, mEvol);
                    widgetHashtagGrowthCarousels.setPeriod(mPeriod);
                    widgetHashtagGrowthCarousels.run();

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mLineChart);

                    final RecyclerView mRecyclerView91 = new RecyclerView(this);
                    LinearLayoutManager layoutManager91 = new LinearLayoutManager(this);
                    mRecyclerView91.setHasFixedSize(true);
                    mRecyclerView91.setLayoutManager(layoutManager91);

                    final RecyclerViewDetailedGraphAdapter mAdapter91 = new RecyclerViewDetailedGraphAdapter(this, "Hashtag_carousels_growth");
                    mAdapter91.setDataset(widgetHashtagGrowthCarousels.tableData);
                    mRecyclerView91.setAdapter(mAdapter91);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView91);

                    // Same mapping and marker rule.
                    mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            List<Entry> entries = new ArrayList<Entry>();
                            entries.add(entry);
                            LineDataSet auxLineGraphSelected = new LineDataSet(entries, "Followers_selected");
                            auxLineGraphSelected.setDrawCircles(true);
                            auxLineGraphSelected.setDrawCircleHole(true);
                            auxLineGraphSelected.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_turquoise_main));
                            auxLineGraphSelected.setCircleHoleRadius(4);
                            auxLineGraphSelected.setCircleRadius(6);

                            mAdapter91.setSelectedPosition(pos);
                            mAdapter91.notifyItemChanged(pos);
                            if (widgetHashtagGrowthCarousels.mLineData.getDataSetCount() == 2) widgetHashtagGrowthCarousels.mLineData.removeDataSet(1);

                            mRecyclerView91.scrollToPosition(pos);

                            widgetHashtagGrowthCarousels.mLineData.addDataSet(auxLineGraphSelected);
                            mLineChart.setData(widgetHashtagGrowthCarousels.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if (widgetHashtagGrowthCarousels.mLineData.getDataSetCount() == 2) widgetHashtagGrowthCarousels.mLineData.removeDataSet(1);
                        }
                    });

                    mRecyclerView91.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView91, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                mLineChart.highlightValue(position - 1, 0, true);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Two-hashtag comparison for four metrics. Evolution and period grid are hidden,
                // so each comparison keeps the period it opened with.
                case "Hashtag_compare_growth":
                case "Hashtag_compare_poston":
                case "Hashtag_compare_likes":
                case "Hashtag_compare_comments":
                    mEvol.setVisibility(View.GONE);
                    mPeriods.setVisibility(View.GONE);

                    Intent intent2 = getIntent();
                    // Ids arrive as strings in "hash1" and "hash2"; Long.parseLong throws
                    // NumberFormatException if either is missing or not a decimal number.
                    String hash1 = intent2.getStringExtra("hash1");
                    String hash2 = intent2.getStringExtra("hash2");

                    // Both hashtags are loaded from the local database by id.
                    Hashtag hashtag1 = application.getDatabase().getHashtagDAO().getById(Long.parseLong(hash1));
                    Hashtag hashtag2 = application.getDatabase().getHashtagDAO().getById(Long.parseLong(hash2));

                    mLineChart = new LineChartDetail(this);
                    mLineChart.setLayoutParams(params);
                    mLineChart.setTouchEnabled(true);

                    // Hashtag ComparedStats: setGraphPeriod must come before the update call in
                    // the inner switch so the chart is built for that period.
                    final ComparedStats statsHashtag = new ComparedStats(this, hashtag1, hashtag2);
                    statsHashtag.setGraphPeriod(mPeriod);
                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mLineChart);

                    final RecyclerView mRecyclerView8 = new RecyclerView(this);
                    LinearLayoutManager layoutManager8 = new LinearLayoutManager(this);
                    mRecyclerView8.setHasFixedSize(true);
                    mRecyclerView8.setLayoutManager(layoutManager8);

                    RecyclerViewDetailedGraphAdapter adapter8 = null;
                    // The inner labels repeat the outer four exactly, so adapter8 is always
                    // assigned before setDataset; a label added only to the outer list would leave
                    // it null.
                    switch (mGraph){
                        case "Hashtag_compare_growth":
                            mTitle.setText(getString(R.string.hash_compare_hash_growth));
                            // Growth uses its own update method; the other three use updateHistory
                            // with a POST_HISTORY constant choosing the metric.
                            statsHashtag.updateHashGrowth(mLineChart);
                            adapter8 = new RecyclerViewDetailedGraphAdapter(this, "Hashtag_compare_growth");
                            break;
                        case "Hashtag_compare_poston":
                            mTitle.setText(getString(R.string.hash_compare_hash_post));
                            statsHashtag.updateHistory(mLineChart, ComparedStats.POST_HISTORY_MEDIA);
                            adapter8 = new RecyclerViewDetailedGraphAdapter(this, "Hashtag_compare_poston");
                            break;
                        case "Hashtag_compare_likes":
                            mTitle.setText(getString(R.string.hash_compare_hash_like));
                            statsHashtag.updateHistory(mLineChart, ComparedStats.POST_HISTORY_LIKES);
                            adapter8 = new RecyclerViewDetailedGraphAdapter(this, "Hashtag_compare_likes");
                            break;
                        case "Hashtag_compare_comments":
                            mTitle.setText(getString(R.string.hash_compare_hash_comment));
                            statsHashtag.updateHistory(mLineChart, ComparedStats.POST_HISTORY_COMMS);
                            adapter8 = new RecyclerViewDetailedGraphAdapter(this, "Hashtag_compare_comments");
                            break;
                    }
                    // tableData is read after the update call in the inner switch has run.
                    adapter8.setDataset(statsHashtag.tableData);
                    mRecyclerView8.setAdapter(adapter8);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView8);

                    // Copied into a final local because adapter8 is assigned more than once and so
                    // is not effectively final, which Java requires before the anonymous listener
                    // can capture it.
                    final RecyclerViewDetailedGraphAdapter mAdapter8 = adapter8;

                    // Same x + 1 mapping, with a marker in the primary colour labelled "Selected".
                    mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            List<Entry> entries = new ArrayList<Entry>();
                            entries.add(entry);
                            LineDataSet auxLineGraphSelected = new LineDataSet(entries, "Selected");
                            auxLineGraphSelected.setDrawCircles(true);
                            auxLineGraphSelected.setDrawCircleHole(true);
                            auxLineGraphSelected.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.colorPrimary));
                            auxLineGraphSelected.setCircleHoleRadius(4);
                            auxLineGraphSelected.setCircleRadius(6);

                            mAdapter8.setSelectedPosition(pos);
                            mAdapter8.notifyItemChanged(pos);

                            // Comparison data holds two base series, so the marker sits at index 2
                            // and a count of 3 means an old marker is still there.
                            if(statsHashtag.mLineData.getDataSetCount() == 3) statsHashtag.mLineData.removeDataSet(2);

                            mRecyclerView8.scrollToPosition(pos);

                            statsHashtag.mLineData.addDataSet(auxLineGraphSelected);
                            mLineChart.setData(statsHashtag.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            // Only a third set is removed; the two base series stay.
                            if(statsHashtag.mLineData.getDataSetCount() == 3) statsHashtag.mLineData.removeDataSet(2);
                        }
                    });

                    mRecyclerView8.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView8, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                mLineChart.highlightValue(position - 1, 0, true);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Two-competitor comparison for three metrics, wired like the hashtag comparison.
                case "Competitor_compare_growth":
                case "Competitor_compare_likes":
                case "Competitor_compare_comments":
                    mEvol.setVisibility(View.GONE);
                    mPeriods.setVisibility(View.GONE);

                    Intent intent21 = getIntent();
                    // Ids arrive as strings in "compet1" and "compet2" and each is parsed more
                    // than once below.
                    String compet1 = intent21.getStringExtra("compet1");
                    String compet2 = intent21.getStringExtra("compet2");

                    Competitor competitor1;
                    Competitor competitor2;

                    // A positive id loads a stored competitor. Zero or negative builds one in
                    // memory from the logged-in account, with idCompte = -id and idIco negated.
                    // For "-7" this gives id -7 and idCompte 7; for "0" both are 0.
                    if(Long.parseLong(compet1) > 0)
                        competitor1 = application.getDatabase().getCompetitorDAO().getById(Long.parseLong(compet1));
                    else {
                        long id = Long.parseLong(compet1);
                        competitor1 = new Competitor();
                        competitor1.setId(id);
                        competitor1.setIdCompte(-id);
                        // The synthetic entry is stamped with the current time and a created time
                        // of 0, and takes its avatar, name and follower count from the logged-in
                        // account.
                        competitor1.setLastUpdate(Date.getCurrentTimestamp());
                        competitor1.setAvatar(IconosquareApplication.from(this).getCompte().getPhoto());
                        competitor1.setCreatedTime(0l);
                        competitor1.setIdIco(-IconosquareApplication.from(this).getCompte().getIdIco());
                        competitor1.setName(IconosquareApplication.from(this).getCompte().getName());
                        competitor1.setNbFr(IconosquareApplication.from(this).getCompte().getNbFollowers());
                    }

                    // Same rule for the second competitor, so either side, or both, can stand for
                    // the logged-in account.
                    if(Long.parseLong(compet2) > 0)
                        competitor2 = application.getDatabase().getCompetitorDAO().getById(Long.parseLong(compet2));
                    else {
                        long id = Long.parseLong(compet2);
                        competitor2 = new Competitor();
                        competitor2.setId(id);
                        competitor2.setIdCompte(-id);
                        competitor2.setLastUpdate(Date.getCurrentTimestamp());
                        competitor2.setAvatar(IconosquareApplication.from(this).getCompte().getPhoto());
                        competitor2.setCreatedTime(0l);
                        competitor2.setIdIco(-IconosquareApplication.from(this).getCompte().getIdIco());
                        competitor2.setName(IconosquareApplication.from(this).getCompte().getName());
                        competitor2.setNbFr(IconosquareApplication.from(this).getCompte().getNbFollowers());
                    }

                    mLineChart = new LineChartDetail(this);
                    mLineChart.setLayoutParams(params);
                    mLineChart.setTouchEnabled(true);

                    // Fully qualified because the hashtag ComparedStats is imported under the same
                    // simple name.
                    final com.fentalor.iconosquare.library.stats.competitor.ComparedStats statsCompetitor = new com.fentalor.iconosquare.library.stats.competitor.ComparedStats(this, competitor1, competitor2);
                    // Period is set before the update call below, as in the hashtag comparison.
                    statsCompetitor.setGraphPeriod(mPeriod);
                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mLineChart);

                    final RecyclerView mRecyclerView81 = new RecyclerView(this);
                    LinearLayoutManager layoutManager81 = new LinearLayoutManager(this);
                    mRecyclerView81.setHasFixedSize(true);
                    mRecyclerView81.setLayoutManager(layoutManager81);

                    RecyclerViewDetailedGraphAdapter adapter81 = null;
                    // Inner labels repeat the outer three exactly, so adapter81 is always assigned
                    // before setDataset.
                    switch (mGraph){
                        case "Competitor_compare_growth":
                            mTitle.setText(getString(R.string.competitor_compare_fr_growth));
                            // Growth uses updateFrGrowthGraph; likes and comments use
                            // updateHistory with the matching POST_HISTORY constant.
                            statsCompetitor.updateFrGrowthGraph(mLineChart);
                            adapter81 = new RecyclerViewDetailedGraphAdapter(this, "Competitor_compare_growth");
                            break;
                        case "Competitor_compare_likes":
                            mTitle.setText(getString(R.string.competitor_compare_like));
                            statsCompetitor.updateHistory(mLineChart, com.fentalor.iconosquare.library.stats.competitor.ComparedStats.POST_HISTORY_LIKES);
                            adapter81 = new RecyclerViewDetailedGraphAdapter(this, "Competitor_compare_likes");
                            break;
                        case "Competitor_compare_comments":
                            mTitle.setText(getString(R.string.competitor_compare_comment));
                            statsCompetitor.updateHistory(mLineChart, com.fentalor.iconosquare.library.stats.competitor.ComparedStats.POST_HISTORY_COMMS);
                            adapter81 = new RecyclerViewDetailedGraphAdapter(this, "Competitor_compare_comments");
                            break;
                    }
                    adapter81.setDataset(statsCompetitor.tableData);
                    mRecyclerView81.setAdapter(adapter81);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView81);

                    // final copy for capture by the listener, since adapter81 is not effectively
                    // final.
                    final RecyclerViewDetailedGraphAdapter mAdapter81 = adapter81;

                    mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            List<Entry> entries = new ArrayList<Entry>();
                            entries.add(entry);
                            LineDataSet auxLineGraphSelected = new LineDataSet(entries, "Selected");
                            auxLineGraphSelected.setDrawCircles(true);
                            auxLineGraphSelected.setDrawCircleHole(true);
                            auxLineGraphSelected.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.colorPrimary));
                            auxLineGraphSelected.setCircleHoleRadius(4);
                            auxLineGraphSelected.setCircleRadius(6);

                            mAdapter81.setSelectedPosition(pos);
                            mAdapter81.notifyItemChanged(pos);

                            // Two base series here too, so index 2 is the marker slot.
                            if(statsCompetitor.mLineData.getDataSetCount() == 3) statsCompetitor.mLineData.removeDataSet(2);

                            mRecyclerView81.scrollToPosition(pos);

                            statsCompetitor.mLineData.addDataSet(auxLineGraphSelected);
                            mLineChart.setData(statsCompetitor.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if(statsCompetitor.mLineData.getDataSetCount() == 3) statsCompetitor.mLineData.removeDataSet(2);
                        }
                    });

                    mRecyclerView81.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView81, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                mLineChart.highlightValue(position - 1, 0, true);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Reach history for business accounts, with the title from the Instagram Business
                // stats DAO.
                case "Reach_history_igbusiness":
                    mTitle.setText(application.getDatabase().getDisplayedStatsInstagramBusinessDAO().getTextFromKey("Reach_history_igbusiness"));
                    mLineChart = new LineChartDetail(this);
                    mLineChart.setLayoutParams(params);
                    mLineChart.setTouchEnabled(true);
                    mEvol.setVisibility(View.GONE);

                    // Standard history constructor shape: chart, two nulls, evolution text.
                    final WidgetReachHistory widgetRH = new WidgetReachHistory(this, mLineChart, null, null, mEvol);
                    widgetRH.setPeriod(mPeriod);

                    widgetRH.run();

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mLineChart);

                    final RecyclerView mRecyclerView11 = new RecyclerView(this);
                    LinearLayoutManager layoutManager11 = new LinearLayoutManager(this);
                    mRecyclerView11.setHasFixedSize(true);
                    mRecyclerView11.setLayoutManager(layoutManager11);

                    final RecyclerViewDetailedGraphAdapter mAdapter11 = new RecyclerViewDetailedGraphAdapter(this, "Reach_history_igbusiness");
                    mAdapter11.setDataset(widgetRH.tableData);
                    mRecyclerView11.setAdapter(mAdapter11);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView11);

                    // Same x + 1 mapping with a light grey marker labelled "reach_selected".
                    mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            List<Entry> entries = new ArrayList<Entry>();
                            entries.add(entry);
                            LineDataSet auxLineGraphSelected = new LineDataSet(entries, "reach_selected");
                            auxLineGraphSelected.setDrawCircles(true);
                            auxLineGraphSelected.setDrawCircleHole(true);
                            auxLineGraphSelected.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_grey_lighter));
                            auxLineGraphSelected.setCircleHoleRadius(4);
                            auxLineGraphSelected.setCircleRadius(6);

                            mAdapter11.setSelectedPosition(pos);
                            mAdapter11.notifyItemChanged(pos);
                            // This widget's data holds two base series, so the marker slot is
                            // index 2, not 1.
                            if (widgetRH.mLineData.getDataSetCount() == 3) widgetRH.mLineData.removeDataSet(2);

                            mRecyclerView11.scrollToPosition(pos);

                            widgetRH.mLineData.addDataSet(auxLineGraphSelected);
                            mLineChart.setData(widgetRH.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if (widgetRH.mLineData.getDataSetCount() == 3) widgetRH.mLineData.removeDataSet(2);
                        }
                    });

                    // Only NullPointerException is discarded.
                    mRecyclerView11.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView11, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                mLineChart.highlightValue(position - 1, 0, true);
                            }
                            catch (NullPointerException ignored){}
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Views history for business accounts; one base series, purple marker labelled
                // "Likes_selected".
                case "Views_history":
                    mTitle.setText(application.getDatabase().getDisplayedStatsInstagramBusinessDAO().getTextFromKey("Views_history"));
                    mLineChart = new LineChartDetail(this);
                    mLineChart.setLayoutParams(params);
                    mLineChart.setTouchEnabled(true);
                    mEvol.setVisibility(View.GONE);

                    // Same constructor shape as the reach widget.
                    final WidgetViewsHistory widgetVH = new WidgetViewsHistory(this, mLineChart, null, null, mEvol);
                    widgetVH.setPeriod(mPeriod);
                    widgetVH.run();

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mLineChart);

                    final RecyclerView mRecyclerView01 = new RecyclerView(this);
                    LinearLayoutManager layoutManager01 = new LinearLayoutManager(this);
                    mRecyclerView01.setHasFixedSize(true);
                    mRecyclerView01.setLayoutManager(layoutManager01);

                    final RecyclerViewDetailedGraphAdapter mAdapter01 = new RecyclerViewDetailedGraphAdapter(this, "Views_history");
                    mAdapter01.setDataset(widgetVH.tableData);
                    mRecyclerView01.setAdapter(mAdapter01);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView01);

                    mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            List<Entry> entries = new ArrayList<Entry>();
                            entries.add(entry);
                            LineDataSet auxLineGraphSelected = new LineDataSet(entries, "Likes_selected");
                            auxLineGraphSelected.setDrawCircles(true);
                            auxLineGraphSelected.setDrawCircleHole(true);
                            auxLineGraphSelected.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_purple_main));
                            auxLineGraphSelected.setCircleHoleRadius(4);
                            auxLineGraphSelected.setCircleRadius(6);

                            mAdapter01.setSelectedPosition(pos);
                            mAdapter01.notifyItemChanged(pos);
                            // Removal uses the two-set rule, unlike the reach case.
                            if(widgetVH.mLineData.getDataSetCount() == 2) widgetVH.mLineData.removeDataSet(1);

                            mRecyclerView01.scrollToPosition(pos);

                            widgetVH.mLineData.addDataSet(auxLineGraphSelected);
                            mLineChart.setData(widgetVH.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if(widgetVH.mLineData.getDataSetCount() == 2) widgetVH.mLineData.removeDataSet(1);
                        }
                    });

                    mRecyclerView01.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView01, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                mLineChart.highlightValue(position - 1, 0, true);
                            }
                            catch (NullPointerException ignored){}
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Saves history for business accounts; one base series, red marker.
                case "Saves_history":
                    mTitle.setText(application.getDatabase().getDisplayedStatsInstagramBusinessDAO().getTextFromKey("Saves_history"));
                    mLineChart = new LineChartDetail(this);
                    mLineChart.setLayoutParams(params);
                    mLineChart.setTouchEnabled(true);
                    mEvol.setVisibility(View.GONE);

                    // Same constructor shape as the views widget.
                    final WidgetSavesHistory widgetSH = new WidgetSavesHistory(this, mLineChart, null, null, mEvol);
                    widgetSH.setPeriod(mPeriod);

                    widgetSH.run();

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mLineChart);

                    final RecyclerView mRecyclerView21 = new RecyclerView(this);
                    LinearLayoutManager layoutManager21 = new LinearLayoutManager(this);
                    mRecyclerView21.setHasFixedSize(true);
                    mRecyclerView21.setLayoutManager(layoutManager21);

                    final RecyclerViewDetailedGraphAdapter mAdapter21 = new RecyclerViewDetailedGraphAdapter(this, "Saves_history");
                    mAdapter21.setDataset(widgetSH.tableData);
                    mRecyclerView21.setAdapter(mAdapter21);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView21);

                    mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            List<Entry> entries = new ArrayList<Entry>();
                            entries.add(entry);
                            LineDataSet auxLineGraphSelected = new LineDataSet(entries, "Likes_selected");
                            auxLineGraphSelected.setDrawCircles(true);
                            auxLineGraphSelected.setDrawCircleHole(true);
                            auxLineGraphSelected.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_red_main));
                            auxLineGraphSelected.setCircleHoleRadius(4);
                            auxLineGraphSelected.setCircleRadius(6);

                            mAdapter21.setSelectedPosition(pos);
                            mAdapter21.notifyItemChanged(pos);
                            // One base series, so index 1 is the marker slot.
                            if(widgetSH.mLineData.getDataSetCount() == 2) widgetSH.mLineData.removeDataSet(1);

                            mRecyclerView21.scrollToPosition(pos);

                            widgetSH.mLineData.addDataSet(auxLineGraphSelected);
                            mLineChart.setData(widgetSH.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if(widgetSH.mLineData.getDataSetCount() == 2) widgetSH.mLineData.removeDataSet(1);
                        }
                    });

                    mRecyclerView21.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView21, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                mLineChart.highlightValue(position - 1, 0, true);
                            }
                            catch (NullPointerException ignored){}
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Four profile-activity metrics share one widget; setKey(mGraph) tells it which
                // metric, and mGraph also keys the title and the adapter.
                case "Profile_views_history":
                case "Website_clicks_history":
                case "Email_clicks_history":
                case "Get_directions_clicks_history":
                    mTitle.setText(application.getDatabase().getDisplayedStatsInstagramBusinessDAO().getTextFromKey(mGraph));
                    mLineChart = new LineChartDetail(this);
                    mLineChart.setLayoutParams(params);
                    mLineChart.setTouchEnabled(true);
                    mEvol.setVisibility(View.GONE);

                    final WidgetProfileActivityReachHistory widgetPARH = new WidgetProfileActivityReachHistory(this, mLineChart, null, null, mEvol);
                    widgetPARH.setPeriod(mPeriod);
                    // setKey must come before run() so run() sees which metric to build.
                    widgetPARH.setKey(mGraph);
                    widgetPARH.run();

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mLineChart);

                    final RecyclerView mRecyclerView31 = new RecyclerView(this);
                    LinearLayoutManager layoutManager31 = new LinearLayoutManager(this);
                    mRecyclerView31.setHasFixedSize(true);
                    mRecyclerView31.setLayoutManager(layoutManager31);

                    final RecyclerViewDetailedGraphAdapter mAdapter31 = new RecyclerViewDetailedGraphAdapter(this, mGraph);
                    mAdapter31.setDataset(widgetPARH.tableData);
                    mRecyclerView31.setAdapter(mAdapter31);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView31);

                    // Same x + 1 mapping with a light grey marker; one base series.
                    mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            List<Entry> entries = new ArrayList<Entry>();
                            entries.add(entry);
                            LineDataSet auxLineGraphSelected = new LineDataSet(entries, "Likes_selected");
                            auxLineGraphSelected.setDrawCircles(true);
                            auxLineGraphSelected.setDrawCircleHole(true);
                            auxLineGraphSelected.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_grey_lighter));
                            auxLineGraphSelected.setCircleHoleRadius(4);
                            auxLineGraphSelected.setCircleRadius(6);

                            mAdapter31.setSelectedPosition(pos);
                            mAdapter31.notifyItemChanged(pos);
                            // Two-set removal rule, as for the single-series histories.
                            if(widgetPARH.mLineData.getDataSetCount() == 2) widgetPARH.mLineData.removeDataSet(1);

                            mRecyclerView31.scrollToPosition(pos);

                            widgetPARH.mLineData.addDataSet(auxLineGraphSelected);
                            mLineChart.setData(widgetPARH.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if(widgetPARH.mLineData.getDataSetCount() == 2) widgetPARH.mLineData.removeDataSet(1);
                        }
                    });

                    mRecyclerView31.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView31, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                mLineChart.highlightValue(position - 1, 0, true);
                            }
                            catch (NullPointerException ignored){}
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Follower languages as a horizontal bar chart. The whole period container, grid,
                // label and evolution are hidden, yet the widget still receives mPeriod. No
                // selection listeners are installed, so chart and table are not linked.
                case "Languages_followers":
                    findViewById(R.id.period_container).setVisibility(View.GONE);
                    mTitle.setText(application.getDatabase().getDisplayedStatsInstagramBusinessDAO().getTextFromKey(mGraph));
                    mEvol.setVisibility(View.GONE);
                    mPeriods.setVisibility(View.GONE);
                    mPeriodLabel.setVisibility(View.GONE);

                    mBarChartHZ = new HorizontalStackedBarChart(this);
                    // Uses params1, the same 200 dp height as the other charts.
                    mBarChartHZ.setLayoutParams(params1);
                    mBarChartHZ.setTouchEnabled(true);

                    final WidgetFollowersLanguage widgetFL = new WidgetFollowersLanguage(this, mBarChartHZ);
                    widgetFL.setPeriod(mPeriod);
                    widgetFL.run();

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mBarChartHZ);

                    final RecyclerView mRecyclerView41 = new RecyclerView(this);
                    LinearLayoutManager layoutManager41 = new LinearLayoutManager(this);
                    mRecyclerView41.setHasFixedSize(true);
                    mRecyclerView41.setLayoutManager(layoutManager41);

                    // Keyed by mGraph like the other business graphs.
                    final RecyclerViewDetailedGraphAdapter mAdapter41 = new RecyclerViewDetailedGraphAdapter(this, mGraph);
                    mAdapter41.setDataset(widgetFL.tableData);
                    mRecyclerView41.setAdapter(mAdapter41);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView41);


                    break;
                // Follower ages, set up exactly like the languages case with its own widget.
                case "Age_followers":
                    findViewById(R.id.period_container).setVisibility(View.GONE);
                    mTitle.setText(application.getDatabase().getDisplayedStatsInstagramBusinessDAO().getTextFromKey(mGraph));
                    mEvol.setVisibility(View.GONE);
                    mPeriods.setVisibility(View.GONE);
                    mPeriodLabel.setVisibility(View.GONE);

                    mBarChartHZ = new HorizontalStackedBarChart(this);
                    mBarChartHZ.setLayoutParams(params1);
                    mBarChartHZ.setTouchEnabled(true);

                    // Takes only the horizontal chart, as in the languages case.
                    final WidgetFollowersAge widgetFA = new WidgetFollowersAge(this, mBarChartHZ);
                    widgetFA.setPeriod(mPeriod);
                    widgetFA.run();

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mBarChartHZ);

                    final RecyclerView mRecyclerView51 = new RecyclerView(this);
                    LinearLayoutManager layoutManager51 = new LinearLayoutManager(this);
                    mRecyclerView51.setHasFixedSize(true);
                    mRecyclerView51.setLayoutManager(layoutManager51);

                    final RecyclerViewDetailedGraphAdapter mAdapter51 = new RecyclerViewDetailedGraphAdapter(this, mGraph);
                    mAdapter51.setDataset(widgetFA.tableData);
                    mRecyclerView51.setAdapter(mAdapter51);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView51);


                    break;
                // Stories history as a stacked bar chart; mEvol is made INVISIBLE, keeping its
                // space.
                case "Stories_history":
                    mTitle.setText(application.getDatabase().getDisplayedStatsInstagramBusinessDAO().getTextFromKey(mGraph));
                    mEvol.setVisibility(View.INVISIBLE);
                    mBarChart = new StackedBarChartDetail(this);
                    mBarChart.setLayoutParams(params1);
                    mBarChart.setTouchEnabled(true);

                    // Not final, since no listener uses the widget; the bar listener needs only
                    // the adapter and table.
                    WidgetStoriesHistory widgetSty = new WidgetStoriesHistory(this, mBarChart);
                    widgetSty.setPeriod(mPeriod);
                    widgetSty.run();
                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mBarChart);

                    final RecyclerView mRecyclerViewSty = new RecyclerView(this);
                    LinearLayoutManager layoutManagerSty = new LinearLayoutManager(this);
                    mRecyclerViewSty.setHasFixedSize(true);
                    mRecyclerViewSty.setLayoutManager(layoutManagerSty);

                    final RecyclerViewDetailedGraphAdapter mAdapterSty = new RecyclerViewDetailedGraphAdapter(this, mGraph);
                    mAdapterSty.setDataset(widgetSty.tableData);
                    mRecyclerViewSty.setAdapter(mAdapterSty);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerViewSty);
                    // Bar x maps to row x + 1.
                    mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            mAdapterSty.setSelectedPosition(pos);
                            mAdapterSty.notifyItemChanged(pos);

                            mRecyclerViewSty.scrollToPosition(pos);
                        }

                        @Override
                        public void onNothingSelected() {

                        }
                    });

                    mRecyclerViewSty.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerViewSty, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Row position minus one is passed without a lower bound, so row 0
                            // requests x = -1.
                            mBarChart.highlightValue(position - 1, 0, true);
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));

                    break;
                // Stories reach and impressions as a line chart, title from the business DAO.
                case "Reach_impression_history":
                    mTitle.setText(application.getDatabase().getDisplayedStatsInstagramBusinessDAO().getTextFromKey(mGraph));

                    mLineChart = new LineChartDetail(this);
                    mLineChart.setLayoutParams(params);
                    mLineChart.setTouchEnabled(true);

                    mEvol.setVisibility(View.GONE);
                    // Same constructor shape as the other history widgets.
                    final WidgetStoriesReachImpHistory widgetSRIH = new WidgetStoriesReachImpHistory(this, mLineChart, null, null, mEvol);
                    widgetSRIH.setPeriod(mPeriod);

                    widgetSRIH.run();

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mLineChart);

                    final RecyclerView mRecyclerView1 = new RecyclerView(this);
                    LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
                    mRecyclerView1.setHasFixedSize(true);
                    mRecyclerView1.setLayoutManager(layoutManager1);

                    final RecyclerViewDetailedGraphAdapter mAdapter1 = new RecyclerViewDetailedGraphAdapter(this, mGraph);
                    mAdapter1.setDataset(widgetSRIH.tableData);
                    mRecyclerView1.setAdapter(mAdapter1);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerView1);

                    // Same x + 1 mapping with a light grey marker labelled "reach_selected".
                    mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            List<Entry> entries = new ArrayList<Entry>();
                            entries.add(entry);
                            LineDataSet auxLineGraphSelected = new LineDataSet(entries, "reach_selected");
                            auxLineGraphSelected.setDrawCircles(true);
                            auxLineGraphSelected.setDrawCircleHole(true);
                            auxLineGraphSelected.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_grey_lighter));
                            auxLineGraphSelected.setCircleHoleRadius(4);
                            auxLineGraphSelected.setCircleRadius(6);

                            mAdapter1.setSelectedPosition(pos);
                            mAdapter1.notifyItemChanged(pos);
                            // Two base series in this widget's data, so the marker slot is index
                            // 2.
                            if (widgetSRIH.mLineData.getDataSetCount() == 3) widgetSRIH.mLineData.removeDataSet(2);

                            mRecyclerView1.scrollToPosition(pos);

                            widgetSRIH.mLineData.addDataSet(auxLineGraphSelected);
                            mLineChart.setData(widgetSRIH.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if (widgetSRIH.mLineData.getDataSetCount() == 3) widgetSRIH.mLineData.removeDataSet(2);
                        }
                    });

                    mRecyclerView1.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView1, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                mLineChart.highlightValue(position - 1, 0, true);
                            }
                            catch (NullPointerException ignored){}
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Average reach and impressions by story type as a stacked bar chart; mEvol is
                // made INVISIBLE.
                case "Reach_impression_repartition":
                    mTitle.setText(application.getDatabase().getDisplayedStatsInstagramBusinessDAO().getTextFromKey(mGraph));
                    mEvol.setVisibility(View.INVISIBLE);
                    mBarChart = new StackedBarChartDetail(this);
                    mBarChart.setLayoutParams(params1);
                    mBarChart.setTouchEnabled(true);

                    // Not final, since no listener reads the widget.
                    WidgetStoriesAvgReachImpByType widgetSAR = new WidgetStoriesAvgReachImpByType(this, mBarChart);
                    widgetSAR.setPeriod(mPeriod);
                    widgetSAR.run();
                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mBarChart);

                    final RecyclerView mRecyclerViewSAR = new RecyclerView(this);
                    LinearLayoutManager layoutManagerSAR = new LinearLayoutManager(this);
                    mRecyclerViewSAR.setHasFixedSize(true);
                    mRecyclerViewSAR.setLayoutManager(layoutManagerSAR);

                    final RecyclerViewDetailedGraphAdapter mAdapterSAR = new RecyclerViewDetailedGraphAdapter(this, mGraph);
                    mAdapterSAR.setDataset(widgetSAR.tableData);
                    mRecyclerViewSAR.setAdapter(mAdapterSAR);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerViewSAR);
                    // Bar x maps to row x + 1.
                    mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            mAdapterSAR.setSelectedPosition(pos);
                            mAdapterSAR.notifyItemChanged(pos);

                            mRecyclerViewSAR.scrollToPosition(pos);
                        }

                        @Override
                        public void onNothingSelected() {

                        }
                    });

                    mRecyclerViewSAR.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerViewSAR, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // No row 0 guard here, as in the stories history case.
                            mBarChart.highlightValue(position - 1, 0, true);
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));

                    break;
                // Average reach per post type for business accounts as a bar chart.
                case "Average_reach_per_post_type_igbusiness":
                    mTitle.setText(application.getDatabase().getDisplayedStatsInstagramBusinessDAO().getTextFromKey(mGraph));

                    mBarChart = new StackedBarChartDetail(this);
                    mBarChart.setLayoutParams(params);
                    mBarChart.setTouchEnabled(true);

                    mEvol.setVisibility(View.GONE);
                    // Takes only the chart; mEvol was hidden just above.
                    final WidgetAvgReachPostType widgetAVRPT = new WidgetAvgReachPostType(this, mBarChart);
                    widgetAVRPT.setPeriod(mPeriod);
                    widgetAVRPT.run();
                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mBarChart);

                    final RecyclerView mRecyclerViewAVRPT = new RecyclerView(this);
                    LinearLayoutManager layoutManagerAVRPT = new LinearLayoutManager(this);
                    mRecyclerViewAVRPT.setHasFixedSize(true);
                    mRecyclerViewAVRPT.setLayoutManager(layoutManagerAVRPT);

                    final RecyclerViewDetailedGraphAdapter mAdapterAVRPT = new RecyclerViewDetailedGraphAdapter(this, mGraph);
                    mAdapterAVRPT.setDataset(widgetAVRPT.tableData);
                    mRecyclerViewAVRPT.setAdapter(mAdapterAVRPT);

                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(mRecyclerViewAVRPT);

                    // Bar x maps to row x + 1.
                    mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry entry, Highlight highlight) {
                            int pos = (int) entry.getX() + 1;
                            mAdapterAVRPT.setSelectedPosition(pos);
                            mAdapterAVRPT.notifyItemChanged(pos);

                            mRecyclerViewAVRPT.scrollToPosition(pos);
                        }

                        @Override
                        public void onNothingSelected() {

                        }
                    });

                    mRecyclerViewAVRPT.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerViewAVRPT, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Row 0 is skipped; row n > 0 highlights bar n - 1.
                            if (position > 0) mBarChart.highlightValue(position - 1, 0, true);
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // An unknown key only logs. The wrappers keep whatever they held, and showData
                // below still runs.
                default:
                    addNoDataMessages();
                    break;
            }
            // Fades graph, evolution and table back in after the case has swapped in new content;
            // runs for every non-empty key, known or not.
            showData();
        }
        else{
            // Empty or null key: nothing was hidden or built, so only the log line is written.
            addNoDataMessages();
        }
    }

    /**
     * Starts fading graph, evolution and table to fully transparent over ANIMATION_DURATION ms;
     * the animations run asynchronously, so the caller does not wait for them.
     */
    private void hideData(){
        mWrapperGraph.animate().alpha(0f).setDuration(ANIMATION_DURATION);
        mEvol.animate().alpha(0f).setDuration(ANIMATION_DURATION);
        mWrapperTable.animate().alpha(0f).setDuration(ANIMATION_DURATION);
    }

    /**
     * Starts fading the same three views back to full opacity over ANIMATION_DURATION ms; mEvol is
     * faded even when the case just set it to GONE or INVISIBLE.
     */
    private void showData(){
        mWrapperGraph.animate().alpha(1f).setDuration(ANIMATION_DURATION);
        mEvol.animate().alpha(1f).setDuration(ANIMATION_DURATION);
        mWrapperTable.animate().alpha(1f).setDuration(ANIMATION_DURATION);
    }
}
