/*
 * Shows how many followers were lost over a chosen period, along with an evolution figure, read
 * from the local followers stats for the current account. run only calls getKPIData, which writes
 * straight into the views passed to the constructor. The evolution text and arrow fields are
 * inherited from WidgetEvol and are drawn by its updateEvolBlock.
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
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;

public class WidgetKPILostFollowers extends WidgetEvol implements KPIEvolInterface {

	TextViewCustom blockKPI, blockLabel;

	ImageView blockPicto;

	private String mPeriod;

	public WidgetKPILostFollowers(TextViewCustom pEvolBlock, ImageView pEvolPicto, Context context, TextViewCustom pBlockKPI, TextViewCustom pBlockLabel, ImageView pBlockPicto, String pPeriod) {
		super(context);
		this.blockKPI = pBlockKPI;
		this.blockLabel = pBlockLabel;
		this.blockPicto = pBlockPicto;
		this.blockEvol = pEvolBlock;
		this.blockEvolPicto = pEvolPicto;
		this.mPeriod = pPeriod;
	}

	public void run() {
		getKPIData();
	}

	public void getKPIData() {
		IconosquareApplication app = IconosquareApplication.from(mContext);
		ArrayList<StatsFollowers> stats = app.getDatabase().getStatsFollowersDAO().getByGraphAndCompteAndPeriod("lost_followers_date", app.getCompte().getId(), mPeriod);
		if (stats.size() > 0) {
			long lostFollowers = stats.get(0).getNb();
			// Lost followers are stored as a negative count, so -42 is shown as "42". Zero or any
			// positive value is shown as "0".
			if (lostFollowers < 0) {
				this.blockKPI.setText(NumberFormat.getInstance().format(Math.abs(lostFollowers)));
			} else {
				this.blockKPI.setText("0");
			}

			// The evolution is rounded to one decimal before it is displayed.
			updateEvolBlock(com.fentalor.iconosquare.library.utils.Number.round(stats.get(0).getEvol(), 1), true);
		} else {
			// With no row, both the KPI and the evolution show NA, the evolution is greyed, and
			// its arrow is removed from the layout.
			this.blockKPI.setText(mContext.getString(R.string.NA));
			this.blockEvol.setText(mContext.getString(R.string.NA));
			this.blockEvol.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
			this.blockEvolPicto.setVisibility(View.GONE);
		}

	}

	@Override
	public void setBlockLabel(String blockLabel) {
		this.blockLabel.setText(blockLabel);
		this.blockPicto.setImageResource(R.drawable.v2bb_ic_people);
	}

}
