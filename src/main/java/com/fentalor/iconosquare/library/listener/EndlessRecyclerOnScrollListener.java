/*
 * Provides a RecyclerView scroll listener for paged lists. On each scroll it reads the item count
 * and first visible position from whichever layout manager it was given, and calls onLoadMore with
 * the next page number once the visible items come within visibleThreshold of the end. After a
 * request, the loading flag blocks further requests until the adapter reports more items than
 * before.
 */
package com.fentalor.iconosquare.library.listener;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = "EndlessRecyclerOnScrollListener";

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 1; // The minimum amount of items to have below your current scroll position before loading more.
    int firstVisibleItem, visibleItemCount, totalItemCount;

    private int current_page = 1;

    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Declared as LinearLayoutManager, which GridLayoutManager extends, so both branches can call
     * the same methods. Exactly one of the two managers is set, depending on the constructor used.
     */
    private LinearLayoutManager mGridLayoutManager;

    public EndlessRecyclerOnScrollListener(GridLayoutManager layoutManager) {
        mGridLayoutManager = layoutManager;
    }

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        mLinearLayoutManager = layoutManager;
    }

    public void setVisibleThreshold(int t)
    {
        visibleThreshold = t;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();

        if (mLinearLayoutManager != null)
        {
            totalItemCount = mLinearLayoutManager.getItemCount();
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        }
        else
        {
            totalItemCount = mGridLayoutManager.getItemCount();
            firstVisibleItem = mGridLayoutManager.findFirstVisibleItemPosition();
        }
        // Loading starts as true, so the first scroll that sees a non-zero item count only records
        // that count. When the item count never grows after a load, loading stays true and no
        // further page is requested.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: with 20 items, 5 children on screen, first visible item 14 and threshold 1, 15
        // <= 15 holds, so page 2 is requested. current_page starts at 1, so the first call passes
        // 2.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

            current_page++;

            onLoadMore(current_page);

            loading = true;
        }
    }

    public abstract void onLoadMore(int page);
}
