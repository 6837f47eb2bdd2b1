/*
 * Reads the stored average-reach-per-post-type rows for one account and period. Each row becomes a
 * single-value bar plus a table row, and the bars go to whichever chart the widget was built with.
 * run is the entry point: getLineData fills pointsToDate and tableData, and addFormatter then
 * reads both. For that reason the formatter step must follow data loading.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsMediaIGB;
import com.fentalor.iconosquare.library.models.dao.StatsMediaIGBDAO;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartDetail;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartInterface;
import com.fentalor.iconosquare.library.stats.chart.StackedBarDataSet;
import com.fentalor.iconosquare.library.utils.Str;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetAvgReachPostType extends Widget implements StackedBarChartInterface {

    /**
     * Only one of mChart and mChartDetail is set, depending on which constructor was used; the
     * other stays null, and each later step checks both.
     */
    StackedBarChart mChart;
    StackedBarChartDetail mChartDetail;
    /**
     * Maps a bar's x index to its display label; the x-axis formatter looks labels up here.
     */
    public HashMap<Integer, String> pointsToDate;
    /**
     * Row 0 is a header that maps each column name to itself, and one row per bar follows it.
     */
    public ArrayList<Map<String, String>> tableData;
    public static String[] tableColumns = {"Type", "Reach"};
    public BarData mBarData;
    /**
     * Passed as the period filter of the database query.
     */
    public String mPeriod = "30D";

    public WidgetAvgReachPostType(Context context, StackedBarChart target) {
        super(context);
        this.mChart = target;
        this.pointsToDate = new HashMap<>();
        this.tableData = new ArrayList<>();
    }

    public WidgetAvgReachPostType(Context context, StackedBarChartDetail target) {
        super(context);
        this.mChartDetail = target;
        this.pointsToDate = new HashMap<>();
        this.tableData = new ArrayList<>();
    }

    public void setPeriod(String period) {
        this.mPeriod = period;
    }

    @Override
    public void run() {
        // The bar width of 0.3 is in x units, and bars sit one unit apart.
        this.mBarData = new BarData(getLineData());
        this.mBarData.setBarWidth(0.3f);

        if (this.mChart != null) {
            this.mChart.setData(this.mBarData);
        }

        if (this.mChartDetail != null) {
            this.mChartDetail.setData(this.mBarData);
        }

        addFormatter();
        setBlockStrings();
    }

    @Override
    public StackedBarDataSet getLineData() {
        IconosquareApplication application = IconosquareApplication.from(this.mContext);
        StatsMediaIGBDAO db = application.getDatabase().getStatsMediaIGBDAO();
        Map<String, String> dataMap = new HashMap<>();
        // Builds the header row before any data rows are added.
        for (int x = 0; x < tableColumns.length; x++) {
            dataMap.put(tableColumns[x], tableColumns[x]);
        }
        this.tableData.add(dataMap);

        List<BarEntry> entries = new ArrayList<>();
        // Rows come back ordered by id, and a row's list index becomes its bar's x position and
        // its pointsToDate key.
        ArrayList<StatsMediaIGB> rows = db.getByGraphAndCompteAndPeriod(
                "average_reach_per_post_type_igbusiness",
                getIdCompte(),
                this.mPeriod,
                "id ASC",
                "");
        for (int i = 0; i < rows.size(); i++) {
            StatsMediaIGB sms = rows.get(i);
            // The cast to long drops any fractional part of the value, so bars and table values
            // are whole numbers.
            float val = (long) sms.getNb();
            entries.add(new BarEntry(
                    i,
                    new float[]{val}
            ));

            Map<String, String> map = new HashMap<>();
            // Each label names a string resource; a label with no such resource is shown as is.
            int labelRes = this.mContext.getResources().getIdentifier(sms.getLabel(), "string", this.mContext.getPackageName());
            String label = labelRes != 0 ? this.mContext.getString(labelRes) : sms.getLabel();
            this.pointsToDate.put(i, label);
            map.put(tableColumns[0], label);

            // Keeps two decimals by truncation. Because val is already whole, it passes through
            // unchanged: 42 becomes 4200 and then 42.0.
            float valRound = ((int) (val * 100)) / 100f;
            // Formats with the default locale, so 1234 shows as "1,234" in an English locale.
            map.put(tableColumns[1], String.valueOf(NumberFormat.getInstance().format(valRound)));
            this.tableData.add(map);
        }
        StackedBarDataSet barDataSet = new StackedBarDataSet(entries, "Avg reach post type", this.mContext);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(this.mContext, R.color.v2bb_orange_main));
        barDataSet.setColors(colors);
        // The detail chart alone gets a highlight colour for selected bars.
        if (this.mChartDetail != null) {
            barDataSet.setHighLightColor(ContextCompat.getColor(this.mContext, R.color.v2bb_grey_lighter));
        }
        return barDataSet;
    }

    private void addFormatter() {
        IAxisValueFormatter xFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The float axis value is truncated to an int index; positions with no label show
                // "-".
                return pointsToDate.containsKey(((int) value)) ? pointsToDate.get(((int) value)) : "-";
            }
        };

        IAxisValueFormatter yFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return Str.getPrettyNumber((double) value, false);
            }
        };

        YAxis leftAxis = null;
        YAxis rightAxis = null;
        XAxis xAxis = null;
        if (this.mChart != null) {
            xAxis = this.mChart.getXAxis();
            leftAxis = this.mChart.getAxisLeft();
            rightAxis = this.mChart.getAxisRight();
            this.mChart.setExtraBottomOffset(5.0f);
        }
        // The detail chart path takes only the x and left axes, so no right-axis minimum is set
        // for it.
        if (this.mChartDetail != null) {
            xAxis = this.mChartDetail.getXAxis();
            leftAxis = this.mChartDetail.getAxisLeft();
            leftAxis.setGranularity(1f);

            this.mChartDetail.setExtraBottomOffset(5f);
        }

        if (xAxis != null) {
            xAxis.setDrawAxisLine(true);
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(xFormatter);
            xAxis.setLabelRotationAngle(-45f);
            // tableData includes the header row, so the label count is one more than the number of
            // bars.
            xAxis.setLabelCount(this.tableData.size());
        }
        if (leftAxis != null) {
            leftAxis.setDrawAxisLine(true);
            // Both y axes start at zero, so bar heights are drawn from a zero base.
            leftAxis.setAxisMinimum(0f);
            leftAxis.setGranularity(1f);
            leftAxis.setDrawLabels(true);
            leftAxis.setValueFormatter(yFormatter);
        }
        if (rightAxis != null) {
            rightAxis.setAxisMinimum(0f);
        }
    }

    @Override
    public void setBlockStrings() {
    }
}
