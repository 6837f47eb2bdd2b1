/*
 * Draws a pie chart of each story type's share of all stories over the chosen period. run() wraps
 * the data set from getLineData in PieData, styles its values and hands it to the chart.
 * getLineData first clears tableData, pointsToDate and the colour list so that repeated runs do
 * not pile up. It then sums the counts into a total and adds one slice, one colour and one table
 * row for each type with a positive count. mColors is filled through addColor in the same order as
 * the slices, so slice and colour indexes line up.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsStories;
import com.fentalor.iconosquare.library.models.dao.StatsStoriesDAO;
import com.fentalor.iconosquare.library.stats.chart.PieChart;
import com.fentalor.iconosquare.library.stats.chart.PieDataSet;
import com.fentalor.iconosquare.library.stats.chart.RemoveSmallValueFormatter;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartInterface;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetStoriesRepartition extends Widget implements StackedBarChartInterface {

    public PieData mPieData;

    PieChart mChart;
    String mPeriod;

    public Map<Integer, String> pointsToDate;
    public ArrayList<Map<String, String>> tableData;
    public static String[] tableColumns = new String[]{"Photo", "Video"};

    public WidgetStoriesRepartition(final Context context, final PieChart chart) {
        super(context);
        mChart = chart;
        // Default period key, passed straight to the DAO query; setPeriod replaces it.
        mPeriod = "30D";

        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
        // Created here and created again on every getLineData call.
        mColors = new ArrayList<>();
    }

    public void setPeriod(final String period) {
        mPeriod = period;
    }

    @Override
    public void run() {
        mPieData = new PieData(getLineData());
        mPieData.setValueTextSize(12f);
        mPieData.setValueTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
        mPieData.setValueTypeface(TextViewCustom.getDefautTypeface(mContext));
        // RemoveSmallValueFormatter controls how each slice's value text is drawn.
        mPieData.setValueFormatter(new RemoveSmallValueFormatter());

        if(mChart != null) {
            mChart.setData(mPieData);
            // Entry labels and the centre hole are off, so the pie is solid and shows only value
            // text.
            mChart.setDrawEntryLabels(false);
            mChart.setDrawHoleEnabled(false);
            mChart.setTransparentCircleRadius(0f);
            mChart.invalidate();
        }

        setBlockStrings();
    }

    @Override
    public PieDataSet getLineData() {
        final IconosquareApplication app = IconosquareApplication.from(mContext);
        final StatsStoriesDAO statsStoriesDAO = app.getDatabase().getStatsStoriesDAO();

        final List<PieEntry> entries = new ArrayList<>();

        tableData.clear();
        pointsToDate.clear();
        mColors = new ArrayList<>();

        {//Table data
            //Columns labels
            final Map<String, String> columnsLabels = new HashMap<>();
            for (int i = 0; i < tableColumns.length; i++) {
                columnsLabels.put(tableColumns[i], tableColumns[i]);
            }
            //Add columns labels at start of table data
            tableData.add(columnsLabels);
        }

        final ArrayList<StatsStories> repartition = statsStoriesDAO.getByGraphAndCompteAndPeriod("stories_repartition", app.getCompte().getId(), mPeriod);
        // Sum of every row's count, zero ones included; it is the denominator for the percentages.
        double total = 0;

        {//Get total
            int i = 0;
            while (i < repartition.size()) {
                final StatsStories row = repartition.get(i);
                total += row.getNb();
                i++;
            }
        }

        {
            int i = 0;
            while (i < repartition.size()) {
                final StatsStories t = repartition.get(i);

                // Rows with a zero count get no slice, colour or table row.
                if (t.getNb() > 0) {
                    // The string resource name is the label minus its last character; for example,
                    // a label "photos" looks up "photo". A label with no such resource is shown as is.
                    final int titleRes = mContext.getResources().getIdentifier(t.getLabel().substring(0, t.getLabel().length() - 1), "string", mContext.getPackageName());
                    final String title = titleRes != 0 ? mContext.getString(titleRes) : t.getLabel();
                    // The count is shown as its share of the total, in percent.
                    final float value = (float) com.fentalor.iconosquare.library.utils.Number.round(t.getNb() * 100.0 / total, 2);

                    // Keyed by the row index i, not the slice position, so skipped rows leave gaps
                    // in the keys.
                    pointsToDate.put(i, title);

                    // The slice label is the percentage with a "%" suffix, for example "75.0%".
                    entries.add(new PieEntry(value, String.valueOf(value) + "%"));

                    //Get color tick from t.getLabel()
                    addColor(PieDataSet.getColor("stories_repartition_" + t.getLabel(), mContext));

                    {//Table data
                        final Map<String, String> data = new HashMap<>();
                        // The first column holds the type's title and the second its percentage.
                        data.put(tableColumns[0], title);
                        data.put(tableColumns[1], String.valueOf(value) + "%");
                        tableData.add(data);
                    }
                }
                i++;
            }
        }

        final PieDataSet dataset = new PieDataSet(entries, "Stories repartition", mContext);
        dataset.setColors(getColors());
        dataset.setDrawValues(true);
        dataset.setValueTextColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
        dataset.setValueTextSize(10f);

        final int blueColor = ContextCompat.getColor(mContext, R.color.v2bb_blue_dark);
        final int greyColor = ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter);

        // The legend is turned off, so slices are identified only by colour and value text.
        final Legend l = mChart.getLegend();
        l.setEnabled(false);

        return dataset;
    }

    private ArrayList<Integer> mColors;

    /**
     * Appends to the list that getColors returns; the list is handed over as is.
     */
    protected void addColor(final int color) {
        mColors.add(color);
    }

    protected ArrayList<Integer> getColors() {
        return mColors;
    }

    @Override
    public void setBlockStrings() {

    }
}
