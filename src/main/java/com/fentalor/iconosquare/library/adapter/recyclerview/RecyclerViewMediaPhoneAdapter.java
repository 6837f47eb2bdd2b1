/*
 * Shows media files stored on the device as a selectable grid, loading each thumbnail from the
 * file at its "path" key and marking videos by the "ty" key. A tap checks the file's size and
 * extension first, then either opens SchedulerPreviewActivity with a "loc;;path;;ty" string or, in
 * edit mode, toggles the row's selection. Selection state, getSelectedItemCount and the toggle
 * listener come from SelectableRecyclerView. toggleSelection caps the selection at mLimit, and
 * each accepted change redraws the row and notifies mListener.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.schedule.SchedulerPreviewActivity;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RecyclerViewMediaPhoneAdapter extends SelectableRecyclerView {
	private ArrayList<HashMap<String, String>> mDataset;
	private Context mContext;
	private boolean mIsEdit = false;
	/**
	 * Maximum number of selected rows, 5 unless setLimit changes it.
	 */
	int mLimit = 5;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ConstraintLayout mLayout;
		public ImageView mImage;
		public ImageView mCamera;
		public RelativeLayout mContainer;
		public TextViewCustom mUsed;
		public RelativeLayout mSelectedLayout;

		public ViewHolder(View v) {
			super(v);
			mLayout = v.findViewById(R.id.recyclerview_phone_media);
			mImage = v.findViewById(R.id.recyclerview_phone_media_image);
			mCamera = v.findViewById(R.id.recyclerview_phone_media_camera);
			mContainer = v.findViewById(R.id.container);
			mUsed = v.findViewById(R.id.used);
			mSelectedLayout = v.findViewById(R.id.selected);
		}
	}

	public RecyclerViewMediaPhoneAdapter(ArrayList<HashMap<String, String>> dataset, Context context) {
		mDataset = dataset;
		mContext = context;
		mIsEdit = false;
	}

	public void setIsEdit(boolean isEdit) {
		mIsEdit = isEdit;
	}

	public void setLimit(int limit) {
		mLimit = limit;
	}
	public ArrayList<HashMap<String, String>> getDataset() {
		return mDataset;
	}

	public int getDatasetCount() {
		return mDataset.size();
	}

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
	public void onBindViewHolder(RecyclerView.ViewHolder inputHolder, final int position) {
		final ViewHolder holder = (ViewHolder) inputHolder;
		final HashMap<String, String> data = mDataset.get(position);

		String path = data.get("path");

		RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(8))
			.placeholder(R.drawable.v2bb_ic_placeholder_media);
		Glide.with(mContext).load(new File(path)).apply(requestOptions).into(holder.mImage);

		if (data.get("ty").equals("vid")) {
			holder.mCamera.setVisibility(View.VISIBLE);
		} else {
			holder.mCamera.setVisibility(View.GONE);
		}

		// The click handler reads the path back from this tag, so the path must stay the second
		// ";;" field.
		holder.mLayout.setTag("loc;;" + path + ";;" + data.get("ty"));

		holder.mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String str_data = String.valueOf(view.getTag());
				String path = str_data.split(";;")[1];
				File file = new File(path);

				// Limit is in bytes, and files of 15,000,000 bytes or more show the "too big"
				// toast.
				if(file.length() < 15000000) //15mo size limit upload
				{
					String ext = "EXCEPTION";

					try {
						// For "/dcim/photo.jpg", lastIndexOf gives the final dot, so substring
						// gives ".jpg" and the dot is removed, leaving "jpg".
						ext = path.substring(path.lastIndexOf(".")).replace(".","");
					}
					catch (StringIndexOutOfBoundsException e)
					{
						// no extension: keep the placeholder value so the check below rejects it
					}

					if(!Requester.AUTHORIZED_EXT_UPLOAD.contains(ext))
					{
						Toast.makeText(view.getContext(), view.getContext().getString(R.string.file_not_good_ext), Toast.LENGTH_LONG).show();
					}
					else
					{
						if(!mIsEdit)
						{
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("data", String.valueOf(view.getTag()));
							new Router(view.getContext()).changeActivity(SchedulerPreviewActivity.class, data);
						}
						else
							toggleSelection(holder.getAdapterPosition());
					}
				}
				else
				{
					Toast.makeText(view.getContext(), view.getContext().getString(R.string.file_too_big), Toast.LENGTH_LONG).show();
				}

			}
		});

		// A long press goes through the same size and extension checks as a tap before toggling.
		if (mIsEdit) {
			holder.mLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					view.performClick();
					return true;
				}
			});
		} else {
			holder.mLayout.setOnLongClickListener(null);
		}
		// Reads the selected state by position from the inherited selectedItems, which
		// toggleSelection keeps in step.
		if (selectedItems.get(position, false)) {
			holder.mSelectedLayout.setVisibility(View.VISIBLE);
		} else {
			holder.mSelectedLayout.setVisibility(View.GONE);
		}
		// Local files never show the "used" badge.
		holder.mUsed.setVisibility(View.GONE);

	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		ViewHolder h = (ViewHolder) holder;
		Glide.with(mContext).clear(h.mImage);
	}

	@Override
	public void toggleSelection(int pos) {
		if (selectedItems.get(pos, false)) {
			selectedItems.delete(pos);
			sendEvents(pos);
		} else {
			if (getSelectedItemCount() < mLimit) {
				selectedItems.put(pos, true);
				sendEvents(pos);
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.media_library_too_much_selected, mLimit), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Each accepted toggle both redraws that row and tells the optional listener, so observers see
	 * the same changes the grid shows.
	 */
	private void sendEvents(int pos)
	{
		notifyItemChanged(pos);

		if(mListener != null)
			mListener.onToggle(pos);
	}
}
