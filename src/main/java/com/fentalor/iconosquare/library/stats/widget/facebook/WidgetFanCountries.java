/*
 * Builds a stats card listing the countries of the account's Facebook fans, with a link to the
 * full list. run resets the card through initView, and when isDataReady holds, getData requests
 * the countries endpoint with a callback holding this widget. Result rows come in through
 * fillView(ArrayList), which shows the list or the error message. The inflated view, RecyclerView
 * and adapter are created once in initView and shared by every later method, so initView has to
 * run first.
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
import com.fentalor.iconosquare.library.callbacks.StatsFacebookCountriesCallback;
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

public class WidgetFanCountries extends WidgetParent implements Widget{

    private RecyclerView mRecyclerView;
    private RecyclerViewFansLocationAdapter    mAdapter;
    private LinearLayoutManagerWrapper         mLlm;
    /**
     * Used for the header text when initView runs and for the title extra when "see full" is
     * tapped, so it must be set before run.
     */
    private String mTitle = "";

    private List<Map<String, String>> mDataset;

    private View widgetView = null;

    public WidgetFanCountries(Context context) {
        super(context);
    }

    @Override
    public View run () {
        // A second run reuses the card and puts it back into the loader state.
        widgetView = initView();
        if (isDataReady()) {
            getData();
        }
        return widgetView;
    }

    @Override
    public View initView() {

        // Inflation and list wiring happen only on the first call; later calls only reset what is
        // visible.
        if (null == widgetView) {
            widgetView = LayoutInflater.from (mContext).inflate (R.layout.stats_view_fr_location, null);
            widgetView.findViewById(R.id.subtitle2).setVisibility(View.VISIBLE);

            mRecyclerView = (RecyclerView) widgetView.findViewById (R.id.recycler_country);

            mLlm = new LinearLayoutManagerWrapper (mContext);

            // Row changes do not resize the RecyclerView itself, so it can avoid full relayouts.
            mRecyclerView.setHasFixedSize (true);
            mRecyclerView.setLayoutManager (mLlm);
            mDataset = new ArrayList<> ();

            mAdapter = new RecyclerViewFansLocationAdapter(mContext);
            mRecyclerView.setAdapter (mAdapter);
        }

        mRecyclerView.setVisibility(View.GONE);
        // Hiding the error message here lets a retry after a failed load start from the loader
        // instead of a stale error.
        widgetView.findViewById(R.id.error_msg).setVisibility(View.GONE);

        widgetView.findViewById(R.id.media_loader).setVisibility(View.VISIBLE);
        widgetView.findViewById(R.id.seefull).setVisibility(View.GONE);
        widgetView.findViewById(R.id.title).setVisibility(View.GONE);
        widgetView.findViewById(R.id.logo_instagram).setVisibility(View.GONE);
        widgetView.findViewById(R.id.logo_facebook).setVisibility(View.VISIBLE);
        ((TextViewCustom)widgetView.findViewById(R.id.mrm_title)).setText(mTitle);

        // Each initView call replaces the listener; mTitle is read when the button is clicked, not
        // when the listener is set.
        widgetView.findViewById (R.id.seefull).setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                Map<String, String> datas = new HashMap<String,String>();
                datas.put("title", mTitle);
                // Tells the full-list screen to show countries; the cities card sends "cities" to
                // the same activity.
                datas.put("type", "countries");
                new Router(mContext).changeActivity (LocationRecyclerActivity.class, datas);
            }
        });


        return widgetView;
    }


    @Override
    public void getData () {

        IconosquareApplication app = IconosquareApplication.from(mContext);

        String token   = app.getUser_2 ().getToken ();
        // The callback keeps a reference to this widget so the response can reach fillView.
        StatsFacebookCountriesCallback callback = new StatsFacebookCountriesCallback (5, WidgetFanCountries.this);

        Map<String, String> headers = new HashMap<String, String> ();
        headers.put ("acc", String.valueOf (app.getCompte ().getIdIco ()));
        headers.put ("tok", token);

        Requester request = new Requester (callback, mContext);
        try {
            // The token is sent both as the "tok" header and as run's own argument.
            request.run ("stats-facebook/fans/countries", headers, token);
        } catch (Exception e) {
            // If starting the request throws, the loader is replaced by the error message straight
            // away, on the calling thread.
            showError ();
        }

    }

    public void showError() {
        widgetView.findViewById(R.id.media_loader).setVisibility(View.GONE);
        widgetView.findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
    }

    public View fillView (ArrayList<Map<String, String>> datasets) {

        mDataset = datasets;
        // A response with zero countries leads to the error message rather than an empty list.
        if (mDataset.size() > 0) {

            ((Activity) mContext).runOnUiThread (new Runnable () {
                @Override
                public void run () {
                    widgetView.findViewById(R.id.media_loader).setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    widgetView.findViewById(R.id.seefull).setVisibility(View.VISIBLE);
                }
            });

            // The adapter gets the new rows on the calling thread; only the change notification is
            // posted to the main looper below.
            mAdapter.setDataset (mDataset);

            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
            );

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
        // Present for the Widget interface; the card's view comes from run or fillView(ArrayList).
        return null;
    }
}
