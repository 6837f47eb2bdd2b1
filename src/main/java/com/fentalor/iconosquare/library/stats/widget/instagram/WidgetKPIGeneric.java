/*
 * Fills a KPI card view with one statistic chosen by a stat id string: its icon, icon colour,
 * title, formatted value and an optional change indicator. run() is the entry point. It takes the
 * icon from getIcon and the colour from getColor, then calls getKPIValue. getKPIValue reads the
 * first row of a query on the DAO for that stat family, keyed by getDBStatsKey, the account id and
 * the period, with extra keys for competitors or hashtags. getKPIValue also stores the change as
 * an Evol in mEvol as a side effect, so run must call it before reading mEvol; when mEvol stays
 * null, the change text and arrow are hidden.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.HashtagStats;
import com.fentalor.iconosquare.library.models.base.StatsFollowers;
import com.fentalor.iconosquare.library.models.base.StatsMedia;
import com.fentalor.iconosquare.library.models.base.StatsMediaIGB;
import com.fentalor.iconosquare.library.models.base.StatsProfil;
import com.fentalor.iconosquare.library.models.base.StatsReachIGB;
import com.fentalor.iconosquare.library.models.base.StatsStories;
import com.fentalor.iconosquare.library.views.customViews.IconStats;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * One instance serves one card, and the view passed in must contain the icon, title, value, evol
 * and pictoEvol children that run looks up.
 */
public class WidgetKPIGeneric {

    private Context mContext;
    private View mView;
    /**
     * Key that every switch in the class branches on; an id matched by none of them gets the
     * default icon and colour and a null value.
     */
    private String mStatID;
    private String mTitle;
    /**
     * Period string passed to the period-filtered queries; both constructors replace this initial
     * value with their argument.
     */
    private String mPeriod = "30D";
    /**
     * Change indicator written by getKPIValue and read by run; null means no change is shown.
     */
    private Evol mEvol;
    /**
     * Account id; 0, which the short constructor sets, makes getKPIValue return null so the value
     * text is left untouched.
     */
    private long mCompteID;
    /**
     * When true, the media KPIs are read with the competitor query, which takes no period.
     */
    private boolean mIsCompetitor;
    /**
     * Hashtag id taken from the application's getHash1 during the hashtag branch of getKPIValue; 0
     * when there is none.
     */
    private long mIdHash;

    /**
     * Builds a card without an account: until setCompteID supplies one, getKPIValue returns null
     * for every stat.
     */
    public WidgetKPIGeneric(Context context, View view, String statID, String title, String period) {

        mContext = context;
        mView = view;
        mStatID = statID;
        mTitle = title;
        mPeriod = period;
        mEvol = null;
        mCompteID = 0L;
        mIsCompetitor = false;
    }

    /**
     * Builds a card tied to an account, optionally a competitor's, so values can load on the first
     * run.
     */
    public WidgetKPIGeneric(Context context, View view, String statID, String title, String period, long compteID, boolean isCompetitor) {

        mContext = context;
        mView = view;
        mStatID = statID;
        mTitle = title;
        mPeriod = period;
        mEvol = null;
        mCompteID = compteID;
        mIsCompetitor = isCompetitor;
    }

    /**
     * Renders the card in a fixed order: icon, title, value, then change. The change block must
     * come after getKPIValue, because that call is what fills mEvol.
     */
    public void run() {

        // If IconStats raises NoSuchFieldException, the icon keeps its current look and the rest
        // of the card is still filled.
        try {

            ((IconStats) mView.findViewById(R.id.icon)).setIcon(getIcon());
            ((IconStats) mView.findViewById(R.id.icon)).setColor(getColor());
        } catch (NoSuchFieldException e) {

        }
        // A null title leaves whatever text the layout already has.
        if (mTitle != null) {

            ((TextViewCustom) mView.findViewById(R.id.title)).setText(mTitle);
        }
        // Null means no account, no hashtag or an unknown stat; the value view then keeps its
        // layout text.
        String value = getKPIValue();
        if (value != null) {

            ((TextViewCustom) mView.findViewById(R.id.value)).setText(value);
        }
        if (mEvol != null) {

            // The colour chosen here is shared by the arrow picto and the change text.
            int color;
            switch (mEvol.mState) {

                case Evol.STATE_POSITIVE:
                    color = ContextCompat.getColor(mContext, R.color.v2bb_green_main);
                    ((ImageView) mView.findViewById(R.id.pictoEvol)).setImageResource(R.drawable.v2bb_ic_stats_arrow_up_right);
                    ((ImageView) mView.findViewById(R.id.pictoEvol)).setColorFilter(color);
                    break;
                // Neutral shows the blank picto in dark grey; this is also the state set when no
                // row is found, with N/A as its text.
                case Evol.STATE_NEUTRAL:
                    color = ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker);
                    ((ImageView) mView.findViewById(R.id.pictoEvol)).setImageResource(R.drawable.v2bb_ic_none);
                    ((ImageView) mView.findViewById(R.id.pictoEvol)).setColorFilter(color);
                    break;
                // Negative reuses the up-right arrow turned 90 degrees clockwise so it points
                // down-right, drawn in red.
                case Evol.STATE_NEGATIVE:
                    color = ContextCompat.getColor(mContext, R.color.v2bb_red_main);
                    ((ImageView) mView.findViewById(R.id.pictoEvol)).setImageResource(R.drawable.v2bb_ic_stats_arrow_up_right);
                    ((ImageView) mView.findViewById(R.id.pictoEvol)).setColorFilter(color);
                    mView.findViewById(R.id.pictoEvol).setRotation(90);
                    break;
                // Any other state value is drawn the same as neutral.
                default:
                    color = ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker);
                    ((ImageView) mView.findViewById(R.id.pictoEvol)).setImageResource(R.drawable.v2bb_ic_none);
                    ((ImageView) mView.findViewById(R.id.pictoEvol)).setColorFilter(color);
                    break;
            }
            ((TextViewCustom) mView.findViewById(R.id.evol)).setText(mEvol.mValue);
            ((TextViewCustom) mView.findViewById(R.id.evol)).setTextColor(color);
        } else {

            // With no change to show, both views are set to GONE rather than hidden, so they take
            // no space in the layout.
            mView.findViewById(R.id.evol).setVisibility(View.GONE);
            mView.findViewById(R.id.pictoEvol).setVisibility(View.GONE);
        }
    }

    // Icon index understood by IconStats
    private int getIcon() {

        // Every id not listed falls back to ICON_DEFAULT. Total_videos_date and
        // Hashtag_Total_videos_posted share ICON_PLAY with the view stats.
        switch (mStatID) {

            // Reach stats for posts and for stories share the radio-wave icon; the colour from
            // getColor tells them apart: orange for posts, dark orange for stories.
            case "Reach_profil_date":
            case "Average_reach_date":
            case "Average_reach_rate_date":
            case "Average_reach_stories_date":
            case "Average_reach_rate_stories_date":
                return IconStats.ICON_RADIO_WAVE;
            case "Media_posted_date":
            case "Hashtag_Total_media_posted":
            case "Total_media_posted":
                return IconStats.ICON_MEDIA;
            case "Engagement_rate_date":
            case "Average_er_on_reach_per_post_date":
                return IconStats.ICON_EMOJI;
            case "Talk_rate_date":
                return IconStats.ICON_CONVERSATIONS;
            case "Comments_received_date":
            case "Average_comments_received_date":
                return IconStats.ICON_COMMENTS;
            case "Saves_received_date":
            case "Average_saves_received_date":
                return IconStats.ICON_BOOKMARK;
            case "Likes_received_date":
            case "Average_likes_received_date":
                return IconStats.ICON_LIKES;
            case "Total_followers":
            case "Followers_evolution_date":
                return IconStats.ICON_PEOPLE;
            case "Love_rate_date":
                return IconStats.ICON_LOVE_RATE;
            case "Views_date":
            case "Average_views_received_date":
                return IconStats.ICON_PLAY;
            case "Profile_views_date":
            case "Impressions_profil_date":
            case "Total_impressions_date":
            case "Average_impressions_date":
                return IconStats.ICON_EYE;
            case "Website_click_rate_date":
            case "Website_clicks_date":
                return IconStats.ICON_ARROW_IN;
            case "Email_click_rate_date":
            case "Email_contacts_date":
                return IconStats.ICON_EXT_EMAIL;
            case "Get_directions_click_rate_date":
            case "Get_directions_clicks_date":
                return IconStats.ICON_JOYSTICK;
            case "Total_stories_date":
            case "Average_stories_per_day_date":
                return IconStats.ICON_STORY;
            case "Total_photos_date":
            case "Hashtag_Total_photos_posted":
                return IconStats.ICON_IMAGE;
            case "Total_videos_date":
            case "Hashtag_Total_videos_posted":
                return IconStats.ICON_PLAY;
            case "Completion_rate_photos_date":
            case "Completion_rate_videos_date":
            case "Average_completion_rate_date":
                return IconStats.ICON_CHECK;
            case "Hashtag_Total_carousels_posted":
                return IconStats.ICON_CAROUSEL;
            case "Total_replies_date":
            case "Average_replies_date":
                return IconStats.ICON_REPLY;
            default:
                return IconStats.ICON_DEFAULT;
        }
    }

    /**
     * Returns an IconStats colour constant picked from mStatID alone, with no database access.
     */
    public int getColor() {

        // Every id not listed falls back to COLOR_DEFAULT.
        switch (mStatID) {

            case "Profile_views_date":
            case "Engagement_rate_date":
            case "Average_er_on_reach_per_post_date":
            case "Saves_received_date":
            case "Average_saves_received_date":
                return IconStats.COLOR_GREEN;
            case "Reach_profil_date":
            case "Comments_received_date":
            case "Talk_rate_date":
            case "Average_reach_date":
            case "Average_reach_rate_date":
            case "Average_comments_received_date":
            case "Total_replies_date":
            case "Average_replies_date":
                return IconStats.COLOR_ORANGE;
            case "Impressions_profil_date":
            case "Total_impressions_date":
            case "Average_impressions_date":
            case "Completion_rate_photos_date":
            case "Completion_rate_videos_date":
            case "Average_completion_rate_date":
                return IconStats.COLOR_PURPLE;
            case "Likes_received_date":
            case "Love_rate_date":
            case "Average_likes_received_date":
                return IconStats.COLOR_RED;
            // Hashtag ids share their colour with the matching account stats:
            // Hashtag_Total_photos_posted is blue like Total_photos_date, and
            // Hashtag_Total_videos_posted is grey purple like Total_videos_date.
            case "Total_followers":
            case "Hashtag_Total_photos_posted":
            case "Followers_evolution_date":
            case "Total_photos_date":
            case "Hashtag_Total_media_posted":
            case "Total_media_posted":
            case "Media_posted_date":
                return IconStats.COLOR_BLUE;
            case "Email_contacts_date":
            case "Email_click_rate_date":
                return IconStats.COLOR_YELLOW;
            case "Get_directions_clicks_date":
            case "Get_directions_click_rate_date":
                return IconStats.COLOR_GREY_BLUE;
            case "Views_date":
            case "Average_views_received_date":
            case "Website_clicks_date":
            case "Website_click_rate_date":
            case "Total_videos_date":
            case "Hashtag_Total_videos_posted":
                return IconStats.COLOR_GREY_PURPLE;
            case "Hashtag_Total_carousels_posted":
                return IconStats.COLOR_TURQUOISE;
            case "Total_stories_date":
            case "Average_stories_per_day_date":
            case "Average_reach_stories_date":
            case "Average_reach_rate_stories_date":
                return IconStats.COLOR_ORANGE_DARK;
            default:
                return IconStats.COLOR_DEFAULT;
        }
    }

    /**
     * Reads the figure for mStatID and returns it as display text, setting mEvol on the way. Each
     * group of ids goes to its own DAO, and only the first row of the result is used. Returns null
     * when no account id is set, for hashtag stats when no hashtag id is available, and for ids
     * not listed. Returns the N/A string when the query finds no row.
     */
    public String getKPIValue() {

        String value = "";
        ArrayList<StatsProfil> nbs;
        ArrayList<StatsFollowers> nbs2;
        ArrayList<StatsMedia> nbs4;
        ArrayList<StatsMediaIGB> nbs5;
        ArrayList<StatsReachIGB> nbs6;
        ArrayList<StatsStories> nbs7;
        // One application object serves the database lookups of every branch.
        IconosquareApplication app = IconosquareApplication.from(mContext);

        double evol;

        switch (mStatID) {

            // Current follower count: no period filter and no change indicator, so mEvol is not
            // touched here.
            case "Total_followers":
                if (mCompteID > 0) {

                    nbs2 = app.getDatabase().getStatsFollowersDAO().getByGraphAndCompte(getDBStatsKey(), mCompteID);
                    if (nbs2.size() > 0) {

                        // NumberFormat.getInstance uses the default locale, so 12345 shows as
                        // 12,345 in an English locale.
                        value = NumberFormat.getInstance().format(nbs2.get(0).getNb());
                    } else {

                        value = mContext.getString(R.string.NA);
                    }
                } else {

                    value = null;
                }
                return value;
            // Profile reach and impressions: the row gives both the count and the change
            // percentage.
            case "Reach_profil_date":
            case "Impressions_profil_date":
                if (mCompteID > 0L) {

                    nbs = app.getDatabase().getStatsProfilDAO().getByGraphAndCompteAndPeriod(getDBStatsKey(), mCompteID, mPeriod);
                    if (nbs.size() > 0) {

                        // The sign of the rounded change picks the state. 5.5 gives POSITIVE with
                        // text 5.5%. -3.0 gives NEGATIVE with text -3.0%, because a double keeps
                        // its sign and decimal when joined to a string. Exactly 0 gives NEUTRAL
                        // with 0%.
                        evol = com.fentalor.iconosquare.library.utils.Number.round(nbs.get(0).getEvol(), 2);
                        if (evol > 0) {
                            mEvol = new Evol(Evol.STATE_POSITIVE, evol + "%");
                        } else if (evol < 0) {
                            mEvol = new Evol(Evol.STATE_NEGATIVE, evol + "%");
                        } else {
                            mEvol = new Evol(Evol.STATE_NEUTRAL, "0%");
                        }
                        // The count is cast to long before formatting, dropping any fraction, so
                        // 1234.9 displays as 1,234.
                        value = ((long) nbs.get(0).getNb() < 0 ? "-" : "") + NumberFormat.getInstance().format((long) nbs.get(0).getNb());
                    } else {

                        // No row: both the value and the change text show N/A, and the neutral
                        // state keeps the arrow blank.
                        value = mContext.getString(R.string.NA);
                        mEvol = new Evol(Evol.STATE_NEUTRAL, value);
                    }
                } else {

                    value = null;
                }
                return value;
            // Net follower change over the period, built from two separate graphs rather than from
            // getDBStatsKey.
            case "Followers_evolution_date":
                if (mCompteID > 0) {

                    ArrayList<StatsFollowers> nbsGained = app.getDatabase().getStatsFollowersDAO().getByGraphAndCompteAndPeriod("gained_followers_date", mCompteID, mPeriod);
                    ArrayList<StatsFollowers> nbsLost = app.getDatabase().getStatsFollowersDAO().getByGraphAndCompteAndPeriod("lost_followers_date", mCompteID, mPeriod);
                    // A result is shown if either list has a row; a missing side counts as 0.
                    if (nbsGained.size() > 0 || nbsLost.size() > 0) {

                        // The two first-row counts are added as stored, so gained 120 with lost
                        // -45 gives 75, and gained 120 with no lost row gives 120. No change
                        // indicator is set.
                        long nbEvol = (nbsGained.size() > 0 ? nbsGained.get(0).getNb() : 0L) + (nbsLost.size() > 0 ? nbsLost.get(0).getNb() : 0L);
                        value = NumberFormat.getInstance().format(nbEvol);
                    } else {

                        value = mContext.getString(R.string.NA);
                    }
                } else {

                    value = null;
                }
                return value;
            // Post KPIs stored under the kpis graph of the media table.
            case "Media_posted_date":
            case "Engagement_rate_date":
            case "Likes_received_date":
            case "Love_rate_date":
            case "Comments_received_date":
            case "Talk_rate_date":
            case "Average_likes_received_date":
            case "Average_comments_received_date":
            case "Total_media_posted":
                if (mCompteID > 0L) {

                    // Own accounts query by period; competitors use the call without a period,
                    // passing an empty string and 1 as its last two arguments.
                    if (!mIsCompetitor) {

                        nbs4 = app.getDatabase().getStatsMediaDAO().getByGraphAndTypeAndCompteAndPeriod("kpis", getDBStatsKey(), mCompteID, mPeriod);
                    } else {

                        nbs4 = app.getDatabase().getStatsMediaDAO().getByGraphAndTypeAndCompte("kpis", getDBStatsKey(), mCompteID, "", "1");
                    }
                    if (nbs4.size() > 0) {

                        // Total_media_posted shows only the count, so any earlier change is
                        // cleared and run hides the change views.
                        if (mStatID.equals("Total_media_posted")) {

                            mEvol = null;
                        } else {

                            evol = com.fentalor.iconosquare.library.utils.Number.round(nbs4.get(0).getEvol(), 2);
                            if (evol > 0) {
                                mEvol = new Evol(Evol.STATE_POSITIVE, evol + "%");
                            } else if (evol < 0) {
                                mEvol = new Evol(Evol.STATE_NEGATIVE, evol + "%");
                            } else {
                                mEvol = new Evol(Evol.STATE_NEUTRAL, "0%");
                            }
                        }
                        double nb = nbs4.get(0).getNb();
                        // Rates keep their fraction and get a percent sign, while counts are cast
                        // to whole numbers. With nb 3.14159, a rate shows 3.142% in an English
                        // locale, since NumberFormat keeps at most three fraction digits by
                        // default. A count of 42.7 shows 42.
                        switch (mStatID) {

                            case "Love_rate_date":
                            case "Engagement_rate_date":
                            case "Talk_rate_date":
                                value = ((nb < 0) ? "-" : "") + NumberFormat.getInstance().format(nb) + "%";
                                break;
                            default:
                                value = NumberFormat.getInstance().format((long) nb);
                                break;
                        }
                    } else {

                        value = mContext.getString(R.string.NA);
                        mEvol = new Evol(Evol.STATE_NEUTRAL, value);
                    }
                } else {

                    value = null;
                }
                return value;
            // Per-post insight KPIs from the IGB media table, using the same change and format
            // rules as the media branch; average engagement on reach and average reach rate are
            // shown as percentages.
            case "Views_date":
            case "Average_views_received_date":
            case "Saves_received_date":
            case "Average_saves_received_date":
            case "Average_er_on_reach_per_post_date":
            case "Average_reach_date":
            case "Average_reach_rate_date":
                if (mCompteID > 0L) {

                    nbs5 = app.getDatabase().getStatsMediaIGBDAO().getByGraphAndCompteAndPeriod(getDBStatsKey(), mCompteID, mPeriod);
                    if (nbs5.size() > 0) {

                        evol = com.fentalor.iconosquare.library.utils.Number.round(nbs5.get(0).getEvol(), 2);
                        if (evol > 0) {
                            mEvol = new Evol(Evol.STATE_POSITIVE, evol + "%");
                        } else if (evol < 0) {
                            mEvol = new Evol(Evol.STATE_NEGATIVE, evol + "%");
                        } else {
                            mEvol = new Evol(Evol.STATE_NEUTRAL, "0%");
                        }
                        double nb = nbs5.get(0).getNb();
                        switch (mStatID) {

                            case "Average_er_on_reach_per_post_date":
                            case "Average_reach_rate_date":
                                value = ((nb < 0) ? "-" : "") + NumberFormat.getInstance().format(nb) + "%";
                                break;
                            default:
                                value = NumberFormat.getInstance().format((long) nb);
                        }
                    } else {

                        value = mContext.getString(R.string.NA);
                        mEvol = new Evol(Evol.STATE_NEUTRAL, value);
                    }
                } else {

                    value = null;
                }
                return value;
            // Profile actions from the IGB reach table, whose rows carry the value in getNb1 and
            // the change in getNb2 instead of getNb and getEvol.
            case "Profile_views_date":
            case "Website_clicks_date":
            case "Get_directions_clicks_date":
            case "Email_contacts_date":
            case "Website_click_rate_date":
            case "Email_click_rate_date":
            case "Get_directions_click_rate_date":
                if (mCompteID > 0L) {

                    nbs6 = app.getDatabase().getStatsReachIGBDAO().getByGraphAndCompteAndPeriod(getDBStatsKey(), mCompteID, mPeriod);
                    if (nbs6.size() > 0) {

                        evol = com.fentalor.iconosquare.library.utils.Number.round(nbs6.get(0).getNb2(), 2);
                        if (evol > 0) {
                            mEvol = new Evol(Evol.STATE_POSITIVE, evol + "%");
                        } else if (evol < 0) {
                            mEvol = new Evol(Evol.STATE_NEGATIVE, evol + "%");
                        } else {
                            mEvol = new Evol(Evol.STATE_NEUTRAL, "0%");
                        }
                        double nb = nbs6.get(0).getNb1();
                        // Click rates are percentages; profile views and click or contact counts
                        // are whole numbers.
                        switch (mStatID) {

                            case "Website_click_rate_date":
                            case "Email_click_rate_date":
                            case "Get_directions_click_rate_date":
                                value = ((nb < 0) ? "-" : "") + NumberFormat.getInstance().format(nb) + "%";
                                break;
                            default:
                                value = NumberFormat.getInstance().format((long) nb);
                                break;
                        }
                    } else {

                        value = mContext.getString(R.string.NA);
                        mEvol = new Evol(Evol.STATE_NEUTRAL, value);
                    }
                } else {

                    value = null;
                }
                return value;
            // Story KPIs: the change comes from getNb2 and the value from getNb, which is passed
            // through Number.round with 2 before formatting.
            case "Total_stories_date":
            case "Total_photos_date":
            case "Total_videos_date":
            case "Average_stories_per_day_date":
            case "Total_impressions_date":
            case "Average_impressions_date":
            case "Completion_rate_photos_date":
            case "Completion_rate_videos_date":
            case "Average_completion_rate_date":
            case "Total_replies_date":
            case "Average_replies_date":
            case "Average_reach_stories_date":
            case "Average_reach_rate_stories_date":
                if (mCompteID > 0L) {

                    nbs7 = app.getDatabase().getStatsStoriesDAO().getByGraphAndCompteAndPeriod(getDBStatsKey(), mCompteID, mPeriod);
                    if (nbs7.size() > 0) {

                        evol = com.fentalor.iconosquare.library.utils.Number.round(nbs7.get(0).getNb2(), 2);
                        if (evol > 0) {
                            mEvol = new Evol(Evol.STATE_POSITIVE, evol + "%");
                        } else if (evol < 0) {
                            mEvol = new Evol(Evol.STATE_NEGATIVE, evol + "%");
                        } else {
                            mEvol = new Evol(Evol.STATE_NEUTRAL, "0%");
                        }
                        double nb = com.fentalor.iconosquare.library.utils.Number.round(nbs7.get(0).getNb(), 2);
                        // Completion rates and the stories reach rate get a percent sign. Every
                        // other story stat is cast to long, so an average of 2.5 stories per day
                        // shows 2.
                        switch (mStatID) {

                            case "Average_completion_rate_date":
                            case "Average_reach_rate_stories_date":
                            case "Completion_rate_videos_date":
                            case "Completion_rate_photos_date":
                                value = NumberFormat.getInstance().format(nb) + "%";
                                break;
                            default:
                                value = NumberFormat.getInstance().format((long) nb);
                                break;
                        }
                    } else {

                        value = mContext.getString(R.string.NA);
                        mEvol = new Evol(Evol.STATE_NEUTRAL, value);
                    }
                } else {
                    value = null;
                }
                return value;
            // Hashtag KPIs need both an account and the hashtag held by the application; no change
            // is computed from the row.
            case "Hashtag_Total_media_posted":
            case "Hashtag_Total_photos_posted":
            case "Hashtag_Total_videos_posted":
            case "Hashtag_Total_carousels_posted":
                ArrayList<HashtagStats> nbsN;
                // A null from getHash1 gives id 0, which sends the branch to the null return.
                mIdHash = IconosquareApplication.from(mContext).getHash1() != null ? IconosquareApplication.from(mContext).getHash1().getIdIco() : 0;
                if (mCompteID > 0L && mIdHash > 0) {

                    // The type here is kpi, unlike the kpis used for account media.
                    nbsN = app.getDatabase().getHashtagStatsDAO().getByTypeAndSubTypeAndCompteAndHashAndPeriod("kpi", getDBStatsKey(), mCompteID, mIdHash, mPeriod);
                    if (nbsN.size() > 0) {

                        // Every hashtag stat is a whole count, so the value is cast to long.
                        double nb = nbsN.get(0).getNb();
                        switch (mStatID) {

                            default:
                                value = NumberFormat.getInstance().format((long) nb);
                                break;
                        }
                    } else {

                        // Only the empty case sets mEvol, so an N/A card shows neutral change
                        // text, while a found row leaves mEvol as it was.
                        value = mContext.getString(R.string.NA);
                        mEvol = new Evol(Evol.STATE_NEUTRAL, value);
                    }
                } else {
                    value = null;
                }
                return value;
            default:
                return null;
        }
    }

    /**
     * Maps the stat id to the key its DAO query uses. Every listed id maps to itself except
     * Total_followers, which is stored as lowercase total_followers; an unlisted id yields an
     * empty string.
     */
    public String getDBStatsKey() {

        switch (mStatID) {

            case "Total_followers":
                return "total_followers";
            case "Reach_profil_date":
                return "Reach_profil_date";
            case "Impressions_profil_date":
                return "Impressions_profil_date";
            case "Engagement_rate_date":
                return "Engagement_rate_date";
            case "Media_posted_date":
                return "Media_posted_date";
            case "Likes_received_date":
                return "Likes_received_date";
            case "Comments_received_date":
                return "Comments_received_date";
            case "Love_rate_date":
                return "Love_rate_date";
            case "Talk_rate_date":
                return "Talk_rate_date";
            case "Average_er_on_reach_per_post_date":
                return "Average_er_on_reach_per_post_date";
            case "Average_reach_date":
                return "Average_reach_date";
            case "Average_reach_rate_date":
                return "Average_reach_rate_date";
            case "Average_likes_received_date":
                return "Average_likes_received_date";
            case "Average_comments_received_date":
                return "Average_comments_received_date";
            case "Views_date":
                return "Views_date";
            case "Average_views_received_date":
                return "Average_views_received_date";
            case "Saves_received_date":
                return "Saves_received_date";
            case "Average_saves_received_date":
                return "Average_saves_received_date";
            case "Profile_views_date":
                return "Profile_views_date";
            case "Website_clicks_date":
                return "Website_clicks_date";
            case "Email_contacts_date":
                return "Email_contacts_date";
            case "Get_directions_clicks_date":
                return "Get_directions_clicks_date";
            case "Website_click_rate_date":
                return "Website_click_rate_date";
            case "Email_click_rate_date":
                return "Email_click_rate_date";
            case "Get_directions_click_rate_date":
                return "Get_directions_click_rate_date";
            case "Total_stories_date":
                return "Total_stories_date";
            case "Total_photos_date":
                return "Total_photos_date";
            case "Total_videos_date":
                return "Total_videos_date";
            case "Average_stories_per_day_date":
                return "Average_stories_per_day_date";
            case "Total_impressions_date":
                return "Total_impressions_date";
            case "Average_impressions_date":
                return "Average_impressions_date";
            case "Completion_rate_photos_date":
                return "Completion_rate_photos_date";
            case "Completion_rate_videos_date":
                return "Completion_rate_videos_date";
            case "Average_completion_rate_date":
                return "Average_completion_rate_date";
            case "Total_replies_date":
                return "Total_replies_date";
            case "Average_replies_date":
                return "Average_replies_date";
            case "Average_reach_stories_date":
                return "Average_reach_stories_date";
            case "Average_reach_rate_stories_date":
                return "Average_reach_rate_stories_date";
            case "Total_media_posted":
                return "Total_media_posted";
            case "Hashtag_Total_media_posted":
                return "Hashtag_Total_media_posted";
            case "Hashtag_Total_photos_posted":
                return "Hashtag_Total_photos_posted";
            case "Hashtag_Total_videos_posted":
                return "Hashtag_Total_videos_posted";
            case "Hashtag_Total_carousels_posted":
                return "Hashtag_Total_carousels_posted";
            default:
                return "";
        }
    }

    /**
     * Supplies the account id after construction; it must be positive before run for any value to
     * load. The int widens into the long field.
     */
    public void setCompteID(int compteID) {

        mCompteID = compteID;
    }

    /**
     * Switches the media KPIs between the period query and the competitor query on the next
     * getKPIValue.
     */
    public void setIsCompetitor(boolean isCompetitor) {

        mIsCompetitor = isCompetitor;
    }

    /**
     * Change indicator: a state that run maps to an arrow picture and a colour, plus the text
     * shown next to it.
     */
    private class Evol {

        /**
         * getKPIValue produces only these three constants; run treats any other value as neutral.
         */
        public final static int STATE_NEGATIVE = 1;
        public final static int STATE_NEUTRAL = 2;
        public final static int STATE_POSITIVE = 3;
        public int mState;
        /**
         * Percentage text such as 5.5% or -3.0%, or N/A when no row was found.
         */
        public String mValue;

        public Evol(int state, String value) {

            mState = state;
            mValue = value;
        }
    }
}
