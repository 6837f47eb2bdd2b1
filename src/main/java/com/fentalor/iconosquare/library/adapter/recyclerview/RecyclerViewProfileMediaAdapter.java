/*
 * Shows profile media as a grid of center-cropped images loaded from each entry's "url", and opens
 * the media screen for an entry on tap. The entry's "id" is stored as the row's tag at bind time.
 * The click listener reads it back from the clicked view to build the single "media_id" parameter
 * passed to Router.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.profile.MediaV2Activity;
import com.fentalor.iconosquare.library.icono.Router;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerViewProfileMediaAdapter extends RecyclerView.Adapter<RecyclerViewProfileMediaAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout     mLayout;
        public ImageView        mImage;

        public ViewHolder(View v) {
            super(v);

            mLayout = (LinearLayout) v.findViewById(R.id.recyclerview_profile_media);
            mImage = (ImageView) v.findViewById(R.id.recyclerview_profile_media_image);
        }
    }

    private List<Map<String, String>>	mDataset;
    /**
     * Must be an Activity, because the click handler casts it to build the Router.
     */
    private final Context				mContext;

    public RecyclerViewProfileMediaAdapter(List<Map<String, String>> myDataset, Context context) {
        mDataset = myDataset;
        mContext = context;
    }

    /**
     * Swaps the list reference only; the caller must notify the adapter for the grid to redraw.
     */
    public void setDataset(List<Map<String, String>> newDataset) {
        mDataset = newDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_profile_media, parent, false);
        return new ViewHolder(v); }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mLayout.setTag(mDataset.get(position).get("id"));

        Glide.with(mContext).load(mDataset.get(position).get("url"))
                .apply(new RequestOptions().centerCrop())
                .into(holder.mImage);

        holder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<String, String>();
                // String.valueOf turns a missing "id" tag into the text "null" rather than
                // throwing.
                params.put("media_id", String.valueOf(v.getTag()));

                Router router = new Router((Activity) mContext);
                router.changeActivity(MediaV2Activity.class, params);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
