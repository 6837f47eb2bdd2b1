/*
 * Shows the follower growth count for one period and passes its evolution to the inherited
 * evolution block. run only calls getKPIData, which reads the first follower_growth_date row for
 * the current account and mPeriod, writes the signed count into blockKPI and sends the evolution,
 * rounded to one place, to updateEvolBlock. With no row, the KPI and evolution texts show NA, the
 * evolution text takes the v2bb_dark_grey_darker color and its picto is hidden. setBlockLabel
 * separately sets the label and the people icon.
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

public class WidgetKPIFollowersGrowth extends WidgetEvol implements KPIEvolInterface {

    TextViewCustom blockKPI, blockLabel;
    ImageView blockPicto;

    String mPeriod;

    public WidgetKPIFollowersGrowth(TextViewCustom widgetEvol, ImageView widgetEvolPicto, Context context, TextViewCustom widgetKPI, TextViewCustom widgetLabel, ImageView widgetPicto, String period) {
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
        ArrayList<StatsFollowers> mData = mApplication.getDatabase().getStatsFollowersDAO().getByGraphAndCompteAndPeriod("follower_growth_date", mApplication.getCompte().getId(), mPeriod);
        if (mData.size() > 0) {
            // Whole count, so it is formatted directly with no rounding step.
            long nb = mData.get(0).getNb();
            if (nb > 0) {
                blockKPI.setText(NumberFormat.getInstance().format(Math.abs(nb)));
            } else if (nb < 0) {
                // Negative growth keeps its sign through an explicit "-" before the formatted
                // absolute value, e.g. -42 shows as "-42".
                blockKPI.setText("-" + NumberFormat.getInstance().format(Math.abs(nb)));
            } else {
                blockKPI.setText("0");
            }
            // Evolution is rounded to one place before updateEvolBlock decides how to show it.
            updateEvolBlock(Number.round(mData.get(0).getEvol(), 1));
        } else {
            blockKPI.setText(mContext.getString(R.string.NA));
            blockEvol.setText(mContext.getString(R.string.NA));
            blockEvol.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
            blockEvolPicto.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBlockLabel(String label) {
        blockLabel.setText(label);
        blockPicto.setImageResource(R.drawable.v2bb_ic_people);
    }
}
