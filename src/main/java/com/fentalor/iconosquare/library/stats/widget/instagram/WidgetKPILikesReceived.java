/*
 * Fills a likes KPI block with two things: a formatted total in a text view and a small week-long
 * line chart of likes. run sets the text from getKPIData, then wraps the data set from getLineData
 * in a LineData, hands it to the chart and invalidates the chart so it redraws. Both methods read
 * the local database through the application object, scoped to the current account, so that
 * account must be available before run is called.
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

public class WidgetKPILikesReceived extends Widget implements KPILineChartInterface {

	KPILineChart chart;

	TextViewCustom blockKPI, blockLabel;

	ImageView blockPicto;

	public WidgetKPILikesReceived(KPILineChart pLineChart, Context context, TextViewCustom pBlockKPI, TextViewCustom pBlockLabel, ImageView pBlockPicto) {
		super(context);
		this.chart = pLineChart;
		this.blockKPI = pBlockKPI;
		this.blockLabel = pBlockLabel;
		this.blockPicto = pBlockPicto;
	}

	public void run() {
		this.blockKPI.setText(this.getKPIData());

		LineData l = new LineData(this.getLineData());
		this.chart.setData(l);
		this.chart.invalidate();
	}

	/**
	 * Builds one entry per graph time over the last BACK_FOR_WEEK days, with the index as x and
	 * the stored like count as y. A time with no row, or with a count of zero or less, plots as 0,
	 * so the line always has graphTimes.size() points.
	 */
	public KPILineDataSet getLineData() {
		IconosquareApplication app = IconosquareApplication.from(mContext);
		List<Entry> entries = new ArrayList<Entry>();

		ArrayList<Long> graphTimes = this.getGraphTimes(BACK_FOR_WEEK);
		long timeStamp = Date.getTimestampOnPastDay(BACK_FOR_WEEK, mContext);

		Map<String, StatsMedia> values = app.getDatabase().getStatsMediaDAO().getByGraphAndCompteAndDate("media_history", app.getCompte().getId(), timeStamp);
		for (int i = 0; i < graphTimes.size(); i++) {
			long value = 0;
			// Rows are keyed by the timestamp's decimal string, so each long must be converted
			// before the lookup.
			if (values.containsKey(String.valueOf(graphTimes.get(i)))) {
				if (values.get(String.valueOf(graphTimes.get(i))).getL() > 0) {
					value = values.get(String.valueOf(graphTimes.get(i))).getL();
				}
			}
			entries.add(new Entry(i, value));
		}

		KPILineDataSet dataSet = new KPILineDataSet(entries, "LIGNE X");
		dataSet.setFillColor(ContextCompat.getColor(mContext, R.color.v2bb_red_lightest));
		dataSet.setColor(ContextCompat.getColor(mContext, R.color.v2bb_pink_main));

		return dataSet;
	}

	/**
	 * Only the first "Total_likes_received" row is used, formatted with the default locale's
	 * grouping: 12345 becomes "12,345" in an English locale. With no row, the NA string is
	 * returned instead.
	 */
	public String getKPIData() {
		String datas = "";
		ArrayList<StatsMedia> KPILikes = IconosquareApplication.from(mContext).getDatabase().getStatsMediaDAO()
				.getKPIByTypeAndCompte("Total_likes_received", IconosquareApplication.from(mContext).getCompte().getId());
		if (KPILikes.size() > 0) {
			datas = NumberFormat.getInstance().format(KPILikes.get(0).getNb());
		} else {
			datas = mContext.getString(R.string.NA);
		}
		return datas;
	}

	/**
	 * Sets the caption text and always shows the likes icon, whatever label is passed.
	 */
	@Override
	public void setBlockLabel(String blockLabel) {
		this.blockLabel.setText(blockLabel);
		this.blockPicto.setImageResource(R.drawable.v2bb_ic_likes);
	}

}
