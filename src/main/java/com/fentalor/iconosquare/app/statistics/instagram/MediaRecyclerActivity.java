/*
 * Shows a two-column, endlessly scrolling grid of media for one statistic code and the app's
 * selected global period, for either the signed-in account or a competitor. onCreate reads the
 * title, code and competitor extras, builds the grid and adapter, and schedules the first request,
 * after which the scroll listener asks for further pages. refreshMediaRecyclerView sends one
 * "stats/media/list" request per page using the shared page counter. displayData appends each page
 * it is given, advances the counter and stops pagination once a page comes back short.
 */
package com.fentalor.iconosquare.app.statistics.instagram;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewMostRecentMediaAdapter;
import com.fentalor.iconosquare.library.callbacks.MostRecentMediaCallback;
import com.fentalor.iconosquare.library.listener.EndlessRecyclerOnScrollListener;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.models.base.User;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.manager.GridLayoutManagerCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaRecyclerActivity extends GenericActivity {

    /**
     * Sent as codeStat with every request and given to the adapter as its action type; it is
     * replaced only by a non-empty "code" extra.
     */
    String mCodeStat = "Most_recent_media";
    /**
     * Read from the application in onCreate; a null value is sent as "E" in each request.
     */
    String mPeriod = null;

    RecyclerViewMostRecentMediaAdapter mAdapter;
    List<Map<String, String>> mDataset;

    ProgressBar mProgressBar;
    RecyclerView mRecyclerView;
    TextViewCustom mTitle;
    GridLayoutManager mGlm;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    /**
     * Number of pages already received, sent as the start parameter and bumped by displayData, so
     * the first request sends 0 and the second sends 1.
     */
    int page = 0;
    /**
     * Page size sent with each request, and also the threshold below which displayData ends
     * pagination.
     */
    int limit = 20;

    /**
     * Set only when the activity opens for a competitor; otherwise it stays 0 and is never sent.
     */
    long mIdCompte;
    boolean mIsCompetitor = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_recycler);

        IconosquareApplication app = IconosquareApplication.from(this);

        mProgressBar = (ProgressBar) findViewById(R.id.loading);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_media);
        mTitle = (TextViewCustom) findViewById(R.id.title);


        Intent intent = getIntent();
        if (intent.hasExtra("title") && !intent.getStringExtra("title").equals("") ) {
            mTitle.setText(intent.getStringExtra("title"));
        }

        if (intent.hasExtra("code") && !intent.getStringExtra("code").equals("")) {
            mCodeStat = intent.getStringExtra("code");
        }

        mPeriod = app.getSelectedGlobalPeriod();
        TextViewCustom mPeriodTxt = (TextViewCustom) findViewById(R.id.period);
        mPeriodTxt.setText(Date.getPeriodText(this, mPeriod));
        mPeriodTxt.setVisibility(View.VISIBLE);


        // The competitor flag must be the string "1", and idCompte must then be a numeric string
        // or Long.valueOf throws.
        if (intent.hasExtra("isCompetitor") && intent.getStringExtra("isCompetitor").equals("1")) {
            mIsCompetitor = true;
            mIdCompte = Long.valueOf(intent.getStringExtra("idCompte"));
        }


        // The second argument is the span count, which gives two columns.
        mGlm = new GridLayoutManagerCustom(this, 2);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mGlm);
        // The adapter starts empty; rows reach it only through displayData.
        mDataset = new ArrayList<>();
        mAdapter = new RecyclerViewMostRecentMediaAdapter(mDataset, this);
        mAdapter.setActionType(mCodeStat);
        mRecyclerView.setAdapter(mAdapter);


        //ENDLESS RECYCLER VIEW SCROLL PAGINATION
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mGlm)
        {
            @Override
            public void onLoadMore(int current_page)
            {
                // Each load-more trigger requests the next page; the page number comes from the
                // page field, not from current_page.
                refreshMediaRecyclerView();
            }
        };
        endlessRecyclerOnScrollListener.setVisibleThreshold(6);
        mRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);



        //INIT LOAD DATA FROM SERVER AFTER DELAY
        Handler handler = new Handler();
        // The first page is requested 50 ms later through a Handler tied to the main thread's
        // looper, since onCreate runs there, rather than inline.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshMediaRecyclerView();
            }
        }, 50);


        //TRACKING LOGS
        Tracking.doScreenTracking(this, "mediaRecycler");
        Weblogs weblogsClass = IconosquareApplication.from(this).getWeblogs();
        HashMap<String, String> paramsLog = new HashMap<String, String>();
        paramsLog.put("codeStat", mCodeStat);
        paramsLog.put("period", mPeriod);
        weblogsClass.addLog(weblogsClass.createFullLog("instagramMediaRecycler", "openInstagramMediaRecycler", paramsLog));



        //ON BACKPRESS
        View backButton = findViewById(R.id.returnButton);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }



    /**
     * Builds and sends one page request. Before sending, it checks the session: a null or empty
     * token leads to logout, and a missing account or an account id of 0 leads to the account
     * refresh screen, and neither case sends anything.
     */
    public void refreshMediaRecyclerView() {

        IconosquareApplication app = IconosquareApplication.from(this);
        if (app.getUser_2() == null || app.getUser_2().getToken() == null || app.getUser_2().getToken().equals("")) {
            User.logout(this);
            return;
        } else if (app.getCompte() == null || app.getCompte().getId() == 0) {
            User.gotoRefreshAccount(this);
            return;
        }


        String token = app.getUser_2().getToken();
        Map<String, String> get = new HashMap<>();

        // Competitor requests carry the competitor id with its prefix removed instead of acc; only
        // one of the two keys is ever sent.
        if (mIsCompetitor) {
            get.put("competitor", String.valueOf(Competitor.getIdCompteNoPrefix(mIdCompte)));
        } else {
            get.put("acc", String.valueOf(app.getCompte().getIdIco()));
        }
        get.put("tok", token);
        get.put("limit", String.valueOf(limit));
        get.put("codeStat", mCodeStat);
        get.put("period", (mPeriod != null) ? mPeriod : "E");
        get.put("start", String.valueOf((page)));


        //SEND REQUEST
        Requester requester = new Requester(new MostRecentMediaCallback(this, this), this);
        // Any exception thrown while starting the request replaces the spinner with the error
        // message.
        try {
            requester.run("stats/media/list", get, token);
        } catch (Exception e) {
            showError();
        }
    }


    /**
     * Handles one page of rows. The page counter goes up even for an empty page, and a page
     * shorter than limit removes the scroll listener for good. With limit 20, a page of 12 rows is
     * appended and nothing more loads, while a page of 20 keeps pagination alive.
     */
    public void displayData(List<Map<String, String>> pDataset) {

        // After this, mDataset holds only this page; running totals come from the adapter's count.
        mDataset = pDataset;
        page += 1;


        //IF NO MORE ROW TO RELOAD => REMOVE ENDLESS RECYCLER PAGINATION
        if (mDataset.size() < limit) {
            // The null check makes the removal happen once, because later short pages find the
            // listener already gone.
            if (endlessRecyclerOnScrollListener != null) {
                mRecyclerView.removeOnScrollListener(endlessRecyclerOnScrollListener);
                endlessRecyclerOnScrollListener = null;
            }
        }


        //UPDATE RECYCLER VIEW
        if (mDataset.size() > 0) {
            // The insert position and count are measured on the adapter before and after the add.
            // For example, 40 existing rows plus 20 new ones notify a range that starts at 40 and
            // holds 20 items.
            final int insertStart = mAdapter.getDatasetCount();
            mAdapter.addToDataset(mDataset);
            final int insertCount = mAdapter.getDatasetCount() - insertStart;


            //NOTIFY ADAPTER ON MAIN THREAD
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemRangeInserted(insertStart, insertCount);
                }
            });


            //HIDE PROGRESS
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.GONE);
            }


        //ELSE IF NO DATA => DISPLAY MESSAGE "NO DATA"
        } else if (mAdapter.getDatasetCount() == 0) {
            showNoData();
        }
    }


    /**
     * showError and showNoData both hide the spinner before revealing their own message view.
     */
    public void showError() {
        mProgressBar.setVisibility(View.GONE);
        findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
    }


    public void showNoData() {
        mProgressBar.setVisibility(View.GONE);
        findViewById(R.id.nodata_msg).setVisibility(View.VISIBLE);
    }
}
