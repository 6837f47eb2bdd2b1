/*
 * Bar data set that applies the app's chart style when built: value labels use color 0, which is
 * fully transparent ARGB, and every bar is filled with one orange main color.
 */
package com.fentalor.iconosquare.library.stats.chart;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.data.BarEntry;
import com.fentalor.iconosquare.R;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet extends com.github.mikephil.charting.data.BarDataSet
{

	public BarDataSet(List<BarEntry> yVals, String label, Context context)
	{
		super(yVals, label);
		setBarDataSetOptions(context);
	}

	private void setBarDataSetOptions(Context context) {
		setValueTextColor(0);

		ArrayList<Integer> colors = new ArrayList<>();
		// With a one-element color list, the rounded renderer takes its single-color path.
		colors.add(ContextCompat.getColor(context, R.color.v2bb_orange_main));
		setColors(colors);
	}
}
