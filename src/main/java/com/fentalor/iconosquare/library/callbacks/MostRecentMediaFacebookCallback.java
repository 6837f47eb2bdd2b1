/*
 * Parses a recent-media reply for the Facebook statistics screens into a list of maps. The list
 * goes to a WidgetTopMedia through fillView or to a MediaRecyclerActivity through displayData,
 * whichever the constructor set. Each item's four counters are packed into one "&&"-joined stats
 * string whose positions match the REACTION_INDEX constants. Transport failures and non-2xx
 * replies call showError on the set target; a non-2xx reply is then also followed by delivery of
 * an empty list. All target calls happen directly on the thread that invokes the callback.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.statistics.facebook.MediaRecyclerActivity;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetTopMedia;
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

public class MostRecentMediaFacebookCallback implements Callback {

    /**
     * These indices match the positions in the stats string once it is split on "&&": clicks at 0
     * (the default value of REACTION_INDEX_CLICKS), reactions at 1, reach at 2 and views at 3.
     */
    public static int REACTION_INDEX_REACTIONS = 1;
    public static int REACTION_INDEX_REACHED = 2;
    public static int REACTION_INDEX_VIEWS = 3;
    public static int REACTION_INDEX_CLICKS;

    private IconosquareApplication app;

    private WidgetTopMedia widgetTopMedia;
    private MediaRecyclerActivity activityTopMedia;

    private Context mContext;

    public MostRecentMediaFacebookCallback(WidgetTopMedia wTM, Context context){
        this.widgetTopMedia = wTM;
        this.mContext = context;
        this.app = IconosquareApplication.from(mContext);
    }

    public MostRecentMediaFacebookCallback(MediaRecyclerActivity aTM, Context context){
        this.activityTopMedia = aTM;
        this.mContext = context;
        this.app = IconosquareApplication.from(mContext);
    }

    /**
     * Calls showError on whichever target is set, without logging and without moving to the UI
     * thread.
     */
    @Override
    public void onFailure(Call call, IOException e) {

        if (widgetTopMedia != null) {
            widgetTopMedia.showError();
        }

        if (activityTopMedia != null) {
            activityTopMedia.showError();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final List<Map<String, String>> medias = new ArrayList<>();

        // The body is not read on this path. After showError the code still falls through, closes
        // the response and delivers the empty list.
        if (!response.isSuccessful()) {

            if (widgetTopMedia != null) {
                widgetTopMedia.showError();
            }

            if (activityTopMedia != null) {
                activityTopMedia.showError();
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

                if (tmpJArray != null && tmpJArray.length() > 0) {

                    for (int i=0; i < tmpJArray.length(); i++) {

                        String id = null;
                        try {
                            id = tmpJArray.getJSONObject(i).getString("id");
                        } catch (JSONException e) {}

                        String url = "";
                        try {
                            url = URL.getFinalURL(tmpJArray.getJSONObject(i).getString("u"));
                        } catch (JSONException e) {}

                        String text = "";
                        try {
                            text = tmpJArray.getJSONObject(i).getString("t");
                        } catch (JSONException e) {}

                        String type = "";
                        try {
                            type = tmpJArray.getJSONObject(i).getString("type");
                        } catch (JSONException e) {}

                        // stats always ends up as four "&&"-separated numbers. It starts as "0"
                        // and clicks replaces that value, so it is never empty and each later step
                        // appends "&&" followed by the value, or by 0 when the value is missing.
                        // For clicks 5, reactions 10, no reach and views 7 the result is
                        // "5&&10&&0&&7"; with no counters at all it is "0&&0&&0&&0".
                        String stats = "0";

                        try {
                            stats = "" + tmpJArray.getJSONObject(i).getLong("clicks");
                        } catch (JSONException e) {}

                        try {
                            stats += (stats.equals("") ? "" : "&&") + tmpJArray.getJSONObject(i).getLong("reactions");
                        } catch (JSONException e) {
                            stats += "&&" + 0;
                        }

                        try {
                            stats += (stats.equals("") ? "" : "&&") + tmpJArray.getJSONObject(i).getLong("reach");
                        } catch (JSONException e) {
                            stats += "&&" + 0;
                        }

                        try {
                            stats += (stats.equals("") ? "" : "&&") + tmpJArray.getJSONObject(i).getLong("views");
                        } catch (JSONException e) {
                            stats += "&&" + 0;
                        }

                        boolean isVideo = false;
                        try {
                            isVideo = tmpJArray.getJSONObject(i).getBoolean("v");
                        } catch (JSONException e) {}

                        // Items without an id or a url are dropped.
                        if (id != null && !url.equals("")) {

                            // isVideo is stored as a Boolean object, not as text. The raw Map type
                            // lets this map into the List<Map<String, String>>, so readers of
                            // "isVideo" receive a Boolean.
                            Map map = new HashMap<>();
                            map.put("id", id);
                            map.put("url", url);
                            map.put("text", text);
                            map.put("type", type);
                            map.put("stats", stats);
                            map.put("isVideo", isVideo);

                            medias.add(map);
                        }
                    }
                }
            }
        }

        response.close();

        // Each target is tried on its own; the constructors set only one of them.
        if (widgetTopMedia != null) {
            widgetTopMedia.fillView(medias);
        }

        if (activityTopMedia != null) {
            activityTopMedia.displayData(medias);
        }
    }
}
