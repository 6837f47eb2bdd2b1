/*
 * Horizontal bar chart whose constructors each install HorizontalRoundedBarChartRender in place of
 * the default renderer. The new renderer is given the animator and viewport handler that the
 * superclass constructor has already set up.
 */
package com.fentalor.iconosquare.library.stats.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.HorizontalBarChart;

public class HorizontalRoundedBarChart extends HorizontalBarChart
{

	public HorizontalRoundedBarChart(Context context)
	{
		super(context);
		initRenderer();
	}

	public HorizontalRoundedBarChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initRenderer();
	}

	public HorizontalRoundedBarChart(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initRenderer();
	}

	private void initRenderer()
	{
		setRenderer(new HorizontalRoundedBarChartRender(this, mAnimator, mViewPortHandler));
	}
}
