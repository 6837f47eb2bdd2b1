/*
 * Turns a hashtag top-media response into a list of string maps and hands it to a
 * WidgetHashtagTopMedia or a HashtagMediaRecyclerActivity, depending on the constructor used. Each
 * map holds an id, an image URL, a type, like and comment counts, a video flag and a username.
 * Each item under ok.data.media_list is read field by field with defaults, and items without an id
 * or image URL are skipped. After any HTTP response the list is delivered, even when empty.
 * error() is called on a transport failure, an "error" reply or a body that is not JSON, but it
 * only shows something when the target is the activity.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.hashtag.HashtagMediaRecyclerActivity;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetHashtagTopMedia;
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

public class HashtagTopMediaCallback implements Callback {


    private WidgetHashtagTopMedia widgetHTM;

    private HashtagMediaRecyclerActivity mediaRA;

    private Context mContext;
    private IconosquareApplication app;


    /**
     * Widget target: mediaRA stays null, so error() has no visible effect for this callback.
     */
    public HashtagTopMediaCallback(WidgetHashtagTopMedia wid, Context context) {

        this.widgetHTM = wid;

        this.mContext = context;

        this.app = IconosquareApplication.from(mContext);
    }

    public HashtagTopMediaCallback(HashtagMediaRecyclerActivity activity, Context context) {

        this.mediaRA = activity;

        this.mContext = context;

        this.app = IconosquareApplication.from(mContext);
    }


    @Override
    public void onFailure(Call call, IOException e) {

        Str.Log("Icono Requester - Failure");

        error("An unknown error occured ... please try again later.");

        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // Shared by both branches; it stays empty on a non-2xx response and is still delivered
        // below.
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

            if (jReply != null && jReply.has("error")) {

                JSONObject jError = null;

                try {

                    jError = jReply.getJSONObject("error");

                    // Reached only when "error" is an object with a string "message". Otherwise
                    // the exception is swallowed and no error is shown.
                    error(jError.getString("message"));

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

                e.printStackTrace();

                // A body that is not JSON reports an error here, and the empty list is still
                // delivered further down.
                error("An unknown error occured ... please try again later.");
            } //end try


            if (jReply != null && jReply.has("ok")) {

                JSONArray jData = null;

                try {

                    // Any missing level leaves jData null and the list empty.
                    jData = jReply.getJSONObject("ok").getJSONObject("data").getJSONArray("media_list");

                } catch (JSONException e) {

                } //end try

                if (jData != null && jData.length() > 0) {

                    for (int i = 0; i < jData.length(); i++) {

                        String id = null;
                        // Starts empty, so an item with no usable "u" fails the check below and is
                        // skipped.
                        String url = "";

                        try {

                            id = jData.getJSONObject(i).getString("id");

                        } catch (JSONException e) {

                        } //end try

                        try {

                            // The raw "u" value goes through URL.getFinalURL before it is stored.
                            url = URL.getFinalURL(jData.getJSONObject(i).getString("u"));

                        } catch (JSONException e) {

                        } //end try

                        String fType = "";

                        try {

                            fType = jData.getJSONObject(i).getString("type");

                        } catch (JSONException e) {

                        } //end try

                        String fUsername = "";

                        try {

                            fUsername = jData.getJSONObject(i).getString("username");

                        } catch (JSONException e) {

                        } //end try

                        long fLikes = 0;

                        try {

                            fLikes = jData.getJSONObject(i).getLong("l");

                        } catch (JSONException e) {

                        } //end try

                        long fComments = 0;

                        try {

                            fComments = jData.getJSONObject(i).getLong("c");

                        } catch (JSONException e) {

                        } //end try


                        boolean isVideo = false;

                        try {

                            // An item with no "v" is treated as not a video.
                            isVideo = jData.getJSONObject(i).getBoolean("v");

                        } catch (JSONException e) {
                        } //end try


                        // Only id and a non-empty url are required. A missing type or username
                        // falls back to "", a missing count to 0, and a missing video flag to
                        // false.
                        if (id != null && !url.equals("")) {

                            HashMap<String, String> val = new HashMap<String, String>();

                            val.put("id", id);
                            val.put("url", url);
                            val.put("type", fType);
                            // Counts are stored as strings, and isVideo as "true" or "false".
                            val.put("l", String.valueOf(fLikes));
                            val.put("c", String.valueOf(fComments));
                            val.put("isVideo", String.valueOf(isVideo));
                            val.put("usrn", fUsername);

                            list.add(val);
                        } //end if
                    } //end for
                } //end if
            } //end if
        } //end if

        response.close();


        final List<Map<String, String>> finalList = list;

        // Always reached, even with an empty list after errors. The widget's views are updated
        // on the main looper; the activity is called through runOnUiThread.
        if (widgetHTM != null) {

            // The dataset is assigned on the OkHttp thread before the post, so it is already in
            // place when parseResult runs.
            widgetHTM.setDataset(finalList);

            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {

                    widgetHTM.parseResult();
                }
            });
        } else if (mediaRA != null) {

            mediaRA.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    mediaRA.displayData(finalList);
                }
            });
        } //end if_else
    }


    /**
     * Shows the activity's error view on the UI thread. msg is not passed on, and with a widget
     * target nothing happens.
     */
    private void error(final String msg) {

        if (mediaRA != null) {

            mediaRA.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    mediaRA.showError();
                }
            });
        } //end if
    }

}
