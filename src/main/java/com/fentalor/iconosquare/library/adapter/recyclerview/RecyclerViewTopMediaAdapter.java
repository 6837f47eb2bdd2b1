/*
 * Shows a list of media items, each a string map with "id", "type", "url", "stats" and, for status
 * updates, "text". A first switch maps the type string to a number from 0 to 3, or leaves it at
 * -1. A second switch then chooses the overlay icon, whether an image or text is shown, and which
 * two "stats" fields fill the two counters. The dataset can be read, replaced or appended to. None
 * of these methods notifies the RecyclerView, so callers must do so.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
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
import com.fentalor.iconosquare.library.callbacks.MostRecentMediaFacebookCallback;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.customViews.SquareTextViewCustom;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.List;
import java.util.Map;

/**
 * Recyclerview Adapter for most recent media
 */
public class RecyclerViewTopMediaAdapter extends RecyclerView.Adapter<RecyclerViewTopMediaAdapter.ViewHolder> {

	private List<Map<String, String>> mDataset;
	private Context mContext;

	/** Adapter constructors */
	public RecyclerViewTopMediaAdapter(List<Map<String, String>> data, Context context) {

		this.mDataset = data;
		this.mContext = context;

	}

	/**
	 * Returns the live list, not a copy, so changes made through it affect the displayed rows.
	 */
	public List<Map<String, String>> getDataset() { return mDataset; }

	public int getDatasetCount() { return mDataset.size(); }

	/**
	 * Swaps the list reference only. Rows are not redrawn until the caller notifies the adapter.
	 */
	public void setDataset(List<Map<String, String>> newDataList) { this.mDataset = newDataList;
	}

	public void addToDataset(List<Map<String, String>> addedDataList) {

		// Appends into the current list object, so that list must be mutable; for example, an
		// unmodifiable list throws UnsupportedOperationException.
		this.mDataset.addAll(addedDataList);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		// CREATE NEW VIEW
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.recyclerview_most_recent_media, parent, false);

		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Map<String, String> item = mDataset.get(position);
		// The item id is stored as the row's tag, so code holding the row view can find which
		// media it shows.
		holder.mLayout.setTag(item.get("id"));

		int typeId = -1;
		// String.valueOf turns a missing type into "null" instead of null. The switch on strings
		// would throw NullPointerException on null, so a missing type falls through to the default
		// case instead.
		String type = String.valueOf(item.get("type"));

		/* Set default graphical appearance with visibility */
		holder.mCamera.setVisibility(View.GONE);
		// Every overlay icon is hidden first because holders are recycled. Each case below then
		// shows only its own icon.
		holder.mSlideshow.setVisibility(View.GONE);
		holder.mLink.setVisibility(View.GONE);
		holder.mCameraPhoto.setVisibility(View.GONE);
		holder.mTextFields.setVisibility(View.GONE);

		// split treats "&&" as a regular expression, but '&' has no special meaning there, so it
		// splits literally: "10&&20&&30" gives ["10","20","30"]. Trailing empty fields are
		// dropped, so a short string makes the index lookups below throw
		// ArrayIndexOutOfBoundsException. A missing "stats" key throws NullPointerException.
		String[] tmpStats = item.get("stats").split("&&");

		/* Set identifier for switch */
		switch (type) {

			case "added_photos":
				typeId = 0;
				break;

			case "shared_story":;
				typeId = 1;
				break;

			case "added_video":
				typeId = 2;
				break;

			case "mobile_status_update":
				typeId = 3;
				break;
		}

		// The left counter shows a per-type figure: reached for photos, status updates and unknown
		// types, clicks for shared stories, and views for videos. The right counter always shows
		// reactions.
		switch (typeId) {
			case 0: /* Added photos */
				holder.mCameraPhoto.setVisibility(View.VISIBLE);
				holder.mImage.setVisibility(View.VISIBLE);
				holder.mText.setVisibility(View.GONE);
				// Glide loads the URL with a centre crop. The image is made visible in each image
				// case because a recycled holder may have last shown a status update, which hides
				// it.
				Glide.with(mContext).load(item.get("url")).apply(new RequestOptions().centerCrop()).into(holder.mImage);
				holder.mIcon1.setImageResource(R.drawable.v2bb_ic_listen);
				holder.mIcon2.setImageResource(R.drawable.v2bb_ic_reactions);
				holder.mIcon1.setColorFilter(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
				holder.mIcon2.setColorFilter(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
				// Each field is parsed with Double.valueOf, so a non-numeric field throws
				// NumberFormatException before formatting.
				holder.mLikes.setText(Str.getPrettyNumber(Double.valueOf(tmpStats[MostRecentMediaFacebookCallback.REACTION_INDEX_REACHED])));
				holder.mComments.setText(Str.getPrettyNumber(Double.valueOf(tmpStats[MostRecentMediaFacebookCallback.REACTION_INDEX_REACTIONS])));
				break;
			case 1: /* Shared story */
				holder.mLink.setVisibility(View.VISIBLE);
				holder.mImage.setVisibility(View.VISIBLE);
				holder.mText.setVisibility(View.GONE);
				Glide.with(mContext).load(item.get("url")).apply(new RequestOptions().centerCrop()).into(holder.mImage);
				holder.mIcon1.setImageResource(R.drawable.v2bb_ic_click);
				holder.mIcon2.setImageResource(R.drawable.v2bb_ic_reactions);
				holder.mIcon1.setColorFilter(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
				holder.mIcon2.setColorFilter(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
				// Shared stories put the clicks field in the left counter instead of reached.
				holder.mLikes.setText(Str.getPrettyNumber(Double.valueOf(tmpStats[MostRecentMediaFacebookCallback.REACTION_INDEX_CLICKS])));
				holder.mComments.setText(Str.getPrettyNumber(Double.valueOf(tmpStats[MostRecentMediaFacebookCallback.REACTION_INDEX_REACTIONS])));
				break;
			case 2: /* Added video */
				holder.mCamera.setVisibility(View.VISIBLE);
				holder.mImage.setVisibility(View.VISIBLE);
				holder.mText.setVisibility(View.GONE);
				Glide.with(mContext).load(item.get("url")).apply(new RequestOptions().centerCrop()).into(holder.mImage);
				holder.mIcon1.setImageResource(R.drawable.v2bb_ic_play_circle);
				holder.mIcon2.setImageResource(R.drawable.v2bb_ic_reactions);
				holder.mIcon1.setColorFilter(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
				holder.mIcon2.setColorFilter(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
				// Videos put the views field in the left counter.
				holder.mLikes.setText(Str.getPrettyNumber(Double.valueOf(tmpStats[MostRecentMediaFacebookCallback.REACTION_INDEX_VIEWS])));
				holder.mComments.setText(Str.getPrettyNumber(Double.valueOf(tmpStats[MostRecentMediaFacebookCallback.REACTION_INDEX_REACTIONS])));
				break;
			case 3: /* Status update */
				// Status updates show their text in place of the image and start no image load.
				holder.mTextFields.setVisibility(View.VISIBLE);
				holder.mImage.setVisibility(View.GONE);
				holder.mText.setVisibility(View.VISIBLE);
				holder.mText.setText(item.get("text"));
				holder.mIcon1.setImageResource(R.drawable.v2bb_ic_listen);
				holder.mIcon2.setImageResource(R.drawable.v2bb_ic_reactions);
				holder.mIcon1.setColorFilter(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
				holder.mIcon2.setColorFilter(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
				holder.mLikes.setText(Str.getPrettyNumber(Double.valueOf(tmpStats[MostRecentMediaFacebookCallback.REACTION_INDEX_REACHED])));
				holder.mComments.setText(Str.getPrettyNumber(Double.valueOf(tmpStats[MostRecentMediaFacebookCallback.REACTION_INDEX_REACTIONS])));
				break;
			// Unknown types show the image with no overlay icon. mIcon1 and mIcon2 are not set
			// here, so they keep whatever image and filter the holder last had.
			default:
				holder.mImage.setVisibility(View.VISIBLE);
				holder.mText.setVisibility(View.GONE);
				Glide.with(mContext).load(item.get("url")).apply(new RequestOptions().centerCrop()).into(holder.mImage);
				holder.mLikes.setText(Str.getPrettyNumber(Double.valueOf(tmpStats[MostRecentMediaFacebookCallback.REACTION_INDEX_REACHED])));
				holder.mComments.setText(Str.getPrettyNumber(Double.valueOf(tmpStats[MostRecentMediaFacebookCallback.REACTION_INDEX_REACTIONS])));
				break;
		}

	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		public LinearLayout mLayout;
		public ImageView mImage;
		public TextViewCustom mLikes;
		public TextViewCustom mComments;

		public SquareTextViewCustom mText;

		/* Facebook icons */
		public ImageView mCamera;
		public ImageView mIcon1;
		public ImageView mIcon2;
		public ImageView mLink;
		public ImageView mSlideshow;
		public ImageView mCameraPhoto;
		public ImageView mTextFields;

		public ViewHolder(View v) {

			super(v);
			// Each view is looked up once per inflation. The ids tie the holder to
			// recyclerview_most_recent_media.
			mLayout = v.findViewById(R.id.recyclerview_most_recent_media);
			mImage = v.findViewById(R.id.recyclerview_most_recent_media_image);
			mText = v.findViewById(R.id.recyclerview_most_recent_media_text);
			mLikes = v.findViewById(R.id.media_nb_likes);

			mCamera = v.findViewById(R.id.recyclerview_phone_media_camera);
			mIcon1 = v.findViewById(R.id.icon1);
			mIcon2 = v.findViewById(R.id.icon2);
			mLink = v.findViewById(R.id.icon_link);

			mComments = v.findViewById(R.id.media_nb_comments);
			mSlideshow = v.findViewById(R.id.recyclerview_phone_media_slideshow);

			mCameraPhoto = v.findViewById(R.id.icon_camera);
			mTextFields = v.findViewById(R.id.icon_text_fields);
		}
	}
}
