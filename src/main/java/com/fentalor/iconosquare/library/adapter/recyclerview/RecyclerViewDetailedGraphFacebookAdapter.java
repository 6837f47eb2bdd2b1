/*
 * Renders the table shown under a detailed statistics graph as RecyclerView rows. Each row is a
 * Map from column key to display string. Row 0 holds the header labels and later rows hold data.
 * The graph key given to the constructor decides two things: which row layout onCreateViewHolder
 * inflates (two, three, four or five columns, or a three-field compare layout), and which widget
 * class's tableColumns keys onBindViewHolder reads, along with which cells it parses and reformats
 * as integers. Most graphs style header rows through the header helpers and data rows through the
 * value helpers, which also highlight the row at mSelectedPosition. setDataset must run before the
 * list asks for its item count.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.stats.competitor.ComparedStats;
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
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * Keeps one graph key for its whole life: mGraph is assigned only in the constructor, so a table
 * for another graph needs a new adapter instance. Row content, selection and styling all flow from
 * the pair of switches on that key in onCreateViewHolder and onBindViewHolder.
 */
public class RecyclerViewDetailedGraphFacebookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position 0 is the only TYPE_HEADER position (see isPositionHeader), and every other position
     * is TYPE_ITEM. onCreateViewHolder ignores the view type, so header and data rows share one
     * layout and differ only in the styling applied at bind time.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * These are indexes into changeColors, not color values, so they must stay within 0..3 for the
     * four-entry array. COLOR_NEUTRAL and COLOR_TEXT_DEFAULT both pick index 2, the dark grey
     * entry, and COLOR_TEXT_SELECTED picks the primary dark entry.
     */
    private static final int COLOR_POSITIVE = 0;
    private static final int COLOR_NEGATIVE = 1;
    private static final int COLOR_NEUTRAL = 2;
    private static final int COLOR_TEXT_DEFAULT = 2;
    private static final int COLOR_TEXT_SELECTED = 3;

    /**
     * Resolved color ints, filled once in the constructor in the order green, red, dark grey,
     * primary dark. The entry order has to match the index constants above; reordering the array
     * silently swaps which color positive, negative, default and selected text get.
     */
    private int[] changeColors;

    /**
     * Row maps keyed by the tableColumns strings of the widget class that matches mGraph, with the
     * header labels in the first map. The adapter keeps the list it is handed by setDataset, so it
     * is null until that call and then reflects whatever the caller puts in that same list.
     */
    private ArrayList<Map<String,String>> mDataset;
    private Context mContext;
    /**
     * Compared by exact, case-sensitive string match in both switches. A null key makes a Java
     * string switch throw NullPointerException, and an unlisted key makes onCreateViewHolder
     * throw.
     */
    private String mGraph;
    /**
     * Dataset position of the highlighted row, with -1 meaning no row is highlighted. It uses the
     * same numbering as mDataset, so the first data row is 1. The header at 0 is never
     * highlighted, because the value helpers that check this field run only for TYPE_ITEM
     * positions.
     */
    private int mSelectedPosition;

    /**
     * The four colors are looked up from the given Context right here and cached in changeColors.
     * Later binds reuse these ints and never read the resources again.
     */
    public RecyclerViewDetailedGraphFacebookAdapter(Context context,String graph){
        mContext = context;
        mGraph = graph;
        mSelectedPosition = -1;

        changeColors = new int[]{
                ContextCompat.getColor(mContext, R.color.v2bb_green_main),
                ContextCompat.getColor(mContext, R.color.v2bb_red_main),
                ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker),
                ContextCompat.getColor(mContext, R.color.colorPrimaryDark)
        };
    }

    /**
     * Only swaps the reference and calls no notify method. The caller must trigger
     * notifyDataSetChanged, or attach the adapter after this call, for rows to be redrawn. It must
     * also run before RecyclerView calls getItemCount, which dereferences mDataset.
     */
    public void setDataset(ArrayList<Map<String, String>> dataset){
        mDataset = dataset;
    }

    /**
     * Records the new selection and rebinds the previously selected row so that its indicator is
     * hidden and its colors return to default on the next bind. Passing -1 clears the selection in
     * the same way.
     */
    public void setSelectedPosition(int selectedPosition){
        int lastPosition = mSelectedPosition;
        mSelectedPosition = selectedPosition;

        // Only the old position is notified. The new one picks up the highlight when RecyclerView
        // next binds it or when the caller notifies it. For example, going from 3 to 5 rebinds row
        // 3 only, while the first call, coming from -1, rebinds nothing.
        if(lastPosition > -1) this.notifyItemChanged(lastPosition);
    }

    /**
     * The layout depends only on mGraph, so the viewType argument is unused here and the header
     * holder is the same class as the data holders. This is what lets the bind-time helpers cast
     * any holder of this graph to a single type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each case group must stay in step with the matching case in onBindViewHolder. The helper
        // a graph calls there casts the holder to one specific class, so moving a key to a layout
        // with a different column count throws ClassCastException at bind time.
        switch(mGraph) {
            case "Fans_growth":
            case "Gained_lost_fans":
            case "Post_engagement_history":
            case "Engagement_per_post_type":
            case "Page_views_history":
            case "Page_likes_unlikes_history":
                // Four-column rows, bound through setStyleOn4RowsHeader and setStyleOn4RowsValue.
                // The Fans_growth case additionally recolors the fourth cell after the helper
                // runs.
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_graph_detailed_4cols, parent, false);
                return new VHItem4Cols(v);
            case "Tab_views":
            case "Top_tabs":
            case "Page_engagement_evolution":
            case "Page_reach_evolution":
            case "Post_history":
            case "Post_distribution_year":
            case "Post_distribution_month":
            case "Post_distribution_week":
            case "Post_density_day":
            case "Post_density_hour":
            case "Post_clicks_history":
            case "Clicks_per_post_type":
            case "Reach_distribution_fans":
            case "Average_reach_per_post_type":
            case "Post_engagement_distribution":
            case "Page_CTA_clicks_distribution":
                // Two-column rows holding a label and one value. Several of these graphs, such as
                // Top_tabs, Reach_distribution_fans and Average_reach_per_post_type, pass the
                // value through as stored instead of parsing it.
                View v2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_graph_detailed_2cols, parent, false);
                return new VHItem2Cols(v2);
            case "Age_fans":
            case "Languages_fans":
            case "Post_reactions_distribution":
            case "Type_distribution":
            case "Reach_distribution_by_source":
                // Three-column rows. Apart from Age_fans, these graphs parse only the middle
                // column and show the third as stored.
                View v3 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_graph_detailed_3cols, parent, false);
                return new VHItem3Cols(v3);
            case "Reach_history":
            case "Page_CTA_clicks_history":
                // Five-column rows, used by the two graphs that bind four numeric columns after
                // the label.
                View v5 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_graph_detailed_5cols, parent, false);
                return new VHItem5Cols(v5);
            case "Competitor_compare_growth_fb":
            case "Competitor_compare_reactions_fb":
            case "Competitor_compare_comments_fb":
                // Compare layout whose views use the ids date, value and value2 rather than first,
                // second and third. The competitor case binds it inline instead of going through
                // the shared helpers.
                View vC = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_graph_detailed_hash_compare, parent, false);
                return new VHItemCompetCompareGrowth(vC);
            default:
                // Thrown for any key not listed above. A new graph key has to be added both here
                // and in onBindViewHolder. The bind switch has no default, so a key added only
                // here would produce rows left blank.
                throw new RuntimeException("There is no graph that matches the graph type " + mGraph + " + make sure your using graph types correctly.");
        }
    }

    /**
     * Each case reads the map at the same position for both header and data rows, so the header
     * map must carry its labels under the same keys as the data. Header cells are shown as text.
     * Data cells in numeric columns go through Long.parseLong and the default-locale NumberFormat,
     * which means a missing key (null) or a decimal such as "3.5" in such a column throws
     * NumberFormatException.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch(mGraph) {
            // Column 1 is shown as a grouped total, column 2 as a change signed only when
            // positive, and column 3 as a percentage that gets a sign and a trailing "%". After
            // that, the fourth cell is colored by the sign of column 2.
            case "Fans_growth":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn4RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetLineFansGrowth.tableColumns[0]),
                            mDataset.get(position).get(WidgetLineFansGrowth.tableColumns[1]),
                            mDataset.get(position).get(WidgetLineFansGrowth.tableColumns[2]),
                            mDataset.get(position).get(WidgetLineFansGrowth.tableColumns[3]));
                } else if (getItemViewType(position) == TYPE_ITEM) {

                    /**
                     * This one is the only case which has custom data.
                     * The change value may not be a number (e.g. on the first date of the data),
                     * in which case "0" is displayed instead.
                     */
                    String valueFb = mDataset.get(position).get(WidgetLineFansGrowth.tableColumns[2]);
                    // Stays -1 only when parsing fails. Since -1 is not positive, the fallback "0"
                    // placed in valueFb is what the change cell displays.
                    long changeValue = -1;
                    try {
                        changeValue = Long.parseLong(valueFb);
                    } catch (NumberFormatException nfe) {
                        valueFb = "0";
                    }
                    // Only positive changes are grouped and prefixed. For example, "1500" becomes
                    // "+1,500" in an English locale, while "-20" and "0" are shown as their raw
                    // strings.
                    String changeValueDisplay = changeValue > 0 ?
                            "+" + NumberFormat.getInstance().format(changeValue) :
                            valueFb;
                    String changePourcentageDisplay = mDataset.get(position).get(WidgetLineFansGrowth.tableColumns[3]);
                    // "-" marks a row with no percentage. It is shown as is and the fourth
                    // column is shown in the neutral grey. Any other value must come with a change
                    // column that Long.parseLong accepts, because that column is parsed again here
                    // and below without the fallback used above. A non-numeric change next to a
                    // real percentage throws NumberFormatException from inside onBindViewHolder.
                    if(!changePourcentageDisplay.equals("-")){
                        // The plus sign comes from the change column, not from the percentage text
                        // itself. A change of "12" with a percentage of "3.5" gives "+3.5%", and a
                        // change of "-4" with "-1.2" gives "-1.2%".
                        if(Long.parseLong(mDataset.get(position).get(WidgetLineFansGrowth.tableColumns[2])) > 0){
                            changePourcentageDisplay = "+" + changePourcentageDisplay;
                        }
                        changePourcentageDisplay += "%";
                    }

                    // Column 1 is parsed with no fallback, so every data row must hold an integer
                    // there. A null or decimal value fails the whole bind.
                    setStyleOn4RowsValue(holder, position,
                            mDataset.get(position).get(WidgetLineFansGrowth.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetLineFansGrowth.tableColumns[1]))),
                            changeValueDisplay,
                            changePourcentageDisplay);

                    // This runs after setStyleOn4RowsValue, which colors only the first three
                    // cells of a four-column row. So the percentage stays green, red or grey by
                    // the sign of column 2 even when the row is the selected one. A "-" percentage
                    // is always grey.
                    if(!changePourcentageDisplay.equals("-")){
                        long value = Long.parseLong(mDataset.get(position).get(WidgetLineFansGrowth.tableColumns[2]));
                        if (value > 0) {
                            ((VHItem4Cols) holder).mFourth.setTextColor(changeColors[COLOR_POSITIVE]);
                        } else if (value < 0) {
                            ((VHItem4Cols) holder).mFourth.setTextColor(changeColors[COLOR_NEGATIVE]);
                        } else {
                            ((VHItem4Cols) holder).mFourth.setTextColor(changeColors[COLOR_NEUTRAL]);
                        }
                    } else {
                        ((VHItem4Cols) holder).mFourth.setTextColor(changeColors[COLOR_NEUTRAL]);
                    }
                }
                break;
            // Shows columns 1 and 2 as grouped integers and fills the fourth cell with their
            // computed sum instead of a stored column 3 value.
            case "Gained_lost_fans":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn4RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetBarGainedLostFans.tableColumns[0]),
                            mDataset.get(position).get(WidgetBarGainedLostFans.tableColumns[1]),
                            mDataset.get(position).get(WidgetBarGainedLostFans.tableColumns[2]),
                            mDataset.get(position).get(WidgetBarGainedLostFans.tableColumns[3]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    long gained = Long.parseLong(mDataset.get(position).get(WidgetBarGainedLostFans.tableColumns[1]));
                    long lost = Long.parseLong(mDataset.get(position).get(WidgetBarGainedLostFans.tableColumns[2]));
                    // The fourth cell is the plain sum of columns 1 and 2. Values 120 and -30 show
                    // 90, while 120 and 30 show 150, so the sign in which column 2 is stored
                    // decides what this cell means. Both columns must parse as long, and they are
                    // parsed a second time for display below.
                    long growth = gained + lost;
                    setStyleOn4RowsValue(holder, position,
                            mDataset.get(position).get(WidgetBarGainedLostFans.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarGainedLostFans.tableColumns[1]))),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarGainedLostFans.tableColumns[2]))),
                            NumberFormat.getInstance().format(growth));
                }
                break;
            // The label is shown as stored, and the value is parsed and regrouped, so "48213"
            // displays as "48,213" in an English locale.
            case "Page_engagement_evolution":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn2RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetLinePageEngagementEvolution.tableColumns[0]),
                            mDataset.get(position).get(WidgetLinePageEngagementEvolution.tableColumns[1]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn2RowsValue(holder, position,
                            mDataset.get(position).get(WidgetLinePageEngagementEvolution.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetLinePageEngagementEvolution.tableColumns[1]))));
                }
                break;
            // Same two-column shape as the engagement evolution case, but it reads the keys of
            // WidgetLinePageReachEvolution. Each widget's key set is looked up separately, so the
            // row maps must use this widget's strings.
            case "Page_reach_evolution":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn2RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetLinePageReachEvolution.tableColumns[0]),
                            mDataset.get(position).get(WidgetLinePageReachEvolution.tableColumns[1]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn2RowsValue(holder, position,
                            mDataset.get(position).get(WidgetLinePageReachEvolution.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetLinePageReachEvolution.tableColumns[1]))));
                }
                break;
            // Both numeric columns are parsed here, so unlike the language and type distribution
            // cases, the third cell cannot carry a decimal or a percent sign.
            case "Age_fans":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn3RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetHorizontalBarAgeFans.tableColumns[0]),
                            mDataset.get(position).get(WidgetHorizontalBarAgeFans.tableColumns[1]),
                            mDataset.get(position).get(WidgetHorizontalBarAgeFans.tableColumns[2]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn3RowsValue(holder, position,
                            mDataset.get(position).get(WidgetHorizontalBarAgeFans.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetHorizontalBarAgeFans.tableColumns[1]))),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetHorizontalBarAgeFans.tableColumns[2]))));
                }
                break;
            // Only column 1 is parsed. Column 2 is displayed exactly as stored, so it may hold
            // text such as a percentage without failing the bind.
            case "Languages_fans":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn3RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetHorizontalBarLanguageFans.tableColumns[0]),
                            mDataset.get(position).get(WidgetHorizontalBarLanguageFans.tableColumns[1]),
                            mDataset.get(position).get(WidgetHorizontalBarLanguageFans.tableColumns[2]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn3RowsValue(holder, position,
                            mDataset.get(position).get(WidgetHorizontalBarLanguageFans.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetHorizontalBarLanguageFans.tableColumns[1]))),
                            mDataset.get(position).get(WidgetHorizontalBarLanguageFans.tableColumns[2]));
                }
                break;
            // Same pattern as the language case: a grouped count in the middle column, with the
            // third column passed through unparsed.
            case "Type_distribution":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn3RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetPieTypeDistribution.tableColumns[0]),
                            mDataset.get(position).get(WidgetPieTypeDistribution.tableColumns[1]),
                            mDataset.get(position).get(WidgetPieTypeDistribution.tableColumns[2]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn3RowsValue(holder, position,
                            mDataset.get(position).get(WidgetPieTypeDistribution.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetPieTypeDistribution.tableColumns[1]))),
                            mDataset.get(position).get(WidgetPieTypeDistribution.tableColumns[2]));
                }
                break;
            // Label plus one parsed integer, read through WidgetLinePostHistory's column keys.
            case "Post_history":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn2RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetLinePostHistory.tableColumns[0]),
                            mDataset.get(position).get(WidgetLinePostHistory.tableColumns[1]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn2RowsValue(holder, position,
                            mDataset.get(position).get(WidgetLinePostHistory.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetLinePostHistory.tableColumns[1]))));
                }
                break;
            // The day and hour density keys share this binding and the single key set of
            // WidgetBarPostDensity. Only the rows supplied by the caller tell the two graphs
            // apart.
            case "Post_density_day":
            case "Post_density_hour":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn2RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetBarPostDensity.tableColumns[0]),
                            mDataset.get(position).get(WidgetBarPostDensity.tableColumns[1]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn2RowsValue(holder, position,
                            mDataset.get(position).get(WidgetBarPostDensity.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarPostDensity.tableColumns[1]))));
                }
                break;
            // The year, month and week distribution keys share one binding and
            // WidgetBarPostDistribution's keys, just as the two density keys above do.
            case "Post_distribution_year":
            case "Post_distribution_month":
            case "Post_distribution_week":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn2RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetBarPostDistribution.tableColumns[0]),
                            mDataset.get(position).get(WidgetBarPostDistribution.tableColumns[1]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn2RowsValue(holder, position,
                            mDataset.get(position).get(WidgetBarPostDistribution.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarPostDistribution.tableColumns[1]))));
                }
                break;
            // All four value columns after the label are parsed and formatted. A single
            // non-integer cell in any of them throws for the whole row.
            case "Reach_history":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn5RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetLineReachHistory.tableColumns[0]),
                            mDataset.get(position).get(WidgetLineReachHistory.tableColumns[1]),
                            mDataset.get(position).get(WidgetLineReachHistory.tableColumns[2]),
                            mDataset.get(position).get(WidgetLineReachHistory.tableColumns[3]),
                            mDataset.get(position).get(WidgetLineReachHistory.tableColumns[4]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn5RowsValue(holder, position,
                            mDataset.get(position).get(WidgetLineReachHistory.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetLineReachHistory.tableColumns[1]))),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetLineReachHistory.tableColumns[2]))),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetLineReachHistory.tableColumns[3]))),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetLineReachHistory.tableColumns[4]))));
                }
                break;
            // The count in column 1 is grouped. Column 2 is passed through unparsed, like the
            // other distribution tables.
            case "Reach_distribution_by_source":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn3RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetPieReachDistributionSource.tableColumns[0]),
                            mDataset.get(position).get(WidgetPieReachDistributionSource.tableColumns[1]),
                            mDataset.get(position).get(WidgetPieReachDistributionSource.tableColumns[2]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn3RowsValue(holder, position,
                            mDataset.get(position).get(WidgetPieReachDistributionSource.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetPieReachDistributionSource.tableColumns[1]))),
                            mDataset.get(position).get(WidgetPieReachDistributionSource.tableColumns[2]));
                }
                break;
            // Neither column is parsed, so the value shows exactly as stored, including any
            // decimals or symbols.
            case "Reach_distribution_fans":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn2RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetPieReachDistributionFans.tableColumns[0]),
                            mDataset.get(position).get(WidgetPieReachDistributionFans.tableColumns[1]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn2RowsValue(holder, position,
                            mDataset.get(position).get(WidgetPieReachDistributionFans.tableColumns[0]),
                            mDataset.get(position).get(WidgetPieReachDistributionFans.tableColumns[1]));
                }
                break;
            // The value column is left unparsed, so a fractional figure such as "152.4" displays
            // as is rather than failing Long.parseLong.
            case "Average_reach_per_post_type":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn2RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetBarAvgReachPerPostType.tableColumns[0]),
                            mDataset.get(position).get(WidgetBarAvgReachPerPostType.tableColumns[1]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn2RowsValue(holder, position,
                            mDataset.get(position).get(WidgetBarAvgReachPerPostType.tableColumns[0]),
                            mDataset.get(position).get(WidgetBarAvgReachPerPostType.tableColumns[1]));
                }
                break;
            // The three numeric columns are grouped. Unlike Fans_growth, this case does not
            // recolor the fourth cell after the helper.
            case "Post_engagement_history":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn4RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetBarEngagementHistory.tableColumns[0]),
                            mDataset.get(position).get(WidgetBarEngagementHistory.tableColumns[1]),
                            mDataset.get(position).get(WidgetBarEngagementHistory.tableColumns[2]),
                            mDataset.get(position).get(WidgetBarEngagementHistory.tableColumns[3]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn4RowsValue(holder, position,
                            mDataset.get(position).get(WidgetBarEngagementHistory.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarEngagementHistory.tableColumns[1]))),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarEngagementHistory.tableColumns[2]))),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarEngagementHistory.tableColumns[3]))));
                }
                break;
            // Label plus one grouped integer, read through WidgetLineClicksHistory's keys.
            case "Post_clicks_history":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn2RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetLineClicksHistory.tableColumns[0]),
                            mDataset.get(position).get(WidgetLineClicksHistory.tableColumns[1]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn2RowsValue(holder, position,
                            mDataset.get(position).get(WidgetLineClicksHistory.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetLineClicksHistory.tableColumns[1]))));
                }
                break;
            // Both cells are shown as stored, so distribution values may carry decimals or percent
            // signs.
            case "Post_engagement_distribution":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn2RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetPiePostEngagementDistribution.tableColumns[0]),
                            mDataset.get(position).get(WidgetPiePostEngagementDistribution.tableColumns[1]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn2RowsValue(holder, position,
                            mDataset.get(position).get(WidgetPiePostEngagementDistribution.tableColumns[0]),
                            mDataset.get(position).get(WidgetPiePostEngagementDistribution.tableColumns[1]));
                }
                break;
            // The middle count is grouped, and the third column is shown as stored.
            case "Post_reactions_distribution":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn3RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetHorizontalBarPostReactionsDistribution.tableColumns[0]),
                            mDataset.get(position).get(WidgetHorizontalBarPostReactionsDistribution.tableColumns[1]),
                            mDataset.get(position).get(WidgetHorizontalBarPostReactionsDistribution.tableColumns[2]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn3RowsValue(holder, position,
                            mDataset.get(position).get(WidgetHorizontalBarPostReactionsDistribution.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetHorizontalBarPostReactionsDistribution.tableColumns[1]))),
                            mDataset.get(position).get(WidgetHorizontalBarPostReactionsDistribution.tableColumns[2]));
                }
                break;
            // Same four-column numeric binding as the engagement history case, but read through
            // WidgetBarEngagementPerPostType's keys.
            case "Engagement_per_post_type":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn4RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetBarEngagementPerPostType.tableColumns[0]),
                            mDataset.get(position).get(WidgetBarEngagementPerPostType.tableColumns[1]),
                            mDataset.get(position).get(WidgetBarEngagementPerPostType.tableColumns[2]),
                            mDataset.get(position).get(WidgetBarEngagementPerPostType.tableColumns[3]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn4RowsValue(holder, position,
                            mDataset.get(position).get(WidgetBarEngagementPerPostType.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarEngagementPerPostType.tableColumns[1]))),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarEngagementPerPostType.tableColumns[2]))),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarEngagementPerPostType.tableColumns[3]))));
                }
                break;
            // Label plus one grouped integer. Because the value is parsed, the stored value has to
            // be a whole number, unlike the average reach case.
            case "Clicks_per_post_type":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn2RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetBarClicksPerPostType.tableColumns[0]),
                            mDataset.get(position).get(WidgetBarClicksPerPostType.tableColumns[1]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn2RowsValue(holder, position,
                            mDataset.get(position).get(WidgetBarClicksPerPostType.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarClicksPerPostType.tableColumns[1]))));
                }
                break;
            // The three competitor keys bind rows inline rather than through the helpers. No cell
            // here is parsed, so values display exactly as stored. These rows also never receive
            // colors or background changes from this adapter.
            case "Competitor_compare_growth_fb":
            case "Competitor_compare_reactions_fb":
            case "Competitor_compare_comments_fb":
                if (getItemViewType(position) == TYPE_HEADER) {
                    VHItemCompetCompareGrowth VH_header = (VHItemCompetCompareGrowth) holder;
                    // The header row is made non-clickable and non-focusable, so it does not take
                    // taps or focus the way data rows can.
                    VH_header.mLayout.setClickable(false);
                    VH_header.mLayout.setFocusable(false);
                    // Header labels are kept to one line and cut with an ellipsis at the end, so a
                    // long label cannot grow the header row's height.
                    VH_header.mValue.setSingleLine(true);
                    VH_header.mValue.setEllipsize(TextUtils.TruncateAt.END);
                    VH_header.mValue2.setSingleLine(true);
                    VH_header.mValue2.setEllipsize(TextUtils.TruncateAt.END);

                    // setStyle on the custom text view is given the platform bold flag so the
                    // header stands apart from data rows, which this case never styles.
                    VH_header.mDate.setStyle(Typeface.BOLD);
                    VH_header.mValue.setStyle(Typeface.BOLD);
                    VH_header.mValue2.setStyle(Typeface.BOLD);

                    VH_header.mDate.setText(mDataset.get(position).get(ComparedStats.tableColumns[0]));
                    VH_header.mValue.setText(mDataset.get(position).get(ComparedStats.tableColumns[1]));
                    VH_header.mValue2.setText(mDataset.get(position).get(ComparedStats.tableColumns[2]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    VHItemCompetCompareGrowth VH = (VHItemCompetCompareGrowth) holder;
                    // The dataset position is stored as the row's tag, so any code that reads the
                    // tag gets an index into mDataset directly, where the header sits at 0.
                    VH.mLayout.setTag(position);
                    VH.mDate.setText(mDataset.get(position).get(ComparedStats.tableColumns[0]));
                    VH.mValue.setText(mDataset.get(position).get(ComparedStats.tableColumns[1]));
                    VH.mValue2.setText(mDataset.get(position).get(ComparedStats.tableColumns[2]));

                    // Only the indicator marks the selected competitor row. Text colors are left
                    // as they are, unlike the helper-based tables.
                    if (mSelectedPosition == position) {
                        VH.mSelectedIndicator.setVisibility(View.VISIBLE);
                    } else {
                        VH.mSelectedIndicator.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            // Four-column history with three grouped numeric columns after the label.
            case "Page_views_history":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn4RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetBarPagePerfViewsHistory.tableColumns[0]),
                            mDataset.get(position).get(WidgetBarPagePerfViewsHistory.tableColumns[1]),
                            mDataset.get(position).get(WidgetBarPagePerfViewsHistory.tableColumns[2]),
                            mDataset.get(position).get(WidgetBarPagePerfViewsHistory.tableColumns[3]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    // The label cell is read with WidgetBarEngagementHistory's first key, while
                    // the other cells use WidgetBarPagePerfViewsHistory's keys. The row maps must
                    // therefore hold the label under that engagement key.
                    setStyleOn4RowsValue(holder, position,
                            mDataset.get(position).get(WidgetBarEngagementHistory.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarPagePerfViewsHistory.tableColumns[1]))),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarPagePerfViewsHistory.tableColumns[2]))),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarPagePerfViewsHistory.tableColumns[3]))));
                }
                break;
            case "Page_likes_unlikes_history":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn4RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetBarPagePerfLikesUnlikesHistory.tableColumns[0]),
                            mDataset.get(position).get(WidgetBarPagePerfLikesUnlikesHistory.tableColumns[1]),
                            mDataset.get(position).get(WidgetBarPagePerfLikesUnlikesHistory.tableColumns[2]),
                            mDataset.get(position).get(WidgetBarPagePerfLikesUnlikesHistory.tableColumns[3]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    // Like the page views case, the label is read with
                    // WidgetBarEngagementHistory's first key and the values with
                    // WidgetBarPagePerfLikesUnlikesHistory's keys.
                    setStyleOn4RowsValue(holder, position,
                            mDataset.get(position).get(WidgetBarEngagementHistory.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarPagePerfLikesUnlikesHistory.tableColumns[1]))),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarPagePerfLikesUnlikesHistory.tableColumns[2]))),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarPagePerfLikesUnlikesHistory.tableColumns[3]))));
                }
                break;
            // Label plus one grouped integer, read through WidgetLinePagePerfTabViews's keys.
            case "Tab_views":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn2RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetLinePagePerfTabViews.tableColumns[0]),
                            mDataset.get(position).get(WidgetLinePagePerfTabViews.tableColumns[1]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn2RowsValue(holder, position,
                            mDataset.get(position).get(WidgetLinePagePerfTabViews.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetLinePagePerfTabViews.tableColumns[1]))));
                }
                break;
            // Both cells are shown as stored, with no parsing, which suits share-style values in a
            // pie table.
            case "Top_tabs":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn2RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetPiePagePerfTopTabs.tableColumns[0]),
                            mDataset.get(position).get(WidgetPiePagePerfTopTabs.tableColumns[1]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn2RowsValue(holder, position,
                            mDataset.get(position).get(WidgetPiePagePerfTopTabs.tableColumns[0]),
                            mDataset.get(position).get(WidgetPiePagePerfTopTabs.tableColumns[1]));
                }
                break;
            // Five-column CTA history: four grouped integers after the label, each of which must
            // parse as long.
            case "Page_CTA_clicks_history":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn5RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetBarPagePerfCTAClicksHistory.tableColumns[0]),
                            mDataset.get(position).get(WidgetBarPagePerfCTAClicksHistory.tableColumns[1]),
                            mDataset.get(position).get(WidgetBarPagePerfCTAClicksHistory.tableColumns[2]),
                            mDataset.get(position).get(WidgetBarPagePerfCTAClicksHistory.tableColumns[3]),
                            mDataset.get(position).get(WidgetBarPagePerfCTAClicksHistory.tableColumns[4]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn5RowsValue(holder, position,
                            mDataset.get(position).get(WidgetBarPagePerfCTAClicksHistory.tableColumns[0]),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarPagePerfCTAClicksHistory.tableColumns[1]))),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarPagePerfCTAClicksHistory.tableColumns[2]))),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarPagePerfCTAClicksHistory.tableColumns[3]))),
                            NumberFormat.getInstance().format(Long.parseLong(mDataset.get(position).get(WidgetBarPagePerfCTAClicksHistory.tableColumns[4]))));
                }
                break;
            // Unparsed two-column distribution, the same as the Top_tabs case.
            case "Page_CTA_clicks_distribution":
                if (getItemViewType(position) == TYPE_HEADER) {
                    setStyleOn2RowsHeader(holder, position,
                            mDataset.get(position).get(WidgetPiePagePerfCTAClicksDistribution.tableColumns[0]),
                            mDataset.get(position).get(WidgetPiePagePerfCTAClicksDistribution.tableColumns[1]));
                } else if (getItemViewType(position) == TYPE_ITEM) {
                    setStyleOn2RowsValue(holder, position,
                            mDataset.get(position).get(WidgetPiePagePerfCTAClicksDistribution.tableColumns[0]),
                            mDataset.get(position).get(WidgetPiePagePerfCTAClicksDistribution.tableColumns[1]));
                }
                break;
        }
    }

    /**
     * Counts the header row too, so one header map plus 10 data maps gives 11. This throws
     * NullPointerException if setDataset has not been called yet.
     */
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Delegates to isPositionHeader, so only position 0 becomes TYPE_HEADER, whatever the graph.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    /**
     * Reads the entry one before the given position. Position 0 therefore gives index -1, and
     * ArrayList throws IndexOutOfBoundsException. onBindViewHolder reads mDataset at the position
     * directly and does not go through this offset.
     */
    private Map<String, String> getItem(int position) {
        return mDataset.get(position - 1);
    }

    /* Private function */

    private void setStyleOn5RowsHeader(RecyclerView.ViewHolder holder, int position, String c1, String c2, String c3, String c4, String c5){
        // The cast requires a holder inflated from the five-column layout; a holder of any other
        // layout makes it throw ClassCastException.
        VHItem5Cols VH_header = (VHItem5Cols) holder;
        VH_header.mLayout.setClickable(false);
        VH_header.mLayout.setFocusable(false);
        // The header gets a bottom border and takes no clicks or focus. The value helpers clear
        // the background with resource id 0 when a holder is bound as data.
        VH_header.mLayout.setBackgroundResource(R.drawable.v2bb_border_bottom_grey);

        VH_header.mFirst.setStyle(Typeface.BOLD);
        VH_header.mSecond.setStyle(Typeface.BOLD);
        VH_header.mThird.setStyle(Typeface.BOLD);
        VH_header.mFourth.setStyle(Typeface.BOLD);
        VH_header.mFifth.setStyle(Typeface.BOLD);

        // Header text uses the COLOR_TEXT_SELECTED entry, the same color a highlighted data row
        // uses.
        VH_header.mFirst.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        VH_header.mSecond.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        VH_header.mThird.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        VH_header.mFourth.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        VH_header.mFifth.setTextColor(changeColors[COLOR_TEXT_SELECTED]);

        VH_header.mFirst.setText(c1);
        VH_header.mSecond.setText(c2);
        VH_header.mThird.setText(c3);
        VH_header.mFourth.setText(c4);
        VH_header.mFifth.setText(c5);
    }

    /**
     * Four-column version of the header styling: border, bold, selected color and text for each
     * cell. The holder must come from the four-column layout.
     */
    private void setStyleOn4RowsHeader(RecyclerView.ViewHolder holder, int position, String c1, String c2, String c3, String c4){
        VHItem4Cols VH_header = (VHItem4Cols) holder;
        VH_header.mLayout.setClickable(false);
        VH_header.mLayout.setFocusable(false);
        VH_header.mLayout.setBackgroundResource(R.drawable.v2bb_border_bottom_grey);

        VH_header.mFirst.setStyle(Typeface.BOLD);
        VH_header.mSecond.setStyle(Typeface.BOLD);
        VH_header.mThird.setStyle(Typeface.BOLD);
        VH_header.mFourth.setStyle(Typeface.BOLD);

        VH_header.mFirst.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        VH_header.mSecond.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        VH_header.mThird.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        VH_header.mFourth.setTextColor(changeColors[COLOR_TEXT_SELECTED]);

        VH_header.mFirst.setText(c1);
        VH_header.mSecond.setText(c2);
        VH_header.mThird.setText(c3);
        VH_header.mFourth.setText(c4);
    }

    /**
     * Three-column header styling, with the same border, bold and color rules. It casts to the
     * three-column holder.
     */
    private void setStyleOn3RowsHeader(RecyclerView.ViewHolder holder, int position, String c1, String c2, String c3){
        VHItem3Cols VH_header = (VHItem3Cols) holder;
        VH_header.mLayout.setClickable(false);
        VH_header.mLayout.setFocusable(false);
        VH_header.mLayout.setBackgroundResource(R.drawable.v2bb_border_bottom_grey);

        VH_header.mFirst.setStyle(Typeface.BOLD);
        VH_header.mSecond.setStyle(Typeface.BOLD);
        VH_header.mThird.setStyle(Typeface.BOLD);

        VH_header.mFirst.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        VH_header.mSecond.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        VH_header.mThird.setTextColor(changeColors[COLOR_TEXT_SELECTED]);

        VH_header.mFirst.setText(c1);
        VH_header.mSecond.setText(c2);
        VH_header.mThird.setText(c3);
    }

    /**
     * Two-column header styling. It casts to the two-column holder, so it fits only graphs that
     * inflate that layout.
     */
    private void setStyleOn2RowsHeader(RecyclerView.ViewHolder holder, int position, String c1, String c2){
        VHItem2Cols VH_header = (VHItem2Cols) holder;
        VH_header.mLayout.setClickable(false);
        VH_header.mLayout.setFocusable(false);
        VH_header.mLayout.setBackgroundResource(R.drawable.v2bb_border_bottom_grey);

        VH_header.mFirst.setStyle(Typeface.BOLD);
        VH_header.mSecond.setStyle(Typeface.BOLD);

        VH_header.mFirst.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        VH_header.mSecond.setTextColor(changeColors[COLOR_TEXT_SELECTED]);

        VH_header.mFirst.setText(c1);
        VH_header.mSecond.setText(c2);
    }

    /**
     * Data row styling: the background is cleared, the position is stored as the tag, and the
     * selected row gets the indicator and the selected color on all five columns.
     */
    private void setStyleOn5RowsValue(RecyclerView.ViewHolder holder, int position, String c1, String c2, String c3, String c4, String c5){
        // Casts to the five-column holder, so this helper fits only the Reach_history and
        // Page_CTA_clicks_history cases.
        VHItem5Cols VH = (VHItem5Cols) holder;
        // The tag holds the dataset position, the same numbering used by mSelectedPosition, with
        // the header at 0.
        VH.mLayout.setTag(position);
        // Resource id 0 removes any background, which clears a header border left on a holder
        // previously bound as position 0.
        VH.mLayout.setBackgroundResource(0);

        VH.mFirst.setText(c1);
        VH.mSecond.setText(c2);
        VH.mThird.setText(c3);
        VH.mFourth.setText(c4);
        VH.mFifth.setText(c5);

        // Compares against the dataset position, so with mSelectedPosition at 2 the second data
        // row gets the indicator and the selected color on every cell.
        if (mSelectedPosition == position) {
            VH.mSelectedIndicator.setVisibility(View.VISIBLE);
            VH.mFirst.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
            VH.mSecond.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
            VH.mThird.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
            VH.mFourth.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
            VH.mFifth.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        } else {
            VH.mSelectedIndicator.setVisibility(View.INVISIBLE);
            VH.mFirst.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
            VH.mSecond.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
            VH.mThird.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
            VH.mFourth.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
            VH.mFifth.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
        }
    }

    /**
     * Only the first three cells get the selected or default color here. The fourth cell keeps
     * whatever color it already had, which the Fans_growth case then sets by the sign of its
     * change column.
     */
    private void setStyleOn4RowsValue(RecyclerView.ViewHolder holder, int position, String c1, String c2, String c3, String c4){
        VHItem4Cols VH = (VHItem4Cols) holder;
        VH.mLayout.setTag(position);
        VH.mLayout.setBackgroundResource(0);

        VH.mFirst.setText(c1);
        VH.mSecond.setText(c2);
        VH.mThird.setText(c3);
        VH.mFourth.setText(c4);

        // This handles selection the same way as the five-column helper, except that the fourth
        // cell's color is left out.
        if (mSelectedPosition == position) {
            VH.mSelectedIndicator.setVisibility(View.VISIBLE);
            VH.mFirst.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
            VH.mSecond.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
            VH.mThird.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        } else {
            VH.mSelectedIndicator.setVisibility(View.INVISIBLE);
            VH.mFirst.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
            VH.mSecond.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
            VH.mThird.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
        }
    }

    /**
     * Three-column value binding: it sets the tag, clears the background, sets the text, and
     * colors all three cells by selection.
     */
    private void setStyleOn3RowsValue(RecyclerView.ViewHolder holder, int position, String c1, String c2, String c3){
        VHItem3Cols VH = (VHItem3Cols) holder;
        VH.mLayout.setTag(position);
        VH.mLayout.setBackgroundResource(0);

        VH.mFirst.setText(c1);
        VH.mSecond.setText(c2);
        VH.mThird.setText(c3);

        if (mSelectedPosition == position) {
            VH.mSelectedIndicator.setVisibility(View.VISIBLE);
            VH.mFirst.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
            VH.mSecond.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
            VH.mThird.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        } else {
            VH.mSelectedIndicator.setVisibility(View.INVISIBLE);
            VH.mFirst.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
            VH.mSecond.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
            VH.mThird.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
        }
    }

    /**
     * Two-column value binding. The position tag and the selection check follow the same dataset
     * numbering as the other value helpers.
     */
    private void setStyleOn2RowsValue(RecyclerView.ViewHolder holder, int position, String c1, String c2){
        VHItem2Cols VH = (VHItem2Cols) holder;
        VH.mLayout.setTag(position);
        VH.mLayout.setBackgroundResource(0);

        VH.mFirst.setText(c1);
        VH.mSecond.setText(c2);

        if (mSelectedPosition == position) {
            VH.mSelectedIndicator.setVisibility(View.VISIBLE);
            VH.mFirst.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
            VH.mSecond.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        } else {
            VH.mSelectedIndicator.setVisibility(View.INVISIBLE);
            VH.mFirst.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
            VH.mSecond.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
        }
    }

    /**
     * The single header is the first position, so the first map in the dataset must hold the
     * header labels.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /* View holders */

    private class VHItem5Cols extends RecyclerView.ViewHolder{
        /**
         * Root row container: it takes the tag, background and clickability set by the helpers.
         */
        LinearLayout mLayout;
        TextViewCustom mFirst;
        TextViewCustom mSecond;
        TextViewCustom mThird;
        TextViewCustom mFourth;
        TextViewCustom mFifth;
        View mSelectedIndicator;
        /**
         * Looks the views up once per holder. If the layout defines these ids on views of other
         * types, the casts throw ClassCastException here.
         */
        VHItem5Cols(View view) {
            super(view);
            mLayout = (LinearLayout) view.findViewById(R.id.graph_detailed_main);
            mFirst = (TextViewCustom) view.findViewById(R.id.first);
            mSecond = (TextViewCustom) view.findViewById(R.id.second);
            mThird = (TextViewCustom) view.findViewById(R.id.third);
            mFourth = (TextViewCustom) view.findViewById(R.id.fourth);
            mFifth = (TextViewCustom) view.findViewById(R.id.fifth);
            mSelectedIndicator = view.findViewById(R.id.selected);
        }
    }

    /**
     * Holder for the four-column layout, with ids first to fourth plus the selection indicator.
     */
    private class VHItem4Cols extends RecyclerView.ViewHolder{
        LinearLayout mLayout;
        TextViewCustom mFirst;
        TextViewCustom mSecond;
        TextViewCustom mThird;
        TextViewCustom mFourth;
        View mSelectedIndicator;
        VHItem4Cols(View view) {
            super(view);
            mLayout = (LinearLayout) view.findViewById(R.id.graph_detailed_main);
            mFirst = (TextViewCustom) view.findViewById(R.id.first);
            mSecond = (TextViewCustom) view.findViewById(R.id.second);
            mThird = (TextViewCustom) view.findViewById(R.id.third);
            mFourth = (TextViewCustom) view.findViewById(R.id.fourth);
            mSelectedIndicator = view.findViewById(R.id.selected);
        }
    }

    /**
     * Holder for the three-column layout, with the same container and indicator ids as the other
     * holders.
     */
    private class VHItem3Cols extends RecyclerView.ViewHolder{
        LinearLayout mLayout;
        TextViewCustom mFirst;
        TextViewCustom mSecond;
        TextViewCustom mThird;
        View mSelectedIndicator;
        VHItem3Cols(View view) {
            super(view);
            mLayout = (LinearLayout) view.findViewById(R.id.graph_detailed_main);
            mFirst = (TextViewCustom) view.findViewById(R.id.first);
            mSecond = (TextViewCustom) view.findViewById(R.id.second);
            mThird = (TextViewCustom) view.findViewById(R.id.third);
            mSelectedIndicator = view.findViewById(R.id.selected);
        }
    }

    /**
     * Holder for the two-column layout, shared by every two-column graph key.
     */
    private class VHItem2Cols extends RecyclerView.ViewHolder{
        LinearLayout mLayout;
        TextViewCustom mFirst;
        TextViewCustom mSecond;
        View mSelectedIndicator;
        VHItem2Cols(View view) {
            super(view);
            mLayout = (LinearLayout) view.findViewById(R.id.graph_detailed_main);
            mFirst = (TextViewCustom) view.findViewById(R.id.first);
            mSecond = (TextViewCustom) view.findViewById(R.id.second);
            mSelectedIndicator = view.findViewById(R.id.selected);
        }
    }

    /**
     * Holder for the compare layout, whose text views use the ids date, value and value2 rather
     * than the numbered ids of the other layouts.
     */
    private class VHItemCompetCompareGrowth extends RecyclerView.ViewHolder{
        LinearLayout mLayout;
        TextViewCustom mDate;
        TextViewCustom mValue;
        TextViewCustom mValue2;
        View mSelectedIndicator;
        VHItemCompetCompareGrowth(View view) {
            super(view);
            mLayout = (LinearLayout) view.findViewById(R.id.graph_detailed_main);
            mDate = (TextViewCustom) view.findViewById(R.id.date);
            mValue = (TextViewCustom) view.findViewById(R.id.value);
            mValue2 = (TextViewCustom) view.findViewById(R.id.value2);
            mSelectedIndicator = view.findViewById(R.id.selected);
        }
    }
}
