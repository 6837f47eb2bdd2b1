package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;

/**
 * Extends {@link RecyclerView} Adapter for the list of comptes to select from
 *
 */
public class RecyclerViewShareSelectAccountAdapter extends RecyclerView.Adapter<RecyclerViewShareSelectAccountAdapter.ViewHolder> {

    /**
     * {@link Compte} list receive in the constructor
     */
    private ArrayList<Compte> mDataset;

    /**
     * Context used to load strings
     */
    private Context mContext;

    /**
     * Constructor
     *
     * @param myDataset ArrayList<Compte>
     * @param context Context
     */
    public RecyclerViewShareSelectAccountAdapter(ArrayList<Compte> myDataset, Context context) {
        mDataset = myDataset;
        mContext = context;
    }

    @Override
    /**
     * Implements onCreateViewHolder to inflate and create a ViewHolder
     *
     * @param parent ViewGroup group inside which the item will be placed
     * @param viewType int
     *
     * @return ViewHolder holder inflated
     */
    public RecyclerViewShareSelectAccountAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // This reuses the right-menu row layout, so the holder looks up the same view ids. The
        // selected, bad-token, spacer and border views keep their layout defaults because this
        // adapter never sets them.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_menu_right, parent, false);

        return new RecyclerViewShareSelectAccountAdapter.ViewHolder(v);
    }

    @Override
    /**
     * Implements onBindViewHolder to bind the compte values to the holder
     *
     * @param holder ViewHolder holder created
     * @param position int
     */
    public void onBindViewHolder(RecyclerViewShareSelectAccountAdapter.ViewHolder holder, int position) {
        holder.name.setText(mDataset.get(position).getName());

        Glide
            .with(holder.avatar.getContext())
            .load(mDataset.get(position).getPhoto())
            .apply(new RequestOptions().centerCrop().circleCrop())
            .into(holder.avatar);

        holder.plan.setText(Str.capitalizeFirstLetter(mDataset.get(position).getPlan()));
        // Only an isBusiness value of exactly 1 appends the business label to the capitalized
        // plan.
        if (mDataset.get(position).getIsBusiness() == 1)
            holder.plan.setText(holder.plan.getText() + " - " + mContext.getString(R.string.business));

        holder.typeCompte.setImageResource(Compte.getImageResourceForIdTypeAccount(mDataset.get(position).getTypeAccount()));
        // The tag here is the account's id as returned by getId(), not a String as in the right
        // menu. Code reading this tag must cast to match.
        holder.layoutGlobal.setTag(mDataset.get(position).getId());

        // Only the last row has its background removed; with 3 accounts, that is position 2.
        // Recycled holders moved to other positions get their layout background back.
        if (position+1 == getItemCount())
            holder.layoutGlobal.setBackgroundResource(0);
        else
            ViewCompat.setBackground(holder.layoutGlobal, holder.defaultBackground);
    }

    @Override
    /**
     * Implements getItemCount to manage how many item you give to recyclerview
     *
     * @return int mDataset.size()
     */
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Implements and set up a {@link RecyclerView.ViewHolder}
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public ImageView avatar;

        public ImageView typeCompte;

        public ImageView selected;

        public TextView plan;

        public LinearLayout layout;

        /**
         * {@link android.widget.LinearLayout} tagged with the compte id
         */
        public LinearLayout layoutGlobal;

        public LinearLayout badToken;

        public View spacer;

        private Drawable defaultBackground;
        /**
         * Overrides super's contructor
         *
         * @param v View
         */
        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.menu_right_compte_name);
            avatar = (ImageView) v.findViewById(R.id.menu_right_compte_avatar);
            typeCompte = (ImageView) v.findViewById(R.id.menu_right_compte_type);
            selected = (ImageView) v.findViewById(R.id.selected);
            plan = (TextView) v.findViewById(R.id.menu_right_compte_plan);
            layout = (LinearLayout) v.findViewById(R.id.menu_right_compte_border_left_primary);
            layoutGlobal = (LinearLayout) v.findViewById(R.id.menu_right_compte_layout);
            defaultBackground = layoutGlobal.getBackground();
            badToken = (LinearLayout) v.findViewById(R.id.menu_right_bad_token);
            spacer = v.findViewById(R.id.spacer);
        }
    }
}
