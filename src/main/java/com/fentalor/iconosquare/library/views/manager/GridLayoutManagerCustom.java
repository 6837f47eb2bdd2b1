package com.fentalor.iconosquare.library.views.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.fentalor.iconosquare.library.exception.GridLayoutManagerException;

/**
 * GridLayoutManager that reports the RecyclerView inconsistency (IndexOutOfBoundsException during
 * layout, when the data changed without a notify) to the crash reporter instead of crashing.
 * The dump label set by setDump tells which list it came from.
 */
public class GridLayoutManagerCustom extends GridLayoutManager {

    private String mDump = "";

    public GridLayoutManagerCustom(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setDump(String dump) {
        mDump = dump;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Crashlytics.logException(new GridLayoutManagerException(mDump + " " + e.getMessage()));
        }
    }
}
