/*
 * Shows an account's media as a grid of thumbnails, each with pretty-printed like and comment
 * counts and a badge for videos ("vid") or slideshows ("sli"). When mActionType is
 * "Most_reached_media", the first counter switches to the reach value from "r" with an orange
 * listen icon, and the comment counter is hidden. The media id is stored as the row's tag, and a
 * tap opens MediaV2Activity with it as "media_id", adding the account when setHideDetail(true) was
 * called.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.fentalor.iconosquare.app.profile.MediaV2Activity;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.customViews.SquareTextViewCustom;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerViewMostRecentMediaAdapter extends RecyclerView.Adapter<RecyclerViewMostRecentMediaAdapter.ViewHolder> {
	/**
	 * Only "Most_reached_media" changes how rows bind, and any other value gives the likes and
	 * comments layout.
	 */
	private String mActionType = "Most_liked_media";
	private boolean hideDetail = false;
	private String mUsername = "";
	private String mAccount = "";


	private List<Map<String, String>> mDataset;
	private Context mContext;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout mLayout;
		public ImageView mImage;
		public SquareTextViewCustom mText;
		public ImageView mIcon1, mIcon2;
		/**
		 * Captured when the holder is created, so a holder reused after a reach row can get its
		 * original like icon back.
		 */
		public Drawable mIcon1Default;
		public TextViewCustom mLikes;
		public TextViewCustom mComments;
		public ImageView mCamera;
		public ImageView mSlideshow;

		public ViewHolder(View v) {
			super(v);
			mLayout = v.findViewById(R.id.recyclerview_most_recent_media);
			mImage = v.findViewById(R.id.recyclerview_most_recent_media_image);
			mText = v.findViewById(R.id.recyclerview_most_recent_media_text);
			mLikes = v.findViewById(R.id.media_nb_likes);
			mCamera = v.findViewById(R.id.recyclerview_phone_media_camera);

			mIcon1 = v.findViewById(R.id.icon1);
			mIcon1Default = mIcon1.getDrawable();
			mIcon2 = v.findViewById(R.id.icon2);
			mComments = v.findViewById(R.id.media_nb_comments);

			mSlideshow = v.findViewById(R.id.recyclerview_phone_media_slideshow);
		}
	}

	public RecyclerViewMostRecentMediaAdapter(List<Map<String, String>> dataset, Context context) {
		mDataset = dataset;
		mContext = context;
	}

	public String getActionType() {
		return mActionType;
	}

	public void setActionType(String actionType) {
		mActionType = actionType;
	}
	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public void setAccount(String account) {
		mAccount = account;
	}


	public List<Map<String, String>> getDataset() {
		return mDataset;
	}

	public int getDatasetCount() {
		return mDataset.size();
	}

	public void setDataset(List<Map<String, String>> dataset) {
		mDataset = dataset;
	}

	public void addToDataset(List<Map<String, String>> dataset) {
		mDataset.addAll(dataset);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_most_recent_media, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Map<String, String> data = mDataset.get(position);
		holder.mLayout.setTag(data.get("id"));

		holder.mImage.setVisibility(View.VISIBLE);
		// The "url" value is loaded as the thumbnail, with Glide's placeholder shown until it
		// arrives.
		Glide.with(mContext).load(data.get("url")).apply(new RequestOptions().placeholder(R.drawable.v2bb_ic_placeholder_media).centerCrop()).into(holder.mImage);
		holder.mText.setVisibility(View.GONE);

		//Most liked media
		holder.mLikes.setText(Str.getPrettyNumber(Double.parseDouble(data.get("l"))));
		holder.mComments.setText(Str.getPrettyNumber(Double.parseDouble(data.get("c"))));

		// String.valueOf turns a missing type into "null", so such rows fall through to the branch
		// with no badge instead of throwing.
		if (String.valueOf(data.get("type")).equals("vid")) {
			holder.mCamera.setVisibility(View.VISIBLE);
			holder.mSlideshow.setVisibility(View.GONE);
		} else if (String.valueOf(data.get("type")).equals("sli")) {
			holder.mCamera.setVisibility(View.GONE);
			holder.mSlideshow.setVisibility(View.VISIBLE);
		} else {
			holder.mCamera.setVisibility(View.GONE);
			holder.mSlideshow.setVisibility(View.GONE);
		}

		//Most reached media
		if (getActionType().equals("Most_reached_media")) {
			holder.mIcon1.setImageResource(R.drawable.v2bb_ic_listen);
			holder.mIcon1.setColorFilter(ContextCompat.getColor(mContext, R.color.v2bb_orange_main));
			// Overwrites the like count set above, so in reach mode "r" must also be numeric.
			holder.mLikes.setText(Str.getPrettyNumber(Double.parseDouble(data.get("r"))));
			holder.mIcon2.setVisibility(View.GONE);
			holder.mComments.setVisibility(View.GONE);
		} else {
			// Each holder alternates between both modes, so this branch undoes the reach icon,
			// tint and hidden views.
			holder.mIcon1.setImageDrawable(holder.mIcon1Default);
			holder.mIcon1.clearColorFilter();
			holder.mIcon2.setVisibility(View.VISIBLE);
			holder.mComments.setVisibility(View.VISIBLE);
		}

		holder.mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Map<String, String> data = new HashMap<>();
				data.put("media_id", String.valueOf(view.getTag()));
				if (hideDetail) {
					data.put("account", mAccount);
				}
				// The cast requires the adapter to be built with an Activity context.
				new Router((Activity) mContext).changeActivity(MediaV2Activity.class, data);
			}
		});
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	public void setHideDetail(boolean hide) {
		hideDetail = hide;
	}
}
