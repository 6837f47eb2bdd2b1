/*
 * Draws horizontal bars with rounded corners by overriding the library's per-data-set drawing.
 * Shadows, fills and borders use drawRoundRect with a fixed radius. The end of each bar nearest
 * the zero line is then overdrawn with plain rectangles and lines, so only the outer end stays
 * rounded. Bars outside the content area are skipped, and drawing stops at the first bar beyond
 * the far edge.
 */
package com.fentalor.iconosquare.library.stats.chart;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.HorizontalBarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class HorizontalRoundedBarChartRender extends HorizontalBarChartRenderer
{
	/**
	 * The radius is in raw pixels, not converted from dp. It also sets where the squared patch
	 * stops.
	 */
	private float mRadius = 16f;
	/**
	 * Reused for every shadow so that drawing allocates nothing per bar.
	 */
	private RectF mBarShadowRectBuffer = new RectF();

	public HorizontalRoundedBarChartRender(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler)
	{
		super(chart, animator, viewPortHandler);
	}

	@Override
	protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index)
	{
		Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
		mBarBorderPaint.setColor(dataSet.getBarBorderColor());
		mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));
		final boolean drawBorder = dataSet.getBarBorderWidth() > 0f;
		float phaseX = mAnimator.getPhaseX();
		float phaseY = mAnimator.getPhaseY();

		if (mChart.isDrawBarShadowEnabled())
		{
			mShadowPaint.setColor(dataSet.getBarShadowColor());

			BarData barData = mChart.getBarData();
			final float barWidth = barData.getBarWidth();
			final float barWidthHalf = barWidth / 2.0f;

			// The shadow count follows the animation phase. For example, 10 entries at phaseX 0.35
			// give ceil(3.5) = 4 shadows, capped at the entry count.
			for (int j = 0, count = Math.min((int) Math.ceil((float) (dataSet.getEntryCount()) * phaseX), dataSet.getEntryCount()); j < count; j++)
			{

				float x = dataSet.getEntryForIndex(j).getX();

				// In a horizontal chart an entry's x value sets its vertical position, so the bar
				// width goes into top and bottom. Left and right are set to the full content width
				// only after the transform.
				mBarShadowRectBuffer.top = x - barWidthHalf;
				mBarShadowRectBuffer.bottom = x + barWidthHalf;

				trans.rectValueToPixel(mBarShadowRectBuffer);

				// Bars wholly below the content are skipped. The first bar past the top edge
				// ends the loop, which relies on entries being in x order.
				if (!mViewPortHandler.isInBoundsBottom(mBarShadowRectBuffer.top))
					continue;

				if (!mViewPortHandler.isInBoundsTop(mBarShadowRectBuffer.bottom))
					break;

				mBarShadowRectBuffer.left = mViewPortHandler.contentLeft();
				mBarShadowRectBuffer.right = mViewPortHandler.contentRight();

				c.drawRoundRect(mBarShadowRectBuffer, mRadius, mRadius, mShadowPaint);
			}
		}

		// The buffer holds four floats per bar (left, top, right, bottom), which are fed in value
		// space and then converted to pixels.
		BarBuffer buffer = mBarBuffers[index];
		buffer.setPhases(phaseX, phaseY);
		buffer.setDataSet(index);
		buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
		buffer.setBarWidth(mChart.getBarData().getBarWidth());

		buffer.feed(dataSet);

		trans.pointValuesToPixel(buffer.buffer);

		final boolean isSingleColor = dataSet.getColors().size() == 1;

		if (isSingleColor)
		{
			mRenderPaint.setColor(dataSet.getColor());
		}

		// The first bar's left pixel is used as the zero line for every bar; with an empty buffer
		// it is 0.
		float zeroPixelWithCenter;

		if (buffer != null && buffer.buffer.length > 0)
			zeroPixelWithCenter = buffer.buffer[0];
		else
			zeroPixelWithCenter = 0;

		for (int j = 0; j < buffer.size(); j += 4)
		{

			// Index j+2 is the bar's right edge and j is its left edge, so a bar ending left of
			// the content is skipped and one starting right of it ends the loop.
			if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
				continue;

			if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
				break;

			if (!isSingleColor)
			{
				// j/4 is the entry index, used to pick that bar's color from the data set.
				mRenderPaint.setColor(dataSet.getColor(j / 4));
			}

			c.drawRoundRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], mRadius, mRadius, mRenderPaint);

			// Square off the end of the bar that sits on the zero line
			if (buffer.buffer[j + 2] > zeroPixelWithCenter)
			{
				// Squares off the zero-side corners: the patch runs from the left edge to mRadius
				// - 4 pixels short of the right end. For example, a bar from 100 to 300 gets a
				// square from 100 to 288, so only its right corners stay rounded. Bars reaching
				// left of the zero line get the mirrored patch below.
				c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2] - mRadius + 4, buffer.buffer[j + 3], mRenderPaint);
			}
			else if (buffer.buffer[j] < zeroPixelWithCenter)
			{
				c.drawRect(buffer.buffer[j] + mRadius - 4, buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], mRenderPaint);
			}


			if (drawBorder)
			{
				c.drawRoundRect(
					buffer.buffer[j],
					buffer.buffer[j + 1],
					buffer.buffer[j + 2],
					buffer.buffer[j + 3],
					mRadius, mRadius, mBarBorderPaint);

				if (buffer.buffer[j + 2] > zeroPixelWithCenter)
				{
					// The border of a bar on the positive side gets straight top and bottom edges
					// up to the same point as the fill patch, plus a straight left edge, so the
					// border matches the squared fill.
					c.drawLine(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2] - mRadius + 4, buffer.buffer[j + 1], mBarBorderPaint);
					c.drawLine(buffer.buffer[j], buffer.buffer[j + 3], buffer.buffer[j + 2] - mRadius + 4, buffer.buffer[j + 3], mBarBorderPaint);
					c.drawLine(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j], buffer.buffer[j + 3], mBarBorderPaint);
				}
				else if (buffer.buffer[j] < zeroPixelWithCenter)
				{
					c.drawLine(buffer.buffer[j] + mRadius - 4, buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 1], mBarBorderPaint);
					c.drawLine(buffer.buffer[j] + mRadius - 4, buffer.buffer[j + 3], buffer.buffer[j + 2], buffer.buffer[j + 3], mBarBorderPaint);
					c.drawLine(buffer.buffer[j + 2], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], mBarBorderPaint);
				}
			}
		}
	}
}
