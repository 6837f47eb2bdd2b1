/*
 * Shows the number of followers gained over one period and passes its evolution to the inherited
 * evolution block. run only calls getKPIData, which reads the first gained_followers_date row for
 * the current account and mPeriod, writes the count into blockKPI and sends the evolution, rounded
 * to one place, to updateEvolBlock. With no row, the KPI and evolution texts show NA in grey and
 * the evolution picto is hidden. setBlockLabel separately sets the label and the people icon.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsFollowers;
import com.fentalor.iconosquare.library.stats.chart.KPIEvolInterface;
import com.fentalor.iconosquare.library.utils.Number;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;

public class WidgetKPIGainedFollowers extends WidgetEvol implements KPIEvolInterface {

    TextViewCustom blockKPI, blockLabel;
    ImageView blockPicto;

    /**
     * Period key passed as is to the DAO query.
     */
    String mPeriod;

    public WidgetKPIGainedFollowers(TextViewCustom widgetEvol, ImageView widgetEvolPicto, Context context, TextViewCustom widgetKPI, TextViewCustom widgetLabel, ImageView widgetPicto, String period) {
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
        ArrayList<StatsFollowers> mData = mApplication.getDatabase().getStatsFollowersDAO().getByGraphAndCompteAndPeriod("gained_followers_date", mApplication.getCompte().getId(), mPeriod);
        if (mData.size() > 0) {
            long nb = mData.get(0).getNb();
            // Only positive counts are formatted; zero and any negative count both display "0",
            // e.g. -5 shows as "0", unlike the growth widget.
            if (nb > 0) {
                blockKPI.setText(NumberFormat.getInstance().format(Math.abs(nb)));
            } else {
                blockKPI.setText("0");
            }
            // Evolution still updates when the count shows "0".
            updateEvolBlock(Number.round(mData.get(0).getEvol(), 1));
        } else {
            // No row: KPI and evolution fall back to NA and the picto is hidden.
            blockKPI.setText(mContext.getString(R.string.NA));
            blockEvol.setText(mContext.getString(R.string.NA));
            blockEvol.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
            blockEvolPicto.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBlockLabel(String label) {
        blockLabel.setText(label);
        blockPicto.setImageResource(R.drawable.v2bb_ic_people);
    }
}
