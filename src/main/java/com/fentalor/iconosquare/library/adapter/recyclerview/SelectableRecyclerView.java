/*
 * Holds a set of selected positions and gives subclasses toggle, clear and query operations.
 * Toggling flips one position, redraws that row and then calls the optional listener. Selections
 * are keyed by position and are not shifted when items are inserted or removed.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SelectableRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public SparseBooleanArray selectedItems = new SparseBooleanArray();
    OnItemToggle mListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public void toggleSelection(int position) {
        // Deselecting removes the key instead of storing false, so size() counts only selected
        // positions: toggling position 4 twice leaves a count of 0.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        }
        else {
            selectedItems.put(position, true);
        }

        // The row redraws before the listener runs, so the listener sees the view already updated.
        notifyItemChanged(position);

        if (mListener != null)
            mListener.onToggle(position);
    }

    /**
     * Passing false lets a caller clear selections and refresh the views itself.
     */
    public void clearSelections(boolean notify) {
        selectedItems.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());

        // SparseBooleanArray keeps its keys sorted, so the returned positions are in ascending
        // order.
        for (int i = 0; i < selectedItems.size(); ++i) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public void setItemToggleListener(OnItemToggle listener) {
        this.mListener = listener;
    }

    public interface OnItemToggle {
        void onToggle(int position);
    }

}
