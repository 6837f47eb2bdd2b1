/*
 * Draws a sticky section header over a RecyclerView after its rows are drawn. On each draw, the
 * first row's adapter position leads through StickyHeaderInterface to its section header. One
 * cached view is bound, measured, laid out and drawn, and it is pushed up when the next header row
 * meets it. The cached view and its layout id persist between frames.
 */
package com.fentalor.iconosquare.library.views.recyclerView;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pins the header of the section at the top of the list over the rows, and pushes it up when the
 * next section's header reaches it. The header is only drawn: touches go to the rows under it.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

    public interface StickyHeaderInterface {
        /**
         * The adapter position of the header of the section holding itemPosition.
         */
        int getHeaderPositionForItem(int itemPosition);

        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);

        int getHeaderLayout(int headerPosition);
    }

    private final StickyHeaderInterface mListener;
    private View mHeader;
    private int mHeaderLayout;

    /**
     * The recyclerView argument is not kept; each draw reads the list from its parent argument.
     */
    public HeaderItemDecoration(RecyclerView recyclerView, StickyHeaderInterface listener) {
        mListener = listener;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Child 0 is the topmost row on screen; an empty list or a row without an adapter position
        // draws nothing.
        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int headerPosition = mListener.getHeaderPositionForItem(topChildPosition);
        View header = getHeader(headerPosition, parent);
        mListener.bindHeaderData(header, headerPosition);
        fixLayoutSize(parent, header);
        int headerHeight = header.getHeight();

        // The next header that overlaps the pinned one pushes it up.
        float offset = 0;
        // Stops at the first child that straddles the header's bottom edge, whether or not it is a
        // header. Example: with a header 48 px tall and the next header row's top at 30, offset is
        // min(0, 30 - 48) = -18, so the header is drawn 18 px higher; with that top at 60 the row
        // doesn't straddle and offset stays 0.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getBottom() > headerHeight && child.getTop() <= headerHeight) {
                int position = parent.getChildAdapterPosition(child);
                if (position != headerPosition && position != RecyclerView.NO_POSITION && mListener.isHeader(position)) {
                    offset = Math.min(0, child.getTop() - headerHeight);
                }
                break;
            }
        }
        // save and restore keep the translation from reaching later drawing on the same canvas.
        c.save();
        c.translate(0, offset);
        header.draw(c);
        c.restore();
    }

    private View getHeader(int headerPosition, RecyclerView parent) {
        int layout = mListener.getHeaderLayout(headerPosition);
        // Inflates only when nothing is cached or the section uses another layout; sections that
        // share a layout reuse one view, rebound on every frame.
        if (mHeader == null || mHeaderLayout != layout) {
            // Inflated against the list for its layout params but not attached, so the header is
            // never in the view tree and gets no touches.
            mHeader = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            mHeaderLayout = layout;
        }
        return mHeader;
    }

    private void fixLayoutSize(ViewGroup parent, View view) {
        // The detached header gets no layout from the system. It is measured at the list's exact
        // width with unbounded height, less the list's padding and under its own layout params,
        // then placed at the origin.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), params.width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), params.height);
        view.measure(childWidth, childHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
