/*
 * Sizes an image view to the proportions of the image it will show, as given in resourceWidth and
 * resourceHeight, keeping the width its parent offers and deriving the height. Aspect ratios are
 * clamped: landscape images to at most MAX_RATIO_WIDE and portrait ones to at least
 * MAX_RATIO_HIGH. When no size is set, or measuring throws, the normal ImageView measure applies.
 */
package com.fentalor.iconosquare.library.views.customViews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fentalor.iconosquare.library.utils.Vector2;

public class AutoResizeImageView extends ImageView {

    public static final float MAX_RATIO_WIDE = 1.9081f;
    public static final float MAX_RATIO_HIGH = 0.8f;

    /**
     * Both must be set above 0 before layout for the custom sizing to apply.
     */
    public int resourceWidth = 0, resourceHeight = 0;

    public AutoResizeImageView(Context context) {
        super(context);
    }

    public AutoResizeImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoResizeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        try
        {
            if(resourceWidth > 0 && resourceHeight > 0)
            {
                float resourceAspectRatio = (float) resourceWidth / (float) resourceHeight;
                // The width offered by the parent; getWidth() is still 0 before the first layout.
                int w = MeasureSpec.getSize(widthMeasureSpec);
                // Example with w 1080: 1000x400 has ratio 2.5, above the limit, so h = round(1080
                // / 1.9081) = 566. 1000x800 gives 1080 * 800 / 1000 = 864. 400x1000 has ratio 0.4,
                // below 0.8, so h = 1350, and a square gives 1080.
                int h = resourceWidth > resourceHeight
                    ? resourceAspectRatio > MAX_RATIO_WIDE
                        ? Math.round(((float) w / MAX_RATIO_WIDE))
                        : (w * resourceHeight / resourceWidth)
                    : resourceWidth < resourceHeight
                        ? resourceAspectRatio < MAX_RATIO_HIGH
                            ? Math.round(((float) w / MAX_RATIO_HIGH))
                            : (w * resourceHeight / resourceWidth)
                        : w;

                setMeasuredDimension(w, h);
            }
            else
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        catch (Exception e)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public Vector2 getNewSizePreservedAspectRatioWithImageViewWidth()
    {
        if(this.resourceWidth > 0 && this.resourceHeight > 0) {
            float resourceAspectRatio = (float) resourceWidth / (float) resourceHeight;
            int w = getWidth();
            // Unlike onMeasure, this does not clamp the ratio. getWidth is 0 before the first
            // layout, which yields 0 by 0.
            long h = (long) ((float) w / resourceAspectRatio);
            return new Vector2(w, h);
        }
        else
            return Vector2.zero;
    }
}
