package com.fentalor.iconosquare.library.views.customViews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.fentalor.iconosquare.library.utils.Debug;

/**
 * Gère le contenu d'un viewPager affiché
 */
public class ViewPagerWrapContent extends ViewPager {

	/**
	 * Only read when an IndexOutOfBoundsException is reported, to tag the crash report.
	 */
	public String name;

    public ViewPagerWrapContent(Context context) {
        super(context);
    }
    
    public ViewPagerWrapContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public void setName(String name) {
		this.name = name;
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {

			int mode = MeasureSpec.getMode(heightMeasureSpec);

			// Unspecified means that the ViewPager is in a ScrollView WRAP_CONTENT.
			// At Most means that the ViewPager is not in a ScrollView WRAP_CONTENT.
			if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
				// super has to be called in the beginning so the child views can be initialized.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				// The tallest child sets the pager height. For children measured at 300 and 450
				// px, the pager becomes exactly 450 px.
				int childTopMaxHeight = 0; // To always forget old values
				for(int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// An UNSPECIFIED height lets each child report its natural height, not one
					// clipped by the parent.
					child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					int h = child.getMeasuredHeight();
					if (h > childTopMaxHeight) childTopMaxHeight = h;
				}
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(childTopMaxHeight, MeasureSpec.EXACTLY);
			}

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (IndexOutOfBoundsException e) {
			// Only IndexOutOfBoundsException is caught and reported. The name is attached only
			// when it was set.
			if(this.name != null){
				Crashlytics.setString(Debug.KEY_ID, this.name);
			}
			Crashlytics.logException(e);
		}
    }
}
