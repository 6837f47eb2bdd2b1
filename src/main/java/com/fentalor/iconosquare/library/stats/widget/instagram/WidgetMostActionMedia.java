/*
 * Loads a list of top media of one kind (most liked, most commented and so on) from the remote
 * stats service and shows it in a two-column grid. The constructor wires the recycler view, grid
 * manager and adapter over an empty list. run sends the request through Requester with a
 * MostRecentMediaCallback, which is handed this widget to pass rows back through setDataset and
 * then call parseResult. parseResult gives the rows to the adapter, fades out the progress bar and
 * toggles the empty-list message. The context passed in must be an Activity, because parseResult
 * casts it to one.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewMostRecentMediaAdapter;
import com.fentalor.iconosquare.library.callbacks.MostRecentMediaCallback;
import com.fentalor.iconosquare.library.stats.AsyncWidgetInterface;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.manager.GridLayoutManagerCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetMostActionMedia extends WidgetMost implements AsyncWidgetInterface {

    Context context;

    RecyclerView mRecyclerView;

    GridLayoutManagerCustom mGlm;

    List<Map<String, String>> mDataset;

    RecyclerViewMostRecentMediaAdapter mAdapter;

    ProgressBar mProgressBar;

    String mPeriod;

    String mCodeStat = "Most_liked_media";

    TextViewCustom mNoMediaTV;

    public WidgetMostActionMedia(Context pContext, String mostTYPE, RecyclerView mRV, ProgressBar pPB, String pPeriod, TextViewCustom pNoMediaTV) {
        context = pContext;
        mProgressBar = pPB;

        mRecyclerView = mRV;

        mPeriod = pPeriod;
        mNoMediaTV = pNoMediaTV;

        // Any type not listed falls back to "Most_liked_media" for the request, while the grid
        // manager and adapter still receive the raw type string.
        switch (mostTYPE) {
            case "Most_liked_media":
                mCodeStat = "Most_liked_media";
                break;
            case "Most_commented_on_media":
                mCodeStat = "Most_commented_on_media";
                break;
            case "Most_engaging_media":
                mCodeStat = "Most_engaging_media";
                break;
            case "Most_Love_rate_dated_media":
                mCodeStat = "Most_Love_rate_dated_media";
                break;
            case "Most_Talk_rate_dated_media":
                mCodeStat = "Most_Talk_rate_dated_media";
                break;
            case "Most_viewed_media":
                mCodeStat = "Most_viewed_media";
                break;
            case "Most_saved_media":
                mCodeStat = "Most_saved_media";
                break;
            case "Most_impressions_media":
                mCodeStat = "Most_impressions_media";
                break;
            case "Most_reached_media":
                mCodeStat = "Most_reached_media";
                break;
            default:
                mCodeStat = "Most_liked_media";
                break;
        }

        mGlm = new GridLayoutManagerCustom(context, 2);
        mGlm.setDump(mostTYPE);

        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager(mGlm);

        // The adapter starts on an empty list so the grid can be shown before results arrive.
        mDataset = new ArrayList<Map<String, String>>();
        mAdapter = new RecyclerViewMostRecentMediaAdapter(mDataset, context);
        mAdapter.setActionType(mostTYPE);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void run() {
        buildHTTPQuery();
    }

    @Override
    public void buildHTTPQuery() {
        // The spinner is shown before the request, and parseResult fades it out again.
        mProgressBar.setVisibility(View.VISIBLE);

        IconosquareApplication app = IconosquareApplication.from(context);

        String apiTokenStr = app.getUser_2().getToken();
        Map<String, String> params = new HashMap<String, String>();
        // Competitor queries send the id with its prefix removed; otherwise the current account's
        // id is sent as "acc".
        if (mIsCompetitor) {
            params.put("competitor", String.valueOf(getIdCompteNoPrefix()));
        } else {
            params.put("acc", String.valueOf(app.getCompte().getIdIco()));
        }
        params.put("tok", apiTokenStr);
        // At most six media are requested.
        params.put("limit", "6");
        params.put("codeStat", mCodeStat);
        params.put("period", mPeriod);

        Requester r = new Requester(new MostRecentMediaCallback(this, context), context);
        try {
            r.run("stats/media/list", params, apiTokenStr);
        } catch (Exception e) {
        }

    }

    @Override
    public void parseResult() {
        if (mIsCompetitor) {
            // For a competitor, detail views are hidden, and the adapter gets the competitor's id
            // as looked up in the local database.
            mAdapter.setHideDetail(true);
            mAdapter.setAccount("" + IconosquareApplication.from(context).getDatabase().getCompetitorDAO()
                    .getByIdIco(getIdCompteNoPrefix()).getIdIco());
        }
        // setDataset only replaces the list reference, so the adapter must be given the new list
        // before the refresh below.
        mAdapter.setDataset(mDataset);
        // notifyDataSetChanged is posted to the main looper so the view update runs on the UI
        // thread, whichever thread parseResult runs on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
        // The fade runs only while the spinner is visible. The spinner is set to GONE once the
        // alpha animation ends, so it stops taking layout space.
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The no-media message is shown only when the returned list is empty.
                if (mDataset.size() == 0) {
                    mNoMediaTV.setVisibility(View.VISIBLE);
                } else {
                    mNoMediaTV.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setDataset(List<Map<String, String>> pDataset) {
        mDataset = pDataset;
    }

}
