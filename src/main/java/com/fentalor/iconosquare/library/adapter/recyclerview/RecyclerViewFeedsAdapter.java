package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.views.customViews.PerfectRectangleImageView;
import com.fentalor.iconosquare.library.views.customViews.SquareImageView;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * RecyclerView Adapter for feeds. It can handle 1, 2, 3 or 4 Images.
 */
public class RecyclerViewFeedsAdapter extends RecyclerView.Adapter<RecyclerViewFeedsAdapter.ViewHolder> {
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * One large image plus three squares hold up to four previews per feed.
         */
        public PerfectRectangleImageView mMainImage;
        public SquareImageView mImage1;
        public SquareImageView mImage2;
        public SquareImageView mImage3;
        public TextViewCustom mTitle;
        public TextViewCustom mDescrip;

        public ViewHolder(View v) {
            super(v);
            mMainImage = (PerfectRectangleImageView) v.findViewById(R.id.image_main);
            mImage1 = (SquareImageView) v.findViewById(R.id.image1);
            mImage2 = (SquareImageView) v.findViewById(R.id.image2);
            mImage3 = (SquareImageView) v.findViewById(R.id.image3);
            mTitle = v.findViewById(R.id.title);
            mDescrip = v.findViewById(R.id.descrip);
        }
    }

    private ArrayList<HashMap<String, String>> mDataset;
    private Context mContext;

    public RecyclerViewFeedsAdapter(ArrayList<HashMap<String, String>> dataset, Context context) {
        this.mDataset = dataset;
        this.mContext = context;
    }


    public ArrayList<HashMap<String, String>> getDataset() {
        return mDataset;
    }

    public void setDataset(ArrayList<HashMap<String, String>> dataset) {
        mDataset = dataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerViewFeedsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_feeds, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final HashMap<String, String> mLine = mDataset.get(position);
        holder.mTitle.setText(mLine.get("name"));
        holder.mDescrip.setText(mLine.get("descrip"));

        // "previews" must be present; null throws here. An empty string hides all four images.
        if (mLine.get("previews").equals("")) {
            holder.mMainImage.setVisibility(View.GONE);
            holder.mImage1.setVisibility(View.GONE);
            holder.mImage2.setVisibility(View.GONE);
            holder.mImage3.setVisibility(View.GONE);
        } else {
            // Comma-separated image URLs. The first goes to the main image and the next three to
            // the squares. For example, "a,b" fills the main image and image1, while image2 and
            // image3 get the grey background.
            String[] previews = TextUtils.split(mLine.get("previews"), ",");

            // The placeholder doubles as the error image, so a failed load still shows a neutral
            // tile.
            RequestOptions options = new RequestOptions()
                    .transforms(new CenterCrop(), new RoundedCorners(8))
                    .placeholder(R.drawable.v2bb_ic_placeholder_media)
                    .error(R.drawable.v2bb_ic_placeholder_media);

            if (previews != null && previews.length >= 1 && previews[0] != null
                    && !previews[0].equals("")) {
                Glide.with(mContext)
                        .load(previews[0])
                        .apply(options)
                        .into(holder.mMainImage);

                holder.mMainImage.setVisibility(View.VISIBLE);
            } else {
                holder.mMainImage.setVisibility(View.GONE);
            }
            if (previews != null && previews.length >= 2 && previews[1] != null
                    && !previews[1].equals("")) {
                Glide.with(mContext)
                        .load(previews[1])
                        .apply(options)
                        .into(holder.mImage1);

                holder.mImage1.setVisibility(View.VISIBLE);

            } else {
                // Unlike the main image, a missing square is not hidden. It keeps its current
                // visibility, its image is cleared and it gets a grey background.
                Glide.with(mContext).clear(holder.mImage1);
                holder.mImage1.setImageDrawable(null);
                holder.mImage1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
            }
            if (previews != null && previews.length >= 3 && previews[2] != null
                    && !previews[2].equals("")) {
                Glide.with(mContext)
                        .load(previews[2])
                        .apply(options)
                        .into(holder.mImage2);

                holder.mImage2.setVisibility(View.VISIBLE);
            } else {
                Glide.with(mContext).clear(holder.mImage2);
                holder.mImage2.setImageDrawable(null);
                holder.mImage2.setBackgroundColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
            }
            if (previews != null && previews.length >= 4 && previews[3] != null
                    && !previews[3].equals("")) {
                Glide.with(mContext)
                        .load(previews[3])
                        .apply(options)
                        .into(holder.mImage3);

                holder.mImage3.setVisibility(View.VISIBLE);
            } else {
                Glide.with(mContext).clear(holder.mImage3);
                holder.mImage3.setImageDrawable(null);
                holder.mImage3.setBackgroundColor(ContextCompat.getColor(mContext, R.color.v2bb_grey_lighter));
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Reports zero rows when the dataset is null.
        return (mDataset != null) ? mDataset.size() : 0;
    }
}
