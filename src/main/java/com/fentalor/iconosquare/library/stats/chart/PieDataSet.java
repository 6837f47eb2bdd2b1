/*
 * Turns named slice keys into color ints for pie charts built with the charting library. The
 * public string constants are the keys, grouped by the chart they belong to. The static getColor
 * looks a key up with a string switch and resolves the matching color resource against the given
 * Context, giving the accent color to keys that match no case. The class also extends the
 * library's pie data set, passing entries and label through its constructor without setting any
 * colors.
 */
package com.fentalor.iconosquare.library.stats.chart;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.data.PieEntry;
import com.fentalor.iconosquare.R;

import java.util.List;

public class PieDataSet extends com.github.mikephil.charting.data.PieDataSet {

    /**
     * Post distribution keys. Every constant below is a case label in getColor's switch, so all
     * values must stay distinct across the groups, because Java rejects duplicate string case
     * labels at compile time.
     */
    public static final String COLOR_POST_DISTRIB_ADDED_VIDEO = "added_video";
    public static final String COLOR_POST_DISTRIB_ADDED_PHOTO = "added_photos";
    public static final String COLOR_POST_DISTRIB_SHARED_STORY = "shared_story";
    public static final String COLOR_POST_DISTRIB_MOBILE_STATUS_UPDATE = "mobile_status_update";

    public static final String COLOR_ENGAGEMENT_COMMENTS = "engagement_ditrib_c";
    public static final String COLOR_ENGAGEMENT_REACTION = "engagement_ditrib_rea";
    public static final String COLOR_ENGAGEMENT_SHARES = "engagement_ditrib_sha";

    public static final String COLOR_PAGE_PERF_TABS_ABOUT = "nw_pvp_ab";
    public static final String COLOR_PAGE_PERF_TABS_HOME = "nw_pvp_ho";
    public static final String COLOR_PAGE_PERF_TABS_PHOTOS = "nw_pvp_ph";
    public static final String COLOR_PAGE_PERF_TABS_NOTES = "nw_pvp_no";
    public static final String COLOR_PAGE_PERF_TABS_POSTS = "nw_pvp_po";
    public static final String COLOR_PAGE_PERF_TABS_VIDEOS = "nw_pvp_vi";
    public static final String COLOR_PAGE_PERF_TABS_REVIEWS = "nw_pvp_re";
    public static final String COLOR_PAGE_PERF_TABS_GROUPS = "nw_pvp_gr";
    public static final String COLOR_PAGE_PERF_TABS_OTHER = "nw_pvp_ot";
    public static final String COLOR_PAGE_PERF_TABS_LIKES = "nw_pvp_li";
    public static final String COLOR_PAGE_PERF_TABS_EVENTS = "nw_pvp_eb";


    public static final String COLOR_PAGE_PERF_WEBSITE_CLICKS = "website_clicks";
    public static final String COLOR_PAGE_PERF_GET_DIRECTIONS_CLICKS = "get_directions_clicks";
    public static final String COLOR_PAGE_PERF_CALL_PHONE_CLICKS = "call_phone_clicks";

    /**
     * Follower ratio bucket keys. The range text is part of each value, so a key matches only with
     * its signs and dots exactly as written, for example ratio_followers_<0.5.
     */
    public static final String COLOR_FR_RATIO_LESS_ZEROFIVE = "ratio_followers_<0.5";
    public static final String COLOR_FR_RATIO_ZEROFIVE = "ratio_followers_0.5-1";
    public static final String COLOR_FR_RATIO_ONE = "ratio_followers_1-2";
    public static final String COLOR_FR_RATIO_TWO = "ratio_followers_2-5";
    public static final String COLOR_FR_RATIO_FIVE = "ratio_followers_5-40";
    public static final String COLOR_FR_RATIO_MORE_FOURTY = "ratio_followers_>40";

    /**
     * Activity profile keys. The capitalised words belong to the values and switch matching is
     * case sensitive, so activity_followers_active would fall to the default color.
     */
    public static final String COLOR_FR_ACTIVITY_PROFILES_POWER_USERS = "activity_followers_Power_users";
    public static final String COLOR_FR_ACTIVITY_PROFILES_VERY_ACTIVE = "activity_followers_Very_active";
    public static final String COLOR_FR_ACTIVITY_PROFILES_ACTIVE = "activity_followers_Active";
    public static final String COLOR_FR_ACTIVITY_PROFILES_LOW_ACTIVITY = "activity_followers_Low_activity";
    public static final String COLOR_FR_ACTIVITY_PROFILES_INACTIVE = "activity_followers_Inactive";

    public static final String COLOR_STORIES_REPARTITION_PHOTOS = "stories_repartition_photos";
    public static final String COLOR_STORIES_REPARTITION_VIDEOS = "stories_repartition_videos";

    /**
     * Reach distribution keys. getColor takes any string, so a slice labelled fan, nofan, par, vir
     * or orr picks up these colors whichever chart it comes from.
     */
    public static final String COLOR_REACH_DISTRIB_FAN = "fan";
    public static final String COLOR_REACH_DISTRIB_NON_FAN = "nofan";
    public static final String COLOR_REACH_DISTRIB_PAR = "par";
    public static final String COLOR_REACH_DISTRIB_VIR = "vir";
    public static final String COLOR_REACH_DISTRIB_ORR = "orr";

    /**
     * Passes entries and label to the library's pie data set unchanged. No slice colors are set
     * here, so results from getColor have to be applied to the set separately.
     */
    public PieDataSet(List<PieEntry> entries, String label, Context context) {
        super(entries, label);
    }

    /**
     * Resolves a key to an ARGB color int through ContextCompat.getColor, which reads the color
     * resource for the given Context. For example, getColor("added_photos", context) returns
     * v2bb_blue_main. Several keys share one resource, so equal colors do not imply equal keys.
     */
    public static int getColor(String key, Context context) {
        // A string switch compares with equals, so matching is exact and case sensitive, and a
        // null key throws NullPointerException before any case is tried.
        switch (key) {
            case COLOR_POST_DISTRIB_ADDED_PHOTO:
                return ContextCompat.getColor(context, R.color.v2bb_blue_main);
            case COLOR_POST_DISTRIB_ADDED_VIDEO:
                return ContextCompat.getColor(context, R.color.v2bb_grey_purple_main);
            case COLOR_POST_DISTRIB_MOBILE_STATUS_UPDATE:
                return ContextCompat.getColor(context, R.color.v2bb_grey_lighter);
            case COLOR_POST_DISTRIB_SHARED_STORY:
                return ContextCompat.getColor(context, R.color.v2bb_yellow_main);

            case COLOR_ENGAGEMENT_COMMENTS:
                return ContextCompat.getColor(context, R.color.v2bb_orange_main);
            case COLOR_ENGAGEMENT_REACTION:
                return ContextCompat.getColor(context, R.color.v2bb_blue_main);
            case COLOR_ENGAGEMENT_SHARES:
                return ContextCompat.getColor(context, R.color.v2bb_grey_lighter);

            case COLOR_PAGE_PERF_TABS_ABOUT:
                return ContextCompat.getColor(context, R.color.v2bb_green_main);
            case COLOR_PAGE_PERF_TABS_EVENTS:
                return ContextCompat.getColor(context, R.color.v2bb_purple_main);
            case COLOR_PAGE_PERF_TABS_GROUPS:
                return ContextCompat.getColor(context, R.color.v2bb_grey_blue_main);
            case COLOR_PAGE_PERF_TABS_HOME:
                return ContextCompat.getColor(context, R.color.v2bb_orange_main);
            case COLOR_PAGE_PERF_TABS_LIKES:
                return ContextCompat.getColor(context, R.color.v2bb_red_main);
            case COLOR_PAGE_PERF_TABS_NOTES:
                return ContextCompat.getColor(context, R.color.v2bb_yellow_main);//yellow
            case COLOR_PAGE_PERF_TABS_OTHER:
                return ContextCompat.getColor(context, R.color.v2bb_grey_lighter);
            case COLOR_PAGE_PERF_TABS_PHOTOS:
                return ContextCompat.getColor(context, R.color.v2bb_blue_main);
            case COLOR_PAGE_PERF_TABS_POSTS:
                return ContextCompat.getColor(context, R.color.v2bb_blue_light);
            case COLOR_PAGE_PERF_TABS_REVIEWS:
                // Reviews is the only tab drawn with the theme's colorPrimaryDark instead of a
                // v2bb palette color.
                return ContextCompat.getColor(context, R.color.colorPrimaryDark);
            case COLOR_PAGE_PERF_TABS_VIDEOS:
                return ContextCompat.getColor(context, R.color.v2bb_grey_purple_main);
            case COLOR_PAGE_PERF_CALL_PHONE_CLICKS:
                return ContextCompat.getColor(context, R.color.v2bb_blue_main);
            case COLOR_PAGE_PERF_GET_DIRECTIONS_CLICKS:
                return ContextCompat.getColor(context, R.color.v2bb_yellow_main);//yellow
            case COLOR_PAGE_PERF_WEBSITE_CLICKS:
                return ContextCompat.getColor(context, R.color.v2bb_grey_purple_main);

            // The ratio buckets are matched by key, so their order here does not matter. The
            // buckets 0.5-1 and 1-2 both give yellow, and 5-40 and >40 both give red, so
            // neighbouring buckets can share a color.
            case COLOR_FR_RATIO_FIVE:
                return ContextCompat.getColor(context, R.color.v2bb_red_main);
            case COLOR_FR_RATIO_LESS_ZEROFIVE:
                return ContextCompat.getColor(context, R.color.v2bb_grey_lighter);
            case COLOR_FR_RATIO_MORE_FOURTY:
                return ContextCompat.getColor(context, R.color.v2bb_red_main);
            case COLOR_FR_RATIO_ONE:
                return ContextCompat.getColor(context, R.color.v2bb_yellow_main);//yellow
            case COLOR_FR_RATIO_TWO:
                return ContextCompat.getColor(context, R.color.v2bb_orange_main);
            case COLOR_FR_RATIO_ZEROFIVE:
                return ContextCompat.getColor(context, R.color.v2bb_yellow_main);//yellow

            // Active and Low_activity share yellow, so four distinct colors cover the five
            // activity keys.
            case COLOR_FR_ACTIVITY_PROFILES_ACTIVE:
                return ContextCompat.getColor(context, R.color.v2bb_yellow_main);
            case COLOR_FR_ACTIVITY_PROFILES_INACTIVE:
                return ContextCompat.getColor(context, R.color.v2bb_grey_lighter);
            case COLOR_FR_ACTIVITY_PROFILES_LOW_ACTIVITY:
                return ContextCompat.getColor(context, R.color.v2bb_yellow_main);//yellow
            case COLOR_FR_ACTIVITY_PROFILES_POWER_USERS:
                return ContextCompat.getColor(context, R.color.v2bb_red_main);
            case COLOR_FR_ACTIVITY_PROFILES_VERY_ACTIVE:
                return ContextCompat.getColor(context, R.color.v2bb_orange_main);

            case COLOR_STORIES_REPARTITION_PHOTOS:
                return ContextCompat.getColor(context, R.color.v2bb_blue_dark);
            case COLOR_STORIES_REPARTITION_VIDEOS:
                return ContextCompat.getColor(context, R.color.v2bb_grey_lighter);

            // FAN and VIR both return orange, so four colors cover the five reach keys.
            case COLOR_REACH_DISTRIB_FAN:
                return ContextCompat.getColor(context, R.color.v2bb_orange_main);
            case COLOR_REACH_DISTRIB_NON_FAN:
                return ContextCompat.getColor(context, R.color.v2bb_grey_lighter);
            case COLOR_REACH_DISTRIB_ORR:
                return ContextCompat.getColor(context, R.color.v2bb_blue_main);
            case COLOR_REACH_DISTRIB_PAR:
                return ContextCompat.getColor(context, R.color.v2bb_green_main);
            case COLOR_REACH_DISTRIB_VIR:
                return ContextCompat.getColor(context, R.color.v2bb_orange_main);

            // Any other key gets colorAccent instead of an error. This includes the empty string
            // or a key with different case or spacing, so a mistyped key shows up only as an
            // accent-colored slice.
            default:
                return ContextCompat.getColor(context, R.color.colorAccent);
        }
    }
}
