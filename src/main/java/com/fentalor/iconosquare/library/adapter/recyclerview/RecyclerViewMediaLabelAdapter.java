/*
 * A RecyclerView adapter for a checkbox list of labels, led by an "All" row at position 0. Later
 * positions show entry position-1 and are checked when that entry's "ico_id" is in mSelected. A
 * click changes checkboxes directly on the visible holders found through mRecyclerView and edits
 * mSelected in place. Checking a label unchecks "All", checking "All" clears every selection, and
 * unchecking the last label checks "All" again. Only the four-argument constructor sets
 * mRecyclerView; with the two-argument one, clicks change nothing.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.iconosquare.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RecyclerViewMediaLabelAdapter extends RecyclerView.Adapter<RecyclerViewMediaLabelAdapter.ViewHolder> {

    /**
     * Each entry supplies "label" as the shown text and "ico_id" as the id stored in mSelected.
     */
    private ArrayList<HashMap<String, String >> mDataset;
    private final Context mContext;
    /**
     * Used by the click handler to find visible holders by position. When it is null, clicks are
     * ignored.
     */
    private RecyclerView mRecyclerView;
    /**
     * The ids of the checked labels. Null or empty means the "All" row is checked. Clicks edit
     * this same list object, including one passed in by the caller.
     */
    private ArrayList<String> mSelected;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CheckBox          checkbox;
        public LinearLayout      layout;
        public TextView          label;



        public ViewHolder(View v) {
            super(v);
            checkbox = v.findViewById(R.id.checkbox);
            label = v.findViewById(R.id.label);
            layout = v.findViewById(R.id.item);
        }
    }

    public RecyclerViewMediaLabelAdapter(Context pContext, ArrayList<HashMap<String, String >> dataset) {
        mContext = pContext;
        mDataset = dataset;
    }


    public RecyclerViewMediaLabelAdapter(Context pContext, ArrayList<HashMap<String, String >> dataset, ArrayList<String> selected, RecyclerView recyclerView) {
        mContext = pContext;
        mDataset = dataset;
        mSelected = selected;
        mRecyclerView = recyclerView;
    }

    /**
     * Replaces the selection and rebinds every row, so each checkbox is recomputed from the new
     * list.
     */
    public void setSelected(ArrayList<String> selected) {
        mSelected = selected;
        this.notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_singlerow_with_checkbox, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Row 0 is the "All" row. It shows no dataset entry and gets no tag here; the click
        // handler ignores the tag whenever position is 0.
        if (position == 0) {
            // FIRST ITEM - ALL LABELS
            holder.label.setText(mContext.getString(R.string.all));
            holder.label.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            // CHECK IF APPLICABLE
            if (mSelected == null || mSelected.size() == 0) {
                holder.checkbox.setChecked(true);
            } else {
                holder.checkbox.setChecked(false);
            }
        } else {
            // GET CORRECT ITEM
            HashMap<String, String> item = mDataset.get(position - 1);
            holder.label.setText(item.get("label"));
            holder.layout.setTag(item.get("ico_id"));
            // CHECK IF SELECTED
            if (mSelected != null && mSelected.contains(item.get("ico_id")))
                holder.checkbox.setChecked(true);
            else
                holder.checkbox.setChecked(false);
        }


        // The listener captures the position it was bound at and looks up the holder at that
        // position to toggle it.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mRecyclerView != null) {
                    if (mSelected == null)
                        mSelected = new ArrayList<String>();
                    ViewHolder vh = (RecyclerViewMediaLabelAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                    // For label rows this is the "ico_id" set during bind.
                    String labelId = (String) vh.layout.getTag();
                    // Toggle Checkbox
                    if (vh.checkbox.isChecked()) {
                        vh.checkbox.setChecked(false);
                        // A label id is added or removed only for positions above 0, so toggling
                        // "All" never puts an id into mSelected.
                        if (position > 0 && labelId != null && mSelected.contains(labelId))
                            mSelected.remove(labelId);
                    } else {
                        vh.checkbox.setChecked(true);
                        if (position > 0 && labelId != null && !mSelected.contains(labelId))
                            mSelected.add(labelId);
                    }
                    // Listen:
                    // if I clicked on ITEM
                    // 1 unselect FIRST if still checked
                    // if i clicked on FIRST ITEM
                    // uncheck all other labels
                    if (position >0 && vh.checkbox.isChecked()) {
                        // CLICK ON ANOTHER THAN FIRST
                        // UNCHECK first-item
                        ViewHolder firstItem = (RecyclerViewMediaLabelAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(0);
                        if (firstItem != null) {
                            firstItem.checkbox.setChecked(false);
                        }
                    } else if (position == 0 && vh.checkbox.isChecked()) {
                        // CLICK ON FIRST ITEM
                        // Check if anything is CHECKED if yes -> unCHECK them
                        mSelected.clear(); // Clear selected labels in case some were held in memory as checked
                        // UNCHECK Them if they are present in view
                        int nbLabels = getItemCount();
                        // Unchecks only the rows that currently have a holder. Rows off screen are
                        // skipped, and they show unchecked when rebound because mSelected was
                        // cleared.
                        for (int l=1; l<nbLabels; l++) {
                            RecyclerViewMediaLabelAdapter.ViewHolder label = (RecyclerViewMediaLabelAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(l);
                            if (label != null) {
                                try {
                                    label.checkbox.setChecked(false);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }

                    // CLICK ON ITEM & NONE SELECTED -> Select FIRST Item
                    if (mSelected.size() == 0 && position > 0) {
                        ViewHolder firstItem = (RecyclerViewMediaLabelAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(0);
                        if (firstItem != null) {
                            try {
                                firstItem.checkbox.setChecked(true);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for "All". A null dataset gives zero rows, so even the "All" row is not
        // shown.
        if (mDataset != null)
            return mDataset.size() + 1;
        else
            return 0;
    }
}
