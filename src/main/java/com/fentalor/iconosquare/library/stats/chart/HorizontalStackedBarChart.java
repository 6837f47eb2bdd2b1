/*
 * Preset horizontal rounded bar chart. On construction it hides the left axis and shows the right
 * axis line and labels in light and dark grey. It puts the category axis at the bottom in the
 * primary dark color and turns off touch, scaling and borders. It also blanks the description and
 * sets the no-data message. changeVP recomputes the viewport offsets much like the library's own
 * layout, but with the top offset fixed at zero, then starts a short animation so the chart
 * redraws.
 */
package com.fentalor.iconosquare.library.stats.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Utils;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

public class HorizontalStackedBarChart extends HorizontalRoundedBarChart
{
	public HorizontalStackedBarChart(Context context)
	{
		super(context);
		setChartOptions();
	}

	public HorizontalStackedBarChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setChartOptions();
	}

	public HorizontalStackedBarChart(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setChartOptions();
	}

	private void setChartOptions()
	{
		Description description = new Description();
		// An empty description text keeps the library from drawing a description label.
		description.setText("");

		Typeface defaultTypeface = TextViewCustom.getDefautTypeface( getContext() );
		int orangeColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryDark);
		int greyColorDark = ContextCompat.getColor(getContext(), R.color.v2bb_dark_grey_darker);
		int greyColorLight = ContextCompat.getColor(getContext(), R.color.v2bb_grey_lighter);


		setDrawGridBackground(false);
		setGridBackgroundColor(Color.TRANSPARENT);
		getAxisLeft().setDrawGridLines(false);
		getAxisLeft().setDrawLabels(false);
		getAxisLeft().setDrawAxisLine(false);

		getAxisRight().setDrawGridLines(false);
		getAxisRight().setDrawLabels(true);
		getAxisRight().setDrawAxisLine(true);
		getAxisRight().setAxisLineColor(greyColorLight);
		getAxisRight().setAxisLineWidth(1f);
		getAxisRight().setTextColor(greyColorDark);
		getAxisRight().setTypeface(defaultTypeface);

		getXAxis().setDrawAxisLine(true);
		getXAxis().setAxisLineColor(greyColorLight);
		getXAxis().setAxisLineWidth(1f);
		getXAxis().setDrawGridLines(false);
		getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		getXAxis().setTextColor(orangeColor);
		getXAxis().setTypeface(defaultTypeface);

		setScaleEnabled(false);
		setTouchEnabled(false);
		setDrawBorders(false);
		setDescription(description);
		getLegend().setEnabled(true);

		setNoDataText(getContext().getString(R.string.no_data_period));
		setNoDataTextColor( ContextCompat.getColor(getContext(), R.color.v2bb_dark_grey_darker) );

		getRenderer();
	}

	/**
	 * Re-applies the bottom axis line settings from setChartOptions, for use after callers have
	 * changed them.
	 */
	public void drawXLine()
	{
		getXAxis().setDrawAxisLine(true);
		getXAxis().setAxisLineColor( ContextCompat.getColor(getContext(), R.color.v2bb_grey_lighter) );
		getXAxis().setAxisLineWidth(1f);
	}

	/**
	 * Builds the offsets from the legend, the left axis label width, the right axis label height
	 * and the rotated x labels. It then adds the extra offsets and passes the result to
	 * setViewPortOffsets with top set to 0.
	 */
	public void changeVP()
	{
		RectF offsets = new RectF();
		calculateLegendOffsets(offsets);
		float offsetLeft = 0f, offsetRight = 0f, offsetBottom = 0f;

		offsetLeft += offsets.left;
		offsetRight += offsets.right;
		offsetBottom += offsets.bottom;

		if (mAxisLeft.needsOffset())
		{
			offsetLeft += mAxisLeft.getRequiredWidthSpace(mAxisRendererLeft.getPaintAxisLabels());
		}

		if (mAxisRight.needsOffset())
		{
			offsetBottom += mAxisRight.getRequiredHeightSpace(mAxisRendererRight.getPaintAxisLabels());
		}

		if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled())
		{

			// X labels need their rotated width. BOTTOM adds this to the left, TOP to the right,
			// and BOTH_SIDED to both sides.
			float xLabelWidth = mXAxis.mLabelRotatedWidth;

			if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM)
			{
				offsetLeft += xLabelWidth;
			}
			else if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP)
			{
				offsetRight += xLabelWidth;
			}
			else if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED)
			{
				offsetLeft += xLabelWidth;
				offsetRight += xLabelWidth;
			}
		}

		getExtraTopOffset();
		offsetRight += getExtraRightOffset();
		offsetBottom += getExtraBottomOffset();
		offsetLeft += getExtraLeftOffset();

		// Each remaining offset is raised to at least mMinOffset, converted from dp to pixels.
		float minOffset = Utils.convertDpToPixel(mMinOffset);

		// The top offset is always zero
		setViewPortOffsets(
			Math.max(minOffset, offsetLeft),
			0f,
			Math.max(minOffset, offsetRight),
			Math.max(minOffset, offsetBottom));


		// A one-millisecond X animation makes the chart redraw with the new viewport offsets.
		animateX(1);
	}
}
