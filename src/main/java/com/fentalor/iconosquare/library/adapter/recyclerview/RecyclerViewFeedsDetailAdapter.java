/*
 * Binds one cell per map in the dataset: a rounded, center-cropped image loaded with Glide, like
 * and comment counts, optional tag and caption markers, and, for user feeds, an author strip. The
 * constructor fixes the dataset, activity, special-feed flag and searchable flag, while setType
 * and setDataset can change the type and data later. Each row is read by key ("usrn", "url",
 * "likes", "comms", "isTag", "isCaption").
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.feeds.FeedDetailActivity;
import com.fentalor.iconosquare.library.views.customViews.AvatarInLetters;
import com.fentalor.iconosquare.library.views.customViews.SquareImageView;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;

public class RecyclerViewFeedsDetailAdapter extends RecyclerView.Adapter<RecyclerViewFeedsDetailAdapter.ViewHolder> {
    public boolean mIsSearchable = false;
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mLayout;
        public SquareImageView mImage;
        public TextViewCustom mLikes;
        public TextViewCustom mComms;
        public LinearLayout mUser;
        public ImageView mAvatar;
        public AvatarInLetters mAvatar2;
        public TextViewCustom mUsrn;
        public ImageView mIconLikes;
        public ImageView mIconComms;
        public ImageView mIconTag;
        public ImageView mIconCaption;

        public ViewHolder(View v) {
            super(v);
            mLayout = (LinearLayout) v.findViewById(R.id.mainLayout);
            mImage = (SquareImageView) v.findViewById(R.id.image);
            mLikes = (TextViewCustom) v.findViewById(R.id.likes);
            mComms = (TextViewCustom) v.findViewById(R.id.comms);
            mUser = (LinearLayout) v.findViewById(R.id.user);
            mAvatar = (ImageView) v.findViewById(R.id.avatar);
            mAvatar2 = (AvatarInLetters) v.findViewById(R.id.avatarInLetter);
            mUsrn = (TextViewCustom) v.findViewById(R.id.username);
            mIconLikes = (ImageView) v.findViewById(R.id.icon1);
            mIconComms = (ImageView) v.findViewById(R.id.icon2);
            mIconTag = v.findViewById(R.id.icon_tag);
            mIconCaption = v.findViewById(R.id.icon_caption);
        }
    }

    private ArrayList<HashMap<String, String>> mDataset;
    private FeedDetailActivity mActivity;
    private boolean mIsSpecialFeed;
    /**
     * Starts as a user feed, so the author strip logic applies until setType picks another type.
     */
    private int mType = FeedDetailActivity.FEED_TYPE_USER;

    /**
     * Only rows bound after this call use the new type; cells already on screen keep their old
     * author strip until they are rebound.
     */
    public void setType(int type) {
        mType = type;
    }

    /**
     * The list is stored by reference, so later changes to it by the caller show up on the next
     * bind.
     */
    public RecyclerViewFeedsDetailAdapter(ArrayList<HashMap<String, String>> myDataset, FeedDetailActivity activity, boolean isSpecialFeed, boolean search) {
        mDataset = myDataset;
        mActivity = activity;
        mIsSpecialFeed = isSpecialFeed;
        mIsSearchable = search;
    }

    public ArrayList<HashMap<String, String>> getDataset() {
        return mDataset;
    }

    public void setDataset(ArrayList<HashMap<String, String>> dataset) {
        mDataset = dataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerViewFeedsDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_feeds_detail, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        final HashMap<String, String> map = mDataset.get(position);

        // The strip shows only for a user feed that is not special, and every other branch sets it
        // to GONE, so a recycled holder never keeps a strip from an earlier row. The image avatar
        // is always hidden in favour of the letter avatar.
        if (mType == FeedDetailActivity.FEED_TYPE_USER) {
            if (!mIsSpecialFeed) {
                holder.mAvatar.setVisibility(View.GONE);
                holder.mAvatar2.setText(map.get("usrn"));
                holder.mAvatar2.setVisibility(View.VISIBLE);
                holder.mUsrn.setText(map.get("usrn"));
                holder.mUser.setVisibility(View.VISIBLE);

            } else {
                holder.mUser.setVisibility(View.GONE);
            }
        } else {
            holder.mUser.setVisibility(View.GONE);
        }

        RequestOptions options = new RequestOptions()
                .transforms(new CenterCrop(), new RoundedCorners(8))
                .placeholder(R.drawable.v2bb_ic_placeholder_media)
                .error(R.drawable.v2bb_ic_placeholder_media);

        // Glide is tied to the activity, so loads follow its lifecycle; placeholder and error use
        // the same drawable, so a missing or failing URL still shows it.
        Glide.with(mActivity)
                .load(map.get("url"))
                .apply(options)
                .into(holder.mImage);

        holder.mLikes.setText(map.get("likes"));
        holder.mComms.setText(map.get("comms"));

        // Set on every bind because holders are reused, which keeps the counts visible even if
        // another path hid these views.
        holder.mLikes.setVisibility(View.VISIBLE);
        holder.mComms.setVisibility(View.VISIBLE);
        holder.mIconLikes.setVisibility(View.VISIBLE);
        holder.mIconComms.setVisibility(View.VISIBLE);

        // Boolean.parseBoolean is true only for "true" in any case; a missing key (null) or a
        // value such as "1" hides the icon.
        if (Boolean.parseBoolean(map.get("isTag"))) {
            holder.mIconTag.setVisibility(View.VISIBLE);
        } else {
            holder.mIconTag.setVisibility(View.GONE);
        }
        if (Boolean.parseBoolean(map.get("isCaption"))) {
            holder.mIconCaption.setVisibility(View.VISIBLE);
        } else {
            holder.mIconCaption.setVisibility(View.GONE);
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null dataset gives zero rows, so the RecyclerView never calls onBindViewHolder, which
        // would otherwise read from it.
        return (mDataset != null) ? mDataset.size() : 0;
    }

}
