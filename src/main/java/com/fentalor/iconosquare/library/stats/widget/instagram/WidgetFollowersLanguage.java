/*
 * Builds a horizontal bar chart and a table of follower counts per language from the local
 * database rows stored under "languages_followers" for the current account. run() calls
 * getLineData(), which reverses the rows, sums their counts and turns each locale label into a
 * display name. It then fills both the bar entries and tableData, and run() attaches the bars to
 * the chart and sets up the axes. pointsToDate maps each bar's x index to its language name and is
 * read by the x-axis formatter, so it is filled before the chart is given its formatter. tableData
 * and pointsToDate are only appended to in this class.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsFollowerIGB;
import com.fentalor.iconosquare.library.models.dao.StatsFollowerIGBDAO;
import com.fentalor.iconosquare.library.stats.chart.BarDataSet;
import com.fentalor.iconosquare.library.stats.chart.HorizontalStackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartInterface;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WidgetFollowersLanguage extends Widget implements StackedBarChartInterface {
    public static String[] tableColumns = new String[]{"Language", "Count", "Percentage"};
    /**
     * Caps both the number of bars and the number of x-axis labels; only the last 10 row indexes
     * get a bar.
     */
    private static int DISPLAYED_LIMIT = 10;
    HorizontalStackedBarChart mChart;
    String mPeriod;
    public BarData mBarData;
    public Map<Integer, String> pointsToDate;
    public ArrayList<Map<String, String>> tableData;

    private ArrayList<Integer> mColors;


    public WidgetFollowersLanguage(Context context, HorizontalStackedBarChart chart) {
        super(context);
        mChart = chart;
        mPeriod = "E";

        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();

        mColors = new ArrayList<>();
    }

    public void setPeriod(String period) {
        mPeriod = period;
    }

    public void run() {
        mBarData = new BarData(getLineData());
        mBarData.setBarWidth(0.3f);
        if(mChart != null) {
            mChart.setData(mBarData);
            IAxisValueFormatter xAxisFormatter = new IAxisValueFormatter() {

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The float axis value is cast to an int bar index, and indexes without a bar
                    // show an empty label.
                    return pointsToDate.containsKey((int) value) ? pointsToDate.get((int) value) : "";
                }
            };

            mChart.getXAxis().setValueFormatter(xAxisFormatter);

            // With fewer bars than the limit, each bar gets exactly one label, e.g. 4 entries give
            // 4 labels.
            if(mBarData.getEntryCount() < DISPLAYED_LIMIT) {
                mChart.getXAxis().setLabelCount(mBarData.getEntryCount());
            } else {
                mChart.getXAxis().setLabelCount(DISPLAYED_LIMIT);
            }
            mChart.getAxisLeft().setAxisMinimum(0);
            mChart.getAxisRight().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return Str.getPrettyNumber((double)value, false);
                }
            });
            mChart.getLegend().setEnabled(false);

        }
        setBlockStrings();

    }

    public BarDataSet getLineData() {

        IconosquareApplication app = IconosquareApplication.from(mContext);
        StatsFollowerIGBDAO dbSFIGB = app.getDatabase().getStatsFollowerIGBDAO();

        List<BarEntry> entries = new ArrayList<>();
        Map<String, String> row = new HashMap<String, String>();

        /**
         * Add lines
         */
        ArrayList<StatsFollowerIGB> langs = dbSFIGB.getByGraphAndCompte("languages_followers", app.getCompte().getId());
        // After reversal, the indexes kept for the chart (the last DISPLAYED_LIMIT) hold the first
        // rows the DAO returned.
        Collections.reverse(langs);
        long size = langs.size();
        long i=0;

        /**
         * Calculate total
         */
        double total = 0;
        // The total covers every row, not only the charted ones, so percentages are shares of all
        // followers.
        for (i = 0; i < size; i++) {
            total += langs.get((int) i).getNb();
        }

        for (i = 0; i < size; i++) {
            StatsFollowerIGB l = langs.get((int) i);

            // These two labels are rewritten to numeric region codes that Locale can name; the
            // change is written back into the model object.
            if(l.getLabel().equals("es_LA")) {
                l.setLabel("es_419");
            } else if(l.getLabel().equals("ar_AR")) {
                l.setLabel("ar_001");
            }

            // Each label must contain an underscore, otherwise locales[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] locales = l.getLabel().split("_");
            Locale locale = new Locale(locales[0], locales[1]);

            /**
             * Language
             */
            String language = locale.getDisplayLanguage();
            // The empty check keeps substring from failing when Locale has no name for the code.
            if(!language.equals("")) {
                language = language.substring(0,1).toUpperCase()+ language.substring(1);
            }
            // The country is added only when the codes differ, e.g. "fr_FR" gives "French" and
            // "fr_CA" gives "French (Canada)" under an English default locale.
            if(!locales[0].equals(locales[1].toLowerCase())) {
                String country = locale.getDisplayCountry();
                language = language+" ("+country+")";
            }

            /**
             * Count
             */
            long count = (long)l.getNb();
            // E.g. a count of 25 out of 200 gives "12.50%", and a zero total gives "0.00%"; the
            // decimal separator follows the default locale.
            String percentage = (total > 0 ? String.format("%.2f", (l.getNb()/total)*100) : "0.00")+"%";

            // E.g. with 15 rows, indexes 5 to 14 pass, so the bars sit at x positions 5 to 14, not
            // 0 to 9.
            if((size - i) <= DISPLAYED_LIMIT) {
                pointsToDate.put((int)i, language);
                entries.add(new BarEntry(i, (float) count));
            }

            Map<String, String> row_ = new HashMap<String, String>();

            row_.put(tableColumns[0], language);
            row_.put(tableColumns[1], String.valueOf(count));
            row_.put(tableColumns[2], percentage);

            tableData.add(row_);
        }

        // The header row uses the column names as its values and is appended last, so the
        // following reverse puts it first.
        row = new HashMap<String, String>();
        for(i=0; i < tableColumns.length; i++) {
            row.put(tableColumns[(int)i], tableColumns[(int)i]);
        }
        tableData.add(row);
        // Header ends up first, language rows in descending order
        Collections.reverse(tableData);

        // One data set with a single colour; every bar is drawn in the same blue.
        BarDataSet set1 = new BarDataSet(entries, "Fr language", mContext);
        set1.setColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_main));

        return set1;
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
