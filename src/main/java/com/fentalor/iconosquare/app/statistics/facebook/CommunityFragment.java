/*
 * Shows the Facebook community statistics screen: it sets the top bar title, points the main
 * activity's shared date picker at this list and fills a RecyclerView from CommunityViewModel. Two
 * LiveData streams drive one adapter: getStats supplies the grouped rows, and isDataReady switches
 * the adapter into its ready state and asks MainActivity to refresh its updated time. The view
 * model is scoped to the fragment instance, so its data outlives a recreated view.
 */
package com.fentalor.iconosquare.app.statistics.facebook;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.library.activity.GenericFragment;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewStatisticsFacebookAdapter;
import com.fentalor.iconosquare.library.stats.wrapper.GroupStatsFacebookWrapper;
import com.fentalor.iconosquare.library.viewmodel.facebook.CommunityViewModel;

import java.util.ArrayList;

public class CommunityFragment extends GenericFragment
{
    public static String STATISTICS_KEY = "Community";

    RecyclerView mRecyclerView;
    RecyclerViewStatisticsFacebookAdapter mAdapter;
    LinearLayoutManager mLlm;

    private CommunityViewModel mViewModel;

    /**
     * Fragments need a public no-argument constructor so the system can re-create them after a
     * configuration change or process restart.
     */
    public CommunityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ((MainActivity)getActivity()).setTopBarTitle(getResources().getString(R.string.title_community));

        View v = inflater.inflate(R.layout.fragment_facebook_stats, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // Hands this list to the activity-wide date picker, excludes the current day and
            // redraws the picker before showing it.
            mainActivity.getDatePicker().setRecyclerView(mRecyclerView);
            mainActivity.getDatePicker().setExcludeCurrentDay(true);
            mainActivity.getDatePicker().invalidate();
            mainActivity.showGlobalDatePicker();
        }

        mLlm = new LinearLayoutManager(getContext());

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLlm);

        mAdapter = new RecyclerViewStatisticsFacebookAdapter(getContext());

        mRecyclerView.setAdapter(mAdapter);

        // of(this) scopes the view model to this fragment, so data already loaded survives
        // configuration changes and a new view re-attaches to it.
        mViewModel = ViewModelProviders.of(this).get(CommunityViewModel.class);

        // Observers use the fragment, not its view, as lifecycle owner, so they would pile up each
        // time onCreateView runs again; removing them first keeps one of each.
        mViewModel.getStats().removeObservers(this);
        mViewModel.getStats().observe(this, new Observer<ArrayList<GroupStatsFacebookWrapper>>() {
            @Override
            public void onChanged(@Nullable ArrayList<GroupStatsFacebookWrapper> data) {
                // A null value is shown as an empty list rather than passed to the adapter.
                if (data == null)
                    data = new ArrayList<>();

                mAdapter.setDatasetGroupStats(data);
                mAdapter.notifyDataSetChanged();
            }
        });

        mViewModel.isDataReady().removeObservers(this);
        mViewModel.isDataReady().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean dataReady) {
                // Only a true value acts; false or null leaves the adapter unchanged, so readiness
                // is never switched off here.
                if (dataReady != null && dataReady) {

                    mAdapter.setDataReady(true);
                    mAdapter.notifyDataSetChanged();

                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null) {
                        mainActivity.refreshUpdatedTime ();
                    }
                }
            }
        });

        return v;
    }
}
