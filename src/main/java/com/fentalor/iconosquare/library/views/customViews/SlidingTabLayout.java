package com.fentalor.iconosquare.library.views.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.iconosquare.R;

/**
 * Tab strip for a ViewPager: one tab per page, built from the custom tab layout and titled with
 * the adapter's page titles. Tapping a tab opens its page, and a strip under the selected tab (or
 * over it, see setDrawStripTop) follows the pager while it scrolls. The selected tab view is also
 * marked selected, for state-list colours in the tab layout.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TITLE_OFFSET_DIPS = 24;

    private final int mTitleOffset;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;
    private int mScrollState;
    protected final TabStrip mTabStrip;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position < mTabStrip.getChildCount()) {
                mTabStrip.onViewPagerPageChanged(position, positionOffset);
                View tab = mTabStrip.getChildAt(position);
                scrollToTab(position, (int) (positionOffset * tab.getWidth()));
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * When true, the tabs share the width equally.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Colours of the lines between tabs, as colour resource ids, used in turn.
     */
    public void setDividerColors(int... colorResIds) {
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        mTabStrip.mDividerColors = colors;
        mTabStrip.invalidate();
    }

    /**
     * Draws the selection strip along the top of the tabs instead of the bottom.
     */
    public void setDrawStripTop(boolean drawStripTop) {
        mTabStrip.mDrawTop = drawStripTop;
        mTabStrip.invalidate();
    }

    /**
     * The layout inflated for each tab, and the id of the view in it that shows the title.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Rebuilds the tabs from the pager's adapter and follows this pager from now on.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
            if (mDistributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            bindTab(tabView.findViewById(mTabViewTextViewId), adapter.getPageTitle(i));
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
        }
        int current = mViewPager.getCurrentItem();
        mTabStrip.onViewPagerPageChanged(current, 0f);
        selectTab(current);
    }

    /**
     * Shows the page title in the tab's title view.
     */
    protected void bindTab(View titleView, CharSequence title) {
        ((TextView) titleView).setText(title);
    }

    /**
     * Marks the tab at position as selected and the others as not.
     */
    protected void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    protected View getTabTitleView(int position) {
        return mTabStrip.getChildAt(position).findViewById(mTabViewTextViewId);
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                // Leaves part of the previous tab in view.
                targetScrollX -= mTitleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * The row of tabs; draws the selection strip and the dividers.
     */
    protected static class TabStrip extends LinearLayout {
        private static final int STRIP_THICKNESS_DIPS = 3;
        private static final int DIVIDER_THICKNESS_DIPS = 1;
        private static final float DIVIDER_HEIGHT = 0.5f;

        private final int mStripThickness;
        private final Paint mStripPaint = new Paint();
        private final Paint mDividerPaint = new Paint();
        private int[] mDividerColors;
        private boolean mDrawTop;
        boolean mDrawStrip = true;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            mStripThickness = (int) (STRIP_THICKNESS_DIPS * density);
            mStripPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
            mDividerPaint.setStrokeWidth((int) (DIVIDER_THICKNESS_DIPS * density));
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            if (mDrawStrip && mSelectedPosition < childCount) {
                View selected = getChildAt(mSelectedPosition);
                float left = selected.getLeft();
                float right = selected.getRight();
                if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                    View next = getChildAt(mSelectedPosition + 1);
                    left = mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left;
                    right = mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right;
                }
                int top = mDrawTop ? 0 : height - mStripThickness;
                canvas.drawRect(left, top, right, top + mStripThickness, mStripPaint);
            }
            if (mDividerColors != null && mDividerColors.length > 0) {
                float dividerTop = height * (1f - DIVIDER_HEIGHT) / 2f;
                for (int i = 0; i < childCount - 1; i++) {
                    View child = getChildAt(i);
                    mDividerPaint.setColor(mDividerColors[i % mDividerColors.length]);
                    canvas.drawLine(child.getRight(), dividerTop, child.getRight(), dividerTop + height * DIVIDER_HEIGHT, mDividerPaint);
                }
            }
        }
    }
}
