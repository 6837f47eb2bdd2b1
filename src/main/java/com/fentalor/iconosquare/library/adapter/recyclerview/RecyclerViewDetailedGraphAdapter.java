/*
 * Feeds a RecyclerView with the table rows shown under one detailed graph. The graph key passed to
 * the constructor picks the row layout: two, three or four columns, or one of two dedicated
 * layouts. Because the key never changes, onCreateViewHolder inflates one layout for every row,
 * and onBindViewHolder switches on the same key to choose which widget's tableColumns names to
 * read from each row map. Dataset entry 0 is the header, drawn bold and not clickable; later
 * entries are value rows, some reformatted as grouped numbers, signed gains or percentages.
 * setDataset must run before the list asks for a count, and setSelectedPosition rebinds rows to
 * move the highlight.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.stats.hashtag.ComparedStats;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetAvgReachPostType;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetBestTimeToPost;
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
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * Serves one graph at a time. The dataset is a list of maps whose keys are the column names in a
 * widget class's static tableColumns array, and entry 0 holds the header labels under those same
 * keys, so header and values are read the same way.
 */
public class RecyclerViewDetailedGraphAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types come from getItemViewType, where only position 0 is TYPE_HEADER.
     * onCreateViewHolder ignores them and picks the layout from mGraph alone, so the header and
     * the value rows share one holder class and differ only in how they are bound.
     */
    private final static int TYPE_HEADER = 0;
    private final static int TYPE_ITEM = 1;

    /**
     * These are indices into changeColors, not color values. Positive, negative and neutral are
     * read only by the Follower_growth change column in onBindViewHolder.
     */
    private static final int COLOR_POSITIVE = 0;
    private static final int COLOR_NEGATIVE = 1;
    private static final int COLOR_NEUTRAL = 2;
    /**
     * COLOR_TEXT_DEFAULT reuses index 2, so plain value text and a neutral change share the dark
     * grey loaded there. COLOR_TEXT_SELECTED, index 3, colors both every header's text and the
     * selected value row.
     */
    private static final int COLOR_TEXT_DEFAULT = 2;
    private static final int COLOR_TEXT_SELECTED = 3;

    /**
     * Resolved once in the constructor from the context's resources, so each bind reads a stored
     * int instead of looking the color up again.
     */
    private int[] changeColors; // 0 = Positive / 1 = Negative / 2 = Neutral / 3 = Text Selected

    /**
     * Adapter position of the highlighted row, or -1 for none. Every value bind compares it with
     * its own position, so it counts the header at 0: the first data row is 1.
     */
    private int mSelectedPosition;

    private Context mContext;
    /**
     * Graph key matched by exact string in both onCreateViewHolder and onBindViewHolder. A key
     * absent from onCreateViewHolder throws there, and a null key makes the string switch throw
     * NullPointerException.
     */
    private String mGraph;

    /**
     * Row maps, entry 0 being the header row. It stays null until setDataset is called, and
     * getItemCount dereferences it, so the list must not lay out before data is set.
     */
    private ArrayList<Map<String,String>> mDataset;

    /**
     * Starts with no selection and resolves the four colors in the index order fixed by the
     * constants above. The rows are supplied separately through setDataset.
     */
    public RecyclerViewDetailedGraphAdapter(Context context, String graph){
        mContext = context;
        mGraph = graph;
        mSelectedPosition = -1;
        changeColors = new int[4];
        changeColors[0] = ContextCompat.getColor(mContext, R.color.v2bb_green_main);
        changeColors[1] = ContextCompat.getColor(mContext, R.color.v2bb_red_main);
        changeColors[2] = ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker);
        changeColors[3] = ContextCompat.getColor(mContext, R.color.colorPrimaryDark);
    }

    /**
     * Stores the list by reference and does not notify the RecyclerView. A caller that swaps data
     * on an attached adapter must trigger a refresh itself.
     */
    public void setDataset(ArrayList<Map<String,String>> dataset){
        mDataset = dataset;
    }

    /**
     * Both the previously and the newly selected rows are rebound here, so the indicator and
     * selected text color move at once. Passing -1 clears the selection.
     */
    public void setSelectedPosition(int pos){
        // The old value is kept before overwriting because binding reads mSelectedPosition; the
        // old row has to be rebound after the change to drop its highlight.
        int previous = mSelectedPosition;
        mSelectedPosition = pos;
        if(previous > -1){
            notifyItemChanged(previous);
        }
        // Worked case: selection at 3, call with 5, and rows 3 and 5 are both rebound. Call with 5
        // again and only row 5 is rebound, once, because pos equals previous. Call with -1 and
        // only the old row is rebound.
        if(pos > -1 && pos != previous){
            notifyItemChanged(pos);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Chooses the layout by graph key, not by viewType. Each group of cases below lists the
        // keys whose tables share one layout, and the branch in onBindViewHolder for that holder
        // class must handle the same keys.
        switch(mGraph) {
            case "Post_density_day" :
            case "Post_density_hour" :
            case "Filter_usage" :
            case "Post_distribution_year" :
            case "Post_distribution_month" :
            case "Post_distribution_week" :
            case "Post_history" :
            case "Followings_growth" :
            case "Like_history" :
            case "Comment_history" :
            case "Views_history" :
            case "Saves_history" :
            case "Average_reach_per_post_type_igbusiness" :
            case "Filter_impact_Likes" :
            case "Filter_impact_Comments" :
            case "Profile_views_history" :
            case "Website_clicks_history" :
            case "Email_clicks_history" :
            case "Best_time_to_post" :
            case "Get_directions_clicks_history" :
            case "Hashtag_growth" :
            case "Hashtag_posts_growth" :
            case "Hashtag_photos_growth" :
            case "Hashtag_videos_growth" :
            case "Hashtag_carousels_growth" : {
                // attachToRoot is false because RecyclerView attaches the row itself. Passing
                // parent still lets the row's layout params resolve against the list.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_graph_detailed_2cols, parent, false);
                return new VHItem2Cols(v);
            }
            // Follower_growth is the only key with four columns. Its last two values are a signed
            // gain and a colored percentage change, both built in onBindViewHolder.
            case "Follower_growth" : {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_graph_detailed_4cols, parent, false);
                return new VHItem4Cols(v);
            }
            // Three-column tables, bound through setStyleOn3RowsHeader and setStyleOn3RowsValue in
            // the VHItem3Cols branch of onBindViewHolder.
            case "Hashtag_compare_growth" :
            case "Hashtag_compare_poston" :
            case "Hashtag_compare_likes" :
            case "Hashtag_compare_comments" :
            case "Reach_history_igbusiness" :
            case "Languages_followers" :
            case "Age_followers" :
            case "Stories_history" :
            case "Reach_impression_history" :
            case "Reach_impression_repartition" :
            case "Competitor_compare_growth" :
            case "Competitor_compare_likes" :
            case "Competitor_compare_comments" : {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_graph_detailed_3cols, parent, false);
                return new VHItem3Cols(v);
            }
            // Community_structure and Gained_lost_followers each have their own layout and holder.
            // Their views are bound directly in onBindViewHolder rather than through the
            // setStyleOn helpers.
            case "Community_structure" : {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_graph_detailed_community_structure, parent, false);
                return new VHItemCmstr(v);
            }
            case "Gained_lost_followers" : {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_graph_detailed_gainlostfollower, parent, false);
                return new VHItemGainLostFr(v);
            }
            // Any key not listed above ends here. Adding a graph needs a case both here and in the
            // matching branch of onBindViewHolder; a key added only here would inflate rows but
            // bind no text, because the bind switches have no default.
            default : {
                throw new RuntimeException("There is no graph that matches the graph type " + mGraph + " + make sure your using graph types correctly.");
            }
        }
    }

    /**
     * Turns a four-column row into the header: no click or focus, a grey bottom border, bold text
     * in COLOR_TEXT_SELECTED, and the labels given. position is accepted but not read.
     */
    private void setStyleOn4RowsHeader(RecyclerView.ViewHolder holder, int position, String txt1, String txt2, String txt3, String txt4){
        ((VHItem4Cols) holder).mLayout.setClickable(false);
        ((VHItem4Cols) holder).mLayout.setFocusable(false);
        ((VHItem4Cols) holder).mLayout.setBackgroundResource(R.drawable.v2bb_border_bottom_grey);
        ((VHItem4Cols) holder).mFirst.setStyle(Typeface.BOLD);
        ((VHItem4Cols) holder).mSecond.setStyle(Typeface.BOLD);
        ((VHItem4Cols) holder).mThird.setStyle(Typeface.BOLD);
        ((VHItem4Cols) holder).mFourth.setStyle(Typeface.BOLD);
        ((VHItem4Cols) holder).mFirst.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        ((VHItem4Cols) holder).mSecond.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        ((VHItem4Cols) holder).mThird.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        ((VHItem4Cols) holder).mFourth.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        ((VHItem4Cols) holder).mFirst.setText(txt1);
        ((VHItem4Cols) holder).mSecond.setText(txt2);
        ((VHItem4Cols) holder).mThird.setText(txt3);
        ((VHItem4Cols) holder).mFourth.setText(txt4);
    }

    /**
     * Three-column header styling, in the same steps as the four-column version.
     */
    private void setStyleOn3RowsHeader(RecyclerView.ViewHolder holder, int position, String txt1, String txt2, String txt3){
        ((VHItem3Cols) holder).mLayout.setClickable(false);
        ((VHItem3Cols) holder).mLayout.setFocusable(false);
        ((VHItem3Cols) holder).mLayout.setBackgroundResource(R.drawable.v2bb_border_bottom_grey);
        ((VHItem3Cols) holder).mFirst.setStyle(Typeface.BOLD);
        ((VHItem3Cols) holder).mSecond.setStyle(Typeface.BOLD);
        ((VHItem3Cols) holder).mThird.setStyle(Typeface.BOLD);
        ((VHItem3Cols) holder).mFirst.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        ((VHItem3Cols) holder).mSecond.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        ((VHItem3Cols) holder).mThird.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        ((VHItem3Cols) holder).mFirst.setText(txt1);
        ((VHItem3Cols) holder).mSecond.setText(txt2);
        ((VHItem3Cols) holder).mThird.setText(txt3);
    }

    /**
     * Two-column header styling, in the same steps as the wider versions.
     */
    private void setStyleOn2RowsHeader(RecyclerView.ViewHolder holder, int position, String txt1, String txt2){
        ((VHItem2Cols) holder).mLayout.setClickable(false);
        ((VHItem2Cols) holder).mLayout.setFocusable(false);
        ((VHItem2Cols) holder).mLayout.setBackgroundResource(R.drawable.v2bb_border_bottom_grey);
        ((VHItem2Cols) holder).mFirst.setStyle(Typeface.BOLD);
        ((VHItem2Cols) holder).mSecond.setStyle(Typeface.BOLD);
        ((VHItem2Cols) holder).mFirst.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        ((VHItem2Cols) holder).mSecond.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        ((VHItem2Cols) holder).mFirst.setText(txt1);
        ((VHItem2Cols) holder).mSecond.setText(txt2);
    }

    /**
     * Binds a four-column value row. Only the first three columns take their color from the
     * selection state. mFourth's color is left alone, so the color the Follower_growth branch sets
     * before calling here survives. Worked case: with mSelectedPosition 4, row 4 shows its
     * indicator and the first three columns in COLOR_TEXT_SELECTED, while row 5 hides its
     * indicator and uses the default grey.
     */
    private void setStyleOn4RowsValue(RecyclerView.ViewHolder holder, int position, String txt1, String txt2, String txt3, String txt4){
        ((VHItem4Cols) holder).mLayout.setTag(position);
        ((VHItem4Cols) holder).mLayout.setBackgroundResource(0);
        ((VHItem4Cols) holder).mFirst.setText(txt1);
        ((VHItem4Cols) holder).mSecond.setText(txt2);
        ((VHItem4Cols) holder).mThird.setText(txt3);
        ((VHItem4Cols) holder).mFourth.setText(txt4);
        // Text color is set in both branches, so a row that loses the selection is repainted grey
        // when setSelectedPosition rebinds it.
        if(mSelectedPosition == position) {
            ((VHItem4Cols) holder).mSelectedIndicator.setVisibility(View.VISIBLE);
            ((VHItem4Cols) holder).mFirst.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
            ((VHItem4Cols) holder).mSecond.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
            ((VHItem4Cols) holder).mThird.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        }else{
            ((VHItem4Cols) holder).mSelectedIndicator.setVisibility(View.INVISIBLE);
            ((VHItem4Cols) holder).mFirst.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
            ((VHItem4Cols) holder).mSecond.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
            ((VHItem4Cols) holder).mThird.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
        }
    }

    /**
     * Three-column value row. All three columns follow the selection color, unlike the four-column
     * version, whose last column keeps its own color.
     */
    private void setStyleOn3RowsValue(RecyclerView.ViewHolder holder, int position, String txt1, String txt2, String txt3){
        ((VHItem3Cols) holder).mLayout.setTag(position);
        ((VHItem3Cols) holder).mLayout.setBackgroundResource(0);
        ((VHItem3Cols) holder).mFirst.setText(txt1);
        ((VHItem3Cols) holder).mSecond.setText(txt2);
        ((VHItem3Cols) holder).mThird.setText(txt3);
        if(mSelectedPosition == position) {
            ((VHItem3Cols) holder).mSelectedIndicator.setVisibility(View.VISIBLE);
            ((VHItem3Cols) holder).mFirst.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
            ((VHItem3Cols) holder).mSecond.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
            ((VHItem3Cols) holder).mThird.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        }else{
            ((VHItem3Cols) holder).mSelectedIndicator.setVisibility(View.INVISIBLE);
            ((VHItem3Cols) holder).mFirst.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
            ((VHItem3Cols) holder).mSecond.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
            ((VHItem3Cols) holder).mThird.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
        }
    }

    /**
     * Two-column value row, with the indicator and both text colors switched by selection.
     */
    private void setStyleOn2RowsValue(RecyclerView.ViewHolder holder, int position, String txt1, String txt2){
        ((VHItem2Cols) holder).mLayout.setTag(position);
        ((VHItem2Cols) holder).mLayout.setBackgroundResource(0);
        ((VHItem2Cols) holder).mFirst.setText(txt1);
        ((VHItem2Cols) holder).mSecond.setText(txt2);
        if(mSelectedPosition == position) {
            ((VHItem2Cols) holder).mSelectedIndicator.setVisibility(View.VISIBLE);
            ((VHItem2Cols) holder).mFirst.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
            ((VHItem2Cols) holder).mSecond.setTextColor(changeColors[COLOR_TEXT_SELECTED]);
        }else{
            ((VHItem2Cols) holder).mSelectedIndicator.setVisibility(View.INVISIBLE);
            ((VHItem2Cols) holder).mFirst.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
            ((VHItem2Cols) holder).mSecond.setTextColor(changeColors[COLOR_TEXT_DEFAULT]);
        }
    }

    /**
     * Branches first on the holder's class, which onCreateViewHolder chose from mGraph, then on
     * view type: position 0 gets header styling and every other position gets value styling.
     * Header text is shown as stored. Some value columns are parsed with Long.parseLong and
     * regrouped with the default-locale NumberFormat, so those columns must hold plain integers or
     * the bind throws NumberFormatException.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // GAINED LOST FOLLOWERS
        if(holder instanceof VHItemGainLostFr){
            // The header reads its labels from entry 0 with the same WidgetFollowerGainLost keys
            // the data rows use, and sets them bold.
            if(getItemViewType(position) == TYPE_HEADER) {
                ((VHItemGainLostFr) holder).mLayout.setClickable(false);
                ((VHItemGainLostFr) holder).mLayout.setFocusable(false);
                ((VHItemGainLostFr) holder).mDate.setStyle(Typeface.BOLD);
                ((VHItemGainLostFr) holder).mGain.setStyle(Typeface.BOLD);
                ((VHItemGainLostFr) holder).mLost.setStyle(Typeface.BOLD);
                ((VHItemGainLostFr) holder).mDate.setText((mDataset.get(position)).get(WidgetFollowerGainLost.tableColumns[0]));
                ((VHItemGainLostFr) holder).mGain.setText((mDataset.get(position)).get(WidgetFollowerGainLost.tableColumns[1]));
                ((VHItemGainLostFr) holder).mLost.setText((mDataset.get(position)).get(WidgetFollowerGainLost.tableColumns[2]));
            }else if(getItemViewType(position) == TYPE_ITEM) {
                ((VHItemGainLostFr) holder).mLayout.setTag(position);
                ((VHItemGainLostFr) holder).mDate.setText((mDataset.get(position)).get(WidgetFollowerGainLost.tableColumns[0]));
                ((VHItemGainLostFr) holder).mGain.setText(NumberFormat.getInstance().format(Long.parseLong((mDataset.get(position)).get(WidgetFollowerGainLost.tableColumns[1]))));
                ((VHItemGainLostFr) holder).mLost.setText(NumberFormat.getInstance().format(Long.parseLong((mDataset.get(position)).get(WidgetFollowerGainLost.tableColumns[2]))));
                // The gain and lost counts above are parsed and regrouped: "12345" shows as
                // "12,345" in a locale that groups with commas. In this layout only the indicator
                // marks the selection; the text color does not change.
                if(mSelectedPosition == position) {
                    ((VHItemGainLostFr) holder).mSelectedIndicator.setVisibility(View.VISIBLE);
                }else{
                    ((VHItemGainLostFr) holder).mSelectedIndicator.setVisibility(View.INVISIBLE);
                }
            }
        // COMMUNITY STRUCTURE
        }else if(holder instanceof VHItemCmstr){
            // Community header: labels from entry 0, shown bold, with no click or focus.
            if(getItemViewType(position) == TYPE_HEADER){
                ((VHItemCmstr) holder).mLayout.setClickable(false);
                ((VHItemCmstr) holder).mLayout.setFocusable(false);
                ((VHItemCmstr) holder).mCommunity.setStyle(Typeface.BOLD);
                ((VHItemCmstr) holder).mPercent.setStyle(Typeface.BOLD);
                ((VHItemCmstr) holder).mCommunity.setText((mDataset.get(position)).get(WidgetCommunityStructure.tableColumns[0]));
                ((VHItemCmstr) holder).mPercent.setText((mDataset.get(position)).get(WidgetCommunityStructure.tableColumns[1]));
            }else if(getItemViewType(position) == TYPE_ITEM) {
                // Only the last row is made non-clickable and non-focusable. With five map
                // entries, getItemCount is 5, so position 4 is that row.
                if(position == getItemCount() - 1){
                    ((VHItemCmstr) holder).mLayout.setClickable(false);
                    ((VHItemCmstr) holder).mLayout.setFocusable(false);
                }
                ((VHItemCmstr) holder).mLayout.setTag(position);
                // Read into a local so the label can be replaced before display. If the map has no
                // entry under this key, community is null and equals throws NullPointerException.
                String community = (mDataset.get(position)).get(WidgetCommunityStructure.tableColumns[0]);
                // The top bracket is shown as an open range
                if(community.equals("10M-100M")) {
                    community = "> 10M";
                }
                ((VHItemCmstr) holder).mCommunity.setText(community);
                ((VHItemCmstr) holder).mPercent.setText((mDataset.get(position)).get(WidgetCommunityStructure.tableColumns[1]) + "%");
                // The percent column gets a literal "%" appended, so "42" shows as "42%". As in
                // the gain/lost layout, only the indicator shows the selection.
                if(mSelectedPosition == position) {
                    ((VHItemCmstr) holder).mSelectedIndicator.setVisibility(View.VISIBLE);
                }else{
                    ((VHItemCmstr) holder).mSelectedIndicator.setVisibility(View.INVISIBLE);
                }
            }
        // COLS 3
        }else if(holder instanceof VHItem3Cols){
            // Each case reads a different widget's tableColumns as keys. All three columns pass
            // through as strings unless the case formats them itself.
            switch (mGraph) {
                // The four hashtag comparison graphs bind identically, using the imported
                // ComparedStats keys with no formatting.
                case "Hashtag_compare_growth" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn3RowsHeader(holder, position, (mDataset.get(position)).get(ComparedStats.tableColumns[0]), (mDataset.get(position)).get(ComparedStats.tableColumns[1]), (mDataset.get(position)).get(ComparedStats.tableColumns[2]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn3RowsValue(holder, position, (mDataset.get(position)).get(ComparedStats.tableColumns[0]), (mDataset.get(position)).get(ComparedStats.tableColumns[1]), (mDataset.get(position)).get(ComparedStats.tableColumns[2]));
                    }
                    break;
                }
                case "Hashtag_compare_poston" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn3RowsHeader(holder, position, (mDataset.get(position)).get(ComparedStats.tableColumns[0]), (mDataset.get(position)).get(ComparedStats.tableColumns[1]), (mDataset.get(position)).get(ComparedStats.tableColumns[2]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn3RowsValue(holder, position, (mDataset.get(position)).get(ComparedStats.tableColumns[0]), (mDataset.get(position)).get(ComparedStats.tableColumns[1]), (mDataset.get(position)).get(ComparedStats.tableColumns[2]));
                    }
                    break;
                }
                case "Hashtag_compare_likes" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn3RowsHeader(holder, position, (mDataset.get(position)).get(ComparedStats.tableColumns[0]), (mDataset.get(position)).get(ComparedStats.tableColumns[1]), (mDataset.get(position)).get(ComparedStats.tableColumns[2]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn3RowsValue(holder, position, (mDataset.get(position)).get(ComparedStats.tableColumns[0]), (mDataset.get(position)).get(ComparedStats.tableColumns[1]), (mDataset.get(position)).get(ComparedStats.tableColumns[2]));
                    }
                    break;
                }
                case "Hashtag_compare_comments" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn3RowsHeader(holder, position, (mDataset.get(position)).get(ComparedStats.tableColumns[0]), (mDataset.get(position)).get(ComparedStats.tableColumns[1]), (mDataset.get(position)).get(ComparedStats.tableColumns[2]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn3RowsValue(holder, position, (mDataset.get(position)).get(ComparedStats.tableColumns[0]), (mDataset.get(position)).get(ComparedStats.tableColumns[1]), (mDataset.get(position)).get(ComparedStats.tableColumns[2]));
                    }
                    break;
                }
                // The competitor graphs name ComparedStats by its full package because the simple
                // name already refers to the class imported from the hashtag package.
                case "Competitor_compare_growth" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn3RowsHeader(holder, position, (mDataset.get(position)).get(com.fentalor.iconosquare.library.stats.competitor.ComparedStats.tableColumns[0]), (mDataset.get(position)).get(com.fentalor.iconosquare.library.stats.competitor.ComparedStats.tableColumns[1]), (mDataset.get(position)).get(com.fentalor.iconosquare.library.stats.competitor.ComparedStats.tableColumns[2]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn3RowsValue(holder, position, (mDataset.get(position)).get(com.fentalor.iconosquare.library.stats.competitor.ComparedStats.tableColumns[0]), (mDataset.get(position)).get(com.fentalor.iconosquare.library.stats.competitor.ComparedStats.tableColumns[1]), (mDataset.get(position)).get(com.fentalor.iconosquare.library.stats.competitor.ComparedStats.tableColumns[2]));
                    }
                    break;
                }
                case "Competitor_compare_likes" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn3RowsHeader(holder, position, (mDataset.get(position)).get(com.fentalor.iconosquare.library.stats.competitor.ComparedStats.tableColumns[0]), (mDataset.get(position)).get(com.fentalor.iconosquare.library.stats.competitor.ComparedStats.tableColumns[1]), (mDataset.get(position)).get(com.fentalor.iconosquare.library.stats.competitor.ComparedStats.tableColumns[2]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn3RowsValue(holder, position, (mDataset.get(position)).get(com.fentalor.iconosquare.library.stats.competitor.ComparedStats.tableColumns[0]), (mDataset.get(position)).get(com.fentalor.iconosquare.library.stats.competitor.ComparedStats.tableColumns[1]), (mDataset.get(position)).get(com.fentalor.iconosquare.library.stats.competitor.ComparedStats.tableColumns[2]));
                    }
                    break;
                }
                case "Competitor_compare_comments" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn3RowsHeader(holder, position, (mDataset.get(position)).get(com.fentalor.iconosquare.library.stats.competitor.ComparedStats.tableColumns[0]), (mDataset.get(position)).get(com.fentalor.iconosquare.library.stats.competitor.ComparedStats.tableColumns[1]), (mDataset.get(position)).get(com.fentalor.iconosquare.library.stats.competitor.ComparedStats.tableColumns[2]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn3RowsValue(holder, position, (mDataset.get(position)).get(com.fentalor.iconosquare.library.stats.competitor.ComparedStats.tableColumns[0]), (mDataset.get(position)).get(com.fentalor.iconosquare.library.stats.competitor.ComparedStats.tableColumns[1]), (mDataset.get(position)).get(com.fentalor.iconosquare.library.stats.competitor.ComparedStats.tableColumns[2]));
                    }
                    break;
                }
                // Column 1 is regrouped as an integer and column 2 is shown as stored.
                case "Languages_followers" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn3RowsHeader(holder, position, (mDataset.get(position)).get(WidgetFollowersLanguage.tableColumns[0]), (mDataset.get(position)).get(WidgetFollowersLanguage.tableColumns[1]), (mDataset.get(position)).get(WidgetFollowersLanguage.tableColumns[2]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn3RowsValue(
                                holder,
                                position,
                                (mDataset.get(position)).get(WidgetFollowersLanguage.tableColumns[0]),
                                NumberFormat.getInstance().format(Long.parseLong((mDataset.get(position)).get(WidgetFollowersLanguage.tableColumns[1]))),
                                (mDataset.get(position)).get(WidgetFollowersLanguage.tableColumns[2])
                        );
                    }
                    break;
                }
                // Both numeric columns are regrouped, so "1500" and "230000" show as "1,500" and
                // "230,000" in a comma-grouping locale. Either column holding a non-integer throws
                // during bind.
                case "Age_followers" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn3RowsHeader(holder, position, (mDataset.get(position)).get(WidgetFollowersAge.tableColumns[0]), (mDataset.get(position)).get(WidgetFollowersAge.tableColumns[1]), (mDataset.get(position)).get(WidgetFollowersAge.tableColumns[2]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn3RowsValue(
                                holder,
                                position,
                                (mDataset.get(position)).get(WidgetFollowersAge.tableColumns[0]),
                                NumberFormat.getInstance().format(Long.parseLong((mDataset.get(position)).get(WidgetFollowersAge.tableColumns[1]))),
                                NumberFormat.getInstance().format(Long.parseLong((mDataset.get(position)).get(WidgetFollowersAge.tableColumns[2])))
                        );
                    }
                    break;
                }
                // This case and the three after it have no braces. Each still ends in break, so
                // none falls through into the next.
                case "Reach_history_igbusiness" :
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn3RowsHeader(holder, position, (mDataset.get(position)).get(WidgetReachHistory.tableColumns[0]), (mDataset.get(position)).get(WidgetReachHistory.tableColumns[1]), (mDataset.get(position)).get(WidgetReachHistory.tableColumns[2]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn3RowsValue(holder, position, (mDataset.get(position)).get(WidgetReachHistory.tableColumns[0]), (mDataset.get(position)).get(WidgetReachHistory.tableColumns[1]), (mDataset.get(position)).get(WidgetReachHistory.tableColumns[2]));
                    }
                    break;
                case "Stories_history" :
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn3RowsHeader(holder, position, (mDataset.get(position)).get(WidgetStoriesHistory.tableColumns[0]), (mDataset.get(position)).get(WidgetStoriesHistory.tableColumns[1]), (mDataset.get(position)).get(WidgetStoriesHistory.tableColumns[2]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn3RowsValue(holder, position, (mDataset.get(position)).get(WidgetStoriesHistory.tableColumns[0]), (mDataset.get(position)).get(WidgetStoriesHistory.tableColumns[1]), (mDataset.get(position)).get(WidgetStoriesHistory.tableColumns[2]));
                    }
                    break;
                // Reach_impression_repartition reads WidgetStoriesAvgReachImpByType keys and
                // Reach_impression_history reads WidgetStoriesReachImpHistory keys. Both show
                // their text unchanged.
                case "Reach_impression_repartition" :
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn3RowsHeader(holder, position, (mDataset.get(position)).get(WidgetStoriesAvgReachImpByType.tableColumns[0]), (mDataset.get(position)).get(WidgetStoriesAvgReachImpByType.tableColumns[1]), (mDataset.get(position)).get(WidgetStoriesAvgReachImpByType.tableColumns[2]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn3RowsValue(holder, position, (mDataset.get(position)).get(WidgetStoriesAvgReachImpByType.tableColumns[0]), (mDataset.get(position)).get(WidgetStoriesAvgReachImpByType.tableColumns[1]), (mDataset.get(position)).get(WidgetStoriesAvgReachImpByType.tableColumns[2]));
                    }
                    break;
                case "Reach_impression_history" :
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn3RowsHeader(holder, position, (mDataset.get(position)).get(WidgetStoriesReachImpHistory.tableColumns[0]), (mDataset.get(position)).get(WidgetStoriesReachImpHistory.tableColumns[1]), (mDataset.get(position)).get(WidgetStoriesReachImpHistory.tableColumns[2]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn3RowsValue(holder, position, (mDataset.get(position)).get(WidgetStoriesReachImpHistory.tableColumns[0]), (mDataset.get(position)).get(WidgetStoriesReachImpHistory.tableColumns[1]), (mDataset.get(position)).get(WidgetStoriesReachImpHistory.tableColumns[2]));
                    }
                    break;
            }
        // COLS 4
        }else if(holder instanceof VHItem4Cols){
            // Only Follower_growth reaches this branch, since it is the only key that creates a
            // VHItem4Cols holder.
            switch (mGraph) {
                case "Follower_growth" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn4RowsHeader(holder, position, (mDataset.get(position)).get(WidgetFollowerGrowth.tableColumns[0]), (mDataset.get(position)).get(WidgetFollowerGrowth.tableColumns[1]), (mDataset.get(position)).get(WidgetFollowerGrowth.tableColumns[2]), (mDataset.get(position)).get(WidgetFollowerGrowth.tableColumns[3]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        // Column 3 holds the change text. "-" means there is no change figure, so
                        // it is shown in neutral grey with no sign and no percent.
                        String change = (mDataset.get(position)).get(WidgetFollowerGrowth.tableColumns[3]);
                        if(!change.equals("-")) {
                            // The color and sign come from column 2, not from the change text, and
                            // this parse is unguarded, so column 2 must be an integer whenever
                            // column 3 is not "-". Worked cases: "120" and "3.5" give green
                            // "+3.5%"; "-40" and "-1.2" give red "-1.2%"; "0" and "0" give grey
                            // "0%".
                            long nChange = Long.parseLong((mDataset.get(position)).get(WidgetFollowerGrowth.tableColumns[2]));
                            if (nChange > 0) {
                                ((VHItem4Cols) holder).mFourth.setTextColor(changeColors[COLOR_POSITIVE]);
                                // A negative change text already carries its minus sign, so only
                                // the positive case adds one.
                                change = "+" + change;
                            } else if (nChange < 0) {
                                ((VHItem4Cols) holder).mFourth.setTextColor(changeColors[COLOR_NEGATIVE]);
                            }else{
                                ((VHItem4Cols) holder).mFourth.setTextColor(changeColors[COLOR_NEUTRAL]);
                            }
                            // Appended after the sign check, so the percent follows any added
                            // plus.
                            change = change + "%";
                        }else{
                            ((VHItem4Cols) holder).mFourth.setTextColor(changeColors[COLOR_NEUTRAL]);
                        }
                        // Reads the gain column again, this time guarded. Text that does not parse
                        // is shown as "0", and nTmpGains stays -1, so no plus is added.
                        String tmpGains = (mDataset.get(position)).get(WidgetFollowerGrowth.tableColumns[2]);
                        long nTmpGains = -1;
                        try{
                            nTmpGains = Long.parseLong(tmpGains);
                        }catch(NumberFormatException e){
                            tmpGains = "0";
                        }
                        // Only positive gains are regrouped and signed: 2500 becomes "+2,500".
                        // Zero and negative gains keep their original text, so "-300" is shown
                        // exactly as stored, without grouping.
                        if(nTmpGains > 0){
                            tmpGains = "+" + NumberFormat.getInstance().format(nTmpGains);
                        }
                        // Column 1 is parsed unguarded and regrouped. The fourth view's color was
                        // set above, and setStyleOn4RowsValue leaves it alone.
                        setStyleOn4RowsValue(
                                holder,
                                position,
                                (mDataset.get(position)).get(WidgetFollowerGrowth.tableColumns[0]),
                                NumberFormat.getInstance().format(Long.parseLong((mDataset.get(position)).get(WidgetFollowerGrowth.tableColumns[1]))),
                                tmpGains,
                                change
                        );
                    }
                    break;
                }
            }
        // COLS 2
        }else if(holder instanceof VHItem2Cols){
            // Two-column graphs. Only Followings_growth reformats its value column; every other
            // case shows both columns as stored.
            switch (mGraph) {
                // The five hashtag growth graphs share one layout and one binding shape. They
                // differ only in which widget class supplies the two key names.
                case "Hashtag_posts_growth" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn2RowsHeader(holder, position, (mDataset.get(position)).get(WidgetHashtagGrowthPosts.tableColumns[0]), (mDataset.get(position)).get(WidgetHashtagGrowthPosts.tableColumns[1]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn2RowsValue(holder, position, (mDataset.get(position)).get(WidgetHashtagGrowthPosts.tableColumns[0]), (mDataset.get(position)).get(WidgetHashtagGrowthPosts.tableColumns[1]));
                    }
                    break;
                }
                case "Hashtag_photos_growth" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn2RowsHeader(holder, position, (mDataset.get(position)).get(WidgetHashtagGrowthPhotos.tableColumns[0]), (mDataset.get(position)).get(WidgetHashtagGrowthPhotos.tableColumns[1]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn2RowsValue(holder, position, (mDataset.get(position)).get(WidgetHashtagGrowthPhotos.tableColumns[0]), (mDataset.get(position)).get(WidgetHashtagGrowthPhotos.tableColumns[1]));
                    }
                    break;
                }
                case "Hashtag_videos_growth" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn2RowsHeader(holder, position, (mDataset.get(position)).get(WidgetHashtagGrowthVideos.tableColumns[0]), (mDataset.get(position)).get(WidgetHashtagGrowthVideos.tableColumns[1]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn2RowsValue(holder, position, (mDataset.get(position)).get(WidgetHashtagGrowthVideos.tableColumns[0]), (mDataset.get(position)).get(WidgetHashtagGrowthVideos.tableColumns[1]));
                    }
                    break;
                }
                case "Hashtag_carousels_growth" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn2RowsHeader(holder, position, (mDataset.get(position)).get(WidgetHashtagGrowthCarousels.tableColumns[0]), (mDataset.get(position)).get(WidgetHashtagGrowthCarousels.tableColumns[1]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn2RowsValue(holder, position, (mDataset.get(position)).get(WidgetHashtagGrowthCarousels.tableColumns[0]), (mDataset.get(position)).get(WidgetHashtagGrowthCarousels.tableColumns[1]));
                    }
                    break;
                }
                case "Hashtag_growth" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn2RowsHeader(holder, position, (mDataset.get(position)).get(WidgetHashtagGrowth.tableColumns[0]), (mDataset.get(position)).get(WidgetHashtagGrowth.tableColumns[1]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn2RowsValue(holder, position, (mDataset.get(position)).get(WidgetHashtagGrowth.tableColumns[0]), (mDataset.get(position)).get(WidgetHashtagGrowth.tableColumns[1]));
                    }
                    break;
                }
                // Best_time_to_post and the two filter impact graphs that follow pass their labels
                // and values through unchanged.
                case "Best_time_to_post" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn2RowsHeader(holder, position, (mDataset.get(position)).get(WidgetBestTimeToPost.tableColumns[0]), (mDataset.get(position)).get(WidgetBestTimeToPost.tableColumns[1]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn2RowsValue(holder, position, (mDataset.get(position)).get(WidgetBestTimeToPost.tableColumns[0]), (mDataset.get(position)).get(WidgetBestTimeToPost.tableColumns[1]));
                    }
                    break;
                }
                case "Filter_impact_Likes" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn2RowsHeader(holder, position, (mDataset.get(position)).get(WidgetFilterImpactLikes.tableColumns[0]), (mDataset.get(position)).get(WidgetFilterImpactLikes.tableColumns[1]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn2RowsValue(holder, position, (mDataset.get(position)).get(WidgetFilterImpactLikes.tableColumns[0]), (mDataset.get(position)).get(WidgetFilterImpactLikes.tableColumns[1]));
                    }
                    break;
                }
                case "Filter_impact_Comments" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn2RowsHeader(holder, position, (mDataset.get(position)).get(WidgetFilterImpactComments.tableColumns[0]), (mDataset.get(position)).get(WidgetFilterImpactComments.tableColumns[1]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn2RowsValue(holder, position, (mDataset.get(position)).get(WidgetFilterImpactComments.tableColumns[0]), (mDataset.get(position)).get(WidgetFilterImpactComments.tableColumns[1]));
                    }
                    break;
                }
                // Four activity graphs share the WidgetProfileActivityReachHistory keys, so their
                // row maps must all use the same two column names.
                case "Profile_views_history" :
                case "Website_clicks_history" :
                case "Email_clicks_history" :
                case "Get_directions_clicks_history" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn2RowsHeader(holder, position, (mDataset.get(position)).get(WidgetProfileActivityReachHistory.tableColumns[0]), (mDataset.get(position)).get(WidgetProfileActivityReachHistory.tableColumns[1]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn2RowsValue(holder, position, (mDataset.get(position)).get(WidgetProfileActivityReachHistory.tableColumns[0]), (mDataset.get(position)).get(WidgetProfileActivityReachHistory.tableColumns[1]));
                    }
                    break;
                }
                // The average reach, saves, views, comment and like graphs each read their own
                // widget's keys and show both columns as stored.
                case "Average_reach_per_post_type_igbusiness" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn2RowsHeader(holder, position, (mDataset.get(position)).get(WidgetAvgReachPostType.tableColumns[0]), (mDataset.get(position)).get(WidgetAvgReachPostType.tableColumns[1]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn2RowsValue(holder, position, (mDataset.get(position)).get(WidgetAvgReachPostType.tableColumns[0]), (mDataset.get(position)).get(WidgetAvgReachPostType.tableColumns[1]));
                    }
                    break;
                }
                case "Saves_history" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn2RowsHeader(holder, position, (mDataset.get(position)).get(WidgetSavesHistory.tableColumns[0]), (mDataset.get(position)).get(WidgetSavesHistory.tableColumns[1]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn2RowsValue(holder, position, (mDataset.get(position)).get(WidgetSavesHistory.tableColumns[0]), (mDataset.get(position)).get(WidgetSavesHistory.tableColumns[1]));
                    }
                    break;
                }
                case "Views_history" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn2RowsHeader(holder, position, (mDataset.get(position)).get(WidgetViewsHistory.tableColumns[0]), (mDataset.get(position)).get(WidgetViewsHistory.tableColumns[1]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn2RowsValue(holder, position, (mDataset.get(position)).get(WidgetViewsHistory.tableColumns[0]), (mDataset.get(position)).get(WidgetViewsHistory.tableColumns[1]));
                    }
                    break;
                }
                case "Comment_history" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn2RowsHeader(holder, position, (mDataset.get(position)).get(WidgetCommentHistory.tableColumns[0]), (mDataset.get(position)).get(WidgetCommentHistory.tableColumns[1]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn2RowsValue(holder, position, (mDataset.get(position)).get(WidgetCommentHistory.tableColumns[0]), (mDataset.get(position)).get(WidgetCommentHistory.tableColumns[1]));
                    }
                    break;
                }
                case "Like_history" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn2RowsHeader(holder, position, (mDataset.get(position)).get(WidgetLikeHistory.tableColumns[0]), (mDataset.get(position)).get(WidgetLikeHistory.tableColumns[1]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn2RowsValue(holder, position, (mDataset.get(position)).get(WidgetLikeHistory.tableColumns[0]), (mDataset.get(position)).get(WidgetLikeHistory.tableColumns[1]));
                    }
                    break;
                }
                // The value column is regrouped, so "1234" shows as "1,234"; a non-integer there
                // throws during bind.
                case "Followings_growth" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn2RowsHeader(holder, position, (mDataset.get(position)).get(WidgetFollowingGrowth.tableColumns[0]), (mDataset.get(position)).get(WidgetFollowingGrowth.tableColumns[1]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn2RowsValue(holder, position, (mDataset.get(position)).get(WidgetFollowingGrowth.tableColumns[0]), NumberFormat.getInstance().format(Long.parseLong((mDataset.get(position)).get(WidgetFollowingGrowth.tableColumns[1]))));
                    }
                    break;
                }
                case "Post_history" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn2RowsHeader(holder, position, (mDataset.get(position)).get(WidgetPostHistory.tableColumns[0]), (mDataset.get(position)).get(WidgetPostHistory.tableColumns[1]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn2RowsValue(holder, position, (mDataset.get(position)).get(WidgetPostHistory.tableColumns[0]), (mDataset.get(position)).get(WidgetPostHistory.tableColumns[1]));
                    }
                    break;
                }
                // Weekly, monthly and yearly distributions share the WidgetPostDistribution keys
                // and fall through to one block.
                case "Post_distribution_week" :
                case "Post_distribution_month" :
                case "Post_distribution_year" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn2RowsHeader(holder, position, (mDataset.get(position)).get(WidgetPostDistribution.tableColumns[0]), (mDataset.get(position)).get(WidgetPostDistribution.tableColumns[1]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn2RowsValue(holder, position, (mDataset.get(position)).get(WidgetPostDistribution.tableColumns[0]), (mDataset.get(position)).get(WidgetPostDistribution.tableColumns[1]));
                    }
                    break;
                }
                case "Filter_usage" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn2RowsHeader(holder, position, (mDataset.get(position)).get(WidgetFilterUsage.tableColumns[0]), (mDataset.get(position)).get(WidgetFilterUsage.tableColumns[1]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn2RowsValue(holder, position, (mDataset.get(position)).get(WidgetFilterUsage.tableColumns[0]), (mDataset.get(position)).get(WidgetFilterUsage.tableColumns[1]));
                    }
                    break;
                }
                // Hourly and daily density share the WidgetPostDensity keys, in the same way as
                // the distribution group.
                case "Post_density_hour" :
                case "Post_density_day" : {
                    if(getItemViewType(position) == TYPE_HEADER) {
                        setStyleOn2RowsHeader(holder, position, (mDataset.get(position)).get(WidgetPostDensity.tableColumns[0]), (mDataset.get(position)).get(WidgetPostDensity.tableColumns[1]));
                    }else if(getItemViewType(position) == TYPE_ITEM) {
                        setStyleOn2RowsValue(holder, position, (mDataset.get(position)).get(WidgetPostDensity.tableColumns[0]), (mDataset.get(position)).get(WidgetPostDensity.tableColumns[1]));
                    }
                    break;
                }
            }

        }
    }

    /**
     * Counts every map including the header, so n data rows need n + 1 entries. An empty list
     * shows nothing, and a list holding only the header map shows just the header row.
     */
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    /**
     * Shifts by one, so position 1 maps to the first entry. onBindViewHolder reads
     * mDataset.get(position) directly instead, where entry 0 is the header map.
     */
    private Map<String, String> getItem(int position) {
        return mDataset.get(position - 1);
    }

    /**
     * The header is fixed at the top: position 0 only.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

// V I E W   H O L D E R S

    private class VHItem2Cols extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once in the constructor. The two-column layout must contain
         * graph_detailed_main, first, second and selected; findViewById returns null for a missing
         * id, and the bind would then fail on first use.
         */
        LinearLayout mLayout;
        TextViewCustom mFirst;
        TextViewCustom mSecond;
        View mSelectedIndicator;

        VHItem2Cols(View itemView) {
            super(itemView);
            mLayout = (LinearLayout) itemView.findViewById(R.id.graph_detailed_main);
            mFirst = (TextViewCustom) itemView.findViewById(R.id.first);
            mSecond = (TextViewCustom) itemView.findViewById(R.id.second);
            mSelectedIndicator = itemView.findViewById(R.id.selected);
        }
    }

    /**
     * Three-column holder. Its layout needs the same ids as the two-column one plus third.
     */
    private class VHItem3Cols extends RecyclerView.ViewHolder {
        LinearLayout mLayout;
        TextViewCustom mFirst;
        TextViewCustom mSecond;
        TextViewCustom mThird;
        View mSelectedIndicator;

        VHItem3Cols(View itemView) {
            super(itemView);
            mLayout = (LinearLayout) itemView.findViewById(R.id.graph_detailed_main);
            mFirst = (TextViewCustom) itemView.findViewById(R.id.first);
            mSecond = (TextViewCustom) itemView.findViewById(R.id.second);
            mThird = (TextViewCustom) itemView.findViewById(R.id.third);
            mSelectedIndicator = itemView.findViewById(R.id.selected);
        }
    }

    /**
     * Four-column holder, used only by Follower_growth. Its layout adds fourth to the three-column
     * ids.
     */
    private class VHItem4Cols extends RecyclerView.ViewHolder {
        LinearLayout mLayout;
        TextViewCustom mFirst;
        TextViewCustom mSecond;
        TextViewCustom mThird;
        TextViewCustom mFourth;
        View mSelectedIndicator;

        VHItem4Cols(View itemView) {
            super(itemView);
            mLayout = (LinearLayout) itemView.findViewById(R.id.graph_detailed_main);
            mFirst = (TextViewCustom) itemView.findViewById(R.id.first);
            mSecond = (TextViewCustom) itemView.findViewById(R.id.second);
            mThird = (TextViewCustom) itemView.findViewById(R.id.third);
            mFourth = (TextViewCustom) itemView.findViewById(R.id.fourth);
            mSelectedIndicator = itemView.findViewById(R.id.selected);
        }
    }

    /**
     * Community structure holder. community and percent replace the numbered column ids, and
     * graph_detailed_main and selected are shared with the other layouts.
     */
    private class VHItemCmstr extends RecyclerView.ViewHolder{
        LinearLayout mLayout;
        TextViewCustom mCommunity;
        TextViewCustom mPercent;
        View mSelectedIndicator;

        VHItemCmstr(View itemView) {
            super(itemView);
            mLayout = (LinearLayout) itemView.findViewById(R.id.graph_detailed_main);
            mCommunity = (TextViewCustom) itemView.findViewById(R.id.community);
            mPercent = (TextViewCustom) itemView.findViewById(R.id.percent);
            mSelectedIndicator = itemView.findViewById(R.id.selected);
        }

    }

    /**
     * Gain/lost holder. date, gain and lost replace the numbered column ids, and its header and
     * value rows are bound directly in onBindViewHolder.
     */
    private class VHItemGainLostFr extends RecyclerView.ViewHolder{
        LinearLayout mLayout;
        TextViewCustom mDate;
        TextViewCustom mGain;
        TextViewCustom mLost;
        View mSelectedIndicator;

        VHItemGainLostFr(View itemView) {
            super(itemView);
            mLayout = (LinearLayout) itemView.findViewById(R.id.graph_detailed_main);
            mDate = (TextViewCustom) itemView.findViewById(R.id.date);
            mGain = (TextViewCustom) itemView.findViewById(R.id.gain);
            mLost = (TextViewCustom) itemView.findViewById(R.id.lost);
            mSelectedIndicator = itemView.findViewById(R.id.selected);
        }

    }

}
