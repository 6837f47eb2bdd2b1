/*
 * Parses the media library listing into two lists for MediaLibraryFragment: one map per usable
 * media item and one map per distinct label, with the labels sorted by their text. Both lists are
 * rebuilt in each onResponse from the "ok"."data" array. A label enters the label list only the
 * first time its id is seen, tracked in labelsSeen for the life of this instance. Whatever was
 * collected, possibly nothing, goes to fragment.mediaLoad on the UI thread unless the activity is
 * gone. Network failures, error bodies with a message and unparseable success bodies show one
 * generic toast.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.mediaLibrary.MediaLibraryFragment;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaLibraryCallback implements Callback {

    private MediaLibraryFragment fragment;
    private IconosquareApplication app;
    private long compteId;
    /**
     * Reassigned at the start of each onResponse; the UI Runnable reads these fields from this
     * instance at the moment it runs.
     */
    ArrayList<HashMap<String, String>> medias, labels;
    /**
     * Label ids already added to labels, stored as decimal strings. It is never cleared, so a
     * later response handled by the same instance omits labels an earlier one already listed.
     */
    ArrayList<String> labelsSeen;

    /**
     * The account id is read through the fragment's activity at construction, so getCompte() must
     * return an account at that moment.
     */
    public MediaLibraryCallback(MediaLibraryFragment fragment) {
        this.fragment = fragment;
        app = IconosquareApplication.from(this.fragment.getActivity());
        compteId = app.getCompte().getId();
        labelsSeen = new ArrayList<>();
    }

    /**
     * Posts R.string.unknown_error as a long toast on the UI thread; nothing is shown if the
     * fragment has no activity by the time the network thread gets here.
     */
    private void error(final String msg) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Str.Log("Icono Requester - Failure");
        error("An unknown error occured ... please try again later.");
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        medias = new ArrayList<>();
        labels = new ArrayList<>();
        if (!response.isSuccessful()) {
            final String r = response.body().string().trim();
            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : " + r);
            JSONObject jsonR = null;
            try {
                jsonR = new JSONObject(r);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A toast appears only when the body parses and holds an "error" object with a
            // "message" string; otherwise mediaLoad still follows, with empty lists and no toast.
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
                e.printStackTrace();
                // An unparseable success body raises the toast here, and mediaLoad still follows
                // with empty lists.
                error("An unknown error occured ... please try again later.");
            }
            if (jsonR != null && jsonR.has("ok")) {
                JSONArray jsonData = null;
                try {
                    jsonData = jsonR.getJSONObject("ok").getJSONArray("data");
                } catch (JSONException e) {
                }
                if (jsonData != null) {
                    int len = jsonData.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject json_vid = null;
                        try {
                            json_vid = jsonData.getJSONObject(i);
                        } catch (JSONException e) {
                        }
                        if (json_vid != null) {
                            HashMap<String, String> bufferMedia = new HashMap<>();
                            String bufferThumb = null;
                            try {
                                bufferThumb = json_vid.getString("min");
                            } catch (JSONException e) {
                            }
                            // Zero stands for a missing value: the check below needs an id above
                            // zero, so an absent, non-numeric or non-positive "id" drops the item.
                            long bufferId = 0;
                            try {
                                bufferId = json_vid.getLong("id");
                            } catch (JSONException e) {
                            }
                            String bufferType = null;
                            try {
                                bufferType = json_vid.getString("t");
                            } catch (JSONException e) {
                            }
                            String bufferUrl = null;
                            // Defaults to "0"; only a numeric "used" equal to 1 gives "1", so 2,
                            // true or a missing key all give "0".
                            String bufferUsed = "0";
                            try {
                                bufferUsed = json_vid.getLong("used") == 1 ? "1" : "0";
                            } catch (JSONException e) {
                            }
                            // A "t" of "vid" takes its URL from "v"; any other non-null "t" is
                            // stored as "pho" and takes its URL from "u". A missing "t" leaves
                            // both the type and the URL null, which drops the item.
                            if (bufferType != null) {
                                if (bufferType.equals("vid")) {
                                    bufferType = "vid";
                                    try {
                                        bufferUrl = json_vid.getString("v");
                                    } catch (JSONException e) {
                                    }
                                } else {
                                    bufferType = "pho";
                                    try {
                                        bufferUrl = json_vid.getString("u");
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                            // An item is kept only with URL, thumbnail ("min"), positive id and
                            // type all present; labels are gathered only for kept items.
                            if (bufferUrl != null && bufferThumb != null && bufferId > 0 && bufferType != null) {
                                ArrayList<String> labelsBuffer = new ArrayList<String>();
                                JSONArray jsonLabels = null;
                                try {
                                    jsonLabels = json_vid.getJSONArray("l");
                                } catch (JSONException e) {
                                }
                                // Each label needs a positive "id" and a "label" string. Valid ids
                                // go into the item's own list even when the label is already
                                // listed.
                                if (jsonLabels != null && jsonLabels.length() > 0) {
                                    int nbLabels = jsonLabels.length();
                                    for(int l = 0; l < nbLabels; l++) {
                                        long bufferLabelId = 0;
                                        try {
                                            bufferLabelId = jsonLabels.getJSONObject(l).getLong("id");
                                        } catch (JSONException e) {
                                        }
                                        String bufferLabel = null;
                                        try {
                                            bufferLabel = jsonLabels.getJSONObject(l).getString("label");
                                        } catch (JSONException e) {
                                        }
                                        if (bufferLabel != null && bufferLabelId > 0) {
                                            labelsBuffer.add(String.valueOf(bufferLabelId));
                                            // Items tagged [5,7] and [7] add labels 5 and 7 once
                                            // each, while the items store "5,7" and "7"; an item
                                            // with no valid labels stores "".
                                            if (!labelsSeen.contains(String.valueOf(bufferLabelId))) {
                                                HashMap<String, String> bufferLabelItem = new HashMap<>();
                                                bufferLabelItem.put("ico_id", String.valueOf(bufferLabelId));
                                                bufferLabelItem.put("label", bufferLabel);
                                                labels.add(bufferLabelItem);
                                                labelsSeen.add(String.valueOf(bufferLabelId));
                                            }
                                        }
                                    }
                                }
                                bufferMedia.put("url", bufferUrl);
                                bufferMedia.put("type", bufferType);
                                bufferMedia.put("thumb", bufferThumb);
                                bufferMedia.put("ico_id", String.valueOf(bufferId));
                                bufferMedia.put("labels", TextUtils.join(",", labelsBuffer));
                                bufferMedia.put("used", bufferUsed);
                                medias.add(bufferMedia);
                            }
                        }
                    }
                }
            }
        }
        response.close();

        // This sorts whenever this instance has seen any label, even if the current response added
        // none. Every "label" value is non-null, because only non-null labels are added, so
        // compareTo cannot fail. Ordering is case-sensitive String order: "Zoo" sorts before
        // "apple".
        if (labelsSeen != null && labelsSeen.size() > 0) {
            Collections.sort(labels, new Comparator<Map<String, String>>(){
                public int compare(Map<String, String> o1, Map<String, String> o2)
                {
                    return o1.get("label").compareTo(o2.get("label"));
                }
            });
        }

        // Skipped when the fragment is detached or its activity is destroyed; otherwise mediaLoad
        // receives both lists, even when they are empty.
        if (fragment.getActivity() != null && !fragment.getActivity().isDestroyed()) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (fragment != null) {
                        fragment.mediaLoad(medias, labels);
                    }
                }
            });
        }
    }
}
