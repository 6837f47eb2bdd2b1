/*
 * Turns a reply listing recent stories into a list of string maps for either a WidgetMost or a
 * StoriesRecyclerActivity, whichever the constructor set. onResponse reads the "ok" → "data"
 * array, keeps each story that has a url and converts every metric to text under its own key. It
 * then closes the response and delivers the list: to the widget through setDataset and a
 * parseResult posted 100 ms later on the main looper, or to the activity through displayData on
 * its UI thread. Errors, from onFailure or from a non-2xx reply, reach only the activity, through
 * error.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.statistics.instagram.StoriesRecyclerActivity;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetMost;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MostRecentStoriesCallback implements Callback {

    private IconosquareApplication app;

    /**
     * Each constructor fills one of these targets and leaves the other null; onResponse checks the
     * widget first.
     */
    private WidgetMost widgetMRM;
    private StoriesRecyclerActivity mediaRA;

    private Context mContext;

    public MostRecentStoriesCallback(WidgetMost wMRM, Context context){
        this.widgetMRM = wMRM;
        this.mContext = context;
        this.app = IconosquareApplication.from(mContext);
    }

    public MostRecentStoriesCallback(StoriesRecyclerActivity mRA, Context context){
        this.mediaRA = mRA;
        this.mContext = context;
        this.app = IconosquareApplication.from(mContext);
    }

    /**
     * Runs when the call cannot complete. It logs, shows the activity's error view through error
     * and prints the stack trace.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Str.Log("Icono Requester - Failure");

        error("An unknown error occured ... please try again later.");

        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final List<Map<String, String>> medias = new ArrayList<>();

        // After handling a non-2xx reply the method does not return. It still closes the response
        // and hands an empty list to the target, so an activity sees showError and then
        // displayData with no items, queued in that order.
        if (!response.isSuccessful()) {

            String result = String.valueOf(response.body().string()).trim();

            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : " + result);

            JSONObject object = null;
            try {
                object = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A body of the form {"error":{"message":...}} triggers error. If "error" exists but
            // its message cannot be read, the generic text is used instead. A body that has no
            // "error" key, or that is not JSON, triggers nothing.
            if (object != null && object.has("error")) {
                try {
                    error(object.getJSONObject("error").getString("message"));
                } catch (JSONException e) {
                    error("An unknown error occured ... please try again later.");
                }
            }

        }
        else {

            String result = String.valueOf(response.body().string()).trim();

            Str.Log("Icono Requester - Successful");
            Str.Log("Icono Requester - API respond : " + result);

            JSONObject object = null;
            try {
                object = new JSONObject(result);
            } catch (JSONException e) {}

            if (object != null && object.has("ok")) {

                JSONArray tmpJArray = null;

                try {
                    tmpJArray = object.getJSONObject("ok").getJSONArray("data");
                } catch (JSONException e) {}

                // Every field below is read in its own try, so a missing or wrongly typed key
                // falls back to its default without affecting the other fields.
                if (tmpJArray != null && tmpJArray.length() > 0) {

                    for (int i=0; i < tmpJArray.length(); i++) {

                        String url = "";
                        try {
                            // The story url is used exactly as received, with no rewriting.
                            url = tmpJArray.getJSONObject(i).getString("url");
                        }
                        catch (JSONException e) {}

                        // type defaults to "img" rather than an empty string when absent.
                        String type = "img";
                        try {
                            type = tmpJArray.getJSONObject(i).getString("type");
                        } catch (JSONException e) {}

                        String date = "";
                        try {
                            date = tmpJArray.getJSONObject(i).getString("created_time");
                        } catch (JSONException e) {
                            // When created_time is missing, the empty string plus
                            // Date.getCurrentTimestamp() stores the current timestamp as text.
                            date += Date.getCurrentTimestamp();
                        }

                        long impr = 0;
                        try {
                            impr = tmpJArray.getJSONObject(i).getLong("impressions");
                        } catch (JSONException e) {}

                        long comp = 0;
                        try {
                            comp = tmpJArray.getJSONObject(i).getLong("completions");
                        } catch (JSONException e) {}

                        long reach = 0;
                        try {
                            reach = tmpJArray.getJSONObject(i).getLong("reach");
                        } catch (JSONException e) {}

                        // avg_impression is read as a double, so 1.5 is stored as "1.5" and a
                        // missing value as "0.0".
                        double avgImpr = 0.0;
                        try {
                            avgImpr = tmpJArray.getJSONObject(i).getDouble("avg_impression");
                        } catch (JSONException e) {}

                        long tapsBack = 0;
                        try {
                            tapsBack = tmpJArray.getJSONObject(i).getLong("taps_back");
                        } catch (JSONException e) {}

                        long tapsForward = 0;
                        try {
                            tapsForward = tmpJArray.getJSONObject(i).getLong("taps_forward");
                        } catch (JSONException e) {}

                        long exits = 0;
                        try {
                            exits = tmpJArray.getJSONObject(i).getLong("exits");
                        } catch (JSONException e) {}

                        long replies = 0;
                        try {
                            replies = tmpJArray.getJSONObject(i).getLong("replies");
                        } catch (JSONException e) {}

                        // completion_rate is stored as received, while reach_rate and exit_rate
                        // below go through Number.round with an argument of 2 before storage.
                        double completionRate = 0.0;
                        try {
                            completionRate = tmpJArray.getJSONObject(i).getDouble("completion_rate");
                        } catch (JSONException e) {}

                        double reachRate = 0.0;
                        try {
                            reachRate = com.fentalor.iconosquare.library.utils.Number.round(tmpJArray.getJSONObject(i).getDouble("reach_rate"), 2);
                        } catch (JSONException e) {}

                        double exitRate = 0.0;
                        try {
                            exitRate = com.fentalor.iconosquare.library.utils.Number.round(tmpJArray.getJSONObject(i).getDouble("exit_rate"), 2);
                        } catch (JSONException e) {}

                        String thumbnail = "";
                        try {
                            thumbnail = tmpJArray.getJSONObject(i).getString("thumbnail");
                        } catch (JSONException e) {}

                        // Only the url decides whether a story is kept; there is no id check here.
                        if (!url.equals("")) {

                            // Map keys differ from the JSON names (impressions → "impr",
                            // completions → "comp", avg_impression → "avgImpr", reach_rate →
                            // "reachRate", taps_back → "tapsBack" and so on), so consumers must
                            // read these keys.
                            Map<String, String> map = new HashMap<>();
                            map.put("url", url);
                            map.put("type", type);
                            map.put("created_time", date);
                            map.put("impr", String.valueOf(impr));
                            map.put("comp", String.valueOf(comp));
                            map.put("reach", String.valueOf(reach));
                            map.put("reachRate", String.valueOf(reachRate));
                            map.put("avgImpr", String.valueOf(avgImpr));
                            map.put("tapsBack", String.valueOf(tapsBack));
                            map.put("tapsForward", String.valueOf(tapsForward));
                            map.put("exits", String.valueOf(exits));
                            map.put("replies", String.valueOf(replies));
                            map.put("completionRate", String.valueOf(completionRate));
                            map.put("exitRate", String.valueOf(exitRate));
                            map.put("thumbnail", thumbnail);

                            medias.add(map);
                        }
                    }
                }
            }
        }

        response.close();

        if (widgetMRM != null) {
            widgetMRM.setDataset(medias);

            // setDataset runs on the callback's thread. parseResult is then posted to the main
            // thread 100 ms later, using the Context's main looper or, if that is null, the
            // process main looper.
            Looper threadLooper = mContext.getMainLooper();
            if (threadLooper == null) {
                threadLooper = Looper.getMainLooper();
            }
            Handler handler = new Handler(threadLooper);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    widgetMRM.parseResult();
                }
            }, 100);
        }
        else {
            if (mediaRA != null) {
                mediaRA.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mediaRA.displayData(medias);
                    }
                });
            }
        }
    }

    /**
     * The message argument is not forwarded: the activity only shows its error view on its UI
     * thread, and a widget target is left unchanged.
     */
    private void error(String message) {

        if (mediaRA != null) {
            mediaRA.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mediaRA.showError();
                }
            });
        }
    }
}
