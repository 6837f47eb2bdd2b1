package com.fentalor.iconosquare.library.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Number {

    /**
     * Rounds half up to the given number of decimal places: round(12.345, 2) gives 12.35.
     */
    public static double round(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Boxes each value, keeping the order.
     */
    public static Integer[] toObject(int[] values) {
        Integer[] result = new Integer[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }
}
