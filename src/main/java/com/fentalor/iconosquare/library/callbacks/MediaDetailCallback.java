/*
 * Parses the reply to a paged media request for the profile screen into a list of maps keyed "id",
 * "url" and "isVideo", plus a next-page cursor read from "nmid". Parsing runs on the OkHttp
 * callback thread. The list and cursor are then passed to the activity's addMediaToStore on the UI
 * thread. A non-2xx status or an unparseable body still reaches that call, with an empty list and
 * an empty cursor, while onFailure never reaches it.
 */
package com.fentalor.iconosquare.library.callbacks;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.profile.ProfileActivity;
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

public class MediaDetailCallback implements Callback {

    private ProfileActivity activity;
    private IconosquareApplication app;
    private long compteId;
    private String image, uid, username, caption;
    private long media, fr, fg;
    private boolean unknown;

    /**
     * The account id is resolved once here, so getCompte() must return an account when the
     * callback is built.
     */
    public MediaDetailCallback(ProfileActivity activity) {
        this.activity = activity;
        app = IconosquareApplication.from(this.activity);
        compteId = app.getCompte().getId();
        image = "";
        uid = "";
        username = "";
        caption = "";
        media = 0;
        fr = 0;
        fg = 0;
        unknown = false;
    }

    private void error(final String msg) {
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Str.Log("Icono Requester - Failure");
        error("An unknown error occured ... please try again later.");
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Shared by both status branches and the final dispatch; it stays empty unless the success
        // branch keeps at least one entry.
        final List bufferMedia = new ArrayList<>();
        String nextID = "";
        if (!response.isSuccessful()) {
            // string() consumes the body, so it is read once into r and all parsing works from
            // that copy.
            final String r = response.body().string().trim();
            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : " + r);
            JSONObject jsonR = null;
            try {
                jsonR = new JSONObject(r);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonR != null && jsonR.has("error")) {
                try {
                    final JSONObject jsonError = jsonR.getJSONObject("error");
                    error(jsonError.getString("message"));
                } catch (JSONException e) {
                }
            }
        } else {
            final String r = response.body().string().trim();
            Str.Log("Icono Requester - Successful");
            Str.Log("Icono Requester - API respond : " + r);
            JSONObject jsonR = null;
            try {
                jsonR = new JSONObject(r);
            } catch (JSONException e) {
            }
            // Expected shape is {"ok":{"data":{"nmid":...,"m":[...]}}}. Any missing level leaves
            // its variable null and skips only the steps that depend on it, so the cursor and the
            // media array are read independently of each other.
            if (jsonR != null && jsonR.has("ok")) {
                JSONObject jsonData = null;
                try {
                    jsonData = jsonR.getJSONObject("ok").getJSONObject("data");
                } catch (JSONException e) {
                }
                if (jsonData != null) {
                    try {
                        nextID = jsonData.getString("nmid");
                    } catch (JSONException e) {
                    }
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = jsonData.getJSONArray("m");
                    } catch (JSONException e) {
                    }
                    if (jsonArray != null) {
                        // Each key is fetched in its own try, so one bad key does not discard the
                        // others; "v" defaults to false when it cannot be read.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String sId = null;
                            try {
                                sId = jsonArray.getJSONObject(i).getString("id");
                            } catch (JSONException e) {
                            }
                            String sUrl = null;
                            try {
                                sUrl = jsonArray.getJSONObject(i).getString("u");
                            } catch (JSONException e) {
                            }
                            boolean isVideo = false;
                            try {
                                isVideo = jsonArray.getJSONObject(i).getBoolean("v");
                            } catch (JSONException e) {
                            }
                            // Entries without "id" or "u" are dropped: of three entries where the
                            // second lacks "u", two maps are added.
                            if (sId == null || sUrl == null) {
                                continue;
                            }
                            Map<String, Object> media = new HashMap<>();
                            media.put("id", sId);
                            media.put("url", URL.getFinalURL(sUrl));
                            media.put("isVideo", isVideo);
                            bufferMedia.add(media);
                        }
                    }
                }
            }
        }
        response.close();
        // Copied into a final local because the anonymous Runnable can capture only effectively
        // final variables, and nextID is reassigned above.
        final String bufferNextID = nextID;
        // OkHttp calls onResponse off the main thread, so the activity update is posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.addMediaToStore(bufferMedia, bufferNextID);
            }
        });
    }
}
