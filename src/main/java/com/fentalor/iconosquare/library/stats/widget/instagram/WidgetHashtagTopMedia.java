/*
 * Fetches a hashtag's top media from the server and shows them in a two-column grid. run sends the
 * request through Requester with a HashtagTopMediaCallback bound to this widget. Results reach the
 * grid through setDataset followed by parseResult, which gives the stored list to the adapter and
 * fades out the loader. The constructor reduces the period string to one of two server codes.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewMostRecentMediaAdapter;
import com.fentalor.iconosquare.library.callbacks.HashtagTopMediaCallback;
import com.fentalor.iconosquare.library.stats.AsyncWidgetInterface;
import com.fentalor.iconosquare.library.utils.Requester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetHashtagTopMedia extends WidgetMost implements AsyncWidgetInterface {

    GridLayoutManager mGlm;
    long mIdHash = 0;
    RecyclerView mRecyclerView;
    ProgressBar mProgressBar;
    RecyclerViewMostRecentMediaAdapter mAdapter;
    List<Map<String, String>> mDataset;
    Context context;
    String mPeriod = "M";

    public WidgetHashtagTopMedia(Context context, RecyclerView rc, ProgressBar pb, long idHash, String period) {
        this.context = context;
        this.mProgressBar = pb;
        this.mRecyclerView = rc;
        this.mIdHash = idHash;
        // Only "lastmonth" maps to "LM"; any other value falls back to "M". A null period throws,
        // as any switch on a null String does.
        switch (period) {
            case "lastmonth":
                mPeriod = "LM";
                break;
            default:
                mPeriod = "M";
                break;
        }
        // Two columns per row in the media grid.
        mGlm = new GridLayoutManager(context, 2);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mGlm);
        mDataset = new ArrayList<>();
        mAdapter = new RecyclerViewMostRecentMediaAdapter(mDataset, context);
        mAdapter.setHideDetail(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void run() {
        buildHTTPQuery();
    }

    @Override
    public void buildHTTPQuery() {
        // Alpha is reset to 1 because parseResult leaves the loader faded to 0, which would keep
        // it invisible on a later run.
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setAlpha(1f);
        IconosquareApplication app = IconosquareApplication.from(context);
        String tok = app.getUser_2().getToken();
        // Request parameters are the account id, token, hashtag id, a limit of six media and the
        // period code.
        Map<String, String> mData = new HashMap<>();
        mData.put("acc", String.valueOf(app.getCompte().getIdIco()));
        mData.put("tok", tok);
        mData.put("hashtag", String.valueOf(mIdHash));
        mData.put("limit", "6");
        mData.put("period", mPeriod);

        Requester r = new Requester(new HashtagTopMediaCallback(this, context), context);
        // If the request throws, the loader is hidden here; otherwise it is hidden in parseResult.
        try {
            r.run("stats/hashtag/list", mData, tok);
        } catch (Exception ignored) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void parseResult() {
        // Shows whatever list setDataset last stored, so setDataset must be called before this for
        // new results to appear.
        mAdapter.setDataset(mDataset);
        mAdapter.notifyDataSetChanged();
        // The fade runs only while the loader is visible, for example not after the failed-request
        // path has already hidden it; the view is set to GONE once the fade ends.
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void setDataset(List<Map<String, String>> dataset) {
        // Only stores the list; nothing is redrawn until parseResult runs.
        mDataset = dataset;
    }
}
