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
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.customViews.AvatarInLetters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists competitor accounts, each with a letter avatar, a follower count and a selection mark.
 */
public class RecyclerViewCompetitorsListAdapter extends RecyclerView.Adapter<RecyclerViewCompetitorsListAdapter.ViewHolder> {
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
    /**
     * Background colour for the row whose name equals the current account's name. It is public and
     * static because the Facebook competitors list reuses it.
     */
    public static String mColorCurrentAccount = "#1089F9";

    /**
     * Palette cycled by row position when a row has no stored "bgcolor".
     */
    public static String[] mColors = new String[]{"#876CFF", "#FFBC00", "#3CC43E", "#EE3034", "#A46464", "#6BD7EB", "#F983B3", "#38469F", "#963484", "#F4712C", "#486E5D", "#D6DCDF", "#2D2F39", "#CFBC8C"};

    private List<Map<String, String>> mDataset;

    // Provide a suitable constructor (depends on the kind of dataset)
    public RecyclerViewCompetitorsListAdapter(Context context, List<Map<String, String>> myDataset) {
        super();
        mDataset = myDataset;
        mContext = context;
    }


    /**
     * Replaces the list reference without copying it and without notifying the adapter. It accepts
     * only an ArrayList, while the constructor takes any List.
     */
    public void setDataset(ArrayList<Map<String, String>> dataset) {
        mDataset = dataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerViewCompetitorsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
        String fans = mDataset.get(position).get("nbFr").toString().replaceAll("\\s+", "");
        holder.name.setText(mDataset.get(position).get("name"));
        // Whitespace is stripped from "nbFr" before parsing, so "12 345" parses as 12345 and is
        // then shortened by getPrettyNumber. A non-numeric or missing value throws during bind.
        holder.nbFr.setText(mContext.getString(R.string.x_followers, Str.getPrettyNumber(Double.parseDouble(fans))));

        holder.avatarLetter.setText(mDataset.get(position).get("name"));

        // The colour is chosen in priority order. First the current-account colour, on an exact
        // name match. Then "bgcolor", which must be a decimal colour int such as "-16776961".
        // Last, the palette by position. A null "name" throws here.
        int colorBg = (mDataset.get(position).get("name").equals(IconosquareApplication.from(mContext).getCompte().getName()))
                ? Color.parseColor(mColorCurrentAccount) :
                (mDataset.get(position).containsKey("bgcolor")
                        ? Integer.parseInt(mDataset.get(position).get("bgcolor"))
                        : getColorByPosition(position));
        holder.avatarLetter.setBackgroundColor(colorBg);

        // The row's id is kept as the container's tag.
        holder.layoutGlobal.setTag(mDataset.get(position).get("id"));

        // Only the exact string "1" shows the mark; a missing or other value hides it. Both
        // branches set visibility so a recycled row never keeps a stale mark.
        if (mDataset.get(position).get("active") != null && mDataset.get(position).get("active").equals("1")) {
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.selected.setVisibility(View.GONE);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The dataset must be non-null; there is no null guard here.
        return mDataset.size();
    }

    /**
     * Wraps around the 14-colour palette. For example, position 15 gives 15 % 14 = 1, which is
     * "#FFBC00". Two rows 14 apart therefore share a colour.
     */
    public static int getColorByPosition(int position) {
        final int paletteIndex = position % mColors.length;
        return Color.parseColor(mColors[paletteIndex]);
    }

}
