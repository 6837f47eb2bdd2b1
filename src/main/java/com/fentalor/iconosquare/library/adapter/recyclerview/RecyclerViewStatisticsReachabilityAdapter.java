/*
 * Shows each map in the dataset as a row with a title, a subtitle, a percentage label and a
 * progress bar. The row's "value" string feeds both the label and the bar. The spacer under the
 * row is shown on every row except the last.
 */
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
import java.util.HashMap;

/**
 * Adapter for Reachability Recyclerview
 */
public class RecyclerViewStatisticsReachabilityAdapter extends RecyclerView.Adapter<RecyclerViewStatisticsReachabilityAdapter.ViewHolder> {
    /* Data */
    private ArrayList<HashMap<String,String>> mDataset;
    private final Context mContext;

    /**
     * Adapter constructors
     * @param context Parent context
     * @param dataset data set
     */
    public RecyclerViewStatisticsReachabilityAdapter(Context context, ArrayList<HashMap<String,String>> dataset) {

        this.mContext = context;
        // Only the reference is stored, so later edits to the caller's list appear on the next
        // bind, but the caller must still notify the adapter.
        this.mDataset = dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // CREATE NEW VIEW
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_reachability, parent, false);

        return new ViewHolder(v); //PASS THE VIEW TO VIEWHOLDER
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        HashMap<String, String> item = mDataset.get(position);
        // parseDouble throws NumberFormatException on non-numeric text and NullPointerException
        // when "value" is missing, so every map needs a numeric "value" entry.
        double value = Double.parseDouble(item.get("value"));

        holder.mTitle.setText(item.get("title"));
        holder.mSubTitle.setText(item.get("subtitle"));
        // The raw string is shown, not the parsed number, so "42.7" appears as "42.7%".
        holder.mValue.setText(item.get("value") + "%");
        // The cast truncates toward zero: "42.7" sets progress 42 and "-0.5" sets 0.
        holder.mProgress.setProgress((int) value);

        // With 3 items, only position 2 matches and hides the spacer. The else branch is needed
        // because holders are recycled: a view that was last-row before would otherwise keep its
        // spacer hidden.
        if (position + 1 == getItemCount()) {
            holder.mSpacer.setVisibility(View.GONE);
        }
        else {
            holder.mSpacer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {

        return mDataset.size();
    }

    /**
     * ViewHolder of current adapter
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mLayout;

        public TextViewCustom mTitle;
        public TextViewCustom mSubTitle;
        public TextViewCustom mValue;
        public ProgressBar mProgress;
        public View mSpacer;


        /**
         * Views are looked up once per inflated row so that each bind only sets values.
         */
        public ViewHolder(View v) {
            super(v);
            mLayout = (LinearLayout) v.findViewById(R.id.layout);

            mTitle = (TextViewCustom) v.findViewById(R.id.title);
            mSubTitle = (TextViewCustom) v.findViewById(R.id.subtitle);
            mValue = (TextViewCustom) v.findViewById(R.id.value);
            mProgress = (ProgressBar) v.findViewById(R.id.progress);
            mSpacer = v.findViewById(R.id.spacer);
        }

    }

}
