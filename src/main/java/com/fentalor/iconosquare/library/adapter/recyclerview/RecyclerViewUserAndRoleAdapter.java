/*
 * Lists users with their name, email, role label and the number of accounts they hold. Admin rows
 * get a green rounded button background; other rows get back the background captured when the
 * holder was created. Data is set through setmData after construction. Until then getItemCount
 * returns 0, so the list starts empty.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.models.base.UserRole;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;

public class RecyclerViewUserAndRoleAdapter extends RecyclerView.Adapter<RecyclerViewUserAndRoleAdapter.UserAndRoleViewHolder> {

    private Context mContext;
    private ArrayList<UserRole> mData;

    /**
     * Only the reference is replaced. The caller must notify the adapter for rows to refresh.
     */
    public void setmData(ArrayList<UserRole> mData) {
        this.mData = mData;
    }

    public RecyclerViewUserAndRoleAdapter(Context context) {
        this.mContext = context;
    }


    @NonNull
    @Override
    public UserAndRoleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // CREATE NEW VIEW
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.recyclerview_user_and_role, parent, false);

        return new UserAndRoleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UserAndRoleViewHolder holder, int position) {
        // The label is read on every bind and appended after the count with a space, so three
        // accounts show "3 " followed by the label.
        String listNbAccountsStr = mContext.getResources().getString(R.string.list_users_nb_accounts);
        UserRole currentUserRole = mData.get(position);
        holder.name.setText(currentUserRole.getName());
        holder.email.setText(currentUserRole.getEmail());
        holder.button.setText(UserRole.getRoleStringId(currentUserRole.getIdRole()));
        holder.nbAccounts.setText(currentUserRole.getListAccount().size() + " "
                + listNbAccountsStr);
        // Both branches set the background, so a recycled holder that showed an admin does not
        // keep the green background on a non-admin row.
        if (UserRole.isAdmin(currentUserRole.getIdRole())) {
            holder.button.setBackground(mContext.getResources().getDrawable(R.drawable.v2bb_button_green_light_rounded));
        } else {
            holder.button.setBackground(holder.defaultButtonBackground);
        }
    }

    @Override
    public int getItemCount() {
        return (mData != null) ? mData.size() : 0;
    }

    /**
     * As a non-static inner class, each holder keeps a reference to its adapter.
     */
    public class UserAndRoleViewHolder extends RecyclerView.ViewHolder {

        private TextViewCustom name;
        private TextViewCustom email;
        private TextViewCustom nbAccounts;
        private TextViewCustom button;
        private Drawable defaultButtonBackground;

        public UserAndRoleViewHolder(View v) {
            super(v);
            name = (TextViewCustom) v.findViewById(R.id.text);
            email = (TextViewCustom) v.findViewById(R.id.text1);
            nbAccounts = (TextViewCustom) v.findViewById(R.id.text2);
            button = (TextViewCustom) v.findViewById(R.id.button);
            // The background is captured before any bind changes it, so the else branch above can
            // restore the layout's original drawable.
            defaultButtonBackground = button.getBackground();
        }
    }

    /**
     * Returns the same UserRole that is bound at that position. It throws if no data has been set
     * or the position is out of range.
     */
    public UserRole getItemData(int position) {
        return mData.get(position);
    }
}
