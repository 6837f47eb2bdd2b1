/*
 * Lays out a list as LinearLayoutManager does. An IndexOutOfBoundsException thrown during layout
 * is wrapped in a LinearLayoutManagerException, logged to Crashlytics and swallowed, so that
 * layout pass is dropped and the app does not crash.
 */
package com.fentalor.iconosquare.library.views.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.fentalor.iconosquare.library.exception.LinearLayoutManagerException;

/**
 * LinearLayoutManager that reports the RecyclerView inconsistency (IndexOutOfBoundsException
 * during layout) to the crash reporter instead of crashing.
 */
public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only the message is passed on, so the logged exception does not carry the original
            // exception's stack trace.
            Crashlytics.logException(new LinearLayoutManagerException(e.getMessage()));
        }
    }
}
