/*
 * Shows one statistics chart in full-screen detail, chosen by the "graph" string extra, above a
 * scrollable table of the same figures, with a row of period buttons that redraws both. onCreate
 * checks for a signed-in account, wires the header and logging, then posts displayData, which
 * picks the period and period choices for the key and posts refreshDisplayedData.
 * refreshDisplayedData is the one place that builds content: it fades the wrappers out, creates a
 * fresh widget and table adapter for the current mGraph and mPeriod, and fades them back in.
 * mGraph and mPeriod are the shared state; a tap on a period button changes mPeriod and calls
 * refreshDisplayedData again. Chart taps and table taps are linked both ways, so selecting either
 * one highlights the matching item in the other.
 */
package com.fentalor.iconosquare.app.statistics.facebook;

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
import com.fentalor.iconosquare.library.adapter.grid.GridPeriodsCustomAdapter;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewDetailedGraphFacebookAdapter;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.listener.RecyclerItemClickListener;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.stats.StatsConfigFacebook;
import com.fentalor.iconosquare.library.stats.chart.LineChartDetail;
import com.fentalor.iconosquare.library.stats.chart.LineDataSet;
import com.fentalor.iconosquare.library.stats.competitor.ComparedStatsFb;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetBarAvgReachPerPostType;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetBarClicksPerPostType;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetBarEngagementHistory;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetBarEngagementPerPostType;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetBarGainedLostFans;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetBarPagePerfCTAClicksHistory;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetBarPagePerfLikesUnlikesHistory;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetBarPagePerfViewsHistory;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetBarPostDensity;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetBarPostDistribution;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetHorizontalBarAgeFans;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetHorizontalBarLanguageFans;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetHorizontalBarPostReactionsDistribution;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetLineClicksHistory;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetLineFansGrowth;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetLinePageEngagementEvolution;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetLinePagePerfTabViews;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetLinePageReachEvolution;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetLinePostHistory;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetLineReachHistory;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetPiePagePerfCTAClicksDistribution;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetPiePagePerfTopTabs;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetPiePostEngagementDistribution;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetPieReachDistributionFans;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetPieReachDistributionSource;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetPieTypeDistribution;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Detail screen for one chart key. The key is read once in onCreate and never changes afterwards,
 * while the period changes with each tap on the period grid. Every redraw throws away the previous
 * widget, table and listeners and builds new ones, so no selection state carries over from one
 * period to the next.
 */
public class GraphDetailActivity extends GenericActivity {

    /**
     * Length in milliseconds of each fade in hideData and showData, and also the delay displayData
     * waits before the first refreshDisplayedData. Changing it changes both the fade speed and the
     * first-draw delay.
     */
    private static final int ANIMATION_DURATION = 100;

    /**
     * Row of period buttons. displayData sets its column count to the length of the chosen period
     * array, so every option sits in one row. Several branches of refreshDisplayedData set it to
     * GONE when the chart has no period choice, and no shown code makes it visible again.
     */
    GridView mPeriods;
    TextViewCustom mTitle;
    TextViewCustom mPeriodLabel;
    /**
     * Label for the evolution figure that line widgets expose as mEvol. Branches without such a
     * figure set it to GONE. hideData and showData still animate its alpha either way.
     */
    TextViewCustom mEvol;
    /**
     * Containers for the chart view (graph) and the table RecyclerView (table). Each branch of
     * refreshDisplayedData calls removeAllViews on both before adding new content, so a redraw
     * replaces the old chart and table instead of stacking a second copy under them.
     */
    LinearLayout mWrapperGraph, mWrapperTable;
    /**
     * Period grid adapter, rebuilt in displayData with the current mPeriod so that adapter can
     * mark the starting choice.
     */
    BaseAdapter mGridPeriodsAdapter;

    /**
     * Chart used only by the competitor comparison branches, which draw through ComparedStatsFb
     * rather than through a widget. Other branches leave it unset.
     */
    LineChartDetail mLineChart;

    /**
     * Chart key from the "graph" intent extra. It drives the period set in displayData and the
     * branch in refreshDisplayedData. While it stays empty, displayData skips the period grid
     * setup and refreshDisplayedData only logs the no-data line.
     */
    String mGraph = "";
    /**
     * Current period key, passed to widgets through setPeriod and to
     * StatsConfigFacebook.getPeriodText for the label. displayData replaces this starting value
     * before the first draw whenever mGraph is set, and the period grid's item tags replace it
     * after that.
     */
    String mPeriod = "30D";

    /**
     * Sends the user to MainActivity when there is no account or the account id is 0. Otherwise it
     * reads the chart key, binds the views, starts the delayed first draw, loads the header
     * avatar, and logs the screen. The key has to be read before the tracking and weblog lines
     * because both use it as a label.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph_detail);

        IconosquareApplication application = IconosquareApplication.from(this);

        // A null account and an account with id 0 are both handled as signed out. The two true
        // flags passed to changeActivity belong to Router, whose behaviour is not described here.
        if (application.getCompte() == null || application.getCompte().getId() == 0) {
            new Router(this).changeActivity(MainActivity.class, true,true);
        } else {
            Intent intent = getIntent();
            // Without the extra, mGraph keeps its empty starting value, so the screen draws
            // nothing and only the no-data log line runs.
            if (intent.hasExtra("graph")) {
                mGraph = intent.getStringExtra("graph");
            }
            mPeriods = (GridView) findViewById(R.id.periods);
            mTitle = (TextViewCustom) findViewById(R.id.title);
            mPeriodLabel = (TextViewCustom) findViewById(R.id.period);
            mEvol = (TextViewCustom) findViewById(R.id.evol);
            mWrapperGraph = (LinearLayout) findViewById(R.id.wrapper_graph);
            mWrapperTable = (LinearLayout) findViewById(R.id.wrapper_table);

            // Draws 50 ms after onCreate through a Handler on the main thread, so the views bound
            // just above exist before displayData touches mPeriods and the wrappers. displayData
            // then posts the actual drawing a further ANIMATION_DURATION (100 ms) later, so the
            // first chart appears about 150 ms after creation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayData();
                }
            }, 50);

            // Loads the account photo with Glide, cropped to a circle, into the header avatar. The
            // small badge next to it shows the icon that Compte maps from the account type id.
            Glide.with(this).load(IconosquareApplication.from(this).getCompte().getPhoto())
                    .apply(new RequestOptions().centerCrop().circleCrop())
                    .into((ImageView) findViewById(R.id.menu_top_avatar));

            ((ImageView)findViewById(R.id.avatar_compte_type)).setImageResource(Compte.getImageResourceForIdTypeAccount(IconosquareApplication.from(this).getCompte().getTypeAccount()));

            // The back button in the header calls onBackPressed, so it behaves the same as the
            // system back key.
            findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GraphDetailActivity.this.onBackPressed();
                }
            });

            // The screen name sent to tracking ends with the chart key, or with "unknown" when the
            // key is null or empty. For example, the key "Fans_growth" gives "graphDetailFacebook
            // - Fans_growth".
            Tracking.doScreenTracking(this, "graphDetailFacebook - " + ( (mGraph != null && !mGraph.equals("")) ? mGraph : "unknown" ) );

            // Records an "openDetailChart" event under "detailChart", with the chart key (or
            // "unknown") stored under "graphDetailFacebook". The period grid's click handler later
            // logs the same event name, but with a "period" entry instead.
            Weblogs trace = IconosquareApplication.from(this).getWeblogs();
            HashMap<String, String> data = new HashMap<>();
            data.put("graphDetailFacebook", ( (mGraph != null && !mGraph.equals("")) ? mGraph : "unknown" ) );
            trace.addLog(trace.createFullLog("detailChart", "openDetailChart", data));
        }
    }


    /**
     * Sets the period and the period choices from the chart key, binds the grid click handler, and
     * then posts the first refreshDisplayedData after ANIMATION_DURATION. The post sits outside
     * the mGraph check, so it also happens when the key is empty. In that case
     * refreshDisplayedData only logs the no-data line.
     */
    protected void displayData() {

        if (mGraph != null && !mGraph.equals("")) {

            IconosquareApplication application = IconosquareApplication.from(this);

            int mGraphType;
            // Three distribution keys get a fixed period string ("Yearly", "Monthly", "Weekly")
            // and grid types 2, 3 and 4. "Post_history" gets type 1 and every other key gets type
            // 0, and both of those start from the application's selected global period. For
            // example, "Post_distribution_month" gives mPeriod "Monthly" and type 3.
            switch (mGraph) {
                case "Post_distribution_year":
                    mPeriod = "Yearly";
                    mGraphType = 2;
                    break;
                case "Post_distribution_month":
                    mPeriod = "Monthly";
                    mGraphType = 3;
                    break;
                case "Post_distribution_week":
                    mPeriod = "Weekly";
                    mGraphType = 4;
                    break;
                case "Post_history":
                    mPeriod = application.getSelectedGlobalPeriod();
                    mGraphType = 1;
                    break;
                default:
                    mPeriod = application.getSelectedGlobalPeriod();
                    mGraphType = 0;
                    break;
            }

            // Type 1 uses the GLOBAL_DATE_PICKER_DATES_EVER list. Types 2, 3 and 4 share
            // StatsConfigFacebook.PERIOD_GROUP_3. Type 0 uses GLOBAL_DATE_PICKER_DATES. The column
            // count always equals the list length, so a list of five periods gives five columns in
            // a single row.
            switch (mGraphType) {
                case 1:
                    mPeriods.setNumColumns(Date.GLOBAL_DATE_PICKER_DATES_EVER.length);
                    mGridPeriodsAdapter = new GridPeriodsCustomAdapter(this, mPeriod, Date.GLOBAL_DATE_PICKER_DATES_EVER);
                    break;
                case 2:
                case 3:
                case 4:
                    mPeriods.setNumColumns(StatsConfigFacebook.PERIOD_GROUP_3.length);
                    mGridPeriodsAdapter = new GridPeriodsCustomAdapter(this, mPeriod, StatsConfigFacebook.PERIOD_GROUP_3);
                    break;
                default:
                    mPeriods.setNumColumns(Date.GLOBAL_DATE_PICKER_DATES.length);
                    mGridPeriodsAdapter = new GridPeriodsCustomAdapter(this, mPeriod, Date.GLOBAL_DATE_PICKER_DATES);
                    break;
            }
            // The adapter receives mPeriod as it stood after the switch above, so the cell it
            // marks as current matches the period of the first draw.
            mPeriods.setAdapter(mGridPeriodsAdapter);

            // When a period cell is tapped, the handler recolours the cells so only the tapped one
            // uses the accent colour, logs the visible label, stores the cell's tag as the new
            // period, and redraws. The tag holds the period key and the visible text holds the
            // label, which is why the two are read separately.
            mPeriods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    // Every child other than the tapped position goes back to the light grey.
                    // getChildAt counts the cells attached to the grid, and with one column per
                    // option all of them are in one row.
                    for (int i = 0; i < parent.getCount(); i++) {
                        if (i != position) {
                            ((TextViewCustom) ((LinearLayout) parent.getChildAt(i)).findViewById(R.id.text)).setTextColor(ContextCompat.getColor(view.getContext(), R.color.v2bb_grey_lighter));
                        }
                    }

                    TextViewCustom selected = ((TextViewCustom) view.findViewById(R.id.text));
                    selected.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorAccent));

                    Weblogs trace = IconosquareApplication.from(GraphDetailActivity.this).getWeblogs();
                    HashMap<String, String> data = new HashMap<>();
                    data.put("period", selected.getText().toString());
                    trace.addLog(trace.createFullLog("detailChart", "openDetailChart", data));

                    // The tag, not the visible text, becomes mPeriod, because setPeriod and
                    // getPeriodText work with period keys. refreshDisplayedData then rebuilds the
                    // chart and table for that period.
                    mPeriod = selected.getTag().toString();
                    refreshDisplayedData();
                }
            });
        }

        // Posted the same way whether or not the grid was set up above. The 100 ms delay matches
        // the fade length used by hideData and showData.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshDisplayedData();
            }
        }, ANIMATION_DURATION);
    }


    /**
     * Used when the key is empty or matches no branch. It only writes a log line with the key, so
     * the wrappers stay as they were and showData still runs in the unmatched case.
     */
    protected void addNoDataMessages() {
        Str.Log("NO DATA GRAPH " + mGraph);
    }

    /**
     * Builds the chart and table for mGraph and mPeriod. Most branches follow the same order: set
     * the title, create the widget, mark it data-ready, set the period and detailed mode, put its
     * run() view in the graph wrapper, set or hide mEvol, then build a table adapter from the
     * widget's table data. Charts that support selection then get a chart listener and a table
     * touch listener that drive each other.
     */
    protected void refreshDisplayedData() {
        if (mGraph != null && !mGraph.equals("")) {
            // Starts the fade-out before the old views are removed. showData runs at the end of
            // this same call, so the fade to alpha 1 is the last one requested and the views end
            // fully visible.
            hideData();
            // Sets the label from the current period key before the branch runs. The distribution
            // keys therefore show the text for "Yearly", "Monthly" or "Weekly".
            mPeriodLabel.setText(StatsConfigFacebook.getPeriodText(this, mPeriod));
            IconosquareApplication application = IconosquareApplication.from(this);
            switch (mGraph) {
                // Line chart of fan growth. This branch is also the pattern for the other line
                // widgets: a one-point marker set is swapped in on each chart selection, and table
                // rows map back to chart points with an offset of one.
                case "Fans_growth":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey("Fans_growth"));
                    // The setters run before run(). setDataReady, setPeriod and setDetailed
                    // configure the widget, and the view that run() returns is what gets placed in
                    // the graph wrapper.
                    final WidgetLineFansGrowth widgetLineFansGrowth = new WidgetLineFansGrowth(this);
                    widgetLineFansGrowth.setDataReady(true);
                    widgetLineFansGrowth.setPeriod(mPeriod);
                    widgetLineFansGrowth.setDetailed(true);

                    Intent fansGrowthIntent = getIntent();
                    // An "idCompet" extra switches the widget to a competitor's data. The id is
                    // parsed from a string extra into a long, and the period grid is hidden, so no
                    // period change can be requested for that competitor.
                    if (fansGrowthIntent != null && fansGrowthIntent.hasExtra("idCompet")) {
                        widgetLineFansGrowth.setIsCompetitor(true);
                        widgetLineFansGrowth.setIdCompte(Long.parseLong(fansGrowthIntent.getStringExtra("idCompet")));
                        mPeriods.setVisibility(View.GONE);
                    }

                    // Removes the previous chart first, so each period change shows only one
                    // chart.
                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetLineFansGrowth.run());
                    // mEvol is read only after run() has been called on the widget, and it is
                    // shown as the evolution text.
                    mEvol.setText(widgetLineFansGrowth.mEvol);

                    // A fresh RecyclerView is made on each redraw. setHasFixedSize tells it the
                    // size of the view does not depend on the adapter contents, and a vertical
                    // LinearLayoutManager lists the rows top to bottom.
                    final RecyclerView fansGrowthTable = new RecyclerView(this);
                    final LinearLayoutManager fansGrowthManager = new LinearLayoutManager(this);
                    fansGrowthTable.setHasFixedSize(true);
                    fansGrowthTable.setLayoutManager(fansGrowthManager);
                    // The adapter gets the chart key as well as the widget's table rows, and uses
                    // the key to pick how the rows are shown.
                    final RecyclerViewDetailedGraphFacebookAdapter fansGrowthAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, this.mGraph);
                    fansGrowthAdapter.setDataset(widgetLineFansGrowth.getTableData());
                    fansGrowthTable.setAdapter(fansGrowthAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(fansGrowthTable);

                    // When a chart point is selected, this listener marks the matching table row,
                    // scrolls to it, and draws a circled marker on the chosen point. The widget's
                    // mLineData and mLineChartDetail are used directly, so the marker becomes part
                    // of the widget's own data.
                    widgetLineFansGrowth.mLineChartDetail.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            // Row = chart x plus one. Point x = 0 maps to table row 1 and x = 4 to
                            // row 5, so table row 0 has no matching chart point.
                            int posVal = (int) e.getX() + 1;
                            List<Entry> values = new ArrayList<>();
                            values.add(e);
                            LineDataSet graphData = new LineDataSet(values, "Fans_selected");
                            graphData.setDrawCircles(true);
                            graphData.setDrawCircleHole(true);
                            graphData.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_orange_main));
                            graphData.setCircleHoleRadius(4f);
                            graphData.setCircleRadius(6f);
                            fansGrowthAdapter.setSelectedPosition(posVal);
                            fansGrowthAdapter.notifyItemChanged(posVal);
                            // Removes the previous marker before adding the new one, so at most
                            // one marker set sits on top of the base set. Without this step each
                            // tap would add another circled set.
                            if (widgetLineFansGrowth.mLineData.getDataSetCount() == 2) {
                                widgetLineFansGrowth.mLineData.removeDataSet(1);
                            }
                            // The table scrolls to the row before the marker set is added and
                            // setData is called again, so the chart redraws with the new marker.
                            fansGrowthTable.scrollToPosition(posVal);
                            widgetLineFansGrowth.mLineData.addDataSet(graphData);
                            widgetLineFansGrowth.mLineChartDetail.setData(widgetLineFansGrowth.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if (widgetLineFansGrowth.mLineData.getDataSetCount() == 2) {
                                widgetLineFansGrowth.mLineData.removeDataSet(1);
                            }
                        }
                    });

                    // Tapping a table row highlights the matching chart point. Row 0 gives posVal
                    // -1 and is ignored, which matches the +1 offset used by the chart listener.
                    fansGrowthTable.addOnItemTouchListener(new RecyclerItemClickListener(this, fansGrowthTable, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            // Row = chart x plus one. Tapping row 3 highlights x = 2 in data set
                            // 0.
                            int posVal = position - 1;

                            if (posVal >= 0) {
                                // The true argument makes the chart call its value-selected
                                // listener, so a table tap runs the same marking, scrolling and
                                // marker code as a direct chart tap.
                                widgetLineFansGrowth.mLineChartDetail.highlightValue(posVal, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Bar chart of gained and lost fans, with no evolution figure. Its chart listener
                // only marks and scrolls the table, because bars need no added marker set.
                case "Gained_lost_fans":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey("Gained_lost_fans"));
                    final WidgetBarGainedLostFans widgetBarGainedLostFans = new WidgetBarGainedLostFans(this);
                    widgetBarGainedLostFans.setDataReady(true);
                    widgetBarGainedLostFans.setPeriod(mPeriod);
                    widgetBarGainedLostFans.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetBarGainedLostFans.run());
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView gainedLostTable = new RecyclerView(this);
                    final LinearLayoutManager gainedLostManager = new LinearLayoutManager(this);
                    gainedLostTable.setHasFixedSize(true);
                    gainedLostTable.setLayoutManager(gainedLostManager);
                    final RecyclerViewDetailedGraphFacebookAdapter gainedLostAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, this.mGraph);
                    gainedLostAdapter.setDataset(widgetBarGainedLostFans.getTableData());
                    gainedLostTable.setAdapter(gainedLostAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(gainedLostTable);

                    // Same offset as the line charts: bar x = 0 marks table row 1.
                    // onNothingSelected does nothing, so the last marked row stays marked.
                    widgetBarGainedLostFans.mChartDetail.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            int posVal = (int)e.getX() + 1;
                            gainedLostAdapter.setSelectedPosition(posVal);
                            gainedLostAdapter.notifyItemChanged(posVal);
                            gainedLostTable.scrollToPosition(posVal);
                        }

                        @Override
                        public void onNothingSelected() {}
                    });

                    gainedLostTable.addOnItemTouchListener(new RecyclerItemClickListener(this, gainedLostTable, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            int posVal = position - 1;

                            if (posVal >= 0) {
                                widgetBarGainedLostFans.mChartDetail.highlightValue(posVal, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Engagement line chart, wired like Fans_growth: an orange marker, a base set at
                // index 0 and the marker at index 1. The adapter key here is the literal string,
                // which equals mGraph in this branch.
                case "Page_engagement_evolution":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey("Page_engagement_evolution"));
                    final WidgetLinePageEngagementEvolution widgetLinePageEngagementEvolution = new WidgetLinePageEngagementEvolution(this);
                    widgetLinePageEngagementEvolution.setDataReady(true);
                    widgetLinePageEngagementEvolution.setPeriod(mPeriod);
                    widgetLinePageEngagementEvolution.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetLinePageEngagementEvolution.run());
                    mEvol.setText(widgetLinePageEngagementEvolution.mEvol);

                    final RecyclerView pageEngagementEvolutionTable = new RecyclerView(this);
                    final LinearLayoutManager pageEngagementEvolutionManager = new LinearLayoutManager(this);
                    pageEngagementEvolutionTable.setHasFixedSize(true);
                    pageEngagementEvolutionTable.setLayoutManager(pageEngagementEvolutionManager);
                    final RecyclerViewDetailedGraphFacebookAdapter pageEngagementEvolutionAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, "Page_engagement_evolution");
                    pageEngagementEvolutionAdapter.setDataset(widgetLinePageEngagementEvolution.getTableData());
                    pageEngagementEvolutionTable.setAdapter(pageEngagementEvolutionAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(pageEngagementEvolutionTable);

                    widgetLinePageEngagementEvolution.mLineChartDetail.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            int posVal = (int) e.getX() + 1;
                            List<Entry> values = new ArrayList<>();
                            values.add(e);
                            LineDataSet graphData = new LineDataSet(values, "Fans_selected");
                            graphData.setDrawCircles(true);
                            graphData.setDrawCircleHole(true);
                            graphData.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_orange_main));
                            graphData.setCircleHoleRadius(4f);
                            graphData.setCircleRadius(6f);
                            pageEngagementEvolutionAdapter.setSelectedPosition(posVal);
                            pageEngagementEvolutionAdapter.notifyItemChanged(posVal);
                            // Keeps at most one marker above the single base set. Selecting point
                            // x = 6 marks row 7 and leaves exactly two sets in the chart data.
                            if (widgetLinePageEngagementEvolution.mLineData.getDataSetCount() == 2) {
                                widgetLinePageEngagementEvolution.mLineData.removeDataSet(1);
                            }
                            pageEngagementEvolutionTable.scrollToPosition(posVal);
                            widgetLinePageEngagementEvolution.mLineData.addDataSet(graphData);
                            widgetLinePageEngagementEvolution.mLineChartDetail.setData(widgetLinePageEngagementEvolution.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if (widgetLinePageEngagementEvolution.mLineData.getDataSetCount() == 2) {
                                widgetLinePageEngagementEvolution.mLineData.removeDataSet(1);
                            }
                        }
                    });

                    pageEngagementEvolutionTable.addOnItemTouchListener(new RecyclerItemClickListener(this, pageEngagementEvolutionTable, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            int posVal = position - 1;

                            if (posVal >= 0) {
                                widgetLinePageEngagementEvolution.mLineChartDetail.highlightValue(posVal, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Reach line chart, wired like Fans_growth, with the same orange marker and the
                // same rule that index 1 is the marker slot.
                case "Page_reach_evolution":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey("Page_reach_evolution"));
                    final WidgetLinePageReachEvolution widgetLinePageReachEvolution = new WidgetLinePageReachEvolution(this);
                    widgetLinePageReachEvolution.setDataReady(true);
                    widgetLinePageReachEvolution.setPeriod(mPeriod);
                    widgetLinePageReachEvolution.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetLinePageReachEvolution.run());
                    mEvol.setText(widgetLinePageReachEvolution.mEvol);

                    final RecyclerView pageReachEvolutionTable = new RecyclerView(this);
                    final LinearLayoutManager pageReachEvolutionManager = new LinearLayoutManager(this);
                    pageReachEvolutionTable.setHasFixedSize(true);
                    pageReachEvolutionTable.setLayoutManager(pageReachEvolutionManager);
                    final RecyclerViewDetailedGraphFacebookAdapter pageReachEvolutionAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, "Page_reach_evolution");
                    pageReachEvolutionAdapter.setDataset(widgetLinePageReachEvolution.getTableData());
                    pageReachEvolutionTable.setAdapter(pageReachEvolutionAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(pageReachEvolutionTable);

                    widgetLinePageReachEvolution.mLineChartDetail.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            int posVal = (int) e.getX() + 1;
                            List<Entry> values = new ArrayList<>();
                            values.add(e);
                            LineDataSet graphData = new LineDataSet(values, "Fans_selected");
                            graphData.setDrawCircles(true);
                            graphData.setDrawCircleHole(true);
                            graphData.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_orange_main));
                            graphData.setCircleHoleRadius(4f);
                            graphData.setCircleRadius(6f);
                            pageReachEvolutionAdapter.setSelectedPosition(posVal);
                            pageReachEvolutionAdapter.notifyItemChanged(posVal);
                            // The marker always goes into slot 1, so a second selection replaces
                            // the first instead of adding a third set.
                            if (widgetLinePageReachEvolution.mLineData.getDataSetCount() == 2) {
                                widgetLinePageReachEvolution.mLineData.removeDataSet(1);
                            }
                            pageReachEvolutionTable.scrollToPosition(posVal);
                            widgetLinePageReachEvolution.mLineData.addDataSet(graphData);
                            widgetLinePageReachEvolution.mLineChartDetail.setData(widgetLinePageReachEvolution.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if (widgetLinePageReachEvolution.mLineData.getDataSetCount() == 2) {
                                widgetLinePageReachEvolution.mLineData.removeDataSet(1);
                            }
                        }
                    });

                    pageReachEvolutionTable.addOnItemTouchListener(new RecyclerItemClickListener(this, pageReachEvolutionTable, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            int posVal = position - 1;

                            if (posVal >= 0) {
                                widgetLinePageReachEvolution.mLineChartDetail.highlightValue(posVal, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Fan age chart. No setPeriod call is made, so the chart does not depend on
                // mPeriod, and the period grid is hidden before anything is drawn.
                case "Age_fans":
                    mPeriods.setVisibility(View.GONE);

                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey("Age_fans"));
                    final WidgetHorizontalBarAgeFans widgetHorizontalBarAgeFans = new WidgetHorizontalBarAgeFans(this);
                    widgetHorizontalBarAgeFans.setDataReady(true);
                    widgetHorizontalBarAgeFans.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetHorizontalBarAgeFans.run());
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView ageFansTable = new RecyclerView(this);
                    final LinearLayoutManager ageFansManager = new LinearLayoutManager(this);
                    ageFansTable.setHasFixedSize(true);
                    ageFansTable.setLayoutManager(ageFansManager);
                    final RecyclerViewDetailedGraphFacebookAdapter ageFansAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, "Age_fans");
                    ageFansAdapter.setDataset(widgetHorizontalBarAgeFans.getTableData());
                    ageFansTable.setAdapter(ageFansAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(ageFansTable);

                    // Horizontal bars use the same +1 offset as vertical bars: bar x = 2 marks
                    // table row 3.
                    widgetHorizontalBarAgeFans.mChartDetail.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            int posVal = (int) e.getX() + 1;
                            ageFansAdapter.setSelectedPosition(posVal);
                            ageFansAdapter.notifyItemChanged(posVal);
                            ageFansTable.scrollToPosition(posVal);
                        }

                        @Override
                        public void onNothingSelected() {
                        }
                    });

                    // Row 0 is skipped. Row n highlights bar n - 1, and through the chart listener
                    // that marks row n again.
                    ageFansTable.addOnItemTouchListener(new RecyclerItemClickListener(this, ageFansTable, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            int posVal = position - 1;

                            if (posVal >= 0) {
                                widgetHorizontalBarAgeFans.mChartDetail.highlightValue(posVal, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Fan language chart. It takes no period and has no chart or table listeners, so
                // selecting a bar or a row does not change the other view.
                case "Languages_fans":
                    mPeriods.setVisibility(View.GONE);

                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey("Languages_fans"));
                    final WidgetHorizontalBarLanguageFans widgetHorizontalBarLanguageFans = new WidgetHorizontalBarLanguageFans(this);
                    widgetHorizontalBarLanguageFans.setDataReady(true);
                    widgetHorizontalBarLanguageFans.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetHorizontalBarLanguageFans.run());
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView languageFansTable = new RecyclerView(this);
                    final LinearLayoutManager languageFansManager = new LinearLayoutManager(this);
                    languageFansTable.setHasFixedSize(true);
                    languageFansTable.setLayoutManager(languageFansManager);
                    final RecyclerViewDetailedGraphFacebookAdapter languageFansAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, "Languages_fans");
                    languageFansAdapter.setDataset(widgetHorizontalBarLanguageFans.getTableData());
                    languageFansTable.setAdapter(languageFansAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(languageFansTable);

                    break;
                // Post type pie chart. The period grid is hidden, but setPeriod still passes on
                // the period chosen in displayData. A competitor id from "idCompet" switches the
                // widget to that competitor, as in Fans_growth.
                case "Type_distribution":
                    mPeriods.setVisibility(View.GONE);

                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey("Type_distribution"));
                    final WidgetPieTypeDistribution widgetPieTypeDistribution = new WidgetPieTypeDistribution(this);
                    widgetPieTypeDistribution.setDataReady(true);
                    widgetPieTypeDistribution.setPeriod(mPeriod);
                    widgetPieTypeDistribution.setDetailed(true);

                    Intent typeDistributionIntent = getIntent();
                    if (typeDistributionIntent != null && typeDistributionIntent.hasExtra("idCompet")) {
                        widgetPieTypeDistribution.setIsCompetitor(true);
                        widgetPieTypeDistribution.setIdCompte(Long.parseLong(typeDistributionIntent.getStringExtra("idCompet")));
                        mPeriods.setVisibility(View.GONE);
                    }

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetPieTypeDistribution.run());
                    mEvol.setVisibility(View.GONE);

                    // Pie charts get a table only. No selection listeners are attached, so slices
                    // and rows are not linked.
                    final RecyclerView typeDistributionTable = new RecyclerView(this);
                    final LinearLayoutManager typeDistributionManager = new LinearLayoutManager(this);
                    typeDistributionTable.setHasFixedSize(true);
                    typeDistributionTable.setLayoutManager(typeDistributionManager);
                    final RecyclerViewDetailedGraphFacebookAdapter typeDistributionAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, "Type_distribution");
                    typeDistributionAdapter.setDataset(widgetPieTypeDistribution.getTableData());
                    typeDistributionTable.setAdapter(typeDistributionAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(typeDistributionTable);
                    break;
                // Post history line chart. It uses the period list from displayData's type 1
                // choice, supports the competitor extra, and marks the selected point in blue
                // instead of orange.
                case "Post_history":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey("Post_history"));
                    final WidgetLinePostHistory widgetLinePostHistory = new WidgetLinePostHistory(this);
                    widgetLinePostHistory.setDataReady(true);
                    widgetLinePostHistory.setPeriod(mPeriod);
                    widgetLinePostHistory.setDetailed(true);

                    Intent postHistoryIntent = getIntent();
                    if (postHistoryIntent != null && postHistoryIntent.hasExtra("idCompet")) {
                        widgetLinePostHistory.setIsCompetitor(true);
                        widgetLinePostHistory.setIdCompte(Long.parseLong(postHistoryIntent.getStringExtra("idCompet")));
                        mPeriods.setVisibility(View.GONE);
                    }

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetLinePostHistory.run());
                    mEvol.setText(widgetLinePostHistory.mEvol);

                    final RecyclerView postHistoryTable = new RecyclerView(this);
                    final LinearLayoutManager postHistoryManager = new LinearLayoutManager(this);
                    postHistoryTable.setHasFixedSize(true);
                    postHistoryTable.setLayoutManager(postHistoryManager);
                    final RecyclerViewDetailedGraphFacebookAdapter postHistoryAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, "Post_history");
                    postHistoryAdapter.setDataset(widgetLinePostHistory.getTableData());
                    postHistoryTable.setAdapter(postHistoryAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(postHistoryTable);

                    widgetLinePostHistory.mLineChartDetail.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            int posVal = (int) e.getX() + 1;
                            List<Entry> values = new ArrayList<>();
                            values.add(e);
                            LineDataSet graphData = new LineDataSet(values, "Fans_selected");
                            graphData.setDrawCircles(true);
                            graphData.setDrawCircleHole(true);
                            graphData.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_blue_main));
                            graphData.setCircleHoleRadius(4f);
                            graphData.setCircleRadius(6f);
                            postHistoryAdapter.setSelectedPosition(posVal);
                            postHistoryAdapter.notifyItemChanged(posVal);
                            // The marker slot is index 1, the same as the other single-line charts
                            // here.
                            if (widgetLinePostHistory.mLineData.getDataSetCount() == 2) {
                                widgetLinePostHistory.mLineData.removeDataSet(1);
                            }
                            postHistoryTable.scrollToPosition(posVal);
                            widgetLinePostHistory.mLineData.addDataSet(graphData);
                            widgetLinePostHistory.mLineChartDetail.setData(widgetLinePostHistory.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if (widgetLinePostHistory.mLineData.getDataSetCount() == 2) {
                                widgetLinePostHistory.mLineData.removeDataSet(1);
                            }
                        }
                    });

                    postHistoryTable.addOnItemTouchListener(new RecyclerItemClickListener(this, postHistoryTable, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            // Row 5 highlights point 4. The chart listener then marks row 5 and
                            // adds the blue marker.
                            int posVal = position - 1;

                            if (posVal >= 0) {
                                widgetLinePostHistory.mLineChartDetail.highlightValue(posVal, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                case "Post_density_day":
                case "Post_density_hour":
                    // Both density keys use mGraph itself as the title key and as the adapter key,
                    // so each shows its own title and table layout.
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey(mGraph));
                    // The boolean is true only for "Post_density_hour". Both density keys share
                    // this branch and differ only in this flag.
                    final WidgetBarPostDensity widgetBarPostDensity = new WidgetBarPostDensity(this, mGraph.equals("Post_density_hour"));
                    widgetBarPostDensity.setDataReady(true);
                    widgetBarPostDensity.setPeriod(mPeriod);
                    widgetBarPostDensity.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetBarPostDensity.run());
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView postDensityTable = new RecyclerView(this);
                    final LinearLayoutManager postDensityManager = new LinearLayoutManager(this);
                    postDensityTable.setHasFixedSize(true);
                    postDensityTable.setLayoutManager(postDensityManager);
                    final RecyclerViewDetailedGraphFacebookAdapter postDensityAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, mGraph);
                    postDensityAdapter.setDataset(widgetBarPostDensity.getTableData());
                    postDensityTable.setAdapter(postDensityAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(postDensityTable);

                    // Bar selection marks row x + 1 and scrolls to it. No marker set is added.
                    widgetBarPostDensity.mChartDetail.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            int posVal = (int) e.getX() + 1;
                            postDensityAdapter.setSelectedPosition(posVal);
                            postDensityAdapter.notifyItemChanged(posVal);
                            postDensityTable.scrollToPosition(posVal);
                        }

                        @Override
                        public void onNothingSelected() {}
                    });

                    postDensityTable.addOnItemTouchListener(new RecyclerItemClickListener(this, postDensityTable, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            int posVal = position - 1;

                            if (posVal >= 0) {
                                widgetBarPostDensity.mChartDetail.highlightValue(posVal, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {}
                    }));
                    break;
                // One branch for all three distribution keys. The fixed period set in displayData
                // ("Yearly", "Monthly" or "Weekly") reaches the widget through setPeriod, and the
                // grid offers PERIOD_GROUP_3.
                case "Post_distribution_year":
                case "Post_distribution_month":
                case "Post_distribution_week":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey(mGraph));
                    final WidgetBarPostDistribution widgetBarPostDistribution = new WidgetBarPostDistribution(this);
                    widgetBarPostDistribution.setDataReady(true);
                    widgetBarPostDistribution.setPeriod(mPeriod);
                    widgetBarPostDistribution.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetBarPostDistribution.run());
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView postDistributionTable = new RecyclerView(this);
                    final LinearLayoutManager postDistributionManager = new LinearLayoutManager(this);
                    postDistributionTable.setHasFixedSize(true);
                    postDistributionTable.setLayoutManager(postDistributionManager);
                    final RecyclerViewDetailedGraphFacebookAdapter postDistributionAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, mGraph);
                    postDistributionAdapter.setDataset(widgetBarPostDistribution.getTableData());
                    postDistributionTable.setAdapter(postDistributionAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(postDistributionTable);

                    widgetBarPostDistribution.mChartDetail.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            // Bar x = 0 marks row 1, the same offset as the other bar charts.
                            int posVal = (int) e.getX() + 1;
                            postDistributionAdapter.setSelectedPosition(posVal);
                            postDistributionAdapter.notifyItemChanged(posVal);
                            postDistributionTable.scrollToPosition(posVal);
                        }

                        @Override
                        public void onNothingSelected() {}
                    });

                    postDistributionTable.addOnItemTouchListener(new RecyclerItemClickListener(this, postDistributionTable, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            int posVal = position - 1;

                            if (posVal >= 0) {
                                widgetBarPostDistribution.mChartDetail.highlightValue(posVal, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {}
                    }));
                    break;
                // Reach history line chart. The marker uses a data-set count of 5 and index 4
                // where the single-line charts use 2 and 1.
                case "Reach_history":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey(mGraph));
                    final WidgetLineReachHistory widgetLineReachHistory = new WidgetLineReachHistory(this);
                    widgetLineReachHistory.setDataReady(true);
                    widgetLineReachHistory.setPeriod(mPeriod);
                    widgetLineReachHistory.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetLineReachHistory.run());
                    mEvol.setText(widgetLineReachHistory.mEvol);
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView reachHistoryTable = new RecyclerView(this);
                    final LinearLayoutManager reachHistoryManager = new LinearLayoutManager(this);
                    reachHistoryTable.setHasFixedSize(true);
                    reachHistoryTable.setLayoutManager(reachHistoryManager);
                    final RecyclerViewDetailedGraphFacebookAdapter reachHistoryAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, mGraph);
                    reachHistoryAdapter.setDataset(widgetLineReachHistory.getTableData());
                    reachHistoryTable.setAdapter(reachHistoryAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(reachHistoryTable);

                    widgetLineReachHistory.mLineChartDetail.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            int posVal = (int) e.getX() + 1;
                            List<Entry> values = new ArrayList<>();
                            values.add(e);
                            LineDataSet graphData = new LineDataSet(values, "Reach_selected");
                            graphData.setDrawCircles(true);
                            graphData.setDrawCircleHole(true);
                            graphData.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_blue_main));
                            graphData.setCircleHoleRadius(4f);
                            graphData.setCircleRadius(6f);
                            reachHistoryAdapter.setSelectedPosition(posVal);
                            reachHistoryAdapter.notifyItemChanged(posVal);
                            // The marker sits at index 4, after the four sets the check expects to
                            // be there already. It is replaced only when exactly five sets are
                            // present, and added otherwise.
                            if (widgetLineReachHistory.mLineData.getDataSetCount() == 5) {
                                widgetLineReachHistory.mLineData.removeDataSet(4);
                            }
                            reachHistoryTable.scrollToPosition(posVal);
                            widgetLineReachHistory.mLineData.addDataSet(graphData);
                            widgetLineReachHistory.mLineChartDetail.setData(widgetLineReachHistory.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            // Deselecting removes the marker from index 4 only when the chart
                            // holds exactly five sets.
                            if (widgetLineReachHistory.mLineData.getDataSetCount() == 5) {
                                widgetLineReachHistory.mLineData.removeDataSet(4);
                            }
                        }
                    });

                    reachHistoryTable.addOnItemTouchListener(new RecyclerItemClickListener(this, reachHistoryTable, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            int posVal = position - 1;

                            if (posVal >= 0) {
                                widgetLineReachHistory.mLineChartDetail.highlightValue(posVal, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Reach-by-source pie chart: title, chart and table, with no evolution figure and
                // no selection link.
                case "Reach_distribution_by_source":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey(mGraph));
                    final WidgetPieReachDistributionSource widgetPieReachDistributionSource = new WidgetPieReachDistributionSource(this);
                    widgetPieReachDistributionSource.setDataReady(true);
                    widgetPieReachDistributionSource.setPeriod(mPeriod);
                    widgetPieReachDistributionSource.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetPieReachDistributionSource.run());
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView reachDistributionSourceTable = new RecyclerView(this);
                    final LinearLayoutManager reachDistributionSourceManager = new LinearLayoutManager(this);
                    reachDistributionSourceTable.setHasFixedSize(true);
                    reachDistributionSourceTable.setLayoutManager(reachDistributionSourceManager);
                    final RecyclerViewDetailedGraphFacebookAdapter reachDistributionSourceAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, mGraph);
                    reachDistributionSourceAdapter.setDataset(widgetPieReachDistributionSource.getTableData());
                    reachDistributionSourceTable.setAdapter(reachDistributionSourceAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(reachDistributionSourceTable);
                    break;
                // Fan reach pie chart, built the same way as the reach-by-source branch, with no
                // selection listeners.
                case "Reach_distribution_fans":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey(mGraph));
                    final WidgetPieReachDistributionFans widgetPieReachDistributionFans = new WidgetPieReachDistributionFans(this);
                    widgetPieReachDistributionFans.setDataReady(true);
                    widgetPieReachDistributionFans.setPeriod(mPeriod);
                    widgetPieReachDistributionFans.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetPieReachDistributionFans.run());
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView reachDistributionFansTable = new RecyclerView(this);
                    final LinearLayoutManager reachDistributionFansManager = new LinearLayoutManager(this);
                    reachDistributionFansTable.setHasFixedSize(true);
                    reachDistributionFansTable.setLayoutManager(reachDistributionFansManager);
                    final RecyclerViewDetailedGraphFacebookAdapter reachDistributionFansAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, mGraph);
                    reachDistributionFansAdapter.setDataset(widgetPieReachDistributionFans.getTableData());
                    reachDistributionFansTable.setAdapter(reachDistributionFansAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(reachDistributionFansTable);
                    break;
                // Average reach per post type bar chart. Selecting bar x marks and scrolls to row
                // x + 1, and tapping a row highlights bar row - 1.
                case "Average_reach_per_post_type":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey(mGraph));
                    final WidgetBarAvgReachPerPostType widgetBarAvgReachPerPostType = new WidgetBarAvgReachPerPostType(this);
                    widgetBarAvgReachPerPostType.setDataReady(true);
                    widgetBarAvgReachPerPostType.setPeriod(mPeriod);
                    widgetBarAvgReachPerPostType.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetBarAvgReachPerPostType.run());
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView avgReachPerPostTypeTable = new RecyclerView(this);
                    final LinearLayoutManager avgReachPerPostTypeManager = new LinearLayoutManager(this);
                    avgReachPerPostTypeTable.setHasFixedSize(true);
                    avgReachPerPostTypeTable.setLayoutManager(avgReachPerPostTypeManager);
                    final RecyclerViewDetailedGraphFacebookAdapter avgReachPerPostTypeAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, mGraph);
                    avgReachPerPostTypeAdapter.setDataset(widgetBarAvgReachPerPostType.getTableData());
                    avgReachPerPostTypeTable.setAdapter(avgReachPerPostTypeAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(avgReachPerPostTypeTable);

                    widgetBarAvgReachPerPostType.mChartDetail.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            int posVal = (int) e.getX() + 1;
                            avgReachPerPostTypeAdapter.setSelectedPosition(posVal);
                            avgReachPerPostTypeAdapter.notifyItemChanged(posVal);
                            avgReachPerPostTypeTable.scrollToPosition(posVal);
                        }

                        @Override
                        public void onNothingSelected() {}
                    });

                    avgReachPerPostTypeTable.addOnItemTouchListener(new RecyclerItemClickListener(this, avgReachPerPostTypeTable, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            int posVal = position - 1;

                            if (posVal >= 0) {
                                widgetBarAvgReachPerPostType.mChartDetail.highlightValue(posVal, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {}
                    }));
                    break;
                // Engagement history bar chart. The mEvol text is set after run() and the label is
                // then hidden, and the bar-to-row link uses the usual +1 offset.
                case "Post_engagement_history":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey(mGraph));
                    final WidgetBarEngagementHistory widgetBarEngagementHistory = new WidgetBarEngagementHistory(this);
                    widgetBarEngagementHistory.setDataReady(true);
                    widgetBarEngagementHistory.setPeriod(mPeriod);
                    widgetBarEngagementHistory.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetBarEngagementHistory.run());
                    mEvol.setText(widgetBarEngagementHistory.mEvol);
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView engagementHistoryTable = new RecyclerView(this);
                    final LinearLayoutManager engagementHistoryManager = new LinearLayoutManager(this);
                    engagementHistoryTable.setHasFixedSize(true);
                    engagementHistoryTable.setLayoutManager(engagementHistoryManager);
                    final RecyclerViewDetailedGraphFacebookAdapter engagementHistoryAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, mGraph);
                    engagementHistoryAdapter.setDataset(widgetBarEngagementHistory.getTableData());
                    engagementHistoryTable.setAdapter(engagementHistoryAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(engagementHistoryTable);

                    widgetBarEngagementHistory.mChartDetail.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            int posVal = (int) e.getX() + 1;
                            engagementHistoryAdapter.setSelectedPosition(posVal);
                            engagementHistoryAdapter.notifyItemChanged(posVal);
                            engagementHistoryTable.scrollToPosition(posVal);
                        }

                        @Override
                        public void onNothingSelected() {}
                    });

                    engagementHistoryTable.addOnItemTouchListener(new RecyclerItemClickListener(this, engagementHistoryTable, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            int posVal = position - 1;

                            if (posVal >= 0) {
                                widgetBarEngagementHistory.mChartDetail.highlightValue(posVal, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {}
                    }));
                    break;
                // Clicks history line chart with a blue marker. Besides the usual marking, it
                // writes the computed row number to the log on each selection.
                case "Post_clicks_history":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey(mGraph));
                    final WidgetLineClicksHistory widgetLineClicksHistory = new WidgetLineClicksHistory(this);
                    widgetLineClicksHistory.setDataReady(true);
                    widgetLineClicksHistory.setPeriod(mPeriod);
                    widgetLineClicksHistory.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetLineClicksHistory.run());
                    mEvol.setText(widgetLineClicksHistory.mEvol);
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView clicksHistoryTable = new RecyclerView(this);
                    final LinearLayoutManager clicksHistoryManager = new LinearLayoutManager(this);
                    clicksHistoryTable.setHasFixedSize(true);
                    clicksHistoryTable.setLayoutManager(clicksHistoryManager);
                    final RecyclerViewDetailedGraphFacebookAdapter clicksHistoryAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, mGraph);
                    clicksHistoryAdapter.setDataset(widgetLineClicksHistory.getTableData());
                    clicksHistoryTable.setAdapter(clicksHistoryAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(clicksHistoryTable);

                    widgetLineClicksHistory.mLineChartDetail.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {

                            // Chart x = 9 gives row 10, and "10" is what the next line logs.
                            int posVal = (int) e.getX() + 1;

                            Str.Log(posVal + "");
                            List<Entry> values = new ArrayList<>();
                            values.add(e);
                            LineDataSet graphData = new LineDataSet(values, "Reach_selected");
                            graphData.setDrawCircles(true);
                            graphData.setDrawCircleHole(true);
                            graphData.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_blue_main));
                            graphData.setCircleHoleRadius(4f);
                            graphData.setCircleRadius(6f);
                            clicksHistoryAdapter.setSelectedPosition(posVal);
                            clicksHistoryAdapter.notifyItemChanged(posVal);
                            // This is the same highlight swap as the other line charts: the clicks
                            // history widget builds one base data set, so the marker is at index 1.
                            if (widgetLineClicksHistory.mLineData.getDataSetCount() == 2) {
                                widgetLineClicksHistory.mLineData.removeDataSet(1);
                            }
                            clicksHistoryTable.scrollToPosition(posVal);
                            widgetLineClicksHistory.mLineData.addDataSet(graphData);
                            widgetLineClicksHistory.mLineChartDetail.setData(widgetLineClicksHistory.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if (widgetLineClicksHistory.mLineData.getDataSetCount() == 2) {
                                widgetLineClicksHistory.mLineData.removeDataSet(1);
                            }
                        }
                    });

                    clicksHistoryTable.addOnItemTouchListener(new RecyclerItemClickListener(this, clicksHistoryTable, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            int posVal = position - 1;

                            if (posVal >= 0) {
                                widgetLineClicksHistory.mLineChartDetail.highlightValue(posVal, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {}
                    }));
                    break;
                // Post engagement pie chart: title, chart and table only, with no selection
                // listeners.
                case "Post_engagement_distribution":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey(mGraph));
                    final WidgetPiePostEngagementDistribution widgetPiePostEngagementDistribution = new WidgetPiePostEngagementDistribution(this);
                    widgetPiePostEngagementDistribution.setDataReady(true);
                    widgetPiePostEngagementDistribution.setPeriod(mPeriod);
                    widgetPiePostEngagementDistribution.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetPiePostEngagementDistribution.run());
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView engagementDistributionTable = new RecyclerView(this);
                    final LinearLayoutManager engagementDistributionManager = new LinearLayoutManager(this);
                    engagementDistributionTable.setHasFixedSize(true);
                    engagementDistributionTable.setLayoutManager(engagementDistributionManager);
                    final RecyclerViewDetailedGraphFacebookAdapter engagementDistributionAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, mGraph);
                    engagementDistributionAdapter.setDataset(widgetPiePostEngagementDistribution.getTableData());
                    engagementDistributionTable.setAdapter(engagementDistributionAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(engagementDistributionTable);
                    break;
                // Post reactions horizontal bar chart. It supports the competitor extra like
                // Fans_growth and hides the grid in that case, and it maps between bars and table
                // rows in reverse order.
                case "Post_reactions_distribution":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey(mGraph));
                    final WidgetHorizontalBarPostReactionsDistribution widgetHorizontalBarPostReactionsDistribution = new WidgetHorizontalBarPostReactionsDistribution(this);
                    widgetHorizontalBarPostReactionsDistribution.setDataReady(true);
                    widgetHorizontalBarPostReactionsDistribution.setDetailed(true);
                    widgetHorizontalBarPostReactionsDistribution.setPeriod(mPeriod);

                    Intent postReactionsDistributionIntent = getIntent();
                    if (postReactionsDistributionIntent != null && postReactionsDistributionIntent.hasExtra("idCompet")) {
                        widgetHorizontalBarPostReactionsDistribution.setIsCompetitor(true);
                        widgetHorizontalBarPostReactionsDistribution.setIdCompte(Long.parseLong(postReactionsDistributionIntent.getStringExtra("idCompet")));
                        mPeriods.setVisibility(View.GONE);
                    }

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetHorizontalBarPostReactionsDistribution.run());
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView postReactionsDistributionTable = new RecyclerView(this);
                    final LinearLayoutManager postReactionsDistributionManager = new LinearLayoutManager(this);
                    postReactionsDistributionTable.setHasFixedSize(true);
                    postReactionsDistributionTable.setLayoutManager(postReactionsDistributionManager);
                    final RecyclerViewDetailedGraphFacebookAdapter postReactionsDistributionAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, mGraph);
                    postReactionsDistributionAdapter.setDataset(widgetHorizontalBarPostReactionsDistribution.getTableData());
                    postReactionsDistributionTable.setAdapter(postReactionsDistributionAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(postReactionsDistributionTable);

                    // The table lists the rows in the reverse order of the chart bars
                    widgetHorizontalBarPostReactionsDistribution.mChartDetail.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            // Row = size - (x + 1). With six table rows, bar x = 0 marks row 5 and
                            // bar x = 5 marks row 0.
                            int posVal = widgetHorizontalBarPostReactionsDistribution.getTableData().size() - ((int) e.getX() + 1);
                            postReactionsDistributionAdapter.setSelectedPosition(posVal);
                            postReactionsDistributionAdapter.notifyItemChanged(posVal);
                            postReactionsDistributionTable.scrollToPosition(posVal);
                        }

                        @Override
                        public void onNothingSelected() {}
                    });

                    postReactionsDistributionTable.addOnItemTouchListener(new RecyclerItemClickListener(this, postReactionsDistributionTable, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            // The posVal check still skips row 0, but the highlighted bar is
                            // computed from position rather than posVal.
                            int posVal = position - 1;

                            if (posVal >= 0) {
                                // Bar = (size - 1) - position. With six rows, tapping row 5
                                // highlights bar 0, and the chart listener maps that back to row
                                // 5.
                                widgetHorizontalBarPostReactionsDistribution.mChartDetail.highlightValue((widgetHorizontalBarPostReactionsDistribution.getTableData().size() - 1) - position, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {}
                    }));
                    break;
                // Engagement per post type bar chart, with the usual +1 offset between bars and
                // rows in both directions.
                case "Engagement_per_post_type":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey(mGraph));
                    final WidgetBarEngagementPerPostType widgetBarEngagementPerPostType = new WidgetBarEngagementPerPostType(this);
                    widgetBarEngagementPerPostType.setDataReady(true);
                    widgetBarEngagementPerPostType.setPeriod(mPeriod);
                    widgetBarEngagementPerPostType.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetBarEngagementPerPostType.run());
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView engagementPerPostTypeTable = new RecyclerView(this);
                    final LinearLayoutManager engagementPerPostTypeManager = new LinearLayoutManager(this);
                    engagementPerPostTypeTable.setHasFixedSize(true);
                    engagementPerPostTypeTable.setLayoutManager(engagementPerPostTypeManager);
                    final RecyclerViewDetailedGraphFacebookAdapter engagementPerPostTypeAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, mGraph);
                    engagementPerPostTypeAdapter.setDataset(widgetBarEngagementPerPostType.getTableData());
                    engagementPerPostTypeTable.setAdapter(engagementPerPostTypeAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(engagementPerPostTypeTable);

                    widgetBarEngagementPerPostType.mChartDetail.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            int posVal = (int) e.getX() + 1;
                            engagementPerPostTypeAdapter.setSelectedPosition(posVal);
                            engagementPerPostTypeAdapter.notifyItemChanged(posVal);
                            engagementPerPostTypeTable.scrollToPosition(posVal);
                        }

                        @Override
                        public void onNothingSelected() {}
                    });

                    engagementPerPostTypeTable.addOnItemTouchListener(new RecyclerItemClickListener(this, engagementPerPostTypeTable, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            int posVal = position - 1;

                            if (posVal >= 0) {
                                widgetBarEngagementPerPostType.mChartDetail.highlightValue(posVal, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {}
                    }));
                    break;
                // Clicks per post type bar chart, wired like the engagement per post type branch.
                case "Clicks_per_post_type":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey(mGraph));
                    final WidgetBarClicksPerPostType widgetBarClicksPerPostType = new WidgetBarClicksPerPostType(this);
                    widgetBarClicksPerPostType.setDataReady(true);
                    widgetBarClicksPerPostType.setPeriod(mPeriod);
                    widgetBarClicksPerPostType.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetBarClicksPerPostType.run());
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView clicksPerPostTypeTable = new RecyclerView(this);
                    final LinearLayoutManager clicksPerPostTypeManager = new LinearLayoutManager(this);
                    clicksPerPostTypeTable.setHasFixedSize(true);
                    clicksPerPostTypeTable.setLayoutManager(clicksPerPostTypeManager);
                    final RecyclerViewDetailedGraphFacebookAdapter clicksPerPostTypeAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, mGraph);
                    clicksPerPostTypeAdapter.setDataset(widgetBarClicksPerPostType.getTableData());
                    clicksPerPostTypeTable.setAdapter(clicksPerPostTypeAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(clicksPerPostTypeTable);

                    widgetBarClicksPerPostType.mChartDetail.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            int posVal = (int) e.getX() + 1;
                            clicksPerPostTypeAdapter.setSelectedPosition(posVal);
                            clicksPerPostTypeAdapter.notifyItemChanged(posVal);
                            clicksPerPostTypeTable.scrollToPosition(posVal);
                        }

                        @Override
                        public void onNothingSelected() {}
                    });

                    clicksPerPostTypeTable.addOnItemTouchListener(new RecyclerItemClickListener(this, clicksPerPostTypeTable, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            int posVal = position - 1;

                            if (posVal >= 0) {
                                widgetBarClicksPerPostType.mChartDetail.highlightValue(posVal, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {}
                    }));
                    break;

                // Three comparison keys share this branch. Two competitors named by the "compet1"
                // and "compet2" extras are drawn on one line chart through ComparedStatsFb, with a
                // two-name legend. The grid and the evolution label are hidden.
                case "Competitor_compare_growth_fb":
                case "Competitor_compare_reactions_fb":
                case "Competitor_compare_comments_fb":

                    mEvol.setVisibility(View.GONE);
                    mPeriods.setVisibility(View.GONE);

                    // The chart is built in code here, so its height is fixed at 200 dp, converted
                    // to pixels for the current screen density, and it spans the full width.
                    int heightGraph = Views.convertDpToPx(200, GraphDetailActivity.this);
                    ViewGroup.LayoutParams layoutParamsChart = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightGraph);

                    Competitor competitor1, competitor2;
                    // Both ids come as strings and are parsed as longs. A positive id means a
                    // stored competitor, while zero or a negative id means the signed-in account
                    // itself.
                    String compet1 = getIntent().getStringExtra("compet1");
                    String compet2 = getIntent().getStringExtra("compet2");

                    // A positive id loads the competitor from the local database by that id.
                    if (Long.parseLong(compet1) > 0) {
                        competitor1 = application.getDatabase().getCompetitorDAO().getById(Long.parseLong(compet1));
                    } else {
                        // Otherwise a Competitor is built from the current account: its id keeps
                        // the given value and idCompte becomes its negation, so "-42" gives id -42
                        // and idCompte 42. The avatar, name, follower count and id come from the
                        // account, and lastUpdate is set to now.
                        long id = Long.parseLong(compet1);
                        competitor1 = new Competitor();
                        competitor1.setId(id);
                        competitor1.setIdCompte(-id);
                        competitor1.setLastUpdate(Date.getCurrentTimestamp());
                        competitor1.setAvatar(IconosquareApplication.from(GraphDetailActivity.this).getCompte().getPhoto());
                        competitor1.setCreatedTime(0);
                        competitor1.setIdIco(IconosquareApplication.from(GraphDetailActivity.this).getCompte().getIdIco());
                        competitor1.setName(IconosquareApplication.from(GraphDetailActivity.this).getCompte().getName());
                        competitor1.setNbFr(IconosquareApplication.from(GraphDetailActivity.this).getCompte().getNbFollowers());
                    }

                    if (Long.parseLong(compet2) > 0) {
                        competitor2 = application.getDatabase().getCompetitorDAO().getById(Long.parseLong(compet2));
                    } else {
                        long id = Long.parseLong(compet2);
                        competitor2 = new Competitor();
                        competitor2.setId(id);
                        competitor2.setIdCompte(-id);
                        competitor2.setLastUpdate(Date.getCurrentTimestamp());
                        competitor2.setAvatar(IconosquareApplication.from(GraphDetailActivity.this).getCompte().getPhoto());
                        competitor2.setCreatedTime(0);
                        competitor2.setIdIco(IconosquareApplication.from(GraphDetailActivity.this).getCompte().getIdIco());
                        competitor2.setName(IconosquareApplication.from(GraphDetailActivity.this).getCompte().getName());
                        competitor2.setNbFr(IconosquareApplication.from(GraphDetailActivity.this).getCompte().getNbFollowers());
                    }

                    // The legend layout gets the two competitor names in order and is added to the
                    // wrapper_legend container, which is then made visible.
                    LinearLayout hashLegendLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.legend_hashtag, null);

                    ((TextViewCustom) hashLegendLayout.findViewById(R.id.hash_compare_legend_1)).setText(competitor1.getName());
                    ((TextViewCustom) hashLegendLayout.findViewById(R.id.hash_compare_legend_2)).setText(competitor2.getName());
                    ((LinearLayout) findViewById(R.id.wrapper_legend)).addView(hashLegendLayout);
                    ((LinearLayout) findViewById(R.id.wrapper_legend)).setVisibility(View.VISIBLE);

                    // Touch is turned on so points can be selected, which the listener further
                    // down depends on.
                    mLineChart = new LineChartDetail(this);
                    mLineChart.setLayoutParams(layoutParamsChart);
                    mLineChart.setTouchEnabled(true);

                    // The comparison object takes both competitors and the current period before
                    // any update call, then fills mLineChart and its own tableData.
                    final ComparedStatsFb comparedStatsFbFollowers = new ComparedStatsFb(this, competitor1, competitor2);
                    comparedStatsFbFollowers.setPeriod(this.mPeriod);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(mLineChart);

                    final RecyclerView tableGrowth = new RecyclerView(this);
                    final LinearLayoutManager managerTableGrowth = new LinearLayoutManager(this);
                    tableGrowth.setHasFixedSize(true);
                    tableGrowth.setLayoutManager(managerTableGrowth);

                    final RecyclerViewDetailedGraphFacebookAdapter tableGrowthAdapter;

                    // The key chooses the title, the history series (likes for reactions, comments
                    // for comments) and the adapter key. Every other key that reaches this branch,
                    // which here means "Competitor_compare_growth_fb", draws fan growth.
                    switch (mGraph) {
                        case "Competitor_compare_reactions_fb":
                            mTitle.setText(getString(R.string.competitor_compare_reactions));
                            comparedStatsFbFollowers.updateHistory(mLineChart, ComparedStatsFb.POST_HISTORY_LIKES);
                            tableGrowthAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, "Competitor_compare_reactions_fb");
                            break;
                        case "Competitor_compare_comments_fb":
                            mTitle.setText(getString(R.string.competitor_compare_comment));
                            comparedStatsFbFollowers.updateHistory(mLineChart, ComparedStatsFb.POST_HISTORY_COMMS);
                            tableGrowthAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, "Competitor_compare_comments_fb");
                            break;
                        default:
                            mTitle.setText(getString(R.string.competitor_compare_fan_growth));
                            comparedStatsFbFollowers.updateFrGrowthGraph(mLineChart);
                            tableGrowthAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, "Competitor_compare_growth_fb");
                            break;
                    }

                    // tableData is read after the update call above, which is the call that draws
                    // the chart.
                    tableGrowthAdapter.setDataset(comparedStatsFbFollowers.tableData);
                    tableGrowth.setAdapter(tableGrowthAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(tableGrowth);

                    // Two competitor lines occupy sets 0 and 1, so the marker sits at index 2 and
                    // is replaced only when exactly three sets are present. Point x = 3 marks row
                    // 4, and the marker uses the primary colour.
                    mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            int posVal = (int) e.getX() + 1;
                            List<Entry> values = new ArrayList<>();
                            values.add(e);
                            LineDataSet graphData = new LineDataSet(values, "Selected");
                            graphData.setDrawCircles(true);
                            graphData.setDrawCircleHole(true);
                            graphData.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.colorPrimary));
                            graphData.setCircleHoleRadius(4f);
                            graphData.setCircleRadius(6f);
                            tableGrowthAdapter.setSelectedPosition(posVal);
                            tableGrowthAdapter.notifyItemChanged(posVal);
                            if (comparedStatsFbFollowers.mLineData.getDataSetCount() == 3) {
                                comparedStatsFbFollowers.mLineData.removeDataSet(2);
                            }
                            tableGrowth.scrollToPosition(posVal);
                            comparedStatsFbFollowers.mLineData.addDataSet(graphData);
                            mLineChart.setData(comparedStatsFbFollowers.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if (comparedStatsFbFollowers.mLineData.getDataSetCount() == 3) {
                                comparedStatsFbFollowers.mLineData.removeDataSet(2);
                            }
                        }
                    });

                    // Row 0 is skipped. Row n highlights point n - 1 on set 0, and the chart
                    // listener then marks the row and adds the marker.
                    tableGrowth.addOnItemTouchListener(new RecyclerItemClickListener(GraphDetailActivity.this, tableGrowth, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            int posVal = position - 1;

                            if (posVal >= 0) {
                                mLineChart.highlightValue(posVal, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                    }));
                    break;
                // Page views bar history, with the standard bar wiring: select x to mark row x +
                // 1, tap row n to highlight bar n - 1.
                case "Page_views_history":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey(mGraph));
                    final WidgetBarPagePerfViewsHistory widgetBarPagePerfViewsHistory = new WidgetBarPagePerfViewsHistory(this);
                    widgetBarPagePerfViewsHistory.setDataReady(true);
                    widgetBarPagePerfViewsHistory.setPeriod(mPeriod);
                    widgetBarPagePerfViewsHistory.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetBarPagePerfViewsHistory.run());
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView pagePerfViewsHistoryTable = new RecyclerView(this);
                    final LinearLayoutManager pagePerfViewsHistoryManager = new LinearLayoutManager(this);
                    pagePerfViewsHistoryTable.setHasFixedSize(true);
                    pagePerfViewsHistoryTable.setLayoutManager(pagePerfViewsHistoryManager);
                    final RecyclerViewDetailedGraphFacebookAdapter pagePerfViewsHistoryAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, mGraph);
                    pagePerfViewsHistoryAdapter.setDataset(widgetBarPagePerfViewsHistory.getTableData());
                    pagePerfViewsHistoryTable.setAdapter(pagePerfViewsHistoryAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(pagePerfViewsHistoryTable);

                    widgetBarPagePerfViewsHistory.mChartDetail.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            int posVal = (int) e.getX() + 1;
                            pagePerfViewsHistoryAdapter.setSelectedPosition(posVal);
                            pagePerfViewsHistoryAdapter.notifyItemChanged(posVal);
                            pagePerfViewsHistoryTable.scrollToPosition(posVal);
                        }

                        @Override
                        public void onNothingSelected() {
                        }
                    });

                    pagePerfViewsHistoryTable.addOnItemTouchListener(new RecyclerItemClickListener(this, pagePerfViewsHistoryTable, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            int posVal = position - 1;

                            if (posVal >= 0) {
                                widgetBarPagePerfViewsHistory.mChartDetail.highlightValue(posVal, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Page likes and unlikes bar history, wired the same way as page views.
                case "Page_likes_unlikes_history":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey(mGraph));
                    final WidgetBarPagePerfLikesUnlikesHistory widgetBarPagePerfLikesUnlikesHistory = new WidgetBarPagePerfLikesUnlikesHistory(this);
                    widgetBarPagePerfLikesUnlikesHistory.setDataReady(true);
                    widgetBarPagePerfLikesUnlikesHistory.setPeriod(mPeriod);
                    widgetBarPagePerfLikesUnlikesHistory.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetBarPagePerfLikesUnlikesHistory.run());
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView pagePerfLikesUnlikesHistoryTable = new RecyclerView(this);
                    final LinearLayoutManager pagePerfLikesUnlikesHistoryManager = new LinearLayoutManager(this);
                    pagePerfLikesUnlikesHistoryTable.setHasFixedSize(true);
                    pagePerfLikesUnlikesHistoryTable.setLayoutManager(pagePerfLikesUnlikesHistoryManager);
                    final RecyclerViewDetailedGraphFacebookAdapter pagePerfLikesUnlikesHistoryAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, mGraph);
                    pagePerfLikesUnlikesHistoryAdapter.setDataset(widgetBarPagePerfLikesUnlikesHistory.getTableData());
                    pagePerfLikesUnlikesHistoryTable.setAdapter(pagePerfLikesUnlikesHistoryAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(pagePerfLikesUnlikesHistoryTable);

                    widgetBarPagePerfLikesUnlikesHistory.mChartDetail.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            int posVal = (int) e.getX() + 1;
                            pagePerfLikesUnlikesHistoryAdapter.setSelectedPosition(posVal);
                            pagePerfLikesUnlikesHistoryAdapter.notifyItemChanged(posVal);
                            pagePerfLikesUnlikesHistoryTable.scrollToPosition(posVal);
                        }

                        @Override
                        public void onNothingSelected() {
                        }
                    });

                    pagePerfLikesUnlikesHistoryTable.addOnItemTouchListener(new RecyclerItemClickListener(this, pagePerfLikesUnlikesHistoryTable, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            int posVal = position - 1;

                            if (posVal >= 0) {
                                widgetBarPagePerfLikesUnlikesHistory.mChartDetail.highlightValue(posVal, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Tab views line chart with an orange marker at index 1. Its mEvol is shown,
                // unlike the bar charts around it.
                case "Tab_views":

                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey(mGraph));
                    final WidgetLinePagePerfTabViews widgetLinePagePerfTabViews = new WidgetLinePagePerfTabViews(this);
                    widgetLinePagePerfTabViews.setDataReady(true);
                    widgetLinePagePerfTabViews.setPeriod(mPeriod);
                    widgetLinePagePerfTabViews.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetLinePagePerfTabViews.run());
                    mEvol.setText(widgetLinePagePerfTabViews.mEvol);

                    final RecyclerView pagePerfTabViewsTable = new RecyclerView(this);
                    final LinearLayoutManager pagePerfTabViewsManager = new LinearLayoutManager(this);
                    pagePerfTabViewsTable.setHasFixedSize(true);
                    pagePerfTabViewsTable.setLayoutManager(pagePerfTabViewsManager);
                    final RecyclerViewDetailedGraphFacebookAdapter pagePerfTabViewsAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, mGraph);
                    pagePerfTabViewsAdapter.setDataset(widgetLinePagePerfTabViews.getTableData());
                    pagePerfTabViewsTable.setAdapter(pagePerfTabViewsAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(pagePerfTabViewsTable);

                    widgetLinePagePerfTabViews.mLineChartDetail.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            int posVal = (int) e.getX() + 1;
                            List<Entry> values = new ArrayList<>();
                            values.add(e);
                            LineDataSet graphData = new LineDataSet(values, "Fans_selected");
                            graphData.setDrawCircles(true);
                            graphData.setDrawCircleHole(true);
                            graphData.setCircleColor(ContextCompat.getColor(GraphDetailActivity.this, R.color.v2bb_orange_main));
                            graphData.setCircleHoleRadius(4f);
                            graphData.setCircleRadius(6f);
                            pagePerfTabViewsAdapter.setSelectedPosition(posVal);
                            pagePerfTabViewsAdapter.notifyItemChanged(posVal);
                            // A second selection removes the marker at index 1 before the new one
                            // is added, so the data never holds more than two sets.
                            if (widgetLinePagePerfTabViews.mLineData.getDataSetCount() == 2) {
                                widgetLinePagePerfTabViews.mLineData.removeDataSet(1);
                            }
                            pagePerfTabViewsTable.scrollToPosition(posVal);
                            widgetLinePagePerfTabViews.mLineData.addDataSet(graphData);
                            widgetLinePagePerfTabViews.mLineChartDetail.setData(widgetLinePagePerfTabViews.mLineData);
                        }

                        @Override
                        public void onNothingSelected() {
                            if (widgetLinePagePerfTabViews.mLineData.getDataSetCount() == 2) {
                                widgetLinePagePerfTabViews.mLineData.removeDataSet(1);
                            }
                        }
                    });

                    pagePerfTabViewsTable.addOnItemTouchListener(new RecyclerItemClickListener(this, pagePerfTabViewsTable, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            int posVal = position - 1;

                            if (posVal >= 0) {
                                widgetLinePagePerfTabViews.mLineChartDetail.highlightValue(posVal, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Top tabs pie chart: title, chart and table, with no selection link.
                case "Top_tabs":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey(mGraph));
                    final WidgetPiePagePerfTopTabs widgetPiePagePerfTopTabs = new WidgetPiePagePerfTopTabs(this);
                    widgetPiePagePerfTopTabs.setDataReady(true);
                    widgetPiePagePerfTopTabs.setPeriod(mPeriod);
                    widgetPiePagePerfTopTabs.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetPiePagePerfTopTabs.run());
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView pagePerfTopTabsTable = new RecyclerView(this);
                    final LinearLayoutManager pagePerfTopTabsManager = new LinearLayoutManager(this);
                    pagePerfTopTabsTable.setHasFixedSize(true);
                    pagePerfTopTabsTable.setLayoutManager(pagePerfTopTabsManager);
                    final RecyclerViewDetailedGraphFacebookAdapter pagePerfTopTabsAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, mGraph);
                    pagePerfTopTabsAdapter.setDataset(widgetPiePagePerfTopTabs.getTableData());
                    pagePerfTopTabsTable.setAdapter(pagePerfTopTabsAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(pagePerfTopTabsTable);
                    break;
                // Call-to-action clicks bar history, with the standard +1 bar-to-row wiring in
                // both directions.
                case "Page_CTA_clicks_history":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey(mGraph));
                    final WidgetBarPagePerfCTAClicksHistory widgetBarPagePerfCTAClicksHistory = new WidgetBarPagePerfCTAClicksHistory(this);
                    widgetBarPagePerfCTAClicksHistory.setDataReady(true);
                    widgetBarPagePerfCTAClicksHistory.setPeriod(mPeriod);
                    widgetBarPagePerfCTAClicksHistory.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetBarPagePerfCTAClicksHistory.run());
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView pagePerfCTAClicksHistoryTable = new RecyclerView(this);
                    final LinearLayoutManager pagePerfCTAClicksHistoryManager = new LinearLayoutManager(this);
                    pagePerfCTAClicksHistoryTable.setHasFixedSize(true);
                    pagePerfCTAClicksHistoryTable.setLayoutManager(pagePerfCTAClicksHistoryManager);
                    final RecyclerViewDetailedGraphFacebookAdapter pagePerfCTAClicksHistoryAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, mGraph);
                    pagePerfCTAClicksHistoryAdapter.setDataset(widgetBarPagePerfCTAClicksHistory.getTableData());
                    pagePerfCTAClicksHistoryTable.setAdapter(pagePerfCTAClicksHistoryAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(pagePerfCTAClicksHistoryTable);

                    widgetBarPagePerfCTAClicksHistory.mChartDetail.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            int posVal = (int) e.getX() + 1;
                            pagePerfCTAClicksHistoryAdapter.setSelectedPosition(posVal);
                            pagePerfCTAClicksHistoryAdapter.notifyItemChanged(posVal);
                            pagePerfCTAClicksHistoryTable.scrollToPosition(posVal);
                        }

                        @Override
                        public void onNothingSelected() {
                        }
                    });

                    pagePerfCTAClicksHistoryTable.addOnItemTouchListener(new RecyclerItemClickListener(this, pagePerfCTAClicksHistoryTable, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            int posVal = position - 1;

                            if (posVal >= 0) {
                                widgetBarPagePerfCTAClicksHistory.mChartDetail.highlightValue(posVal, 0, true);
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                    break;
                // Call-to-action clicks pie chart: title, chart and table only.
                case "Page_CTA_clicks_distribution":
                    mTitle.setText(application.getDatabase().getDisplayedStatsFacebookDAO().getTextFromKey(mGraph));
                    final WidgetPiePagePerfCTAClicksDistribution widgetPiePagePerfCTAClicksDistribution = new WidgetPiePagePerfCTAClicksDistribution(this);
                    widgetPiePagePerfCTAClicksDistribution.setDataReady(true);
                    widgetPiePagePerfCTAClicksDistribution.setPeriod(mPeriod);
                    widgetPiePagePerfCTAClicksDistribution.setDetailed(true);

                    mWrapperGraph.removeAllViews();
                    mWrapperGraph.addView(widgetPiePagePerfCTAClicksDistribution.run());
                    mEvol.setVisibility(View.GONE);

                    final RecyclerView pagePerfCTAClicksDistributionTable = new RecyclerView(this);
                    final LinearLayoutManager pagePerfCTAClicksDistributionManager = new LinearLayoutManager(this);
                    pagePerfCTAClicksDistributionTable.setHasFixedSize(true);
                    pagePerfCTAClicksDistributionTable.setLayoutManager(pagePerfCTAClicksDistributionManager);
                    final RecyclerViewDetailedGraphFacebookAdapter pagePerfCTAClicksDistributionAdapter = new RecyclerViewDetailedGraphFacebookAdapter(this, mGraph);
                    pagePerfCTAClicksDistributionAdapter.setDataset(widgetPiePagePerfCTAClicksDistribution.getTableData());
                    pagePerfCTAClicksDistributionTable.setAdapter(pagePerfCTAClicksDistributionAdapter);
                    mWrapperTable.removeAllViews();
                    mWrapperTable.addView(pagePerfCTAClicksDistributionTable);
                    break;
                // An unknown key logs the no-data line and leaves whatever the wrappers already
                // held. The showData call after the switch still runs.
                default:
                    addNoDataMessages();
                    break;
            }
            // Runs after every branch of the switch, including the unknown-key one, and fades the
            // wrappers back to full opacity.
            showData();
        } else {
            // When the key is empty, only the log line runs. showData is skipped, so the alpha
            // change requested by hideData is not undone here.
            addNoDataMessages();
        }
    }


    /**
     * Starts a 100 ms fade of the chart, the evolution label and the table to alpha 0. It does not
     * wait for the fade to finish, and the views keep taking their new content during it.
     */
    private void hideData() {
        mWrapperGraph.animate().alpha(0f).setDuration(ANIMATION_DURATION);
        mEvol.animate().alpha(0f).setDuration(ANIMATION_DURATION);
        mWrapperTable.animate().alpha(0f).setDuration(ANIMATION_DURATION);
    }

    /**
     * Fades the same three views to alpha 1 over 100 ms. Because it is requested after hideData in
     * the same refresh, the views end fully visible.
     */
    private void showData() {
        mWrapperGraph.animate().alpha(1f).setDuration(ANIMATION_DURATION);
        mEvol.animate().alpha(1f).setDuration(ANIMATION_DURATION);
        mWrapperTable.animate().alpha(1f).setDuration(ANIMATION_DURATION);
    }
}
