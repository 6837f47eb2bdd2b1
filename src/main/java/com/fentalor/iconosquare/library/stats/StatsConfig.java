/*
 * Turns a statistics entry's key into a ready-to-show Android view, and holds the period codes,
 * graph keys and period arithmetic that the statistics screens share. An instance keeps an
 * inflater, a competitor flag and an account id. Set those two values before calling getStatView.
 * getStatView switches on the entry key, inflates a layout, hands its child views to a widget
 * object, calls run() and wires click listeners that open detail activities through Router. The
 * static helpers turn period codes into labels, day counts and start-of-range timestamps.
 * getStatisticsPeriods stores each tab's chosen period per widget in the application's map,
 * seeding missing entries from getDefaultPeriodForWidget.
 */
package com.fentalor.iconosquare.library.stats;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.hashtag.HashtagLocationActivity;
import com.fentalor.iconosquare.app.hashtag.HashtagMediaRecyclerActivity;
import com.fentalor.iconosquare.app.statistics.instagram.FollowersLocationActivity;
import com.fentalor.iconosquare.app.statistics.instagram.GraphDetailActivity;
import com.fentalor.iconosquare.app.statistics.instagram.MediaRecyclerActivity;
import com.fentalor.iconosquare.app.statistics.instagram.StoriesRecyclerActivity;
import com.fentalor.iconosquare.app.statistics.instagram.TagUsageActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewStatisticsBaseAdapter;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.models.base.DisplayedStats;
import com.fentalor.iconosquare.library.models.base.GroupStats;
import com.fentalor.iconosquare.library.stats.chart.HorizontalStackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.KPILineChart;
import com.fentalor.iconosquare.library.stats.chart.LineChart;
import com.fentalor.iconosquare.library.stats.chart.PieChart;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartDetail;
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
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFollowerLocation;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFollowerLocationCities;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFollowersActivityProfile;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFollowersAge;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFollowersLanguage;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFollowersOnline;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFollowersRatio;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFollowingGrowth;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetHashtagGrowth;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetHashtagGrowthCarousels;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetHashtagGrowthPhotos;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetHashtagGrowthPosts;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetHashtagGrowthVideos;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetHashtagLocation;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetHashtagTopMedia;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetKPIEngagementProfilDate;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetKPIFollowersGrowth;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetKPIGainedFollowers;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetKPICommentsReceived;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetKPIFollowings;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetKPIGeneric;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetKPILikesReceived;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetKPILostFollowers;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetLikeHistory;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetMostActionMedia;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetMostRecentMedia;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetMostRecentStories;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetPostDensity;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetPostDistribution;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetPostHistory;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetProfileActivityReachHistory;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetProgressGeolocation;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetProgressTagRepartition;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetReachHistory;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetReachability;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetSavesHistory;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetStoriesAvgReachImpByType;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetStoriesHistory;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetStoriesReachImpHistory;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetStoriesRepartition;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetTagUsage;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetViewsHistory;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.BestTimeV2View;
import com.fentalor.iconosquare.library.views.customViews.BestTimeView;
import com.fentalor.iconosquare.library.views.customViews.LegendItemView;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.dialog.DialogPeriod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Instance methods build views and need the Context given to the constructor. The static methods
 * work only from their arguments and the current clock, so callers can use them without an
 * instance.
 */
public class StatsConfig {

    public final static String TYPE_DEFAULT = "Default";
    public final static String TYPE_SLIDER = "Slider";
    public final static String TYPE_GROUPKPI = "GroupKpis";

    /**
     * Period codes travel as plain strings. getPeriodText turns each one into a label and
     * getMinTimestampForPeriod turns it into a start time. For example, "30D" starts 29 days
     * before today's midnight, so the range covers 30 calendar days including today.
     */
    public final static String PERIOD_7D = "7D";
    public final static String PERIOD_W = "W";
    public final static String PERIOD_T = "T";
    public final static String PERIOD_Ye = "Ye";
    public final static String PERIOD_M = "M";
    public final static String PERIOD_30D = "30D";
    public final static String PERIOD_3M = "3M";
    public final static String PERIOD_E = "E";
    /**
     * getDefaultPeriodForWidget and getStatisticsPeriods use PERIOD_30D directly rather than this
     * constant, so changing PERIOD_DEFAULT alone does not change the defaults they hand out.
     */
    public final static String PERIOD_DEFAULT = PERIOD_30D;
    /**
     * These granularity codes are not handled by getPeriodText, which returns an empty string for
     * them. getMinTimestampForPeriod falls to its default branch for them and returns today's
     * midnight. Weekly, Monthly and Yearly are the values the post-distribution case passes to its
     * widget.
     */
    public final static String PERIOD_HOURLY = "Hourly";
    public final static String PERIOD_DAILY = "Daily";
    public final static String PERIOD_WEEKLY = "Weekly";
    public final static String PERIOD_MONTHLY = "Monthly";
    public final static String PERIOD_YEARLY = "Yearly";
    /**
     * getPeriodText has labels for these two codes. getDiffDaysFromPeriod returns 0 for them, and
     * getMinTimestampForPeriod treats them like any unknown code and returns today's midnight.
     * getDefaultPeriodForWidget returns PERIOD_THIS_MONTH for the hashtag widgets.
     */
    public final static String PERIOD_THIS_MONTH = "thismonth";
    public final static String PERIOD_LAST_MONTH = "lastmonth";

    /**
     * These arrays repeat the PERIOD_ codes as literals rather than as references to the constants
     * above. A change to one of those constant values has to be repeated in every array that lists
     * it. The array order is kept as written.
     */
    public final static String[] PERIOD_ALL = { "3M", "30D", "M", "7D", "W", "T" };
    /**
     * This list is the same as PERIOD_ALL without "T", so detail lists built from it offer no
     * today-only choice.
     */
    public final static String[] PERIOD_ALL_DETAILED = { "3M", "30D", "M", "7D", "W" };
    /**
     * This list and PERIOD_ALL_POST_HISTORY hold the same four codes. Both start with "E", the
     * only code getDiffDaysFromPeriod gives no range for; getMinTimestampForPeriod sends it to its
     * default branch.
     */
    public final static String[] PERIOD_ALL_POST_DENSITY = { "E", "3M", "30D", "M" };
    /**
     * This list holds granularity names rather than range codes. Its values match the three values
     * the post-distribution case chooses for WidgetPostDistribution.
     */
    public final static String[] PERIOD_ALL_POST_DISTRIBUTION = { "Yearly", "Monthly", "Weekly" };
    public final static String[] PERIOD_ALL_POST_HISTORY = { "E", "3M", "30D", "M" };
    /**
     * These are the two month codes getDefaultPeriodForWidget chooses between for hashtag widgets;
     * only thismonth is ever returned as a default.
     */
    public final static String[] PERIOD_ALL_HASHTAG = { "thismonth", "lastmonth" };
    public final static String[] PERIOD_ALL_HASHTAG_DETAIL = { "30D", "M", "7D", "W" };

    /**
     * Each graph key is compared exactly and case-sensitively with DisplayedStats.getKey() in
     * getStatView. Many are also sent as the "graph" extra to GraphDetailActivity. Two switch
     * labels with the same string value would not compile, so every key handled in that switch
     * must have a distinct value.
     */
    public final static String GRAPH_KEY_KPI_TOTAL_STORIES_DATE = "Total_stories_date";
    public final static String GRAPH_KEY_KPI_TOTAL_STORIES_VIDEO_DATE = "Total_videos_date";
    public final static String GRAPH_KEY_KPI_TOTAL_STORIES_PHOTOS_DATE = "Total_photos_date";
    public final static String GRAPH_KEY_KPI_AVG_STORIES_PER_DAY = "Average_stories_per_day_date";
    public final static String GRAPH_KEY_KPI_TOTAL_IMPRESSION = "Total_impressions_date";
    public final static String GRAPH_KEY_KPI_AVG_IMPRESSION = "Average_impressions_date";
    public final static String GRAPH_KEY_KPI_COMPL_RATE_PHOTOS = "Completion_rate_photos_date";
    public final static String GRAPH_KEY_KPI_COMPL_RATE_VIDEO = "Completion_rate_videos_date";
    public final static String GRAPH_KEY_KPI_AVG_COMPL_RATE = "Average_completion_rate_date";
    public final static String GRAPH_KEY_KPI_TOTAL_REPLIES = "Total_replies_date";
    public final static String GRAPH_KEY_KPI_AVG_REPLIES = "Average_replies_date";
    public final static String GRAPH_KEY_KPI_AVG_REACH_STORIES_DATE = "Average_reach_stories_date";
    public final static String GRAPH_KEY_KPI_AVG_REACH_RATE_STORIES_DATE = "Average_reach_rate_stories_date";

    /**
     * These six keys and the profile-views key below have no widget of their own. getStatView
     * sends all of them to WidgetKPIGeneric together with the key.
     */
    public final static String GRAPH_KEY_KPI_WEBSITE_CLICKS_DATE = "Website_clicks_date";
    public final static String GRAPH_KEY_KPI_EMAIL_CONTACTS_DATE = "Email_contacts_date";
    public final static String GRAPH_KEY_KPI_GET_DIR_CLICKS_DATE = "Get_directions_clicks_date";
    public final static String GRAPH_KEY_KPI_WEB_CLICK_RATE_DATE = "Website_click_rate_date";
    public final static String GRAPH_KEY_KPI_EMAIL_CLICK_RATE_DATE = "Email_click_rate_date";
    public final static String GRAPH_KEY_KPI_GET_DIR_CLICK_RATE_DATE = "Get_directions_click_rate_date";

    public final static String GRAPH_KEY_KPI_PROFILE_VIEWS_DATE = "Profile_views_date";
    /**
     * This key has its own evolution-style widget, WidgetKPIEngagementProfilDate. The other three
     * profile keys in this group go through WidgetKPIGeneric.
     */
    public final static String GRAPH_KEY_KPI_ENGAGEMENT_PROFIL_DATE = "Engagement_on_reach_date";
    public final static String GRAPH_KEY_KPI_IMPRESSION_PROFIL_DATE = "Impressions_profil_date";
    public final static String GRAPH_KEY_KPI_REACH_PROFIL_DATE = "Reach_profil_date";

    /**
     * GRAPH_KEY_KPI_FOLLOWERS is routed to the generic KPI widget. GRAPH_KEY_KPI_FOLLOWINGS gets a
     * dedicated widget with a small line chart.
     */
    public final static String GRAPH_KEY_KPI_FOLLOWERS = "Total_followers";
    public final static String GRAPH_KEY_KPI_FOLLOWINGS = "Total_followings";

    public final static String GRAPH_KEY_KPI_MEDIA_POSTED = "Total_media_posted";
    public final static String GRAPH_KEY_MEDIA_POSTED_DATE = "Media_posted_date";

    /**
     * Only the evolution key in this group uses the generic KPI block. The gained, lost and growth
     * keys each have a KPI widget that also shows an evolution arrow and text.
     */
    public final static String GRAPH_KEY_FR_EVOLUTION_DATE = "Followers_evolution_date";
    public final static String GRAPH_KEY_GAINED_FR_DATE = "Gained_followers_date";
    public final static String GRAPH_KEY_LOST_FR_DATE = "Lost_followers_date";
    public final static String GRAPH_KEY_FR_GROWTH_DATE = "Follower_growth_date";

    public final static String GRAPH_KEY_LOVE_RATE_DATE = "Love_rate_date";
    public final static String GRAPH_KEY_TALK_RATE_DATE = "Talk_rate_date";
    /**
     * Both of these keys are shown as media lists through WidgetMostActionMedia, not as charts.
     * Their own values are passed on as the list code when the full list opens.
     */
    public final static String GRAPH_KEY_MOST_LOVE_RATE = "Most_Love_rate_dated_media";
    public final static String GRAPH_KEY_MOST_TALK_RATE = "Most_Talk_rate_dated_media";

    public final static String GRAPH_KEY_FOLLOWERS_RATIO = "Followers_ratio";
    public final static String GRAPH_KEY_FOLLOWINGS_GROWTH = "Followings_growth";

    public final static String GRAPH_KEY_STORIES_REPARTITION = "Stories_repartition";
    public final static String GRAPH_KEY_STORIES_HISTORY = "Stories_history";
    public final static String GRAPH_KEY_STORIES_REACH_IMP_HISTORY = "Reach_impression_history";
    public final static String GRAPH_KEY_STORIES_REACH_IMP_REPARTITION = "Reach_impression_repartition";
    public final static String GRAPH_KEY_LIKE_HISTORY = "Like_history";
    public final static String GRAPH_KEY_COMMENT_HISTORY = "Comment_history";

    public final static String GRAPH_KEY_POST_HISTORY = "Post_history";
    public final static String GRAPH_KEY_POST_DISTRIBUTION_M = "Post_distribution_month";
    public final static String GRAPH_KEY_POST_DISTRIBUTION_W = "Post_distribution_week";
    public final static String GRAPH_KEY_POST_DISTRIBUTION_Y = "Post_distribution_year";
    /**
     * Several click listeners in getStatView send these values as hard-coded literals
     * ("Community_structure", "Filter_usage" and others) instead of using the constants. A rename
     * has to update both places.
     */
    public final static String GRAPH_KEY_COMMUNITY_STRUCTURE = "Community_structure";
    public final static String GRAPH_KEY_GAIN_LOST_FOLLOWER = "Gained_lost_followers";
    public final static String GRAPH_KEY_FILTER_IMPACT_COMMS = "Filter_impact_Comments";
    public final static String GRAPH_KEY_FILTER_IMPACT_LIKES = "Filter_impact_Likes";
    public final static String GRAPH_KEY_BEST_TIME_TO_POST = "Best_time_to_post";
    public final static String GRAPH_KEY_STORIES_BTTP = "Best_time_to_post_stories";
    public final static String GRAPH_KEY_POSTING_HABITS = "Posting_habits";
    public final static String GRAPH_KEY_FILTER_USAGE = "Filter_usage";
    public final static String GRAPH_KEY_REACHABILITY = "Reachability";
    public final static String GRAPH_KEY_TAG_REPARTITION = "Tag_repartition";
    public final static String GRAPH_KEY_TAG_USAGE = "Tag_usage";
    public final static String GRAPH_KEY_GEOLOCATION = "Geolocation";
    public final static String GRAPH_KEY_POST_DENSITY_D = "Post_density_day";
    public final static String GRAPH_KEY_POST_DENSITY_H = "Post_density_hour";

    /**
     * The "most" media keys share one list layout and WidgetMostActionMedia.
     * GRAPH_KEY_MOST_RECENT_MEDIA and GRAPH_KEY_MOST_RECENT_STORIES use their own widgets.
     */
    public final static String GRAPH_KEY_MOST_RECENT_MEDIA = "Most_recent_media";
    public final static String GRAPH_KEY_MOST_LIKED_MEDIA = "Most_liked_media";
    public final static String GRAPH_KEY_MOST_COMM_MEDIA = "Most_commented_on_media";
    public final static String GRAPH_KEY_MOST_ENGAGING_MEDIA = "Most_engaging_media";
    public final static String GRAPH_KEY_MOST_RECENT_STORIES = "Most_recent_stories";
    public final static String GRAPH_KEY_COMMS_RECEI_AVG_DATE = "Average_comments_received_date";
    public final static String GRAPH_KEY_LIKES_RECEI_AVG_DATE = "Average_likes_received_date";
    public final static String GRAPH_KEY_COMMS_RECEI_DATE = "Comments_received_date";
    public final static String GRAPH_KEY_LIKES_RECEI_DATE = "Likes_received_date";
    public final static String GRAPH_KEY_ENGA_RATE_DATE = "Engagement_rate_date";

    /**
     * The hashtag widgets read the hashtag id from IconosquareApplication.getHash1() instead of
     * from a parameter.
     */
    public final static String GRAPH_KEY_HASH_GROWTH = "Hashtag_growth";
    public final static String GRAPH_KEY_HASH_GROWTH_POSTS = "Hashtag_posts_growth";
    public final static String GRAPH_KEY_HASH_TOTAL_MEDIA_POSTED = "Hashtag_Total_media_posted";
    public final static String GRAPH_KEY_HASH_GROWTH_PHOTOS = "Hashtag_photos_growth";
    public final static String GRAPH_KEY_HASH_TOTAL_PHOTO_POSTED = "Hashtag_Total_photos_posted";
    public final static String GRAPH_KEY_HASH_GROWTH_VIDEOS = "Hashtag_videos_growth";
    public final static String GRAPH_KEY_HASH_TOTAL_VIDEO_POSTED = "Hashtag_Total_videos_posted";
    public final static String GRAPH_KEY_HASH_GROWTH_CAROUSELS = "Hashtag_carousels_growth";
    public final static String GRAPH_KEY_HASH_TOTAL_CAROUSEL_POSTED = "Hashtag_Total_carousels_posted";
    public final static String GRAPH_KEY_HASH_LOCATION = "Hashtag_location";
    public final static String GRAPH_KEY_HASH_TOP_MEDIA = "Hashtag_top_media";

    /**
     * getStatView has no case for any of the seven compare keys, so for them it logs "No widget
     * found" and returns null.
     */
    public final static String GRAPH_KEY_HASH_COMPARE_POSTON = "Hashtag_compare_poston";
    public final static String GRAPH_KEY_HASH_COMPARE_LIKES = "Hashtag_compare_likes";
    public final static String GRAPH_KEY_HASH_COMPARE_COMMENTS = "Hashtag_compare_comments";
    public final static String GRAPH_KEY_HASH_COMPARE_GROWTH = "Hashtag_compare_growth";

    public final static String GRAPH_KEY_COMPET_COMPARE_LIKES = "Competitor_compare_likes";
    public final static String GRAPH_KEY_COMPET_COMPARE_COMMENTS = "Competitor_compare_comments";
    public final static String GRAPH_KEY_COMPET_COMPARE_GROWTH = "Competitor_compare_growth";

    /**
     * WidgetFollowerLocation and WidgetFollowerLocationCities share the same location layout. They
     * differ in the header text and in the extras sent to FollowersLocationActivity.
     */
    public final static String GRAPH_KEY_FOLLOWERS_ACTIVITY_PROFILE = "Followers_activity_profile";
    public final static String GRAPH_KEY_FOLLOWER_LOCATION = "Followers_location";
    public final static String GRAPH_KEY_FOLLOWER_CITIES = "Followers_cities";

    public final static String GRAPH_KEY_MOST_REACHED_MEDIA = "Most_reached_media";
    public final static String GRAPH_KEY_MOST_VIEWED_MEDIA = "Most_viewed_media";
    public final static String GRAPH_KEY_MOST_SAVED_MEDIA = "Most_saved_media";
    public final static String GRAPH_KEY_REACH_HISTORY_IGB = "Reach_history_igbusiness";
    public final static String GRAPH_KEY_MOST_IMPRESSIONS_MEDIA = "Most_impressions_media";
    public final static String GRAPH_KEY_VIEWS_HISTORY = "Views_history";
    public final static String GRAPH_KEY_SAVES_HISTORY = "Saves_history";
    public final static String GRAPH_KEY_AVG_REACH_POST_TYPE = "Average_reach_per_post_type_igbusiness";
    public final static String GRAPH_KEY_KPI_AVG_REACH_DATE = "Average_reach_date";
    public final static String GRAPH_KEY_KPI_AVG_REACH_RATE_DATE = "Average_reach_rate_date";
    public final static String GRAPH_KEY_KPI_AVG_ER_REACH_POST_DATE = "Average_er_on_reach_per_post_date";

    public final static String GRAPH_KEY_KPI_VIEWS_DATE = "Views_date";
    public final static String GRAPH_KEY_KPI_AVG_VIEWS_DATE = "Average_views_received_date";
    public final static String GRAPH_KEY_KPI_AVG_SAVES_DATE = "Average_saves_received_date";
    public final static String GRAPH_KEY_KPI_LIKES_RECEIVED = "Total_likes_received";
    public final static String GRAPH_KEY_KPI_COMMENTS_RECEIVED = "Total_comments_received";
    public final static String GRAPH_KEY_KPI_SAVES_DATE = "Saves_received_date";

    public static final String GRAPH_KEY_EMAIL_CLICK_HISTORY = "Email_clicks_history";
    public static final String GRAPH_KEY_GET_DIR_CLICKS_HISTORY = "Get_directions_clicks_history";
    public static final String GRAPH_KEY_PROFILE_VIEWS_HISTORY = "Profile_views_history";
    public static final String GRAPH_KEY_WEB_CLICKS_HISTORY = "Website_clicks_history";
    /**
     * GRAPH_KEY_FOLLOWERS_GROWTH ("Follower_growth") and GRAPH_KEY_FR_GROWTH_DATE
     * ("Follower_growth_date") are different entries. The first is a line chart and the second is
     * a KPI block.
     */
    public static final String GRAPH_KEY_FOLLOWERS_LANGUAGE = "Languages_followers";
    public static final String GRAPH_KEY_FOLLOWERS_GROWTH = "Follower_growth";
    public static final String GRAPH_KEY_FOLLOWERS_AGE = "Age_followers";
    public static final String GRAPH_KEY_FOLLOWERS_ONLINE = "Followers_online";

    int mSliderPos = -1;
    /**
     * This context is kept for the life of the instance. Inflation, string and colour lookups and
     * every widget constructor use it, while the click listeners use their clicked view's context
     * instead.
     */
    Context mContext;
    /**
     * The inflater is fetched once in the constructor and reused for every getStatView call.
     */
    LayoutInflater mLi;
    /**
     * The competitor flag is read when a view is built and again inside click listeners when they
     * fire. Changing it after getStatView therefore affects later clicks on views that were
     * already built.
     */
    private boolean mIsCompetitor = false;
    /**
     * The account id stays 0 until setIdCompte is called. It is forwarded to widgets and, in
     * competitor mode, into the extras of the detail screens.
     */
    private long mIdCompte;

    /**
     * The inflater comes from the context's LAYOUT_INFLATER_SERVICE, so this context must be able
     * to supply system services.
     */
    public StatsConfig(Context context){
        this.mContext = context;
        mLi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Call this and setIdCompte before getStatView, because both values are copied into widgets
     * while the views are built.
     */
    public void setIsCompetitor(boolean isCompetitor){
        this.mIsCompetitor = isCompetitor;
    }
    public void setIdCompte(long mIdCompte) {
        this.mIdCompte = mIdCompte;
    }

    public void setSliderPosition(int position) {
        this.mSliderPos = position;
    }

    /**
     * Builds one statistics block for item, choosing the layout and widget from item.getKey() and
     * using item.getText() as the label. period goes to most widgets, but several cases use a
     * fixed period of their own. groupStat, groupPosition and tabName are used only by the hashtag
     * location and hashtag top-media cases for their period dialog. For unknown keys the method
     * logs and returns null.
     */
    public View getStatView(DisplayedStats item, final RecyclerViewStatisticsBaseAdapter adapter, String period, final GroupStats groupStat, final int groupPosition, final String tabName) {
        View v = null;
        // The key is held in a final local so the hashtag growth click listener can switch on it
        // when clicked.
        final String widgetKey = item.getKey();
        IconosquareApplication.from(mContext);

        // A switch on a String throws NullPointerException when the key is null, so item must
        // always carry a key.
        switch (widgetKey){

            // Every key from here down to the last fall-through label shares one generic KPI
            // block. WidgetKPIGeneric receives the key, the label, the period, the account id and
            // the competitor flag, so one widget serves all these metrics.
            case GRAPH_KEY_KPI_WEBSITE_CLICKS_DATE:
            case GRAPH_KEY_KPI_EMAIL_CONTACTS_DATE:
            case GRAPH_KEY_KPI_GET_DIR_CLICKS_DATE:
            case GRAPH_KEY_KPI_WEB_CLICK_RATE_DATE:
            case GRAPH_KEY_KPI_EMAIL_CLICK_RATE_DATE:
            case GRAPH_KEY_KPI_GET_DIR_CLICK_RATE_DATE:

            case GRAPH_KEY_KPI_PROFILE_VIEWS_DATE:
            case GRAPH_KEY_KPI_FOLLOWERS:

            case GRAPH_KEY_KPI_MEDIA_POSTED:
            case GRAPH_KEY_MEDIA_POSTED_DATE:
            case GRAPH_KEY_LIKES_RECEI_DATE:
            case GRAPH_KEY_COMMS_RECEI_DATE:
            case GRAPH_KEY_ENGA_RATE_DATE:
            case GRAPH_KEY_HASH_TOTAL_MEDIA_POSTED:
            case GRAPH_KEY_HASH_TOTAL_PHOTO_POSTED:
            case GRAPH_KEY_HASH_TOTAL_VIDEO_POSTED:
            case GRAPH_KEY_HASH_TOTAL_CAROUSEL_POSTED:
            case GRAPH_KEY_FR_EVOLUTION_DATE:

                //engagement
            case GRAPH_KEY_LOVE_RATE_DATE:
            case GRAPH_KEY_TALK_RATE_DATE:

                //instagram_business
            case GRAPH_KEY_KPI_IMPRESSION_PROFIL_DATE:
            case GRAPH_KEY_KPI_REACH_PROFIL_DATE:
            case GRAPH_KEY_KPI_AVG_REACH_DATE:
            case GRAPH_KEY_KPI_AVG_REACH_RATE_DATE:

            case GRAPH_KEY_KPI_AVG_ER_REACH_POST_DATE:
            case GRAPH_KEY_COMMS_RECEI_AVG_DATE:
            case GRAPH_KEY_LIKES_RECEI_AVG_DATE:
            case GRAPH_KEY_KPI_VIEWS_DATE:
            case GRAPH_KEY_KPI_AVG_VIEWS_DATE:
            case GRAPH_KEY_KPI_AVG_SAVES_DATE:
            case GRAPH_KEY_KPI_SAVES_DATE:

            case GRAPH_KEY_KPI_TOTAL_STORIES_DATE:
            case GRAPH_KEY_KPI_TOTAL_STORIES_PHOTOS_DATE:
            case GRAPH_KEY_KPI_TOTAL_STORIES_VIDEO_DATE:
            case GRAPH_KEY_KPI_AVG_STORIES_PER_DAY:
            case GRAPH_KEY_KPI_TOTAL_IMPRESSION:
            case GRAPH_KEY_KPI_AVG_IMPRESSION:
            case GRAPH_KEY_KPI_COMPL_RATE_PHOTOS:
            case GRAPH_KEY_KPI_COMPL_RATE_VIDEO:
            case GRAPH_KEY_KPI_AVG_COMPL_RATE:
            case GRAPH_KEY_KPI_TOTAL_REPLIES:
            case GRAPH_KEY_KPI_AVG_REPLIES:
            case GRAPH_KEY_KPI_AVG_REACH_STORIES_DATE:
            case GRAPH_KEY_KPI_AVG_REACH_RATE_STORIES_DATE:

                // Inflating with a null root means the layout's own root layout_ attributes are
                // not applied, and the returned view has no parent until the adapter adds it.
                v = mLi.inflate(R.layout.stats_view_kpi, null);
                // item.getKey() here is the same value as widgetKey, so the generic widget
                // receives the key that selected this case.
                WidgetKPIGeneric wKPI = new WidgetKPIGeneric(mContext, v, item.getKey(), item.getText(),period, mIdCompte, mIsCompetitor);
                wKPI.run();
                break;

            // Followings, likes-received and comments-received use the small line-chart KPI
            // layout. Each is built from the same five child views, and its label is set after
            // run().
            case GRAPH_KEY_KPI_FOLLOWINGS:
                v = mLi.inflate(R.layout.stats_view_kpi_chart, null);
                WidgetKPIFollowings wKPIFollowings = new WidgetKPIFollowings((KPILineChart) v.findViewById(R.id.block_chart), mContext, (TextViewCustom) v.findViewById(R.id.block_kpi_value), (TextViewCustom) v.findViewById(R.id.block_kpi_title_label), (ImageView) v.findViewById(R.id.block_kpi_title_picto));
                wKPIFollowings.run();
                wKPIFollowings.setBlockLabel(item.getText());
                break;
            case GRAPH_KEY_KPI_LIKES_RECEIVED:
                v = mLi.inflate(R.layout.stats_view_kpi_chart, null);
                WidgetKPILikesReceived wKPILikes = new WidgetKPILikesReceived((KPILineChart) v.findViewById(R.id.block_chart), mContext, (TextViewCustom) v.findViewById(R.id.block_kpi_value), (TextViewCustom) v.findViewById(R.id.block_kpi_title_label), (ImageView) v.findViewById(R.id.block_kpi_title_picto));
                wKPILikes.run();
                wKPILikes.setBlockLabel(item.getText());
                break;

            case GRAPH_KEY_KPI_COMMENTS_RECEIVED:
                v = mLi.inflate(R.layout.stats_view_kpi_chart, null);
                WidgetKPICommentsReceived wKPIComments = new WidgetKPICommentsReceived((KPILineChart) v.findViewById(R.id.block_chart), mContext, (TextViewCustom) v.findViewById(R.id.block_kpi_value), (TextViewCustom) v.findViewById(R.id.block_kpi_title_label), (ImageView) v.findViewById(R.id.block_kpi_title_picto));
                wKPIComments.run();
                wKPIComments.setBlockLabel(item.getText());
                break;

            // The competitor flag, account id and period are set on the widget before run(),
            // because run() is where the widget loads its list.
            case GRAPH_KEY_MOST_RECENT_MEDIA:

                v = mLi.inflate(R.layout.stats_view_most_recent, null);
                TextViewCustom title_text = (TextViewCustom) v.findViewById(R.id.mrm_title);
                // The title is held in a final local so the see-full listener can send it as the
                // "title" extra to the media list.
                final String titleStrMostRecentMedia = item.getText();
                title_text.setText(titleStrMostRecentMedia);
                WidgetMostRecentMedia widgetMostRecent = new WidgetMostRecentMedia(mContext, (RecyclerView) v.findViewById(R.id.recycler_media),(ProgressBar) v.findViewById(R.id.media_loader));
                widgetMostRecent.setIsCompetitor(mIsCompetitor);
                widgetMostRecent.setIdCompte(mIdCompte);
                widgetMostRecent.setPeriod(period);
                widgetMostRecent.run();

                ImageView seefull = (ImageView) v.findViewById(R.id.mostrecent_seefull);
                // Opening the full list forwards the title. In competitor mode it also forwards
                // "isCompetitor" as "1" and the account id as "idCompte", read from the fields
                // when clicked.
                seefull.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        Map<String,String>params = new HashMap<>();
                        params.put("title",titleStrMostRecentMedia);
                        if(mIsCompetitor){
                            params.put("isCompetitor","1");
                            params.put("idCompte",String.valueOf(mIdCompte));
                        }
                        // The router first tries the activity that Views.getActivity finds for the
                        // context. If that returns null, the context itself is cast to Activity.
                        // If that cast throws ClassCastException, the router is built from the
                        // plain context instead.
                        Router router = null;
                        try{
                            Activity activity = Views.getActivity(v2.getContext());
                            if(activity == null) {
                                activity = (Activity) v2.getContext();
                            }
                            router = new Router(activity);
                        }catch(ClassCastException ce){
                            router = new Router(v2.getContext());
                        }
                        router.changeActivity(MediaRecyclerActivity.class, params);
                    }
                });
                // This layout draws its own title in mrm_title, so the adapter's setAddTitle is
                // switched off for this block.
                adapter.setAddTitle(false);
                break;

            // The recent-stories block mirrors the recent-media block. Only the widget class and
            // the target activity, StoriesRecyclerActivity, differ.
            case GRAPH_KEY_MOST_RECENT_STORIES:
                v = mLi.inflate(R.layout.stats_view_most_recent, null);
                TextViewCustom title_text2 = (TextViewCustom) v.findViewById(R.id.mrm_title);
                String titleStrMostRecentStorie = item.getText();
                title_text2.setText(titleStrMostRecentStorie);
                WidgetMostRecentStories widgetMostRecentStories = new WidgetMostRecentStories(mContext, (RecyclerView) v.findViewById(R.id.recycler_media),(ProgressBar) v.findViewById(R.id.media_loader));
                widgetMostRecentStories.setIsCompetitor(mIsCompetitor);
                widgetMostRecentStories.setIdCompte(mIdCompte);
                widgetMostRecentStories.setPeriod(period);
                widgetMostRecentStories.run();
                ImageView seeFullStories = (ImageView) v.findViewById(R.id.mostrecent_seefull);
                seeFullStories.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        Map<String,String>params = new HashMap<>();
                        params.put("title",titleStrMostRecentStorie);
                        if(mIsCompetitor){
                            params.put("isCompetitor","1");
                            params.put("idCompte",String.valueOf(mIdCompte));
                        }
                        Router router = null;
                        try{
                            Activity activity = Views.getActivity(v2.getContext());
                            if(activity == null) {
                                activity = (Activity) v2.getContext();
                            }
                            router = new Router(activity);
                        }catch(ClassCastException ce){
                            router = new Router(v2.getContext());
                        }
                        router.changeActivity(StoriesRecyclerActivity.class, params);
                    }
                });
                adapter.setAddTitle(false);
                break;

            // The follower-growth line chart hides its period label. It also hands the chart,
            // title and evolution views to the widget together with the competitor settings.
            case GRAPH_KEY_FOLLOWERS_GROWTH:
                v = mLi.inflate(R.layout.stats_view_linechart, null);
                if(mIsCompetitor)
                    adapter.setAddTitle(false);

                LineChart followerGrowthChart = (LineChart) v.findViewById(R.id.block_chart);
                TextViewCustom followerGrowthEvol = (TextViewCustom) v.findViewById(R.id.evol);
                TextViewCustom followerGrowthTitle = (TextViewCustom) v.findViewById(R.id.title);
                v.findViewById(R.id.period).setVisibility(View.GONE);
                WidgetFollowerGrowth widgetFrGrowth = new WidgetFollowerGrowth(mContext, followerGrowthChart, item.getText(), followerGrowthTitle, followerGrowthEvol);
                widgetFrGrowth.setIsCompetitor(mIsCompetitor);
                widgetFrGrowth.setIdCompte(mIdCompte);
                widgetFrGrowth.setPeriod(period);
                widgetFrGrowth.run();

                final LinearLayout wrapperGG = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperGG.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {

                        Map<String,String>params = new HashMap<>();
                        // This literal equals GRAPH_KEY_FOLLOWERS_GROWTH, which is the value
                        // GraphDetailActivity receives.
                        params.put("graph", "Follower_growth");
                        if(mIsCompetitor)
                            params.put("idCompet",String.valueOf(mIdCompte));
                        // These chart listeners cast the clicked view's context straight to
                        // Activity, without the fallback the see-full buttons use. They depend on
                        // the block living in an Activity context.
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);
                    }
                });
                adapter.setAddTitle(false);
                break;

            // Followings growth gets only the period and no competitor settings. It does not call
            // setAddTitle(false), so the adapter's own title handling is left as it is.
            case GRAPH_KEY_FOLLOWINGS_GROWTH:
                v = mLi.inflate(R.layout.stats_view_linechart, null);

                LineChart followingsGrowthChart = (LineChart) v.findViewById(R.id.block_chart);
                TextViewCustom followingsGrowthEvol = (TextViewCustom) v.findViewById(R.id.evol);
                TextViewCustom followingsGrowthTitle = (TextViewCustom) v.findViewById(R.id.title);
                v.findViewById(R.id.period).setVisibility(View.GONE);
                WidgetFollowingGrowth widgetFollowingGrowth = new WidgetFollowingGrowth(mContext, followingsGrowthChart, item.getText(), followingsGrowthTitle, followingsGrowthEvol);
                widgetFollowingGrowth.setPeriod(period);
                widgetFollowingGrowth.run();

                final LinearLayout wrapperFG = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperFG.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {

                        Map<String,String>params = new HashMap<>();
                        params.put("graph", "Followings_growth");
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);
                    }
                });
                break;

            // Gained/lost followers uses the bar chart layout. The title view is passed to the
            // widget and then hidden after run().
            case GRAPH_KEY_GAIN_LOST_FOLLOWER:
                v = mLi.inflate(R.layout.stats_view_barchart, null);
                StackedBarChart barChart = (StackedBarChart) v.findViewById(R.id.block_chart);
                TextViewCustom title = (TextViewCustom) v.findViewById(R.id.title);
                v.findViewById(R.id.period).setVisibility(View.GONE);
                WidgetFollowerGainLost widgetGainLost = new WidgetFollowerGainLost(mContext, barChart, item.getText(), title);
                widgetGainLost.setPeriod(period);
                widgetGainLost.run();
                title.setVisibility(View.GONE);
                RelativeLayout r = (RelativeLayout) v.findViewById(R.id.stats_mainlayout);
                // Only the top padding is cleared. Left, right and bottom keep the values from the
                // layout, which closes the gap left by the hidden title.
                r.setPadding(r.getPaddingLeft(),0,r.getPaddingRight(),r.getPaddingBottom());

                final LinearLayout wrapperGainLost = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperGainLost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {

                        Map<String,String>params = new HashMap<>();
                        params.put("graph", "Gained_lost_followers");
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);
                    }
                });
                break;

            // The gained, lost and growth KPI blocks take the period in their constructor rather
            // than through a setter. Their label is set after run(), as in the other KPI blocks.
            case GRAPH_KEY_GAINED_FR_DATE:
                v = mLi.inflate(R.layout.stats_view_kpi_evol, null);
                WidgetKPIGainedFollowers widgetGainedFr = new WidgetKPIGainedFollowers((TextViewCustom)v.findViewById(R.id.evol),(ImageView)v.findViewById(R.id.pictoEvol),mContext,(TextViewCustom) v.findViewById(R.id.block_kpi_value), (TextViewCustom)  v.findViewById(R.id.block_kpi_title_label), (ImageView)  v.findViewById(R.id.block_kpi_title_picto),period);
                widgetGainedFr.run();
                widgetGainedFr.setBlockLabel(item.getText());
                break;

            case GRAPH_KEY_LOST_FR_DATE:
                v = mLi.inflate(R.layout.stats_view_kpi_evol, null);
                WidgetKPILostFollowers widgetKPILostFollowers= new WidgetKPILostFollowers((TextViewCustom)v.findViewById(R.id.evol),(ImageView)v.findViewById(R.id.pictoEvol),mContext,(TextViewCustom) v.findViewById(R.id.block_kpi_value), (TextViewCustom)  v.findViewById(R.id.block_kpi_title_label), (ImageView)  v.findViewById(R.id.block_kpi_title_picto),period);
                widgetKPILostFollowers.run();
                widgetKPILostFollowers.setBlockLabel(item.getText());
                break;

            case GRAPH_KEY_FR_GROWTH_DATE:
                v = mLi.inflate(R.layout.stats_view_kpi_evol, null);
                WidgetKPIFollowersGrowth widgetKPIFrGrowth = new WidgetKPIFollowersGrowth((TextViewCustom)v.findViewById(R.id.evol),(ImageView)v.findViewById(R.id.pictoEvol),mContext,(TextViewCustom) v.findViewById(R.id.block_kpi_value), (TextViewCustom)  v.findViewById(R.id.block_kpi_title_label), (ImageView)  v.findViewById(R.id.block_kpi_title_picto),period);
                widgetKPIFrGrowth.run();
                widgetKPIFrGrowth.setBlockLabel(item.getText());
                break;

            // The community-structure layout carries a bar chart, a progress bar and two text
            // lines, all handed to one widget.
            case GRAPH_KEY_COMMUNITY_STRUCTURE:
                v = mLi.inflate(R.layout.stats_view_community_structure, null);
                StackedBarChartDetail barChart2 = (StackedBarChartDetail) v.findViewById(R.id.block_chart);
                TextViewCustom title22 = (TextViewCustom) v.findViewById(R.id.title);
                title22.setText(item.getText());
                ProgressBar progressBar  = (ProgressBar) v.findViewById(R.id.progress);
                // The progress bar starts at the midpoint, 50 of a maximum of 100, until the
                // widget changes it.
                progressBar.setMax(100);
                progressBar.setProgress(50);
                TextViewCustom progressText = (TextViewCustom) v.findViewById(R.id.text);
                TextViewCustom progressText2 = (TextViewCustom) v.findViewById(R.id.text2);
                WidgetCommunityStructure widgetCoStructure = new WidgetCommunityStructure(mContext, barChart2, item.getText(), title22, progressBar, progressText, progressText2);
                widgetCoStructure.run();

                final LinearLayout wrapperCS = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperCS.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {

                        Map<String,String>params = new HashMap<>();
                        params.put("graph", "Community_structure");
                        Router router = null;
                        try{
                            Activity activity = Views.getActivity(v2.getContext());
                            if(activity == null) {
                                activity = (Activity) v2.getContext();
                            }
                            router = new Router(activity);
                        }catch(ClassCastException ce){
                            router = new Router(v2.getContext());
                        }
                        router.changeActivity(GraphDetailActivity.class, params);

                    }
                });
                adapter.setAddTitle(false);
                break;

            // Follower location shows a second subtitle and uses mrm_title for the item label.
            case GRAPH_KEY_FOLLOWER_LOCATION:
                v = mLi.inflate(R.layout.stats_view_fr_location, null);
                v.findViewById(R.id.subtitle2).setVisibility(View.VISIBLE);
                TextViewCustom followerLocationTitle = (TextViewCustom) v.findViewById(R.id.mrm_title);
                followerLocationTitle.setText(item.getText());

                final WidgetFollowerLocation wFrLoc = new WidgetFollowerLocation(mContext, v);
                wFrLoc.run();
                ImageView seeFull = (ImageView) v.findViewById(R.id.seefull);
                seeFull.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        Router router = null;
                        try{
                            Activity activity = Views.getActivity(v2.getContext());
                            if(activity == null) {
                                activity = (Activity) v2.getContext();
                            }
                            router = new Router(activity);
                        }catch(ClassCastException ce){
                            router = new Router(v2.getContext());
                        }
                        Map<String, String> params = new HashMap<>();
                        // The country is read from the widget when clicked, so the full list opens
                        // on whatever country the widget holds at that moment.
                        params.put("c", wFrLoc.getCountry());
                        router.changeActivity(FollowersLocationActivity.class, params);
                    }
                });
                adapter.setAddTitle(false);
                break;

            // The cities block reuses the location layout. It replaces the title text with the
            // cities string and keeps the item label in mrm_title.
            case GRAPH_KEY_FOLLOWER_CITIES:
                v = mLi.inflate(R.layout.stats_view_fr_location, null);
                v.findViewById(R.id.subtitle2).setVisibility(View.VISIBLE);
                TextViewCustom citiesTitle = (TextViewCustom) v.findViewById(R.id.title);
                citiesTitle.setText(mContext.getString(R.string.cities));
                TextViewCustom followerCitiesTitle = (TextViewCustom) v.findViewById(R.id.mrm_title);
                followerCitiesTitle.setText(item.getText());
                WidgetFollowerLocationCities widgetCity = new WidgetFollowerLocationCities(mContext, v);
                widgetCity.run();

                ImageView seeFullCityButton = (ImageView) v.findViewById(R.id.seefull);
                seeFullCityButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        Router router = null;
                        try{
                            Activity activity = Views.getActivity(v2.getContext());
                            if(activity == null) {
                                activity = (Activity) v2.getContext();
                            }
                            router = new Router(activity);
                        }catch(ClassCastException ce){
                            router = new Router(v2.getContext());
                        }
                        Map<String, String> params = new HashMap<>();
                        // The cities list is opened with an empty "c" and with "cities" set to
                        // "1", instead of a country code.
                        params.put("c", "");
                        params.put("cities", "1");
                        router.changeActivity(FollowersLocationActivity.class, params);
                    }
                });
                adapter.setAddTitle(false);
                break;

            // The like-history chart hides both the period label and the evolution text. The
            // evolution view is still passed to the widget.
            case GRAPH_KEY_LIKE_HISTORY:
                v = mLi.inflate(R.layout.stats_view_linechart, null);
                LineChart likeHistoryChart = (LineChart) v.findViewById(R.id.block_chart);
                ((TextViewCustom) v.findViewById(R.id.period)).setVisibility(View.GONE);
                TextViewCustom titleLH = (TextViewCustom) v.findViewById(R.id.title);
                TextViewCustom evolLH = (TextViewCustom) v.findViewById(R.id.evol);
                evolLH.setVisibility(View.GONE);
                WidgetLikeHistory widgetLikeHistory = new WidgetLikeHistory(mContext, likeHistoryChart, item.getText(), titleLH, evolLH);
                widgetLikeHistory.setPeriod(period);
                widgetLikeHistory.run();

                final LinearLayout wrapperLH = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperLH.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {

                        Map<String,String>params = new HashMap<>();
                        params.put("graph", "Like_history");
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);
                    }
                });
                break;

            // Comment history follows the same steps as like history, with its own widget and the
            // "Comment_history" detail key.
            case GRAPH_KEY_COMMENT_HISTORY:
                v = mLi.inflate(R.layout.stats_view_linechart, null);
                LineChart commentHistory = (LineChart) v.findViewById(R.id.block_chart);
                ((TextViewCustom) v.findViewById(R.id.period)).setVisibility(View.GONE);
                TextViewCustom titleCH = (TextViewCustom) v.findViewById(R.id.title);
                TextViewCustom evolCH = (TextViewCustom) v.findViewById(R.id.evol);
                evolCH.setVisibility(View.GONE);
                WidgetCommentHistory widgetCommentHistory = new WidgetCommentHistory(mContext, commentHistory, item.getText(), titleCH, evolCH);
                widgetCommentHistory.setPeriod(period);
                widgetCommentHistory.run();

                final LinearLayout wrapperCH = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperCH.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {

                        Map<String,String>params = new HashMap<>();
                        params.put("graph", "Comment_history");
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);
                    }
                });
                break;

            // This case uses the V2 best-time view with detail clicks enabled and the caller's
            // period. The legend is shown only when the layout contains one, hence the null check.
            case GRAPH_KEY_BEST_TIME_TO_POST:
                v = mLi.inflate(R.layout.stats_view_best_time_v2, null);
                BestTimeV2View viewBestPost = (BestTimeV2View) v.findViewById(R.id.besttime);
                viewBestPost.setClickDetail(true);
                WidgetBestTimeToPost wBestPost = new WidgetBestTimeToPost(mContext, viewBestPost, (TextViewCustom) v.findViewById(R.id.text));
                wBestPost.setPeriod(period);
                LinearLayout wrapperBLegend = (LinearLayout) v.findViewById(R.id.legend);
                if(wrapperBLegend != null)
                    wrapperBLegend.setVisibility(View.VISIBLE);
                wBestPost.setIsCompetitor(mIsCompetitor);
                wBestPost.setIdCompte(mIdCompte);
                wBestPost.run();
                break;


            // Posting habits always uses PERIOD_30D, for both the label and the widget, whatever
            // period the caller passed. It uses the older BestTimeView, which is shown in blue and
            // made non-clickable.
            case GRAPH_KEY_POSTING_HABITS:
                v = mLi.inflate(R.layout.stats_view_best_time, null);
                BestTimeView viewPostingHabit = (BestTimeView) v.findViewById(R.id.besttime);
                WidgetBestTimeToPost wBestPostingHabit = new WidgetBestTimeToPost(mContext, viewPostingHabit, (TextViewCustom) v.findViewById(R.id.text));
                ((TextViewCustom)v.findViewById(R.id.period)).setText(getPeriodText(mContext, PERIOD_30D));
                v.findViewById(R.id.period).setVisibility(View.VISIBLE);
                wBestPostingHabit.setPeriod(PERIOD_30D);
                viewPostingHabit.setIsColorBlue(true);
                viewPostingHabit.setClickable(false);
                wBestPostingHabit.setIsCompetitor(mIsCompetitor);
                wBestPostingHabit.setIdCompte(mIdCompte);
                wBestPostingHabit.run();
                break;

            // The filter-impact blocks make block_title visible and put the item label in the
            // title. The likes and comments variants differ only in widget class and detail key.
            case GRAPH_KEY_FILTER_IMPACT_LIKES:

                v = mLi.inflate(R.layout.stats_view_barchart, null);
                StackedBarChart filterImpactGraph = (StackedBarChart) v.findViewById(R.id.block_chart);
                ((TextViewCustom) v.findViewById(R.id.title)).setText(item.getText());
                ((TextViewCustom) v.findViewById(R.id.period)).setVisibility(View.GONE);
                v.findViewById(R.id.block_title).setVisibility(View.VISIBLE);
                WidgetFilterImpactLikes wFImpactL= new WidgetFilterImpactLikes(mContext, filterImpactGraph);
                wFImpactL.setPeriod(period);
                wFImpactL.run();

                final LinearLayout wrapperFilterLikes = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperFilterLikes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {

                        Map<String,String>params = new HashMap<>();
                        params.put("graph", "Filter_impact_Likes");
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);

                    }
                });
                break;

            case GRAPH_KEY_FILTER_IMPACT_COMMS:

                v = mLi.inflate(R.layout.stats_view_barchart, null);
                StackedBarChart filterImpactGraphC = (StackedBarChart) v.findViewById(R.id.block_chart);
                ((TextViewCustom) v.findViewById(R.id.title)).setText(item.getText());
                ((TextViewCustom) v.findViewById(R.id.period)).setVisibility(View.GONE);
                v.findViewById(R.id.block_title).setVisibility(View.VISIBLE);
                WidgetFilterImpactComments wFImpactCommentGraph= new WidgetFilterImpactComments(mContext, filterImpactGraphC);
                wFImpactCommentGraph.setPeriod(period);
                wFImpactCommentGraph.run();

                final LinearLayout wrapperFilterComment = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperFilterComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {

                        Map<String,String>params = new HashMap<>();
                        params.put("graph", "Filter_impact_Comments");
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);

                    }
                });

                break;

            // All nine "most" media keys share one list layout and WidgetMostActionMedia. The
            // widget receives the key, which selects the ranking.
            case GRAPH_KEY_MOST_COMM_MEDIA:
            case GRAPH_KEY_MOST_LIKED_MEDIA:
            case GRAPH_KEY_MOST_VIEWED_MEDIA:
            case GRAPH_KEY_MOST_SAVED_MEDIA:
            case GRAPH_KEY_MOST_REACHED_MEDIA:
            case GRAPH_KEY_MOST_IMPRESSIONS_MEDIA:
            case GRAPH_KEY_MOST_ENGAGING_MEDIA:
            case GRAPH_KEY_MOST_LOVE_RATE:
            case GRAPH_KEY_MOST_TALK_RATE:
                v = mLi.inflate(R.layout.stats_view_most_recent, null);
                TextViewCustom title_texts = (TextViewCustom) v.findViewById(R.id.mrm_title);
                final String titleStrMostMedia = item.getText();
                title_texts.setText(titleStrMostMedia);
                TextViewCustom periodTexts = (TextViewCustom) v.findViewById(R.id.stats_block_date_custom_text);
                periodTexts.setText(getPeriodText(mContext, period));
                // The period text is filled with the period label and then hidden, so the label is
                // set but not shown.
                periodTexts.setVisibility(View.GONE);
                WidgetMostActionMedia widgetMostMedia = new WidgetMostActionMedia(mContext, item.getKey(),(RecyclerView) v.findViewById(R.id.recycler_media),(ProgressBar) v.findViewById(R.id.media_loader), period, (TextViewCustom) v.findViewById(R.id.no_data));
                widgetMostMedia.setIsCompetitor(mIsCompetitor);
                widgetMostMedia.setIdCompte(mIdCompte);
                widgetMostMedia.run();

                // The clock icon stays visible only in competitor mode.
                if(!mIsCompetitor){
                    ((ImageView) v.findViewById(R.id.most_clock)).setVisibility(View.GONE);
                }

                ImageView seefullHistory = (ImageView) v.findViewById(R.id.mostrecent_seefull);
                seefullHistory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        Map<String,String>params = new HashMap<>();
                        params.put("title",titleStrMostMedia);
                        params.put("period",period);
                        // The default plus the inner switch leave code equal to item.getKey() for
                        // each of the nine outer keys. Most-liked reaches this through the default
                        // value rather than a case.
                        String code = GRAPH_KEY_MOST_LIKED_MEDIA;
                        switch(item.getKey()){

                            case GRAPH_KEY_MOST_COMM_MEDIA:
                                code = GRAPH_KEY_MOST_COMM_MEDIA;
                                break;
                            case GRAPH_KEY_MOST_ENGAGING_MEDIA:
                                code = GRAPH_KEY_MOST_ENGAGING_MEDIA;
                                break;
                            case GRAPH_KEY_MOST_TALK_RATE:
                                code = GRAPH_KEY_MOST_TALK_RATE;
                                break;
                            case GRAPH_KEY_MOST_LOVE_RATE:
                                code = GRAPH_KEY_MOST_LOVE_RATE;
                                break;
                            case GRAPH_KEY_MOST_VIEWED_MEDIA:
                                code = GRAPH_KEY_MOST_VIEWED_MEDIA;
                                break;
                            case GRAPH_KEY_MOST_SAVED_MEDIA:
                                code = GRAPH_KEY_MOST_SAVED_MEDIA;
                                break;
                            case GRAPH_KEY_MOST_IMPRESSIONS_MEDIA:
                                code = GRAPH_KEY_MOST_IMPRESSIONS_MEDIA;
                                break;
                            case GRAPH_KEY_MOST_REACHED_MEDIA:
                                code = GRAPH_KEY_MOST_REACHED_MEDIA;
                                break;
                        }
                        params.put("code",code);
                        if(mIsCompetitor){
                            params.put("isCompetitor","1");
                            params.put("idCompte", String.valueOf(mIdCompte));
                        }
                        Router router = null;
                        try{
                            Activity activity = Views.getActivity(v2.getContext());
                            if(activity == null) {
                                activity = (Activity) v2.getContext();
                            }
                            router = new Router(activity);
                        }catch(ClassCastException ce){
                            router = new Router(v2.getContext());
                        }
                        router.changeActivity(MediaRecyclerActivity.class, params);
                    }
                });
                adapter.setAddTitle(false);
                break;


            // Post history hands an image, a text, an evolution text and a line chart to
            // WidgetPostHistory, then makes the chart wrapper open the "Post_history" detail.
            case GRAPH_KEY_POST_HISTORY:
                v = mLi.inflate(R.layout.stats_view_post_history, null);

                LineChart postHistoryChart = (LineChart) v.findViewById(R.id.block_chart);
                WidgetPostHistory wPostHistory = new WidgetPostHistory(mContext,(ImageView) v.findViewById(R.id.image),(TextViewCustom) v.findViewById(R.id.text),(TextViewCustom) v.findViewById(R.id.evol) , postHistoryChart);
                wPostHistory.setPeriod(period);
                wPostHistory.run();

                final LinearLayout wrapperPH = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperPH.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {

                        Map<String,String>params = new HashMap<>();
                        params.put("graph", "Post_history");
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);

                    }
                });
                break;

            // The three post-distribution keys share one bar chart. Only the granularity string
            // given to the widget changes, and the detail view receives the original key.
            case GRAPH_KEY_POST_DISTRIBUTION_M:
            case GRAPH_KEY_POST_DISTRIBUTION_W:
            case GRAPH_KEY_POST_DISTRIBUTION_Y:
                v = mLi.inflate(R.layout.stats_view_barchart, null);
                // Yearly is the starting value, so the year key needs no assignment. For example,
                // the month key becomes "Monthly" and the week key "Weekly".
                String postDistribPeriod = PERIOD_YEARLY;
                switch(item.getKey()){

                    case GRAPH_KEY_POST_DISTRIBUTION_Y:
                        break;
                    case GRAPH_KEY_POST_DISTRIBUTION_M:
                        postDistribPeriod = PERIOD_MONTHLY;
                        break;
                    case GRAPH_KEY_POST_DISTRIBUTION_W:
                        postDistribPeriod = PERIOD_WEEKLY;
                        break;
                }
                StackedBarChart postDistributionChart = (StackedBarChart) v.findViewById(R.id.block_chart);
                ((TextViewCustom) v.findViewById(R.id.title)).setText(item.getText());
                ((TextViewCustom) v.findViewById(R.id.period)).setVisibility(View.GONE);
                v.findViewById(R.id.block_title).setVisibility(View.VISIBLE);
                v.findViewById(R.id.subtitle).setVisibility(View.VISIBLE);
                WidgetPostDistribution wPostDistribution= new WidgetPostDistribution(mContext, postDistributionChart, postDistribPeriod);
                wPostDistribution.run();

                final LinearLayout wrapperPDS = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperPDS.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {

                        Map<String,String> params = new HashMap<>();
                        params.put("graph", item.getKey());
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);

                    }
                });

                break;

            // Filter usage hides both title and period in the bar-chart layout and relies on the
            // adapter for its heading.
            case GRAPH_KEY_FILTER_USAGE:

                v = mLi.inflate(R.layout.stats_view_barchart, null);
                StackedBarChart filterUsageGraph = (StackedBarChart) v.findViewById(R.id.block_chart);
                ((TextViewCustom) v.findViewById(R.id.title)).setVisibility(View.GONE);
                ((TextViewCustom) v.findViewById(R.id.period)).setVisibility(View.GONE);
                WidgetFilterUsage wFUsage= new WidgetFilterUsage(mContext, filterUsageGraph);
                wFUsage.setPeriod(period);
                wFUsage.run();

                final LinearLayout wrapperFilterUsage = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperFilterUsage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {

                        Map<String,String>params = new HashMap<>();
                        params.put("graph", "Filter_usage");
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);

                    }
                });
                break;

            // Tag usage fills a RecyclerView through run(recyclerView) with a limit of 5 rows. It
            // then reads getTotal() to decide what else to show.
            case GRAPH_KEY_TAG_USAGE:
                v = mLi.inflate(R.layout.stats_view_recycler_view, null);
                WidgetTagUsage wTagUsage = new WidgetTagUsage(mContext);
                wTagUsage.setPeriod(period);
                wTagUsage.setLimit(5);
                wTagUsage.run((RecyclerView)v.findViewById(R.id.recyclerview));
                adapter.setAddTitle(false);
                v.findViewById(R.id.block_title).setVisibility(View.VISIBLE);
                ((TextViewCustom) v.findViewById(R.id.title)).setText(item.getText());

                // With a total above the limit, for example 12, the see-full button appears. With
                // a total of 0 or less, the list is hidden and error_msg is shown. A total from 1
                // to 5 leaves the layout as inflated.
                if (wTagUsage.getTotal() > 5)
                {
                    v.findViewById(R.id.seefull).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.seefull).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Router router = null;
                            try{
                                Activity activity = Views.getActivity(v.getContext());
                                if(activity == null) {
                                    activity = (Activity) v.getContext();
                                }
                                router = new Router(activity);
                            }catch(ClassCastException ce){
                                router = new Router(v.getContext());
                            }
                            HashMap<String, String> params = new HashMap<>();
                            // The full tag list gets the same period as this block so both show
                            // the same range.
                            params.put("period", period);

                            router.changeActivity(TagUsageActivity.class, params);

                        }
                    });
                }else if (wTagUsage.getTotal() <=0)
                {
                    v.findViewById(R.id.recyclerview).setVisibility(View.GONE);
                    v.findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
                }
                break;

            // Post density by day and by hour share one bar chart. The hour key sets isHour, and
            // the detail view receives the original key.
            case GRAPH_KEY_POST_DENSITY_D:
            case GRAPH_KEY_POST_DENSITY_H:

                v = mLi.inflate(R.layout.stats_view_barchart, null);
                StackedBarChart postDensityChart = (StackedBarChart) v.findViewById(R.id.block_chart);
                ((TextViewCustom) v.findViewById(R.id.title)).setText(item.getText());
                TextViewCustom periodPostDensity = (TextViewCustom)v.findViewById(R.id.period);
                // The period label is set to the three-month text and then hidden, while the
                // widget itself receives the caller's period.
                periodPostDensity.setText(getPeriodText(mContext, PERIOD_3M));
                periodPostDensity.setVisibility(View.GONE);
                v.findViewById(R.id.block_title).setVisibility(View.VISIBLE);
                final boolean isHour = (item.getKey().equals(StatsConfig.GRAPH_KEY_POST_DENSITY_H))? true:false;
                WidgetPostDensity wPostDensity = new WidgetPostDensity(mContext, postDensityChart, isHour);
                wPostDensity.setPeriod(period);
                wPostDensity.run();

                final LinearLayout wrapperPostDensityD = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperPostDensityD.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        Map<String,String>params = new HashMap<>();
                        params.put("graph", item.getKey());
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);

                    }
                });
                break;

            // The tag repartition widget takes the same four views as the geolocation widget plus
            // a third text line, text3.
            case GRAPH_KEY_TAG_REPARTITION:

                v = mLi.inflate(R.layout.stats_view_progress, null);
                final WidgetProgressTagRepartition wTagRepartition = new WidgetProgressTagRepartition(mContext, (TextViewCustom) v.findViewById(R.id.text), (TextViewCustom) v.findViewById(R.id.legend), (TextViewCustom) v.findViewById(R.id.text2), (ProgressBar) v.findViewById(R.id.progress), (TextViewCustom) v.findViewById(R.id.text3));
                wTagRepartition.setPeriod(period);
                wTagRepartition.run();
                break;


            case GRAPH_KEY_GEOLOCATION:

                v = mLi.inflate(R.layout.stats_view_progress, null);
                WidgetProgressGeolocation wGeolocation = new WidgetProgressGeolocation(mContext, (TextViewCustom) v.findViewById(R.id.text), (TextViewCustom) v.findViewById(R.id.legend), (TextViewCustom) v.findViewById(R.id.text2), (ProgressBar) v.findViewById(R.id.progress));
                wGeolocation.setPeriod(period);
                wGeolocation.run();
                break;

            // Hashtag growth calls getHash1().getIdIco() without a null check, so a current
            // hashtag must be set before this key is shown. Its period label is fixed to the
            // 30-day text, and the widget is not given a period.
            case GRAPH_KEY_HASH_GROWTH:
                v = mLi.inflate(R.layout.stats_view_linechart, null);
                LineChart hashGrowthChart = (LineChart) v.findViewById(R.id.block_chart);
                TextViewCustom hashGrowthTitle = (TextViewCustom) v.findViewById(R.id.title);

                TextViewCustom hashGrowthEvol = (TextViewCustom) v.findViewById(R.id.evol);
                TextViewCustom myPeriod = (TextViewCustom) v.findViewById(R.id.period);
                myPeriod.setText(getPeriodText(mContext, PERIOD_30D));
                WidgetHashtagGrowth widgetHashGrowth = new WidgetHashtagGrowth(mContext, IconosquareApplication.from(mContext).getHash1().getIdIco(),hashGrowthChart, item.getText(), hashGrowthTitle, hashGrowthEvol);
                widgetHashGrowth.run();

                final LinearLayout wrapperHG = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperHG.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        Map<String,String>params = new HashMap<>();
                        params.put("graph", "Hashtag_growth");
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);
                    }
                });
                adapter.setAddTitle(false);
                break;

            case GRAPH_KEY_HASH_GROWTH_POSTS:
            case GRAPH_KEY_HASH_GROWTH_PHOTOS:
            case GRAPH_KEY_HASH_GROWTH_VIDEOS:
            case GRAPH_KEY_HASH_GROWTH_CAROUSELS:
                v = mLi.inflate(R.layout.stats_view_linechart, null);
                LineChart hashGrowthChartm = (LineChart) v.findViewById(R.id.block_chart);
                TextViewCustom hashGrowthTitlem = (TextViewCustom) v.findViewById(R.id.title);
                TextViewCustom hashGrowthEvolm = (TextViewCustom) v.findViewById(R.id.evol);
                // The evolution text is hidden for the per-type growth charts, while the combined
                // hashtag growth chart above keeps it visible.
                hashGrowthEvolm.setVisibility(View.GONE);

                // myPeriod was declared in the previous case. Cases share one switch scope, so it
                // is assigned here instead of redeclared.
                myPeriod = (TextViewCustom) v.findViewById(R.id.period);
                myPeriod.setText(getPeriodText(mContext, PERIOD_30D));
                // Each media type gets its own widget class, and its title is the item label plus
                // a suffix; for example, the photos key yields label + " - Photos".
                switch (widgetKey)
                {
                    case GRAPH_KEY_HASH_GROWTH_POSTS:
                        new WidgetHashtagGrowthPosts(mContext, IconosquareApplication.from(mContext).getHash1().getIdIco(),hashGrowthChartm, item.getText() + " - Total", hashGrowthTitlem, hashGrowthEvolm).run();
                        break;
                    case GRAPH_KEY_HASH_GROWTH_PHOTOS:
                        new WidgetHashtagGrowthPhotos(mContext, IconosquareApplication.from(mContext).getHash1().getIdIco(),hashGrowthChartm, item.getText() + " - Photos", hashGrowthTitlem, hashGrowthEvolm).run();
                        break;
                    case GRAPH_KEY_HASH_GROWTH_VIDEOS:
                        new WidgetHashtagGrowthVideos(mContext, IconosquareApplication.from(mContext).getHash1().getIdIco(),hashGrowthChartm, item.getText() + " - Videos", hashGrowthTitlem, hashGrowthEvolm).run();
                        break;
                    case GRAPH_KEY_HASH_GROWTH_CAROUSELS:
                        new WidgetHashtagGrowthCarousels(mContext, IconosquareApplication.from(mContext).getHash1().getIdIco(),hashGrowthChartm, item.getText() + " - Carousels", hashGrowthTitlem, hashGrowthEvolm).run();
                        break;
                }

                final LinearLayout wrapperHGM = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperHGM.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        Map<String,String>params = new HashMap<>();
                        // Each "graph" value chosen here equals the widgetKey that selected the
                        // case, so the detail screen gets the same key.
                        switch (widgetKey)
                        {
                            case GRAPH_KEY_HASH_GROWTH_POSTS:
                                params.put("graph", "Hashtag_posts_growth");
                                break;
                            case GRAPH_KEY_HASH_GROWTH_PHOTOS:
                                params.put("graph", "Hashtag_photos_growth");
                                break;
                            case GRAPH_KEY_HASH_GROWTH_VIDEOS:
                                params.put("graph", "Hashtag_videos_growth");
                                break;
                            case GRAPH_KEY_HASH_GROWTH_CAROUSELS:
                                params.put("graph", "Hashtag_carousels_growth");
                                break;
                        }
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);
                    }
                });
                adapter.setAddTitle(false);
                break;

            // Hashtag location shows a clock icon that opens the period dialog, plus a visible
            // period label built from the caller's period.
            case GRAPH_KEY_HASH_LOCATION:
                v = mLi.inflate(R.layout.stats_view_fr_location, null);
                ((ImageView) v.findViewById(R.id.most_clock)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This dialog is the only place that uses tabName, groupStat and
                        // groupPosition. It gets the group id as a string, the adapter and the
                        // "hashtag" type.
                        new DialogPeriod(mContext, tabName, String.valueOf(groupStat.getId()), adapter, groupPosition, null, "hashtag");
                    }
                });
                ((ImageView) v.findViewById(R.id.most_clock)).setVisibility(View.VISIBLE);
                TextViewCustom location_period = (TextViewCustom) v.findViewById(R.id.stats_block_date_custom_text);
                location_period.setText(getPeriodText(mContext, period));
                v.findViewById(R.id.stats_block_date_custom_text).setVisibility(View.VISIBLE);
                TextViewCustom hashtagLocationTitle = (TextViewCustom) v.findViewById(R.id.mrm_title);
                hashtagLocationTitle.setText(item.getText());
                // When no hashtag is selected, id 0 is passed instead of calling getIdIco() on
                // null.
                WidgetHashtagLocation widgetHashLocation=new WidgetHashtagLocation(mContext, v, IconosquareApplication.from(mContext).getHash1() != null ? IconosquareApplication.from(mContext).getHash1().getIdIco() : 0, period);
                widgetHashLocation.run();

                ImageView seeFullButton = (ImageView) v.findViewById(R.id.seefull);
                seeFullButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        Router router = null;
                        try{
                            Activity activity = Views.getActivity(v2.getContext());
                            if(activity == null) {
                                activity = (Activity) v2.getContext();
                            }
                            router = new Router(activity);
                        }catch(ClassCastException ce){
                            router = new Router(v2.getContext());
                        }
                        HashMap<String, String> params = new HashMap<>();
                        // The hashtag id sent to the location screen follows the same rule, "0"
                        // when none is selected. It is read when the button is clicked.
                        params.put("hashId", IconosquareApplication.from(v2.getContext()).getHash1() != null ? String.valueOf(IconosquareApplication.from(v2.getContext()).getHash1().getIdIco()) : "0");
                        params.put("period", period);
                        router.changeActivity(HashtagLocationActivity.class, params);
                    }
                });
                adapter.setAddTitle(false);
                break;

            // Hashtag top media uses the most-recent list layout with a visible clock and period
            // label. Like hashtag location, it falls back to id 0 when no hashtag is set.
            case GRAPH_KEY_HASH_TOP_MEDIA:
                v = mLi.inflate(R.layout.stats_view_most_recent, null);

                ImageView most_clock = (ImageView) v.findViewById(R.id.most_clock);
                most_clock.setVisibility(View.VISIBLE);
                most_clock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogPeriod(mContext, tabName, String.valueOf(groupStat.getId()), adapter, groupPosition, null, "hashtag");
                    }
                });

                TextViewCustom dateEvolHashtagTopMedia = (TextViewCustom) v.findViewById(R.id.stats_block_date_custom_text);
                dateEvolHashtagTopMedia.setText(getPeriodText(mContext, period));
                dateEvolHashtagTopMedia.setVisibility(View.VISIBLE);
                TextViewCustom title_text4 = (TextViewCustom) v.findViewById(R.id.mrm_title);
                final String titleStrHashTopMedia = item.getText();
                title_text4.setText(titleStrHashTopMedia);
                WidgetHashtagTopMedia widgetHashTopMedia = new WidgetHashtagTopMedia(mContext, (RecyclerView) v.findViewById(R.id.recycler_media),(ProgressBar) v.findViewById(R.id.media_loader), (IconosquareApplication.from(mContext).getHash1() != null ? IconosquareApplication.from(mContext).getHash1().getIdIco() : 0), period);
                widgetHashTopMedia.run();

                ImageView seefullHT = (ImageView) v.findViewById(R.id.mostrecent_seefull);
                seefullHT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        Map<String,String>params = new HashMap<>();
                        params.put("title",titleStrHashTopMedia);
                        params.put("period", period);
                        // The id is read again when clicked, so it follows the hashtag selected at
                        // that time rather than the one used to fill the list.
                        params.put("hashId", String.valueOf((IconosquareApplication.from(mContext).getHash1() != null ? IconosquareApplication.from(mContext).getHash1().getIdIco() : 0)));
                        Router router = null;
                        try{
                            Activity activity = Views.getActivity(v2.getContext());
                            if(activity == null) {
                                activity = (Activity) v2.getContext();
                            }
                            router = new Router(activity);
                        }catch(ClassCastException ce){
                            router = new Router(v2.getContext());
                        }
                        router.changeActivity(HashtagMediaRecyclerActivity.class, params);
                    }
                });
                adapter.setAddTitle(false);
                break;

            case GRAPH_KEY_KPI_ENGAGEMENT_PROFIL_DATE:
                v = mLi.inflate(R.layout.stats_view_kpi_evol, null);
                WidgetKPIEngagementProfilDate widgetKPIEngagement = new WidgetKPIEngagementProfilDate((TextViewCustom)v.findViewById(R.id.evol),(ImageView)v.findViewById(R.id.pictoEvol),mContext,(TextViewCustom) v.findViewById(R.id.block_kpi_value), (TextViewCustom)  v.findViewById(R.id.block_kpi_title_label), (ImageView)  v.findViewById(R.id.block_kpi_title_picto),period);
                widgetKPIEngagement.run();
                widgetKPIEngagement.setBlockLabel(item.getText());
                break;

            // The literal equals GRAPH_KEY_REACHABILITY. This case shows section_text and fills
            // the RecyclerView with WidgetReachability, which gets no period.
            case "Reachability":
                v = mLi.inflate(R.layout.stats_view_recycler_view, null);
                v.findViewById(R.id.section_text).setVisibility(View.VISIBLE);
                WidgetReachability wReach = new WidgetReachability(mContext);
                wReach.run((RecyclerView) v.findViewById(R.id.recyclerview));
                break;

            // The pie-chart layout is resized, its loader hidden and the chart shown before run(),
            // so the widget draws into a visible view of the final height.
            case GRAPH_KEY_FOLLOWERS_ACTIVITY_PROFILE:

                v = mLi.inflate(R.layout.stats_view_piechart_loader, null);
                PieChart followersActivityProfileChart = (PieChart) v.findViewById(R.id.block_chart);
                //Access the RelativeLayout
                ViewGroup.LayoutParams p = ((RelativeLayout)v.findViewById(R.id.wrapper_graph)).getLayoutParams();
                // The same computed height goes on both the wrapper and the chart, keeping the
                // chart the same height as its wrapper.
                p.height = Views.convertDpToPx((int)mContext.getResources().getDimension(R.dimen.graph_height),mContext);
                ((RelativeLayout)v.findViewById(R.id.wrapper_graph)).setLayoutParams(p);

                //Access graph
                ViewGroup.LayoutParams paramsFollowersActivityProfile = followersActivityProfileChart.getLayoutParams();
                paramsFollowersActivityProfile.height = Views.convertDpToPx((int)mContext.getResources().getDimension(R.dimen.graph_height),mContext);
                followersActivityProfileChart.setLayoutParams(paramsFollowersActivityProfile);
                // invalidate() asks for a redraw after the layout params change.
                followersActivityProfileChart.invalidate();
                followersActivityProfileChart.setVisibility(View.VISIBLE);

                v.findViewById(R.id.loader).setVisibility(View.GONE);
                v.findViewById(R.id.period).setVisibility(View.GONE);
                v.findViewById(R.id.evol).setVisibility(View.GONE);
                v.findViewById(R.id.subtitle).setVisibility(View.VISIBLE);

                WidgetFollowersActivityProfile wActProfile= new WidgetFollowersActivityProfile(mContext, followersActivityProfileChart);
                wActProfile.run();
                break;

            // Followers ratio repeats the activity-profile steps with WidgetFollowersRatio. It has
            // no click listener.
            case GRAPH_KEY_FOLLOWERS_RATIO:

                v = mLi.inflate(R.layout.stats_view_piechart_loader, null);
                PieChart followersRatioChart = (PieChart) v.findViewById(R.id.block_chart);
                //Access the RelativeLayout
                ViewGroup.LayoutParams parampie = ((RelativeLayout)v.findViewById(R.id.wrapper_graph)).getLayoutParams();
                parampie.height = Views.convertDpToPx((int)mContext.getResources().getDimension(R.dimen.graph_height),mContext);
                ((RelativeLayout)v.findViewById(R.id.wrapper_graph)).setLayoutParams(parampie);

                //Access graph
                ViewGroup.LayoutParams paramsFollowersRatioChart = followersRatioChart.getLayoutParams();
                paramsFollowersRatioChart.height = Views.convertDpToPx((int)mContext.getResources().getDimension(R.dimen.graph_height),mContext);
                followersRatioChart.setLayoutParams(paramsFollowersRatioChart);
                followersRatioChart.invalidate();
                followersRatioChart.setVisibility(View.VISIBLE);

                v.findViewById(R.id.loader).setVisibility(View.GONE);
                v.findViewById(R.id.period).setVisibility(View.GONE);
                v.findViewById(R.id.evol).setVisibility(View.GONE);
                v.findViewById(R.id.subtitle).setVisibility(View.VISIBLE);

                WidgetFollowersRatio wRatio = new WidgetFollowersRatio(mContext, followersRatioChart);
                wRatio.run();
                break;

            // The language chart uses the half-height dimension for both wrapper and chart. Unlike
            // most charts, the click target is the RelativeLayout wrapper_graph.
            case GRAPH_KEY_FOLLOWERS_LANGUAGE:
                v = mLi.inflate(R.layout.stats_view_horizontalbarchart_loader, null);
                HorizontalStackedBarChart followersLanguageChart = (HorizontalStackedBarChart) v.findViewById(R.id.block_chart);
                ViewGroup.LayoutParams pfl = ((RelativeLayout)v.findViewById(R.id.wrapper_graph)).getLayoutParams();
                pfl.height = Views.convertDpToPx((int)mContext.getResources().getDimension(R.dimen.graph_height_demi),mContext);
                ((RelativeLayout)v.findViewById(R.id.wrapper_graph)).setLayoutParams(pfl);

                //Access graph
                ViewGroup.LayoutParams paramsFollowersLanguage = followersLanguageChart.getLayoutParams();
                paramsFollowersLanguage.height = Views.convertDpToPx((int)mContext.getResources().getDimension(R.dimen.graph_height_demi),mContext);
                followersLanguageChart.setLayoutParams(paramsFollowersLanguage);
                followersLanguageChart.invalidate();
                followersLanguageChart.setVisibility(View.VISIBLE);

                v.findViewById(R.id.loader).setVisibility(View.GONE);
                v.findViewById(R.id.period).setVisibility(View.GONE);
                v.findViewById(R.id.evol).setVisibility(View.GONE);
                v.findViewById(R.id.subtitle).setVisibility(View.VISIBLE);

                WidgetFollowersLanguage wLanguageChart = new WidgetFollowersLanguage(mContext, followersLanguageChart);
                wLanguageChart.run();
                final RelativeLayout wrapperLanguage = (RelativeLayout) v.findViewById(R.id.wrapper_graph);
                wrapperLanguage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {

                        Map<String,String>params = new HashMap<>();
                        params.put("graph", item.getKey());
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);

                    }
                });
                break;

            // The age chart keeps the layout's inflated heights. It adds a two-item legend built
            // here, women in pink and men in blue, after run().
            case GRAPH_KEY_FOLLOWERS_AGE:
                v = mLi.inflate(R.layout.stats_view_horizontalbarchart_loader, null);

                HorizontalStackedBarChart followersAgeChart = (HorizontalStackedBarChart) v.findViewById(R.id.block_chart);

                followersAgeChart.setVisibility(View.VISIBLE);

                v.findViewById(R.id.loader).setVisibility(View.GONE);
                v.findViewById(R.id.period).setVisibility(View.GONE);
                v.findViewById(R.id.evol).setVisibility(View.GONE);
                v.findViewById(R.id.subtitle).setVisibility(View.VISIBLE);

                WidgetFollowersAge wAgeChart = new WidgetFollowersAge(mContext, followersAgeChart);
                wAgeChart.run();

                ((LinearLayout) v.findViewById(R.id.wrapper_legend)).addView(new LegendItemView(mContext).setText(mContext.getString(R.string.women)).setColor(ContextCompat.getColor(mContext, R.color.v2bb_pink_main)));
                ((LinearLayout) v.findViewById(R.id.wrapper_legend)).addView(new LegendItemView(mContext).setText(mContext.getString(R.string.men)).setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_main)));

                final RelativeLayout wrapperAge = (RelativeLayout) v.findViewById(R.id.wrapper_graph);
                wrapperAge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {

                        Map<String,String>params = new HashMap<>();
                        params.put("graph", item.getKey());
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);

                    }
                });
                break;

            // Views history sets its period text to the 30-day label and hides it. The widget uses
            // the caller's period, and the evolution text stays hidden.
            case GRAPH_KEY_VIEWS_HISTORY:
                v = mLi.inflate(R.layout.stats_view_linechart, null);
                LineChart viewHistoryChart = (LineChart) v.findViewById(R.id.block_chart);
                TextViewCustom viewHistoryPeriod = (TextViewCustom) v.findViewById(R.id.period);
                viewHistoryPeriod.setText(mContext.getString(R.string.last_thirty_days));
                viewHistoryPeriod.setVisibility(View.GONE);
                TextViewCustom title_viewHistory = (TextViewCustom) v.findViewById(R.id.title);
                TextViewCustom evol_viewHistory = (TextViewCustom) v.findViewById(R.id.evol);
                evol_viewHistory.setVisibility(View.GONE);
                WidgetViewsHistory wViewsHistory = new WidgetViewsHistory(mContext, viewHistoryChart, item.getText(), title_viewHistory, evol_viewHistory);
                wViewsHistory.setPeriod(period);
                wViewsHistory.run();

                final LinearLayout wrapperVH = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperVH.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {

                        Map<String,String>params = new HashMap<>();
                        params.put("graph", item.getKey());
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);

                    }
                });
                break;


            // Saves history follows the views-history steps with WidgetSavesHistory. The detail
            // screen receives the item key.
            case GRAPH_KEY_SAVES_HISTORY:
                v = mLi.inflate(R.layout.stats_view_linechart, null);
                LineChart savesHistoryChart = (LineChart) v.findViewById(R.id.block_chart);
                TextViewCustom savesHistoryPeriod = (TextViewCustom) v.findViewById(R.id.period);
                savesHistoryPeriod.setText(mContext.getString(R.string.last_thirty_days));
                savesHistoryPeriod.setVisibility(View.GONE);
                TextViewCustom titleSaveHistory = (TextViewCustom) v.findViewById(R.id.title);
                TextViewCustom evolSaveHistory = (TextViewCustom) v.findViewById(R.id.evol);
                evolSaveHistory.setVisibility(View.GONE);
                WidgetSavesHistory widgetSaveHis = new WidgetSavesHistory(mContext, savesHistoryChart, item.getText(), titleSaveHistory, evolSaveHistory);
                widgetSaveHis.setPeriod(period);
                widgetSaveHis.run();
                final LinearLayout wrapperSH = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperSH.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        Map<String,String>params = new HashMap<>();
                        params.put("graph", item.getKey());
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);

                    }
                });
                break;


            // The reach-history legend lists reach in orange and impressions in purple. These
            // colours describe the widget's two lines.
            case GRAPH_KEY_REACH_HISTORY_IGB:
                v = mLi.inflate(R.layout.stats_view_linechart, null);
                LineChart graphReachHistory = (LineChart) v.findViewById(R.id.block_chart);
                TextViewCustom reachHistoryPeriod = (TextViewCustom) v.findViewById(R.id.period);
                reachHistoryPeriod.setText(mContext.getString(R.string.last_thirty_days));
                reachHistoryPeriod.setVisibility(View.GONE);
                TextViewCustom titleReachHistory = (TextViewCustom) v.findViewById(R.id.title);
                TextViewCustom evolReachHistory = (TextViewCustom) v.findViewById(R.id.evol);
                evolReachHistory.setVisibility(View.GONE);
                final LinearLayout wrapperRHB = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                WidgetReachHistory widgetReachHis = new WidgetReachHistory(mContext, graphReachHistory, item.getText(), titleReachHistory, evolReachHistory);
                widgetReachHis.setPeriod(period);
                widgetReachHis.run();
                v.findViewById(R.id.wrapper_legend).setVisibility(View.VISIBLE);
                ((LinearLayout) v.findViewById(R.id.wrapper_legend)).addView(new LegendItemView(mContext).setText(mContext.getString(R.string.reach)).setColor(ContextCompat.getColor(mContext, R.color.v2bb_orange_main)));
                ((LinearLayout) v.findViewById(R.id.wrapper_legend)).addView(new LegendItemView(mContext).setText(mContext.getString(R.string.traffic_impressions)).setColor(ContextCompat.getColor(mContext, R.color.v2bb_purple_main)));
                wrapperRHB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        Map<String,String>params = new HashMap<>();
                        params.put("graph", item.getKey());
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);

                    }
                });
                adapter.setAddTitle(false);
                break;

            // The average-reach-by-post-type bar chart shows its title. Its period text is filled
            // with the 30-day label but hidden.
            case GRAPH_KEY_AVG_REACH_POST_TYPE:
                v = mLi.inflate(R.layout.stats_view_barchart, null);
                StackedBarChart chartAvgReach = (StackedBarChart) v.findViewById(R.id.block_chart);
                ((TextViewCustom) v.findViewById(R.id.title)).setText(item.getText());
                v.findViewById(R.id.block_title).setVisibility(View.VISIBLE);
                TextViewCustom avgReachPeriod = (TextViewCustom)v.findViewById(R.id.period);
                avgReachPeriod.setText(getPeriodText(mContext, PERIOD_30D));
                avgReachPeriod.setVisibility(View.GONE);
                WidgetAvgReachPostType wAvgReachPostType = new WidgetAvgReachPostType(mContext, chartAvgReach);
                wAvgReachPostType.setPeriod(period);
                wAvgReachPostType.run();

                final LinearLayout wrapperPRP = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperPRP.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        Map<String,String>params = new HashMap<>();
                        params.put("graph", item.getKey());
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);

                    }
                });
                adapter.setAddTitle(false);
                break;

            // This widget builds and returns its own view from run(), so no layout is inflated
            // here.
            case GRAPH_KEY_FOLLOWERS_ONLINE:
                WidgetFollowersOnline wFollowersOnline = new WidgetFollowersOnline(mContext);
                wFollowersOnline.setPeriod(period);
                v = wFollowersOnline.run();
                break;

            // Four profile-activity histories share one line-chart widget. setKey tells it which
            // series to load.
            case GRAPH_KEY_PROFILE_VIEWS_HISTORY:
            case GRAPH_KEY_WEB_CLICKS_HISTORY:
            case GRAPH_KEY_EMAIL_CLICK_HISTORY:
            case GRAPH_KEY_GET_DIR_CLICKS_HISTORY:
                v = mLi.inflate(R.layout.stats_view_linechart, null);
                LineChart profileActivityChart = (LineChart) v.findViewById(R.id.block_chart);
                TextViewCustom profileActivityPeriod = (TextViewCustom) v.findViewById(R.id.period);
                profileActivityPeriod.setText(mContext.getString(R.string.last_thirty_days));
                profileActivityPeriod.setVisibility(View.GONE);
                TextViewCustom titleProfileActivity = (TextViewCustom) v.findViewById(R.id.title);
                TextViewCustom evolProfileActivity = (TextViewCustom) v.findViewById(R.id.evol);
                evolProfileActivity.setVisibility(View.GONE);
                WidgetProfileActivityReachHistory widgetProfileActivity = new WidgetProfileActivityReachHistory(mContext, profileActivityChart, item.getText(), titleProfileActivity, evolProfileActivity);
                widgetProfileActivity.setKey(item.getKey());
                widgetProfileActivity.setPeriod(period);
                widgetProfileActivity.run();

                final LinearLayout wrapperPAR = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperPAR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        Map<String,String>params = new HashMap<>();
                        params.put("graph", item.getKey());
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);
                    }
                });
                // Among the four, only the profile-views history turns off the adapter title.
                if(item.getKey().equals(GRAPH_KEY_PROFILE_VIEWS_HISTORY))
                    adapter.setAddTitle(false);
                break;

            // Stories history hides title and period. Its legend adds photo in dark blue and video
            // in light grey.
            case GRAPH_KEY_STORIES_HISTORY:

                v = mLi.inflate(R.layout.stats_view_barchart, null);
                StackedBarChart bar = (StackedBarChart) v.findViewById(R.id.block_chart);
                ((TextViewCustom) v.findViewById(R.id.title)).setVisibility(View.GONE);
                ((TextViewCustom) v.findViewById(R.id.period)).setVisibility(View.GONE);
                WidgetStoriesHistory widgetStoriesHistory = new WidgetStoriesHistory(mContext, bar);
                widgetStoriesHistory.setPeriod(period);
                widgetStoriesHistory.run();
                v.findViewById(R.id.wrapper_legend).setVisibility(View.VISIBLE);
                ((LinearLayout) v.findViewById(R.id.wrapper_legend)).addView(new LegendItemView(mContext).setText(mContext.getString(R.string.photo)).setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_dark)));
                ((LinearLayout) v.findViewById(R.id.wrapper_legend)).addView(new LegendItemView(mContext).setText(mContext.getString(R.string.video)).setColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter)));
                final LinearLayout wrapperSH2 = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperSH2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        Map<String,String> params = new HashMap<>();
                        params.put("graph", GRAPH_KEY_STORIES_HISTORY);
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);
                    }
                });

                break;

            // The stories-repartition block gets a white background and a visible legend, and its
            // subtitle is hidden, unlike the other pie-chart blocks. It has no click listener.
            case GRAPH_KEY_STORIES_REPARTITION:

                v = mLi.inflate(R.layout.stats_view_piechart_loader, null);
                v.setBackgroundColor(ContextCompat.getColor(mContext,R.color.colorWhite));
                PieChart storiesRepartitionChart = (PieChart) v.findViewById(R.id.block_chart);
                storiesRepartitionChart.setVisibility(View.VISIBLE);
                v.findViewById(R.id.loader).setVisibility(View.GONE);
                v.findViewById(R.id.period).setVisibility(View.GONE);
                v.findViewById(R.id.evol).setVisibility(View.GONE);
                v.findViewById(R.id.subtitle).setVisibility(View.GONE);
                v.findViewById(R.id.wrapper_legend).setVisibility(View.VISIBLE);
                ((LinearLayout) v.findViewById(R.id.wrapper_legend)).addView(new LegendItemView(mContext).setText(mContext.getString(R.string.photo)).setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_dark)));
                ((LinearLayout) v.findViewById(R.id.wrapper_legend)).addView(new LegendItemView(mContext).setText(mContext.getString(R.string.video)).setColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter)));

                WidgetStoriesRepartition widgetStoriesRepartition = new WidgetStoriesRepartition(mContext, storiesRepartitionChart);
                widgetStoriesRepartition.setPeriod(period);
                widgetStoriesRepartition.run();
                break;

            // Both the wrapper and the chart are set to the half-height dimension before the
            // widget runs. The wrapper then also takes the click that opens the detail.
            case GRAPH_KEY_STORIES_REACH_IMP_HISTORY:
                v = mLi.inflate(R.layout.stats_view_linechart, null);
                LineChart chartStoriesReachImpHis = (LineChart) v.findViewById(R.id.block_chart);
                TextViewCustom storiesReachImpPeriod = (TextViewCustom) v.findViewById(R.id.period);
                storiesReachImpPeriod.setText(mContext.getString(R.string.last_thirty_days));
                storiesReachImpPeriod.setVisibility(View.GONE);
                TextViewCustom titleStoriesReachImp = (TextViewCustom) v.findViewById(R.id.title);
                TextViewCustom evolStoriesReachImp = (TextViewCustom) v.findViewById(R.id.evol);
                evolStoriesReachImp.setVisibility(View.GONE);
                final LinearLayout wrapperSRI = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                ViewGroup.LayoutParams sri = wrapperSRI.getLayoutParams();
                sri.height = Views.convertDpToPx((int)mContext.getResources().getDimension(R.dimen.graph_height_demi),mContext);
                wrapperSRI.setLayoutParams(sri);

                ViewGroup.LayoutParams sriChart = chartStoriesReachImpHis.getLayoutParams();
                sriChart.height = Views.convertDpToPx((int)mContext.getResources().getDimension(R.dimen.graph_height_demi),mContext);
                chartStoriesReachImpHis.setLayoutParams(sriChart);
                chartStoriesReachImpHis.invalidate();

                WidgetStoriesReachImpHistory widgetStoriesReachImpHistory = new WidgetStoriesReachImpHistory(mContext, chartStoriesReachImpHis, item.getText(), titleStoriesReachImp, evolStoriesReachImp);
                widgetStoriesReachImpHistory.setPeriod(period);
                widgetStoriesReachImpHistory.run();
                v.findViewById(R.id.wrapper_legend).setVisibility(View.VISIBLE);
                ((LinearLayout) v.findViewById(R.id.wrapper_legend)).addView(new LegendItemView(mContext).setText(mContext.getString(R.string.strories_impressions)).setColor(ContextCompat.getColor(mContext, R.color.v2bb_purple_main)));
                ((LinearLayout) v.findViewById(R.id.wrapper_legend)).addView(new LegendItemView(mContext).setText(mContext.getString(R.string.strories_reach)).setColor(ContextCompat.getColor(mContext, R.color.v2bb_orange_main)));
                wrapperSRI.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        Map<String,String>params = new HashMap<>();
                        params.put("graph", item.getKey());
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);
                    }
                });
                adapter.setAddTitle(false);
                break;

            // The title is hidden first and then given the label, so the text is set but not
            // shown.
            case GRAPH_KEY_STORIES_REACH_IMP_REPARTITION:
                v = mLi.inflate(R.layout.stats_view_barchart, null);
                StackedBarChart storiesReachImpByTypeChart = (StackedBarChart) v.findViewById(R.id.block_chart);
                TextViewCustom stat_block_title = (TextViewCustom) v.findViewById(R.id.title);
                stat_block_title.setVisibility(View.GONE);
                stat_block_title.setText(item.getText());
                ((TextViewCustom) v.findViewById(R.id.period)).setVisibility(View.GONE);
                WidgetStoriesAvgReachImpByType wWidgetStoriesAvgReachImp = new WidgetStoriesAvgReachImpByType(mContext, storiesReachImpByTypeChart);
                wWidgetStoriesAvgReachImp.setPeriod(period);
                wWidgetStoriesAvgReachImp.run();
                v.findViewById(R.id.wrapper_legend).setVisibility(View.VISIBLE);
                ((LinearLayout) v.findViewById(R.id.wrapper_legend)).addView(new LegendItemView(mContext).setText(mContext.getString(R.string.strories_impressions)).setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_dark)));
                ((LinearLayout) v.findViewById(R.id.wrapper_legend)).addView(new LegendItemView(mContext).setText(mContext.getString(R.string.strories_reach)).setColor(ContextCompat.getColor(mContext, R.color.v2bb_orange_main)));
                final LinearLayout wrapperSRR = (LinearLayout) v.findViewById(R.id.wrapper_block_chart);
                wrapperSRR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        Map<String,String>params = new HashMap<>();
                        params.put("graph", item.getKey());
                        new Router((Activity) v2.getContext()).changeActivity(GraphDetailActivity.class, params);
                    }
                });
                break;

            // The stories best-time view opens the detail graph when the grid itself is clicked,
            // rather than through a wrapper.
            case GRAPH_KEY_STORIES_BTTP:
                v = mLi.inflate(R.layout.stats_view_best_time_v2, null);
                BestTimeV2View viewBestPostStories = (BestTimeV2View) v.findViewById(R.id.besttime);
                WidgetBestTimeToPostStories wBestPostStories = new WidgetBestTimeToPostStories(mContext, viewBestPostStories, (TextViewCustom) v.findViewById(R.id.text));
                wBestPostStories.setPeriod(period);
                viewBestPostStories.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Map<String, String> params = new HashMap<>();
                        params.put("graph", GRAPH_KEY_STORIES_BTTP);
                        new Router((Activity) view.getContext()).changeActivity(GraphDetailActivity.class, params);
                    }
                });
                LinearLayout wrapperB2Legend = (LinearLayout) v.findViewById(R.id.legend);
                if(wrapperB2Legend != null) {
                    wrapperB2Legend.setVisibility(View.VISIBLE);
                }
                wBestPostStories.setIsCompetitor(mIsCompetitor);
                wBestPostStories.setIdCompte(mIdCompte);
                wBestPostStories.run();
                break;

            default:
                // Unknown keys only log the label and key. v stays null, so callers must handle a
                // null view.
                Str.Log("No widget found for : ", item.getText() + " - " + item.getKey());
        }
        return v;
    }

    /**
     * Returns null for every graph key except the best-time-to-post key, which gets a one-element
     * list containing "T". Callers must treat null as "no exclusions".
     */
    public static ArrayList<String> getExcludedPeriodByGraph(String graphKey){

        ArrayList<String> periods = null;
        final int case1 = 0;
        int switch1 = -1;

        // The first switch maps the key to a case number and the second builds the list, so more
        // keys can share one list by mapping to the same number.
        switch (graphKey){

            case GRAPH_KEY_BEST_TIME_TO_POST:
                switch1 = case1;
                break;
        }

        switch (switch1){

            case case1:
                periods = new ArrayList<>();
                periods.add(PERIOD_T);
                break;
        }
        return periods;
    }

    /**
     * Only an exact, case-sensitive match on "Best time to post" gets the engagement-rate suffix.
     * Other titles come back unchanged, and a null title throws on equals.
     */
    public static String getBlockTitle(String title){

        if(title.equals("Best time to post")){
            title = title+" - Engagement rate";
        }
        return title;
    }

    /**
     * Unknown codes, including the granularity names, return an empty string. A null period throws
     * NullPointerException from the string switch.
     */
    public static String getPeriodText(Context context, String period){

        String sPeriod = "";

        switch(period){

            case PERIOD_THIS_MONTH:
                sPeriod = context.getResources().getString(R.string.thismonth);
                break;
            case PERIOD_LAST_MONTH:
                sPeriod = context.getResources().getString(R.string.lastmonth);
                break;
            // "LM" and "LW" have no constants here. "LM" gives the same label as lastmonth.
            case "LM":
                sPeriod = context.getResources().getString(R.string.lastmonth);
                break;
            case "LW":
                sPeriod = context.getResources().getString(R.string.lastweek);
                break;
            case PERIOD_3M:
                sPeriod = context.getResources().getString(R.string.last_three_month);
                break;
            case PERIOD_30D:
                sPeriod = context.getResources().getString(R.string.last_thirty_days);
                break;
            case PERIOD_M:
                sPeriod = context.getResources().getString(R.string.first_of_month);
                break;
            case PERIOD_7D:
                sPeriod = context.getResources().getString(R.string.last_seven_days);
                break;
            case PERIOD_W:
                sPeriod = context.getResources().getString(R.string.first_day_of_week);
                break;
            case PERIOD_Ye:
                sPeriod = context.getResources().getString(R.string.yesterday);
                break;
            case PERIOD_T:
                sPeriod = context.getResources().getString(R.string.today);
                break;
            case PERIOD_E:
                sPeriod = context.getResources().getString(R.string.ever);
                break;
        }
        return sPeriod;
    }

    /**
     * The one-argument form uses isYArea true, the shorter ranges such as 29 days for "30D".
     */
    public static long getMinTimestampForPeriod(String period) {
        return getMinTimestampForPeriod(period, true);
    }
    /**
     * Returns the start of the period as seconds since the epoch at local midnight. Any unknown
     * code returns today's midnight.
     */
    public static long getMinTimestampForPeriod(String period, boolean isYArea){

        long timestamp = 0;
        // Calendar.getInstance uses the default time zone and locale, so midnight and the first
        // day of the week follow the device settings.
        Calendar calendar = Calendar.getInstance();

        switch (period){

            case PERIOD_Ye :
                // The day can become 0. A lenient Calendar rolls back, so on the 1st of a month
                // this gives the last day of the previous month.
                calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),(calendar.get(Calendar.DAY_OF_MONTH) - 1),0,0,0);
                break;
            case PERIOD_T :
                calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),0,0,0);
                break;
            case PERIOD_W :
                calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),0,0,0);
                // DAY_OF_WEEK is set to the locale's first day. In a Monday-first locale a
                // Thursday moves back to Monday, 3 days earlier.
                calendar.set(Calendar.DAY_OF_WEEK,calendar.getFirstDayOfWeek());
                break;
            case PERIOD_7D :
            case PERIOD_30D :
            case PERIOD_3M :
                // On the 10th with "30D" and isYArea true, the day becomes 10 - 29 = -19. After a
                // 30-day month that rolls back to the 11th, which with today gives 30 calendar
                // days.
                calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)-(int)getDiffDaysFromPeriod(period, isYArea),0,0,0);
                break;
            case PERIOD_M:
                calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),1,0,0,0);
                break;
            default:
                calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),0,0,0);
        }
        // set() does not reset milliseconds. Integer division by 1000 drops them, leaving whole
        // seconds.
        timestamp = calendar.getTime().getTime()/1000;
        return timestamp;
    }

    public static long getDiffDaysFromPeriod(String period){
        return getDiffDaysFromPeriod(period, true);
    }
    /**
     * Returns how many days before today the period starts. Unknown codes, including "T", "E" and
     * the month codes, return 0.
     */
    public static long getDiffDaysFromPeriod(String period, boolean isYArea) {

        long diff = 0;
        switch (period){
            case PERIOD_Ye : diff = 1;
                break;
            case PERIOD_7D :
                // isYArea true gives 6, 29 or 89 for "7D", "30D" or "3M", and false adds one more
                // day: 7, 30 or 90.
                diff = (isYArea ? 0 : 1) + 6;
                break;
            case PERIOD_30D :
                diff = (isYArea ? 0 : 1) + 29;
                break;
            case PERIOD_3M :
                diff = (isYArea ? 0 : 1) + 89;
                break;
            // For "M" the gap is measured from the first of the month to today's midnight. On the
            // 15th this gives 14.
            case PERIOD_M:
                Calendar calendar = Calendar.getInstance();
                calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),1,0,0,0);
                long dateTimestamp = calendar.getTime().getTime()/1000;
                long todayTimestamp = getMinTimestampForPeriod(PERIOD_T);
                // The gap in seconds is rounded to the nearest whole day, so an hour gained or
                // lost to daylight saving does not change the count.
                diff = Math.round((todayTimestamp - dateTimestamp) / (double) TimeUnit.DAYS.toSeconds(1));
                break;
            case PERIOD_W : {
                // calendar, dateTimestamp and todayTimestamp are declared in the "M" case. The
                // switch shares one scope, so this case assigns them without redeclaring.
                calendar = Calendar.getInstance();
                calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),0,0,0);
                calendar.set(Calendar.DAY_OF_WEEK,calendar.getFirstDayOfWeek());
                dateTimestamp = calendar.getTime().getTime() / 1000;
                todayTimestamp = getMinTimestampForPeriod(PERIOD_T);
                // For the same Thursday in a Monday-first locale, the week start is 3 days back,
                // so diff is 3.
                diff = Math.round((todayTimestamp - dateTimestamp) / (double) TimeUnit.DAYS.toSeconds(1));
                break;
            }
        }

        return diff;
    }

    /**
     * Returns the stored period for a widget key within a tab. A missing tab gets an empty map,
     * and a missing key gets a default from getDefaultPeriodForWidget, or PERIOD_30D when graph is
     * null. Both are written into the map returned by the application before reading.
     */
    public String getStatisticsPeriods(Context context, String tab, String key, String graph) {
        IconosquareApplication app = IconosquareApplication.from(context);
        Map<String, Map<String, String>> periods  = app.getStatisticsPeriods();
        // The tab must exist first: setStatisticsPeriodsWidget does nothing for an unknown tab.
        if(!periods.containsKey(tab))
            this.setStatisticsPeriodsPage(periods, tab, new HashMap<String, String>());

        // Once a key is stored, later calls return it even when a different graph is passed. For
        // example, a stored "30D" stays "30D" for a best-time graph.
        if(!periods.get(tab).containsKey(key)){
            this.setStatisticsPeriodsWidget(periods, tab, key, (graph != null) ? getDefaultPeriodForWidget(graph) : PERIOD_30D);
        }
        return periods.get(tab).get(key);
    }
    /**
     * Without a graph, a missing entry is seeded with PERIOD_30D.
     */
    public String getStatisticsPeriods(Context context, String tab, String key) {
        return getStatisticsPeriods(context, tab, key, null);
    }

    /**
     * Replaces any existing map for the tab, so periods already stored for its widgets are
     * dropped.
     */
    public void setStatisticsPeriodsPage(Map<String, Map<String, String>> periods, String tab, Map params) {
        periods.put(tab, params);
    }

    /**
     * Writes nothing when the tab has no map, so call setStatisticsPeriodsPage first for a new
     * tab.
     */
    public void setStatisticsPeriodsWidget(Map<String, Map<String, String>> periods, String tab, String key, String val) {
        if(periods.containsKey(tab))
            periods.get(tab).put(key, val);
    }

    /**
     * Best time to post and both post-density keys default to "3M". Hashtag total media, hashtag
     * location and hashtag top media default to thismonth. Every other key gets "30D".
     */
    public String getDefaultPeriodForWidget(String graph){

        String period = PERIOD_30D;
        final int case1 = 0;
        final int case2 = 1;
        final int case3 = 2;
        final int case4 = 3;
        final int case5 = 4;
        final int case6 = 5;
        int switch1 = -1;

        switch (graph){

            case GRAPH_KEY_BEST_TIME_TO_POST:
                switch1 = case1;
                break;
            case GRAPH_KEY_POST_DENSITY_D:
                switch1 = case2;
                break;
            case GRAPH_KEY_POST_DENSITY_H:
                switch1 = case3;
                break;
            case GRAPH_KEY_HASH_TOTAL_MEDIA_POSTED:
                switch1 = case4;
                break;
            case GRAPH_KEY_HASH_LOCATION:
                switch1 = case5;
                break;
            case GRAPH_KEY_HASH_TOP_MEDIA:
                switch1 = case6;
                break;
        }

        // The first switch only picks a case number. This switch maps groups of numbers to one
        // period, so a new key needs an entry in both switches.
        switch (switch1){

            case case1:
            case case2:
            case case3:
                period = PERIOD_3M;
                break;
            case case4:
            case case5:
            case case6:
                period = PERIOD_THIS_MONTH;
                break;
        }
        return period;
    }


}
