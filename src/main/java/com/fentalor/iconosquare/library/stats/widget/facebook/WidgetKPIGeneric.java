/*
 * Shows one Facebook statistic as a KPI card: a title, an icon, a formatted value and an optional
 * evolution badge with a coloured arrow. run() inflates the card with its loader showing, and only
 * when isDataReady() holds does it call getData() and then hideLoader(). getData() picks one of
 * three data sources (fans, media or page stats) from the key given to the constructor. It reads
 * the first row returned, writes the value text and stores the evolution in mEvol, and then styles
 * or hides the badge from mEvol. getIcon(), getColor() and getDBStatsKey() map the same key to an
 * icon, a colour and a stored graph or label name.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsFansFacebook;
import com.fentalor.iconosquare.library.models.base.StatsMediaFacebook;
import com.fentalor.iconosquare.library.models.base.StatsPageFacebook;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.Widget;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetKPI;
import com.fentalor.iconosquare.library.utils.Number;
import com.fentalor.iconosquare.library.views.customViews.IconStats;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;

public class WidgetKPIGeneric extends WidgetKPI implements Widget {

    /**
     * Display key that selects the data source, icon, colour and stored name in every switch of
     * this class; a key that no switch lists gets the default icon and colour, no data, and the
     * stored name "".
     */
    private String mStatKey;
    /**
     * Evolution to show, or null when no badge should appear; getData() writes it, and
     * hideLoader() reads it to decide whether to reveal the badge views.
     */
    private Evol mEvol = null;

    /**
     * Card view built by initView() and reused on later run() calls, so it keeps the visibility
     * and rotation changes made on earlier runs.
     */
    private View widgetView = null;

    public WidgetKPIGeneric(Context context, String tStatKey) {
        super(context);
        mStatKey = tStatKey;
    }

    public View run() {


        widgetView = initView();

        // When data is not ready, the card is returned with only the loader visible. hideLoader()
        // must come after getData(), because it checks mEvol, which getData() sets.
        if (isDataReady()) {
            getData();
            hideLoader();
            widgetView = fillView();
        }

        return widgetView;
    }

    public View initView() {

        // Inflated only once; later calls reuse the same view and just reset it to the loading
        // state.
        if(widgetView == null)
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_kpi,null);
        showLoader();

        ((TextViewCustom) widgetView.findViewById(R.id.title)).setText(this.getTitle());

        // setIcon or setColor can throw NoSuchFieldException; it is ignored here, so a failed icon
        // does not stop the card from being built.
        try {
            ((IconStats) widgetView.findViewById(R.id.icon)).setIcon(this.getIcon());
            ((IconStats) widgetView.findViewById(R.id.icon)).setColor(this.getColor());
        } catch (NoSuchFieldException e) {
        }

        return widgetView;
    }

    /**
     * Fills the value and evolution views of the card created by initView(), so widgetView must
     * already exist. Only the first row of each query result is used. A key outside the three case
     * groups writes nothing and leaves mEvol unchanged.
     */
    public void getData()
    {
        IconosquareApplication app = IconosquareApplication.from(mContext);
        ArrayList<StatsFansFacebook> datasFans;
        ArrayList<StatsMediaFacebook> datasMedia;
        ArrayList<StatsPageFacebook> datasPage;

        switch(mStatKey)
        {
            case "Total_fans":
            case "Gained_fans_date":
            case "Lost_fans_date":
            case "Fan_growth_date":
            case "Variation_fans":
                // Keys ending in "_date" (gained, lost and growth) read rows for the selected
                // period; Total_fans and Variation_fans read rows for the account without a period
                // filter.
                datasFans = mStatKey.endsWith("_date") ? app.getDatabase().getStatsFansFacebookDAO().getByGraphAndCompteAndPeriod(getDBStatsKey(), getIdCompte(), getPeriod(), "", "1") : app.getDatabase().getStatsFansFacebookDAO().getByGraphAndCompte(getDBStatsKey(), getIdCompte(), "", "1");
                if(datasFans.size()>0) {
                    ((TextViewCustom)widgetView.findViewById(R.id.value)).setText(NumberFormat.getInstance().format(datasFans.get(0).getNb()));

                    // Total fans gets no evolution
                    switch (this.mStatKey) {
                        case "Total_fans":
                            break;
                        default:
                            // The badge text comes from Java's double-to-string conversion after
                            // Number.round(evol, 1). A result of 2.0 gives "2.0%", and -1.5 gives
                            // "-1.5%" with the minus sign carried by the number itself. The sign
                            // test uses the rounded value.
                            double evol = ((datasFans.size() > 0) ? datasFans.get(0).getEvol() : 0);
                            evol = Number.round(evol,1);
                            if(evol > 0 ) {
                                mEvol = new Evol(Evol.STATE_POSITIVE, evol+"%");
                            }
                            else if(evol < 0 )
                                mEvol = new Evol(Evol.STATE_NEGATIVE, evol+"%");
                            else {
                                mEvol = new Evol(Evol.STATE_NEUTRAL, "0%");
                            }
                            break;
                    }
                    // Variation_fans gets an evolution like the other keys, but it is dropped
                    // here, so its card shows only the value.
                    if(mStatKey.equals("Variation_fans"))
                        mEvol = null;
                }
                else {
                    // With no row, the value shows the NA string. Total_fans leaves mEvol
                    // untouched, so its badge stays hidden, while the other fan keys show a
                    // neutral badge reading NA.
                    String naValue = mContext.getString(R.string.NA);
                    ((TextViewCustom)widgetView.findViewById(R.id.value)).setText(naValue);
                    switch (this.mStatKey) {
                        case "Total_fans":
                            break;
                        default:
                            mEvol = new Evol(Evol.STATE_NEUTRAL, naValue);
                            break;
                    }
                }
                break;
            case "Media_posted_date":
            case "Links_posted_date":
            case "Photos_posted_date":
            case "Videos_posted_date":
            case "Average_reach_per_post_date":
            case "Average_reach_rate_per_post_date":
            case "Post_engagement_date":
            case "Average_engagement_per_post_date":
            case "Clicks_date":
            case "Average_clicks_per_post_date":
            case "Post_engagement_rate_fan_date":
            case "Post_engagement_rate_all_date":
            case "Click_rate_date":
            case "Total_media_posted":
            case "Average_reactions_received_date":
            case "Average_comments_received_date":
            case "Fan_engagement_rate_date":
                // Total_media_posted reads the latest row of the cumulative media history, sorted
                // by "date DESC". Every other media key reads the "kpis" graph for the selected
                // period, filtered by the label from getDBStatsKey().
                if(this.mStatKey.equals("Total_media_posted"))
                    datasMedia = app.getDatabase().getStatsMediaFacebookDAO().getByGraphAndCompte("media_history_cumul", getIdCompte(), "date DESC", "1");
                else
                    datasMedia = app.getDatabase().getStatsMediaFacebookDAO().getByGraphAndCompteAndPeriodAndLabel("kpis", getIdCompte(), getPeriod(), getDBStatsKey(), "" , "1");
                if(datasMedia.size()>0) {
                // Rate keys get a trailing percent sign. For example, nb1 = 12.5 is shown as
                // "12.5%" in an English locale, while Clicks_date with 1234 is shown as "1,234".
                String percentSign = "";
                switch(this.mStatKey)
                {
                    case "Average_reach_rate_per_post_date":
                    case "Post_engagement_rate_fan_date":
                    case "Post_engagement_rate_all_date":
                    case "Click_rate_date":
                    case "Fan_engagement_rate_date":
                        percentSign = "%";
                        break;
                }
                ((TextViewCustom)widgetView.findViewById(R.id.value)).setText(NumberFormat.getInstance().format(datasMedia.get(0).getNb1())+percentSign);
                // For media rows, nb1 holds the displayed value and nb2 holds the evolution.
                double evol = ((datasMedia.size() > 0) ? datasMedia.get(0).getNb2() : 0);
                evol = Number.round(evol,1);
                if(evol > 0 )
                    mEvol = new Evol(Evol.STATE_POSITIVE, evol+"%");
                else if(evol < 0 )
                    mEvol = new Evol(Evol.STATE_NEGATIVE, evol+"%");
                else
                    mEvol = new Evol(Evol.STATE_NEUTRAL, "0%");

                // Total_media_posted is a running total, so its computed evolution is discarded
                // and no badge is shown.
                switch(this.mStatKey)
                {
                    case "Total_media_posted":
                        mEvol = null;
                        break;
                }
            }
            else {
                // Unlike the fan branch, every media key shows a neutral NA badge when no row is
                // found.
                String naValue = mContext.getString(R.string.NA);
                ((TextViewCustom)widgetView.findViewById(R.id.value)).setText(naValue);

                mEvol = new Evol(Evol.STATE_NEUTRAL, naValue);
            }
                break;
            case "Impressions_date":
            case "Reach_date":
            case "Page_engagement_date":
            case "Reach_rate_date":
            case "Page_fan_engagement_rate_date":
            case "Page_overall_engagement_rate_date":
                // Page stats read the "kpis" graph for the selected period, labelled by
                // getDBStatsKey(). The account id is taken from the application's current account.
                datasPage = app.getDatabase().getStatsPageFacebookDAO().getByGraphAndCompteAndPeriodAndLabel("kpis", app.getCompte().getId(), getPeriod(),getDBStatsKey(), "" , "1");
                if(datasPage.size()>0) {

                    // Only the three rate keys get a percent sign; impressions, reach and page
                    // engagement are shown as plain formatted numbers.
                    String percentSign = "";
                    switch(this.mStatKey)
                    {
                        case "Reach_rate_date":
                        case "Page_fan_engagement_rate_date":
                        case "Page_overall_engagement_rate_date":
                            percentSign = "%";
                            break;
                    }

                    ((TextViewCustom)widgetView.findViewById(R.id.value)).setText(NumberFormat.getInstance().format(datasPage.get(0).getNb())+percentSign);

                    double evol = ((datasPage.size() > 0) ? datasPage.get(0).getEvol() : 0);
                    evol = Number.round(evol,1);
                    if(evol > 0 )
                        mEvol = new Evol(Evol.STATE_POSITIVE, evol+"%");
                    else if(evol < 0 )
                        mEvol = new Evol(Evol.STATE_NEGATIVE, evol+"%");
                    else
                        mEvol = new Evol(Evol.STATE_NEUTRAL, "0%");

                }
                else {
                    String naValue = mContext.getString(R.string.NA);
                    ((TextViewCustom)widgetView.findViewById(R.id.value)).setText(naValue);
                    mEvol = new Evol(Evol.STATE_NEUTRAL, naValue);
                }
                break;
        }

        int color;

        // Styling depends only on mEvol's state: red for a decrease, green for an increase and
        // dark grey otherwise. The text colour always matches the arrow tint.
        if(mEvol != null) {
            switch (mEvol.mState) {
                case Evol.STATE_NEGATIVE:
                    color = ContextCompat.getColor(mContext, R.color.v2bb_red_main);
                    ((ImageView) widgetView.findViewById(R.id.pictoEvol)).setImageResource(R.drawable.v2bb_ic_stats_arrow_up_right);
                    ((ImageView) widgetView.findViewById(R.id.pictoEvol)).setColorFilter(color);
                    // The same up-right arrow is used for a decrease, rotated 90 degrees
                    // clockwise. The positive and neutral cases reset the rotation to 0, because
                    // the reused view may still be rotated from an earlier run.
                    widgetView.findViewById(R.id.pictoEvol).setRotation(90);
                    break;
                case Evol.STATE_POSITIVE:

                    color = ContextCompat.getColor(mContext, R.color.v2bb_green_main);
                    ((ImageView) widgetView.findViewById(R.id.pictoEvol)).setImageResource(R.drawable.v2bb_ic_stats_arrow_up_right);
                    ((ImageView) widgetView.findViewById(R.id.pictoEvol)).setColorFilter(color);
                    widgetView.findViewById(R.id.pictoEvol).setRotation(0);
                    break;
                default:
                    // The neutral state swaps the arrow for the "none" drawable, so "0%" and NA
                    // badges show no direction.
                    color = ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker);
                    widgetView.findViewById(R.id.pictoEvol).setRotation(0);
                    ((ImageView) widgetView.findViewById(R.id.pictoEvol)).setImageResource(R.drawable.v2bb_ic_none);
                    ((ImageView) widgetView.findViewById(R.id.pictoEvol)).setColorFilter(color);
                    break;
            }
            ((TextViewCustom)widgetView.findViewById(R.id.evol)).setText(mEvol.mValue);
            ((TextViewCustom)widgetView.findViewById(R.id.evol)).setTextColor(color);
        }
        else {
            // With no evolution, both badge views are hidden here; hideLoader() then leaves them
            // hidden because it also checks mEvol.
            widgetView.findViewById(R.id.evol).setVisibility(View.GONE);
            widgetView.findViewById(R.id.pictoEvol).setVisibility(View.GONE);
        }

    }

    /**
     * Returns the view that initView() built and getData() filled; no extra work happens here.
     */
    public View fillView(){

        return widgetView;
    }

    /**
     * Resets the card to its loading state, hiding the value and badge and showing the loader. It
     * does nothing if the view has not been inflated.
     */
    private void showLoader(){
        if(widgetView !=null){
            widgetView.findViewById(R.id.value).setVisibility(View.GONE);
            widgetView.findViewById(R.id.pictoEvol).setVisibility(View.GONE);
            widgetView.findViewById(R.id.evol).setVisibility(View.GONE);
            widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the value in place of the loader, and shows the badge views only when mEvol is not
     * null.
     */
    private void hideLoader(){
        if(widgetView !=null){
            widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
            widgetView.findViewById(R.id.value).setVisibility(View.VISIBLE);
            if(mEvol != null) {
                widgetView.findViewById(R.id.pictoEvol).setVisibility(View.VISIBLE);
                widgetView.findViewById(R.id.evol).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Evolution badge data: mState is one of the three STATE_ constants and picks the colour and
     * arrow, and mValue is the exact badge text, such as "3.2%", "0%" or NA.
     */
    private class Evol{

        public int mState;
        public String mValue;

        public static final int STATE_POSITIVE = 3;
        public static final int STATE_NEUTRAL = 2;
        public static final int STATE_NEGATIVE = 1;

        public Evol(int tState, String tValue){
            this.mState = tState;
            this.mValue = tValue;
        }

    }

    /**
     * Chooses the card icon from the display key; keys that belong to the same metric family share
     * an icon, such as reach and reach rate.
     */
    private int getIcon()
    {
        switch(mStatKey)
        {
            case "Total_fans":
            case "Gained_fans_date":
            case "Lost_fans_date":
            case "Fan_growth_date":
            case "Variation_fans":
                return IconStats.ICON_PEOPLE;
            case "Media_posted_date":
            case "Total_media_posted":
                return IconStats.ICON_MEDIA;
            case "Impressions_date":
                return IconStats.ICON_EYE;
            case "Reach_date":
            case "Reach_rate_date":
            case "Average_reach_per_post_date":
            case "Average_reach_rate_per_post_date":
                return IconStats.ICON_RADIO_WAVE;
            case  "Page_engagement_date":
            case "Page_fan_engagement_rate_date":
            case "Page_overall_engagement_rate_date":
            case "Post_engagement_date":
            case "Average_engagement_per_post_date":
            case "Post_engagement_rate_fan_date":
            case "Post_engagement_rate_all_date":
            case "Fan_engagement_rate_date":
                return IconStats.ICON_EMOJI;
            case "Links_posted_date":
                return IconStats.ICON_LINK;
            case "Photos_posted_date":
                return IconStats.ICON_IMAGE;
            case "Videos_posted_date":
                return IconStats.ICON_PLAY;
            case "Clicks_date":
            case "Average_clicks_per_post_date":
            case "Click_rate_date":
                return IconStats.ICON_CLICK;
            case "Average_reactions_received_date":
                return IconStats.ICON_REACTION;
            case "Average_comments_received_date":
                return IconStats.ICON_COMMENTS;
            default:
                return IconStats.ICON_DEFAULT;
        }
    }

    /**
     * Chooses the icon tint from the display key; an unlisted key gets COLOR_DEFAULT.
     */
    public int getColor() {

        switch(mStatKey)
        {
            case "Total_fans":
            case "Media_posted_date":
            case "Gained_fans_date":
            case "Lost_fans_date":
            case "Fan_growth_date":
            case "Photos_posted_date":
            case "Total_media_posted":
            case "Variation_fans":
            case "Average_reactions_received_date":
                return IconStats.COLOR_BLUE;
            case "Impressions_date":
                return IconStats.COLOR_PURPLE;
            case "Reach_date":
            case "Reach_rate_date":
            case "Average_reach_per_post_date":
            case "Average_reach_rate_per_post_date":
            case "Average_comments_received_date":
                return IconStats.COLOR_ORANGE;
            case  "Page_engagement_date":
            case "Page_fan_engagement_rate_date":
            case "Page_overall_engagement_rate_date":
            case "Post_engagement_date":
            case "Average_engagement_per_post_date":
            case "Post_engagement_rate_fan_date":
            case "Post_engagement_rate_all_date":
            case "Fan_engagement_rate_date":
                return IconStats.COLOR_GREEN;
            case "Links_posted_date":
                return IconStats.COLOR_YELLOW;
            case "Videos_posted_date":
            case "Clicks_date":
            case "Average_clicks_per_post_date":
            case "Click_rate_date":
                return IconStats.COLOR_GREY_PURPLE;
            default:
                return IconStats.COLOR_DEFAULT;
        }
    }

    /**
     * Converts the display key to the graph or label name used in the stats database queries. Most
     * keys map to themselves. The fan keys are lowercased, for example "Gained_fans_date" becomes
     * "gained_fans_date", and Total_media_posted becomes "media_history_cumul".
     */
    public String getDBStatsKey()
    {
        switch(mStatKey)
        {
            case "Total_fans":
                return "total_fans";
            case "Media_posted_date":
                return "Media_posted_date";
            case "Impressions_date":
                return "Impressions_date";
            case "Reach_date":
                return "Reach_date";
            case "Page_engagement_date":
                return "Page_engagement_date";
            case "Gained_fans_date":
                return "gained_fans_date";
            case "Lost_fans_date":
                return "lost_fans_date";
            case "Fan_growth_date":
                return "fan_growth_date";
            case "Reach_rate_date":
                return "Reach_rate_date";
            case "Page_fan_engagement_rate_date":
                return "Page_fan_engagement_rate_date";
            case "Page_overall_engagement_rate_date":
                return "Page_overall_engagement_rate_date";
            case "Links_posted_date":
                return "Links_posted_date";
            case "Photos_posted_date":
                return "Photos_posted_date";
            case "Videos_posted_date":
                return "Videos_posted_date";
            case "Average_reach_per_post_date":
                return "Average_reach_per_post_date";
            case "Average_reach_rate_per_post_date":
                return "Average_reach_rate_per_post_date";
            case "Post_engagement_date":
                return "Post_engagement_date";
            case "Average_engagement_per_post_date":
                return "Average_engagement_per_post_date";
            case "Clicks_date":
                return "Clicks_date";
            case "Average_clicks_per_post_date":
                return "Average_clicks_per_post_date";
            case "Post_engagement_rate_fan_date":
                return "Post_engagement_rate_fan_date";
            case "Post_engagement_rate_all_date":
                return "Post_engagement_rate_all_date";
            case "Click_rate_date":
                return "Click_rate_date";
            case "Total_media_posted":
                return "media_history_cumul";
            case "Variation_fans":
                return "variation_fans";
            case "Average_reactions_received_date":
                return "Average_reactions_received_date";
            case "Average_comments_received_date":
                return "Average_comments_received_date";
            case "Fan_engagement_rate_date":
                return "Fan_engagement_rate_date";
        }
        // Reached only for an unlisted key, which then queries with an empty name.
        return "";
    }

}
