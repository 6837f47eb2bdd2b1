package com.fentalor.iconosquare.library.views.customViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.iconosquare.R;

/**
 * Dot indicator for a ViewPager: one bullet per page (the tab view's title view, whose background
 * is tinted), no titles and no strip. The bullet colours are colour resource ids shared by every
 * indicator of the process.
 */
public class SlidingTabLayoutSlideshow extends SlidingTabLayout {

    public static int SELECTED_BULLET_COLOR = R.color.colorAccent;
    public static int UNSELECTED_BULLET_COLOR = R.color.v2bb_grey_lighter;

    public SlidingTabLayoutSlideshow(Context context) {
        this(context, null);
    }

    public SlidingTabLayoutSlideshow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTabStrip.mDrawStrip = false;
    }

    @Override
    protected void bindTab(View titleView, CharSequence title) {
    }

    @Override
    protected void selectTab(int position) {
        super.selectTab(position);
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            int color = ContextCompat.getColor(getContext(), i == position ? SELECTED_BULLET_COLOR : UNSELECTED_BULLET_COLOR);
            ViewCompat.setBackgroundTintList(getTabTitleView(i), ColorStateList.valueOf(color));
        }
    }
}
