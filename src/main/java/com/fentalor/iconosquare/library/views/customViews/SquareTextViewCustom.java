/*
 * TextViewCustom that keeps the parent's font handling and text measuring, then replaces the
 * measured height with the measured width; a label measured at 120 by 40 pixels ends up 120 by
 * 120.
 */
package com.fentalor.iconosquare.library.views.customViews;

import android.content.Context;
import android.util.AttributeSet;

public class SquareTextViewCustom extends TextViewCustom
{
	public SquareTextViewCustom(Context context) {
		super(context);
	}

	public SquareTextViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareTextViewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Set a square layout.
		int measuredWidth = getMeasuredWidth();
		setMeasuredDimension(measuredWidth, measuredWidth);
	}
}
