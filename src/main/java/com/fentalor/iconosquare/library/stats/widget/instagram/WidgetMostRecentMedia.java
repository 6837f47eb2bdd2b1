/*
 * Shows a two-column grid of the most recent media for the current account or for a competitor,
 * loaded over HTTP. The constructor wires a GridLayoutManager and an adapter onto the given
 * RecyclerView. run() goes straight to buildHTTPQuery, which shows the progress bar and starts a
 * Requester whose MostRecentMediaCallback holds this widget. parseResult reads mDataset, so
 * setDataset has to be called before parseResult for new rows to reach the grid.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewMostRecentMediaAdapter;
import com.fentalor.iconosquare.library.callbacks.MostRecentMediaCallback;
import com.fentalor.iconosquare.library.stats.AsyncWidgetInterface;
import com.fentalor.iconosquare.library.utils.Requester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetMostRecentMedia extends WidgetMost implements AsyncWidgetInterface {
    Context context;
    ProgressBar mProgressBar;
    RecyclerView mRecyclerView;

    GridLayoutManager mGlm;
    RecyclerViewMostRecentMediaAdapter mAdapter;
    List<Map<String,String>> mDataset;
    /**
     * Sent as the "period" request parameter; setPeriod only affects requests started after it is
     * called.
     */
    String mPeriod ="30D";

    public WidgetMostRecentMedia(Context context,RecyclerView recyclerView,ProgressBar progressBar) {
        this.context = context;
        this.mProgressBar = progressBar;
        this.mRecyclerView = recyclerView;

        mGlm = new GridLayoutManager(context, 2);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mGlm);

        mDataset = new ArrayList<>();

        // The adapter starts with the empty list; setDataset later replaces the field rather than
        // filling this list, which is why parseResult passes the list to the adapter again.
        mAdapter = new RecyclerViewMostRecentMediaAdapter(mDataset,context);

        mRecyclerView.setAdapter(mAdapter);
    }


    public void setPeriod(String period){
        mPeriod = period;
    }


    @Override
    public void run() {
        buildHTTPQuery();
    }


    @Override
    public void buildHTTPQuery() {
        // Alpha is reset because a previous parseResult faded the bar to 0; without this a second
        // load would show an invisible bar.
        mProgressBar.setAlpha(1.0f);
        mProgressBar.setVisibility(ProgressBar.VISIBLE);
        IconosquareApplication app = IconosquareApplication.from(context);
        String token = app.getUser_2().getToken();
        HashMap<String, String> getPost = new HashMap<>();

        // Exactly one owner key is sent: "competitor" with the unprefixed competitor id, or "acc"
        // with the signed-in account's idIco.
        if (mIsCompetitor )
            getPost.put("competitor",String.valueOf(getIdCompteNoPrefix()));
        else
            getPost.put("acc", String.valueOf(app.getCompte().getIdIco()));
        getPost.put("tok", token);
        getPost.put("limit", "6");
        getPost.put("codeStat", "Most_recent_media");
        getPost.put("period", mPeriod);

        // The callback gets this widget, which is how the result reaches setDataset and
        // parseResult.
        Requester r = new Requester(new MostRecentMediaCallback(this, context), context);

        // Any exception from starting the request is caught and dropped, so run() always returns
        // normally.
        try {
            r.run("stats/media/list", getPost, token);
        } catch (Exception e) {
        }
    }


    @Override
    public void parseResult() {
        // In competitor mode details are hidden and the adapter gets the competitor's idIco from
        // the local database; the lookup result is dereferenced directly, so the competitor must
        // be stored there.
        if (mIsCompetitor) {
            mAdapter.setHideDetail(true);
            IconosquareApplication app = IconosquareApplication.from(context);
            mAdapter.setAccount(""+app.getDatabase().getCompetitorDAO().getByIdIco(getIdCompteNoPrefix()).getIdIco());
        }
        mAdapter.setDataset(mDataset);
        // The whole dataset may have changed, so the adapter is told to refresh every item.
        mAdapter.notifyDataSetChanged();

        // The fade only runs if the bar is shown; setting it GONE at the end frees its layout
        // space.
        if(mProgressBar.getVisibility() == ProgressBar.VISIBLE)
            mProgressBar.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mProgressBar.setVisibility(ProgressBar.GONE);
                }
            });
    }


    /**
     * Only the reference changes; the adapter sees the new list once parseResult runs.
     */
    @Override
    public void setDataset(List<Map<String, String>> dataset) {
        mDataset = dataset;
    }
}
