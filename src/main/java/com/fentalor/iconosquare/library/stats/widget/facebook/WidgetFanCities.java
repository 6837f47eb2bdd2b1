/*
 * Builds a stats card that lists the cities of the account's Facebook fans and links to a full
 * list. run resets the card to its loading state through initView, and once isDataReady holds,
 * getData starts a request to the cities endpoint with a callback that holds this widget.
 * fillView(ArrayList) takes the result rows and shows either the list or the error message,
 * switching to the UI thread for view changes. The view, list and adapter are created once in
 * initView and reused, so initView must run before getData, showError or fillView touch them.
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
import com.fentalor.iconosquare.app.statistics.facebook.LocationRecyclerActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewFansLocationAdapter;
import com.fentalor.iconosquare.library.callbacks.StatsFacebookCitiesCallback;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.Widget;
import com.fentalor.iconosquare.library.stats.widget.facebook.parent.WidgetParent;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.manager.LinearLayoutManagerWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetFanCities extends WidgetParent implements Widget{

    private RecyclerView mRecyclerView;
    private RecyclerViewFansLocationAdapter    mAdapter;
    private LinearLayoutManagerWrapper         mLlm;
    /**
     * Read when initView builds the card and again when "see full" is tapped, so setTitle has to
     * come before run for the header to show it.
     */
    private String mTitle = "";

    private List<Map<String, String>> mDataset;

    private View widgetView = null;

    public WidgetFanCities(Context context) {
        super(context);
    }

    @Override
    public View run () {
        // Calling run again reuses the inflated card but puts it back into the loader state before
        // new data arrives.
        widgetView = initView();
        if (isDataReady()) {
            getData();
        }
        return widgetView;
    }

    @Override
    public View initView() {

        // Only the first call inflates and wires the list; later calls skip straight to resetting
        // visibility.
        if (null == widgetView) {
            widgetView = LayoutInflater.from (mContext).inflate (R.layout.stats_view_fr_location, null);
            widgetView.findViewById(R.id.subtitle2).setVisibility(View.VISIBLE);

            mRecyclerView = (RecyclerView) widgetView.findViewById (R.id.recycler_country);

            mLlm = new LinearLayoutManagerWrapper (mContext);

            // Rows never change the list's own size, so the RecyclerView can skip a relayout when
            // the adapter reports changes.
            mRecyclerView.setHasFixedSize (true);
            mRecyclerView.setLayoutManager (mLlm);
            mDataset = new ArrayList<> ();

            mAdapter = new RecyclerViewFansLocationAdapter(mContext);
            mRecyclerView.setAdapter (mAdapter);
        }

        // The list and "see full" stay hidden behind the loader until fillView gets a non-empty
        // result.
        mRecyclerView.setVisibility(View.GONE);

        widgetView.findViewById(R.id.media_loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.seefull).setVisibility(View.GONE);
        widgetView.findViewById(R.id.title).setVisibility(View.GONE);
        widgetView.findViewById(R.id.logo_instagram).setVisibility(View.GONE);
        widgetView.findViewById(R.id.logo_facebook).setVisibility(View.VISIBLE);

        ((TextViewCustom)widgetView.findViewById(R.id.mrm_title)).setText(mTitle);


        // setOnClickListener replaces the previous listener, so repeated initView calls leave a
        // single handler; mTitle is read at click time, so a later setTitle is picked up.
        widgetView.findViewById (R.id.seefull).setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                Map<String, String> datas = new HashMap<String,String>();
                datas.put("title", mTitle);
                // The "type" value tells the full-list screen which location list to load; the
                // countries card sends "countries" to the same activity.
                datas.put("type", "cities");
                new Router(mContext).changeActivity (LocationRecyclerActivity.class, datas);
            }
        });


        return widgetView;
    }


    @Override
    public void getData () {

        IconosquareApplication app = IconosquareApplication.from(mContext);

        String token   = app.getUser_2 ().getToken ();
        // The callback keeps a reference to this widget, which is how the response comes back
        // here.
        StatsFacebookCitiesCallback callback = new StatsFacebookCitiesCallback (5, WidgetFanCities.this);

        Map<String, String> headers = new HashMap<String, String> ();
        // The account id and token go in headers, and the token is also passed to run as its own
        // argument.
        headers.put ("acc", String.valueOf (app.getCompte ().getIdIco ()));
        headers.put ("tok", token);

        Requester request = new Requester (callback, mContext);
        try {
            request.run ("stats-facebook/fans/cities", headers, token);
        } catch (Exception e) {
            // Here showError runs on the calling thread rather than through runOnUiThread as in
            // fillView.
            showError ();
        }

    }

    public void showError() {
        widgetView.findViewById(R.id.media_loader).setVisibility(View.GONE);
        widgetView.findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
    }

    public View fillView (ArrayList<Map<String, String>> datasets) {

        mDataset = datasets;
        // An empty result shows the error message instead of an empty RecyclerView; for example, a
        // response with zero cities hides the loader and shows error_msg.
        if (mDataset.size() > 0) {

            ((Activity) mContext).runOnUiThread (new Runnable () {
                @Override
                public void run () {
                    widgetView.findViewById(R.id.media_loader).setVisibility(View.GONE);
                    widgetView.findViewById(R.id.error_msg).setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    widgetView.findViewById(R.id.seefull).setVisibility(View.VISIBLE);
                }
            });

            // Posting to the main looper keeps the dataset swap and adapter notification on the UI
            // thread. From a background caller it queues behind the visibility change above.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setDataset (datasets);
                    mAdapter.notifyDataSetChanged();
                }
            });

        } else {

            ((Activity) mContext).runOnUiThread (new Runnable () {
                @Override
                public void run () {
                    showError ();
                }
            });

        }

        return  widgetView;

    }

    public void setTitle (String title) {
        mTitle = title;
    }

    @Override
    public View fillView () {
        // Satisfies the Widget interface; this card returns its view from run and
        // fillView(ArrayList) instead.
        return null;
    }
}
