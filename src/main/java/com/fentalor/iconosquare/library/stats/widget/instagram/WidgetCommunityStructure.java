/*
 * Builds a bar chart of the account's followers grouped by their own follower-count bucket, along
 * with a share table. It also fills the public and private percentage views and a progress bar
 * from the record whose type is "global". run calls getLineData, wraps the result in BarData with
 * a bar width of 0.3, sets it on whichever chart the constructor received, then applies axis
 * formatting and the label. getLineData reads every record for the account in one query and walks
 * allTypes in order. Each bar's x index is the bucket's position in that array, and pointsToDate
 * maps that index to the bucket name for the axis formatter.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsFollowersCmstr;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartDetail;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartInterface;
import com.fentalor.iconosquare.library.stats.chart.StackedBarDataSet;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetCommunityStructure extends Widget implements StackedBarChartInterface {

    public Map<Integer, String> pointsToDate;
    public ArrayList<Map<String, String>> tableData;

    StackedBarChart mChart;
    StackedBarChartDetail mChartDetail;
    TextViewCustom mTVLabel;
    TextViewCustom mNbPublic;
    TextViewCustom mNbPrivate;
    String mLabel;
    String mPeriod;
    ProgressBar mProgress;
    public BarData mBarData;

    public static String[] tableColumns = {"Followers", "Share"};
    /**
     * Index 0, "global", is a summary record and never becomes a bar, so bucket bars sit at x 1 to
     * 8. A bucket missing from the database leaves a gap at its index.
     */
    public static String allTypes[] = {"global", "0-10", "10-100", "100-1K", "1K-10K", "10K-100K", "100K-1M", "1M-10M", "10M-100M"};

    public WidgetCommunityStructure(Context context, StackedBarChart chart, String label, TextViewCustom tvLabel, ProgressBar progress, TextViewCustom nbPublic, TextViewCustom nbPrivate) {
        super(context);
        mChart = chart;
        mLabel = label;
        mTVLabel = tvLabel;
        mProgress = progress;
        mNbPublic = nbPublic;
        mNbPrivate = nbPrivate;
        mPeriod = "30D";
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }

    public WidgetCommunityStructure(Context context, StackedBarChartDetail chartDetail, String label, TextViewCustom tvLabel, ProgressBar progress, TextViewCustom nbPublic, TextViewCustom nbPrivate) {
        super(context);
        mChartDetail = chartDetail;
        mLabel = label;
        mTVLabel = tvLabel;
        mProgress = progress;
        mNbPublic = nbPublic;
        mNbPrivate = nbPrivate;
        mPeriod = "30D";
        pointsToDate = new HashMap<>();
        tableData = new ArrayList<>();
    }

    public void setPeriod(String period) {
        mPeriod = period;
    }

    public void run() {
        mBarData = new BarData(getLineData());
        mBarData.setBarWidth(0.3f);

        if (mChart != null) {
            mChart.setData(mBarData);
        }

        if (mChartDetail != null) {
            mChartDetail.setData(mBarData);
        }

        addFormatter();
        setBlockStrings();
    }

    public StackedBarDataSet getLineData() {
        IconosquareApplication iconosquareApplication = IconosquareApplication.from(mContext);

        Map<String, String> headerData = new HashMap<>();
        for (int i = 0; i < tableColumns.length; i++) {
            headerData.put(tableColumns[i], tableColumns[i]);
        }
        tableData.clear();
        tableData.add(headerData);

        List<BarEntry> entries = new ArrayList<BarEntry>();

        Map<String, StatsFollowersCmstr> statsFollowersCmstrs = iconosquareApplication.getDatabase().getStatsFollowersCmstrDAO().getByCompte(iconosquareApplication.getCompte().getId());

        // Stays 0 when no "global" record is found, and that 0 then appears in the private table
        // row.
        float flPrivate = 0;
        for (int i = 0; i < allTypes.length; i++) {
            if (statsFollowersCmstrs.containsKey(allTypes[i])) {
                // The branch depends on the record's type field, not on the key it was found
                // under.
                if (statsFollowersCmstrs.get(allTypes[i]).getType().equals("global")) {
                    if (mNbPublic != null) {
                        mNbPublic.setText(String.valueOf(statsFollowersCmstrs.get(allTypes[i]).getNbPublic()) + "%");
                    }
                    flPrivate = statsFollowersCmstrs.get(allTypes[i]).getNbPrivate();
                    if (mNbPrivate != null) {
                        mNbPrivate.setText(String.valueOf(flPrivate) + "%");
                    }
                    if (mProgress != null) {
                        // The public share is truncated to an int for the progress bar, so 63.7
                        // shows as 63.
                        mProgress.setProgress((int) statsFollowersCmstrs.get(allTypes[i]).getNbPublic());
                    }
                } else {
                    // The bar x value is the bucket's index in allTypes. For example, "100-1K" is
                    // at index 3 and is labelled "100-1K" through pointsToDate[3].
                    pointsToDate.put(i, allTypes[i]);
                    entries.add(new BarEntry(i, statsFollowersCmstrs.get(allTypes[i]).getNbPublic()));
                    Map<String, String> data = new HashMap<>();
                    data.put(tableColumns[0], allTypes[i]);
                    data.put(tableColumns[1], String.valueOf(statsFollowersCmstrs.get(allTypes[i]).getNbPublic()));
                    tableData.add(data);

                    if (statsFollowersCmstrs.get(allTypes[i]).getNbPublic() > 0) {
                    }
                }
            }
        }

        // The header row is already present at this point. The private share is appended as the
        // last table row, after the bucket rows.
        if(tableData.size() > 0){
            Map<String, String> data = new HashMap<>();
            data.put(tableColumns[0], mContext.getString(R.string.private_label));
            data.put(tableColumns[1], String.valueOf(flPrivate));
            tableData.add(data);
        }

        // The data set is built even with no entries, so run always has something to wrap in
        // BarData.
        StackedBarDataSet detailSet = new StackedBarDataSet(entries, "Community structure", mContext, false);

        if (mChartDetail != null) {
            detailSet.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
        }

        return detailSet;
    }

    public void setBlockStrings() {
        if (mLabel != null && mTVLabel != null) {
            mTVLabel.setText(mLabel);
        }
    }

    /**
     * Indexes with no bucket are labelled "-", and the top bucket is shown as "> 10M". Labels are
     * rotated 35 degrees, with one label per whole index.
     */
    private void addFormatter() {
        IAxisValueFormatter formatter = new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String d = "-";
                if (pointsToDate.containsKey((int) value)) {
                    d = pointsToDate.get((int) value);
                }

                if (d.equals("10M-100M")) {
                    d = "> 10M";
                }

                return d;
            }
        };

        // These variables hold the axes of whichever chart is present, so the shared settings
        // below are written once. Only the compact chart supplies a right axis, and only the
        // detail chart gets whole-number steps on its left axis.
        XAxis detailXAxis = null;
        YAxis detailYAxis = null;
        YAxis detailYRightAxis = null;
        if (mChart != null) {
            detailXAxis = mChart.getXAxis();
            detailYAxis = mChart.getAxisLeft();
            detailYRightAxis = mChart.getAxisRight();
            mChart.drawXLine();
        }

        if (mChartDetail != null) {
            detailXAxis = mChartDetail.getXAxis();
            detailYAxis = mChartDetail.getAxisLeft();
            detailYAxis.setGranularity(1f);
            mChartDetail.drawXLine();
        }

        if (detailXAxis != null) {
            detailXAxis.setGranularity(1f);
            detailXAxis.setValueFormatter(formatter);
            detailXAxis.setLabelRotationAngle(35f);
        }

        // Both y axes start at zero, so bars are measured from a zero baseline.
        if (detailYAxis != null) {
            detailYAxis.setAxisMinimum(0f);
        }

        if (detailYRightAxis != null) {
            detailYRightAxis.setAxisMinimum(0f);
        }
    }
}
