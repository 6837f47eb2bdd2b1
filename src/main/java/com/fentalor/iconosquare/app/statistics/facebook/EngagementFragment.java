/*
 * Shows the Facebook engagement statistics screen: it sets the top bar title, links the main
 * activity's shared date picker to this list and fills a RecyclerView from EngagementViewModel.
 * getStats feeds grouped rows into the adapter, and isDataReady flags the adapter as ready and
 * asks MainActivity to refresh its updated time. Unlike the other two screens, both old observers
 * are removed before either new one is added, which has the same effect of leaving exactly one of
 * each.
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
import com.fentalor.iconosquare.library.viewmodel.facebook.EngagementViewModel;

import java.util.ArrayList;

public class EngagementFragment extends GenericFragment
{
    public static String STATISTICS_KEY = "Engagement";

    RecyclerView mRecyclerView;
    RecyclerViewStatisticsFacebookAdapter mAdapter;
    LinearLayoutManager mLlm;

    private EngagementViewModel mViewModel;

    /**
     * Needed so the system can re-create this fragment through its public no-argument constructor.
     */
    public EngagementFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ((MainActivity)getActivity()).setTopBarTitle(getResources().getString(R.string.title_engagement));

        View v = inflater.inflate(R.layout.fragment_facebook_stats, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // Points the activity-wide date picker at this list, excludes the current day and
            // redraws it before showing it.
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

        // of(this) keeps one view model per fragment instance, so loaded stats survive
        // configuration changes.
        mViewModel = ViewModelProviders.of(this).get(EngagementViewModel.class);

        mViewModel.getStats().removeObservers(this);
        // Both observers are tied to the fragment's lifecycle rather than the view's, so they are
        // cleared here to stop duplicates piling up when the view is recreated.
        mViewModel.isDataReady().removeObservers(this);

        mViewModel.getStats().observe(this, new Observer<ArrayList<GroupStatsFacebookWrapper>>() {
            @Override
            public void onChanged(@Nullable ArrayList<GroupStatsFacebookWrapper> data) {
                // Null becomes an empty list so the adapter is never handed null.
                if (data == null)
                    data = new ArrayList<>();

                mAdapter.setDatasetGroupStats(data);
                mAdapter.notifyDataSetChanged();
            }
        });

        mViewModel.isDataReady().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean dataReady) {
                // Only true acts; false or null leaves the adapter as it is, so readiness is never
                // reset here.
                if (dataReady != null && dataReady)
                    {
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
