/*
 * Draws one bar data set with rounded corners by overriding the library renderer's drawDataSet.
 * Shadows come first, as rounded rectangles spanning the content height. The data set is then fed
 * into the library's bar buffer and converted to pixels. A first pass records, for each bar's left
 * edge, the highest top and lowest bottom among its stacked segments; a second pass uses those
 * extremes so only the outermost segment of a stack gets rounded corners.
 */
package com.fentalor.iconosquare.library.stats.chart;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.SparseArray;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.HashMap;

public class RoundedBarChartRender extends BarChartRenderer {

    /**
     * Corner radius in pixels, not converted from dp. It is also the basis of the mRadius-2 inset
     * that squares off a segment's inner corners.
     */
    private float mRadius = 16;
    /**
     * Reused for every shadow, so no RectF is allocated per bar on each draw.
     */
    private RectF mBarShadowRectBuffer = new RectF();

    public RoundedBarChartRender(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        mBarBorderPaint.setColor(dataSet.getBarBorderColor());
        mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));

        final boolean drawBorder = dataSet.getBarBorderWidth() > 0.f;

        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();

        // bar shadows
        if (mChart.isDrawBarShadowEnabled()) {
            mShadowPaint.setColor(dataSet.getBarShadowColor());

            BarData barData = mChart.getBarData();

            final float barWidth = barData.getBarWidth();
            final float barWidthHalf = barWidth / 2.0f;
            float x;

            // Shadows grow with the x animation: 10 entries at phaseX 0.45 give ceil(4.5) = 5
            // shadows, and min caps the count at the entry total.
            for (int i = 0, count = Math.min((int) Math.ceil((float)dataSet.getEntryCount() * phaseX), dataSet.getEntryCount());
                 i < count;
                 i++) {

                BarEntry e = dataSet.getEntryForIndex(i);

                x = e.getX();

                mBarShadowRectBuffer.left = x - barWidthHalf;
                mBarShadowRectBuffer.right = x + barWidthHalf;

                trans.rectValueToPixel(mBarShadowRectBuffer);

                if (!mViewPortHandler.isInBoundsLeft(mBarShadowRectBuffer.right)) {
                    continue;
                }

                // Stops at the first shadow that starts past the right edge, which relies on
                // entries being ordered by x.
                if (!mViewPortHandler.isInBoundsRight(mBarShadowRectBuffer.left)) {
                    break;
                }

                mBarShadowRectBuffer.top = mViewPortHandler.contentTop();
                mBarShadowRectBuffer.bottom = mViewPortHandler.contentBottom();

                c.drawRoundRect(mBarShadowRectBuffer, mRadius, mRadius, mShadowPaint);
            }
        }

        // initialize the buffer
        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(phaseX, phaseY);
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());

        // After feeding, the buffer holds four floats per bar segment (left, top, right and
        // bottom) in value space, until pointValuesToPixel converts them in place.
        buffer.feed(dataSet);

        trans.pointValuesToPixel(buffer.buffer);

        final boolean isSingleColor = dataSet.getColors().size() == 1;

        if (isSingleColor) {
            mRenderPaint.setColor(dataSet.getColor());
        }

        float zeroValue = 0.0f;

        if (buffer != null && buffer.buffer.length > 0) {
            // The pixel of the zero value is taken as the baseline pixel, and a segment whose
            // rounded edge sits on it is not rounded. The value stays 0 when the buffer is empty.
            float[] zeroPixel = {0f, 0f};
            trans.pointValuesToPixel(zeroPixel);
            zeroValue = zeroPixel[1];
        }

        // top and bottom pixel of each stacked bar, keyed by its left edge
        HashMap<Float, SparseArray<Float>> mMapMaxMinBar = new HashMap<>();

        // Pixel y grows downward, so slot 0 keeps the smallest top and slot 1 the largest bottom
        // for each left edge. For example, segments at left 100 spanning 300-400 and 200-300 leave
        // 100 mapped to {0: 200, 1: 400}.
        for (int j = 0; j < buffer.size(); j = j + 4) {
            if (!mMapMaxMinBar.containsKey(buffer.buffer[j])) {
                SparseArray<Float> mTmp = new SparseArray<>();
                mTmp.put(0, buffer.buffer[j + 1]);
                mTmp.put(1, buffer.buffer[j + 3]);
                mMapMaxMinBar.put(buffer.buffer[j], mTmp);
            } else {
                if (buffer.buffer[j + 1] < mMapMaxMinBar.get(buffer.buffer[j]).get(0)) {
                    mMapMaxMinBar.get(buffer.buffer[j]).put(0, buffer.buffer[j + 1]);
                } else if (buffer.buffer[j + 3] > mMapMaxMinBar.get(buffer.buffer[j]).get(1)) {
                    mMapMaxMinBar.get(buffer.buffer[j]).put(1, buffer.buffer[j + 3]);
                }
            }
        }

        for (int j = 0; j < buffer.size(); j = j + 4) {

            if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2])) {
                continue;
            }

            if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j])) {
                break;
            }

            // j / 4 is the segment's position in the buffer, so the k-th segment takes the data
            // set's k-th color.
            if (!isSingleColor) {
                // Set the color for the currently drawn value. If the index
                // is out of bounds, reuse colors.
                mRenderPaint.setColor(dataSet.getColor(j / 4));
            }

            //Draw rounded border or part of border
            if (mMapMaxMinBar.get(buffer.buffer[j]).get(0) == buffer.buffer[j + 1] && buffer.buffer[j + 1] != zeroValue) {
                // The check above unboxes the stored Float, so the comparison is numeric. The
                // stack's top segment, when not on the baseline, is drawn rounded and then
                // overdrawn from mRadius-2 below its top, squaring its lower corners: for top 200
                // and bottom 300, the plain rect covers 214 to 300.
                c.drawRoundRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], mRadius, mRadius, mRenderPaint);
                c.drawRect(buffer.buffer[j], buffer.buffer[j + 1] + (mRadius-2), buffer.buffer[j + 2], buffer.buffer[j + 3], mRenderPaint);
            } else if (mMapMaxMinBar.get(buffer.buffer[j]).get(1) == buffer.buffer[j + 3] && buffer.buffer[j + 3] != zeroValue) {
                // Same for the stack's bottom segment, such as a bar below the baseline. Here the
                // plain rect stops mRadius-2 above the bottom, leaving only the lower corners
                // rounded.
                c.drawRoundRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], mRadius, mRadius, mRenderPaint);
                c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3] - (mRadius-2), mRenderPaint);
            } else if (buffer.buffer[j + 1] != buffer.buffer[j + 3]) {
                c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], mRenderPaint);
            }

            // The border is a square rectangle over the whole segment, so it does not follow the
            // rounded corners.
            if (drawBorder) {
                c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], mBarBorderPaint);
            }
        }
    }

}
