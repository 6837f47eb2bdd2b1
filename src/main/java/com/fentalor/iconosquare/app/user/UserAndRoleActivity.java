/*
 * Shows a list of users and their roles and swaps it for a detail panel when one is tapped. The
 * list comes from a view model's observable, whose callback hides the loader and shows either the
 * list or a no-data message. A tap first works out the manager's accounts from the loaded users,
 * then fills the detail panel with them and the tapped user's accounts. The return button and
 * system back close an open detail panel before leaving the screen.
 */
package com.fentalor.iconosquare.app.user;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewUserAndRoleAdapter;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewUserAndRoleDetailAdapter;
import com.fentalor.iconosquare.library.api.user.UserAndRoleViewModel;
import com.fentalor.iconosquare.library.listener.RecyclerItemClickListener;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.models.base.UserRole;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.List;

public class UserAndRoleActivity extends GenericActivity {
    private UserAndRoleViewModel mViewModel ;
    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerViewDetail;
    private RecyclerViewUserAndRoleAdapter mAdapter;
    private RecyclerViewUserAndRoleDetailAdapter mAdapterDetail;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.LayoutManager mLayoutManagerDetail;
    private ProgressBar mLoader ;
    private TextViewCustom mNoDataText ;
    private List<UserRole> mUsersRole ;
    private View mDetailsLayout ;
    private ArrayList<Compte> mManagerAccounts ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_and_role);

        mLayoutManager =new LinearLayoutManager(getBaseContext());
        mLayoutManagerDetail =new LinearLayoutManager(getBaseContext());
        // The detail list and the main list use different view ids, "recyclerview" and "recycler",
        // so the two are easy to swap by mistake.
        mRecyclerViewDetail = (RecyclerView) findViewById(R.id.recyclerview) ;
        mRecyclerView =(RecyclerView) findViewById(R.id.recycler);
        mLoader = (ProgressBar) findViewById(R.id.loader) ;
        mNoDataText = (TextViewCustom) findViewById(R.id.nodata_msg);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerViewDetail.setHasFixedSize(true);
        mRecyclerViewDetail.setLayoutManager(mLayoutManagerDetail);
        // The adapter is created empty here and only attached to the list once data arrives in the
        // observer.
        mAdapter = new RecyclerViewUserAndRoleAdapter(UserAndRoleActivity.this);
        mDetailsLayout = findViewById(R.id.display_container);

        mViewModel = ViewModelProviders.of(UserAndRoleActivity.this).get(UserAndRoleViewModel.class);
        mViewModel.getUsersRoles().observe(UserAndRoleActivity.this, new Observer<ArrayList<UserRole>>() {
            @Override
            public void onChanged(@Nullable ArrayList<UserRole> usersRole) {
                // The loader is hidden whatever the result, including null or an empty list.
                displayElement(mLoader,false);
                if(usersRole == null || usersRole.size() == 0) {
                    // On empty data the list stays hidden and mUsersRole keeps its previous value.
                    displayElement(mNoDataText,true);
                }else {
                    mUsersRole=usersRole;
                    mAdapter.setmData(usersRole);
                    mRecyclerView.setAdapter(mAdapter);

                    displayElement(mRecyclerView,true);
                }
            }

        });


        //Add on item click action
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(UserAndRoleActivity.this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // Manager accounts are recomputed on every tap, before the detail adapter is
                // built, so the panel always uses the latest loaded users.
                setManagerAccounts();
                fillAndShowDetailsLayout(mAdapter.getItemData(position));
            }

            @Override public void onItemLongClick(View view, int position) {
            }
        }));

        findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // While the detail panel is open, back returns to the list instead of finishing the
        // activity.
        if(mDetailsLayout.getVisibility() == View.VISIBLE){
            displayRightLayout(mRecyclerView);
        }else{
            super.onBackPressed();
        }

    }

    public void fillAndShowDetailsLayout(UserRole user){
        TextViewCustom name = (TextViewCustom)findViewById(R.id.name);
        TextViewCustom email = (TextViewCustom)findViewById(R.id.email);
        TextViewCustom date = (TextViewCustom)findViewById(R.id.date);
        TextViewCustom button = (TextViewCustom)findViewById(R.id.button2);

        name.setText(user.getName());
        email.setText(user.getEmail());
        date.setText(getResources().getString(R.string.list_user_detail_date_added) +" "+user.getDateAdded());
        button.setText(UserRole.getRoleStringId(user.getIdRole()));
        // Admin roles get a green button background and every other role gets grey.
        if(UserRole.isAdmin(user.getIdRole())){
            button.setBackground(getResources().getDrawable(R.drawable.v2bb_button_green_light_rounded));
        }else{
            button.setBackground(getResources().getDrawable(R.drawable.v2bb_button_large_grey_rounded));
        }

        // A fresh detail adapter is made on each open, so nothing carries over from the previously
        // shown user.
        mAdapterDetail = new RecyclerViewUserAndRoleDetailAdapter(UserAndRoleActivity.this);
        mAdapterDetail.setmAccounts(user.getListAccount());
        mAdapterDetail.setmManagerAccounts(mManagerAccounts);
        mRecyclerViewDetail.setAdapter(mAdapterDetail);
        displayRightLayout(mDetailsLayout);
    }

    /**
     * Picks the user with the lowest role id that is at most ROLE_ADMIN; because of <=, a later
     * user with an equal id replaces an earlier one. For ids 3, 1, 1 with ROLE_ADMIN at least 1,
     * the third user wins. If none qualify, the accounts of a new empty UserRole are used.
     */
    public void setManagerAccounts() {
        UserRole userManager = new UserRole();
        int idRole = UserRole.ROLE_ADMIN ;
        for (int i = 0; i < mUsersRole.size(); i++) {
            if (mUsersRole.get(i).getIdRole() <= idRole) {
                idRole = mUsersRole.get(i).getIdRole();
                userManager = mUsersRole.get(i);
            }
        }
        mManagerAccounts=userManager.getListAccount();
    }

    public void displayRightLayout(View rightLayout){
        // This compares references: any view other than mDetailsLayout shows the list and hides
        // the details.
        if(rightLayout == mDetailsLayout){
            displayElement(mRecyclerView,false);
            displayElement(mDetailsLayout,true);
        }else{
            displayElement(mRecyclerView,true);
            displayElement(mDetailsLayout,false);
        }
    }


    /**
     * GONE, not INVISIBLE, so a hidden view takes no layout space.
     */
    public void displayElement(View view ,boolean visible){
        if(visible)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.GONE);
    }
}
