/*
 * Binds a list of string maps to rows that show a name taken from "cou" and a percentage taken
 * from "perc", for either the followers location activity or its widget. The constructor that was
 * used decides the row layout: a non-null activity selects the variant with margins, and otherwise
 * the plain one is used. The dataset list is held by reference, so set and add calls change what
 * later binds read, while the caller triggers redraws with the usual notify methods.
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
import com.fentalor.iconosquare.app.statistics.instagram.FollowersLocationActivity;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFollowerLocationCities;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.List;
import java.util.Map;

public class RecyclerViewFollowersLocationCities extends RecyclerView.Adapter<RecyclerViewFollowersLocationCities.ViewHolder> {
    private List<Map<String, String>> mDataset;
    private Context mContext;
    private WidgetFollowerLocationCities mWidget;
    private FollowersLocationActivity mActivity;
    private int mMode = MODE_COUNTRY;
    public static final int MODE_COUNTRY = 1;
    public static final int MODE_STATE = 2;

    public RecyclerViewFollowersLocationCities(List<Map<String, String>> mDataset,
                                               Context mContext, FollowersLocationActivity mActivity) {
        this.mDataset = mDataset;
        this.mContext = mContext;
        this.mActivity = mActivity;

    }

    public RecyclerViewFollowersLocationCities(List<Map<String, String>> mDataset,
                                               Context mContext, WidgetFollowerLocationCities mWidget) {
        this.mDataset = mDataset;
        this.mContext = mContext;
        this.mWidget = mWidget;
    }

    public List<Map<String, String>> getDataset() {
        return mDataset;
    }

    public int getDatasetCount() {
        return mDataset.size();
    }


    public void setDataset(List<Map<String, String>> mDatasetNew) {
        this.mDataset = mDatasetNew;
    }

    /**
     * Appends into the same list object that was handed to the constructor or to setDataset, so
     * the caller's list grows too; no notify call is made here.
     */
    public void addToDataset(List<Map<String, String>> mDatasetNew) {
        this.mDataset.addAll(mDatasetNew);
    }

    /**
     * Any value other than the two constants is ignored and the current mode is kept, e.g.
     * setMode(3) leaves it unchanged.
     */
    public void setMode(int mode) {
        if (mode == MODE_COUNTRY || mode == MODE_STATE)
            mMode = mode;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar mProgress;
        public LinearLayout mLayout;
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

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v;
        // mActivity is only non-null when the activity constructor was used, so lists built for
        // the activity get the margin layout and widget lists get the plain one.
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
        // The raw string goes straight to Float.parseFloat, so a missing or non-numeric "perc"
        // throws; "42.6" parses to 42.6f.
        float floatPercentage = Float.parseFloat(data.get("perc"));

        // The bar is hidden on every bind, so the progress values set below are not visible in
        // this adapter's rows.
        holder.mProgress.setVisibility(View.GONE);

        // Zero width with weight 1 makes the name share the leftover width with its siblings by
        // weight instead of sizing to its text.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        holder.mCountry.setLayoutParams(params);

        holder.mProgress.setMax(100);
        // The share is rounded to a whole percent on a 0–100 scale, e.g. 42.6 becomes 43, while
        // the label keeps the unrounded "42.6%".
        holder.mProgress.setProgress(Math.round(floatPercentage));
        holder.mCountry.setText(data.get("cou"));
        holder.mPercentage.setText(data.get("perc") + "%");
        holder.mLayout.setClickable(false);
        holder.mLayout.setFocusable(false);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
