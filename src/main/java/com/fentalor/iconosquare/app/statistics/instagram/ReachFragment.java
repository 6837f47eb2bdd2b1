/*
 * Builds the Reach statistics list for Instagram business accounts from group and field
 * definitions stored in the local database. onCreateView sends other accounts back to the
 * overview; otherwise it sets the title, inflates the layout and schedules displayData 100 ms
 * later. displayData reads the "Reach" groups, keeps lookup maps only for groups with at least one
 * field, and gives them with the full group list to RecyclerViewStatisticsAdapter. Finally it
 * links the list to the activity's global date picker and shows the picker.
 */
package com.fentalor.iconosquare.app.statistics.instagram;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.library.activity.GenericFragment;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewStatisticsAdapter;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.models.base.DisplayedStats;
import com.fentalor.iconosquare.library.models.base.GroupStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReachFragment extends GenericFragment {

    // KEY TO DISPLAY BLOCK DYNAMICALLY
    public static String STATISTICS_KEY = "Reach";

    // RECYCLER VIEW DECLARATION
    RecyclerView mRecyclerView;
    RecyclerViewStatisticsAdapter mAdapter;
    LinearLayoutManager mLlm;
    /**
     * Holds the full group list for the page, including groups that end up with no map entries.
     */
    ArrayList<GroupStats> mDataset;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The cast and the account check run without null checks, so a MainActivity host and an
        // application instance are required here.
        MainActivity activity = (MainActivity) getActivity();
        IconosquareApplication app = IconosquareApplication.from(getContext());


        //ONLY FOR BUSINESS ACCOUNTS (TYPE 3) => ELSE GO BACK TO OVERVIEW
        if (app.getCompte() == null || app.getCompte().getTypeAccount() != Compte.TYPE_INSTAGRAM_BUSINESS) {
            // Returning a bare view after the redirect means no delayed load is posted for
            // non-business accounts.
            activity.loadFragment("overview");
            return new View(getContext());
        }


        activity.setTopBarTitle(getResources().getString(R.string.title_reach));

        //VIEW FRAGMENT
        final View rootView;
        rootView = inflater.inflate(R.layout.fragment_reach, container, false);


        //DISPLAY DATA AFTER DELAY
        Handler handler = new Handler();
        // The Handler is created on the main thread, so the load runs there after the view has
        // been returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                displayData(rootView);
            }
        }, 100);


        return rootView;
    }


    /**
     * getView() is used when the argument is null, and the method returns early if the app or view
     * is missing. With no stored groups, the list and the picker are left unset.
     */
    public void displayData (View pView) {

        if (pView == null) {
            pView = getView();
        }

        IconosquareApplication app = IconosquareApplication.from(getContext());
        if (app == null || pView == null) {
            return;
        }


        // The account type is checked again here because it is read when the delayed call runs;
        // any non-business or missing account uses the standard tables.
        if (app.getCompte() != null && app.getCompte().getTypeAccount() == Compte.TYPE_INSTAGRAM_BUSINESS) {
            mDataset = app.getDatabase().getGroupStatsInstagramBusinessDAO().getByPage("Reach");
        } else {
            mDataset = app.getDatabase().getGroupStatsDAO().getByPage("Reach");
        }
        // These maps key groups by id, the ordered field ids of each group by group id, and fields
        // by id. For example, group 2 with fields 5 and 6 gives 2 → [5, 6]. When a field id
        // appears in two groups, the last field stored wins.
        Map<Long, GroupStats> mappedGroups = new HashMap<>();
        Map<Long, ArrayList<Long>> mappedGroupsFields = new HashMap<>();
        Map<Long, DisplayedStats> mappedFields = new HashMap<>();


        //CHECK IF THERE ARE ONE (OR MORE) ROW
        if (mDataset.size() > 0) {

            for (int i = 0; i < mDataset.size(); i++) {
                GroupStats group = mDataset.get(i);
                ArrayList<DisplayedStats> fields;

                if (app.getCompte() != null && app.getCompte().getTypeAccount() == Compte.TYPE_INSTAGRAM_BUSINESS) {
                    fields = app.getDatabase().getDisplayedStatsInstagramBusinessDAO().getByGroup(String.valueOf(group.getId()));
                } else {
                    fields = app.getDatabase().getDisplayedStatsDAO().getByGroup(String.valueOf(group.getId()));
                }

                //IF THERE ARE AT LEAST ONE ELEMENT INTO ARRAY => IT'S OK FOR DISPLAY THIS GROUP
                if (fields.size() > 0) {

                    //INSERT DATA INTO MAP FOR GROUP STATS
                    mappedGroups.put(group.getId(), group);

                    //INSERT GROUP FIELDS INTO TEMP ARRAY
                    ArrayList<Long> tmpFieldsId = new ArrayList<>();
                    for (int j = 0; j < fields.size(); j++) {
                        DisplayedStats field = fields.get(j);
                        tmpFieldsId.add(field.getId());
                        mappedFields.put(field.getId(), field);
                    }

                    mappedGroupsFields.put(group.getId(), tmpFieldsId);
                }
            }


            //RECYCLER VIEW INIT
            mLlm = new LinearLayoutManager(getContext());
            mRecyclerView = (RecyclerView) pView.findViewById(R.id.recyclerview);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(mLlm);
            mAdapter = new RecyclerViewStatisticsAdapter(getContext(), mDataset, mappedGroups, mappedGroupsFields, mappedFields, STATISTICS_KEY);
            mRecyclerView.setAdapter(mAdapter);


            //ATTACH RECYCLERVIEW TO DATEPICKER
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                // The picker is bound to this list, keeps the current day selectable, and is
                // redrawn before being shown.
                activity.getDatePicker().setRecyclerView(mRecyclerView);
                activity.getDatePicker().setExcludeCurrentDay(false);
                activity.getDatePicker().invalidate();
                activity.showGlobalDatePicker();
            }
        }
    }
}
