/*
 * Binds hashtag location entries, each a map with a place name under "cou" and a share under
 * "perc", to rows built from the followers location layouts. Either a widget or the hashtag
 * location activity is given at construction, and a non-null activity selects the layout with
 * margins. setDataset swaps the list reference without notifying, so the caller triggers the
 * redraw.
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
import com.fentalor.iconosquare.app.hashtag.HashtagLocationActivity;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetHashtagLocation;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.List;
import java.util.Map;

public class RecyclerViewHashtagLocation extends RecyclerView.Adapter<RecyclerViewHashtagLocation.ViewHolder> {
    private List<Map<String, String>> mDataset;
    private Context mContext;
    private WidgetHashtagLocation mWidget;
    private HashtagLocationActivity mActivity;

    public RecyclerViewHashtagLocation(List<Map<String, String>> mDataset,
                                       Context mContext, WidgetHashtagLocation mWidget) {
        this.mDataset = mDataset;
        this.mContext = mContext;
        this.mWidget = mWidget;
    }

    public RecyclerViewHashtagLocation(List<Map<String, String>> mDataset,
                                       Context mContext, HashtagLocationActivity mActivity) {
        this.mDataset = mDataset;
        this.mContext = mContext;
        this.mActivity = mActivity;
    }

    public List<Map<String, String>> getDataset() {
        return mDataset;
    }

    public void setDataset(List<Map<String, String>> mDatasetNew) {
        this.mDataset = mDatasetNew;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar mProgress;
        public LinearLayout mLayout;
        public TextViewCustom mCountry;
        public TextViewCustom mPercentage;

        public ViewHolder(View v) {
            super(v);
            // The holder looks up the followers location view ids, which both inflated layouts are
            // expected to define.
            mLayout = (LinearLayout) v.findViewById(R.id.recyclerview_followers_location);
            mProgress = (ProgressBar) v.findViewById(R.id.progress);
            mCountry = (TextViewCustom) v.findViewById(R.id.text1);
            mPercentage = (TextViewCustom) v.findViewById(R.id.percent);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v;
        if (mActivity != null) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_followers_location_margin, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_followers_location, parent, false);
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Map<String, String> data = mDataset.get(position);
        // Float.parseFloat fails on a missing or non-numeric "perc", so every row map needs a
        // number string there.
        float floatPercentage = Float.parseFloat(data.get("perc"));

        // The bar keeps whatever visibility the layout gives it and fills to the rounded share,
        // e.g. "17.5" draws 18 of 100 while the label reads "17.5%".
        holder.mProgress.setMax(100);
        holder.mProgress.setProgress(Math.round(floatPercentage));
        holder.mCountry.setText(data.get("cou"));
        holder.mPercentage.setText(data.get("perc") + "%");
        // Rows are display-only and take no clicks or focus.
        holder.mLayout.setClickable(false);
        holder.mLayout.setFocusable(false);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
