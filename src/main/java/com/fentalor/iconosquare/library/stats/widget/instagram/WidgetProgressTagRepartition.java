/*
 * Fills a tag progress block from stored KPI rows. run calls getKPIData, which reads the stored
 * tagged-media percentage for the current account and the period given to setPeriod. It writes
 * that value and its complement as percent texts and as the bar position. A second query for the
 * most used tag then fills and shows the third text. All views come in through the constructor and
 * must be non-null before run.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsMedia;
import com.fentalor.iconosquare.library.stats.chart.KPIEvolInterface;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;

public class WidgetProgressTagRepartition extends WidgetEvol implements KPIEvolInterface {

    TextViewCustom mTVText;
    TextViewCustom mTVLegend;
    TextViewCustom mTVText2;
    TextViewCustom mTVText3;
    ProgressBar mProgress;
    /**
     * Used as the period argument of both queries in getKPIData; it stays "30D" unless setPeriod
     * runs first.
     */
    String mPeriod = "30D";

    /* constructor */
    public WidgetProgressTagRepartition(Context context, TextViewCustom mTVText, TextViewCustom mTVLegend, TextViewCustom mTVText2, ProgressBar mProgress, TextViewCustom mTVText3) {
        super(context);
        this.mTVText = mTVText;
        this.mTVLegend = mTVLegend;
        this.mTVText2 = mTVText2;
        this.mProgress = mProgress;
        this.mTVText3 = mTVText3;
    }

    public void setPeriod(String period) {
        mPeriod = period;
    }

    public void run() {
        getKPIData();
    }

    public void getKPIData() {

        IconosquareApplication app = IconosquareApplication.from(mContext);

        ArrayList<StatsMedia> statsMediaArray = app.getDatabase().getStatsMediaDAO().getByGraphAndTypeAndCompteAndPeriod("kpis", "Percentage_tagged_date", app.getCompte().getId(), mPeriod, "", "1");
        if(statsMediaArray.size() > 0) {
            // Two-decimal rounding: 62.345 gives 6234.5, which rounds to 6235 and becomes 62.35.
            // The float result is widened to double.
            double per = Math.round(statsMediaArray.get(0).getNb() * 100.0) / 100.0f;

            mTVText.setText(NumberFormat.getInstance().format(per) + "%");
            mTVText2.setText(NumberFormat.getInstance().format(100.0 - per) + "%");
            mProgress.setMax(100);
            // The cast drops the fraction, so 62.35 sets the bar to 62.
            mProgress.setProgress((int) per);
        }else{
            // When no row exists the bar is left untouched and only the texts change.
            mTVText.setText("" + 0 + "%");
            mTVText2.setText("" + 100 + "%");
        }

        // get Legend
        mTVLegend.setText(mContext.getString(R.string.tag_repartition_legend));


        // get most used tag
        ArrayList<StatsMedia> statsMediaArray2 = app.getDatabase().getStatsMediaDAO().getByGraphAndTypeAndCompteAndPeriod("kpis", "Tag_most_used_date", app.getCompte().getId(), mPeriod, "", "1");
        // Only the first row's subtype is shown. With no row, mTVText3 keeps the visibility it
        // had, so it is not hidden here.
        if(statsMediaArray2 != null && statsMediaArray2.size() > 0){
            mTVText3.setText(mContext.getString(R.string.most_used, "" + statsMediaArray2.get(0).getSubtype()));
            mTVText3.setVisibility(View.VISIBLE);
        }
    }

    public void setBlockLabel(String label){

    }

}
