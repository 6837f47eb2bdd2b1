/*
 * Shows the Facebook content statistics screen: it sets the top bar title, ties the main
 * activity's shared date picker to this list and fills a RecyclerView from ContentViewModel.
 * getStats supplies the grouped rows to the adapter, while isDataReady marks the adapter ready and
 * asks MainActivity to refresh its updated time. Because the view model belongs to the fragment
 * instance, loaded data survives a recreated view.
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
import com.fentalor.iconosquare.library.viewmodel.facebook.ContentViewModel;

import java.util.ArrayList;

public class ContentFragment extends GenericFragment
{
    public static String STATISTICS_KEY = "Content";

    RecyclerView mRecyclerView;
    RecyclerViewStatisticsFacebookAdapter mAdapter;
    LinearLayoutManager mLlm;

    private ContentViewModel mViewModel;

    /**
     * A public no-argument constructor lets the system re-create this fragment after a
     * configuration change or process restart.
     */
    public ContentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ((MainActivity)getActivity()).setTopBarTitle(getResources().getString(R.string.title_content));

        View v = inflater.inflate(R.layout.fragment_facebook_stats, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // Gives the activity-wide date picker this list, excludes the current day from its
            // range, and redraws it before it is shown.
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

        // Scoped to this fragment by of(this), so already loaded stats survive configuration
        // changes and a new view attaches to them.
        mViewModel = ViewModelProviders.of(this).get(ContentViewModel.class);

        // The lifecycle owner is the fragment rather than its view, so without this removal each
        // rerun of onCreateView would add another observer.
        mViewModel.getStats().removeObservers(this);
        mViewModel.getStats().observe(this, new Observer<ArrayList<GroupStatsFacebookWrapper>>() {
            @Override
            public void onChanged(@Nullable ArrayList<GroupStatsFacebookWrapper> data) {
                // Null is shown as an empty list so the adapter never receives null.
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
                // Only true acts; false or null changes nothing, so this observer never turns
                // readiness off.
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
