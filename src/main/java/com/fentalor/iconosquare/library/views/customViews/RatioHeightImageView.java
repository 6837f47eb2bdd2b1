/*
 * Image view that measures exactly like a plain ImageView, since onMeasure only forwards to the
 * superclass.
 */
package com.fentalor.iconosquare.library.views.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RatioHeightImageView extends ImageView {

    /**
     * This is public, static and not final, so any code can change it for every instance at once.
     */
    public static float MAX_WIDTH_RATIO = 1.2f;

    public boolean isMeasured = true;

    public RatioHeightImageView(Context context) {
        super(context);
    }

    public RatioHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioHeightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
