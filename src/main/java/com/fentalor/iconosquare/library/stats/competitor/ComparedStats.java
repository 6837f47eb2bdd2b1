/*
 * Compares two competitor accounts side by side for a stats screen, reading their figures from the
 * local database and writing them into paired text views and line charts. Both competitors are
 * fixed at construction, either loaded by id or passed in, and every stats query identifies them
 * through getStatId together with a metric key from the DB_INDEX fields. The KPI update methods
 * read one value per competitor for the period set by setPeriod and tint the larger of the two
 * with mBigColor. The graph methods use the period set by setGraphPeriod, fill mLineData for the
 * chart and rebuild tableData as a header row plus one row per date, so setGraphPeriod must be
 * called before them to get a range other than the default.
 */
package com.fentalor.iconosquare.library.stats.competitor;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.models.base.StatsFollowers;
import com.fentalor.iconosquare.library.models.base.StatsMedia;
import com.fentalor.iconosquare.library.models.dao.StatsFollowersDAO;
import com.fentalor.iconosquare.library.models.dao.StatsMediaDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.LineDataSet;
import com.fentalor.iconosquare.library.stats.widget.instagram.Widget;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetBestTimeToPost;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on Widget for mContext and for getGraphTimes, which turns a day count into the list of
 * timestamps the charts use as their dates.
 */
public class ComparedStats extends Widget {

    /**
     * Values for the pType argument of updateHistory; only POST_HISTORY_COMMS is tested, so any
     * other value, POST_HISTORY_LIKES included, plots likes.
     */
    public final static int POST_HISTORY_LIKES = 1;
    public final static int POST_HISTORY_COMMS = 2;

    /**
     * The KPI methods skip a side whose competitor is null, while the graph methods call getName
     * on both and so need both set.
     */
    Competitor mCompet1 = null;
    Competitor mCompet2 = null;

    /**
     * Starting value for both periods: mPeriod filters the KPI queries, and mGraphPeriod gives the
     * chart's day count and start timestamp through StatsConfig.
     */
    public static String DEFAULT_PERIOD = "30D";
    String mPeriod = DEFAULT_PERIOD;
    String mGraphPeriod = DEFAULT_PERIOD;

    /**
     * KPI rows are looked up with DB_INDEX_KPI as the graph key plus one of the date-suffixed
     * names below as the type, while follower growth and media history use their own key as the
     * graph alone.
     */
    String DB_INDEX_KPI = "kpis";

    String DB_INDEX_FR_GROWTH = "follower_growth_date";
    String DB_INDEX_MEDIA_POSTED = "Media_posted_date";

    String DB_INDEX_POST_MOST_ON = "Post_most_on_date";

    String DB_INDEX_FREQUENCY = "frequency";

    String DB_INDEX_AVG_LIKES = "Average_likes_received_date";
    String DB_INDEX_AVG_COMMS = "Average_comments_received_date";
    String DB_INDEX_ENG_RATE = "Engagement_rate_date";

    String DB_INDEX_MEDIA_HISTORY = "media_history";

    /**
     * Keys of every tableData row; the header row keeps the Date label but stores the competitors'
     * names under the two competitor keys.
     */
    public static String tableColumns[] = {"Date", "Competitor 1", "Competitor 2"};

    /**
     * Highlight color for the larger value of each KPI pair, read once from colorPrimaryDark in
     * the constructors.
     */
    private int mBigColor = 0;

    IconosquareApplication mApp = null;
    /**
     * Rebuilt by each graph method: index 0 is the header row and each later row holds one date's
     * formatted values under the tableColumns keys.
     */
    public ArrayList<Map<String, String>> tableData;

    /**
     * Loads both competitors by local id through the competitor DAO, so they are available before
     * any update call reads them.
     */
    public ComparedStats(Context pContext, long pId1, long pId2) {
        super(pContext);

        mApp = IconosquareApplication.from(pContext);

        mCompet1 = mApp.getDatabase().getCompetitorDAO().getById(pId1);
        mCompet2 = mApp.getDatabase().getCompetitorDAO().getById(pId2);

        mBigColor = ContextCompat.getColor(mContext, R.color.colorPrimaryDark);
    }

    /**
     * Takes competitors that are already loaded and skips the database lookup.
     */
    public ComparedStats(Context pContext, Competitor pId1, Competitor pId2) {
        super(pContext);

        mApp = IconosquareApplication.from(pContext);

        mCompet1 = pId1;
        mCompet2 = pId2;

        mBigColor = ContextCompat.getColor(mContext, R.color.colorPrimaryDark);
    }

    /**
     * Only stored; the new period takes effect on the next KPI update call.
     */
    public void setPeriod(String period) {
        mPeriod = period;
    }

    public void setGraphPeriod(String period) {
        mGraphPeriod = period;
    }

    /**
     * Uses the follower count stored on each competitor rather than a stats query. A missing
     * competitor counts as 0, so if only competitor 1 is set with 500 followers, 500 > 0 tints
     * view 1. Equal counts tint neither view, and the view that is not tinted keeps whatever color
     * it already had.
     */
    public void updateNbFollowers(TextViewCustom nbFollowers1, TextViewCustom nbFollowers2) {
        NumberFormat formatter = NumberFormat.getInstance();

        double compt1 = 0;
        double compt2 = 0;
        boolean initCol = false;

        // Both views get normal style before any value is written, whether or not a competitor is
        // present.
        nbFollowers1.setStyle(Typeface.NORMAL);
        nbFollowers2.setStyle(Typeface.NORMAL);

        if (mCompet1 != null) {
            initCol = true;
            compt1 = mCompet1.getNbFr();
            nbFollowers1.setText(formatter.format(compt1));
        }

        if (mCompet2 != null) {
            initCol = true;
            compt2 = mCompet2.getNbFr();
            nbFollowers2.setText(formatter.format(compt2));
        }

        // initCol is true once at least one competitor exists; a side with no competitor compares
        // as 0.
        if (initCol) {
            if (compt1 > compt2) {
                nbFollowers1.setTextColor(mBigColor);
            } else if (compt1 < compt2) {
                nbFollowers2.setTextColor(mBigColor);
            }
        }
    }

    /**
     * Maps a competitor to the account id used by the stats tables. When idIco is negative the
     * local id is negated, so a competitor with id 12 gives -12; otherwise the value comes from
     * Competitor.getStatId applied to idIco.
     */
    private long getStatId(Competitor compet) {
        long sId;

        if (compet.getIdIco() < 0) {
            sId = -compet.getId();
        } else {
            sId = Competitor.getStatId(compet.getIdIco());
        }

        return sId;
    }

    /**
     * Reads each competitor's follower growth rows for mPeriod and shows the number from the first
     * row returned. If the query returns null or an empty list, the text is left unchanged but
     * that side still counts as 0, so it loses to any positive growth and wins against a negative
     * one such as -5.
     */
    public void updateFrGrowth(TextViewCustom frGrowth1, TextViewCustom frGrowth2) {
        StatsFollowersDAO dao = IconosquareApplication.from(mContext).getDatabase().getStatsFollowersDAO();

        NumberFormat formatter = NumberFormat.getInstance();

        double compt1 = 0;
        double compt2 = 0;
        boolean initCol = false;

        frGrowth1.setStyle(Typeface.NORMAL);
        frGrowth2.setStyle(Typeface.NORMAL);

        if (mCompet1 != null) {
            ArrayList<StatsFollowers> genVals = dao.getByGraphAndCompteAndPeriod(DB_INDEX_FR_GROWTH, getStatId(mCompet1), mPeriod);

            if (genVals != null && genVals.size() > 0) {
                compt1 = genVals.get(0).getNb();
                frGrowth1.setText(formatter.format(compt1));
            }

            initCol = true;
        }

        if (mCompet2 != null) {
            ArrayList<StatsFollowers> genVals = dao.getByGraphAndCompteAndPeriod(DB_INDEX_FR_GROWTH, getStatId(mCompet2), mPeriod);

            if (genVals != null && genVals.size() > 0) {
                compt2 = genVals.get(0).getNb();
                frGrowth2.setText(formatter.format(compt2));
            }

            initCol = true;
        }

        if (initCol) {
            if (compt1 > compt2) {
                frGrowth1.setTextColor(mBigColor);
            } else if (compt1 < compt2) {
                frGrowth2.setTextColor(mBigColor);
            }
        }
    }

    /**
     * Same pattern as updateFrGrowth, but on the media stats table with DB_INDEX_KPI as graph and
     * DB_INDEX_MEDIA_POSTED as type, again taking only the first returned row.
     */
    public void updateMediaPosted(TextViewCustom mediaPosted1, TextViewCustom mediaPosted2) {
        StatsMediaDAO dao = IconosquareApplication.from(mContext).getDatabase().getStatsMediaDAO();

        NumberFormat formatter = NumberFormat.getInstance();

        double compt1 = 0;
        double compt2 = 0;
        boolean initCol = false;

        mediaPosted1.setStyle(Typeface.NORMAL);
        mediaPosted2.setStyle(Typeface.NORMAL);

        if (mCompet1 != null) {
            ArrayList<StatsMedia> genVals = dao.getByGraphAndTypeAndCompteAndPeriod(DB_INDEX_KPI, DB_INDEX_MEDIA_POSTED, getStatId(mCompet1), mPeriod);

            if (genVals != null && genVals.size() > 0) {
                compt1 = genVals.get(0).getNb();
                mediaPosted1.setText(formatter.format(compt1));
            }

            initCol = true;
        }

        if (mCompet2 != null) {
            ArrayList<StatsMedia> genVals = dao.getByGraphAndTypeAndCompteAndPeriod(DB_INDEX_KPI, DB_INDEX_MEDIA_POSTED, getStatId(mCompet2), mPeriod);

            if (genVals != null && genVals.size() > 0) {
                compt2 = genVals.get(0).getNb();
                mediaPosted2.setText(formatter.format(compt2));
            }

            initCol = true;
        }

        if (initCol) {
            if (compt1 > compt2) {
                mediaPosted1.setTextColor(mBigColor);
            } else if (compt1 < compt2) {
                mediaPosted2.setTextColor(mBigColor);
            }
        }
    }

    /**
     * Shows a day and hour text for each competitor and tints neither side, since the two results
     * are text rather than numbers. The query takes no period; it passes "id DESC" and "1" and
     * uses the first row returned, whose subtype holds the stored value.
     */
    public void updateMostPostOn(TextViewCustom mostPostOn1, TextViewCustom mostPostOn2) {
        StatsMediaDAO dao = IconosquareApplication.from(mContext).getDatabase().getStatsMediaDAO();

        mostPostOn1.setStyle(Typeface.NORMAL);
        mostPostOn2.setStyle(Typeface.NORMAL);

        if (mCompet1 != null) {
            ArrayList<StatsMedia> genVals = dao.getByGraphAndTypeAndCompte(DB_INDEX_KPI, DB_INDEX_POST_MOST_ON, getStatId(mCompet1), "id DESC", "1");

            // A subtype that is null or has fewer than two characters shows the generic
            // placeholder; the length check already rules out the empty string. The converted
            // array must hold at least two entries, which fill the day and hour slots of
            // day_at_hour.
            if (genVals != null && genVals.size() > 0 && genVals.get(0) != null && genVals.get(0).getSubtype() != null && !genVals.get(0).getSubtype().equals("") && genVals.get(0).getSubtype().length() > 1) {
                String values[] = WidgetBestTimeToPost.convertOriginalDateToBestTimeDateArray(mContext, genVals.get(0).getSubtype());

                mostPostOn1.setText(mContext.getString(R.string.day_at_hour, values[0], values[1]));
            } else {
                mostPostOn1.setText(mContext.getString(R.string.placeholder_generic));
            }
        }

        if (mCompet2 != null) {
            ArrayList<StatsMedia> genVals = dao.getByGraphAndTypeAndCompte(DB_INDEX_KPI, DB_INDEX_POST_MOST_ON, getStatId(mCompet2), "id DESC", "1");

            if (genVals != null && genVals.size() > 0 && genVals.get(0) != null && genVals.get(0).getSubtype() != null && !genVals.get(0).getSubtype().equals("") && genVals.get(0).getSubtype().length() > 1) {
                String values[] = WidgetBestTimeToPost.convertOriginalDateToBestTimeDateArray(mContext, genVals.get(0).getSubtype());

                mostPostOn2.setText(mContext.getString(R.string.day_at_hour, values[0], values[1]));
            } else {
                mostPostOn2.setText(mContext.getString(R.string.placeholder_generic));
            }
        }
    }

    /**
     * Values go through the default-locale NumberFormat, which groups thousands and keeps at most
     * three fraction digits, so an average of 12.3456 shows as 12.346 in an English locale.
     */
    public void updateAvgLikes(TextViewCustom avgLikes1, TextViewCustom avgLikes2) {
        StatsMediaDAO dao = IconosquareApplication.from(mContext).getDatabase().getStatsMediaDAO();

        NumberFormat formatter = NumberFormat.getInstance();

        double compt1 = 0;
        double compt2 = 0;
        boolean initCol = false;

        avgLikes1.setStyle(Typeface.NORMAL);
        avgLikes2.setStyle(Typeface.NORMAL);

        if (mCompet1 != null) {
            ArrayList<StatsMedia> genVals = dao.getByGraphAndTypeAndCompteAndPeriod(DB_INDEX_KPI, DB_INDEX_AVG_LIKES, getStatId(mCompet1), mPeriod);

            if (genVals != null && genVals.size() > 0) {
                compt1 = genVals.get(0).getNb();
                avgLikes1.setText(formatter.format(compt1));
            }

            initCol = true;
        }

        if (mCompet2 != null) {
            ArrayList<StatsMedia> genVals = dao.getByGraphAndTypeAndCompteAndPeriod(DB_INDEX_KPI, DB_INDEX_AVG_LIKES, getStatId(mCompet2), mPeriod);

            if (genVals != null && genVals.size() > 0) {
                compt2 = genVals.get(0).getNb();
                avgLikes2.setText(formatter.format(compt2));
            }

            initCol = true;
        }

        if (initCol) {
            if (compt1 > compt2) {
                avgLikes1.setTextColor(mBigColor);
            } else if (compt1 < compt2) {
                avgLikes2.setTextColor(mBigColor);
            }
        }
    }

    /**
     * Same flow as updateAvgLikes, with DB_INDEX_AVG_COMMS as the type; a competitor without a row
     * keeps its old text and compares as 0.
     */
    public void updateAvgComms(TextViewCustom avgComms1, TextViewCustom avgComms2) {
        StatsMediaDAO dao = IconosquareApplication.from(mContext).getDatabase().getStatsMediaDAO();

        NumberFormat formatter = NumberFormat.getInstance();

        double compt1 = 0;
        double compt2 = 0;
        boolean initCol = false;

        avgComms1.setStyle(Typeface.NORMAL);
        avgComms2.setStyle(Typeface.NORMAL);

        if (mCompet1 != null) {
            ArrayList<StatsMedia> genVals = dao.getByGraphAndTypeAndCompteAndPeriod(DB_INDEX_KPI, DB_INDEX_AVG_COMMS, getStatId(mCompet1), mPeriod);

            if (genVals != null && genVals.size() > 0) {
                compt1 = genVals.get(0).getNb();
                avgComms1.setText(formatter.format(compt1));
            }

            initCol = true;
        }

        if (mCompet2 != null) {
            ArrayList<StatsMedia> genVals = dao.getByGraphAndTypeAndCompteAndPeriod(DB_INDEX_KPI, DB_INDEX_AVG_COMMS, getStatId(mCompet2), mPeriod);

            if (genVals != null && genVals.size() > 0) {
                compt2 = genVals.get(0).getNb();
                avgComms2.setText(formatter.format(compt2));
            }

            initCol = true;
        }

        if (initCol) {
            if (compt1 > compt2) {
                avgComms1.setTextColor(mBigColor);
            } else if (compt1 < compt2) {
                avgComms2.setTextColor(mBigColor);
            }
        }
    }

    /**
     * The rate is shown as the stored number through NumberFormat with no percent sign added here,
     * so a stored 4.5 reads 4.5.
     */
    public void updateEngRate(TextViewCustom engRate1, TextViewCustom engRate2) {
        StatsMediaDAO dao = IconosquareApplication.from(mContext).getDatabase().getStatsMediaDAO();

        NumberFormat formatter = NumberFormat.getInstance();

        double compt1 = 0;
        double compt2 = 0;
        boolean initCol = false;

        engRate1.setStyle(Typeface.NORMAL);
        engRate2.setStyle(Typeface.NORMAL);

        if (mCompet1 != null) {
            ArrayList<StatsMedia> genVals = dao.getByGraphAndTypeAndCompteAndPeriod(DB_INDEX_KPI, DB_INDEX_ENG_RATE, getStatId(mCompet1), mPeriod);

            if (genVals != null && genVals.size() > 0) {
                compt1 = genVals.get(0).getNb();
                engRate1.setText(formatter.format(compt1));
            }

            initCol = true;
        }

        if (mCompet2 != null) {
            ArrayList<StatsMedia> genVals = dao.getByGraphAndTypeAndCompteAndPeriod(DB_INDEX_KPI, DB_INDEX_ENG_RATE, getStatId(mCompet2), mPeriod);

            if (genVals != null && genVals.size() > 0) {
                compt2 = genVals.get(0).getNb();
                engRate2.setText(formatter.format(compt2));
            }

            initCol = true;
        }

        if (initCol) {
            if (compt1 > compt2) {
                engRate1.setTextColor(mBigColor);
            } else if (compt1 < compt2) {
                engRate2.setTextColor(mBigColor);
            }
        }
    }

    ///// GRAPH
    public LineData mLineData;

    /**
     * Plots one follower line per competitor over every date of mGraphPeriod using the "fgrwth"
     * graph key, and fills tableData with the same values. A date missing from a competitor's map,
     * or stored with a number of 0 or less, is drawn and listed as 0, so each line gets one point
     * per date.
     */
    public void updateFrGrowthGraph(LineChart graphGrowth) {
        StatsFollowersDAO dao = IconosquareApplication.from(mContext).getDatabase().getStatsFollowersDAO();

        tableData = new ArrayList<Map<String, String>>();
        Map<String, String> props = new HashMap<String, String>();

        // Header row: the Date column keeps its own label and the two competitor columns take the
        // names.
        for (int i = 0; i < tableColumns.length; i++) {
            if (i == 1) {
                props.put(tableColumns[i], mCompet1.getName());
            } else if (i == 2) {
                props.put(tableColumns[i], mCompet2.getName());
            } else {
                props.put(tableColumns[i], tableColumns[i]);
            }
        }

        tableData.add(props);

        List<Entry> compet1 = new ArrayList<Entry>();

        int diffDays = (int) StatsConfig.getDiffDaysFromPeriod(mGraphPeriod);
        ArrayList<Long> xValues = getGraphTimes(diffDays);
        long periodDate = StatsConfig.getMinTimestampForPeriod(mGraphPeriod);

        Map<Integer, String> pointsToDate = new HashMap<Integer, String>();

        /// COMPETITOR 1
        Map<String, StatsFollowers> followers1 = dao.getByGraphAndCompteAndDate("fgrwth", getStatId(mCompet1), periodDate);

        // The follower map is keyed by the timestamp written as a decimal string, so each x value
        // is looked up through String.valueOf.
        for (int i = 0; i < xValues.size(); i++) {
            String tblDate = Date.convertTimestampLongToDateString(xValues.get(i), "dd MMM yyyy", mContext);
            long yValue = 0;

            if (followers1.containsKey(String.valueOf(xValues.get(i))) && followers1.get(String.valueOf(xValues.get(i))).getNb() > 0) {
                yValue = followers1.get(String.valueOf(xValues.get(i))).getNb();
            }

            // x positions are list indices, not timestamps; pointsToDate stores the MM/dd label
            // for each index for the axis formatter.
            pointsToDate.put(i, Date.convertTimestampLongToDateString(xValues.get(i), "MM/dd", mContext));

            compet1.add(new Entry(i, yValue));

            //TABLE
            props = new HashMap<String, String>();

            // The first pass appends one row per date holding competitor 1's value; row i + 1
            // belongs to date i because row 0 is the header.
            props.put(tableColumns[0], tblDate);
            props.put(tableColumns[1], NumberFormat.getInstance().format(yValue));

            tableData.add(props);
        }

        LineDataSet competDataSet1 = new LineDataSet(compet1, mCompet1.getName());

        /// COMPETITOR 2
        List<Entry> compet2 = new ArrayList<Entry>();

        Map<String, StatsFollowers> followers2 = dao.getByGraphAndCompteAndDate("fgrwth", getStatId(mCompet2), periodDate);

        // This pass must run after the first: it replaces row i + 1 with a new map that copies
        // competitor 1's formatted value and adds competitor 2's, and it writes the same date
        // labels into pointsToDate again.
        for (int i = 0; i < xValues.size(); i++) {
            String tblDate = Date.convertTimestampLongToDateString(xValues.get(i), "dd MMM yyyy", mContext);
            long yValue = 0;

            if (followers2.containsKey(String.valueOf(xValues.get(i))) && followers2.get(String.valueOf(xValues.get(i))).getNb() > 0) {
                yValue = followers2.get(String.valueOf(xValues.get(i))).getNb();
            }

            pointsToDate.put(i, Date.convertTimestampLongToDateString(xValues.get(i), "MM/dd", mContext));

            compet2.add(new Entry(i, yValue));

            //TABLE
            props = new HashMap<String, String>();

            props.put(tableColumns[0], tblDate);
            props.put(tableColumns[1], tableData.get(i + 1).get(tableColumns[1]));
            props.put(tableColumns[2], NumberFormat.getInstance().format(yValue));

            tableData.set(i + 1, props);
        }

        LineDataSet competDataSet2 = new LineDataSet(compet2, mCompet2.getName());

        // Blue marks competitor 1 and yellow competitor 2, the same pairing used in updateHistory.
        competDataSet1.setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_main));
        competDataSet1.setFillAlpha(0);

        competDataSet2.setColor(ContextCompat.getColor(mContext, R.color.v2bb_yellow_main));
        competDataSet2.setFillAlpha(0);

        // A set with no entries is left out of the chart data.
        if (competDataSet1.getEntryCount() > 0 && competDataSet2.getEntryCount() > 0) {
            mLineData = new LineData(competDataSet1, competDataSet2);
        } else if (competDataSet1.getEntryCount() > 0) {
            mLineData = new LineData(competDataSet1);
        } else if (competDataSet2.getEntryCount() > 0) {
            mLineData = new LineData(competDataSet2);
        }

        graphGrowth.setData(null);
        graphGrowth.setData(mLineData);

        // The legend is hidden; the competitor names appear in the header row of tableData.
        graphGrowth.getLegend().setEnabled(false);

        competGraphFormatter(graphGrowth, pointsToDate);

        graphGrowth.invalidate();
    }

    /**
     * Plots likes or comments per date for both competitors, chosen by pType, from the media
     * history rows of mGraphPeriod. Unlike updateFrGrowthGraph, it fills both table columns in one
     * pass and packs the points so that dates with no data take no x position.
     */
    public void updateHistory(LineChart graphHistory, int pType) {
        IconosquareApplication app = IconosquareApplication.from(mContext);

        StatsMediaDAO dao = app.getDatabase().getStatsMediaDAO();

        tableData = new ArrayList<Map<String, String>>();
        Map<String, String> props = new HashMap<String, String>();

        for (int i = 0; i < tableColumns.length; i++) {
            if (i == 1) {
                props.put(tableColumns[i], mCompet1.getName());
            } else if (i == 2) {
                props.put(tableColumns[i], mCompet2.getName());
            } else {
                props.put(tableColumns[i], tableColumns[i]);
            }
        }

        tableData.add(props);

        List<Entry> history1 = new ArrayList<Entry>();
        List<Entry> history2 = new ArrayList<Entry>();

        int diffDays = (int) StatsConfig.getDiffDaysFromPeriod(mGraphPeriod);
        ArrayList<Long> xValues = getGraphTimes(diffDays);
        long periodDate = StatsConfig.getMinTimestampForPeriod(mGraphPeriod);

        Map<Integer, String> pointsToDate = new HashMap<Integer, String>();

        Map<String, StatsMedia> media1 = dao.getByGraphAndCompteAndDate(DB_INDEX_MEDIA_HISTORY, getStatId(mCompet1), periodDate);
        Map<String, StatsMedia> media2 = dao.getByGraphAndCompteAndDate(DB_INDEX_MEDIA_HISTORY, getStatId(mCompet2), periodDate);

        // localI is the next x position and advances only for dates that are kept. With three
        // dates where only the second has no value for either side, the first and third dates
        // become positions 0 and 1, and their labels follow them.
        int localI = 0;

        for (int i = 0; i < xValues.size(); i++) {
            String tblDate = Date.convertTimestampLongToDateString(xValues.get(i), "dd MMM yyyy", mContext);

            long yValue1 = 0;
            long yValue2 = 0;

            // Any pType other than POST_HISTORY_COMMS reads the likes value from getL, while
            // comments come from getC; values of 0 or less count as no data.
            if (pType != POST_HISTORY_COMMS) {
                if (media1.containsKey(String.valueOf(xValues.get(i))) && media1.get(String.valueOf(xValues.get(i))).getL() > 0) {
                    yValue1 = media1.get(String.valueOf(xValues.get(i))).getL();
                }

                if (media2.containsKey(String.valueOf(xValues.get(i))) && media2.get(String.valueOf(xValues.get(i))).getL() > 0) {
                    yValue2 = media2.get(String.valueOf(xValues.get(i))).getL();
                }
            } else {
                if (media1.containsKey(String.valueOf(xValues.get(i))) && media1.get(String.valueOf(xValues.get(i))).getC() > 0) {
                    yValue1 = media1.get(String.valueOf(xValues.get(i))).getC();
                }

                if (media2.containsKey(String.valueOf(xValues.get(i))) && media2.get(String.valueOf(xValues.get(i))).getC() > 0) {
                    yValue2 = media2.get(String.valueOf(xValues.get(i))).getC();
                }
            }

            // Skip dates where neither competitor has a value
            if (yValue1 == 0 && yValue2 == 0) {
                continue;
            }

            pointsToDate.put(localI, Date.convertTimestampLongToDateString(xValues.get(i), "MM/dd", mContext));

            // A competitor gets a point only where its own value is positive, so its line can skip
            // a position the other competitor has, while the table row still shows 0 for it.
            if (yValue1 > 0) {
                history1.add(new Entry(localI, yValue1));
            }

            if (yValue2 > 0) {
                history2.add(new Entry(localI, yValue2));
            }

            //TABLE
            props = new HashMap<String, String>();

            props.put(tableColumns[0], tblDate);
            props.put(tableColumns[1], NumberFormat.getInstance().format(yValue1));
            props.put(tableColumns[2], NumberFormat.getInstance().format(yValue2));

            tableData.add(props);

            localI++;
        }

        LineDataSet competDataSet1 = new LineDataSet(history1, mCompet1.getName());
        LineDataSet competDataSet2 = new LineDataSet(history2, mCompet2.getName());

        competDataSet1.setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_main));
        competDataSet1.setFillAlpha(0);

        competDataSet2.setColor(ContextCompat.getColor(mContext, R.color.v2bb_yellow_main));
        competDataSet2.setFillAlpha(0);

        if (competDataSet1.getEntryCount() > 0 && competDataSet2.getEntryCount() > 0) {
            mLineData = new LineData(competDataSet1, competDataSet2);
        } else if (competDataSet1.getEntryCount() > 0) {
            mLineData = new LineData(competDataSet1);
        } else if (competDataSet2.getEntryCount() > 0) {
            mLineData = new LineData(competDataSet2);
        } else {
            // With no points for either competitor the chart receives null data.
            mLineData = null;
        }

        graphHistory.setData(null);
        graphHistory.setData(mLineData);

        graphHistory.getLegend().setEnabled(false);

        competGraphFormatter(graphHistory, pointsToDate);

        graphHistory.invalidate();
    }

    /**
     * Labels the x axis from pPointsToDate, the index-to-MM/dd map built by the caller.
     * Granularity 1 keeps labels on whole positions, and the float value is cut to an int before
     * the lookup, so 2.7 reads the label at 2, and an index with no entry, such as one past the
     * last point, shows an empty string.
     */
    private void competGraphFormatter(LineChart pGraph, final Map<Integer, String> pPointsToDate) {
        IAxisValueFormatter formy = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return pPointsToDate.containsKey((int) value) ? pPointsToDate.get((int) value) : "";
            }
        };

        if (pGraph != null) {
            XAxis xAxis = pGraph.getXAxis();
            xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
            xAxis.setValueFormatter(formy);
        }
    }
}
