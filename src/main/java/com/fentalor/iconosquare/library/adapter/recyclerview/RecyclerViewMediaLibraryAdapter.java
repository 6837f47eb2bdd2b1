/*
 * Builds the media library grid from a list of string maps: each row is either an image or video
 * thumbnail loaded with Glide, or, in edit mode, an "add" tile for rows whose type is "specif".
 * Tapping a thumbnail opens SchedulerPreviewActivity, and in edit mode it opens it for a result so
 * the fragment can learn about a deletion. A long press on a thumbnail starts a multi-selection
 * kept in selectedItems by adapter position. While anything is selected, taps toggle selection
 * instead of opening, the add tile is dimmed and disabled, and every change is reported through
 * mFragment.updateUI().
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.mediaLibrary.MediaLibraryFragment;
import com.fentalor.iconosquare.app.schedule.SchedulerPreviewActivity;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerViewMediaLibraryAdapter extends RecyclerView.Adapter<RecyclerViewMediaLibraryAdapter.ViewHolder> {
	/**
	 * Each row map is read by key: "type", "thumb", "url", "ico_id" and optionally "used".
	 */
	private ArrayList<HashMap<String, String>> mDataset;
	private Context mContext;
	/**
	 * Supplies the Context, the add-button action, the UI refresh after selection changes, and the
	 * activity launched for a result.
	 */
	MediaLibraryFragment mFragment;
	boolean mIsEdit = false;
	/**
	 * Sent to the preview screen as its "type" extra, as a string.
	 */
	private int mType = 1;
	/**
	 * Keys are adapter positions, and only selected positions are stored, so its size is the
	 * selection count.
	 */
	public SparseBooleanArray selectedItems;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ConstraintLayout mLayout;
		public ImageView mImage;
		public ImageView mCamera;
		public ConstraintLayout mAdd;
		public TextViewCustom mUsed;
		public RelativeLayout mSelectedLayout;

		public ViewHolder(View v) {
			super(v);
			mLayout = v.findViewById(R.id.recyclerview_phone_media);
			mImage = v.findViewById(R.id.recyclerview_phone_media_image);
			mCamera = v.findViewById(R.id.recyclerview_phone_media_camera);
			mAdd = v.findViewById(R.id.add);
			mUsed = v.findViewById(R.id.used);
			mSelectedLayout = v.findViewById(R.id.selected);
		}
	}

	public RecyclerViewMediaLibraryAdapter(ArrayList<HashMap<String, String>> dataset, MediaLibraryFragment fragment) {
		mDataset = dataset;
		mFragment = fragment;
		mContext = mFragment.getContext();
		selectedItems = new SparseBooleanArray();
	}
	
	public void setIsEdit(boolean isEdit) {
		mIsEdit = isEdit;
	}

	public void setType(int type) {
		mType = type;
	}

	public ArrayList<HashMap<String, String>> getDataset() {
		return mDataset;
	}

	public int getDatasetCount() {
		return mDataset.size();
	}

	/**
	 * Neither this nor addToDataset calls a notify method or clears selectedItems, so the list and
	 * the selection keys follow the new data only after a refresh from elsewhere.
	 */
	public void setDataset(ArrayList<HashMap<String, String>> dataset) {
		mDataset = dataset;
	}

	public void addToDataset(ArrayList<HashMap<String, String>> dataset) {
		mDataset.addAll(dataset);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_phone_media, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final HashMap<String, String> data = mDataset.get(position);

		// Holders are reused, so visibility and the long-click listener are reset first so nothing
		// carries over from the row last shown in this holder.
		holder.mAdd.setVisibility(View.VISIBLE);
		holder.mImage.setVisibility(View.VISIBLE);
		holder.mCamera.setVisibility(View.VISIBLE);
		holder.mUsed.setVisibility(View.GONE);
		holder.mSelectedLayout.setVisibility(View.GONE);
		holder.mLayout.setOnLongClickListener(null);

		if (mIsEdit && data.get("type").equals("specif")) {
			holder.mAdd.setVisibility(View.VISIBLE);
			holder.mImage.setVisibility(View.INVISIBLE);
			holder.mCamera.setVisibility(View.GONE);
			// The add tile stays active only while nothing is selected: alpha 1 and clickable, or
			// otherwise alpha 0.3 and inert.
			if(getSelectedItemCount() == 0)
			{
				holder.mAdd.setAlpha(1f);
				holder.mLayout.setClickable(true);
				holder.mLayout.setFocusable(true);

				holder.mLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The count is checked again when tapped, because a selection may have
						// started after this row was bound.
						if(getSelectedItemCount() == 0)
						{
							mFragment.addButtonOnClick();
						}
					}
				});
			}
			else
			{
				holder.mAdd.setAlpha(0.3f);
				holder.mLayout.setClickable(false);
				holder.mLayout.setFocusable(false);
				holder.mLayout.setOnClickListener(null);
			}

		} else {
			holder.mAdd.setVisibility(View.GONE);
			holder.mImage.setVisibility(View.VISIBLE);

			RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(8))
				.placeholder(R.drawable.v2bb_ic_placeholder_media);
			Glide.with(mContext).load(data.get("thumb")).apply(requestOptions).into(holder.mImage);

			if (data.get("type").equals("vid")) {
				holder.mCamera.setVisibility(View.VISIBLE);
			} else {
				holder.mCamera.setVisibility(View.GONE);
			}

			// The preview screen gets these fields joined by ";;", e.g.
			// "mdlib;;<url>;;vid;;<ico_id>".
			holder.mLayout.setTag("mdlib;;" + data.get("url") + ";;" + data.get("type") + ";;" + data.get("ico_id"));

			holder.mLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Once a selection exists in edit mode, taps extend or shrink it rather than
					// opening the preview.
					if (mIsEdit && getSelectedItemCount() != 0) {
						toggleSelection(holder.getAdapterPosition());
					} else {
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("data", String.valueOf(view.getTag()));
						data.put("type", String.valueOf(mType));

						if (mIsEdit) {
							data.put("edit", "1");
							Intent i = new Intent(mFragment.getActivity(), SchedulerPreviewActivity.class);
							for (Map.Entry<String, String> item : data.entrySet()) {
								i.putExtra(item.getKey(), item.getValue());
							}
							// Started from the fragment rather than the activity so the result
							// arrives in MediaLibraryFragment with this request code.
							mFragment.startActivityForResult(i, MediaLibraryFragment.REQUEST_DELETE_MEDIA);

						} else {
							new Router(view.getContext()).changeActivity(SchedulerPreviewActivity.class, data);
						}
					}

				}
			});

			// Long-press selection is attached only after position 0, the slot toggleSelection
			// treats as the possible "specif" tile.
			if (mIsEdit && position > 0) {
				holder.mLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						toggleSelection(holder.getAdapterPosition());
						return true;
					}
				});

				if ("1".equals(data.get("used"))) {
					holder.mUsed.setVisibility(View.VISIBLE);
				} else {
					holder.mUsed.setVisibility(View.GONE);
				}
			}

			// A missing "used" key shows no badge.
			if (data.containsKey("used") && data.get("used").equals("1")) {
				holder.mUsed.setVisibility(View.VISIBLE);
			} else {
				holder.mUsed.setVisibility(View.GONE);
			}

			// The selected overlay follows selectedItems, so toggleSelection only needs
			// notifyItemChanged to redraw it.
			if (selectedItems.get(position, false)) {
				holder.mSelectedLayout.setVisibility(View.VISIBLE);
			} else {
				holder.mSelectedLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getItemCount() {
		int itemCount = 0;

		// A null dataset counts as zero rows here.
		if (mDataset != null){
			itemCount = mDataset.size();
		}

		return itemCount;
	}


	public int getSelectedItemCount() {
		return selectedItems.size();
	}

	/**
	 * Flips one position in and out of the selection and redraws it; the add tile at index 0 is
	 * redrawn only when the count goes from 0 to 1 or back to 0. For example, starting empty,
	 * selecting 3 gives count 1 with the flag set, so index 0 is redrawn dimmed, and deselecting 3
	 * gives count 0, so it is redrawn active again.
	 */
	private void toggleSelection(int pos) {
		boolean setSpecifToOpacityLight = false;

		if(getSelectedItemCount() == 0)
			setSpecifToOpacityLight = true;

		if (selectedItems.get(pos, false)) {
			selectedItems.delete(pos);
		} else {
			selectedItems.put(pos, true);
		}
		notifyItemChanged(pos);

		if(mDataset.get(0) != null && mDataset.get(0).get("type") != null && mDataset.get(0).get("type").equals("specif") && (getSelectedItemCount() == 0 || (setSpecifToOpacityLight == true && getSelectedItemCount() > 0)))
		{
			notifyItemChanged(0);
		}

		mFragment.updateUI();
	}

	/**
	 * When all is false the set is emptied without redrawing rows, so stale overlays stay visible
	 * until those rows are bound again.
	 */
	public void clearSelections(boolean all) {
		selectedItems.clear();
		if (all) {
			notifyDataSetChanged();
		}
		mFragment.updateUI();
	}

	/**
	 * SparseBooleanArray keeps its keys in ascending order, so the positions come back sorted.
	 */
	public List<Integer> getSelectedItems() {
		List<Integer> items =
				new ArrayList<>(selectedItems.size());
		for (int i = 0; i < selectedItems.size(); i++) {
			items.add(selectedItems.keyAt(i));
		}
		return items;
	}

	@Override
	public void onViewRecycled(ViewHolder holder) {
		super.onViewRecycled(holder);
		// Glide's request is cleared only when an image is showing, so the recycled holder drops
		// its bitmap.
		if (holder.mImage != null && holder.mImage.getDrawable() != null) {
			Glide.with(mContext).clear(holder.mImage);
		}
	}
}
