/*
 * Image view whose measured height is always half its measured width, giving a 2:1 box whatever
 * height it is offered.
 */
package com.fentalor.iconosquare.library.views.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PerfectRectangleImageView extends ImageView{
    public PerfectRectangleImageView(Context context) {
        super(context);
    }

    public PerfectRectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PerfectRectangleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Integer division rounds down, so a width of 301 gives a height of 150.
        setMeasuredDimension(width, width / 2);
    }
}
