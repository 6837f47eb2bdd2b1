package com.fentalor.iconosquare.library.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class Utils {

    /**
     * Size of the display in pixels: x is the width, y the height.
     */
    public static Point getDisplayHeight(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }
}
