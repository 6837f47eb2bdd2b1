/*
 * Shows a two-column grid of Facebook media for one statistic code, with a loader, an error
 * message and a link to a full list. run builds or resets the view through initView and, when
 * WidgetParent's data-ready flag is set, sends a request through getData carrying the code, limit,
 * period and either the user's account or a competitor id. fillView(List) then reveals the grid
 * and appends the items to the adapter, while showError swaps the loader for the error message.
 * Both use widgetView, so initView must have run first, and both cast the context to Activity.
 */
package com.fentalor.iconosquare.library.stats.widget.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.statistics.facebook.MediaRecyclerActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewTopMediaAdapter;
import com.fentalor.iconosquare.library.callbacks.MostRecentMediaFacebookCallback;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.Widget;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetParent;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.manager.GridLayoutManagerCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetTopMedia extends WidgetParent implements Widget {

    private RecyclerViewTopMediaAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private GridLayoutManagerCustom mGlm;

    private List<Map<String, String>> mDataset;
    private String mTitle = "";
    /**
     * Default code for the one-argument constructor; sent as codeStat in the request and as code
     * to the full list.
     */
    private String mCodeStats = "Most_recent_media";
    /**
     * Goes straight into the request's limit parameter, so it is kept as a string.
     */
    private String mLimit = "6";
    /**
     * Built once by initView and reused; null until initView first runs.
     */
    private View widgetView = null;

    public WidgetTopMedia(Context context) {
        super(context);
    }

    public WidgetTopMedia(Context context, String codeStat) {
        super(context);
        mCodeStats = codeStat;
        // Highest_reach_media is replaced here, so both the request and the full list use
        // Most_reach_media. A null code throws at this call.
        if (mCodeStats.equals("Highest_reach_media")) mCodeStats = "Most_reach_media";
    }

    @Override
    public View run() {
        widgetView = initView();
        // Without the ready flag the view comes back still in its loading state and no request is
        // sent.
        if (isDataReady()) this.getData();
        return widgetView;
    }

    @Override
    public View initView() {
        // Inflation and grid setup happen once; later calls skip to the reset below and keep the
        // adapter with the items it already has.
        if (widgetView == null) {
            widgetView = LayoutInflater.from(mContext).inflate(R.layout.stats_view_most_recent, null);

            widgetView.findViewById(R.id.logo_instagram).setVisibility(View.GONE);
            widgetView.findViewById(R.id.logo_facebook).setVisibility(View.VISIBLE);
            mRecyclerView = (RecyclerView) widgetView.findViewById(R.id.recycler_media);
            mGlm = new GridLayoutManagerCustom(mContext, 2);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(mGlm);
            mRecyclerView.setFocusableInTouchMode(false);

            mDataset = new ArrayList<>();
            mAdapter = new RecyclerViewTopMediaAdapter(mDataset, mContext);

            mRecyclerView.setAdapter(mAdapter);
        }

        // Each call puts the widget back into its loading state: loader shown, and error, grid and
        // full-list link hidden.
        widgetView.findViewById(R.id.media_loader).setVisibility(View.VISIBLE);
        if (widgetView.findViewById(R.id.error_msg) != null) widgetView.findViewById(R.id.error_msg).setVisibility(View.GONE);
        widgetView.findViewById(R.id.recycler_media).setVisibility(View.GONE);
        widgetView.findViewById(R.id.mostrecent_seefull).setVisibility(View.GONE);
        ((TextViewCustom) widgetView.findViewById(R.id.mrm_title)).setText(mTitle);
        // Each call replaces the previous listener. The listener reads the title, code, period and
        // competitor fields when clicked, so setter calls made after this still take effect.
        widgetView.findViewById(R.id.mostrecent_seefull).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> datas = new HashMap<>();
                datas.put("title", mTitle);
                datas.put("code", mCodeStats);
                datas.put("period", getPeriod());
                // The full list gets the stored account id as it is, while getData sends the id
                // with its prefix removed.
                if (mIsCompetitor) {
                    datas.put("isCompetitor", "1");
                    datas.put("idCompte", String.valueOf(mIdCompte));
                }
                new Router(mContext).changeActivity(MediaRecyclerActivity.class, datas);
            }
        });

        return widgetView;
    }

    @Override
    public void getData() {
        IconosquareApplication app = IconosquareApplication.from(mContext);

        // getUser_2 must return a user, or this line throws before any request is built.
        String user_token = app.getUser_2().getToken();

        Map<String, String> data = new HashMap<>();
        // A competitor is sent by its id without the prefix; otherwise the current account's
        // getIdIco value is sent as acc.
        if (mIsCompetitor) {
            data.put("competitor", String.valueOf(getIdCompteNoPrefix()));
        }
        else data.put("acc", String.valueOf(app.getCompte().getIdIco()));
        data.put("tok", user_token);
        data.put("limit", mLimit);
        // Always asks from the first item; nothing here pages further.
        data.put("start", "0");
        data.put("codeStat", mCodeStats);
        // If setPeriod was never called, the period is null, which HashMap accepts as a value.
        data.put("period", getPeriod());

        MostRecentMediaFacebookCallback callback = new MostRecentMediaFacebookCallback(this, mContext);
        Requester rqt = new Requester(callback, mContext);
        // Only an exception thrown by run itself leads to showError here.
        try {
            rqt.run("stats-facebook/media/list", data, user_token);
        }
        catch (Exception e) {
            showError();
        }
    }

    /**
     * Callable from any thread, since the view changes run on the UI thread; mContext must be an
     * Activity or the cast throws ClassCastException.
     */
    public void showError() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null checks let layouts without a loader or an error view pass without a
                // crash.
                if (widgetView.findViewById(R.id.media_loader) != null) widgetView.findViewById(R.id.media_loader).setVisibility(View.GONE);
                if (widgetView.findViewById(R.id.error_msg) != null) widgetView.findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
            }
        });
    }

    public View fillView(List<Map<String, String>> dataset) {
        // Reassigning this field does not change the list the adapter was built with, so the items
        // reach it through addToDataset below.
        mDataset = dataset;

        // An empty list is handled like a failure and shows the error message; a null list throws
        // here.
        if (mDataset.size() > 0) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    widgetView.findViewById(R.id.media_loader).setVisibility(View.GONE);
                    widgetView.findViewById(R.id.recycler_media).setVisibility(View.VISIBLE);
                    widgetView.findViewById(R.id.mostrecent_seefull).setVisibility(View.VISIBLE);
                }
            });

            final List<Map<String, String>> items = mDataset;

            Handler handler = new Handler(Looper.getMainLooper());
            // Posted to the main looper so the adapter is updated and notified on the UI thread.
            handler.post(new Runnable() {
                public void run() {
                    // New items go after those already present, so each call adds rather than
                    // replaces: with 6 items shown and 6 new ones, positions 6 to 11 are reported
                    // as inserted.
                    int start = mAdapter.getDatasetCount();
                    mAdapter.addToDataset(items);
                    mAdapter.notifyItemRangeInserted(start, items.size());
                }
            });
        }
        else showError();

        // Returned at once, before the posted view and adapter updates have run.
        return widgetView;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setLimit(String limit) {
        mLimit = limit;
    }

    /**
     * Meets the Widget contract but always returns null; the filling is done by fillView(List).
     */
    @Override
    public View fillView() {
        return null;
    }
 }
