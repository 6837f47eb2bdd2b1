// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;

/** Phases (0..1) of the drawing animation: the share of entries drawn (x) and the height of the values (y). */
public class ChartAnimator {
    protected float mPhaseX = 1f, mPhaseY = 1f;
    private final ValueAnimator.AnimatorUpdateListener mListener;

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        mListener = listener;
    }

    public void animateX(int durationMillis) {
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(durationMillis);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (Float) animation.getAnimatedValue();
                if (mListener != null) mListener.onAnimationUpdate(animation);
            }
        });
        a.start();
    }

    public float getPhaseX() { return mPhaseX; }

    public float getPhaseY() { return mPhaseY; }
}
