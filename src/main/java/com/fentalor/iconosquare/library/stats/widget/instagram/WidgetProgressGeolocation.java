/*
 * Fills a geolocation progress block from stored KPI rows. run calls getKPIData, which reads the
 * stored geolocated-media percentage for the current account and the period given to setPeriod. It
 * writes that value and its complement as percent texts, sets the bar from the same value and sets
 * the legend. The constructor only stores the four views it is given, so they must be non-null
 * before run.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsMedia;
import com.fentalor.iconosquare.library.stats.chart.KPIEvolInterface;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;

public class WidgetProgressGeolocation extends WidgetEvol implements KPIEvolInterface {

    TextViewCustom mTVText;
    TextViewCustom mTVLegend;
    TextViewCustom mTVText2;
    ProgressBar mProgress;
    /**
     * Passed unchanged to the DAO query, so setPeriod has to be called before run for any period
     * other than "30D".
     */
    String mPeriod = "30D";

    /* constructor */
    public WidgetProgressGeolocation(Context context, TextViewCustom mTVText, TextViewCustom mTVLegend, TextViewCustom mTVText2, ProgressBar mProgress) {
        super(context);
        this.mTVText = mTVText;
        this.mTVLegend = mTVLegend;
        this.mTVText2 = mTVText2;
        this.mProgress = mProgress;
    }

    public void setPeriod(String period) {
        mPeriod = period;
    }

    public void run() {
        getKPIData();
    }

    public void getKPIData() {

        IconosquareApplication app = IconosquareApplication.from(mContext);

        ArrayList<StatsMedia> statsMediaArray = app.getDatabase().getStatsMediaDAO().getByGraphAndTypeAndCompteAndPeriod("kpis", "Percentage_geolocated_date", app.getCompte().getId(), mPeriod, "", "1");
        if(statsMediaArray.size() > 0) {
            // Rounds to two decimals. For example, 37.456 gives 3745.6, which rounds to 3746 and
            // becomes 37.46. Dividing the long by a float yields a float, which is then widened to
            // double.
            double per = Math.round(statsMediaArray.get(0).getNb() * 100.0) / 100.0f;

            mTVText.setText(NumberFormat.getInstance().format(per) + "%");
            mTVText2.setText(NumberFormat.getInstance().format(100.0 - per) + "%");
            mProgress.setMax(100);
            // The int cast truncates rather than rounds, so 37.46 puts the bar at 37 of 100.
            mProgress.setProgress((int) per);
        }else{
            // With no stored row the texts read 0% and 100%, and the bar keeps whatever max and
            // progress it already had.
            mTVText.setText("" + 0 + "%");
            mTVText2.setText("" + 100 + "%");
        }

        // get Legend
        mTVLegend.setText(mContext.getString(R.string.geolocation_legend));
    }

    public void setBlockLabel(String label){

    }

}
