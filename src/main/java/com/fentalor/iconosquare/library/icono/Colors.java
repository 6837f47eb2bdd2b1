/*
 * Blends two colors channel by channel. The fraction is scaled to an integer percent, then red,
 * green and blue are each interpolated linearly. Alpha is dropped, because Color.rgb yields an
 * opaque color.
 */
package com.fentalor.iconosquare.library.icono;

import android.graphics.Color;

public class Colors {
	final static float SCALE_FACTOR = 100.0f;

	public static int getColorOfDegradate(int firstColor, int secondColor,
			float denominator) {
		// The cast truncates, so 0.259 becomes 25 and 1.0 becomes 100, which returns the second
		// color exactly.
		int percent = (int) (denominator * SCALE_FACTOR);
		int r = getColorOfGradientCalculation(Color.red(firstColor),
				Color.red(secondColor), percent);
		int g = getColorOfGradientCalculation(Color.green(firstColor),
				Color.green(secondColor), percent);
		int b = getColorOfGradientCalculation(Color.blue(firstColor),
				Color.blue(secondColor), percent);
		return Color.rgb(r, g, b);
	}

	/**
	 * Interpolates from the first channel value to the second. For
	 * example, 200 and 100 at 25 give (200*75 + 100*25)/100 = 175.
	 */
	private static int getColorOfGradientCalculation(int firstColor,
			int secondColor, int percent) {
		return (firstColor * (((int) SCALE_FACTOR) - percent) + secondColor * percent)
				/ ((int) SCALE_FACTOR);
	}

}
