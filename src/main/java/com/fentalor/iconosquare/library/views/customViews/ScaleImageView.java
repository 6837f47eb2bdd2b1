/*
 * Image view that derives the missing dimension from the drawable's aspect ratio when only one is
 * given. With no drawable it measures as 0 by 0, and any exception during the calculation falls
 * back to ImageView's own measurement.
 */
package com.fentalor.iconosquare.library.views.customViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        try {
            Drawable d = this.getDrawable();
            int w;
            int h;
            if (d == null) {
                setMeasuredDimension(0, 0);
            } else {
                // Only the sizes are read, not the modes, so a size of zero counts as unspecified
                // whatever its mode.
                w = MeasureSpec.getSize(widthMeasureSpec);
                h = MeasureSpec.getSize(heightMeasureSpec);
                if(h == 0 && w == 0){
                    // Not Specified
                    setMeasuredDimension(w, h);
                }else if(h == 0){
                    // Height not specified
                    h = w * d.getIntrinsicHeight() / d.getIntrinsicWidth();
                    // Multiplying before dividing keeps precision: a width of 600 with a 400 by
                    // 300 drawable gives 600 * 300 / 400 = 450.
                    setMeasuredDimension(w, h);
                }else if(w == 0){
                    // Width not specified
                    w = h * d.getIntrinsicWidth() / d.getIntrinsicHeight();
                    // The other direction works the same way: a height of 450 with a 400 by 300
                    // drawable gives a width of 600. A drawable reporting zero intrinsic height
                    // throws ArithmeticException, and the catch measures normally.
                    setMeasuredDimension(w, h);
                }else{
                    // Width and Height are specified
                    setMeasuredDimension(w, h);
                }
            }
        }catch (Exception e){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
