package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.utils.Date;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists tracked posts with their comment count. Every row shows the current account's name, not a
 * name taken from the row data.
 */
public class RecyclerViewCommentTrackerListAdapter extends RecyclerView.Adapter<RecyclerViewCommentTrackerListAdapter.ViewHolder> {
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout container;
        public ImageView image;
        public TextView username;
        public TextView date;
        public TextView counter;

        public ViewHolder(View v) {
            super(v);
            container = (ConstraintLayout) v.findViewById(R.id.container);
            image = (ImageView) v.findViewById(R.id.image);
            username = v.findViewById(R.id.username);
            date = v.findViewById(R.id.date);
            counter = (TextView) v.findViewById(R.id.counter);
        }
    }

    private ArrayList<HashMap<String, String>> mDataset;
    private final Context mContext;
    private String dateFormat;

    // Provide a suitable constructor (depends on the kind of dataset)
    public RecyclerViewCommentTrackerListAdapter(Context p_context) {
        super();
        mContext = p_context;
        mDataset = new ArrayList<HashMap<String, String>>();

        // The time pattern follows the device's 24-hour setting. A null context, or any exception
        // from the check, falls back to "HH:mm".
        try {
            if (mContext != null && DateFormat.is24HourFormat(mContext)) {
                dateFormat = "HH:mm";
            } else {
                dateFormat = "hh:mm a";
            }
        } catch (Exception e) {
            dateFormat = "HH:mm";
        }
    }


    /**
     * The list is stored by reference, not copied, and no change notification is sent here.
     * Passing null is tolerated by getItemCount.
     */
    public void setDataset(ArrayList<HashMap<String, String>> dataset) {
        mDataset = dataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerViewCommentTrackerListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_comment_tracker, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.container.setTag(mDataset.get(position).get("id") + ";;" + mDataset.get(position).get("comms") + ";;" + mDataset.get(position).get("img"));

        // Center crop runs before the rounding, so the 8-pixel corners are cut on the
        // already-cropped bitmap. The placeholder shows while the image loads.
        RequestOptions options = new RequestOptions()
                .transforms(new CenterCrop(), new RoundedCorners(8))
                .placeholder(R.drawable.v2bb_ic_placeholder_media);

        Glide.with(mContext)
                .load(mDataset.get(position).get("img"))
                .apply(options)
                .into(holder.image);
        // Read from the current account, so it is identical on every row.
        String user = IconosquareApplication.from(mContext).getCompte().getName();
        holder.username.setText(user);
        // "ctime" must be present and numeric. A missing or non-numeric value throws
        // NumberFormatException during bind.
        long ctime = Long.parseLong(mDataset.get(position).get("ctime"));
        // The day ("dd MMM yyyy") and the time (12- or 24-hour pattern from the constructor) are
        // formatted separately, then merged through the day_at_hour string resource.
        String time = mContext.getString(R.string.day_at_hour, Date.convertTimestampLongToDateString(ctime, "dd MMM yyyy", mContext), Date.convertTimestampLongToDateString(ctime, dateFormat, mContext));
        holder.date.setText(time);
        holder.counter.setText(mDataset.get(position).get("comms"));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Reports zero rows when the dataset was set to null.
        return (mDataset != null) ? mDataset.size() : 0;
    }

}
