/*
 * Shows a two-column grid of the most recent stories for the current account or a competitor,
 * loaded over HTTP. The constructor attaches a GridLayoutManager and an adapter to the given
 * RecyclerView. run() calls buildHTTPQuery, which shows the progress bar and starts a Requester
 * with a MostRecentStoriesCallback holding this widget. setDataset only swaps the list field, and
 * parseResult then pushes that list into the adapter and fades the progress bar out, so the two
 * must run in that order.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewMostRecentStoriesAdapter;
import com.fentalor.iconosquare.library.callbacks.MostRecentStoriesCallback;
import com.fentalor.iconosquare.library.stats.AsyncWidgetInterface;
import com.fentalor.iconosquare.library.utils.Requester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetMostRecentStories  extends WidgetMost implements AsyncWidgetInterface {
    Context context;

    ProgressBar mProgressBar;
    RecyclerView mRecyclerView;

    GridLayoutManager mGlm;
    RecyclerViewMostRecentStoriesAdapter mAdapter;
    List<Map<String,String>> mDataset;
    /**
     * Sent as "period"; change it with setPeriod before run() for it to apply.
     */
    String mPeriod ="30D";


    public WidgetMostRecentStories(Context context,RecyclerView recyclerView,ProgressBar progressBar) {
        this.context = context;
        this.mProgressBar = progressBar;
        this.mRecyclerView = recyclerView;

        mGlm = new GridLayoutManager(context, 2);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mGlm);

        mDataset = new ArrayList<>();

        // The adapter is built over the initial empty list; later lists arrive through
        // parseResult, not through this reference.
        mAdapter = new RecyclerViewMostRecentStoriesAdapter(mDataset,context);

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
        // Alpha goes back to 1 because the previous parseResult left it at 0 after its fade.
        mProgressBar.setVisibility(ProgressBar.VISIBLE);
        mProgressBar.setAlpha(1.0f);

        IconosquareApplication app = IconosquareApplication.from(context);
        String token = app.getUser_2().getToken();
        HashMap<String, String> getPost = new HashMap<>();

        // Either "competitor" or "acc" is sent, never both, depending on mIsCompetitor.
        if (mIsCompetitor )
            getPost.put("competitor",String.valueOf(getIdCompteNoPrefix()));
        else
            getPost.put("acc", String.valueOf(app.getCompte().getIdIco()));
        getPost.put("tok", token);
        getPost.put("limit", "6");
        getPost.put("codeStat", "Most_recent_stories");
        getPost.put("period", mPeriod);

        Requester r = new Requester(new MostRecentStoriesCallback(this, context), context);

        try {
            // Unlike the media widget, this request goes to "stats/stories"; exceptions while
            // starting it are caught and ignored.
            r.run("stats/stories", getPost, token);
        } catch (Exception e) {
        }
    }

    @Override
    public void parseResult() {

        mAdapter.setDataset(mDataset);
        // The whole list is signalled as changed.
        mAdapter.notifyDataSetChanged();

        // The fade is skipped when the bar is already hidden; once it ends the bar is set GONE so
        // it takes no space.
        if(mProgressBar.getVisibility() == ProgressBar.VISIBLE)
        mProgressBar.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mProgressBar.setVisibility(ProgressBar.GONE);
            }
        });
    }

    @Override
    public void setDataset(List<Map<String, String>> dataset) {
        // Replaces the reference only; nothing is displayed until parseResult runs.
        mDataset = dataset;
    }
}
