package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the hashtags of the account, each with its media count and a selection mark. Each map
 * holds "id" (the local id, kept as the row's tag), "name", "nbMedia" and optionally "active".
 */
public class RecyclerViewHashtagsListAdapter extends RecyclerView.Adapter<RecyclerViewHashtagsListAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView nbMedia;
        public LinearLayout layoutGlobal;
        public ImageView selected;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.name);
            nbMedia = (TextView) v.findViewById(R.id.nb_media);
            layoutGlobal = (LinearLayout) v.findViewById(R.id.container);
            selected = (ImageView) v.findViewById(R.id.selected);
        }
    }

    private Context mContext;
    private List<Map<String, String>> mDataset;

    /**
     * The dataset may still be null here; the list is then empty until setDataset.
     */
    public RecyclerViewHashtagsListAdapter(Context context, List<Map<String, String>> myDataset) {
        super();
        mDataset = myDataset;
        mContext = context;
    }

    /**
     * Replaces the list reference without copying it and without notifying the adapter.
     */
    public void setDataset(ArrayList<Map<String, String>> dataset) {
        mDataset = dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_hashtags_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Map<String, String> row = mDataset.get(position);
        holder.name.setText("#" + row.get("name"));
        holder.nbMedia.setText(mContext.getString(R.string.x_media, Str.getPrettyNumber(Double.parseDouble(row.get("nbMedia")))));

        // The row's id is kept as the container's tag.
        holder.layoutGlobal.setTag(row.get("id"));

        // Only "1" shows the mark; both branches run so a recycled row never keeps a stale mark.
        if ("1".equals(row.get("active"))) {
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.selected.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return (mDataset != null) ? mDataset.size() : 0;
    }
}
