/*
 * Shows the followers' top countries in one list and, for a chosen country, its top states in a
 * second list, each fetched from the stats API. The constructor wires both RecyclerViews to
 * adapters of the same class, set to country and state mode and each given this widget. run()
 * starts the country request, and parseResult() shows whatever list setDataset() last stored;
 * buildStateHTTPQuery(), setDatasetState() and parseResultState() do the same for states. Only one
 * panel is shown at a time, and showError() hides both in favour of the error text.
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
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewFollowersLocation;
import com.fentalor.iconosquare.library.callbacks.FollowersLocationCallback;
import com.fentalor.iconosquare.library.callbacks.FollowersStateLocationCallback;
import com.fentalor.iconosquare.library.stats.AsyncWidgetInterface;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* Widget for followers location
*/
public class WidgetFollowerLocation implements AsyncWidgetInterface {
    /**
     * The title2 click clears it; getCountry() returns it, mapping null to the empty string.
     */
    public String mStroredCountry = "";
    TextViewCustom mErrorText;
    /**
     * Must be an Activity, because showError() casts it to post work to the UI thread.
     */
    Context context;
    /**
     * Must be a LinearLayout, because parseResult() casts it to fix its minimum height.
     */
    View mRootView;
	RecyclerView mRecyclerView;
    LinearLayout group;
	LinearLayoutManager lLm;
    ProgressBar mProgressBar;
    /**
     * Starts as the empty list given to the adapter; setDataset() replaces it, and parseResult()
     * passes the current list to the adapter.
     */
    List<Map<String, String>> mDataset;
    RecyclerViewFollowersLocation mAdapter;

    RecyclerView mRecyclerViewState;
    LinearLayout groupState;
	LinearLayoutManager lLmState;
    ProgressBar mProgressBarState;
    List<Map<String, String>> mDatasetState;
    RecyclerViewFollowersLocation mAdapterState;

	public WidgetFollowerLocation(Context c, View pRootView) {

		context = c;
		mRootView = pRootView;

        mErrorText = (TextViewCustom) mRootView.findViewById(R.id.error_msg);
        group = (LinearLayout) mRootView.findViewById(R.id.countries);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.media_loader);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_country);
    	lLm = new LinearLayoutManager(context);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(lLm);
        mDataset = new ArrayList<>();
        mAdapter = new RecyclerViewFollowersLocation(mDataset, context, this);
        mAdapter.setMode(RecyclerViewFollowersLocation.MODE_COUNTRY);
        mRecyclerView.setAdapter(mAdapter);

        groupState = (LinearLayout) mRootView.findViewById(R.id.states);
        mRecyclerViewState = (RecyclerView) mRootView.findViewById(R.id.recycler_state);
        mProgressBarState = (ProgressBar) mRootView.findViewById(R.id.media_loader2);
        lLmState = new LinearLayoutManager(context);
        mRecyclerViewState.setHasFixedSize(true);
        mRecyclerViewState.setLayoutManager(lLmState);
        mDatasetState = new ArrayList<>();
        mAdapterState = new RecyclerViewFollowersLocation(mDatasetState, context, this);
        mAdapterState.setMode(RecyclerViewFollowersLocation.MODE_STATE);
        mRecyclerViewState.setAdapter(mAdapterState);

        // Tapping title2 goes back from the state panel to the country panel and clears the stored
        // country.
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
		buildHTTPQuery();
	}

	@Override
	public void buildHTTPQuery() {
        // Puts the country panel into its loading state: error and list hidden, spinner shown,
        // state panel hidden.
        mErrorText.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        groupState.setVisibility(View.GONE);
        group.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
		IconosquareApplication app = IconosquareApplication.from(context);
		String token = app.getUser_2().getToken();
		Map<String, String> qMap = new HashMap<String, String>();
		// The query carries the account's Ico id and the user token; the token is also passed to
		// Requester.run as its own argument.
		qMap.put("acc", String.valueOf(app.getCompte().getIdIco()));
		qMap.put("tok", token);
		FollowersLocationCallback c = new FollowersLocationCallback(this, context);
		// The callback that handles the response receives setTop(true) and a maximum of 5.
		c.setTop(true);
		c.setMaxInTop(5);
		Requester r = new Requester(c, context);
		try {
			r.run("stats/followers/countries", qMap, token);
		} catch (Exception e) {
			showError();
		}
	}


	@Override
	public void parseResult() {
        mErrorText.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        // The adapter is given mDataset again because setDataset() may have replaced the list
        // object it held.
        mRecyclerView.setVisibility(View.VISIBLE);
        mAdapter.setDataset(mDataset);
        mAdapter.notifyDataSetChanged();

        if(mProgressBar.getVisibility()==View.VISIBLE)  {

            mProgressBar
                    .animate()
                    .alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
        }

        // After 500 ms the root's current height becomes its minimum, so a later switch to a
        // shorter panel or to the error text does not shrink the widget. new Handler() binds to
        // the calling thread's Looper, so this method must run on a thread that has one, such as
        // the main thread.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        ((LinearLayout)mRootView).setMinimumHeight(((LinearLayout)mRootView).getHeight());
                    } }, 500);

	}

    public void setDataset(List<Map<String,String>> pDataset) { mDataset = pDataset; }
    public void showError(){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                group.setVisibility(View.GONE);
                groupState.setVisibility(View.GONE);
                mErrorText.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Uses the same endpoint as the country query with cou set to the country code, and shows
     * pName after a dash in title_country. It changes views directly, so it must be called on the
     * UI thread.
     */
    public void buildStateHTTPQuery(String pCode, String pName){
        mErrorText.setVisibility(View.GONE);
        mRecyclerViewState.setVisibility(View.GONE);
        group.setVisibility(View.GONE);
        groupState.setVisibility(View.VISIBLE);
        mProgressBarState.setVisibility(View.VISIBLE);
        TextViewCustom title = (TextViewCustom) mRootView.findViewById(R.id.title_country);
        title.setText(" - " + pName);
        IconosquareApplication app = IconosquareApplication.from(context);
        String token = app.getUser_2().getToken();
        Map<String, String> qMap = new HashMap<String, String>();
        qMap.put("acc", String.valueOf(app.getCompte().getIdIco()));
        qMap.put("tok", token);
        qMap.put("cou", pCode);
        FollowersStateLocationCallback c = new FollowersStateLocationCallback(this, context);
        c.setTop(true);
        c.setMaxInTop(5);
        Requester r = new Requester(c, context);
        try {
            r.run("stats/followers/countries", qMap, token);
        } catch (Exception e) {
            showError();
        }


    }


	public void parseResultState() {
        mErrorText.setVisibility(View.GONE);
        mProgressBarState.setVisibility(View.GONE);
        mRecyclerViewState.setVisibility(View.VISIBLE);
        // Does for the state panel what parseResult() does for countries, using the list from
        // setDatasetState().
        mAdapterState.setDataset(mDatasetState);
        mAdapterState.notifyDataSetChanged();

        if(mProgressBar.getVisibility()==View.VISIBLE)  {
            mProgressBar
                    .animate()
                    .alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
        }

    }



    public void setDatasetState(List<Map<String,String>> pDataset) { mDatasetState = pDataset; }

    public String getCountry(){
        // Null and empty both give the empty string, so callers never get null.
        if (mStroredCountry==null || mStroredCountry.equals("")) return "";
        else return mStroredCountry;
    }
}
