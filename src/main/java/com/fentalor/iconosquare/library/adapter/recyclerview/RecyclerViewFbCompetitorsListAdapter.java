package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.views.customViews.AvatarInLetters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Facebook counterpart of the competitors list. It reuses the same row layout and the same colour
 * rules, but shows a raw fan count.
 */
public class RecyclerViewFbCompetitorsListAdapter extends RecyclerView.Adapter<RecyclerViewFbCompetitorsListAdapter.ViewHolder> {
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView nbFr;
        public AvatarInLetters avatarLetter;
        public LinearLayout layoutGlobal;
        public ImageView selected;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.name);
            nbFr = (TextView) v.findViewById(R.id.nb_fr);
            avatarLetter = (AvatarInLetters) v.findViewById(R.id.avatarInLetter);
            layoutGlobal = (LinearLayout) v.findViewById(R.id.container);
            selected = (ImageView) v.findViewById(R.id.selected);

        }
    }

    private Context mContext;

    private List<Map<String, String>> mDataset;

    // Provide a suitable constructor (depends on the kind of dataset)
    public RecyclerViewFbCompetitorsListAdapter(Context context, List<Map<String, String>> myDataset) {
        super();
        mDataset = myDataset;
        mContext = context;
    }


    public void setDataset(ArrayList<Map<String, String>> dataset) {
        mDataset = dataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerViewFbCompetitorsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_competitors_list, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.name.setText(mDataset.get(position).get("name"));
        // "-1" marks a missing fan count. The text is cleared and the name is shifted down 20
        // pixels. Otherwise the shift is reset to 0 so recycled rows don't keep it. A null "nbFr"
        // throws.
        String fans = mDataset.get(position).get("nbFr");
        if (!fans.equals("-1")) {
            // The count is shown exactly as received, with no number formatting.
            holder.nbFr.setText(fans + " " + mContext.getString(R.string.fans));
            holder.name.setTranslationY(0);
        } else {
            holder.nbFr.setText("");
            holder.name.setTranslationY(20);
        }

        holder.avatarLetter.setText(mDataset.get(position).get("name"));

        // Same priority as the competitors list: current account, then "bgcolor", then the shared
        // palette by position. Rows at the same position get the same colour in both lists.
        int colorBg = (mDataset.get(position).get("name").equals(IconosquareApplication.from(mContext).getCompte().getName()))
                ? Color.parseColor(RecyclerViewCompetitorsListAdapter.mColorCurrentAccount) :
                ((mDataset.get(position).containsKey("bgcolor"))
                        ? Integer.parseInt(mDataset.get(position).get("bgcolor"))
                        : RecyclerViewCompetitorsListAdapter.getColorByPosition(position));
        holder.avatarLetter.setBackgroundColor(colorBg);

        holder.layoutGlobal.setTag(mDataset.get(position).get("id"));

        // Only "1" shows the mark. Visibility is set both ways because rows are recycled.
        if (mDataset.get(position).get("active") != null && mDataset.get(position).get("active").equals("1")) {
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.selected.setVisibility(View.GONE);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
