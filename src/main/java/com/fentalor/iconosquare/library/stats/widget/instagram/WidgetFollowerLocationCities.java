/*
 * Shows a followers-by-location widget with two panels in one root view: a country list and a
 * state list. Each panel has its own RecyclerView, adapter, progress bar and dataset.
 * buildHTTPQuery or buildStateHTTPQuery switches to the matching panel in its loading state and
 * sends a request through Requester with a FollowersLocationCitiesCallback bound to this widget;
 * results are expected back through setDataset or setDatasetState, followed by parseResult or
 * parseResultState. Clicking title2 returns from the state panel to the country panel, and a
 * request failure hides both panels behind the error text.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewFollowersLocationCities;
import com.fentalor.iconosquare.library.callbacks.FollowersLocationCitiesCallback;
import com.fentalor.iconosquare.library.stats.AsyncWidgetInterface;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetFollowerLocationCities implements AsyncWidgetInterface
{
    Context context;

    View mRootView;

    TextViewCustom mErrorText;

    ProgressBar mProgressBar;

    LinearLayout group;

    RecyclerView mRecyclerView;

    LinearLayoutManager lLm;

    /**
     * Country rows. The reference is replaced by setDataset and reaches the adapter only when
     * parseResult runs.
     */
    List<Map<String, String>> mDataset;

    RecyclerViewFollowersLocationCities mAdapter;

    LinearLayout groupState;

    RecyclerView mRecyclerViewState;

    ProgressBar mProgressBarState;

    LinearLayoutManager lLmState;

    List<Map<String, String>> mDatasetState;

    RecyclerViewFollowersLocationCities mAdapterState;

    /**
     * Holds the selected country for getCountry; cleared when the user goes back to the country
     * list.
     */
    public String mStroredCountry = "";

    /**
     * The context must be an Activity, because showError casts it to one to post work to the UI
     * thread.
     */
    public WidgetFollowerLocationCities(Context context, View rootView) {
        this.context = context;
        mRootView = rootView;

        // COUNTRY
        mErrorText = (TextViewCustom)this.mRootView.findViewById(R.id.error_msg);
        group = (LinearLayout)rootView.findViewById(R.id.countries);

        mProgressBar = (ProgressBar) this.mRootView.findViewById(R.id.media_loader);

        mRecyclerView = (RecyclerView) this.mRootView.findViewById(R.id.recycler_country);
        lLm = new LinearLayoutManager(context);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager(lLm);

        mDataset = new ArrayList<Map<String, String>>();
        // Both adapters receive this widget as well as their list, so their rows can call back
        // into it; the mode selects country or state presentation.
        mAdapter = new RecyclerViewFollowersLocationCities(mDataset, context, this);
        mAdapter.setMode(RecyclerViewFollowersLocationCities.MODE_COUNTRY);
        mRecyclerView.setAdapter(mAdapter);

        // STATE
        groupState = (LinearLayout)mRootView.findViewById(R.id.states);

        mRecyclerViewState = (RecyclerView) this.mRootView.findViewById(R.id.recycler_state);
        mProgressBarState = (ProgressBar) this.mRootView.findViewById(R.id.media_loader2);
        lLmState = new LinearLayoutManager(context);
        mRecyclerViewState.setHasFixedSize(true);
        mRecyclerViewState.setLayoutManager(lLmState);

        mDatasetState = new ArrayList<Map<String, String>>();
        mAdapterState = new RecyclerViewFollowersLocationCities(mDatasetState, context, this);
        mAdapterState.setMode(RecyclerViewFollowersLocationCities.MODE_STATE);
        mRecyclerViewState.setAdapter(mAdapterState);

        // Tapping title2 leaves the state panel and clears the stored country, so getCountry
        // reports "" afterwards.
        mRootView.findViewById(R.id.title2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupState.setVisibility(View.GONE);
                group.setVisibility(View.VISIBLE);
                mStroredCountry = "";
            }
        });
    }

    @Override
    public void run() {
        this.buildHTTPQuery();
    }

    /**
     * Hides the error and the old list and shows the country panel with its spinner before
     * sending, so the widget is in its loading state while the request runs. The account id and
     * token go as parameters, and the token also goes as Requester's own argument; the callback
     * keeps the top five entries. An exception thrown by Requester.run goes to showError.
     */
    @Override
    public void buildHTTPQuery() {

        this.mErrorText.setVisibility(View.GONE);
        this.mRecyclerView.setVisibility(View.GONE);
        groupState.setVisibility(View.GONE);
        group.setVisibility(View.VISIBLE);
        this.mProgressBar.setVisibility(View.VISIBLE);
        IconosquareApplication application = IconosquareApplication.from(context);
        String token = application.getUser_2().getToken();

        Map<String, String> params = new HashMap<String, String>();
        params.put("acc", String.valueOf(application.getCompte().getIdIco()));
        params.put("tok", token);

        FollowersLocationCitiesCallback callback = new FollowersLocationCitiesCallback(this, context);
        callback.setTop(true);
        callback.setMaxInTop(5);

        Requester requester = new Requester(callback, context);

        try
        {
            requester.run("stats/followers/cities", params, token);
        }
        catch(Exception e) {
            showError();
        }
    }

    /**
     * Must follow setDataset: it hands whatever list mDataset references to the adapter, refreshes
     * it, and swaps the spinner for the list.
     */
    @Override
    public void parseResult() {
        this.mErrorText.setVisibility(View.GONE);
        this.mProgressBar.setVisibility(View.GONE);
        this.mRecyclerView.setVisibility(View.VISIBLE);
        this.mAdapter.setDataset(this.mDataset);
        this.mAdapter.notifyDataSetChanged();
        if(this.mProgressBar.getVisibility() == View.VISIBLE) {
            this.mProgressBar.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        }
        // Half a second later, once the list has had time to lay out, the root's current height
        // becomes its minimum height, so later content changes cannot make the widget shorter than
        // it was. The root must be a LinearLayout or the cast throws; new Handler() binds to the
        // calling thread's Looper, so this method must run on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout)mRootView).setMinimumHeight(((LinearLayout)mRootView).getHeight());
            }
        }, 500);
    }

    /**
     * Replaces the reference only; nothing is shown until parseResult.
     */
    public void setDataset(List<Map<String, String>> mDataset) {
        this.mDataset = mDataset;
    }

    /**
     * Posts to the UI thread, so it can be called from a background callback. It hides both
     * panels, so the error text replaces the whole widget.
     */
    public void showError() {
        ((Activity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                group.setVisibility(View.GONE);
                groupState.setVisibility(View.GONE);
                mErrorText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Switches to the state panel, writes " - name" into title_country, and builds and sends its
     * request the same way as buildHTTPQuery, with the top-five limit.
     */
    public void buildStateHTTPQuery(String code, String name) {

        this.mErrorText.setVisibility(View.GONE);
        this.mRecyclerViewState.setVisibility(View.GONE);
        group.setVisibility(View.GONE);
        groupState.setVisibility(View.VISIBLE);
        this.mProgressBarState.setVisibility(View.VISIBLE);
        TextViewCustom tName = (TextViewCustom)this.mRootView.findViewById(R.id.title_country);
        tName.setText(" - " + name);
        IconosquareApplication application = IconosquareApplication.from(context);
        String token = application.getUser_2().getToken();

        Map<String, String> params = new HashMap<String, String>();
        params.put("acc", String.valueOf(application.getCompte().getIdIco()));
        params.put("tok", token);

        FollowersLocationCitiesCallback callback = new FollowersLocationCitiesCallback(this, context);
        callback.setTop(true);
        callback.setMaxInTop(5);

        Requester requester = new Requester(callback, context);

        try
        {
            requester.run("stats/followers/cities", params, token);
        }
        catch(Exception e) {
            showError();
        }
    }

    /**
     * Counterpart of parseResult for the state panel and must follow setDatasetState; unlike
     * parseResult it does not fix the root's minimum height.
     */
    public void parseResultState() {
        this.mErrorText.setVisibility(View.GONE);
        this.mProgressBarState.setVisibility(View.GONE);
        this.mRecyclerViewState.setVisibility(View.VISIBLE);
        this.mAdapterState.setDataset(this.mDatasetState);
        this.mAdapterState.notifyDataSetChanged();
        if(this.mProgressBarState.getVisibility() == View.VISIBLE) {
            this.mProgressBarState.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mProgressBarState.setVisibility(View.GONE);
                }
            });
        }
    }

    public void setDatasetState(List<Map<String, String>> mDatasetState) {
        this.mDatasetState = mDatasetState;
    }

    /**
     * Null and empty both come back as "", so callers never receive null.
     */
    public String getCountry() {
        if(this.mStroredCountry == null || this.mStroredCountry.equals(""))
            return "";
        return this.mStroredCountry;
    }
}
