/*
 * Shows the Stories statistics page for the current account as a vertical list. onCreateView sends
 * any account that is not an Instagram business account back to the overview fragment and returns
 * an empty view. Otherwise it sets the title, inflates the layout and posts displayData 100 ms
 * later. displayData reads the Stories groups, then each group's displayed statistics, from the
 * database and indexes them by id. It hands them to the statistics adapter, then binds the
 * activity's shared date picker to the list.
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

public class StoriesFragment extends GenericFragment {
    // Statistic key - also Page for groups
    public static String STATISTICS_KEY = "Stories";

    // Data
    ArrayList<GroupStats> mDataset;

    // List
    RecyclerView mRecyclerView;
    LinearLayoutManager mLlm;
    RecyclerViewStatisticsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be MainActivity, since its loadFragment and title methods are
        // called below.
        final MainActivity main = (MainActivity) getActivity();
        final IconosquareApplication app = IconosquareApplication.from(getContext());

        View rootView;

        // Stories are only available for Instagram business accounts (type 3)
        if(app.getCompte() == null || app.getCompte().getTypeAccount() != Compte.TYPE_INSTAGRAM_BUSINESS) {
            main.loadFragment("overview");
            // onCreateView still has to return a View while the host switches to the overview, so
            // an empty one is built.
            rootView = new View(getContext());
        }
        else {
            main.setTopBarTitle(getResources().getString(R.string.title_stories));

            rootView = inflater.inflate(R.layout.fragment_stories, container, false);

            final View finalRootView = rootView;

            // displayData runs later from this thread's looper, after this method has returned the
            // inflated view; the view is passed in directly rather than read through getView.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayData(finalRootView);
                }
            }, 100);
        }

        return rootView;
    }

    /**
     * Parcourt les groupes de statistiques pour obtenir ceux de la page des stories
     * Recyclerview
     * */
    public void displayData(View rootView) {
        // A null argument falls back to the fragment's own view; if that is also null, nothing is
        // loaded.
        if(rootView == null) rootView = this.getView();

        IconosquareApplication app = IconosquareApplication.from(getContext());

        if(app != null && rootView != null) {
            // Business accounts read the business tables and any other account reads the generic
            // ones; onCreateView only lets business accounts through, but displayData is public
            // and can be called directly.
            if(app.getCompte() != null && app.getCompte().getTypeAccount() == Compte.TYPE_INSTAGRAM_BUSINESS) {
                mDataset = app.getDatabase().getGroupStatsInstagramBusinessDAO().getByPage("Stories");
            } else {
                mDataset = app.getDatabase().getGroupStatsDAO().getByPage("Stories");
            }

            // mGroups maps group id to group, mIdsDisplayedStats maps group id to the ordered ids
            // of its stats, and mDisplayedStats maps each stat id to the stat. For example, group
            // 5 with stats 11 and 12 gives {5: g}, {5: [11, 12]} and {11: d11, 12: d12}.
            Map<Long, GroupStats> mGroups = new HashMap<Long, GroupStats>();
            Map<Long, ArrayList<Long>> mIdsDisplayedStats = new HashMap<Long, ArrayList<Long>>();
            Map<Long, DisplayedStats> mDisplayedStats = new HashMap<Long, DisplayedStats>();

            // With no Stories groups the list is never set up and the date picker is left as it
            // was.
            if(mDataset.size() > 0) {
                for (int i = 0; i < mDataset.size(); ++i) {
                    GroupStats g = mDataset.get(i);

                    ArrayList<DisplayedStats> mDisplayedStatsId;

                    if (app.getCompte() != null && app.getCompte().getTypeAccount() == Compte.TYPE_INSTAGRAM_BUSINESS) {
                        mDisplayedStatsId = app.getDatabase().getDisplayedStatsInstagramBusinessDAO().getByGroup(String.valueOf(g.getId()));
                    } else {
                        mDisplayedStatsId = app.getDatabase().getDisplayedStatsDAO().getByGroup(String.valueOf(g.getId()));
                    }

                    // A group without displayed stats stays in mDataset but is left out of all
                    // three maps.
                    if (mDisplayedStatsId.size() > 0) {
                        // Save group
                        mGroups.put(g.getId(), g);

                        // Save Ids
                        ArrayList<Long> mIds = new ArrayList<Long>();

                        for (int j = 0; j < mDisplayedStatsId.size(); ++j) {
                            DisplayedStats d = mDisplayedStatsId.get(j);

                            mIds.add(d.getId());

                            // If the same stat id appears in two groups, the DisplayedStats read
                            // last is the one kept.
                            mDisplayedStats.put(d.getId(), d);
                        }

                        mIdsDisplayedStats.put(g.getId(), mIds);
                    }
                }

                mLlm = new LinearLayoutManager(this.getContext());

                mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

                mRecyclerView.setHasFixedSize(true);

                mRecyclerView.setLayoutManager(mLlm);

                mAdapter = new RecyclerViewStatisticsAdapter(getContext(), mDataset, mGroups, mIdsDisplayedStats, mDisplayedStats, STATISTICS_KEY);

                mRecyclerView.setAdapter(mAdapter);

                MainActivity main = (MainActivity) getActivity();

                if (main != null) {
                    // The shared date picker is pointed at this list, told to include the current
                    // day, redrawn and then shown; main can be null if the fragment has left its
                    // activity during the delay.
                    main.getDatePicker().setRecyclerView(mRecyclerView);
                    main.getDatePicker().setExcludeCurrentDay(false);
                    main.getDatePicker().invalidate();
                    main.showGlobalDatePicker();
                }
            }
        }
    }
}
