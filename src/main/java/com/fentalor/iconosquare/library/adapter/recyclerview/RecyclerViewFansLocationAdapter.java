package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows each location as a name, a percentage and a progress bar scaled 0–100.
 */
public class RecyclerViewFansLocationAdapter extends RecyclerView.Adapter<RecyclerViewFansLocationAdapter.ViewHolder> {
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mLayout;
        public ProgressBar mProgress;
        public TextViewCustom mCountry;
        public TextViewCustom mPercentage;

        public ViewHolder(View v) {
            super(v);
            mLayout = (LinearLayout) v.findViewById(R.id.recyclerview_followers_location);
            mProgress = (ProgressBar) v.findViewById(R.id.progress);
            mCountry = (TextViewCustom) v.findViewById(R.id.text1);
            mPercentage = (TextViewCustom) v.findViewById(R.id.percent);
        }
    }

    private List<Map<String, String>> mDataset;
    private Context mContext;

    public static final int MODE_COUNTRY = 1;

    // Provide a suitable constructor (depends on the kind of dataset)
    public RecyclerViewFansLocationAdapter(Context context) {
        this.mContext = context;
        mDataset = new ArrayList<>();
    }

    /**
     * Returns the live list, so changes made through it affect what the adapter shows.
     */
    public List<Map<String, String>> getDataset() {
        return mDataset;
    }

    public int getDatasetCount() {
        return mDataset.size();
    }

    public void setDataset(List<Map<String, String>> dataset) {
        mDataset = dataset;
    }

    /**
     * Appends in place to the current list object. A list previously handed to setDataset is
     * modified, and no change notification is sent.
     */
    public void addToDataset(List<Map<String, String>> dataset) {
        mDataset.addAll(dataset);
    }


    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_followers_location, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        Map<String, String> dataTmp = mDataset.get(position);
        // "perc" is a percentage string. For "12.6", the bar gets round(12.6) = 13 of 100, and the
        // text shows "12.6%" unchanged. A missing or non-numeric value throws during bind.
        float percent = Float.parseFloat(dataTmp.get("perc"));
        holder.mProgress.setMax(100);
        holder.mProgress.setProgress(Math.round(percent));
        holder.mCountry.setText(dataTmp.get("name"));
        holder.mPercentage.setText(dataTmp.get("perc") + "%");

        // Rows are display-only and take neither clicks nor focus.
        holder.mLayout.setClickable(false);
        holder.mLayout.setFocusable(false);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
