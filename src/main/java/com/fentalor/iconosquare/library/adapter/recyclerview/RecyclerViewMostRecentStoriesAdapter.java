/*
 * Binds a list of story entries, each a map of string fields, to rows showing a cropped image, two
 * formatted counters, a type badge and fixed icons, and opens a story detail screen on tap.
 * onBindViewHolder reads the entry at the bound position. A video entry without a usable thumbnail
 * gets a frame pulled on a worker thread, which is posted back to the UI thread and applied only
 * if the row still shows that same entry. The list is held by reference, so setDataset and
 * addToDataset change what getItemCount reports. The context must be an Activity, because both the
 * UI-thread post and the router cast it.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.profile.StoryActivity;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.utils.Video;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerViewMostRecentStoriesAdapter extends RecyclerView.Adapter<RecyclerViewMostRecentStoriesAdapter.ViewHolder> {
    /**
     * Entries are read by the keys "type", "url", "thumbnail", "impr" and "comp", plus the metric
     * keys copied on click. "impr" and "comp" must hold numeric strings, since Double.parseDouble
     * throws on null or text.
     */
    private List<Map<String, String>> mDataset;
    private Context	mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mLayout;
        public ImageView    mImage;
        public TextViewCustom   mText;
        public TextViewCustom   mLikes;
        public TextViewCustom   mComments;
        public ImageView    mCamera;
        public ImageView    mSlideshow;
        public ImageView    mIcon1;
        public ImageView    mIcon2;

        public ViewHolder(View v) {
            super(v);

            mLayout = (LinearLayout) v.findViewById(R.id.recyclerview_most_recent_media);
            mImage = (ImageView) v.findViewById(R.id.recyclerview_most_recent_media_image);
            mText = (TextViewCustom) v.findViewById(R.id.recyclerview_most_recent_media_text);
            mLikes = (TextViewCustom) v.findViewById(R.id.media_nb_likes);
            mComments = (TextViewCustom) v.findViewById(R.id.media_nb_comments);
            mCamera = (ImageView) v.findViewById(R.id.recyclerview_phone_media_camera);
            mSlideshow = (ImageView) v.findViewById(R.id.recyclerview_phone_media_slideshow);
            mIcon1 = (ImageView) v.findViewById(R.id.icon1);
            mIcon2 = (ImageView) v.findViewById(R.id.icon2);
        }
    }

    public RecyclerViewMostRecentStoriesAdapter(List<Map<String, String>> myDataset, Context context) {
        mDataset = myDataset;
        mContext = context;
    }

    public List<Map<String, String>> getDataset() {
        return(mDataset);
    }

    public int getDatasetCount() {
        return(mDataset.size());
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so callers must trigger a
     * notify afterwards.
     */
    public void setDataset(List<Map<String, String>> newDataset) {
        mDataset = newDataset;
    }

    /**
     * Appends to the same list object the adapter was given, so the caller's list grows too; with
     * no notify here, the caller must signal the inserted range.
     */
    public void addToDataset(List<Map<String, String>> newData) {
        mDataset.addAll(newData);
    }

    @Override
    public RecyclerViewMostRecentStoriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_most_recent_media, parent, false);
        return new RecyclerViewMostRecentStoriesAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewMostRecentStoriesAdapter.ViewHolder holder, int position) {
        final Map<String, String> item = mDataset.get(position);

        // String.valueOf turns a missing "type" into "null", so such an entry falls to the plain
        // image branch instead of throwing.
        if(String.valueOf(item.get("type")).equals("vid")) {
            // A thumbnail counts as usable only when the key exists and its value is neither empty
            // nor the literal "false".
            if(item.containsKey("thumbnail") && !item.get("thumbnail").equals("") && !item.get("thumbnail").equals("false")) {
                Glide.with(mContext).load(item.get("thumbnail"))
                        .apply(new RequestOptions().centerCrop())
                        .into(holder.mImage);
            } else {
                // No usable thumbnail: grab a frame from the video in the background instead
                Glide.with(mContext).clear(holder.mImage);
                // The clear above cancels any earlier load on this reused view, so the row stays
                // blank while the frame is fetched on a separate thread and binding is not
                // blocked.
                new Thread(new Runnable() {
                    public void run() {
                        Bitmap bmp = null;
                        ByteArrayOutputStream stream = null;

                        try {
                            // Any Throwable from the lookup or the compression is swallowed, which
                            // leaves stream null, so the UI step loads nothing.
                            bmp = Video.retrieveVideoFrameFromVideo(item.get("url"));

                            if(bmp != null) {
                                stream = new ByteArrayOutputStream();
                                // The frame is re-encoded as PNG bytes so Glide can load it from a
                                // byte array with the same centerCrop as the thumbnail path.
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            }
                        } catch (Throwable e) {}

                        final ByteArrayOutputStream finalStream = stream;
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                int pos = holder.getAdapterPosition();
                                // The holder may have been rebound while the thread ran, so the
                                // frame is applied only if it still has a valid in-range position
                                // holding this same map object. Example: if entry 5's frame
                                // arrives after the row was rebound to entry 12, mDataset.get(12)
                                // != item and the frame is dropped.
                                if(finalStream != null && pos != RecyclerView.NO_POSITION && pos < mDataset.size() && mDataset.get(pos) == item) {
                                    try {
                                        // Glide.with throws IllegalArgumentException when the
                                        // activity was destroyed before this post ran; the frame
                                        // is then discarded.
                                        Glide.with(mContext).load(finalStream.toByteArray())
                                                .apply(new RequestOptions().centerCrop())
                                                .into(holder.mImage);
                                    } catch(IllegalArgumentException e) {}
                                }
                            }
                        });
                    }
                }).start();
            }
        } else {
            Glide.with(mContext).load(item.get("url"))
                    .apply(new RequestOptions().centerCrop())
                    .into(holder.mImage);
        }
        holder.mImage.setVisibility(View.VISIBLE);
        holder.mText.setVisibility(View.GONE);

        holder.mLikes.setText(Str.getPrettyNumber(Double.parseDouble(item.get("impr"))));
        holder.mComments.setText(Str.getPrettyNumber(Double.parseDouble(item.get("comp"))));

        // "vid" shows the camera badge, "sli" the slideshow badge, and anything else hides both.
        // Every branch sets both views, so a reused row keeps no stale badge.
        if(String.valueOf(item.get("type")).equals("vid")) {
            holder.mCamera.setVisibility(View.VISIBLE);
            holder.mSlideshow.setVisibility(View.GONE);
        } else if(String.valueOf(item.get("type")).equals("sli")) {
            holder.mCamera.setVisibility(View.GONE);
            holder.mSlideshow.setVisibility(View.VISIBLE);
        } else {
            holder.mCamera.setVisibility(View.GONE);
            holder.mSlideshow.setVisibility(View.GONE);
        }

        holder.mIcon1.setImageResource(R.drawable.v2bb_ic_eye);
        holder.mIcon2.setImageResource(R.drawable.v2bb_ic_circle_check);
        holder.mIcon1.setColorFilter(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
        holder.mIcon2.setColorFilter(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));

        // The listener captures this bind's item and copies its fields under StoryActivity's key
        // constants. It then passes them with the target class to Router.changeActivity.
        holder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> data = new HashMap<String, String>();
                data.put(StoryActivity.KEY_TYPE, item.get("type"));
                data.put(StoryActivity.KEY_URL, item.get("url"));
                // A missing or empty thumbnail is sent as an empty string; other values, including
                // "false", pass through unchanged.
                data.put(StoryActivity.KEY_THUMBNAIL, item.containsKey("thumbnail") && !item.get("thumbnail").equals("") ? item.get("thumbnail") : "");
                data.put(StoryActivity.KEY_IMPRESSION, item.get("impr"));
                data.put(StoryActivity.KEY_REACH, item.get("reach"));
                data.put(StoryActivity.KEY_AVG_IMPRESSIONS, item.get("avgImpr"));
                data.put(StoryActivity.KEY_REACH_RATE, item.get("reachRate"));
                data.put(StoryActivity.KEY_TAPS_BACK, item.get("tapsBack"));
                data.put(StoryActivity.KEY_TAPS_FORWARD, item.get("tapsForward"));
                data.put(StoryActivity.KEY_EXITS, item.get("exits"));
                data.put(StoryActivity.KEY_REPLIES, item.get("replies"));
                data.put(StoryActivity.KEY_COMPLETION_RATE, item.get("completionRate"));
                data.put(StoryActivity.KEY_EXIT_RATE, item.get("exitRate"));

                data.put(StoryActivity.KEY_CREATED_TIME, item.get("created_time"));

                Router router = new Router((Activity) mContext);
                router.changeActivity(StoryActivity.class, data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
