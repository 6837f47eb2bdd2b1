/*
 * Shows the engagement-on-reach figure for one period as a percentage and passes its evolution to
 * the inherited evolution block. run only calls getKPIData, which reads the first
 * Engagement_on_reach_date row for the current account and mPeriod, writes the rounded value into
 * blockKPI and hands the evolution, rounded to one place, to updateEvolBlock. With no row, both
 * the KPI and the evolution views show the NA string, the evolution text turns grey and its picto
 * is hidden. setBlockLabel separately sets the label and the engagement-rate icon.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsMediaIGB;
import com.fentalor.iconosquare.library.stats.chart.KPIEvolInterface;
import com.fentalor.iconosquare.library.utils.Number;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;

public class WidgetKPIEngagementProfilDate extends WidgetEvol implements KPIEvolInterface {

    TextViewCustom blockKPI, blockLabel;
    ImageView blockPicto;

    /**
     * Period key passed unchanged to the DAO query; set once in the constructor.
     */
    private String mPeriod;

    public WidgetKPIEngagementProfilDate(TextViewCustom widgetEvol, ImageView widgetEvolPicto, Context context, TextViewCustom widgetKPI, TextViewCustom widgetLabel, ImageView widgetPicto, String period) {
        super(context);
        blockKPI = widgetKPI;
        blockLabel = widgetLabel;
        blockPicto = widgetPicto;
        blockEvol = widgetEvol;
        blockEvolPicto = widgetEvolPicto;
        mPeriod = period;
    }

    @Override
    public void run() {
        getKPIData();
    }

    @Override
    public void getKPIData() {
        IconosquareApplication mApplication = IconosquareApplication.from(mContext);
        ArrayList<StatsMediaIGB> mData = mApplication.getDatabase().getStatsMediaIGBDAO().getByGraphAndCompteAndPeriod("Engagement_on_reach_date", mApplication.getCompte().getId(), mPeriod);
        if (mData.size() > 0) {
            // The sign test below uses this rounded value, so the branch taken follows what
            // Number.round returns rather than the raw getNb().
            double nb = Number.round(mData.get(0).getNb(), 2);
            if (nb > 0) {
                blockKPI.setText(NumberFormat.getInstance().format(nb) + "%");
            } else if (nb < 0) {
                // The minus sign is added by hand and the absolute value formatted, e.g. -1.5
                // shows as "-1.5%".
                blockKPI.setText("-" + NumberFormat.getInstance().format(Math.abs(nb)) + "%");
            } else {
                blockKPI.setText("0%");
            }
            updateEvolBlock(Number.round(mData.get(0).getEvol(), 1));
        } else {
            // No row for this period: both text views fall back to NA and the evolution picto is
            // removed from layout.
            blockKPI.setText(mContext.getString(R.string.NA));
            blockEvol.setText(mContext.getString(R.string.NA));
            blockEvol.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
            blockEvolPicto.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBlockLabel(String label) {
        blockLabel.setText(label);
        blockPicto.setImageResource(R.drawable.v2bb_ic_engagement_rate);
    }
}
