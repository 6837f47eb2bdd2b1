/*
 * Shows a hashtag's top countries for one period, read from the local hashtag stats database
 * rather than fetched over the network. onCreate reads the hashtag id and period from the
 * launching intent, wires a vertical RecyclerView to an adapter over mDataset, and then posts
 * getCountries shortly afterwards on the main thread. getCountries turns each stored row into a
 * map with the keys "cou" and "perc", appends it to mDataset and refreshes the adapter. When there
 * are no rows, showError hides the country and state groups and shows the error text instead.
 */
package com.fentalor.iconosquare.app.hashtag;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewHashtagLocation;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.HashtagStats;
import com.fentalor.iconosquare.library.models.dao.HashtagStatsDAO;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity HashtagLocationActivity
 */
public class HashtagLocationActivity extends GenericActivity {

    ProgressBar mProgressBar;
    ProgressBar mProgressBarState;
    RecyclerView mRecyclerView;
    List<Map<String, String>> mDataset;
    LinearLayoutManager lLm;
    RecyclerViewHashtagLocation mAdapter;
    LinearLayout group;
    LinearLayout groupState;
    TextViewCustom mErrorText;
    /**
     * Both fields keep these defaults when the intent has no matching extra, so a missing id
     * queries hashtag 0 for "thismonth".
     */
    long mIdHash = 0;
    String mPeriod = "thismonth";

    /**
     * Nothing in the code shown reads this field.
     */
    String [] mInitCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers_location_hash);

        Intent i = getIntent();
        // The id arrives as a String extra and is parsed to a long, because the DAO query takes a
        // numeric hash id.
        this.mIdHash = (i.hasExtra("hashId"))?Long.parseLong(i.getStringExtra("hashId")):0;
        this.mPeriod = (i.hasExtra("period"))?i.getStringExtra("period"):"thismonth";

        mErrorText = (TextViewCustom)findViewById(R.id.error_msg);
        group = (LinearLayout)findViewById(R.id.countries);
        mProgressBar = (ProgressBar) findViewById(R.id.media_loader);
        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_country);
        groupState = (LinearLayout)findViewById(R.id.states);
        //llM
        lLm = new LinearLayoutManager(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(lLm);
        //dataset
        mDataset = new ArrayList<Map<String, String>>();
        // The adapter is given the same list instance that getCountries later appends to.
        mAdapter = new RecyclerViewHashtagLocation(mDataset, this, this);
        mRecyclerView.setAdapter(mAdapter);
        // The Handler is created on the UI thread, so getCountries runs there about 50 ms after
        // onCreate, once the content view and adapter are in place.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCountries();
            }
        }, 50);

        Tracking.doScreenTracking(HashtagLocationActivity.this, "hashtagLocation");

        //weblogs
        Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
        HashMap<String, String> fp = new HashMap<String, String>();
        fp.put("hashtagID", String.valueOf(mIdHash));
        weblogs.addLog(weblogs.createFullLog("hashtag","hashtagLocation",fp));

        ImageButton back = (ImageButton)findViewById(R.id.returnButton);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashtagLocationActivity.this.onBackPressed();
            }
        });
    }

    public void getCountries(){

        mErrorText.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);

        IconosquareApplication app = IconosquareApplication.from(this);
        HashtagStatsDAO hStatsDAO = app.getDatabase().getHashtagStatsDAO();

        ArrayList<HashtagStats> hashtagStatsArrayList;
        // Rows of type "countries" are filtered by account, hashtag and period, and sorted by "nb
        // DESC", so the country with the highest count comes first.
        try{
            hashtagStatsArrayList = hStatsDAO.getByTypeAndCompteAndHashAndPeriod("countries",app.getCompte().getId(),this.mIdHash,this.mPeriod,"nb DESC","");
        }catch (NullPointerException exc){
            // A NullPointerException, for example from a null current account, is treated as "no
            // data" and leads to the error view below.
            hashtagStatsArrayList = new ArrayList<>();
        }

        ((TextViewCustom)findViewById(R.id.period)).setVisibility(View.VISIBLE);
        ((TextViewCustom)findViewById(R.id.period)).setText(StatsConfig.getPeriodText(HashtagLocationActivity.this, this.mPeriod));

        // Each row becomes one map: getData() goes to "cou" and getNb() to "perc". The rows are
        // added to whatever mDataset already holds, not to a fresh list.
        if(hashtagStatsArrayList.size() > 0){
            for (int i = 0; i < hashtagStatsArrayList.size(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("cou",hashtagStatsArrayList.get(i).getData());
                map.put("perc",String.valueOf(hashtagStatsArrayList.get(i).getNb()));
                mDataset.add(map);
            }
        }else{
            showError();
        }

        // The adapter is notified in both cases. When the list is empty this just redraws an empty
        // list behind the error text.
        mAdapter.setDataset(mDataset);
        mAdapter.notifyDataSetChanged();
    }

    public void setDataset(List<Map<String, String>> mDataset){
        this.mDataset = mDataset;
    }


    public void showError(){
        // The work runs through runOnUiThread, so showError can be called from any thread. The
        // null checks allow a call before the views have been looked up.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(group!=null){
                    group.setVisibility(View.GONE);
                }
                if(groupState!=null){
                    groupState.setVisibility(View.GONE);
                }
                if(mErrorText!=null) {
                    mErrorText.setVisibility(View.VISIBLE);
                }
            }
        });
    }


}
