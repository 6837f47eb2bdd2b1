/*
 * Parses the feed-list response for one account, replaces that account's stored feeds in the
 * database and hands the fragment a list of rows to show. OkHttp calls either onFailure or
 * onResponse. onResponse reads the body once and accepts it only when it holds a non-empty
 * "ok.data" object; each key of that object is one feed and yields both a row map and a Feed
 * record. Keys found in FeedDetailActivity.SPECIAL_KEYS take their name and description from
 * string resources, while other keys build them from JSON counts. Failed, unparseable or empty
 * responses end in error(), which only shows the fragment's error view.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.text.TextUtils;
import android.view.View;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.feeds.FeedDetailActivity;
import com.fentalor.iconosquare.app.feeds.FeedsFragment;
import com.fentalor.iconosquare.library.models.base.Feed;
import com.fentalor.iconosquare.library.models.dao.FeedDAO;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for processing response about feeds
 */
public class MyFeedsCallback implements Callback {
    private FeedsFragment mFragment;
    /**
     * Rows passed to the fragment; each map holds "name", "descrip", "previews", "tag" and
     * "hasUser", all as strings. The field is set to null after the first successful display, so
     * one instance serves a single successful response.
     */
    private ArrayList<HashMap<String, String>> mDataset;
    /**
     * Account whose stored feeds are wiped and then rebuilt from this response.
     */
    private long mIdCompte;

    public MyFeedsCallback(FeedsFragment fragment, long idCompte) {
        this.mFragment = fragment;
        mDataset = new ArrayList<HashMap<String, String>>();
        mIdCompte = idCompte;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Called when no HTTP response arrived at all; it only logs and shows the error view, and
        // nothing in the database changes.
        Str.Log("Icono Requester - Failure");
        error();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-2xx body is only logged; control then falls through to the close and error() at
        // the end of the method.
        if (!response.isSuccessful()) {
            String r = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : " + r);
        } else {
            // An OkHttp body can be read only once, so the text is kept in r for both logging and
            // parsing.
            String r = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Successful");
            Str.Log("Icono Requester - API respond : " + r);

            // A body that is not JSON leaves respond null, which falls through to error().
            JSONObject respond = null;
            try {
                respond = new JSONObject(r);
            } catch (JSONException e) {

            }
            // The expected shape is {"ok":{"data":{<feedKey>:{...}, ...}}}; any other shape ends
            // in error().
            if (respond != null && respond.has("ok")) {

                JSONObject data = null;
                try {
                    data = respond.getJSONObject("ok").getJSONObject("data");
                } catch (JSONException e) {
                }
                // An empty data object counts as a failure, so error() runs and the stored feeds
                // are left untouched.
                if (data != null && data.length() > 0) {
                    // The body is already in r, so the response is closed here; this path returns
                    // before reaching the close at the end.
                    response.close();
                    //clear DB data for feeds for this account
                    IconosquareApplication app = IconosquareApplication.from(mFragment.getContext());
                    // The application is taken first from the fragment's context, then from its
                    // activity. If neither is available, error() runs before anything is deleted.
                    if (app == null) {
                        if (mFragment.getActivity() != null) {
                            app = (IconosquareApplication) mFragment.getActivity().getApplication();
                        }
                        if (app == null) {
                            error();
                            return;
                        }
                    }
                    FeedDAO dao = app.getDatabase().getFeedDAO();
                    // Every stored feed for this account is removed before the loop adds the new
                    // ones, so afterwards the table holds only the feeds this response produced.
                    dao.removeDataForCompte(mIdCompte);
                    // When the fragment has lost its activity, the method returns without display
                    // and without error(). The deletion above stays in effect.
                    if (mFragment.getActivity() == null) {
                        return;
                    }

                    // Each key becomes the row's "tag" and the Feed's idIco.
                    Iterator<String> dataIterator = data.keys();
                    while (dataIterator.hasNext()) {
                        String key = dataIterator.next();
                        // nbUsers and nbHashs stay 0 when a count is missing. A special feed never
                        // reads a hashtag count, so its nbHashs is always 0.
                        long nbUsers = 0;
                        long nbHashs = 0;
                        // users holds "id;;username;;picture", hashs holds "tag;;name", and
                        // previews holds plain image URLs.
                        ArrayList<String> users = new ArrayList<String>();
                        ArrayList<String> hashs = new ArrayList<String>();
                        ArrayList<String> previews = new ArrayList<String>();

                        String name = null;
                        String descrip = null;
                        boolean hasUsers = false;

                        // Special feeds skip the JSON name and the hashtag section. Their text
                        // comes only from resources.
                        if (Arrays.asList(FeedDetailActivity.SPECIAL_KEYS).contains(key)) {
                            //hard coded feeds
                            try {
                                // Resource names are built from the key; for example, key "x"
                                // looks up custom_feeds_x and custom_feeds_x_descrip. An
                                // IllegalStateException leaves both as "", which still passes the
                                // non-null check at the end.
                                name = mFragment.getString(mFragment.getResources().getIdentifier("custom_feeds_" + key, "string", mFragment.getContext().getPackageName()));
                                descrip = mFragment.getString(mFragment.getResources().getIdentifier("custom_feeds_" + key + "_descrip", "string", mFragment.getContext().getPackageName()));
                            } catch (IllegalStateException e) {
                                name = "";
                                descrip = "";
                            }

                            //users
                            try {
                                // The count arrives as a JSON string and is parsed, so "12" gives
                                // 12. A missing field keeps 0, and then no users are read.
                                nbUsers = Integer.parseInt(data.getJSONObject(key).getString("nb_user_follow"));
                            } catch (JSONException e) {
                            }
                            // A special feed's description comes only from resources, so the user
                            // count sets just the hasUser flag.
                            if (nbUsers > 0) {
                                hasUsers = true;
                            }

                            if (nbUsers > 0) {
                                JSONObject userObject = null;
                                try {
                                    userObject = data.getJSONObject(key).getJSONObject("user");
                                } catch (JSONException e) {

                                }
                                // Users are read only when the count is positive and the "user"
                                // object is non-empty. Each child key is the user id.
                                if (userObject != null && userObject.length() > 0) {
                                    Iterator<String> userIterator = userObject.keys();
                                    while (userIterator.hasNext()) {
                                        String idUser = userIterator.next();
                                        String userName = null;
                                        String userUsername = null;
                                        String userImage = "";

                                        try {
                                            userName = userObject.getJSONObject(idUser).getString("name");
                                        } catch (JSONException ignored) {
                                        }
                                        try {
                                            userUsername = userObject.getJSONObject(idUser).getJSONObject("data").getString("username");
                                        } catch (JSONException ignored) {
                                        }
                                        try {
                                            userImage = userObject.getJSONObject(idUser).getJSONObject("data").getString("profilePicture");
                                        } catch (JSONException ignored) {
                                        }
                                        // A user is kept only if both a name and a username were
                                        // found. The name itself is not stored in the entry.
                                        if (userName != null && userUsername != null) {

                                            // Stored as id;;username;;picture, as the feed detail
                                            // reads it. A user with no picture gives
                                            // "<id>;;<username>;;" with an empty last field.
                                            users.add(idUser + ";;" + userUsername + ";;" + userImage);
                                        }
                                    }
                                }
                            }

                            //previews
                            JSONArray previewArray = null;
                            try {
                                previewArray = data.getJSONObject(key).getJSONArray("preview");
                            } catch (JSONException e) {

                            }
                            if (previewArray != null) {
                                // A preview entry without low_resolution.url is skipped on its
                                // own. Special feeds use low-resolution images, while normal feeds
                                // use thumbnails.
                                for (int k = 0; k < previewArray.length(); k++) {
                                    try {
                                        String previewLow = previewArray.getJSONObject(k).getJSONObject("low_resolution").getString("url");
                                        if (previewLow != null) {
                                            previews.add(previewLow);
                                        }
                                    } catch (JSONException e) {

                                    }
                                }
                            }
                        } else {
                            //normal custom feeds

                            //name
                            try {
                                // A missing name leaves it null, so the feed is dropped at the
                                // final check.
                                name = data.getJSONObject(key).getString("name");
                            } catch (JSONException e) {
                            }

                            //users
                            try {
                                nbUsers = Integer.parseInt(data.getJSONObject(key).getString("nb_user_follow"));
                            } catch (JSONException e) {
                            }
                            if (nbUsers > 0) {
                                // For example, 3 users give "3 " followed by the custom_feeds_user
                                // text. With no users, descrip stays null until the hashtag step.
                                descrip = nbUsers + " " + mFragment.getString(R.string.custom_feeds_user);
                                hasUsers = true;
                            }

                            if (nbUsers > 0) {
                                JSONObject userObject = null;
                                try {
                                    userObject = data.getJSONObject(key).getJSONObject("user");
                                } catch (JSONException e) {

                                }
                                if (userObject != null && userObject.length() > 0) {
                                    Iterator<String> userIterator = userObject.keys();
                                    while (userIterator.hasNext()) {
                                        String idUser = userIterator.next();
                                        String userName = null;
                                        String userUsername = null;
                                        String userImage = "";

                                        try {
                                            userName = userObject.getJSONObject(idUser).getString("name");
                                        } catch (JSONException ignored) {
                                        }
                                        try {
                                            userUsername = userObject.getJSONObject(idUser).getJSONObject("data").getString("username");
                                        } catch (JSONException ignored) {
                                        }
                                        try {
                                            userImage = userObject.getJSONObject(idUser).getJSONObject("data").getString("profilePicture");
                                        } catch (JSONException ignored) {
                                        }
                                        if (userName != null && userUsername != null) {

                                            users.add(idUser + ";;" + userUsername + ";;" + userImage);
                                        }
                                    }
                                }
                            }

                            //hashtags
                            try {
                                nbHashs = Integer.parseInt(data.getJSONObject(key).getString("nb_hash_follow"));
                            } catch (JSONException ignored) {
                            }
                            // With 3 users and 2 hashtags the description becomes "3 <users>, 2
                            // <hashtags>"; with hashtags only it is "2 <hashtags>". Without an
                            // activity the label is left empty, giving "2 ".
                            if (nbHashs > 0) {
                                String addComma = "";
                                if (descrip != null && !descrip.equals("")) {
                                    addComma = descrip + ", ";
                                }
                                String addTranslation = "";
                                if (mFragment.getActivity() != null) {
                                    addTranslation = mFragment.getString(R.string.custom_feeds_hashtag);
                                }
                                descrip = addComma + nbHashs + " " + addTranslation;
                            }
                            if (nbHashs > 0) {
                                JSONObject hashObject = null;
                                try {
                                    hashObject = data.getJSONObject(key).getJSONObject("hash");
                                } catch (JSONException e) {

                                }
                                // Each key of "hash" is the tag, stored with its name as
                                // "tag;;name". Entries without a name are skipped.
                                if (hashObject != null && hashObject.length() > 0) {
                                    Iterator<String> hashIterator = hashObject.keys();
                                    while (hashIterator.hasNext()) {
                                        String hashTag = hashIterator.next();
                                        String hashName = null;

                                        try {
                                            hashName = hashObject.getJSONObject(hashTag).getString("name");
                                        } catch (JSONException ignored) {
                                        }

                                        if (hashName != null) {
                                            hashs.add(hashTag + ";;" + hashName);
                                        }
                                    }
                                }
                            }

                            //previews
                            JSONArray previewArray = null;
                            try {
                                previewArray = data.getJSONObject(key).getJSONArray("preview");
                            } catch (JSONException e) {

                            }
                            if (previewArray != null) {
                                for (int k = 0; k < previewArray.length(); k++) {
                                    try {
                                        // Normal feeds take the thumbnail URL. Entries that lack
                                        // it are skipped one by one.
                                        String previewThumbnail = previewArray.getJSONObject(k).getJSONObject("thumbnail").getString("url");
                                        if (previewThumbnail != null) {
                                            previews.add(previewThumbnail);
                                        }
                                    } catch (JSONException e) {

                                    }
                                }
                            }
                        }

                        // A feed is kept only when both the name and the description are set. For
                        // a normal feed this needs a JSON name plus at least one user or hashtag.
                        // Special feeds get both from resources or from the empty fallback.
                        if (name != null && descrip != null) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("name", name);
                            hashMap.put("descrip", descrip);
                            // Preview URLs are joined with commas, so two URLs become "u1,u2" and
                            // no previews give "".
                            String imp = TextUtils.join(",", previews);
                            hashMap.put("previews", imp);
                            hashMap.put("tag", key);
                            hashMap.put("hasUser", hasUsers ? "1" : "0");
                            mDataset.add(hashMap);

                            //add data to DB
                            Feed feed = new Feed();
                            // The database record keeps the name, counts and encoded lists. The
                            // description and previews go only into the display row.
                            feed.setIdIco(key);
                            feed.setIdCompte(mIdCompte);
                            feed.setName(name);
                            feed.setNbUsers(nbUsers);
                            feed.setNbHashs(nbHashs);
                            feed.setUsers(Feed.listFeedToString(users));
                            feed.setHashs(Feed.listFeedToString(hashs));
                            dao.add(feed);
                        }
                    }

                    // Rows reach the fragment only after every key has been stored. The field is
                    // then nulled, so this instance handles one successful response.
                    mFragment.displayData(mDataset);
                    mDataset = null;
                    return;
                }
            }
        }
        // Reached for a non-2xx status, unparseable JSON, or a missing or empty ok.data.
        response.close();
        error();
    }

    private void error() {
        // Only the fragment's error view is shown. Stored feeds are not touched here.
        mFragment.toggleErrorMessageVisibility(View.VISIBLE);
    }
}
