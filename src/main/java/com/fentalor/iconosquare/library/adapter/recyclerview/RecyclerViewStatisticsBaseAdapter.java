/*
 * Shared state for the statistics adapter: a pending slider page (-1 when none), whether block
 * titles show, and a map of done widget ids. Its own create, bind and count methods return null,
 * do nothing and return 0; the subclass overrides all three.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Map;

public class RecyclerViewStatisticsBaseAdapter extends RecyclerView.Adapter<RecyclerViewStatisticsAdapter.ViewHolder> {

    /**
     * Page to open on the next slider bind; the subclass resets it to -1 after applying it.
     */
    public int mSliderPosition = -1;
    public boolean mAddTitle = true;

    public Map<Long, Boolean> done;

    @Override
    public RecyclerViewStatisticsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerViewStatisticsAdapter.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public void setAddTitle(boolean addTitle){
        mAddTitle = addTitle;
    }

    public void removeWidgetFromDone(long widget_id){
        done.remove(widget_id);
    }
}
