/*
 * Shows a list of Facebook fan locations, by country or by city, in a vertical RecyclerView.
 * onCreate reads the title and type extras, wires the list and the back button, logs the screen,
 * then schedules refreshLocations to run 50 ms later. refreshLocations checks the stored user
 * token and the selected account, then sends one request whose endpoint depends on mType.
 * displayData fills the adapter from a list of string maps, and showError replaces the spinner
 * with the error message. Both of them post their view changes to the main thread, so they can be
 * called from another thread.
 */
package com.fentalor.iconosquare.app.statistics.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewFansLocationAdapter;
import com.fentalor.iconosquare.library.callbacks.StatsFacebookCitiesCallback;
import com.fentalor.iconosquare.library.callbacks.StatsFacebookCountriesCallback;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.User;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.manager.LinearLayoutManagerWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationRecyclerActivity extends GenericActivity {

    /**
     * Values accepted in the "type" extra. mType starts as TYPE_COUNTRIES, and any other non-empty
     * value also ends up on the countries request through the switch's default branch.
     */
    public static final String TYPE_COUNTRIES = "countries";
    public static final String TYPE_CITIES = "cities";

    LinearLayoutManagerWrapper mLlm;
    ProgressBar mProgressBar;

    RecyclerView mRecyclerView;
    TextViewCustom mTitle;

    RecyclerViewFansLocationAdapter mAdapter;
    /**
     * Holds the last list passed to displayData. Each call replaces it rather than appending to
     * it.
     */
    ArrayList<Map<String, String>> mDataset;

    private String mType = TYPE_COUNTRIES;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_recycler);

        IconosquareApplication.from(this);

        mProgressBar = findViewById(R.id.loading);
        mRecyclerView = findViewById(R.id.recycler_media);
        mTitle = findViewById(R.id.title);

        Intent intent = getIntent();
        // An absent or empty extra leaves the layout's own title text in place.
        if (intent.hasExtra("title") && !intent.getStringExtra("title").equals("")) {
            mTitle.setText(intent.getStringExtra("title"));
        }

        // Example: type "cities" selects the cities endpoint, while "regions" is stored but still
        // runs the countries request.
        if (intent.hasExtra("type") && !intent.getStringExtra("type").equals("")) {
            mType = intent.getStringExtra("type");
        }

        mLlm = new LinearLayoutManagerWrapper(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLlm);

        mDataset = new ArrayList<>();
        // The adapter starts with no rows, and rows arrive only through displayData's setDataset.
        mAdapter = new RecyclerViewFansLocationAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        //Insérer un peu d'attente avant le lancement du 1er chargement
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the thread that created the Handler, here the main thread, about 50 ms
                // after onCreate.
                refreshLocations();
            }
        }, 50);

        findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Tracking
        Tracking.doScreenTracking(LocationRecyclerActivity.this, "facebookLocationRecycler");
        Weblogs weblogs = IconosquareApplication.from(LocationRecyclerActivity.this).getWeblogs();
        // The metadata is null, so only the screen and action names are logged.
        weblogs.addLog(weblogs.createFullLog("facebookLocationRecycler", "openFBLocationRecycler", null));
    }

    /**
     * The token is checked before the account, so a user with no token is logged out even if an
     * account is set. With a token but no account id, the account refresh screen opens and no
     * request is sent.
     */
    public void refreshLocations() {
        IconosquareApplication iconosquareApplication = IconosquareApplication.from(LocationRecyclerActivity.this);
        //Check user is logged
        if (iconosquareApplication.getUser_2() != null && iconosquareApplication.getUser_2().getToken() != null && !iconosquareApplication.getUser_2().getToken().equals("")) {
            //Check user has selected a profile
            if (iconosquareApplication.getCompte() != null && iconosquareApplication.getCompte().getId() != 0) {

                String userToken = iconosquareApplication.getUser_2().getToken();
                Map<String, String> params = new HashMap<>();
                // The account is tested through getId but identified to the server through
                // getIdIco.
                params.put("acc", String.valueOf(iconosquareApplication.getCompte().getIdIco()));
                params.put("tok", userToken);

                // Both branches send the same acc and tok params; only the callback class and the
                // path differ.
                switch (mType) {
                    case TYPE_CITIES:
                        Requester requester = new Requester(new StatsFacebookCitiesCallback(LocationRecyclerActivity.this), LocationRecyclerActivity.this);
                        try {
                            requester.run("stats-facebook/fans/cities", params, userToken);
                        } catch (Exception e) {
                            showError();
                        }
                        break;
                    case TYPE_COUNTRIES:
                    default:
                        requester = new Requester(new StatsFacebookCountriesCallback(LocationRecyclerActivity.this), LocationRecyclerActivity.this);
                        try {
                            requester.run("stats-facebook/fans/countries", params, userToken);
                        } catch (Exception e) {
                            showError();
                        }
                        break;
                }
            } else {
                User.gotoRefreshAccount(LocationRecyclerActivity.this);
            }
        } else {
            //User not logged
            User.logout(LocationRecyclerActivity.this);
        }
    }

    /**
     * Example: a list of 12 maps replaces the adapter's rows and hides the spinner. An empty list
     * shows the error message and leaves the previous adapter rows as they were.
     */
    public void displayData(ArrayList<Map<String, String>> dataset) {
        mDataset = dataset;

        if (mDataset.size() > 0) {
            mAdapter.setDataset(mDataset);

            // setDataset runs on the calling thread, but the notification is posted to the main
            // looper because the RecyclerView must be updated there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The whole dataset is replaced, so every row is refreshed.
                    mAdapter.notifyDataSetChanged();
                }
            });

            // Visibility is read here but changed on the UI thread, so once the spinner is GONE,
            // later calls skip the post.
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            showError();
        }
    }

    /**
     * Callable from any thread, since both view changes are queued with runOnUiThread. Adapter
     * rows are left as they are.
     */
    public void showError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
            }
        });
    }

}
