/*
 * Fills a KPI block with the account's total followings and draws a line chart of per-day
 * followings counts. run() writes getKPIData into blockKPI, then builds a LineData from
 * getLineData, sets it on the chart and invalidates it so it redraws. Unlike the comments widget,
 * both queries use the inherited getIdCompte() as the account key rather than the application's
 * compte. setBlockLabel is separate from run and sets the label and the people icon.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsFollowings;
import com.fentalor.iconosquare.library.stats.chart.KPILineChart;
import com.fentalor.iconosquare.library.stats.chart.KPILineChartInterface;
import com.fentalor.iconosquare.library.stats.chart.KPILineDataSet;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WidgetKPIFollowings extends Widget implements KPILineChartInterface {

    TextViewCustom blockKPI, blockLabel;
    ImageView blockPicto;
    KPILineChart chart;
    /**
     * Second reference to the constructor context, used only for the NA fallback in getKPIData;
     * the other reads use the inherited mContext.
     */
    Context context;


    public WidgetKPIFollowings(KPILineChart mChart, Context context, TextViewCustom widgetKPI, TextViewCustom widgetLabel, ImageView widgetPicto) {
        super(context);
        this.context = context;
        chart = mChart;
        blockKPI = widgetKPI;
        blockLabel = widgetLabel;
        blockPicto = widgetPicto;
    }

    @Override
    public void run() {
        blockKPI.setText(getKPIData());
        LineData mLineData = new LineData(getLineData());
        chart.setData(mLineData);
        chart.invalidate();
    }

    @Override
    public KPILineDataSet getLineData() {
        IconosquareApplication mApplication = IconosquareApplication.from(mContext);
        List<Entry> entries = new ArrayList<>();
        // One timestamp per chart point; entries use the list index as x.
        ArrayList<Long> times = getGraphTimes(Widget.BACK_FOR_WEEK);
        long dateBack =Date.getTimestampOnPastDay(Widget.BACK_FOR_WEEK,mContext);
        // Maps timestamp strings to fggrwth rows from dateBack on; keys are matched with
        // String.valueOf of each time.
        Map<String, StatsFollowings> mData = mApplication.getDatabase().getStatsFollowingsDAO().getByGraphAndCompteAndDate("fggrwth", getIdCompte(), dateBack);

        for (int i = 0; i < times.size(); i++) {
            // Days without data or with a non-positive count are plotted as 0
            long followings = mData.containsKey(String.valueOf(times.get(i))) && mData.get(String.valueOf(times.get(i))).getNb() > 0 ? mData.get(String.valueOf(times.get(i))).getNb() : 0;
            // E.g. times [t0, t1] with t0 holding getNb() 310 and t1 missing give entries (0,310),
            // (1,0).
            entries.add(new Entry(i, followings));
        }
        KPILineDataSet mLineData = new KPILineDataSet(entries, "LIGNE " + "X");
        mLineData.setFillColor(ContextCompat.getColor(mContext, R.color.v2bb_orange_lightest));
        // Orange line and fill set this chart apart from the green comments chart.
        mLineData.setColor(ContextCompat.getColor(mContext, R.color.v2bb_orange_main));
        return mLineData;
    }

    @Override
    public String getKPIData() {
        ArrayList<StatsFollowings> mData = IconosquareApplication.from(mContext).getDatabase().getStatsFollowingsDAO().getByGraphAndCompte("total_followings", getIdCompte());
        // Only the first total_followings row counts; an empty result falls through to the
        // fallback text.
        if (mData.size() > 0) {
            return NumberFormat.getInstance().format(mData.get(0).getNb());
        }
        // Returns the NA string when the stored context is present, otherwise an empty string, so
        // the block is never set to null.
        return context != null ? context.getString(R.string.NA) : "";
    }

    @Override
    public void setBlockLabel(String label) {
        blockLabel.setText(label);
        blockPicto.setImageResource(R.drawable.v2bb_ic_people);
    }
}
