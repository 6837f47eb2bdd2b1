/*
 * Builds a single-series bar chart widget and a matching table from Facebook media records stored
 * under "post_density", showing post counts per day or per hour depending on the constructor flag.
 * run() prepares either an inflated compact layout with a loader or a standalone detail chart,
 * then calls getData and fillView when data is ready. getData loads the records in id order and
 * moves the first record to the end. It then builds one bar, one axis label and one table row per
 * record, and sets the y-axis minimum to 0. fillView adds nothing.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.StatsMediaFacebook;
import com.fentalor.iconosquare.library.models.dao.StatsMediaFacebookDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChart;
import com.fentalor.iconosquare.library.stats.chart.StackedBarChartDetail;
import com.fentalor.iconosquare.library.stats.chart.StackedBarDataSet;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.Widget;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetBarChart;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetLineChart;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetBarPostDensity extends WidgetBarChart implements Widget
{
	public static String[] tableColumns = new String[]{"Days", "Posts"};
	
	private String mTitle;
	private View widgetView = null;
	/**
	 * Chooses the query label ("hour" or "day"), the first column header, and how the axis and
	 * table labels are formatted.
	 */
	private boolean mIsHour = false;
	
	public WidgetBarPostDensity(Context context, boolean isHour) {
		super(context);
		this.mIsHour = isHour;
	}

	@Override
	public View run()
	{
		if(!isDetailed())
		{
			widgetView = initView();
		}
		else
		{
			widgetView = initDetailedView();
		}
		if(isDataReady())
		{
			getData();
			widgetView = fillView();
		}
		return widgetView;
	}

	@Override
	public View initView() {
		
		// Inflates only once, so later runs reuse the same layout and reset its visibilities.
		if(widgetView == null)
			widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_barchart_loader, null);
		
		widgetView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
		widgetView.findViewById(R.id.evol).setVisibility(View.GONE);
		widgetView.findViewById(R.id.main_layout).setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite));
		
		mChart = (StackedBarChart) widgetView.findViewById(R.id.block_chart);
		mChart.setVisibility(View.GONE);

		if(getTitle() != null && !getTitle().equals("")){
            widgetView.findViewById(R.id.title).setVisibility(View.VISIBLE);
			((TextViewCustom)widgetView.findViewById(R.id.title)).setText(getTitle());
        }
		if(getPeriod() != null)
            ((TextViewCustom)widgetView.findViewById(R.id.period)).setText(StatsConfig.getPeriodText(mContext, getPeriod()));

		return widgetView;
		
	}

	public View initDetailedView()
	{
		// Detailed mode creates a new chart on each call instead of reusing one.
		mChartDetail = new StackedBarChartDetail(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Views.convertDpToPx(WidgetLineChart.DETAILED_GRAPH_HEIGHT, mContext));

		mChartDetail.setLayoutParams(params);
		mChartDetail.setTouchEnabled(true);

		return mChartDetail;
	}

	/**
	 * @description methode permettant de recuperer les donnees de la BBD
	 * 				 et de setter les donnees dans la vue
	 */
	@Override
	public void getData() {

		IconosquareApplication app = IconosquareApplication.from(mContext);
		StatsMediaFacebookDAO dao = app.getDatabase().getStatsMediaFacebookDAO();

		// Descriptif pour le tableau en detail
		Map<String, String> titles = new HashMap<>();
		for (int i = 0; i < tableColumns.length; i++) {
			// In hour mode, only the displayed header text of the first column changes; the map
			// key stays "Days".
			if(i == 0 && mIsHour)
				titles.put(tableColumns[i], "Hours");
			else
				titles.put(tableColumns[i], tableColumns[i]);
		}
		tableData.add(titles);
		
		List<BarEntry> entrys = new ArrayList<BarEntry>();
		long compteId = app.getCompte().getId();
		String period = this.getPeriod();
		String dayHour = (mIsHour) ? "hour" : "day";

        // Records are ordered by ascending id, which fixes the bar order before the rotation
        // below.
        ArrayList<StatsMediaFacebook> stats = dao.getByGraphAndCompteAndPeriodAndLabel("post_density"
                    ,compteId
                	,period
                	,dayHour
                	,"id ASC"
                	,"");
        
        // On deplace le premier element en fin de liste
        if(stats.size() > 0)
        {
        	// Rotates the list left by one; for example, A,B,C becomes B,C,A. A single record is
        	// left as it is, and an empty list produces no bars and only the header row.
        	if(stats.size() > 1)
        	{
        		ArrayList<StatsMediaFacebook> newOrderStats = new ArrayList<>();
        		for (int i = 1 ; i < stats.size(); i++)
        		{
        			newOrderStats.add(stats.get(i));
        		}
        		newOrderStats.add(stats.get(0));
        		stats = newOrderStats;
        	}

        	for(int i = 0 ; i < stats.size() ; i++)
			{
        		StatsMediaFacebook stat = stats.get(i);
				float vals[] = new float[1];

				// Only nb1 is used, as the single stack value of each bar.
				vals[0] = (float) stat.getNb1();
        		
				entrys.add(new BarEntry(i, vals));
				
				// Ajout des donnees dans le tableau
				titles = new HashMap<>();
				String date = stat.getDate();
				
				// si nombre inferieur a 10 placer un zero devant donc pas composé de deux chiffres
				if(mIsHour && date != null && date.length() == 1)
					date = "0" + date;
				
				// raccourcir les jours pour que la visualisation ne soit pas trop longue
				if(!mIsHour && date.length() > 3)
					pointsToDate.put(i,date.substring(0, 3));
				else
					pointsToDate.put(i,date);

				titles.put(tableColumns[0], date);
				// The value is cut to an int and then formatted with the default locale's
				// grouping; for example, 1234.0 becomes "1,234" in an English locale.
				titles.put(tableColumns[1], String.valueOf(NumberFormat.getInstance().format((int)vals[0])));
				
				tableData.add(titles);
			}
        }

		StackedBarDataSet set = new StackedBarDataSet(entrys, "post density "+((!mIsHour) ? "day" : "hour"), mContext);
		List<Integer> colors = new ArrayList<Integer>();

		int blue = ContextCompat.getColor(mContext, R.color.v2bb_blue_main);
		colors.add(blue);
		set.setColors(colors);

		if(isDetailed())
		{
			set.setHighLightColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
		}

		mBarData = new BarData(set);
		mBarData.setBarWidth(0.3f);
		
		addFormatter();
		if (!isDetailed())
		{
			mChart.setData(mBarData);
			mChart.changeVP();
			// The loader is swapped for the chart only after the data has been set.
			widgetView.findViewById(R.id.loader).setVisibility(View.GONE);
			mChart.setVisibility(View.VISIBLE);
		}
		else
		{
			mChartDetail.setData(mBarData);
			mChartDetail.changeVP();
		}
		
		// Uses the compact chart's left axis whenever mChart is set, and otherwise the detail
		// chart's.
		YAxis leftAxis = null;
		// Dans le cas ou on veut la y minimum a 0
		if(mChart != null)
			leftAxis = mChart.getAxisLeft();
		else if(mChartDetail != null)
			leftAxis = mChartDetail.getAxisLeft();
		
		leftAxis.setAxisMinimum(0);
	}


	@Override
	public View fillView()
	{
		// No legend is added because there is only one series.
		return widgetView;
	}
	
	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
}
