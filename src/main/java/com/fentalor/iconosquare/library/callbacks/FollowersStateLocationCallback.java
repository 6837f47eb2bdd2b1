/*
 * Turns a follower-location response into a list of country records, sorted by descending share,
 * and hands it to a WidgetFollowerLocation or a FollowersLocationActivity, whichever constructor
 * was used. Each record is a string map: "id" and "cou" both hold the "c" code, and "perc" holds
 * the "n" value. setTop and setMaxInTop must be called before the response is handled if the
 * sorted list should be cut to its first entries. Results reach the target through runOnUiThread.
 * An empty list, a failed call or an error reply leads to error() instead.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.app.Activity;
import android.content.Context;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.statistics.instagram.FollowersLocationActivity;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFollowerLocation;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowersStateLocationCallback implements Callback {


    /**
     * When true, only the first maxInTop entries of the sorted list are delivered.
     */
    private boolean isTop = false;
    private int maxInTop = 5;

    private FollowersLocationActivity mActivity;

    private WidgetFollowerLocation widgetFrLoc;

    private Context mContext;
    private IconosquareApplication app;


    public FollowersStateLocationCallback(FollowersLocationActivity activity) {

        this.mActivity = activity;

        // The activity is also the Context used to look up the application; widgetFrLoc stays
        // null, so delivery goes to the activity.
        this.mContext = activity;

        this.app = IconosquareApplication.from(mContext);
    }

    /**
     * The context must be an Activity, because delivery casts mContext to Activity to reach
     * runOnUiThread; any other Context would throw ClassCastException there.
     */
    public FollowersStateLocationCallback(WidgetFollowerLocation followerLocation, Context context) {

        this.widgetFrLoc = followerLocation;

        this.mContext = context;

        this.app = IconosquareApplication.from(mContext);
    }


    /**
     * Read only inside onResponse, so a change made after the response is handled has no effect on
     * it.
     */
    public void setTop(boolean top) {

        this.isTop = top;
    }

    public void setMaxInTop(int maxInTop) {

        this.maxInTop = maxInTop;
    }

    @Override
    public void onFailure(Call call, IOException e) {

        Str.Log("Icono Requester - Failure");

        this.error();

        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // Used by both branches; on a non-2xx response it stays empty, so the final size check
        // reports an error.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        if (!response.isSuccessful()) {

            String rep = String.valueOf(response.body().string()).trim();

            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : " + rep);

            JSONObject jReply = null;

            try {

                jReply = new JSONObject(rep);
            } catch (JSONException e) {

                e.printStackTrace();
            }

            // The content of the error object is not used; its presence alone triggers error().
            if (jReply != null && jReply.has("error")) {

                JSONObject jError = null;

                try {

                    jError = jReply.getJSONObject("error");

                    error();

                } catch (JSONException e) {

                } //end try
            } //end if
        } else {

            String rep = String.valueOf(response.body().string()).trim();

            Str.Log("Icono Requester - Successful");
            Str.Log("Icono Requester - API respond : " + rep);

            JSONObject jReply = null;

            try {

                jReply = new JSONObject(rep);
            } catch (JSONException e) {

            } //end try


            if (jReply != null && jReply.has("ok")) {

                JSONArray jData = null;

                try {

                    // Only the first element of ok.data is read; its "s" array holds the
                    // per-country records.
                    jData = jReply.getJSONObject("ok").getJSONArray("data").getJSONObject(0).getJSONArray("s");

                } catch (JSONException e) {

                } //end try

                if (jData != null && jData.length() > 0) {

                    for (int i = 0; i < jData.length(); i++) {

                        JSONObject jRecord = null;

                        try {

                            jRecord = jData.getJSONObject(i);

                        } catch (JSONException e) {

                        } //end try

                        if (jRecord != null) {

                            String id = null;

                            try {

                                id = jRecord.getString("c");

                            } catch (JSONException e) {

                            } //end try

                            float pourcent = 0;

                            try {

                                pourcent = (float) jRecord.getDouble("n");

                            } catch (JSONException e) {

                            } //end try

                            // Records with no "c" code are dropped. So are records whose share is
                            // zero or less, which includes a missing "n" that left the value at 0.
                            if (id != null && pourcent > 0) {

                                HashMap<String, String> val = new HashMap<>();

                                val.put("id", id);
                                val.put("cou", id);
                                // Stored as a string, so the comparator has to parse it back with
                                // Float.parseFloat.
                                val.put("perc", String.valueOf(pourcent));

                                list.add(val);
                            } //end if
                        } //end if
                    } //end for


                    if (list.size() > 0) {

                        // Sorts in descending order: shares 12.5, 40.0 and 3.1 end up as 40.0,
                        // 12.5, 3.1.
                        Collections.sort(list, new Comparator<Map<String, String>>() {

                            @Override
                            public int compare(Map<String, String> o1, Map<String, String> o2) {

                                float elemt1 = Float.parseFloat(o1.get("perc"));
                                float elemt2 = Float.parseFloat(o2.get("perc"));

                                if (elemt1 == elemt2)
                                    return 0;
                                else if (elemt1 < elemt2)
                                    return 1;
                                else
                                    return -1;
                            }
                        });

                        if (isTop) {

                            List<Map<String, String>> listTop = new ArrayList<Map<String, String>>();

                            // Running past the end of a short list throws
                            // IndexOutOfBoundsException, which is caught and ends the loop. With 3
                            // entries and maxInTop 5, listTop holds 3.
                            for (int i = 0; i < maxInTop; i++) {

                                try {

                                    if (list.get(i) != null)
                                        listTop.add(list.get(i));
                                    else
                                        break;

                                } catch (Exception e) {
                                    break;
                                } //end try
                            } //end for

                            list = listTop;
                        } //end if_isTop
                    } //end if
                } //end if
            } //end if
        } //end if

        response.close();

        if (list.size() > 0) {

            final List<Map<String, String>> finalCountries = list;

            // The widget is checked first, so if both targets are set only the widget gets the
            // data.
            if (widgetFrLoc != null)
                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // The dataset has to be set before parseResultState reads it; both calls
                        // run together on the UI thread.
                        widgetFrLoc.setDatasetState(finalCountries);

                        widgetFrLoc.parseResultState();
                    }
                });
            else if (mActivity != null)

                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        mActivity.setDatasetState(finalCountries);

                        mActivity.parseResultState();
                    }
                });


        } else this.error();
    }


    /**
     * Uses the same order as delivery: the widget first, then the activity. Nothing here switches
     * threads, so it runs on whichever thread called it.
     */
    private void error() {

        if (widgetFrLoc != null)
            widgetFrLoc.showError();
        else if (mActivity != null)
            mActivity.showError();
    }

}
