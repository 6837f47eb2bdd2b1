/*
 * Reads followers-online counts from an OkHttp response and passes them to the widget as a map
 * keyed by converted time strings. The JSON object under ok.data.followersOnline is walked key by
 * key. Parse errors at any level are swallowed, so every onResponse call ends with fillView,
 * possibly with an empty map. A transport failure only reaches showError, and fillView is not
 * called.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;

import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetFansOnline;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFollowersOnline;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowersOnlineFacebookCallback implements Callback {


    private WidgetFollowersOnline mWidget;
    private Context mContext;

    /**
     * Created once in the constructor and only ever added to, so a callback reused for a second
     * request would keep the first request's entries.
     */
    HashMap<String, Long> mDataset;


    public FollowersOnlineFacebookCallback(WidgetFollowersOnline widget, Context context) {

        this.mWidget = widget;
        this.mContext = context;

        this.mDataset = new HashMap<String, Long>();
    }

    @Override
    public void onFailure(Call call, IOException e) {

        showError();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        if (!response.isSuccessful()) {

            this.showError();
        } else {

            // Reads the whole body at once; an OkHttp body can be read only once.
            String rep = String.valueOf(response.body().string()).trim();

            Str.Log("Icono Requester - Successful");
            Str.Log("Icono Requester - API respond : " + rep);

            JSONObject jReply = null;

            JSONObject jData = null;

            try {

                jReply = new JSONObject(rep);
            } catch (JSONException e) {}

            if (jReply != null && jReply.has("ok")) {

                try {
                    // Any missing level (ok, data or followersOnline) or a wrong type leaves jData
                    // null, and the loop below is skipped.
                    jData = jReply.getJSONObject("ok").getJSONObject("data").getJSONObject("followersOnline");
                } catch (JSONException e) {}

                if (jData != null && jData.length() > 0) {

                    Iterator<String> keys = jData.keys();

                    while (keys.hasNext()) {

                        String key = keys.next();
                        // A key whose value is not a number is kept with a count of 0 rather than
                        // dropped.
                        long value = 0;

                        try {
                            value = jData.getLong(key);
                        } catch (JSONException e) {}

                        // If two source keys convert to the same string, the later one in
                        // iteration order overwrites the earlier.
                        mDataset.put(WidgetFansOnline.convertOriginalDateToBestTimeDate(key), value);
                    }
                }
            }
        }

        // The map is handed over on the OkHttp callback thread; nothing here switches to the UI
        // thread.
        response.close();

        mWidget.fillView(mDataset);
    }

    private void showError(){

    }
}
