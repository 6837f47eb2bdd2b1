/*
 * Makes a RecyclerView smooth scroll stop with the target row aligned to the list's start edge.
 * Each call builds a new LinearSmoothScroller aimed at the position and hands it to the layout
 * manager to run.
 */
package com.fentalor.iconosquare.library.views.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * LinearLayoutManager whose smooth scroll brings the target row to the top of the list.
 */
public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    public LinearLayoutManagerWithSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The anonymous subclass overrides only the snap preferences, so speed and deceleration
        // stay the library's defaults.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START lines the target's top up with the list's top, instead of the
                // default, which depends on the scroll direction.
                return SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                // The same alignment for a horizontal list, on the left edge.
                return SNAP_TO_START;
            }
        };
        // The target is set before the scroll starts, so the scroller knows which row to look for
        // as rows are laid out.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
