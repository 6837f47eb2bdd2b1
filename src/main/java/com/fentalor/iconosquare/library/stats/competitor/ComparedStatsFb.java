/*
 * Fills a side-by-side comparison of two Facebook competitors: pairs of text views with headline
 * numbers, and a line chart with a matching table. Each update method reads stored statistics for
 * the competitors through the application's database DAOs. Rows are selected by a graph or label
 * key, the competitor's stat id from getStatId and the current mPeriod, so setPeriod must be
 * called before the updates it should affect. The KPI methods format each value with the
 * default-locale NumberFormat and give the larger of the two values the mBigColor highlight. The
 * two chart methods rebuild the shared tableData and mLineData, push the data into the given
 * LineChart and install an x-axis formatter that turns point indexes back into dates.
 */
package com.fentalor.iconosquare.library.stats.competitor;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.models.base.StatsFansFacebook;
import com.fentalor.iconosquare.library.models.base.StatsMediaBestTimeFacebook;
import com.fentalor.iconosquare.library.models.base.StatsMediaFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsFansFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.StatsMediaBestTimeFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.StatsMediaFacebookDAO;
import com.fentalor.iconosquare.library.stats.StatsConfigFacebook;
import com.fentalor.iconosquare.library.stats.chart.LineDataSet;
import com.fentalor.iconosquare.library.stats.widget.instagram.Widget;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetBestTimeToPost;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Number;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds on Widget, from which it uses mContext and, in updateHistory, getGraphTimes.
 */
public class ComparedStatsFb extends Widget{

    IconosquareApplication mApp;
    /**
     * Either competitor may be null for the text-view methods, which then skip that side. The
     * chart methods call getName and getStatId on both, so they need both set.
     */
    private Competitor mCompet1;
    private Competitor mCompet2;

    /**
     * Period code passed to every DAO query and date helper. It starts at DEFAULT_PERIOD and
     * changes only through setPeriod.
     */
    private String mPeriod = DEFAULT_PERIOD;

    /**
     * Keys used to select rows in the stats tables. The KPI methods query graph DB_INDEX_KPI and
     * pick the metric by passing one of these date labels.
     */
    private String DB_INDEX_KPI = "kpis";
    private String DB_INDEX_FR_GROWTH = "fan_growth_date";
    private String DB_INDEX_MEDIA_POSTED = "Media_posted_date";
    private String DB_INDEX_AVG_LIKES = "Average_reactions_received_date";
    private String DB_INDEX_AVG_COMMS = "Average_comments_received_date";
    private String DB_INDEX_ENG_RATE = "Fan_engagement_rate_date";

    /**
     * Graph key for per-day media history rows. updateHistory charts getNb2 or getNb3 from these
     * rows, depending on its type argument.
     */
    private String DB_INDEX_MEDIA_HISTORY = "media_history";
    private String DB_INDEX_MEDIA_REACTIONS = "Total_reactions_received_date";
    private String DB_INDEX_MEDIA_COMMS = "Total_comments_received_date";

    private String DB_INDEX_POST_MOST_ON = "Post_most_on_date";

    /**
     * Values for updateHistory's pType. Only POST_HISTORY_COMMS is tested, so any other value,
     * POST_HISTORY_LIKES included, charts getNb2.
     */
    public static final int POST_HISTORY_LIKES = 1;
    public static final int POST_HISTORY_COMMS = 2;

    /**
     * Data most recently built by a chart method and handed to the LineChart. updateHistory sets
     * it to null when neither competitor has a point.
     */
    public LineData mLineData;
    /**
     * Public and not final, so a new value affects only instances created afterwards, because
     * mPeriod copies it when each instance is built.
     */
    public static String DEFAULT_PERIOD = "30D";

    /**
     * Highlight color applied to the larger value of each KPI pair. It is read once from
     * colorPrimaryDark in the constructor.
     */
    private int mBigColor = 0;

    /**
     * Keys of every row map in tableData. Row 0 maps them to display titles, and each later row
     * maps them to a formatted date and the two counts.
     */
    public static String[] tableColumns = new String[]{"Date","Competitor 1","Competitor 2"};
    /**
     * Rebuilt from scratch by each chart method, so it describes the last chart drawn.
     */
    public ArrayList<Map<String,String>> tableData;

    /**
     * Keeps both competitors as given, null allowed, and caches the application and the highlight
     * color for later calls.
     */
    public ComparedStatsFb(Context pContext, Competitor pCompet1, Competitor pCompet2) {
        super(pContext);

        mApp = IconosquareApplication.from(pContext);

        mCompet1 = pCompet1;
        mCompet2 = pCompet2;

        mBigColor = ContextCompat.getColor(mContext,R.color.colorPrimaryDark);
    }

    /**
     * Only stores the code; nothing is redrawn until an update method is called again.
     */
    public void setPeriod(String period){
        mPeriod = period;
    }

    /**
     * Uses the follower count already held on each Competitor instead of a database row. A missing
     * competitor counts as 0 in the comparison. For example, with only the first set and 1,200
     * followers, 1200 > 0 colors the first view.
     */
    public void updateNbFollowers(TextViewCustom tvFirst, TextViewCustom tvSecond){
        NumberFormat nfFormatter = NumberFormat.getInstance();

        boolean doTheColor = false;
        double fansFirst = 0;
        double fansSecond = 0;

        // Styles are reset to normal on each call, but text colors are not reset. Only the larger
        // side is recolored, so on equal values neither view changes color.
        tvFirst.setStyle(Typeface.NORMAL);
        tvSecond.setStyle(Typeface.NORMAL);

        if(mCompet1 != null){
            fansFirst = mCompet1.getNbFr();
            tvFirst.setText(nfFormatter.format(fansFirst));
            doTheColor = true;
        }

        if(mCompet2 != null){
            fansSecond = mCompet2.getNbFr();
            tvSecond.setText(nfFormatter.format(fansSecond));
            doTheColor = true;
        }

        if(doTheColor){
            if (fansFirst > fansSecond) {
                tvFirst.setTextColor(mBigColor);
            }
            else if (fansFirst < fansSecond) {
                tvSecond.setTextColor(mBigColor);
            }
        }
    }

    /**
     * Resolves the id used as the stats account key. A negative Competitor id is flipped to
     * positive, so -42 becomes 42. Otherwise the id comes from Competitor.getStatId applied to
     * getIdIco.
     */
    private long getStatId(Competitor pComp){
        long id;
        if (pComp.getId() < 0){
            id = -pComp.getId();
        }else{
            id = Competitor.getStatId(pComp.getIdIco());
        }
        return id;
    }

    /**
     * Reads the first fans row for graph key DB_INDEX_FR_GROWTH and the period. If a competitor
     * has no row, its text view keeps its previous text and its value stays 0 for the comparison.
     */
    public void updateFrGrowth(TextViewCustom tvFirst, TextViewCustom tvSecond) {
        IconosquareApplication app = IconosquareApplication.from(mContext);
        StatsFansFacebookDAO oStatsFansFacebookDAO = app.getDatabase().getStatsFansFacebookDAO();

        NumberFormat nfFormatter = NumberFormat.getInstance();

        boolean doTheColor = false;
        double frGrowthFirst = 0;
        double frGrowthSecond = 0;

        tvFirst.setStyle(Typeface.NORMAL);
        tvSecond.setStyle(Typeface.NORMAL);

        if(mCompet1 != null){
            ArrayList<StatsFansFacebook> lFans = oStatsFansFacebookDAO.getByGraphAndCompteAndPeriod(DB_INDEX_FR_GROWTH, getStatId(mCompet1), mPeriod);
            if(lFans != null && lFans.size() > 0){
                // Only the first row is used; any further rows returned by the DAO are ignored.
                frGrowthFirst = lFans.get(0).getNb();
                tvFirst.setText(nfFormatter.format(frGrowthFirst));
            }
            // Set even when no row was found, so a competitor with no data still takes part in the
            // comparison as 0.
            doTheColor = true;
        }

        if(mCompet2 != null){
            ArrayList<StatsFansFacebook> lFans = oStatsFansFacebookDAO.getByGraphAndCompteAndPeriod(DB_INDEX_FR_GROWTH, getStatId(mCompet2), mPeriod);
            if(lFans != null && lFans.size() > 0){
                frGrowthSecond = lFans.get(0).getNb();
                tvSecond.setText(nfFormatter.format(frGrowthSecond));
            }
            doTheColor = true;
        }

        if(doTheColor){
            if (frGrowthFirst > frGrowthSecond) {
                tvFirst.setTextColor(mBigColor);
            }
            else if (frGrowthFirst < frGrowthSecond) {
                tvSecond.setTextColor(mBigColor);
            }
        }
    }

    /**
     * Follows the shared KPI pattern: graph DB_INDEX_KPI, label DB_INDEX_MEDIA_POSTED, empty
     * strings for the last two filters, and the value taken from getNb1 of the first row.
     */
    public void updateMediaPosted(TextViewCustom tvFirst, TextViewCustom tvSecond){
        IconosquareApplication app = IconosquareApplication.from(mContext);
        StatsMediaFacebookDAO oDAO = app.getDatabase().getStatsMediaFacebookDAO();
        NumberFormat nfFormatter = NumberFormat.getInstance();

        boolean doTheColor = false;
        double postedFirst = 0;
        double postedSecond = 0;

        tvFirst.setStyle(Typeface.NORMAL);
        tvSecond.setStyle(Typeface.NORMAL);

        if(mCompet1 != null){
            ArrayList<StatsMediaFacebook> liMedias = oDAO.getByGraphAndCompteAndPeriodAndLabel(DB_INDEX_KPI, getStatId(mCompet1), mPeriod, DB_INDEX_MEDIA_POSTED, "", "");
            if(liMedias != null && liMedias.size() > 0){
                postedFirst = liMedias.get(0).getNb1();
                // NumberFormat.getInstance uses the default locale, so 12345 shows as "12,345" in
                // an English locale and with other separators elsewhere.
                tvFirst.setText(nfFormatter.format(postedFirst));
            }
            doTheColor = true;
        }

        if(mCompet2 != null){
            ArrayList<StatsMediaFacebook> liMedias = oDAO.getByGraphAndCompteAndPeriodAndLabel(DB_INDEX_KPI, getStatId(mCompet2), mPeriod, DB_INDEX_MEDIA_POSTED, "", "");
            if(liMedias != null && liMedias.size() > 0){
                postedSecond = liMedias.get(0).getNb1();
                tvSecond.setText(nfFormatter.format(postedSecond));
            }
            doTheColor = true;
        }

        if(doTheColor){
            if (postedFirst > postedSecond) {
                tvFirst.setTextColor(mBigColor);
            }
            else if (postedFirst < postedSecond) {
                tvSecond.setTextColor(mBigColor);
            }
        }
    }

    /**
     * Same flow as updateMediaPosted, using the DB_INDEX_MEDIA_REACTIONS label.
     */
    public void updateTotalReactions(TextViewCustom tvFirst, TextViewCustom tvSecond){
        IconosquareApplication app = IconosquareApplication.from(mContext);
        StatsMediaFacebookDAO oDAO = app.getDatabase().getStatsMediaFacebookDAO();
        NumberFormat nfFormatter = NumberFormat.getInstance();

        boolean doTheColor = false;
        double reactionsFirst = 0;
        double reactionsSecond = 0;

        tvFirst.setStyle(Typeface.NORMAL);
        tvSecond.setStyle(Typeface.NORMAL);

        if(mCompet1 != null){
            ArrayList<StatsMediaFacebook> liMedias = oDAO.getByGraphAndCompteAndPeriodAndLabel(DB_INDEX_KPI, getStatId(mCompet1), mPeriod, DB_INDEX_MEDIA_REACTIONS, "", "");
            if(liMedias != null && liMedias.size() > 0){
                reactionsFirst = liMedias.get(0).getNb1();
                tvFirst.setText(nfFormatter.format(reactionsFirst));
            }
            doTheColor = true;
        }

        if(mCompet2 != null){
            ArrayList<StatsMediaFacebook> liMedias = oDAO.getByGraphAndCompteAndPeriodAndLabel(DB_INDEX_KPI, getStatId(mCompet2), mPeriod, DB_INDEX_MEDIA_REACTIONS, "", "");
            if(liMedias != null && liMedias.size() > 0){
                reactionsSecond = liMedias.get(0).getNb1();
                tvSecond.setText(nfFormatter.format(reactionsSecond));
            }
            doTheColor = true;
        }

        if(doTheColor){
            if (reactionsFirst > reactionsSecond) {
                tvFirst.setTextColor(mBigColor);
            }
            else if (reactionsFirst < reactionsSecond) {
                tvSecond.setTextColor(mBigColor);
            }
        }
    }

    /**
     * Same flow as updateMediaPosted, using the DB_INDEX_MEDIA_COMMS label.
     */
    public void updateTotalComments(TextViewCustom tvFirst, TextViewCustom tvSecond) {
        IconosquareApplication app = IconosquareApplication.from(mContext);
        StatsMediaFacebookDAO oDAO = app.getDatabase().getStatsMediaFacebookDAO();
        NumberFormat nfFormatter = NumberFormat.getInstance();

        boolean doTheColor = false;
        double commentsFirst = 0;
        double commentsSecond = 0;

        tvFirst.setStyle(Typeface.NORMAL);
        tvSecond.setStyle(Typeface.NORMAL);

        if(mCompet1 != null){
            ArrayList<StatsMediaFacebook> liMedias = oDAO.getByGraphAndCompteAndPeriodAndLabel(DB_INDEX_KPI, getStatId(mCompet1), mPeriod, DB_INDEX_MEDIA_COMMS, "", "");
            if(liMedias != null && liMedias.size() > 0){
                commentsFirst = liMedias.get(0).getNb1();
                tvFirst.setText(nfFormatter.format(commentsFirst));
            }
            doTheColor = true;
        }

        if(mCompet2 != null){
            ArrayList<StatsMediaFacebook> liMedias = oDAO.getByGraphAndCompteAndPeriodAndLabel(DB_INDEX_KPI, getStatId(mCompet2), mPeriod, DB_INDEX_MEDIA_COMMS, "", "");
            if(liMedias != null && liMedias.size() > 0){
                commentsSecond = liMedias.get(0).getNb1();
                tvSecond.setText(nfFormatter.format(commentsSecond));
            }
            doTheColor = true;
        }

        if(doTheColor){
            if (commentsFirst > commentsSecond) {
                tvFirst.setTextColor(mBigColor);
            }
            else if (commentsFirst < commentsSecond) {
                tvSecond.setTextColor(mBigColor);
            }
        }
    }

    /**
     * Like the other KPI methods, except that the first row's getNb1 is passed through
     * Number.round with 1 before it is displayed and compared.
     */
    public void updateAvgLikes(TextViewCustom tvFirst, TextViewCustom tvSecond) {
        IconosquareApplication app = IconosquareApplication.from(mContext);
        StatsMediaFacebookDAO oDAO = app.getDatabase().getStatsMediaFacebookDAO();
        NumberFormat nfFormatter = NumberFormat.getInstance();

        boolean doTheColor = false;
        double avgLikesFirst = 0;
        double avgLikesSecond = 0;

        tvFirst.setStyle(Typeface.NORMAL);
        tvSecond.setStyle(Typeface.NORMAL);

        if(mCompet1 != null){
            ArrayList<StatsMediaFacebook> liMedias = oDAO.getByGraphAndCompteAndPeriodAndLabel(DB_INDEX_KPI, getStatId(mCompet1), mPeriod, DB_INDEX_AVG_LIKES, "", "");
            if(liMedias != null && liMedias.size() > 0){
                // The rounded value is both shown and compared. Two averages that Number.round
                // maps to the same number therefore count as a tie, and neither is recolored.
                avgLikesFirst = Number.round(liMedias.get(0).getNb1(), 1);
                tvFirst.setText(nfFormatter.format(avgLikesFirst));
            }
            doTheColor = true;
        }

        if(mCompet2 != null){
            ArrayList<StatsMediaFacebook> liMedias = oDAO.getByGraphAndCompteAndPeriodAndLabel(DB_INDEX_KPI, getStatId(mCompet2), mPeriod, DB_INDEX_AVG_LIKES, "", "");
            if(liMedias != null && liMedias.size() > 0){
                avgLikesSecond = Number.round(liMedias.get(0).getNb1(), 1);
                tvSecond.setText(nfFormatter.format(avgLikesSecond));
            }
            doTheColor = true;
        }

        if(doTheColor){
            if (avgLikesFirst > avgLikesSecond) {
                tvFirst.setTextColor(mBigColor);
            }
            else if (avgLikesFirst < avgLikesSecond) {
                tvSecond.setTextColor(mBigColor);
            }
        }
    }

    /**
     * Same as updateAvgLikes, using the DB_INDEX_AVG_COMMS label.
     */
    public void updateAvgComms(TextViewCustom tvFirst, TextViewCustom tvSecond){
        IconosquareApplication app = IconosquareApplication.from(mContext);
        StatsMediaFacebookDAO oDAO = app.getDatabase().getStatsMediaFacebookDAO();
        NumberFormat nfFormatter = NumberFormat.getInstance();

        boolean doTheColor = false;
        double avgCommentsFirst = 0;
        double avgCommentsSecond = 0;

        tvFirst.setStyle(Typeface.NORMAL);
        tvSecond.setStyle(Typeface.NORMAL);

        if(mCompet1 != null){
            ArrayList<StatsMediaFacebook> liMedias = oDAO.getByGraphAndCompteAndPeriodAndLabel(DB_INDEX_KPI, getStatId(mCompet1), mPeriod, DB_INDEX_AVG_COMMS, "", "");
            if(liMedias != null && liMedias.size() > 0){
                avgCommentsFirst = Number.round(liMedias.get(0).getNb1(), 1);
                tvFirst.setText(nfFormatter.format(avgCommentsFirst));
            }
            doTheColor = true;
        }

        if(mCompet2 != null){
            ArrayList<StatsMediaFacebook> liMedias = oDAO.getByGraphAndCompteAndPeriodAndLabel(DB_INDEX_KPI, getStatId(mCompet2), mPeriod, DB_INDEX_AVG_COMMS, "", "");
            if(liMedias != null && liMedias.size() > 0){
                avgCommentsSecond = Number.round(liMedias.get(0).getNb1(), 1);
                tvSecond.setText(nfFormatter.format(avgCommentsSecond));
            }
            doTheColor = true;
        }

        if(doTheColor){
            if (avgCommentsFirst > avgCommentsSecond) {
                tvFirst.setTextColor(mBigColor);
            }
            else if (avgCommentsFirst < avgCommentsSecond) {
                tvSecond.setTextColor(mBigColor);
            }
        }
    }

    /**
     * Rounds with Number.round and 2, then appends a percent sign to the displayed text. The
     * comparison uses the rounded number without the sign.
     */
    public void updateEngRate(TextViewCustom tvFirst, TextViewCustom tvSecond) {
        IconosquareApplication app = IconosquareApplication.from(mContext);
        StatsMediaFacebookDAO oDAO = app.getDatabase().getStatsMediaFacebookDAO();
        NumberFormat nfFormatter = NumberFormat.getInstance();

        boolean doTheColor = false;
        double engRateFirst = 0;
        double engRateSecond = 0;

        tvFirst.setStyle(Typeface.NORMAL);
        tvSecond.setStyle(Typeface.NORMAL);

        if(mCompet1 != null){
            ArrayList<StatsMediaFacebook> liMedias = oDAO.getByGraphAndCompteAndPeriodAndLabel(DB_INDEX_KPI, getStatId(mCompet1), mPeriod, DB_INDEX_ENG_RATE, "", "");
            if(liMedias != null && liMedias.size() > 0){
                engRateFirst = Number.round(liMedias.get(0).getNb1(), 2);
                tvFirst.setText(nfFormatter.format(engRateFirst) + "%");
            }
            doTheColor = true;
        }

        if(mCompet2 != null){
            ArrayList<StatsMediaFacebook> liMedias = oDAO.getByGraphAndCompteAndPeriodAndLabel(DB_INDEX_KPI, getStatId(mCompet2), mPeriod, DB_INDEX_ENG_RATE, "", "");
            if(liMedias != null && liMedias.size() > 0){
                engRateSecond = Number.round(liMedias.get(0).getNb1(), 2);
                tvSecond.setText(nfFormatter.format(engRateSecond) + "%");
            }
            doTheColor = true;
        }

        if(doTheColor){
            if (engRateFirst > engRateSecond) {
                tvFirst.setTextColor(mBigColor);
            }
            else if (engRateFirst < engRateSecond) {
                tvSecond.setTextColor(mBigColor);
            }
        }
    }

    /**
     * For each competitor, finds the key of the frequency row with the highest getD30 value and
     * shows it as a day and an hour. No highlight color is applied here.
     */
    public void updateMostPostOn(TextViewCustom tvFirst, TextViewCustom tvSecond){
        IconosquareApplication app = IconosquareApplication.from(mContext);
        StatsMediaBestTimeFacebookDAO oDAO = app.getDatabase().getStatsMediaBestTimeFacebookDAO();

        if(mCompet1 != null){
            String date = "";
            double max = 0;
            // Keys of this map are the stored date strings that
            // convertOriginalDateToBestTimeDateArray turns into a day and an hour.
            Map<String, StatsMediaBestTimeFacebook> stats = oDAO.getByTypeAndCompte("frequency", getStatId(mCompet1),"","");
            for (Map.Entry<String, StatsMediaBestTimeFacebook> stat : stats.entrySet()){
                StatsMediaBestTimeFacebook oLine = stat.getValue();
                String dateCreated = stat.getKey();

                double nb = oLine.getD30();
                // The strict comparison starting from 0 means rows of 0 or less never win. A tie
                // keeps the entry met first in the map's iteration order; for example, D30 values
                // 3, 5, 5 pick the first key holding 5.
                if(nb > max){
                    max = nb;
                    date = dateCreated;
                }
            }

            // date stays empty when the map is empty or no value exceeded 0, and then the generic
            // placeholder is shown.
            if(!date.equals("")){
                String[] dateFormated = WidgetBestTimeToPost.convertOriginalDateToBestTimeDateArray(mContext, date);
                // Elements 0 and 1 of the converted array fill the two arguments of the
                // day_at_hour string.
                tvFirst.setText(mContext.getString(R.string.day_at_hour,dateFormated[0],dateFormated[1]));
            }else{
                tvFirst.setText(mContext.getString(R.string.placeholder_generic));
            }
        }

        if(mCompet2 != null){
            String date = "";
            double max = 0;
            Map<String, StatsMediaBestTimeFacebook> stats = oDAO.getByTypeAndCompte("frequency", getStatId(mCompet2),"","");
            for (Map.Entry<String, StatsMediaBestTimeFacebook> stat : stats.entrySet()){
                StatsMediaBestTimeFacebook oLine = stat.getValue();
                String dateCreated = stat.getKey();

                double nb = oLine.getD30();
                if(nb > max){
                    max = nb;
                    date = dateCreated;
                }
            }

            if(!date.equals("")){
                String[] dateFormated = WidgetBestTimeToPost.convertOriginalDateToBestTimeDateArray(mContext, date);
                tvSecond.setText(mContext.getString(R.string.day_at_hour,dateFormated[0],dateFormated[1]));
            }else{
                tvSecond.setText(mContext.getString(R.string.placeholder_generic));
            }

        }

        // Unlike the KPI methods, styles are set after the text here. Both views are reset even
        // when a competitor is null.
        tvFirst.setStyle(Typeface.NORMAL);
        tvSecond.setStyle(Typeface.NORMAL);
    }

    /**
     * Draws daily fan counts for both competitors over the period and builds tableData with one
     * row per graph time. Both competitors must be non-null, because their names and stat ids are
     * read without checks.
     */
    public void updateFrGrowthGraph(LineChart pContainer){
        IconosquareApplication app = IconosquareApplication.from(mContext);
        StatsFansFacebookDAO oStatsFansDAO = app.getDatabase().getStatsFansFacebookDAO();

        // Row 0 is the header: column 0 gets the localized date label, and columns 1 and 2 get the
        // competitor names.
        tableData = new ArrayList<Map<String, String>>();
        Map<String,String> obj = new HashMap<String,String>();
        for(int iLoop = 0; iLoop < tableColumns.length; iLoop++){
            if (iLoop == 1){
                obj.put(tableColumns[iLoop], mCompet1.getName());
            } else if (iLoop == 2){
                obj.put(tableColumns[iLoop], mCompet2.getName());
            }else{
                obj.put(tableColumns[iLoop], mContext.getString(R.string.date));
            }
        }
        tableData.add(obj);

        List<Entry> entriesLineCompet1 = new ArrayList<Entry>();
        // period holds the start and end timestamps for mPeriod. graphTimes lists the timestamps
        // between them, which become x positions 0, 1, 2 and so on. The start also bounds the DAO
        // query.
        final long[] period = Date.getPeriodTimestamps(mContext, mPeriod, true);
        ArrayList<Long> graphTimes = Date.getGraphTimes(mContext, period[0], period[1]);
        long minTimeStamp = period[0];

        final Map<Integer,String> lPoints = new HashMap<Integer,String>();
        // Rows are keyed by the timestamp as a string, so lookups use String.valueOf of each graph
        // time. This chart reads graph key "fans_growth", not DB_INDEX_FR_GROWTH.
        Map<String, StatsFansFacebook> oLineFans = oStatsFansDAO.getByGraphAndCompteAndDate("fans_growth", getStatId(mCompet1), minTimeStamp);
        for (int i=0; i < graphTimes.size(); i++){
            String dateReal = Date.convertTimestampLongToDateString(graphTimes.get(i), "dd MMM yyyy", mContext);
            long nb = 0;
            // A missing row or a count of 0 or less is charted as 0. Every graph time therefore
            // gets a point, and both lines have graphTimes.size() entries at the same x indexes.
            if(oLineFans.containsKey(String.valueOf(graphTimes.get(i))) && oLineFans.get(String.valueOf(graphTimes.get(i))).getNb() > 0){
                nb = oLineFans.get(String.valueOf(graphTimes.get(i))).getNb();
            }

            // Maps each x index to its MM/dd label for the axis formatter. The second loop writes
            // the same labels again.
            lPoints.put(i, Date.convertTimestampLongToDateString(graphTimes.get(i), "MM/dd", mContext));

            entriesLineCompet1.add(new Entry(i, nb));

            // ---- Populate data
            obj = new HashMap<String,String>();
            // At this point each row holds only the date and the first competitor's count; the
            // second loop completes it.
            obj.put(tableColumns[0], dateReal);
            obj.put(tableColumns[1], NumberFormat.getInstance().format(nb));

            tableData.add(obj);
        }


        LineDataSet lineDataCompet1 = new LineDataSet(entriesLineCompet1, mCompet1.getName());

        List<Entry> entriesLineCompet2 = new ArrayList<Entry>();
        Map<String, StatsFansFacebook> oLineFans2 = oStatsFansDAO.getByGraphAndCompteAndDate("fans_growth", getStatId(mCompet2), minTimeStamp);
        for (int i=0; i < graphTimes.size(); i++){
            String dateReal = Date.convertTimestampLongToDateString(graphTimes.get(i), "dd MMM yyyy", mContext);
            long nb = 0;
            if(oLineFans2.containsKey(String.valueOf(graphTimes.get(i))) && oLineFans2.get(String.valueOf(graphTimes.get(i))).getNb() > 0){
                nb = oLineFans2.get(String.valueOf(graphTimes.get(i))).getNb();
            }

            lPoints.put(i, Date.convertTimestampLongToDateString(graphTimes.get(i), "MM/dd", mContext));

            entriesLineCompet2.add(new Entry(i, nb));

            // ---- Populate data
            obj = new HashMap<String,String>();
            obj.put(tableColumns[0], dateReal);
            // Row i+1 matches graph time i because row 0 is the header. The row is rebuilt with
            // the first count copied over and the second count added, then stored in place with
            // set.
            obj.put(tableColumns[1], tableData.get(i+1).get(tableColumns[1]));
            obj.put(tableColumns[2], NumberFormat.getInstance().format(nb));

            tableData.set((i+1),obj);
        }

        LineDataSet lineDataCompet2 = new LineDataSet(entriesLineCompet2, mCompet2.getName());

        // Competitor 1 is drawn in blue and competitor 2 in yellow. A fill alpha of 0 leaves no
        // shaded area under the lines.
        lineDataCompet1.setColor(ContextCompat.getColor(mContext,R.color.v2bb_blue_main));
        lineDataCompet1.setFillAlpha(0);
        lineDataCompet2.setColor(ContextCompat.getColor(mContext,R.color.v2bb_yellow_main));
        lineDataCompet2.setFillAlpha(0);

        // Only datasets that have entries are put into the chart data.
        if(lineDataCompet1.getEntryCount() > 0 && lineDataCompet2.getEntryCount() > 0){
            mLineData = new LineData(lineDataCompet1, lineDataCompet2);
        }else if(lineDataCompet1.getEntryCount() > 0){
            mLineData = new LineData(lineDataCompet1);
        }else if(lineDataCompet2.getEntryCount() > 0){
            mLineData = new LineData(lineDataCompet2);
        }

        // The chart is given null before the new data, so its previous data is cleared even when
        // the new value is the same object.
        pContainer.setData(null);
        pContainer.setData(mLineData);

        // The legend is hidden, so the two lines are told apart only by the colors set above.
        Legend mLegend = pContainer.getLegend();
        mLegend.setEnabled(false);

        competGraphFormatter(pContainer, lPoints);

        pContainer.invalidate();
    }

    /**
     * Charts per-day post values for both competitors, keeping only days where at least one
     * competitor has a value, and fills tableData to match. Both competitors must be non-null.
     */
    public void updateHistory(LineChart pContainer, int pType){
        IconosquareApplication app = IconosquareApplication.from(mContext);

        // ---- Params
        tableData = new ArrayList<Map<String, String>>();
        Map<String,String> obj = new HashMap<String,String>();

        for(int iLoop = 0; iLoop < tableColumns.length; iLoop++){
            if (iLoop == 1){
                obj.put(tableColumns[iLoop], mCompet1.getName());
            } else if (iLoop == 2){
                obj.put(tableColumns[iLoop], mCompet2.getName());
            }else{
                obj.put(tableColumns[iLoop], mContext.getString(R.string.date));
            }
        }
        tableData.add(obj);

        // ---- Datas variables
        List<Entry> entriesLine1 = new ArrayList<Entry>();
        List<Entry> entriesLine2 = new ArrayList<Entry>();
        // Unlike updateFrGrowthGraph, the x-axis times come from the inherited getGraphTimes with
        // the period's day count, and the lower bound comes from StatsConfigFacebook.
        ArrayList<Long> graphTimes = getGraphTimes(StatsConfigFacebook.getDiffDaysFromPeriod(mPeriod));
        long minTimeStamp = StatsConfigFacebook.getMinTimestampForPeriod(mPeriod);

        final Map<Integer, String> lPoints = new HashMap<Integer, String>();
        StatsMediaFacebookDAO oStatsMediaFacebookDAO = app.getDatabase().getStatsMediaFacebookDAO();
        // Both competitors' history rows are loaded once before the loop and looked up by the
        // timestamp string for each day.
        Map<String, StatsMediaFacebook> oLineMediasCompet1 = oStatsMediaFacebookDAO.getByGraphAndCompteAndDate(DB_INDEX_MEDIA_HISTORY, getStatId(mCompet1), minTimeStamp);
        Map<String, StatsMediaFacebook> oLineMediasCompet2 = oStatsMediaFacebookDAO.getByGraphAndCompteAndDate(DB_INDEX_MEDIA_HISTORY, getStatId(mCompet2), minTimeStamp);

        // ---- Loops and compute data
        int iPointsLoop = 0;
        for (long lTime :  graphTimes){
            String date = Date.convertTimestampLongToDateString(lTime, "dd MMM yyyy", mContext);
            long nb = 0;
            long nbSecond = 0;

            // Any pType other than POST_HISTORY_COMMS reads getNb2, while POST_HISTORY_COMMS reads
            // getNb3. Values are cast to long, dropping any fraction, and values of 0 or less stay
            // 0.
            if (pType != POST_HISTORY_COMMS){
                if(oLineMediasCompet1.containsKey(String.valueOf(lTime)) && oLineMediasCompet1.get(String.valueOf(lTime)).getNb2() > 0){
                    nb = (long) oLineMediasCompet1.get(String.valueOf(lTime)).getNb2();
                }

                if(oLineMediasCompet2.containsKey(String.valueOf(lTime)) && oLineMediasCompet2.get(String.valueOf(lTime)).getNb2() > 0){
                    nbSecond = (long) oLineMediasCompet2.get(String.valueOf(lTime)).getNb2();
                }
            }else{
                if(oLineMediasCompet1.containsKey(String.valueOf(lTime)) && oLineMediasCompet1.get(String.valueOf(lTime)).getNb3() > 0){
                    nb = (long) oLineMediasCompet1.get(String.valueOf(lTime)).getNb3();
                }

                if(oLineMediasCompet2.containsKey(String.valueOf(lTime)) && oLineMediasCompet2.get(String.valueOf(lTime)).getNb3() > 0){
                    nbSecond = (long) oLineMediasCompet2.get(String.valueOf(lTime)).getNb3();
                }
            }

            // Days with no value for either competitor are skipped, and iPointsLoop grows only for
            // kept days, so x indexes stay compact. With times t0, t1, t2 where only t1 is empty,
            // t0 becomes index 0 and t2 index 1, each labeled with its own date.
            if (nb != 0 || nbSecond != 0){
                lPoints.put(iPointsLoop, Date.convertTimestampLongToDateString(lTime, "MM/dd", mContext));

                // A point is added only for a positive count. One line can therefore have a gap at
                // an index where the other has a point, while the table row still shows 0 there.
                if (nb > 0){
                    entriesLine1.add(new Entry(iPointsLoop, nb));
                }

                if (nbSecond > 0){
                    entriesLine2.add(new Entry(iPointsLoop, nbSecond));
                }

                // ---- Populate data
                obj = new HashMap<String,String>();
                obj.put(tableColumns[0], date);
                obj.put(tableColumns[1], NumberFormat.getInstance().format(nb));
                obj.put(tableColumns[2], NumberFormat.getInstance().format(nbSecond));

                tableData.add(obj);


                iPointsLoop++;
            }
        }

        LineDataSet lineData1 = new LineDataSet(entriesLine1, mCompet1.getName());
        LineDataSet lineData2 = new LineDataSet(entriesLine2, mCompet2.getName());

        lineData1.setColor(ContextCompat.getColor(mContext,R.color.v2bb_blue_main));
        lineData1.setFillAlpha(0);
        lineData2.setColor(ContextCompat.getColor(mContext,R.color.v2bb_yellow_main));
        lineData2.setFillAlpha(0);

        // mLineData becomes null when no kept day had a positive count for either competitor,
        // which leaves the chart with no data.
        if(lineData1.getEntryCount() > 0 && lineData2.getEntryCount() > 0){
            mLineData = new LineData(lineData1, lineData2);
        }else if(lineData1.getEntryCount() > 0){
            mLineData = new LineData(lineData1);
        }else if(lineData2.getEntryCount() > 0){
            mLineData = new LineData(lineData2);
        }else{
            mLineData = null;
        }

        pContainer.setData(null);
        pContainer.setData(mLineData);

        Legend mLegend = pContainer.getLegend();
        mLegend.setEnabled(false);

        competGraphFormatter(pContainer, lPoints);

        pContainer.invalidate();
    }

    /**
     * Labels x positions with the dates stored for each index. Granularity 1 keeps the axis from
     * placing labels between whole indexes. Each value is truncated to int, and an index with no
     * stored label gets an empty string.
     */
    private void competGraphFormatter(LineChart pContainer, final Map<Integer,String> pPoints){
        IAxisValueFormatter formatterCompet = new IAxisValueFormatter(){

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return pPoints.containsKey((int) value) ? pPoints.get((int) value) : "";
            }
        };

        if (pContainer != null){
            XAxis xAxis = pContainer.getXAxis();
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(formatterCompet);
        }
    }
}
