/*
 * Turns a statistics entry's string key into a built chart or KPI view for a Facebook statistics
 * screen, and supplies the period codes and date helpers those screens use. getStatView first maps
 * the key to an integer widget choice, then builds the matching widget. It copies in the period,
 * the data-ready flag, the title and, for some widgets, the competitor flag and account id held on
 * this instance, then attaches a click handler that opens GraphDetailActivity for most chart
 * types. Because the competitor flag and account id are instance state, setIsCompetitor and
 * setIdCompte must be called before getStatView for the widgets that read them. The static helpers
 * turn a period code into display text, a start-of-range Unix timestamp in seconds, or a day
 * count, and getMinTimestampForPeriod uses getDiffDaysFromPeriod for the rolling periods.
 */
package com.fentalor.iconosquare.library.stats;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.statistics.facebook.GraphDetailActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewStatisticsFacebookAdapter;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.models.base.DisplayedStatsFacebook;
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
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetBestTimeToPost;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetFanCities;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetFanCountries;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetFansOnline;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetHorizontalBarAgeFans;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetHorizontalBarLanguageFans;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetHorizontalBarPostReactionsDistribution;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetKPIGeneric;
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
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetPostingHabits;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetTopMedia;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One instance can serve many getStatView calls; each call overwrites mPeriod with the period it
 * is given, while the competitor flag and account id persist until their setters are called again.
 */
public class StatsConfigFacebook {

    /**
     * Period codes matched by the string switches in getPeriodText, getMinTimestampForPeriod and
     * getDiffDaysFromPeriod; the literals in those switches must stay equal to these values.
     */
    public static final String PERIOD_30D = "30D";
    public static final String PERIOD_7D = "7D";
    public static final String PERIOD_3M = "3M";
    public static final String PERIOD_W = "W";
    public static final String PERIOD_M = "M";
    public static final String PERIOD_E = "E";
    /**
     * Aliases the 30-day rolling window, so a caller using PERIOD_DEFAULT gets the "30D" branches
     * of the date helpers.
     */
    public static final String PERIOD_DEFAULT = PERIOD_30D;
    /**
     * These three values are not handled by the date helpers; getStatView passes them straight to
     * WidgetBarPostDistribution for the post distribution keys.
     */
    public static final String PERIOD_WEEKLY = "Weekly";
    public static final String PERIOD_MONTHLY = "Monthly";
    public static final String PERIOD_YEARLY = "Yearly";

    /**
     * Rolling-window choices, longest first: three months, 30 days, 7 days.
     */
    public static final String[] PERIOD_ALL = {PERIOD_3M, PERIOD_30D, PERIOD_7D};
    /**
     * Only the two shortest rolling windows.
     */
    public static final String[] PERIOD_GROUP_1 = new String[]{PERIOD_30D, PERIOD_7D};
    /**
     * Adds the "E" period ahead of the rolling windows; getMinTimestampForPeriod has no "E" case,
     * so for it the start falls back to today at midnight.
     */
    public static final String[] PERIOD_GROUP_2= new String[]{PERIOD_E, PERIOD_3M, PERIOD_30D, PERIOD_7D};
    /**
     * Exactly the values that getStatView assigns to WidgetBarPostDistribution in choice 12.
     */
    public static final String[] PERIOD_GROUP_3 = new String[]{PERIOD_YEARLY,PERIOD_MONTHLY,PERIOD_WEEKLY};

    /**
     * Mixes rolling windows with the calendar-anchored "M" (month to date) and "W" (week to date)
     * codes, whose start dates are computed differently in getMinTimestampForPeriod.
     */
    public static final String[] PERIOD_GROUP_4 = {PERIOD_3M, PERIOD_30D, PERIOD_M, PERIOD_7D, PERIOD_W};

    /**
     * KPI keys; every one of the constants from here down to GRAPH_KEY_KPI_MEDIA_POSTED is routed
     * to widget choice 0, which builds a WidgetKPIGeneric given the key itself, so a new KPI key
     * needs a case label there too.
     */
    public static final String GRAPH_KEY_KPI_TOTAL_FAN = "Total_fans";
    public static final String GRAPH_KEY_KPI_POST_ENGAGEMENT_RATE_ALL_DATE = "Post_engagement_rate_all_date";
    public static final String GRAPH_KEY_KPI_POST_ENGAGEMENT_RATE_FAN_DATE = "Post_engagement_rate_fan_date";
    public static final String GRAPH_KEY_KPI_REACH_RATE_DATE = "Reach_rate_date";
    public static final String GRAPH_KEY_KPI_PAGE_FAN_ENGAGEMENT_RATE_DATE = "Page_fan_engagement_rate_date";
    public static final String GRAPH_KEY_KPI_PAGE_OVERALL_ENGAGEMENT_RATE_DATE = "Page_overall_engagement_rate_date";
    public static final String GRAPH_KEY_KPI_LINKS_POSTED_DATE = "Links_posted_date";
    public static final String GRAPH_KEY_KPI_PHOTOS_POSTED_DATE = "Photos_posted_date";
    public static final String GRAPH_KEY_KPI_VIDEOS_POSTED_DATE = "Videos_posted_date";
    public static final String GRAPH_KEY_KPI_AVG_REACH_PER_POST = "Average_reach_per_post_date";
    public static final String GRAPH_KEY_KPI_AVG_REACH_RATE_PER_POST = "Average_reach_rate_per_post_date";
    public static final String GRAPH_KEY_KPI_POST_ENGAGEMENT_DATE = "Post_engagement_date";
    public static final String GRAPH_KEY_KPI_ENGAGEMENT_PER_POST_DATE = "Average_engagement_per_post_date";
    public static final String GRAPH_KEY_KPI_CLICKS_DATE = "Clicks_date";
    public static final String GRAPH_KEY_KPI_CLICK_RATE_DATE = "Click_rate_date";
    public static final String GRAPH_KEY_KPI_AVG_CLICKS_PER_POST_DATE = "Average_clicks_per_post_date";
    public static final String GRAPH_KEY_KPI_FAN_ENGAGEMENT = "Fan_engagement_rate_date";
    public static final String GRAPH_KEY_KPI_FANS_GROWTH = "Variation_fans";
    public static final String GRAPH_KEY_KPI_AVG_REACTIONS = "Average_reactions_received_date";
    public static final String GRAPH_KEY_KPI_AVG_COMMENTS = "Average_comments_received_date";
    public static final String GRAPH_KEY_KPI_FAN_GROWTH_DATE = "Fan_growth_date";
    public static final String GRAPH_KEY_KPI_GAINED_FANS_DATE = "Gained_fans_date";
    public static final String GRAPH_KEY_KPI_LOST_FANS_DATE = "Lost_fans_date";
    public static final String GRAPH_KEY_KPI_MEDIA_POSTED_DATE = "Media_posted_date";
    public static final String GRAPH_KEY_KPI_ENGAGEMENT_DATE = "Page_engagement_date";
    public static final String GRAPH_KEY_KPI_REACH_DATE = "Reach_date";
    public static final String GRAPH_KEY_KPI_IMPRESSION_DATE = "Impressions_date";
    public static final String GRAPH_KEY_KPI_MEDIA_POSTED = "Total_media_posted";


    /**
     * Chart keys, each compared against DisplayedStatsFacebook.getKey() in getStatView and also
     * sent as the "graph" parameter when a chart is clicked; Java requires every case label in a
     * switch to be distinct, so any new key needs a unique value.
     */
    public static final String GRAPH_KEY_FANS_GROWTH = "Fans_growth";

    public static final String GRAPH_KEY_GAINED_LOST = "Gained_lost_fans";

    public static final String GRAPH_KEY_PAGE_ENGAGEMENT_EVOLUTION = "Page_engagement_evolution";

    public static final String GRAPH_KEY_PAGE_REACH_EVOLUTION = "Page_reach_evolution";

    public static final String GRAPH_KEY_AGE_FANS = "Age_fans";

    public static final String GRAPH_KEY_LANGUAGE_FANS = "Languages_fans";

    public static final String GRAPH_KEY_COUNTRIES_FANS = "Countries_fans";

    public static final String GRAPH_KEY_CITIES_FANS = "Cities_fans";

    public static final String GRAPH_KEY_TYPE_DISTRIBUTION = "Type_distribution";

    public static final String GRAPH_KEY_POST_HISTORY = "Post_history";

    public static final String GRAPH_KEY_POST_ENGAGEMENT_HISTORY = "Post_engagement_history";

    public static final String GRAPH_KEY_REACH_HISTORY = "Reach_history";

    /**
     * Reach distribution is split into two keys with separate pie widgets, choices 14 and 15.
     */
    public static final String GRAPH_KEY_REACH_DISTRIBUTION_SOURCE = "Reach_distribution_by_source";
    public static final String GRAPH_KEY_REACH_DISTRIBUTION_FANS = "Reach_distribution_fans";



    public static final String GRAPH_KEY_AVG_REACH_POST_TYPE = "Average_reach_per_post_type";

    public static final String GRAPH_KEY_POST_CLICKS_HISTORY = "Post_clicks_history";

    public static final String GRAPH_KEY_POST_ENGAGEMENT_DISTRIBUTION = "Post_engagement_distribution";

    public static final String GRAPH_KEY_POST_REACTIONS_DISTRIBUTION = "Post_reactions_distribution";

    public static final String GRAPH_KEY_PAGE_PERF_TAB_VIEWS = "Tab_views";

    public static final String GRAPH_KEY_PAGE_PERF_VIEWS_HISTORY = "Page_views_history";

    public static final String GRAPH_KEY_PAGE_PERF_LIKES_UNLIKES_HISTORY = "Page_likes_unlikes_history";

    public static final String GRAPH_KEY_PAGE_PERF_TOP_TABS = "Top_tabs";

    public static final String GRAPH_KEY_PAGE_PERF_CTA_CLICKS_HISTORY = "Page_CTA_clicks_history";

    public static final String GRAPH_KEY_PAGE_PERF_CTA_CLICKS_DISTIBUTION = "Page_CTA_clicks_distribution";


    public static final String GRAPH_KEY_ENGAGEMENT_POST_TYPE = "Engagement_per_post_type";
    public static final String GRAPH_KEY_CLICKS_POST_TYPE = "Clicks_per_post_type";


    /**
     * Top-media keys; all of these except GRAPH_KEY_MOST_RECENT_MEDIA share choice 24, where the
     * key is passed to WidgetTopMedia to select the ranking.
     */
    public static final String GRAPH_KEY_HIGHEST_REACH_MEDIA = "Highest_reach_media";
    public static final String GRAPH_KEY_MOST_CLICKED_MEDIA = "Most_clicked_media";
    public static final String GRAPH_KEY_MOST_COMMENTED_MEDIA = "Most_commented_on_media";
    public static final String GRAPH_KEY_MOST_ENGAGING_MEDIA = "Most_engaging_media";
    public static final String GRAPH_KEY_MOST_IGNORED_MEDIA = "Most_ignored_media";
    public static final String GRAPH_KEY_MOST_LIKED_MEDIA = "Most_liked_media";
    public static final String GRAPH_KEY_MOST_REACTION_MEDIA = "Most_reactions_on_media";
    public static final String GRAPH_KEY_MOST_RECENT_MEDIA = "Most_recent_media";


    /**
     * These three keys map to widgets that are built with needClick cleared, so they open no
     * detail screen.
     */
    public static final String GRAPH_KEY_FANS_ONLINE = "Fans_online";
    public static final String GRAPH_KEY_POSTING_HABITS = "Posting_habits";
    public static final String GRAPH_KEY_BEST_TIME_TO_POST = "Best_time_to_post";

    /**
     * Both density keys share choice 11; the constructor flag is true only for the hour key.
     */
    public static final String GRAPH_KEY_POST_DENSITY_DAY = "Post_density_day";
    public static final String GRAPH_KEY_POST_DENSITY_HOUR = "Post_density_hour";

    /**
     * All three distribution keys share choice 12, where the key decides which PERIOD_GROUP_3
     * value is passed to the widget.
     */
    public static final String GRAPH_KEY_POST_DISTRIBUTION_YEAR = "Post_distribution_year";
    public static final String GRAPH_KEY_POST_DISTRIBUTION_MONTH = "Post_distribution_month";
    public static final String GRAPH_KEY_POST_DISTRIBUTION_WEEK = "Post_distribution_week";

    /**
     * None of these competitor comparison keys has a case in getStatView, so a
     * DisplayedStatsFacebook carrying one of them reaches the default branch and gets a null view.
     */
    public static final String GRAPH_KEY_COMPET_COMPARE_REACTIONS_FB = "Competitor_compare_reactions_fb";
    public static final String GRAPH_KEY_COMPET_COMPARE_COMMENTS_FB = "Competitor_compare_comments_fb";
    public static final String GRAPH_KEY_COMPET_COMPARE_GROWTH_FB = "Competitor_compare_growth_fb";

    /**
     * Read when widgets are built and again inside each click listener at click time, so changing
     * it later also changes where previously built views navigate.
     */
    private boolean mIsCompetitor=false;
    /**
     * Account id passed to competitor-aware widgets and, when mIsCompetitor is true, sent as
     * "idCompet" on click.
     */
    private long mIdCompte;
    /**
     * Overwritten by every getStatView call; the widget branches read it back through getPeriod.
     */
    private String mPeriod;
    /**
     * Passed to every widget constructor; getStatView uses it for all the views it builds.
     */
    private Context mContext;

    /**
     * Only the context is set here; the competitor flag defaults to false and the account id to 0
     * until the setters are called.
     */
    public StatsConfigFacebook(Context c){
        mContext=c;
    }

    /**
     * Affects only the widget branches that call setIsCompetitor, plus the "idCompet" click
     * parameter.
     */
    public void setIsCompetitor (boolean isCompetitor){
        mIsCompetitor=isCompetitor;
    }
    public void setIdCompte (long idCompte){
        mIdCompte=idCompte;
    }

    public String getPeriod() {
        return mPeriod;
    }

    public void setPeriod(String period) {
        mPeriod = period;
    }

    /**
     * Builds the view for one statistics entry in two steps: the first switch turns the key into
     * widgetChoice, and the second builds the widget for that choice. Each branch sets the
     * data-ready flag and usually the period before calling run(), whose result is returned. An
     * unknown key returns null with no listener attached, so callers must handle a null view. A
     * null key throws NullPointerException from the string switch.
     */
    public View getStatView (RecyclerViewStatisticsFacebookAdapter adapter, final DisplayedStatsFacebook displayedStatsFacebook, boolean dataReady, String calendarPeriod) {
        View view;
        // Stored first so that every getPeriod() call in the branches below returns this call's
        // calendarPeriod.
        setPeriod(calendarPeriod);
        // Defaults to true; the branches for KPI, country, city, top-media, fans-online,
        // posting-habits and best-time widgets, and the default branch, clear it, so only the
        // remaining chart types become clickable.
        boolean needClick=true;
        // Left at -1 when no case matches, which selects the default branch of the second switch.
        int widgetChoice=-1;

        // Grouping several keys onto one choice lets widgets that differ only by key or title
        // share construction code; for example, "Post_density_day" and "Post_density_hour" both
        // give 11.
        switch(displayedStatsFacebook.getKey()){
            case GRAPH_KEY_KPI_TOTAL_FAN:
            case GRAPH_KEY_KPI_GAINED_FANS_DATE:
            case GRAPH_KEY_KPI_LOST_FANS_DATE:
            case GRAPH_KEY_KPI_FAN_GROWTH_DATE:
            case GRAPH_KEY_KPI_FAN_ENGAGEMENT:
            case GRAPH_KEY_KPI_REACH_RATE_DATE:
            case GRAPH_KEY_KPI_PAGE_FAN_ENGAGEMENT_RATE_DATE:
            case GRAPH_KEY_KPI_PAGE_OVERALL_ENGAGEMENT_RATE_DATE:
            case GRAPH_KEY_KPI_LINKS_POSTED_DATE:
            case GRAPH_KEY_KPI_PHOTOS_POSTED_DATE:
            case GRAPH_KEY_KPI_VIDEOS_POSTED_DATE:
            case GRAPH_KEY_KPI_AVG_REACH_PER_POST:
            case GRAPH_KEY_KPI_AVG_REACH_RATE_PER_POST:
            case GRAPH_KEY_KPI_POST_ENGAGEMENT_DATE:
            case GRAPH_KEY_KPI_POST_ENGAGEMENT_RATE_ALL_DATE:
            case GRAPH_KEY_KPI_ENGAGEMENT_PER_POST_DATE:
            case GRAPH_KEY_KPI_CLICKS_DATE:
            case GRAPH_KEY_KPI_CLICK_RATE_DATE:
            case GRAPH_KEY_KPI_AVG_CLICKS_PER_POST_DATE:
            case GRAPH_KEY_KPI_POST_ENGAGEMENT_RATE_FAN_DATE:
            case GRAPH_KEY_KPI_FANS_GROWTH:
            case GRAPH_KEY_KPI_AVG_REACTIONS:
            case GRAPH_KEY_KPI_AVG_COMMENTS:
            case GRAPH_KEY_KPI_MEDIA_POSTED_DATE:
            case GRAPH_KEY_KPI_ENGAGEMENT_DATE:
            case GRAPH_KEY_KPI_REACH_DATE:
            case GRAPH_KEY_KPI_IMPRESSION_DATE:
            case GRAPH_KEY_KPI_MEDIA_POSTED:
                widgetChoice=0;
                break;

            case GRAPH_KEY_FANS_GROWTH:
                widgetChoice=1;
                    break;
            case GRAPH_KEY_GAINED_LOST:
                widgetChoice=2;
                    break;
            case GRAPH_KEY_PAGE_ENGAGEMENT_EVOLUTION:
                widgetChoice=3;
                    break;
            case GRAPH_KEY_PAGE_REACH_EVOLUTION:
                widgetChoice=4;
                break;
            case GRAPH_KEY_AGE_FANS:
                widgetChoice=5;
                break;
            case GRAPH_KEY_LANGUAGE_FANS:
                widgetChoice=6;
                break;
            case GRAPH_KEY_COUNTRIES_FANS:
                widgetChoice=7;
                break;
            case GRAPH_KEY_CITIES_FANS:
                widgetChoice=8;
                    break;
            case GRAPH_KEY_TYPE_DISTRIBUTION:
                widgetChoice=9;
                    break;
            case GRAPH_KEY_POST_HISTORY:
                widgetChoice=10;
                break;
            case GRAPH_KEY_POST_DENSITY_DAY:
            case GRAPH_KEY_POST_DENSITY_HOUR:
                widgetChoice=11;
                break;
            case GRAPH_KEY_POST_DISTRIBUTION_YEAR:
            case GRAPH_KEY_POST_DISTRIBUTION_WEEK:
            case GRAPH_KEY_POST_DISTRIBUTION_MONTH:
                widgetChoice=12;
                break;
            case GRAPH_KEY_REACH_HISTORY:
                widgetChoice=13;
                break;
            case GRAPH_KEY_REACH_DISTRIBUTION_SOURCE:
                widgetChoice=14;
                break;
            case GRAPH_KEY_REACH_DISTRIBUTION_FANS:
                widgetChoice=15;
                break;
            case GRAPH_KEY_AVG_REACH_POST_TYPE:
                widgetChoice=16;
                break;
            case GRAPH_KEY_POST_ENGAGEMENT_HISTORY:
                widgetChoice=17;
                break;
            case GRAPH_KEY_POST_CLICKS_HISTORY:
                widgetChoice=18;
                    break;
            case GRAPH_KEY_POST_ENGAGEMENT_DISTRIBUTION:
                widgetChoice=19;
                    break;
            case GRAPH_KEY_POST_REACTIONS_DISTRIBUTION:
                widgetChoice=20;
                break;
            case GRAPH_KEY_ENGAGEMENT_POST_TYPE:
                widgetChoice=21;
                    break;
            case GRAPH_KEY_CLICKS_POST_TYPE:
                widgetChoice=22;
                    break;
            case GRAPH_KEY_MOST_RECENT_MEDIA:
                widgetChoice=23;
                break;
            case GRAPH_KEY_MOST_LIKED_MEDIA:
            case GRAPH_KEY_MOST_REACTION_MEDIA:
            case GRAPH_KEY_MOST_COMMENTED_MEDIA:
            case GRAPH_KEY_MOST_ENGAGING_MEDIA:
            case GRAPH_KEY_MOST_CLICKED_MEDIA:
            case GRAPH_KEY_MOST_IGNORED_MEDIA:
            case GRAPH_KEY_HIGHEST_REACH_MEDIA:
                widgetChoice=24;
                break;
            case GRAPH_KEY_FANS_ONLINE:
                widgetChoice=25;
                break;
            case GRAPH_KEY_POSTING_HABITS:
                widgetChoice=26;
                break;
            case GRAPH_KEY_BEST_TIME_TO_POST:
                widgetChoice=27;
                break;
            case GRAPH_KEY_PAGE_PERF_VIEWS_HISTORY:
                widgetChoice=28;
                    break;
            case GRAPH_KEY_PAGE_PERF_LIKES_UNLIKES_HISTORY:
                widgetChoice=29;
                break;
            case GRAPH_KEY_PAGE_PERF_TAB_VIEWS:
                widgetChoice=30;
                    break;
            case GRAPH_KEY_PAGE_PERF_CTA_CLICKS_HISTORY:
                widgetChoice=31;
                break;
            case GRAPH_KEY_PAGE_PERF_TOP_TABS:
                widgetChoice=32;
                break;
            case GRAPH_KEY_PAGE_PERF_CTA_CLICKS_DISTIBUTION:
                widgetChoice=33;
                break;
        }

        // Each case number here must match the numbers assigned in the switch above; renumbering
        // one side without the other sends keys to the wrong widget.
        switch (widgetChoice){
            // Only this branch and choice 24 pass the key into the widget constructor, which is
            // how one widget class serves all KPI keys.
            case 0:
                needClick=false;
                WidgetKPIGeneric widgetKPIGeneric;
                widgetKPIGeneric = new WidgetKPIGeneric(mContext,displayedStatsFacebook.getKey());
                widgetKPIGeneric.setIsCompetitor(mIsCompetitor);
                widgetKPIGeneric.setIdCompte(mIdCompte);
                widgetKPIGeneric.setDataReady(dataReady);
                widgetKPIGeneric.setTitle(displayedStatsFacebook.getText());
                // Returns the calendarPeriod stored at the top of getStatView.
                widgetKPIGeneric.setPeriod(getPeriod());
                view = widgetKPIGeneric.run();
                break;
            // Like choices 0, 9, 10, 20, 23, 26 and 27, this widget receives the competitor flag
            // and account id; the other branches do not.
            case 1:
                WidgetLineFansGrowth widgetLineFansGrowth=new WidgetLineFansGrowth(mContext);
                widgetLineFansGrowth.setIsCompetitor(mIsCompetitor);
                widgetLineFansGrowth.setIdCompte(mIdCompte);
                widgetLineFansGrowth.setDataReady(dataReady);
                widgetLineFansGrowth.setPeriod(getPeriod());
                view = widgetLineFansGrowth.run();
                break;
            case 2:
                WidgetBarGainedLostFans widgetBarGainedLostFans=new WidgetBarGainedLostFans(mContext);
                widgetBarGainedLostFans.setDataReady(dataReady);
                widgetBarGainedLostFans.setPeriod(getPeriod());
                view = widgetBarGainedLostFans.run();
                break;
            case 3:
                WidgetLinePageEngagementEvolution widgetLinePageEngagementEvolution=new WidgetLinePageEngagementEvolution(mContext);
                widgetLinePageEngagementEvolution.setDataReady(dataReady);
                widgetLinePageEngagementEvolution.setPeriod(getPeriod());
                view = widgetLinePageEngagementEvolution.run();
                break;
            case 4:
                WidgetLinePageReachEvolution widgetLinePageReachEvolution=new WidgetLinePageReachEvolution(mContext);
                widgetLinePageReachEvolution.setDataReady(dataReady);
                widgetLinePageReachEvolution.setPeriod(getPeriod());
                view = widgetLinePageReachEvolution.run();
                break;
            case 5:
                WidgetHorizontalBarAgeFans widgetHorizontalBarAgeFans=new WidgetHorizontalBarAgeFans(mContext);
                widgetHorizontalBarAgeFans.setDataReady(dataReady);
                widgetHorizontalBarAgeFans.setPeriod(getPeriod());
                view = widgetHorizontalBarAgeFans.run();
                break;
            // This branch passes no period to the widget, unlike its neighbours.
            case 6:
                WidgetHorizontalBarLanguageFans widgetHorizontalBarLanguageFans=new WidgetHorizontalBarLanguageFans(mContext);
                widgetHorizontalBarLanguageFans.setDataReady(dataReady);
                view = widgetHorizontalBarLanguageFans.run();
                break;
            // Countries, cities and both top-media branches clear the adapter's title flag and
            // give the widget the title text themselves through setTitle.
            case 7:
                needClick=false;
                adapter.setAddTitle(false);

                WidgetFanCountries widgetFanCountries=new WidgetFanCountries(mContext);
                widgetFanCountries.setTitle(displayedStatsFacebook.getText());
                widgetFanCountries.setDataReady(dataReady);
                view = widgetFanCountries.run();

                break;
            case 8:
                needClick=false;
                adapter.setAddTitle(false);

                WidgetFanCities widgetFanCities=new WidgetFanCities(mContext);
                widgetFanCities.setTitle(displayedStatsFacebook.getText());
                widgetFanCities.setDataReady(dataReady);
                view = widgetFanCities.run();

            break;
            case 9:
                WidgetPieTypeDistribution widgetPieTypeDistribution=new WidgetPieTypeDistribution(mContext);
                widgetPieTypeDistribution.setIsCompetitor(mIsCompetitor);
                widgetPieTypeDistribution.setIdCompte(mIdCompte);
                widgetPieTypeDistribution.setDataReady(dataReady);
                widgetPieTypeDistribution.setPeriod(getPeriod());
                view = widgetPieTypeDistribution.run();
                break;
            case 10:
                WidgetLinePostHistory widgetLinePostHistory=new WidgetLinePostHistory(mContext);
                widgetLinePostHistory.setIsCompetitor(mIsCompetitor);
                widgetLinePostHistory.setIdCompte(mIdCompte);
                widgetLinePostHistory.setDataReady(dataReady);
                widgetLinePostHistory.setPeriod(getPeriod());
                view = widgetLinePostHistory.run();
                break;
            case 11:
                // The flag is computed from the key: "Post_density_hour" gives true and
                // "Post_density_day" gives false.
                WidgetBarPostDensity widgetBarPostDensity=new WidgetBarPostDensity(mContext,displayedStatsFacebook.getKey().equals(GRAPH_KEY_POST_DENSITY_HOUR));
                widgetBarPostDensity.setDataReady(dataReady);
                widgetBarPostDensity.setPeriod(getPeriod());
                widgetBarPostDensity.setTitle(displayedStatsFacebook.getText());
                view = widgetBarPostDensity.run();
                break;
            // This branch ignores calendarPeriod and chooses the widget's period from the key
            // instead.
            case 12:
                WidgetBarPostDistribution widgetBarPostDistribution=new WidgetBarPostDistribution(mContext);
                widgetBarPostDistribution.setDataReady(dataReady);
                // Exactly one case matches because only these three keys reach choice 12, so
                // setPeriod is always called once here.
                switch (displayedStatsFacebook.getKey()) {
                    case GRAPH_KEY_POST_DISTRIBUTION_WEEK:
                        widgetBarPostDistribution.setPeriod(PERIOD_WEEKLY);
                        break;
                    case GRAPH_KEY_POST_DISTRIBUTION_YEAR:
                        widgetBarPostDistribution.setPeriod(PERIOD_YEARLY);
                        break;
                    case GRAPH_KEY_POST_DISTRIBUTION_MONTH:
                        widgetBarPostDistribution.setPeriod(PERIOD_MONTHLY);
                        break;
                }
                widgetBarPostDistribution.setTitle(displayedStatsFacebook.getText());
                view = widgetBarPostDistribution.run();
                break;
            case 13:
                WidgetLineReachHistory widgetLineReachHistory=new WidgetLineReachHistory(mContext);
                widgetLineReachHistory.setDataReady(dataReady);
                widgetLineReachHistory.setPeriod(getPeriod());
                view = widgetLineReachHistory.run();
                break;
            case 14:
                WidgetPieReachDistributionSource widgetPieReachDistributionSource=new WidgetPieReachDistributionSource(mContext);
                widgetPieReachDistributionSource.setDataReady(dataReady);
                widgetPieReachDistributionSource.setPeriod(getPeriod());
                view = widgetPieReachDistributionSource.run();
                break;
            case 15:
                WidgetPieReachDistributionFans widgetPieReachDistributionFans=new WidgetPieReachDistributionFans(mContext);
                widgetPieReachDistributionFans.setDataReady(dataReady);
                widgetPieReachDistributionFans.setPeriod(getPeriod());
                view = widgetPieReachDistributionFans.run();
                break;
            case 16:
                // Clears the adapter's title flag yet stays clickable, since needClick is left
                // true here.
                adapter.setAddTitle(false);

                WidgetBarAvgReachPerPostType widgetBarAvgReachPerPostType=new WidgetBarAvgReachPerPostType(mContext);
                widgetBarAvgReachPerPostType.setDataReady(dataReady);
                widgetBarAvgReachPerPostType.setPeriod(getPeriod());
                widgetBarAvgReachPerPostType.setTitle(displayedStatsFacebook.getText());
                view = widgetBarAvgReachPerPostType.run();
                break;
            case 17:
                WidgetBarEngagementHistory widgetBarEngagementHistory=new WidgetBarEngagementHistory(mContext);
                widgetBarEngagementHistory.setDataReady(dataReady);
                widgetBarEngagementHistory.setPeriod(getPeriod());
                view = widgetBarEngagementHistory.run();
                break;
            case 18:
                WidgetLineClicksHistory widgetLineClicksHistory=new WidgetLineClicksHistory(mContext);
                widgetLineClicksHistory.setDataReady(dataReady);
                widgetLineClicksHistory.setPeriod(getPeriod());
                view = widgetLineClicksHistory.run();
                break;
            case 19:
                WidgetPiePostEngagementDistribution widgetPiePostEngagementDistribution=new WidgetPiePostEngagementDistribution(mContext);
                widgetPiePostEngagementDistribution.setDataReady(dataReady);
                widgetPiePostEngagementDistribution.setPeriod(getPeriod());
                view = widgetPiePostEngagementDistribution.run();
                break;
            case 20:
                WidgetHorizontalBarPostReactionsDistribution widgetHorizontalBarPostReactionsDistribution=new WidgetHorizontalBarPostReactionsDistribution(mContext);
                widgetHorizontalBarPostReactionsDistribution.setIsCompetitor(mIsCompetitor);
                widgetHorizontalBarPostReactionsDistribution.setIdCompte(mIdCompte);
                widgetHorizontalBarPostReactionsDistribution.setDataReady(dataReady);
                widgetHorizontalBarPostReactionsDistribution.setPeriod(getPeriod());
                view = widgetHorizontalBarPostReactionsDistribution.run();
                break;
            case 21:
                WidgetBarEngagementPerPostType widgetBarEngagementPerPostType=new WidgetBarEngagementPerPostType(mContext);
                widgetBarEngagementPerPostType.setDataReady(dataReady);
                widgetBarEngagementPerPostType.setPeriod(getPeriod());
                view = widgetBarEngagementPerPostType.run();
                break;
            case 22:
                WidgetBarClicksPerPostType widgetBarClicksPerPostType=new WidgetBarClicksPerPostType(mContext);
                widgetBarClicksPerPostType.setDataReady(dataReady);
                widgetBarClicksPerPostType.setPeriod(getPeriod());
                view = widgetBarClicksPerPostType.run();
                break;
            // Most-recent media uses the constructor without a key, receives the competitor flag
            // and account id, and asks for "6" items, while choice 24 asks for "3".
            case 23:
                needClick=false;
                adapter.setAddTitle(false);

                WidgetTopMedia widgetRecenteMedia=new WidgetTopMedia(mContext);
                widgetRecenteMedia.setIsCompetitor(mIsCompetitor);
                widgetRecenteMedia.setIdCompte(mIdCompte);
                widgetRecenteMedia.setTitle(displayedStatsFacebook.getText());
                widgetRecenteMedia.setDataReady(dataReady);
                widgetRecenteMedia.setLimit("6");
                widgetRecenteMedia.setPeriod(getPeriod());
                view = widgetRecenteMedia.run();

                break;
            case 24:
                needClick=false;
                adapter.setAddTitle(false);

                // The key chooses which ranking the widget shows; this branch passes no competitor
                // flag or account id.
                WidgetTopMedia widgetTopMedia=new WidgetTopMedia(mContext,displayedStatsFacebook.getKey());
                widgetTopMedia.setTitle(displayedStatsFacebook.getText());
                widgetTopMedia.setDataReady(dataReady);
                widgetTopMedia.setLimit("3");
                widgetTopMedia.setPeriod(getPeriod());
                view = widgetTopMedia.run();

                break;
            case 25:
                needClick=false;
                WidgetFansOnline widgetFansOnline=new WidgetFansOnline(mContext);
                widgetFansOnline.setDataReady(dataReady);
                widgetFansOnline.setPeriod(getPeriod());
                view =widgetFansOnline.run();


                break;
            // needClick is cleared after run() here; ordering does not matter because it is read
            // only after the switch.
            case 26:
                WidgetPostingHabits widgetPostingHabits=new WidgetPostingHabits(mContext);
                widgetPostingHabits.setIsCompetitor(mIsCompetitor);
                widgetPostingHabits.setIdCompte(mIdCompte);
                widgetPostingHabits.setDataReady(dataReady);
                widgetPostingHabits.setPeriod(getPeriod());
                view =widgetPostingHabits.run();

                needClick=false;
                break;
            case 27:
                WidgetBestTimeToPost widgetBestTimeToPost=new WidgetBestTimeToPost(mContext);
                widgetBestTimeToPost.setIsCompetitor(mIsCompetitor);
                widgetBestTimeToPost.setIdCompte(mIdCompte);
                widgetBestTimeToPost.setDataReady(dataReady);
                widgetBestTimeToPost.setPeriod(getPeriod());
                view = widgetBestTimeToPost.run();

                needClick=false;
                break;

            case 28:
                WidgetBarPagePerfViewsHistory widgetBarPagePerfViewsHistory=new WidgetBarPagePerfViewsHistory(mContext);
                widgetBarPagePerfViewsHistory.setDataReady(dataReady);
                widgetBarPagePerfViewsHistory.setPeriod(getPeriod());
                view = widgetBarPagePerfViewsHistory.run();
                break;
            case 29:
                WidgetBarPagePerfLikesUnlikesHistory widgetBarPagePerfLikesUnlikesHistory=new WidgetBarPagePerfLikesUnlikesHistory(mContext);
                widgetBarPagePerfLikesUnlikesHistory.setDataReady(dataReady);
                widgetBarPagePerfLikesUnlikesHistory.setPeriod(getPeriod());
                view = widgetBarPagePerfLikesUnlikesHistory.run();
                break;
            case 30:
                WidgetLinePagePerfTabViews widgetLinePagePerfTabViews=new WidgetLinePagePerfTabViews(mContext);
                widgetLinePagePerfTabViews.setDataReady(dataReady);
                widgetLinePagePerfTabViews.setPeriod(getPeriod());
                view = widgetLinePagePerfTabViews.run();
                break;
            case 31:
                WidgetBarPagePerfCTAClicksHistory widgetBarPagePerfCTAClicksHistory=new WidgetBarPagePerfCTAClicksHistory(mContext);
                widgetBarPagePerfCTAClicksHistory.setDataReady(dataReady);
                widgetBarPagePerfCTAClicksHistory.setPeriod(getPeriod());
                view = widgetBarPagePerfCTAClicksHistory.run();
                break;
            case 32:
                WidgetPiePagePerfTopTabs widgetPiePagePerfTopTabs=new WidgetPiePagePerfTopTabs(mContext);
                widgetPiePagePerfTopTabs.setDataReady(dataReady);
                widgetPiePagePerfTopTabs.setPeriod(getPeriod());
                view = widgetPiePagePerfTopTabs.run();
                break;
            case 33:
                WidgetPiePagePerfCTAClicksDistribution widgetPiePagePerfCTAClicksDistribution=new WidgetPiePagePerfCTAClicksDistribution(mContext);
                widgetPiePagePerfCTAClicksDistribution.setDataReady(dataReady);
                widgetPiePagePerfCTAClicksDistribution.setPeriod(getPeriod());
                view = widgetPiePagePerfCTAClicksDistribution.run();
                break;
            // Reached for any key not listed in the first switch, including the competitor
            // comparison keys.
            default:
                needClick = false;
                // Logs both the display text and the key so that a missing mapping can be found in
                // the logs.
                Str.Log("No facebook widget found for : ", displayedStatsFacebook.getText() + " - " +displayedStatsFacebook.getKey());
                // needClick is cleared above, so the null view is never dereferenced before being
                // returned.
                view=null;
                break;
        }



        // The listener is an inner class that reads displayedStatsFacebook and the current
        // instance fields when clicked, not when created.
        if (needClick)
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Builds the string parameters that Router passes along when changing
                    // activity.
                    Map<String, String> parameters = new HashMap<>();
                    // GraphDetailActivity receives the same key string used to choose the widget
                    // here.
                    parameters.put("graph", displayedStatsFacebook.getKey());
                    // "idCompet" is added only when the competitor flag is true at click time;
                    // otherwise only "graph" is sent.
                    if (mIsCompetitor)
                        parameters.put("idCompet", String.valueOf(mIdCompte));
                    // The cast requires the clicked view's context to be an Activity, or a
                    // ClassCastException is thrown on click.
                    Router r = new Router((Activity) view.getContext());
                    r.changeActivity(GraphDetailActivity.class, parameters);

                }
            });


        return view;
    }


    /**
     * Sets one key/value pair inside the inner map stored under periodKey. Nothing happens when
     * periodKey is absent, so the group must be created before this call. A repeated key replaces
     * the earlier value, as Map.put does.
     */
    public void setStatisticsPeriodsWidget(Map<String,Map<String,String>> groups,String periodKey,String key, String value){
        // containsKey is true for a key mapped to null, in which case the put below would throw
        // NullPointerException.
        if (groups.containsKey(periodKey)){
            groups.get(periodKey).put(key,value);
        }
    }

    /**
     * Maps a period code to a localized label from the app's string resources. Besides the codes
     * defined as constants here, it also accepts "LM" and "LW". Any other code gives the empty
     * string, and a null period throws NullPointerException from the switch.
     */
    public static String getPeriodText(Context context, String period){
        // Initial value returned for codes with no case, such as "Weekly" or "T".
        String s="";
        switch (period){
            case "LM" :
                s=context.getResources().getString(R.string.lastmonth);
                break;
            case "M":
                s=context.getResources().getString(R.string.first_of_month);
                break;
            case "LW" :
                s=context.getResources().getString(R.string.lastweek);
                break;
            case "W" :
                s=context.getResources().getString(R.string.first_day_of_week);
                break;
            case "3M":
                s=context.getResources().getString(R.string.last_three_month);
                break;
            case "E":
                s=context.getResources().getString(R.string.ever);
                break;
            case "30D":
                s=context.getResources().getString(R.string.last_thirty_days);
                break;
            case "7D":
                s=context.getResources().getString(R.string.last_seven_days);
                break;
        }
        return s;
    }


    /**
     * Shorthand for the two-argument form with today counted inside the range.
     */
    public static long getMinTimestampForPeriod(String period){
        return getMinTimestampForPeriod(period,true);
    }
    /**
     * Returns the start of the period as Unix seconds at local midnight, using the default time
     * zone and locale. Rolling periods go back getDiffDaysFromPeriod days from today, "M" starts
     * on the 1st of this month, "W" on the first day of this week, and any other code gives today
     * at midnight.
     */
    public static long getMinTimestampForPeriod(String period,boolean includeToday){
        // Starts from the current date and time; each branch below resets the hour, minute and
        // second to zero.
        Calendar timestamp = Calendar.getInstance();
        switch (period) {
            case "30D":
                // Calendar is lenient by default, so a negative day rolls into the previous month.
                // For example, on March 10 of a non-leap year with includeToday true, 10 - 29 =
                // -19 resolves to February 9, and February 9 through March 10 is 30 days. With
                // includeToday false the start is February 8.
                timestamp.set(timestamp.get(Calendar.YEAR), timestamp.get(Calendar.MONTH), timestamp.get(Calendar.DAY_OF_MONTH) - (int) getDiffDaysFromPeriod(period,includeToday), 0, 0, 0);
                break;
            case "3M":
                timestamp.set(timestamp.get(Calendar.YEAR), timestamp.get(Calendar.MONTH), timestamp.get(Calendar.DAY_OF_MONTH) - (int) getDiffDaysFromPeriod(period,includeToday), 0, 0, 0);
                break;
            // Week to date: this branch does not use getDiffDaysFromPeriod and does not depend on
            // includeToday.
            case "W":
                timestamp.set(timestamp.get(Calendar.YEAR), timestamp.get(Calendar.MONTH), timestamp.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                // Moves to the Calendar's first day of the week, which depends on the default
                // locale.
                timestamp.set(Calendar.DAY_OF_WEEK,timestamp.getFirstDayOfWeek());
                break;
            // Month to date: midnight on the 1st of the current month, whatever includeToday is.
            case "M":
                timestamp.set(timestamp.get(Calendar.YEAR), timestamp.get(Calendar.MONTH), 1, 0, 0, 0);
                break;
            case "7D":
                timestamp.set(timestamp.get(Calendar.YEAR), timestamp.get(Calendar.MONTH), timestamp.get(Calendar.DAY_OF_MONTH) - (int) getDiffDaysFromPeriod(period,includeToday), 0, 0, 0);
                break;
            // Covers "E", "T" and any other code: the range starts at today's midnight.
            default:
                timestamp.set(timestamp.get(Calendar.YEAR), timestamp.get(Calendar.MONTH), timestamp.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                break;
        }
        // Dividing milliseconds by 1000 gives seconds and drops the milliseconds that Calendar.set
        // left unchanged from the current time.
        return timestamp.getTime().getTime() / 1000;
    }

    /**
     * Shorthand that counts today inside the range.
     */
    public static long getDiffDaysFromPeriod(String period) {
        return getDiffDaysFromPeriod(period,true);
    }

    /**
     * Gives the number of days between the period start and today. The rolling periods use fixed
     * counts, and the getTodayInclude flag adds one day to them; "W" and "M" compute the count
     * from calendar dates and ignore the flag. Any other code returns 0.
     */
    public static long getDiffDaysFromPeriod(String period,boolean getTodayInclude) {
        long resultLongDiff = 0;
        long timestampMin = 0;
        Calendar timestamp = Calendar.getInstance();
        // A null period throws NullPointerException from the string switch.
        switch (period) {
            case "30D":
                // 29 days back plus today covers 30 days; excluding today shifts the start one
                // more day back, to 30.
                resultLongDiff = 29+  (getTodayInclude?0:1);
                break;
            case "3M":
                resultLongDiff = 89+  (getTodayInclude?0:1);
                break;
            case "W":
                // Local midnight on the first day of the current week, built the same way as the
                // "W" case of getMinTimestampForPeriod.
                timestamp.set(timestamp.get(Calendar.YEAR), timestamp.get(Calendar.MONTH), timestamp.get(Calendar.DAY_OF_MONTH),0,0,0);
                timestamp.set(Calendar.DAY_OF_WEEK,timestamp.getFirstDayOfWeek());
                // This timestamp comes from StatsConfig, not from this class; its "T" code is not
                // handled here.
                timestampMin = StatsConfig.getMinTimestampForPeriod("T");
                // Both values are converted to milliseconds before toDays, which truncates partial
                // days; for example a difference of 172,800 seconds gives 2 days.
                resultLongDiff = TimeUnit.MILLISECONDS.toDays((timestampMin-timestamp.getTime().getTime()/ 1000)*1000);
                break;
            case "M":
                timestamp.set(timestamp.get(Calendar.YEAR), timestamp.get(Calendar.MONTH), 1,0,0,0);
                timestampMin = StatsConfig.getMinTimestampForPeriod("T");
                // The same calculation as for "W", measured from the 1st of the month instead of
                // the start of the week.
                resultLongDiff = TimeUnit.MILLISECONDS.toDays((timestampMin-timestamp.getTime().getTime()/ 1000)*1000);
                break;
            case "7D":
                // Same rule as "30D": 6 days back plus today covers 7 days.
                resultLongDiff = 6 +  (getTodayInclude?0:1);
                break;
        }
        // Stays 0 for codes not listed above, so getMinTimestampForPeriod would move back no days
        // for them.
        return resultLongDiff;
    }

}
