/*
 * Turns the server's reply to a recent-media request into a list of string maps and hands it to
 * one of two screens. The constructor used decides the target, a WidgetMost or a
 * MediaRecyclerActivity, and leaves the other null. onResponse builds the list from the "ok" →
 * "data" array, closes the response and then delivers the list: to the widget through setDataset
 * plus a delayed parseResult on the main looper, or to the activity through displayData on its UI
 * thread. Failures reach only the activity, through error.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.statistics.instagram.MediaRecyclerActivity;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetMost;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.utils.URL;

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

public class MostRecentMediaCallback implements Callback {

    private IconosquareApplication app;

    /**
     * Each constructor sets one of these two targets; onResponse checks the widget first and only
     * tries the activity when the widget is null.
     */
    private WidgetMost widgetMRM;
    private MediaRecyclerActivity mediaRA;

    private Context mContext;

    public MostRecentMediaCallback(WidgetMost wMRM, Context context){
        this.widgetMRM = wMRM;
        this.mContext = context;
        this.app = IconosquareApplication.from(mContext);
    }

    public MostRecentMediaCallback(MediaRecyclerActivity mRA, Context context){
        this.mediaRA = mRA;
        this.mContext = context;
        this.app = IconosquareApplication.from(mContext);
    }

    /**
     * Runs when the call could not complete. It logs the failure, asks error to show the
     * activity's error view and prints the stack trace; a widget target receives nothing.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Str.Log("Icono Requester - Failure");

        error("An unknown error occured ... please try again later.");

        e.printStackTrace();
    }

    /**
     * A non-2xx reply does not return early. The method still closes the response and delivers
     * medias, which is then empty, so an activity first gets showError (when the body has an error
     * message) and then displayData with no items. Both are queued to the UI thread in that order.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final List<Map<String, String>> medias = new ArrayList<>();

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
            // Only a body shaped like {"error":{"message":...}} reaches error. A non-JSON body or
            // any other shape causes no error call, and a missing message is silently ignored.
            if (object != null && object.has("error")) {
                try {
                    error(object.getJSONObject("error").getString("message"));
                } catch (JSONException e) {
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

            // The expected shape is {"ok":{"data":[...]}}. A missing "ok" or "data", or an empty
            // array, leaves medias empty.
            if (object != null && object.has("ok")) {

                JSONArray tmpJArray = null;

                try {
                    tmpJArray = object.getJSONObject("ok").getJSONArray("data");
                } catch (JSONException e) {}

                if (tmpJArray != null && tmpJArray.length() > 0) {

                    // Each field is read in its own try, so a missing or wrongly typed key only
                    // falls back to its default (id null, url and type empty, counts 0, isVideo
                    // false).
                    for (int i=0; i < tmpJArray.length(); i++) {

                        String id = null;
                        try {
                            id = tmpJArray.getJSONObject(i).getString("id");
                        } catch (JSONException e) {}

                        String url = "";
                        try {
                            url = URL.getFinalURL(tmpJArray.getJSONObject(i).getString("u"));
                        } catch (JSONException e) {}

                        String type = "";
                        try {
                            type = tmpJArray.getJSONObject(i).getString("type");
                        } catch (JSONException e) {}

                        Long likes = Long.valueOf(0);
                        try {
                            likes = tmpJArray.getJSONObject(i).getLong("l");
                        } catch (JSONException e) {}

                        Long comments = Long.valueOf(0);
                        try {
                            comments = tmpJArray.getJSONObject(i).getLong("c");
                        } catch (JSONException e) {}

                        Long reach = Long.valueOf(0);
                        try {
                            reach = tmpJArray.getJSONObject(i).getLong("rea");
                        } catch (JSONException e) {}

                        boolean isVideo = false;
                        try {
                            isVideo = tmpJArray.getJSONObject(i).getBoolean("v");
                        } catch (JSONException e) {}

                        // Items with no id or no url are skipped. An item holding only "id" and
                        // "u" is still kept, with type "", l, c and r "0", and isVideo "false".
                        if (id != null && !url.equals("") ) {

                            Map<String, String> map = new HashMap<>();
                            map.put("id", id);
                            map.put("url", url);
                            map.put("type", type);
                            // Counts are stored as strings, so 42 likes becomes "42", and isVideo
                            // as "true" or "false".
                            map.put("l", String.valueOf(likes));
                            map.put("c", String.valueOf(comments));
                            // The "rea" reach count is stored under the key "r".
                            map.put("r", String.valueOf(reach));
                            map.put("isVideo", String.valueOf(isVideo));

                            medias.add(map);
                        }
                    }
                }
            }
        }

        response.close();

        if (widgetMRM != null) {
            widgetMRM.setDataset(medias);

            // setDataset runs on the callback's thread, and parseResult is posted to the main
            // thread 100 ms later. The Context's main looper is used, or the process main looper
            // if that returns null.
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
     * The message text is not passed on: the activity only shows its error view on its UI thread,
     * and nothing happens for a widget target.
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
