/*
 * Fills a KPI block with the account's total received comments and draws a line chart of per-day
 * comment counts. run() writes the string from getKPIData into blockKPI, then wraps the data set
 * from getLineData in a LineData, hands it to the chart and invalidates it. Both reads go through
 * the application database DAOs and are keyed by the current account id from
 * IconosquareApplication. setBlockLabel is separate from run and sets only the label text and the
 * comment icon.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsMedia;
import com.fentalor.iconosquare.library.stats.chart.KPILineChart;
import com.fentalor.iconosquare.library.stats.chart.KPILineChartInterface;
import com.fentalor.iconosquare.library.stats.chart.KPILineDataSet;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WidgetKPICommentsReceived extends Widget implements KPILineChartInterface {

    /**
     * View references supplied by the caller; this widget only writes text, images and chart data
     * into them.
     */
    TextViewCustom blockKPI, blockLabel;
    ImageView blockPicto;
    KPILineChart chart;

    public WidgetKPICommentsReceived(KPILineChart mChart, Context context, TextViewCustom widgetKPI, TextViewCustom widgetLabel, ImageView widgetPicto) {
        super(context);
        chart = mChart;
        blockKPI = widgetKPI;
        blockLabel = widgetLabel;
        blockPicto = widgetPicto;
    }

    @Override
    public void run() {
        blockKPI.setText(getKPIData());
        LineData mLineData = new LineData(getLineData());
        // MPAndroidChart does not redraw on setData alone, so invalidate follows to show the new
        // line.
        chart.setData(mLineData);
        chart.invalidate();
    }

    @Override
    public KPILineDataSet getLineData() {
        IconosquareApplication mApplication = IconosquareApplication.from(mContext);
        List<Entry> entries = new ArrayList<>();
        // One timestamp per plotted point; each entry's x value is its index in this list, not the
        // timestamp itself.
        ArrayList<Long> times = getGraphTimes(Widget.BACK_FOR_WEEK);
        long dateBack = Date.getTimestampOnPastDay(Widget.BACK_FOR_WEEK, mContext);
        // Maps a timestamp string to its media_history row from dateBack on; lookups below use
        // String.valueOf on each time, so keys must match that decimal form.
        Map<String, StatsMedia> mData = mApplication.getDatabase().getStatsMediaDAO().getByGraphAndCompteAndDate("media_history", mApplication.getCompte().getId(), dateBack);

        for (int i = 0; i < times.size(); i++) {
            // Days without data or with a non-positive count are plotted as 0
            long comments = mData.containsKey(String.valueOf(times.get(i))) && mData.get(String.valueOf(times.get(i))).getC() > 0 ? mData.get(String.valueOf(times.get(i))).getC() : 0;
            // E.g. times [t0, t1, t2] with only t1 present and getC() 5 give entries (0,0), (1,5),
            // (2,0).
            entries.add(new Entry(i, comments));
        }
        KPILineDataSet mLineData = new KPILineDataSet(entries, "LIGNE " + "X");
        mLineData.setFillColor(ContextCompat.getColor(mContext, R.color.v2bb_green_lightest));
        mLineData.setColor(ContextCompat.getColor(mContext, R.color.v2bb_green_main));
        return mLineData;
    }

    @Override
    public String getKPIData() {
        ArrayList<StatsMedia> mResult = IconosquareApplication.from(mContext).getDatabase().getStatsMediaDAO().getKPIByTypeAndCompte("Total_comments_received", IconosquareApplication.from(mContext).getCompte().getId());
        // Only the first row is read; with no row the NA string resource is shown instead of a
        // number.
        if (mResult.size() > 0) {
            // NumberFormat.getInstance follows the default locale, so 12345 may appear as 12,345
            // or 12 345.
            return NumberFormat.getInstance().format(mResult.get(0).getNb());
        }
        return mContext.getString(R.string.NA);
    }

    @Override
    public void setBlockLabel(String label) {
        blockLabel.setText(label);
        blockPicto.setImageResource(R.drawable.v2bb_ic_comment);
    }
}
