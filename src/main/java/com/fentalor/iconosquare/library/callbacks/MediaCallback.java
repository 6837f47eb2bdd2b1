/*
 * Turns a single-media detail response into four lists of string maps (header, comments, likes and
 * stats) and hands them, with the username, to a MediaV2Activity on the UI thread. Each field
 * under ok.data is read in its own try block with a default, so one missing field does not stop
 * parsing. Nothing is delivered unless both a username and an image URL are present. Each comment
 * or like entry is kept only when all of its fields are present. Transport failures and error
 * replies go to error().
 */
package com.fentalor.iconosquare.library.callbacks;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.profile.MediaV2Activity;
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

public class MediaCallback implements Callback {


    private IconosquareApplication app;

    /**
     * Taken from the current account at construction; app.getCompte() must return an account by
     * then, since getId() is called on it.
     */
    private long compteId;

    private MediaV2Activity activity;


    public MediaCallback(MediaV2Activity act) {

        this.activity = act;

        // The activity serves as the Context for looking up the application.
        this.app = IconosquareApplication.from(activity);
        this.compteId = app.getCompte().getId();
    }

    @Override
    public void onFailure(Call call, IOException e) {

        Str.Log("Icono Requester - Failure");

        error("An unknown error occured ... please try again later.");

        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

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

            // On a non-2xx response, only an "error" object with a string "message" reaches
            // error(); a body that is not JSON is only logged.
            if (jReply != null && jReply.has("error")) {

                JSONObject jError = null;

                try {

                    jError = jReply.getJSONObject("error");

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

            } //end try


            if (jReply != null && jReply.has("ok")) {

                JSONObject jData = null;

                try {

                    // ok.data must be an object; otherwise nothing below runs and no update is
                    // sent to the activity.
                    jData = jReply.getJSONObject("ok").getJSONObject("data");

                } catch (JSONException e) {}


                if (jData != null) {

                    // Declared final so the Runnable at the end can capture them. The header and
                    // stats lists each get at most one entry.
                    final List<Map<String, String>> linesHeader = new ArrayList<Map<String, String>>();
                    final List<Map<String, String>> linesComments = new ArrayList<Map<String, String>>();
                    final List<Map<String, String>> linesLikes = new ArrayList<Map<String, String>>();
                    final List<Map<String, String>> linesStats = new ArrayList<Map<String, String>>();

                    String url = "";

                    try {

                        url = URL.getFinalURL(jData.getString("u"));
                    } catch (JSONException e) {}

                    String videoUrl = "";

                    try {

                        // Goes through URL.getFinalURL like the image URL. When "uv" is absent the
                        // value stays empty and the "video" key is left out.
                        videoUrl = URL.getFinalURL(jData.getString("uv"));
                    } catch (JSONException e) {}

                    // Stays null when "us" is absent or empty. If any slide lacks "type" or "u",
                    // the catch throws away the whole slideshow, not just that slide.
                    List<HashMap<String, String>> slideshow = null;

                    try {

                        JSONArray jSlideshow = jData.getJSONArray("us");

                        if (jSlideshow.length() > 0) {

                            slideshow = new ArrayList<HashMap<String, String>>();

                            for (int s = 0; s< jSlideshow.length(); s++){

                                JSONObject jObj = jSlideshow.getJSONObject(s);

                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("t", jObj.getString("type"));
                                // Slide URLs are stored as received; unlike the other URLs they do
                                // not go through URL.getFinalURL.
                                hashMap.put("u", jObj.getString("u"));

                                slideshow.add(hashMap);
                            }
                        }
                    } catch (JSONException e) {

                        slideshow = null;
                    }


                    JSONObject jUser = null;

                    try {

                        jUser = jData.getJSONObject("user");

                    } catch (JSONException e) {}

                    // Both default to empty; an empty username later blocks delivery.
                    String sAvatar = "";
                    String sUsername = "";

                    if (jUser != null) {

                        try {

                            sAvatar = URL.getFinalURL(jUser.getString("a"));

                        } catch (JSONException e) {}

                        try {

                            sUsername = jUser.getString("u");

                        } catch (JSONException e) {}
                    } //end if


                    String sCaption = "";

                    try {

                        sCaption = jData.getString("t");

                    } catch (JSONException e) {}

                    long date = 0;

                    try {

                        // Kept as a long and later stored as its decimal string under "dt"; it is
                        // not interpreted here.
                        date = jData.getLong("d");

                    } catch (JSONException e) {}

                    long likes = 0;

                    try {

                        likes = jData.getLong("nl");

                    } catch (JSONException e) {}

                    long comments = 0;

                    try {

                        comments = jData.getLong("nc");

                    } catch (JSONException e) {}

                    long saves = 0;

                    try {

                        saves = jData.getLong("s");

                    } catch (JSONException e) {}

                    long impr = 0;

                    try {

                        impr = jData.getLong("i");

                    } catch (JSONException e) {}

                    long reach = 0;

                    try {

                        reach = jData.getLong("r");

                    } catch (JSONException e) {}

                    double reach_rate = 0;

                    try {

                        // The three rates are read as doubles and passed through Number.round with
                        // 2 before being stored as strings.
                        reach_rate = jData.getDouble("rr");

                    } catch (JSONException e) {}

                    double nbERate = 0;

                    try {

                        nbERate = jData.getDouble("er");

                    } catch (JSONException e) {}

                    double nbEReach = 0;

                    try {

                        nbEReach = jData.getDouble("eor");

                    } catch (JSONException e) {}


                    // Without both a username and an image URL, this response produces no UI
                    // update and no error.
                    if (!sUsername.equals("")
                            && !url.equals("")) {

                        HashMap<String, String> hashMap = new HashMap<String, String>();

                        hashMap.put("img", url);

                        // The "video" key exists only for media with an "uv" value, so the
                        // consumer can test for the key.
                        if (videoUrl != null && !videoUrl.equals("")) {

                            hashMap.put("video", videoUrl);
                        } //end if


                        // A one-slide slideshow is treated as a plain image. With three slides,
                        // slideshowNb is "3", and keys slideshow0 to slideshow2 each hold the
                        // slide's url and type joined by ";;".
                        if (slideshow != null && slideshow.size() > 1) {

                            hashMap.put("slideshowNb", String.valueOf(slideshow.size()));

                            for (int s = 0; s< slideshow.size(); s++)
                                hashMap.put("slideshow"+s, slideshow.get(s).get("u")+";;"+slideshow.get(s).get("t"));
                        } //end if


                        hashMap.put("av", sAvatar);
                        hashMap.put("usrn", sUsername);
                        hashMap.put("dt", String.valueOf(date));
                        hashMap.put("cptn", sCaption);

                        // The header holds counts formatted by Str.getPrettyNumber. The stats map
                        // below keeps the raw values as plain decimal strings.
                        hashMap.put("lik", Str.getPrettyNumber((double) likes, true));
                        hashMap.put("com", Str.getPrettyNumber((double) comments, true));

                        linesHeader.add(hashMap);


                        HashMap<String, String> hashStats = new HashMap<String, String>();


                        hashStats.put("nbL", String.valueOf(likes));
                        hashStats.put("nbC", String.valueOf(comments));
                        hashStats.put("saves", String.valueOf(saves));
                        hashStats.put("impr", String.valueOf(impr));
                        hashStats.put("reach", String.valueOf(reach));
                        hashStats.put("reach_rate", String.valueOf(com.fentalor.iconosquare.library.utils.Number.round(reach_rate, 2)));
                        hashStats.put("nbERate", String.valueOf(com.fentalor.iconosquare.library.utils.Number.round(nbERate, 2)));
                        hashStats.put("nbEReach", String.valueOf(com.fentalor.iconosquare.library.utils.Number.round(nbEReach, 2)));

                        linesStats.add(hashStats);


                        JSONArray jComments = null;

                        try {

                            // Here "c" is the comments array on the media object, which is a
                            // different field from the comment count "nc".
                            jComments = jData.getJSONArray("c");

                        } catch (JSONException e) {}

                        if (jComments != null) {

                            for (int i = 0; i < jComments.length(); i++) {

                                JSONObject jRecord = null;

                                try {

                                    jRecord = jComments.getJSONObject(i);
                                } catch (JSONException e) {}

                                if (jRecord != null) {

                                    String sText = null;

                                    try {

                                        sText = jRecord.getString("t");

                                    } catch (JSONException e) {}

                                    long dateComment = 0;

                                    try {

                                        dateComment = jRecord.getLong("d");

                                    } catch (JSONException e) {}

                                    String uComment = "";

                                    try {

                                        uComment = jRecord.getString("u");

                                    } catch (JSONException e) {}

                                    String aComment = "";

                                    try {

                                        aComment = URL.getFinalURL(jRecord.getString("a"));

                                    } catch (JSONException e) {}

                                    String idComment = "";

                                    try {

                                        idComment = jRecord.getString("id");

                                    } catch (JSONException e) {}

                                    // A comment is kept only when it has a positive date,
                                    // non-empty text, a user, an avatar and an id. A missing field
                                    // drops only that comment.
                                    if (dateComment > 0
                                            && sText != null
                                            && !sText.equals("")
                                            && !uComment.equals("")
                                            && !aComment.equals("")
                                            && !idComment.equals("")) {

                                        HashMap<String, String> hash = new HashMap<String, String>();

                                        hash.put("av", aComment);
                                        hash.put("usrn", uComment);
                                        hash.put("dt", String.valueOf(dateComment));
                                        hash.put("txt", sText);
                                        hash.put("id", idComment);

                                        linesComments.add(hash);
                                    }
                                }
                            }
                        }


                        JSONArray jLikes = null;

                        try {

                            jLikes = jData.getJSONArray("l");

                        } catch (JSONException e) {}

                        if (jLikes != null) {

                            for (int i = 0; i < jLikes.length(); i++) {

                                JSONObject jRecord = null;

                                try {

                                    jRecord = jLikes.getJSONObject(i);
                                } catch (JSONException e) {}

                                if (jRecord != null) {

                                    String uLike = "";

                                    try {

                                        uLike = jRecord.getString("u");

                                    } catch (JSONException e) {}

                                    String aLike = "";

                                    try {

                                        aLike = URL.getFinalURL(jRecord.getString("a"));

                                    } catch (JSONException e) {}

                                    String idLike = "";

                                    try {

                                        idLike = jRecord.getString("id");

                                    } catch (JSONException e) {}

                                    // A like needs a user, an avatar and an id; like entries carry
                                    // no date or text.
                                    if (!uLike.equals("") && !aLike.equals("") && !idLike.equals("")) {

                                        HashMap<String, String> hash = new HashMap<String, String>();

                                        hash.put("av", aLike);
                                        hash.put("usrn", uLike);
                                        hash.put("id", idLike);

                                        linesLikes.add(hash);
                                    }
                                }
                            }
                        }

                        // A final copy lets the anonymous Runnable capture sUsername; the lists
                        // are already final.
                        final String tmpUsrn = sUsername;

                        // Queued only after all four lists are complete; the activity receives
                        // them on the UI thread.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                activity.addDataToRecycler(linesHeader, linesComments, linesLikes, linesStats, tmpUsrn);
                            }
                        });
                    }
                }
            }
        }

        // Runs at the end of every onResponse path, after the Runnable has been queued when there
        // was data to deliver.
        response.close();
    }


    private void error(final String msg) {

    }

}
