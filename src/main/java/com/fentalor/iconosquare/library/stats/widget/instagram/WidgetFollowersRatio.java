/*
 * Builds a donut pie chart and a table of follower ratio buckets for the current account and
 * period from the local rows stored under "ratio_followers". run() calls getLineData(), which
 * styles the legend and writes a header row to tableData. For each row with a positive count, it
 * then maps the raw label to a localised string resource and a colour, adding a pie slice, a
 * legend entry and a table row. run() then attaches the data and shapes the hole. getLineData()
 * reads mChart's legend directly, so the chart must not be null even though run() checks for it.
 * mColors collects colours in slice order through addColor, so slices and colours stay aligned.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsFollowers;
import com.fentalor.iconosquare.library.models.dao.StatsFollowersDAO;
import com.fentalor.iconosquare.library.stats.chart.PieChart;
import com.fentalor.iconosquare.library.stats.chart.PieDataSet;
import com.fentalor.iconosquare.library.stats.chart.RemoveSmallValueFormatter;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartInterface;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetFollowersRatio extends Widget implements StackedBarChartInterface {
    public static String[] tableColumns = new String[]{"Type", "Percent"};

    PieChart mChart;
    String mPeriod;
    public PieData mPieData;
    public Map<Integer, String> pointsToDate;
    public ArrayList<Map<String, String>> tableData;

    private ArrayList<Integer> mColors;


    public WidgetFollowersRatio(Context context, PieChart chart) {
        super(context);
        mChart = chart;
        // The period is passed to the DAO query, so setPeriod must be called before run() to
        // change it.
        mPeriod = "E";

        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();

        mColors = new ArrayList<>();
    }

    public void setPeriod(String period) {
        mPeriod = period;
    }

    public void run() {
        mPieData = new PieData(getLineData());
        mPieData.setValueTextSize(12f);
        mPieData.setValueTextColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
        mPieData.setValueTypeface(TextViewCustom.getDefautTypeface(mContext));
        mPieData.setValueFormatter(new RemoveSmallValueFormatter());

        if(mChart != null) {
            mChart.setData(mPieData);
            mChart.setDrawEntryLabels(false);
            mChart.setDrawHoleEnabled(true);
            mChart.setHoleRadius(60f);
            // A zero radius hides the translucent ring around the hole.
            mChart.setTransparentCircleRadius(0f);
            // Forces a redraw so the new data and settings show at once.
            mChart.invalidate();
        }
        setBlockStrings();
    }

    public PieDataSet getLineData() {

        IconosquareApplication app = IconosquareApplication.from(mContext);
        StatsFollowersDAO statsFollowersDAO = app.getDatabase().getStatsFollowersDAO();

        List<PieEntry> entries = new ArrayList<>();

        /**
         * Set Legend
         */
        Legend legend = mChart.getLegend();
        legend.setFormSize(10);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTypeface(TextViewCustom.getDefautTypeface(mContext));
        legend.setTextSize(12f);
        legend.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
        legend.setXEntrySpace(15f);
        legend.setYEntrySpace(5f);
        legend.setWordWrapEnabled(true);

        List<LegendEntry> entLegend = new ArrayList<>();
        // Unlike the language widget, the header row is added before the data rows here.
        Map<String, String> row = new HashMap<String, String>();
        for(int i=0; i < tableColumns.length; i++) {
            row.put(tableColumns[i], tableColumns[i]);
        }
        tableData.add(row);

        /**
         * Add lines
         */
        ArrayList<StatsFollowers> lines = statsFollowersDAO.getByGraphAndCompteAndPeriod("ratio_followers", app.getCompte().getId(), mPeriod);
        double total = 0;
        for(int i=0; i < lines.size(); i++) {
            total += lines.get(i).getNb();
        }

        for(int i=0; i < lines.size(); i++) {
            StatsFollowers l = lines.get(i);
            // Rows with no positive count are skipped, and pointsToDate keys keep the original
            // index i, so keys can have gaps.
            if(l.getNb() > 0) {
                String label = l.getLabel();
                // Turns the label into characters valid in a resource name, e.g. "1-2" becomes
                // "1tiret2" and the lookup name becomes "ratio_followers_1tiret2".
                label = label.replace("<", "less");
                label = label.replace(".", "point");
                label = label.replace("-", "tiret");
                label = label.replace(">", "more");
                // getIdentifier returns 0 when no such string exists, and getString(0) then throws
                // Resources.NotFoundException.
                int labelId = mContext.getResources().getIdentifier("ratio_followers_"+label , "string", mContext.getPackageName());
                label = mContext.getString(labelId);
                float value = (float) com.fentalor.iconosquare.library.utils.Number.round(l.getNb(), 2);

                pointsToDate.put(i, label);
                // The stored count is shown as a percentage with a "%" sign and is not divided by
                // a total.
                PieEntry pie = new PieEntry(value, value+"%");
                entries.add(pie);

                // The colour lookup uses the raw label, while the string lookup above uses the
                // rewritten one.
                addColor(PieDataSet.getColor("ratio_followers_"+l.getLabel(), mContext));

                Map<String, String> row_ = new HashMap<String, String>();

                row_.put(tableColumns[0], label);
                row_.put(tableColumns[1], value+"%");

                tableData.add(row_);
                LegendEntry legend_ = new LegendEntry();
                legend_.formColor = PieDataSet.getColor("ratio_followers_"+l.getLabel(), mContext);
                legend_.label = label;

                entLegend.add(legend_);
            }
        }

        PieDataSet set = new PieDataSet(entries, "Followers ratio", mContext);
        // Colours were added in the same order as the slices, so each slice gets the colour of its
        // own label.
        set.setColors(getColors());
        set.setDrawValues(true);
        set.setValueTextColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
        set.setValueTextSize(10);

        // The custom entries replace the legend the chart would build, so it shows the localised
        // labels and matching colours.
        legend.setCustom(entLegend);

        return set;
    }

    public void setBlockStrings() {
    }

    protected void addColor(int color) {
        mColors.add(color);
    }

    protected ArrayList<Integer> getColors() {
        return mColors;
    }
}
