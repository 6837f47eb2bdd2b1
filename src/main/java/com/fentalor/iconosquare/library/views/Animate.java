/*
 * Animates a view's height or width open from about zero to its natural size, or closed down to
 * zero, by changing its layout params on every animation frame. Expanding makes the view visible
 * and measures it when no size is given; collapsing hides it with GONE at the end. All four
 * animations last 200 milliseconds and report willChangeBounds, so the parent lays out again each
 * frame.
 */
package com.fentalor.iconosquare.library.views;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Animate {
    public static final int DURATION_BASE = 250;

    public static void expand(final View v) {
        // -1 tells the two-argument overload to measure the view itself.
        expand(v, -1);
    }
    public static void expand(final View v, int measuredHeight) {
        if (measuredHeight == -1) {
            // Measured at the parent's exact width with unbounded height, so wrapped content gets
            // the height it needs at that width. The parent must already be laid out, or its width
            // is 0.
            v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            measuredHeight = v.getMeasuredHeight();
        }

        // The view starts from a 1-pixel height before being shown, so it does not flash at full
        // size before the first frame.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);

        final int targetHeight = measuredHeight;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: a target of 300 gives 150 at interpolated time 0.5. At the end,
                // WRAP_CONTENT replaces the fixed value so the view keeps following its content.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200L);
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        // Starts from the height of the last measure pass, so the view should already be laid out.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden with GONE instead of being shrunk to a
                // height of 0.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200L);
        v.startAnimation(a);
    }

    public static void expandHorizontal(final View v) {
        expandHorizontal(v, -1);
    }
    public static void expandHorizontal(final View v, int measuredWidth) {
        if (measuredWidth == -1) {
            // Both dimensions are unbounded, so the width is the content's natural width and is
            // not limited by the parent.
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            measuredWidth = v.getMeasuredWidth();
        }

        v.getLayoutParams().width = 1;
        v.setVisibility(View.VISIBLE);

        final int targetWidth = measuredWidth;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().width = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetWidth * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200L);
        v.startAnimation(a);
    }

    public static void collapseHorizontal(final View v) {
        final int initialWidth = v.getMeasuredWidth();

        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    // Example: starting from 200 at interpolated time 0.25, the width is 200 - 50
                    // = 150.
                    v.getLayoutParams().width = initialWidth - (int)(initialWidth * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200L);
        v.startAnimation(a);
    }
}
