/*
 * Shows a list of options, each a map with "title", "subtitle" and "id", and highlights the row
 * whose id matches a stored selection. The selection is a string set from outside. Each bind
 * compares the row's id to it and picks accent or neutral colours. The row container carries the
 * id as its tag, so a click handler can read which option was chosen.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalor.iconosquare.R;

import java.util.List;
import java.util.Map;

public class RecyclerViewGlobalDatePickerAdapter extends RecyclerView.Adapter<RecyclerViewGlobalDatePickerAdapter.ViewHolder> {
    private List<Map<String, String>> mDataset;
    private String selectedOption;
    private final Context mContext;

    public RecyclerViewGlobalDatePickerAdapter(Context context, List<Map<String, String>> dataset) {
        mContext = context;
        this.mDataset = dataset;
        this.selectedOption = "";
    }

    /**
     * This only stores the id; rows recolour when they are next bound, e.g. after
     * notifyDataSetChanged.
     */
    public void setSelectedOption(String id) {
        this.selectedOption = id;
    }

    public String getSelectedOption() {
        return selectedOption;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_global_date_picker, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(mDataset.get(position).get("title"));
        holder.subtitle.setText(mDataset.get(position).get("subtitle"));
        holder.layout.setTag(mDataset.get(position).get("id"));

        // A map without "id" throws NullPointerException here. Each branch sets both colours, so a
        // recycled row never keeps a previous highlight.
        if (mDataset.get(position).get("id").equals(selectedOption)) {
            holder.title.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            holder.subtitle.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_blue_light));
        } else {
            holder.title.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
            holder.subtitle.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
        }
        // The last row hides its divider, e.g. with four options only position 3 does; the else
        // branch restores the divider on recycled views.
        if (position == (getItemCount() - 1))
            holder.separator.setVisibility(View.GONE);
        else
            holder.separator.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subtitle;
        public ConstraintLayout layout;
        public View separator;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            subtitle = (TextView) v.findViewById(R.id.subtitle);
            layout = (ConstraintLayout) v.findViewById(R.id.main_layout);
            separator = v.findViewById(R.id.separator);
        }
    }
}
