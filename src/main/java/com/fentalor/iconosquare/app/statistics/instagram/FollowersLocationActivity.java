/*
 * Shows where an account's followers are in two panels: a list of countries (or cities) and a list
 * of states for one country. onCreate reads the intent extras and sets up both RecyclerViews with
 * their own adapters. After 300 ms it requests either the first list or, when a country came in
 * the intent, the states. Requests go through Requester with a callback built on this activity.
 * setDataset and setDatasetState only store rows, and parseResult and parseResultState then bind
 * whatever those fields hold, so rows must be stored before the matching parse call.
 */
package com.fentalor.iconosquare.app.statistics.instagram;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewFollowersLocation;
import com.fentalor.iconosquare.library.callbacks.FollowersLocationCallback;
import com.fentalor.iconosquare.library.callbacks.FollowersLocationCitiesCallback;
import com.fentalor.iconosquare.library.callbacks.FollowersStateLocationCallback;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowersLocationActivity extends GenericActivity {

	/**
	 * The error message, shown by showError once both panels are hidden.
	 */
	TextViewCustom mErrorText;

	RecyclerView mRecyclerView;
	RecyclerView mRecyclerViewState;
	LinearLayoutManager lLm;
	LinearLayoutManager lLmState;
	RecyclerViewFollowersLocation mAdapter;
	RecyclerViewFollowersLocation mAdapterState;

	/**
	 * group holds the first list with its loader and groupState holds the states list; the code
	 * shows at most one of them at a time.
	 */
	LinearLayout group;
	LinearLayout groupState;

	/**
	 * Rows for the first list, replaced through setDataset; each row is a string map read by the
	 * adapter.
	 */
	List<Map<String, String>> mDataset;
	List<Map<String, String>> mDatasetState;
	ProgressBar mProgressBar;
	ProgressBar mProgressBarState;

	/**
	 * Holds the country code and name from the intent, or null when absent or malformed; it picks
	 * which request runs first.
	 */
	String[] mInitCountry;

    /**
     * This is true when the intent has a "cities" extra of any value. It switches the first list's
     * endpoint, callback and title to cities.
     */
    boolean isCities = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_followers_location);

		String mInit = "";

		
		Intent mIntent = getIntent();
		if(mIntent.hasExtra("c"))
			mInit = mIntent.getStringExtra("c");
        isCities = mIntent.hasExtra("cities");



		// Extra "c" holds "<country code>;;<country name>"
		if(mInit != null && !mInit.equals(""))
		{
			// For example, "FR;;France" gives ["FR", "France"]; "FR;;" gives one part and
			// "a;;b;;c" gives three, so both are dropped and the country list loads instead.
			mInitCountry = mInit.split(";;");
			if(mInitCountry.length != 2)
				mInitCountry = null;
		}
		

		mErrorText = (TextViewCustom) findViewById(R.id.error_msg);

		group = (LinearLayout) findViewById(R.id.countries);
		mProgressBar = (ProgressBar) findViewById(R.id.media_loader);

		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_country);
		lLm = new LinearLayoutManager(this);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(lLm);

		mDataset = new ArrayList<Map<String,String>>();
		mAdapter = new RecyclerViewFollowersLocation(mDataset, this, this);
		mAdapter.setMode(RecyclerViewFollowersLocation.MODE_COUNTRY);
		mRecyclerView.setAdapter(mAdapter);
		
		
		
		
		groupState = (LinearLayout) findViewById(R.id.states);
		mRecyclerViewState = (RecyclerView) findViewById(R.id.recycler_state);
		mProgressBarState = (ProgressBar) findViewById(R.id.media_loader2);

		lLmState = new LinearLayoutManager(this);
		mRecyclerViewState.setHasFixedSize(true);
		mRecyclerViewState.setLayoutManager(lLmState);

		mDatasetState = new ArrayList<Map<String,String>>();
		mAdapterState = new RecyclerViewFollowersLocation(mDatasetState, this, this);
		mAdapterState.setMode(RecyclerViewFollowersLocation.MODE_STATE);
		mRecyclerViewState.setAdapter(mAdapterState);

        if(isCities)
        {
            ((TextViewCustom) findViewById(R.id.title)).setText(getString(R.string.cities));
        }


		// Tapping title2 goes back from states to the first list and fetches it only while it is
		// still empty. This is how a screen opened on a country loads the countries the first time
		// back.
		findViewById(R.id.title2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				groupState.setVisibility(View.GONE);
				group.setVisibility(View.VISIBLE);
				if(mRecyclerView.getAdapter().getItemCount() == 0)
					buildHTTPQuery();
			}
		});


        // The first request starts 300 ms after onCreate, on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mInitCountry == null)
                    buildHTTPQuery();
                else
                    buildStateHTTPQuery(mInitCountry[0], mInitCountry[1]);
            }
        }, 300);


		findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FollowersLocationActivity.this.onBackPressed();
			}
		});
	}

	/**
	 * Shows the first panel with only its loader visible, then queries the cities or countries
	 * endpoint with the account id and token.
	 */
	public void buildHTTPQuery()
	{

		mErrorText.setVisibility(View.GONE);

		mRecyclerView.setVisibility(View.GONE);
		groupState.setVisibility(View.GONE);
		group.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);


		IconosquareApplication app = IconosquareApplication.from(this);

		String token = app.getUser_2().getToken();

		Map<String,String> mParams = new HashMap<String, String>();

		try
		{
			// A null account throws NullPointerException here, which the outer catch turns into
			// the error view.
			mParams.put("acc", String.valueOf(app.getCompte().getIdIco()));
			mParams.put("tok", token);
			
			// The callback class follows isCities, so the reply is parsed as city rows or as
			// country rows.
			Requester mRQ = new Requester((isCities) ? new FollowersLocationCitiesCallback(this) : new FollowersLocationCallback(this), this);

            try {

                // Any exception from run shows the error view instead of the list.
                mRQ.run((isCities) ? "stats/followers/cities" : "stats/followers/countries", mParams, token);
            } catch (Exception e) {
                showError();
            }
		}
		catch(NullPointerException nullException)
		{
			showError();
		}
		
	}
	
	/**
	 * Binds mDataset as it stands to the first adapter and reveals the list. It touches views, so
	 * it must run on the main thread after setDataset.
	 */
	public void parseResult()
	{
		mErrorText.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mRecyclerView.setVisibility(View.VISIBLE);
		mAdapter.setDataset(mDataset);
		mAdapter.notifyDataSetChanged();
		
		if(mProgressBar.getVisibility() == View.VISIBLE)
		{
			mProgressBar.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);

					mProgressBar.setVisibility(View.GONE);
				}
			});
		}
	}

    /**
     * Only replaces the field; nothing is redrawn until parseResult runs.
     */
    public void setDataset(List<Map<String, String>> dataset)
    {
        mDataset = dataset;
    }

	/**
	 * Posts to the UI thread so it can be called from any thread. It hides both panels, leaving
	 * only the error text.
	 */
	public void showError()
	{
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				group.setVisibility(View.GONE);
				groupState.setVisibility(View.GONE);
				mErrorText.setVisibility(View.VISIBLE);
				
			}
		});
	}
	
	/**
	 * Switches to the states panel, puts " - " and the country name in its title, and sends the
	 * countries endpoint an extra cou parameter holding the country code.
	 */
	public void buildStateHTTPQuery(String mCountry, String mCountryName)
	{
		mErrorText.setVisibility(View.GONE);
		mRecyclerViewState.setVisibility(View.GONE);
		group.setVisibility(View.GONE);
		groupState.setVisibility(View.VISIBLE);
		mProgressBarState.setVisibility(View.VISIBLE);
		
		((TextViewCustom) findViewById(R.id.title_country)).setText(" - " + mCountryName);
		
		IconosquareApplication app = IconosquareApplication.from(this);
		
		String token = app.getUser_2().getToken();
		
		Map<String,String> mParams = new HashMap<String, String>();
		// Without an account the error view appears and no request is sent.
		if(app.getCompte() == null)
		{
			showError();
			return;
		}
		mParams.put("acc", String.valueOf(app.getCompte().getIdIco()));
		mParams.put("tok", token);
		mParams.put("cou", mCountry);
		
		FollowersStateLocationCallback mCallBack = new FollowersStateLocationCallback(this);
		
		Requester mRQ = new Requester(mCallBack, this);
		try {

			mRQ.run("stats/followers/countries", mParams, token);
		} catch (Exception e) {
			showError();
		}
		
	}
	
	/**
	 * Binds mDatasetState to the states adapter and reveals that list; call setDatasetState first
	 * and run on the main thread.
	 */
	public void parseResultState()
	{
		mErrorText.setVisibility(View.GONE);
		mProgressBarState.setVisibility(View.GONE);
		mRecyclerViewState.setVisibility(View.VISIBLE);
		mAdapterState.setDataset(mDatasetState);
		mAdapterState.notifyDataSetChanged();
		
		if(mProgressBar.getVisibility() == View.VISIBLE)
		{
			mProgressBar.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);

					mProgressBar.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Only stores the rows; parseResultState shows them.
	 */
	public void setDatasetState(List<Map<String, String>> dataset)
    {
		mDatasetState = dataset;
    }
}
