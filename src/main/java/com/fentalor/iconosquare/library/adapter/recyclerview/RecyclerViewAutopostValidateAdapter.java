/*
 * Shows a list of posts, each a map of string fields, as selectable rows with a thumbnail or
 * status placeholder, a caption and a formatted date, and caps how many rows can be selected at
 * once. The constructor builds one locale-aware date-time pattern that every bind reuses. Taps and
 * long taps on a row both go through toggleSelection. It updates the inherited selection map,
 * rebinds the row through notifyItemChanged and tells the inherited listener. onBindViewHolder
 * then reads that map to draw the selected background and check mark, and Glide loads are cleared
 * for each recycled row.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class RecyclerViewAutopostValidateAdapter extends SelectableRecyclerView
{
    private ArrayList<HashMap<String, String>> mDataset;
    private Context mContext;
    String dateFormat;

    int captionColor;
    int noCaptionColor;

    /**
     * Maximum number of rows toggleSelection lets be selected at once; 10 unless setLimit changes
     * it.
     */
    int mLimit = 10;

    /**
     * A new limit only affects later additions: if it is set below the current count, existing
     * selections stay until they are deselected.
     */
    public void setLimit(int limit)
    {
        this.mLimit = limit;
    }
    // Provide a suitable constructor (depends on the kind of dataset)
    public RecyclerViewAutopostValidateAdapter(ArrayList<HashMap<String, String>> posts_Dataset, Context context_) {
        this.mDataset = posts_Dataset;
        this.mContext = context_;
        // The pattern comes from the device's localized date format; the cast requires that format
        // to be a SimpleDateFormat, and toLocalizedPattern gives its pattern string.
        java.text.DateFormat format = DateFormat.getDateFormat(mContext);
        SimpleDateFormat sdf = (SimpleDateFormat) format;
        dateFormat = sdf.toLocalizedPattern();


        // The time part follows the user's 12/24-hour setting, so a date pattern such as d/M/yyyy
        // becomes d/M/yyyy HH:mm or d/M/yyyy hh:mm a.
        boolean is24Hour = DateFormat.is24HourFormat(context_);
        if (is24Hour) {
            dateFormat+=" HH:mm";
        } else {
            dateFormat+=" hh:mm a";
        }

        // Both caption colors are resolved once here rather than on every bind.
        noCaptionColor = ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_lighter);
        captionColor = ContextCompat.getColor(mContext, R.color.colorPrimaryDark);
    }

    public ArrayList<HashMap<String, String>> getDataset() {
        return this.mDataset;
    }
    public int getDatasetCount() {
        return this.mDataset.size();
    }
    /**
     * Replaces the list reference without notifying the adapter, so the caller must trigger a
     * refresh; the selection map is left as it is.
     */
    public void setDataset(ArrayList<HashMap<String, String>> images_Dataset) {
        this.mDataset = images_Dataset;
    }
    /**
     * Appends into the current list object in place, so whoever passed that list in sees the new
     * items too; no notify call is made here.
     */
    public void addToDataset(ArrayList<HashMap<String, String>> images_Dataset) {
        this.mDataset.addAll(images_Dataset);
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ConstraintLayout mLayout;
        public ImageView mImage;
        public ImageView mChecked;
        public TextViewCustom mCaption;
        public TextViewCustom mDate;
        public FrameLayout mStatusPlaceholder;

        public ViewHolder(View v) {
            super(v);

            mLayout = (ConstraintLayout) v.findViewById(R.id.main_layout);
            mImage = (ImageView) v.findViewById(R.id.image);
            mChecked = (ImageView) v.findViewById(R.id.cta_check);
            mCaption = (TextViewCustom) v.findViewById(R.id.post_caption);
            mDate = (TextViewCustom) v.findViewById(R.id.date);
            mStatusPlaceholder = (FrameLayout) v.findViewById(R.id.status_placeholder);
        }
    }


    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_validate_post, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, final int position)
    {
        // The cast holds because onCreateViewHolder always returns this class's ViewHolder.
        final ViewHolder holder = (ViewHolder) holder_;

        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final HashMap<String,String> post = mDataset.get(position);

        // Every post map needs a "type" key, since a missing one makes get return null and equals
        // throw. Type "sta" rows show the status placeholder instead of an image; both branches
        // set both visibilities because a recycled holder may carry the other state.
        if(post.get("type").equals("sta")) {
            holder.mImage.setVisibility(View.GONE);
            holder.mStatusPlaceholder.setVisibility(View.VISIBLE);
        } else {
            // Center-crop runs first and 16 px corner rounding second, so the rounding applies to
            // the cropped result.
            RequestOptions options = new RequestOptions()
                    .transforms(new CenterCrop(), new RoundedCorners(16))
                    .placeholder(R.drawable.v2bb_ic_placeholder_media);
            Glide
                .with(mContext)
                .load(post.get("img"))
                .apply(options)
                .into(holder.mImage);

            holder.mImage.setVisibility(View.VISIBLE);
            holder.mStatusPlaceholder.setVisibility(View.GONE);
        }

        // The "date" value must be a numeric timestamp string, as Long.parseLong throws on null or
        // non-digits; it is formatted with the pattern built in the constructor.
        holder.mDate.setText(Date.convertTimestampLongToDateString(Long.parseLong(post.get("date")),dateFormat,mContext));

        //adding click listeners
        holder.mLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // getAdapterPosition is read at tap time instead of using the bound position,
                // which can be stale after inserts or removals.
                toggleSelection(holder.getAdapterPosition());
            }
        });
        holder.mLayout.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                toggleSelection(holder.getAdapterPosition());
                // Returning true consumes the long press so the ordinary click does not also fire
                // and toggle the row a second time.
                return true;
            }
        });

        //managing if the post is selected (onclick or long click)
        if (selectedItems.get(position, false)) {
            // Selected rows get the highlighted bottom border and the check mark; the else branch
            // resets both because holders are reused.
            holder.mLayout.setBackgroundResource(R.drawable.v2bb_border_bottom_grey_selected);
            holder.mChecked.setVisibility(View.VISIBLE);
        } else {
            holder.mLayout.setBackgroundResource(R.drawable.v2bb_border_bottom_grey);
            holder.mChecked.setVisibility(View.GONE);
        }

        // A null or empty caption shows the lower-cased "no caption" string in italic grey; real
        // captions reset style and color to normal.
        if(post.get("caption") == null || post.get("caption").equals("")) {
            holder.mCaption.setText(mContext.getString(R.string.no_caption).toLowerCase());
            holder.mCaption.setStyle(Typeface.ITALIC);
            holder.mCaption.setTextColor(noCaptionColor);
        } else {
            holder.mCaption.setText(post.get("caption"));
            holder.mCaption.setStyle(Typeface.NORMAL);
            holder.mCaption.setTextColor(captionColor);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        super.onViewRecycled(holder);
        // Clearing the Glide request stops a pending thumbnail load from landing in the image view
        // after the holder is reused for another post.
        Glide.with(mContext).clear(((ViewHolder) holder).mImage);
    }

    @Override
    public void toggleSelection(int pos)
    {
        // Deselecting is always allowed; selecting only happens while fewer than mLimit rows are
        // selected. With the default limit of 10 and 10 rows selected, tapping an unselected row
        // shows the toast and changes nothing, while tapping a selected one drops the count to 9.
        if(selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            sendEvents(pos);
        } else {
            if(getSelectedItemCount() < mLimit) {
                selectedItems.put(pos,true);
                sendEvents(pos);
            } else {
                // The limit is passed to the string as its format argument; no row is rebound and
                // no event is sent in this case.
                Toast.makeText(mContext, mContext.getString(R.string.media_library_too_much_selected,mLimit),Toast.LENGTH_LONG).show();
            }
        }
    }

    private void sendEvents(int pos)
    {
        // Rebinding the row redraws its selected state; the listener, if one is set, is told the
        // position after that.
        notifyItemChanged(pos);
        if(mListener != null) {
            mListener.onToggle(pos);
        }
    }
}
