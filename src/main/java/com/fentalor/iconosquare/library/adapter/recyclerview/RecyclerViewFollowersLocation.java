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
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFollowerLocation;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.List;
import java.util.Map;

/**
 * Lists follower locations with a percentage per line. The layout depends on which constructor was
 * used.
 */
public class RecyclerViewFollowersLocation extends RecyclerView.Adapter<RecyclerViewFollowersLocation.ViewHolder> {
    private List<Map<String, String>> mDataset;
    public static final int MODE_COUNTRY = 1;
    public static final int MODE_STATE = 2;

    private int mMode = MODE_COUNTRY;

    private Context mContext;
    private WidgetFollowerLocation mWidget;
    private FollowersLocationActivity mActivity;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // each data item display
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


    // Provide a suitable constructor (depends on the kind of dataset)
    public RecyclerViewFollowersLocation(List<Map<String, String>> aData, Context aContext, FollowersLocationActivity activity) {
        // The list is kept by reference, so addToDataset and setDataset act on the caller's list.
        mDataset = aData;
        mContext = aContext;
        mActivity = activity;
    }

    public RecyclerViewFollowersLocation(List<Map<String, String>> aData, Context aContext, WidgetFollowerLocation activity) {
        mDataset = aData;
        mContext = aContext;
        mWidget = activity;
    }

    public List<Map<String, String>> getDataset(){
        return mDataset;
    }


    public int getDatasetCount(){
        return mDataset.size();
    }
    public void setDataset(List<Map<String, String>> aData){
        mDataset = aData;
    }
    public void addToDataset(List<Map<String, String>> aData){
        mDataset.addAll(aData);
    }


    /**
     * Values other than MODE_COUNTRY and MODE_STATE are ignored.
     */
    public void setMode (int aMode) {
        if (aMode == MODE_COUNTRY || aMode == MODE_STATE) {
            mMode = aMode;
        }
    }



    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerViewFollowersLocation.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View v;
        // mActivity is null when built from the widget constructor, which picks the layout without
        // margin.
        if (mActivity == null) v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_followers_location, parent, false);
        else v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_followers_location_margin, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Map<String, String> line = mDataset.get(position);

        // "perc" must be a numeric string. A missing or non-numeric value throws here.
        float per = Float.parseFloat(line.get("perc"));

        holder.mProgress.setVisibility(View.GONE);
        // Zero width with weight 1 lets the country name fill the space left by the percentage.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        holder.mCountry.setLayoutParams(params);
        holder.mProgress.setMax(100);
        // The value is rounded to the nearest whole step out of 100, so "42.6" gives 43. The bar
        // itself stays hidden.
        holder.mProgress.setProgress(Math.round(per));
        holder.mCountry.setText(line.get("cou"));

        holder.mPercentage.setText(line.get("perc") + "%");
        holder.mLayout.setClickable(false);
        holder.mLayout.setFocusable(false);

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
