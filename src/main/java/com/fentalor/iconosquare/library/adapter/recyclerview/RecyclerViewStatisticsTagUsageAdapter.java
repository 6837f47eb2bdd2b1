/*
 * Shows a two-column table from rows of strings. Row 0 acts as a header, with both columns bold in
 * the primary dark colour. Other rows show the first column in normal weight with the layout's own
 * colour, and the second column in bold accent colour. The first column comes from index 0 of each
 * row and the second from index 2, so index 1 is never shown.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;

public class RecyclerViewStatisticsTagUsageAdapter extends RecyclerView.Adapter<RecyclerViewStatisticsTagUsageAdapter.ViewHolder> {
	/* Current dataset */
	private ArrayList<ArrayList<String>> mDataset;
	private final Context mContext;
	private int accentColor;
	private int titleColor;

	/** Adapter constructors */
	public RecyclerViewStatisticsTagUsageAdapter(Context context, ArrayList<ArrayList<String>> dataset){

		this.mContext = context;
		this.mDataset = dataset;
		// Both colours are resolved once here rather than on every bind.
		accentColor = ContextCompat.getColor(mContext, R.color.colorAccent);
		titleColor = ContextCompat.getColor(mContext, R.color.colorPrimaryDark);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// CREATE NEW VIEW
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.recyclerview_graph_detailed_2cols_tag_usage, parent, false);

		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		ArrayList<String> row = mDataset.get(position);

		/* Not used but made to be */
		holder.mSelectedIndicator.setVisibility(View.INVISIBLE);

		// Rows are display-only, so the row layout neither takes clicks nor gains focus.
		holder.mLayout.setClickable(false);
		holder.mLayout.setFocusable(false);

		// Each branch sets style and colour for both columns, so a recycled holder that showed the
		// header never keeps header styling on a data row.
		if(position == 0){
			holder.mFirst.setStyle(Typeface.BOLD);
			holder.mSecond.setStyle(Typeface.BOLD);
			holder.mFirst.setTextColor(titleColor);
			holder.mSecond.setTextColor(titleColor);
		}
		else{
			holder.mFirst.setStyle(Typeface.NORMAL);
			// This restores the colours captured when the holder was created, undoing the header
			// colour a recycled view may carry.
			holder.mFirst.setTextColor(holder.mFirstDefaultColors);
			holder.mSecond.setStyle(Typeface.BOLD);
			holder.mSecond.setTextColor(accentColor);
		}

		// Each row needs at least three entries, or get(2) throws IndexOutOfBoundsException. For
		// example, ["a","b","c"] shows "a" and "c".
		holder.mFirst.setText(mDataset.get(position).get(0));
		holder.mSecond.setText((mDataset.get(position).get(2)));

	}

	@Override
	public int getItemCount() {

		return mDataset.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		LinearLayout mLayout;

		TextViewCustom mFirst;
		TextViewCustom mSecond;
		View mSelectedIndicator;
		ColorStateList mFirstDefaultColors;


		ViewHolder(View v) {
			super(v);
			mLayout = v.findViewById(R.id.graph_detailed_main);

			mFirst = v.findViewById(R.id.first);
			// The default colours are read before any bind has changed them, so they hold the
			// layout's original text colours.
			mFirstDefaultColors = mFirst.getTextColors();
			mSecond = v.findViewById(R.id.second);
			mSelectedIndicator = v.findViewById(R.id.selected);
		}

	}
}
