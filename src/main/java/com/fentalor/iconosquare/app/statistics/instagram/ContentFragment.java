/*
 * Shows the Content statistics page, one hundred milliseconds after its view is inflated. It reads
 * the stat groups stored under "Content" and, for each group, the displayed stats linked to it,
 * always from the default tables. It then builds id lookups and binds everything to a
 * RecyclerViewStatisticsAdapter. The host MainActivity's date picker is then attached to the list
 * and shown.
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
import com.fentalor.iconosquare.library.models.base.DisplayedStats;
import com.fentalor.iconosquare.library.models.base.GroupStats;

import java.util.ArrayList;
import java.util.HashMap;

public class ContentFragment extends GenericFragment {


    /**
     * Holds the same text as the page queried in displayData, and is passed to the adapter as its
     * key.
     */
    public static String STATISTICS_KEY = "Content";

    RecyclerView mRecyclerView;
    LinearLayoutManager mLlm;

    RecyclerViewStatisticsAdapter mAdapter;

    /**
     * Holds all groups of the page, kept even when they have no displayed stats.
     */
    ArrayList<GroupStats> mDataset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The view creation casts getActivity() to MainActivity to set the title, so another host
     * activity throws ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setTopBarTitle(getResources().getString(R.string.title_content));

        View rootView = inflater.inflate(R.layout.fragment_content, container, false);


        // The 100 ms post lets the view be returned and attached before the database is read; the
        // captured rootView is used even while getView() is still null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                displayData(rootView);
            }
        }, 100);


        return rootView;
    }


    /**
     * When given null, this falls back to getView(). It stops early if the application object or a
     * view is missing.
     */
    public void displayData(View currentView)
    {

        if(currentView == null)
            currentView = getView();

        IconosquareApplication app = IconosquareApplication.from(getContext());

        if(app == null || currentView == null)
            return;

        // Unlike the Community and Engagement pages, this page ignores the account type and reads
        // only the default DAO.
        mDataset = app.getDatabase().getGroupStatsDAO().getByPage("Content");

        // The maps are group by id, ordered stat ids per group, and stat by id. For example, group
        // 4 holding stats 9 and 10 gives {4: group}, {4: [9, 10]} and {9: stat, 10: stat}.
        java.util.Map<Long, GroupStats> groupStatsById = new HashMap<>();
        java.util.Map<Long, ArrayList<Long>> displayedStatsIdByGroupId = new HashMap<>();
        java.util.Map<Long, DisplayedStats> displayedStatsById = new HashMap<>();



        // An empty page leaves the RecyclerView without an adapter and the date picker unchanged.
        if(mDataset.size() > 0)
        {

            ArrayList<DisplayedStats> tmpArrayDisplayed;

            for(int i = 0; i < mDataset.size(); i++)
            {
                GroupStats groupStats = mDataset.get(i);

                tmpArrayDisplayed = app.getDatabase().getDisplayedStatsDAO().getByGroup(String.valueOf(groupStats.getId()));

                // A group with no stats is skipped in the maps but remains in mDataset, which is
                // handed to the adapter unchanged.
                if(tmpArrayDisplayed.size() > 0)
                {
                    groupStatsById.put(groupStats.getId(), groupStats);

                    ArrayList<Long> displayedStatsId = new ArrayList<>();

                    for(int j = 0; j < tmpArrayDisplayed.size(); j++)
                    {
                        DisplayedStats displayedStats = tmpArrayDisplayed.get(j);
                        displayedStatsId.add(displayedStats.getId());

                        // A stat id shared by two groups maps to the object stored last.
                        displayedStatsById.put(displayedStats.getId(), displayedStats);
                    }

                    displayedStatsIdByGroupId.put(groupStats.getId(), displayedStatsId);
                }
            }


            mLlm = new LinearLayoutManager(getContext());

            mRecyclerView = (RecyclerView) currentView.findViewById(R.id.recyclerview);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(mLlm);


            mAdapter = new RecyclerViewStatisticsAdapter(getContext(), mDataset, groupStatsById, displayedStatsIdByGroupId, displayedStatsById, STATISTICS_KEY);
            mRecyclerView.setAdapter(mAdapter);

            // The activity may be gone if the fragment was detached during the delay.
            MainActivity mainActivity = (MainActivity) getActivity();
            if(mainActivity != null)
            {
                // The date picker is attached and configured to include today before invalidate
                // and showGlobalDatePicker display it.
                mainActivity.getDatePicker().setRecyclerView(mRecyclerView);
                mainActivity.getDatePicker().setExcludeCurrentDay(false);
                mainActivity.getDatePicker().invalidate();
                mainActivity.showGlobalDatePicker();
            }
        }
    }


}
