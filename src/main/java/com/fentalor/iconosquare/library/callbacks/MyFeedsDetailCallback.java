/*
 * Parses one page of media for a feed detail screen and passes the rows, together with the "maxid"
 * value, to FeedDetailActivity. A response is accepted only when it has a successful status and a
 * non-empty "ok.data" object. Each entry of data.media becomes a map of strings, and entries
 * without any image URL are skipped. error() has an empty body, so failed or malformed responses
 * only close the body.
 */
package com.fentalor.iconosquare.library.callbacks;

import com.fentalor.iconosquare.app.feeds.FeedDetailActivity;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for processing response about medias from one custom feeds
 */
public class MyFeedsDetailCallback implements Callback {
    private FeedDetailActivity mActivity;
    /**
     * Rows for displayData. Each map holds id, url, likes, comms, uid, avatar, usrn, isTag and
     * isCaption.
     */
    private ArrayList<HashMap<String, String>> mDataset;

    public MyFeedsDetailCallback(FeedDetailActivity activity) {
        this.mActivity = activity;
        mDataset = new ArrayList<>();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Str.Log("Icono Requester - Failure");
        error();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-2xx body is only logged before falling through to the close and error() at the
        // end.
        if (!response.isSuccessful()) {
            String r = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : " + r);
        } else {
            // The body is read once into r, because an OkHttp body cannot be read twice.
            String r = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Successful");
            Str.Log("Icono Requester - API respond : " + r);

            JSONObject respond = null;
            try {
                respond = new JSONObject(r);
            } catch (JSONException e) {

            }
            // The expected shape is {"ok":{"data":{"media":[...],"maxid":...}}}.
            if (respond != null && respond.has("ok")) {

                JSONObject data = null;
                try {
                    data = respond.getJSONObject("ok").getJSONObject("data");
                } catch (JSONException e) {
                }
                // An empty data object is treated as a failure, not as an empty page.
                if (data != null && data.length() > 0) {
                    response.close();

                    // The list is rebuilt here because it is set to null after each display, so
                    // the instance can deliver another successful response.
                    mDataset = new ArrayList<>();
                    JSONArray mediaData = null;
                    try {
                        mediaData = data.getJSONArray("media");
                    } catch (JSONException ignored) {
                    }

                    // maxId stays "" when media or maxid is missing, and that empty value is still
                    // passed on.
                    String maxId = "";
                    // When "media" is missing, the loop is skipped and displayData still receives
                    // an empty list.
                    if (mediaData != null) {
                        try {
                            maxId = data.getString("maxid");
                        } catch (JSONException ignored) {
                        }

                        for (int i = 0; i < mediaData.length(); i++) {
                            JSONObject media = null;
                            try {
                                media = mediaData.getJSONObject(i);
                            } catch (JSONException ignored) {
                            }
                            // Array items that are not JSON objects are skipped.
                            if (media != null) {

                                String idMedia = null;
                                String urlMedia = null;
                                long count_likes = 0;
                                long count_comms = 0;
                                String userId = null;
                                String userAvatar = null;
                                String userUsername = null;
                                boolean hasUsertag = false;
                                boolean hasCaption = false;

                                //general data
                                try {
                                    idMedia = media.getString("id");
                                } catch (JSONException ignored) {
                                }
                                // The low_resolution URL is preferred. Any JSONException along
                                // that path tries standard_resolution instead; if that also fails,
                                // urlMedia stays null and the media is dropped.
                                try {
                                    //low resolution
                                    urlMedia = media.getJSONObject("images").getJSONObject("low_resolution").getString("url");
                                } catch (JSONException e) {
                                    //fall back to standard resolution
                                    try {
                                        urlMedia = media.getJSONObject("images").getJSONObject("standard_resolution").getString("url");
                                    } catch (JSONException ee) {

                                    }
                                }
                                try {
                                    // Likes and comments default to 0 when missing.
                                    count_likes = media.getJSONObject("likes").getLong("count");
                                } catch (JSONException ignored) {
                                }
                                try {
                                    count_comms = media.getJSONObject("comments").getLong("count");
                                } catch (JSONException ignored) {
                                }
                                try {
                                    userId = media.getJSONObject("user").getString("id");
                                } catch (JSONException ignored) {
                                }
                                try {
                                    userAvatar = media.getJSONObject("user").getString("profile_picture");
                                } catch (JSONException ignored) {
                                }
                                try {
                                    userUsername = media.getJSONObject("user").getString("username");
                                } catch (JSONException ignored) {
                                }
                                try {
                                    // m_tag and m_cap are flags compared as text: only "1" gives
                                    // true, while "0" or a missing key gives false.
                                    hasUsertag = media.getString("m_tag").equals("1");
                                } catch (JSONException ignored) {
                                }
                                try {
                                    hasCaption = media.getString("m_cap").equals("1");
                                } catch (JSONException ignored) {
                                }
                                //check exist data
                                if (urlMedia != null) {
                                    // All values are strings. Counts go through String.valueOf, so
                                    // 42 becomes "42", and flags become "true" or "false". Missing
                                    // user fields become "", while id is put as-is and may be
                                    // null.
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    hashMap.put("id", idMedia);
                                    hashMap.put("url", urlMedia);
                                    hashMap.put("likes", String.valueOf(count_likes));
                                    hashMap.put("comms", String.valueOf(count_comms));
                                    hashMap.put("uid", userId != null ? userId : "");
                                    hashMap.put("avatar", userAvatar != null ? userAvatar : "");
                                    hashMap.put("usrn", userUsername != null ? userUsername : "");
                                    hashMap.put("isTag", String.valueOf(hasUsertag));
                                    hashMap.put("isCaption", String.valueOf(hasCaption));
                                    mDataset.add(hashMap);
                                }
                            }
                        }
                    }

                    // The callback itself is passed along with the rows and maxId. The field is
                    // nulled afterwards and rebuilt at the next successful response.
                    mActivity.displayData(this, mDataset, maxId);
                    mDataset = null;
                    return;
                }
            }
        }
        // Reached for a non-2xx status, unparseable JSON, or a missing or empty ok.data.
        response.close();
        error();
    }

    /**
     * Has no body, so a failure leaves the activity unchanged.
     */
    private void error() {
    }
}
