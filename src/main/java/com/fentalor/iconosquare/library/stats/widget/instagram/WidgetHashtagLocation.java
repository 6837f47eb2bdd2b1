/*
 * Lists the top countries recorded for a hashtag over a period, read from local stats storage. The
 * constructor binds views inside the given root layout and attaches an adapter over mDataset. run
 * calls getCountries, which queries the stored "countries" rows, adds one map per row and
 * refreshes the adapter, or shows the error text when nothing comes back.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewHashtagLocation;
import com.fentalor.iconosquare.library.models.base.HashtagStats;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetHashtagLocation {

    String mPeriod;
    Context mContext;
    View mRootView;
    ProgressBar mProgressBar;
    ProgressBar mProgressBarState;
    TextViewCustom mErrorText;
    LinearLayout group;
    LinearLayout groupState;
    LinearLayoutManager lLm;
    RecyclerView mRecyclerView;
    RecyclerViewHashtagLocation mAdapter;
    List<Map<String, String>> mDataset;
    long mIdHash;

    public WidgetHashtagLocation(Context context, View rootView, long mIdHash, String period) {
        // The context must be an Activity, because showError casts it in order to post to the UI
        // thread.
        mContext = context;
        mRootView = rootView;
        mErrorText = (TextViewCustom) mRootView.findViewById(R.id.error_msg);
        this.mIdHash = mIdHash;
        mPeriod = period;
        group = (LinearLayout) rootView.findViewById(R.id.countries);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.media_loader);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_country);
        groupState = (LinearLayout) mRootView.findViewById(R.id.states);
        lLm = new LinearLayoutManager(this.mContext);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(lLm);
        mDataset = new ArrayList<>();
        // The adapter gets a reference to this widget as well as the list.
        mAdapter = new RecyclerViewHashtagLocation(mDataset, this.mContext, this);
        mRecyclerView.setAdapter(mAdapter);

        mRootView.findViewById(R.id.title2).setVisibility(View.GONE);


    }

    public void run() {
        getCountries();
    }

    public void getCountries() {
        mErrorText.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        IconosquareApplication app = IconosquareApplication.from(mContext);
        // The last two arguments set the ordering and the row limit, so at most five countries
        // come back, highest nb first.
        ArrayList<HashtagStats> rel = app.getDatabase().getHashtagStatsDAO().getByTypeAndCompteAndHashAndPeriod("countries", app.getCompte().getId(), mIdHash, mPeriod, "nb DESC", "5");

        if (rel.size() > 0) {

            for (int i = 0; i < rel.size(); i++) {
                HashMap<String, String> row = new HashMap<>();
                // Each row stores the country under "cou" from getData() and its nb under "perc"
                // as a string.
                row.put("cou", rel.get(i).getData());
                row.put("perc", String.valueOf(rel.get(i).getNb()));
                // Rows are appended to mDataset, which this method does not clear.
                mDataset.add(row);
            }
        } else {
            showError();
        }
        // This runs in both branches, so an empty result still refreshes the list.
        mAdapter.setDataset(mDataset);
        mAdapter.notifyDataSetChanged();
    }

    public void setDataset(List<Map<String, String>> dataset) {
        // This only replaces the reference; the adapter receives the new list at the next
        // getCountries call.
        mDataset = dataset;
    }

    public void showError() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                group.setVisibility(View.GONE);
                groupState.setVisibility(View.GONE);
                mErrorText.setVisibility(View.VISIBLE);
            }
        });
    }
}
