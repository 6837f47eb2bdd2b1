/*
 * Lists a user's manager accounts, each with an avatar, name, account-type icon and a 1-based
 * number. A check icon marks the rows whose id also appears in mAccounts. Both lists come in
 * through setters. getItemCount guards only against a null manager list, so once that list is set,
 * mAccounts must be set too before any row binds.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;

public class RecyclerViewUserAndRoleDetailAdapter extends RecyclerView.Adapter<RecyclerViewUserAndRoleDetailAdapter.UserAndRoleDetailViewHolder>{

    private Context mContext;
    private ArrayList<Compte> mAccounts;
    private ArrayList<Compte> mManagerAccounts;
    /**
     * A scratch list of ids, rebuilt from mAccounts on every bind.
     */
    private ArrayList<Long> mlistIdsAccount = new ArrayList<>();

    public RecyclerViewUserAndRoleDetailAdapter(Context context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public UserAndRoleDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.recyclerview_user_and_role_detail, parent, false);

        return new UserAndRoleDetailViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UserAndRoleDetailViewHolder holder, int position) {

        Compte c = mManagerAccounts.get(position);
        // The placeholder avatar shows while the photo loads. centerCrop fills the view, and
        // circleCrop then cuts the result to a circle.
        Glide.with(mContext)
                .load(c.getPhoto())
                .apply(
                        new RequestOptions()
                                .placeholder(R.drawable.v2bb_ic_placeholder_avatar)
                                .centerCrop()
                                .circleCrop()
                )
                .into(holder.image);

        holder.accountName.setText(c.getName());
        holder.rightAccountType.setImageResource(Compte.getImageResourceForIdTypeAccount(c.getTypeAccount()));
        // position + 1 makes numbering 1-based, so row 0 shows "1".
        holder.listNb.setText(Integer.toString(position + 1));

        // Clearing first keeps the list equal to exactly the ids in mAccounts; without it, the
        // list would grow with each bind. The whole list is rebuilt on every row, so the cost per
        // bind grows with the size of mAccounts.
        mlistIdsAccount.clear();
        for (Compte currentCompte : mAccounts) {
            mlistIdsAccount.add(currentCompte.getId());
        }
        // contains compares Long values with equals. For example, if mAccounts has ids 5 and 9, a
        // manager account with id 9 shows the icon. INVISIBLE keeps the icon's space, so rows stay
        // aligned.
        if (!mlistIdsAccount.contains(c.getId())) {
            holder.hasAccount.setVisibility(View.INVISIBLE);
        } else {
            holder.hasAccount.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return (mManagerAccounts != null) ? mManagerAccounts.size() : 0;
    }

    public class UserAndRoleDetailViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextViewCustom accountName;
        private TextViewCustom listNb;
        private ImageView rightAccountType;
        private ImageView hasAccount;

        public UserAndRoleDetailViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image1);
            accountName = (TextViewCustom) v.findViewById(R.id.comp_name_1);
            listNb = (TextViewCustom) v.findViewById(R.id.list_nb);
            rightAccountType = (ImageView) v.findViewById(R.id.menu_right_compte_type);
            hasAccount = (ImageView) v.findViewById(R.id.image2);
        }
    }

    /**
     * Neither setter notifies the adapter, so the caller must refresh after setting data.
     */
    public void setmAccounts(ArrayList<Compte> accounts) {
        this.mAccounts = accounts;
    }

    public void setmManagerAccounts(ArrayList<Compte> managerAccounts) {
        this.mManagerAccounts = managerAccounts;
    }

}
