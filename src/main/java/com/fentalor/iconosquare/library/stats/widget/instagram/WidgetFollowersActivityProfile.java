/*
 * Builds a donut chart of follower activity from locally stored statistics for the current account
 * and the chosen period. run calls getLineData, which reads the rows and turns each positive count
 * into its percentage of the total. For each such row it adds, in the same order, a chart entry, a
 * colour, a custom legend entry and a label-and-percent table row. run then styles the value
 * labels and attaches the data to the chart; tableData and pointsToDate stay readable afterwards.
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

public class WidgetFollowersActivityProfile extends  Widget implements StackedBarChartInterface
{
    PieChart mChart;

    /**
     * Maps a row's position in the query result to its label. Rows with zero counts are skipped,
     * so keys can have gaps.
     */
    public Map<Integer, String> pointsToDate;

    String mPeriod;

    public PieData mPieData;

    /**
     * Filled in step with the pie entries, so the n-th colour paints the n-th slice.
     */
    private ArrayList<Integer> mColors;

    /**
     * The first row is a header whose values are the column names. Each later row maps Type to the
     * label and Percent to the value with a % sign. Rows are appended on every getLineData call
     * and never cleared here.
     */
    public ArrayList<Map<String, String>> tableData;

    public static String[] tableColumns = { "Type", "Percent" };

    public WidgetFollowersActivityProfile(Context context, PieChart chart)
    {
        super(context);
        mChart = chart;
        mPeriod = "E";
        this.pointsToDate = new HashMap<Integer, String>();
        tableData = new ArrayList<Map<String, String>>();
        mColors = new ArrayList<Integer>();
    }

    public void setPeriod(String period) {
        this.mPeriod = period;
    }

    /**
     * Value labels pass through RemoveSmallValueFormatter. A hole radius of 60 with no transparent
     * circle turns the pie into a ring.
     */
    @Override
    public void run()
    {
        mPieData = new PieData(this.getLineData());
        mPieData.setValueTextSize(12f);
        mPieData.setValueTextColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
        mPieData.setValueTypeface(TextViewCustom.getDefautTypeface(mContext));
        mPieData.setValueFormatter(new RemoveSmallValueFormatter());

        if(mChart != null) {
            mChart.setData(mPieData);
            mChart.setDrawEntryLabels(false);
            mChart.setDrawHoleEnabled(true);
            mChart.setHoleRadius(60f);
            mChart.setTransparentCircleRadius(0f);
            mChart.invalidate();
        }

        this.setBlockStrings();
    }

    /**
     * The legend is configured through mChart here, so the chart must be set before this runs.
     */
    @Override
    public PieDataSet getLineData()
    {
        IconosquareApplication application = IconosquareApplication.from(mContext);
        StatsFollowersDAO statsFollowersDAO = application.getDatabase().getStatsFollowersDAO();

        List<PieEntry> entries = new ArrayList<>();

        Legend legend = mChart.getLegend();

        legend.setFormSize(10f);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTypeface(TextViewCustom.getDefautTypeface(mContext));
        legend.setTextSize(12f);
        legend.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
        legend.setXEntrySpace(15f);
        legend.setYEntrySpace(5f);
        legend.setWordWrapEnabled(true);

        List<LegendEntry> legendEntries = new ArrayList<>();

        Map<String, String> firstRowData = new HashMap<String, String>();

        for(int i = 0; i < tableColumns.length; i++)
        {
            firstRowData.put(tableColumns[i], tableColumns[i]);
        }

        this.tableData.add(firstRowData);

        ArrayList<StatsFollowers> resultsWeek = statsFollowersDAO.getByGraphAndCompteAndPeriod("activity_followers", application.getCompte().getId(), mPeriod);

        // calcul sum
        Long sum = new Long(0);
        for(int i = 0; i < resultsWeek.size(); i++)
        {
            StatsFollowers data = resultsWeek.get(i);
            sum += data.getNb();
        }

        for(int i = 0; i < resultsWeek.size(); i++)
        {
            StatsFollowers data = resultsWeek.get(i);

            long l = data.getNb();
            // Zero and negative counts get no slice, colour, legend entry or table row.
            if(l > 0) {
                // The label is the string resource named "activity_followers_" plus the row label.
                // If no such resource exists, getIdentifier returns 0 and getString throws.
                int labelId = mContext.getResources().getIdentifier("activity_followers_" + data.getLabel(), "string", mContext.getPackageName());
                String label = mContext.getString(labelId);
                // Example: counts 30 and 10 give a sum of 40, so 30 * 100.0 / 40 = 75.0 and the
                // other slice gets 25.0; the result is rounded to two decimals.
                float value = (float) com.fentalor.iconosquare.library.utils.Number.round(data.getNb() * 100.0 / sum, 2);
                this.pointsToDate.put(i, label);
                // The count is shown as its share of the sum, in percent, e.g. 12.5f becomes "12.5%".
                entries.add(new PieEntry(value, (value) + "%"));
                this.addColor(PieDataSet.getColor("activity_followers_" + data.getLabel(), mContext));
                Map<String, String> tableRowData = new HashMap<String, String>();
                tableRowData.put(WidgetFollowersActivityProfile.tableColumns[0], label);
                tableRowData.put(WidgetFollowersActivityProfile.tableColumns[1], value + "%");
                this.tableData.add(tableRowData);

                LegendEntry legendEntry = new LegendEntry();

                // Uses the same colour key as the slice, so each legend circle matches its slice.
                legendEntry.formColor = PieDataSet.getColor("activity_followers_" + data.getLabel(), mContext);
                legendEntry.label = label;

                legendEntries.add(legendEntry);
            }
        }

        PieDataSet pieDataSet = new PieDataSet(entries, "Followers activity profile", mContext);

        pieDataSet.setColors(this.getColors());
        pieDataSet.setDrawValues(true);
        pieDataSet.setValueTextColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
        pieDataSet.setValueTextSize(10f);

        // setCustom replaces the computed legend with these entries, in slice order.
        legend.setCustom(legendEntries);

        return pieDataSet;
    }

    protected void addColor(int color)
    {
        mColors.add(color);
    }

    protected ArrayList<Integer> getColors()
    {
        return mColors;
    }

    @Override
    public void setBlockStrings() {
    }
}
