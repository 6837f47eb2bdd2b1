/*
 * Shows the user's accounts as rows in a side menu, each built from a string map with keys such as
 * name, avatar, plan, id, bad_token, is_business and type. Binding marks the row whose id matches
 * the application's current Compte. Tapping a row loads that Compte from the database, makes it
 * the current and default account, then empties the back stack and refreshes the hosting
 * MainActivity.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.support.v4.app.FragmentManager;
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
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerViewRightMenuAdapter extends RecyclerView.Adapter<RecyclerViewRightMenuAdapter.ViewHolder> {

    /**
     * One string map per row; id is kept as a decimal string so it can be compared with the
     * current Compte's id and parsed back to a long on click.
     */
    private List<Map<String, String>> mDataset;
    /**
     * Used for string resources and to reach the application's database and logs inside click
     * handlers.
     */
    private Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView avatar;
        public ImageView typeCompte;
        public ImageView selected;
        public TextView plan;
        public LinearLayout layout;
        public LinearLayout layoutGlobal;
        public LinearLayout badToken;
        public View spacer;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.menu_right_compte_name);
            avatar = (ImageView) v.findViewById(R.id.menu_right_compte_avatar);
            typeCompte = (ImageView) v.findViewById(R.id.menu_right_compte_type);
            selected = (ImageView) v.findViewById(R.id.selected);
            plan = (TextView) v.findViewById(R.id.menu_right_compte_plan);
            layout = (LinearLayout) v.findViewById(R.id.menu_right_compte_border_left_primary);
            layoutGlobal = (LinearLayout) v.findViewById(R.id.menu_right_compte_layout);
            badToken = (LinearLayout) v.findViewById(R.id.menu_right_bad_token);
            spacer = v.findViewById(R.id.spacer);
        }
    }

    /**
     * The list is stored as given, so changes to it show up only after the adapter is notified.
     */
    public RecyclerViewRightMenuAdapter(List<Map<String, String>> myDataset, Context context) {
        mDataset = myDataset;
        mContext = context;
    }

    @Override
    public RecyclerViewRightMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_menu_right, parent, false);

        return new RecyclerViewRightMenuAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerViewRightMenuAdapter.ViewHolder holder, int position) {
        holder.name.setText(mDataset.get(position).get("name"));

        // Both visibilities are set in each branch because holders are recycled; a row reused from
        // a bad-token row would otherwise keep the warning and hide the spacer.
        if(mDataset.get(position).get("bad_token").equals("1")){
            holder.badToken.setVisibility(View.VISIBLE);
            holder.spacer.setVisibility(View.GONE);
        } else {
            holder.badToken.setVisibility(View.GONE);
            holder.spacer.setVisibility(View.VISIBLE);
        }

        Glide
                .with(holder.avatar.getContext())
                .load(mDataset.get(position).get("avatar"))
                .apply(new RequestOptions().centerCrop().circleCrop())
                .into(holder.avatar);

        holder.plan.setText(Str.capitalizeFirstLetter(mDataset.get(position).get("plan")));
        // A "1" flag appends the business label to the already capitalized plan, giving text like
        // "Pro - Business".
        if (mDataset.get(position).get("is_business").equals("1")) {
            holder.plan.setText(holder.plan.getText() + " - " + mContext.getString(R.string.business));
        }

        IconosquareApplication iya = IconosquareApplication.from(holder.plan.getContext());
        // Ids are compared as strings, so a current Compte with id 42 matches a row whose id is
        // "42"; with no current Compte no row is marked.
        if (iya.getCompte() != null && String.valueOf(iya.getCompte().getId()).equals(mDataset.get(position).get("id"))) {
            holder.layout.setBackgroundResource(R.drawable.v2bb_border_start_primary);
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            // Resource 0 clears the border that a recycled, previously selected row may still
            // carry.
            holder.layout.setBackgroundResource(0);
            holder.selected.setVisibility(View.GONE);
        }

        // The click handler reads the id back from this tag, not from position, so it stays
        // correct if the row is rebound.
        holder.layoutGlobal.setTag(mDataset.get(position).get("id"));

        holder.layoutGlobal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Compte compte = IconosquareApplication.from(mContext).getDatabase().getCompteDAO().getById(Long.parseLong((String) view.getTag()));

                // Only an id above zero counts as a real stored account; otherwise the tap does
                // nothing.
                if (compte.getId() > 0) {
                    Weblogs weblogs = IconosquareApplication.from(mContext).getWeblogs();
                    Map<String, String> params = new HashMap<>();
                    // The from id is read before setCompte below, so the log records the account
                    // being left.
                    params.put("fromAccountID", String.valueOf(IconosquareApplication.from(mContext).getCompte().getIdIco()));
                    params.put("toAccountID", String.valueOf(compte.getIdIco()));
                    weblogs.addLog(weblogs.createFullLog("menuRight", "switchAccount", params));
                    compte.setIsDefault(1L);

                    IconosquareApplication.from(view.getContext()).setCompte(compte);

                    // The choice is also written to the database as the user's default account, so
                    // it is kept beyond the in-memory current account.
                    IconosquareApplication.from(mContext).getDatabase().getCompteDAO().setDefaultCompteForUser(IconosquareApplication.from(view.getContext()).getUser_2().getId(), compte.getId());
                    IconosquareApplication.from(mContext).CrashlyticsLogUser();
                    // The cast requires that this list is shown inside MainActivity.
                    MainActivity mainActivity = (MainActivity) view.getContext();
                    FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();

                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        // popBackStack is asynchronous, so the count stays the same during the
                        // loop and one pop is queued per entry, clearing the whole stack.
                        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                            fragmentManager.popBackStack();
                        }
                    }
                    // Menus and the current fragment are rebuilt after the stack is cleared so
                    // they show data for the new account.
                    mainActivity.refreshMenusContent();
                    mainActivity.refreshFragment(false);
                    mainActivity.openRightMenu(view);

                    System.gc();
                }
            }
        });

        // Rows without a type key get a fixed account icon; otherwise the type is parsed as an int
        // and mapped through Compte.
        if (mDataset.get(position).containsKey("type"))
            holder.typeCompte.setImageResource(Compte.getImageResourceForIdTypeAccount(Integer.parseInt(mDataset.get(position).get("type"))));
        else
            holder.typeCompte.setImageResource(R.drawable.v2bb_ic_account_ig);

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
