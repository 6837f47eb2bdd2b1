package com.fentalor.iconosquare.library.icono;

import android.graphics.Color;

public class Colors {
	final static float SCALE_FACTOR = 100.0f;

	/**
	 * Blends per channel with denominator expected in 0..1. It is truncated to a whole percent, so
	 * 0.257 becomes 25. Alpha is dropped and the result is opaque.
	 */
	public static int getColorOfDegradate(int firstColor, int secondColor,
			float denominator) {
		int percent = (int) (denominator * SCALE_FACTOR);
		int r = getColorOfGradientCalculation(Color.red(firstColor),
				Color.red(secondColor), percent);
		int g = getColorOfGradientCalculation(Color.green(firstColor),
				Color.green(secondColor), percent);
		int b = getColorOfGradientCalculation(Color.blue(firstColor),
				Color.blue(secondColor), percent);
		int color = Color.rgb(r, g, b);

		return color;
	}

	/**
	 * Interpolates from the smaller to the larger channel value, whichever color it came from. For
	 * example, 200 and 100 at 25 give (100*75 + 200*25)/100 = 125.
	 */
	private static int getColorOfGradientCalculation(int firstColor,
			int secondColor, int percent) {
		int min = Math.min(firstColor, secondColor);
		int max = Math.max(firstColor, secondColor);
		int res = (min * (((int) SCALE_FACTOR) - percent) + max * percent)
				/ ((int) SCALE_FACTOR);
		return res;
	}

}
