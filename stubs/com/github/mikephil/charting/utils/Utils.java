// Stand-in for the chart library (com.github.mikephil.charting, v3.0.x API), which no registry
// serves; only what the app calls, written from its callers.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;

public final class Utils {
    private static DisplayMetrics sMetrics;

    private Utils() {}

    /** Called by every chart; dp conversions use this context's display density. */
    public static void init(Context context) {
        sMetrics = context.getResources().getDisplayMetrics();
    }

    /** Before init, dp are returned unchanged. */
    public static float convertDpToPixel(float dp) {
        return sMetrics == null ? dp : dp * sMetrics.density;
    }

    public static float calcTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }
}
