/*
 * Shows the Reach group of Facebook statistics in a RecyclerView backed by a ReachViewModel.
 * onCreateView titles the top bar, inflates the layout and attaches the list to the activity's
 * shared date picker, which leaves out the current day. It then observes the view model's stats,
 * which replace the adapter's groups, and its ready flag. When the flag is true, the adapter is
 * marked ready and the activity's updated time is refreshed.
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
import com.fentalor.iconosquare.library.viewmodel.facebook.ReachViewModel;

import java.util.ArrayList;

public class ReachFragment extends GenericFragment {
    public static String STATISTICS_KEY = "Reach";

    RecyclerView mRecyclerView;
    LinearLayoutManager mLlm;

    RecyclerViewStatisticsFacebookAdapter mAdapter;

    private ReachViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setTopBarTitle(getResources().getString(R.string.title_reach));

        View rootView = inflater.inflate(R.layout.fragment_facebook_stats, container, false);

        mRecyclerView = rootView.findViewById(R.id.recyclerview);

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // The shared date picker is attached to this list, set to exclude today, then redrawn
            // and made visible.
            mainActivity.getDatePicker().setRecyclerView(mRecyclerView);
            mainActivity.getDatePicker().setExcludeCurrentDay(true);
            mainActivity.getDatePicker().invalidate();
            mainActivity.showGlobalDatePicker();
        }

        mLlm = new LinearLayoutManager(getContext());
        // Declares the RecyclerView's own size independent of adapter changes.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLlm);

        mAdapter = new RecyclerViewStatisticsFacebookAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);

        // Scoped to the fragment, so the same view model serves each recreated view.
        mViewModel = ViewModelProviders.of(this).get(ReachViewModel.class);
        // Both observer sets are cleared because their owner, the fragment, survives view
        // recreation. Without this, each onCreateView would stack another pair of observers.
        mViewModel.getStats().removeObservers(this);
        mViewModel.isDataReady().removeObservers(this);
        mViewModel.getStats().observe(this, new Observer<ArrayList<GroupStatsFacebookWrapper>>() {
            @Override
            public void onChanged(@Nullable ArrayList<GroupStatsFacebookWrapper> stats) {
                // A null value becomes an empty list, so the adapter shows no groups.
                if (stats == null) {
                    stats = new ArrayList<>();
                }
                mAdapter.setDatasetGroupStats(stats);
                mAdapter.notifyDataSetChanged();
            }
        });
        mViewModel.isDataReady().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isDataReady) {
                // Acts on true only; a null or false flag leaves the adapter as it is.
                if (isDataReady != null && isDataReady) {
                    mAdapter.setDataReady(true);
                    mAdapter.notifyDataSetChanged();

                    // Avoids calling into the activity once the fragment has been detached.
                    if ((MainActivity) getActivity() != null) {
                        ((MainActivity) getActivity()).refreshUpdatedTime();
                    }
                }
            }
        });

        return rootView;
    }

}
