/*
 * Handles the OkHttp reply to a reach statistics request for the current account and stores it in
 * the statsreachIGB table. After unwrapping "ok" then "data" and calling removeCompteData,
 * onResponse handles two keys. reach_history_igbusiness is a daily list whose nine counters fill
 * nb1 to nb9, inserted in batches. Under kpis, every graph with a "c" name has its nb, te and past
 * written to nb1 to nb3. Other keys are logged and skipped, and every branch ends with setReachOK
 * and then isOver on the supplied RefreshStats.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.dao.StatsReachIGBDAO;
import com.fentalor.iconosquare.library.stats.RefreshStats;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttp calls exactly one of onFailure or onResponse per call, on a background thread, so the
 * parsing and inserts run off the main thread.
 */
public class StatsInstagramReachIGBCallback implements Callback {
    /**
     * Used only in the constructor to read the account.
     */
    private IconosquareApplication app;
    private Context mContext;
    /**
     * Fixed at construction, so the delete and every tuple use this account even if the current
     * account changes before the reply arrives.
     */
    private long compteId;
    private RefreshStats refreshStats;

    /**
     * getCompte().getId() is called here, so a current account must exist when the callback is
     * created.
     */
    public StatsInstagramReachIGBCallback(Context context, RefreshStats refreshStats) {
        mContext = context;
        this.refreshStats = refreshStats;
        app = IconosquareApplication.from(mContext);
        compteId = app.getCompte().getId();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Str.Log("Icono Requester - Failure");
        error("An unknown error occured ... please try again later.");
        e.printStackTrace();
        refreshStats.setReachOK();
        refreshStats.isOver();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Any status outside 200 to 299 lands here, and the body is read only for logging and for
        // an error.message lookup.
        if (!response.isSuccessful()) {
            String respond = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : " + respond);

            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(respond);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonObject != null) {
                // Expects {"error": {"message": "..."}}; any other shape is swallowed without
                // reporting.
                if (jsonObject.has("error")) {
                    try {
                        JSONObject err = jsonObject.getJSONObject("error");
                        error(err.getString("message"));
                    } catch (JSONException e) {
                    }
                }
            }
            refreshStats.setReachOK();
            refreshStats.isOver();
        } else {
            String respond = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Successful");
            Str.Log("Icono Requester - API respond : " + respond);

            JSONObject jsonObject = null;

            try {
                // A body that is not a JSON object skips the whole import, delete included, but
                // completion is still signalled below.
                jsonObject = new JSONObject(respond);
            } catch (JSONException e) {
                e.printStackTrace();
                error("An unknown error occured ... Please try again later ...");
            }

            if (jsonObject != null) {
                if (jsonObject.has("ok")) {
                    JSONObject ok = null;

                    try {
                        ok = jsonObject.getJSONObject("ok");
                    } catch (JSONException e) {
                    }

                    JSONObject data = null;

                    if (ok != null) {
                        try {
                            data = ok.getJSONObject("data");
                        } catch (JSONException e) {
                        }

                        if (data != null) {

                            StatsReachIGBDAO mDAO = IconosquareApplication.from(mContext)
                                    .getDatabase().getStatsReachIGBDAO();

                            // Runs before either key is processed, so afterwards the account's
                            // rows come only from this reply; a data object with neither key
                            // leaves none.
                            mDAO.removeCompteData(compteId);

                            // Keys are handled in JSONObject iteration order. Each recognised key
                            // writes its own statements, so the two sections do not depend on each
                            // other.
                            for (Iterator<String> iter = data.keys(); iter.hasNext(); ) {
                                String key = iter.next();
                                switch (key) {
                                    case "reach_history_igbusiness":

                                        JSONArray graphs = null;
                                        try {
                                            // reach_history_igbusiness must be an array of daily
                                            // objects, each with a "d" date string and numeric
                                            // counters.
                                            graphs = data.getJSONArray(key);
                                        } catch (JSONException e) {
                                        }

                                        if (graphs != null) {
                                            int l = 0;
                                            // Columns nb1 to nb9 take, in order, impressions,
                                            // reach, follower_count, email_contacts,
                                            // phone_call_clicks, text_message_clicks,
                                            // get_directions_clicks, website_clicks and
                                            // profile_views.
                                            String sql = "INSERT INTO statsreachIGB(id_compte, graph, date, nb1, nb2, nb3, nb4, nb5, nb6, nb7, nb8, nb9) VALUES ";
                                            for (int i = 0; i < graphs.length(); i++) {
                                                JSONObject obj = null;
                                                try {
                                                    obj = graphs.getJSONObject(i);
                                                } catch (JSONException e) {
                                                }

                                                if (obj != null) {
                                                    long ts = 0;
                                                    try {
                                                        // d is parsed with the yyyy-MM-dd pattern through
                                                        // the shared Date helper. A missing d leaves ts at
                                                        // 0, and the entry is dropped below.
                                                        ts = Date.convertStringDateToTimestamp(obj.getString("d"), "yyyy-MM-dd", mContext);
                                                    } catch (JSONException e1) {
                                                    }

                                                    long impressions = 0;
                                                    try {
                                                        // Each counter defaults to 0 when missing or
                                                        // non-numeric, so a day with only some counters
                                                        // still yields a row.
                                                        impressions = obj.getLong("impressions");
                                                    } catch (JSONException e) {
                                                    }

                                                    long reach = 0;
                                                    try {
                                                        reach = obj.getLong("reach");
                                                    } catch (JSONException e) {
                                                    }

                                                    long follower_count = 0;
                                                    try {
                                                        follower_count = obj.getLong("follower_count");
                                                    } catch (JSONException e) {
                                                    }

                                                    long email_contacts = 0;
                                                    try {
                                                        email_contacts = obj.getLong("email_contacts");
                                                    } catch (JSONException e) {
                                                    }

                                                    long phone_call_clicks = 0;
                                                    try {
                                                        phone_call_clicks = obj.getLong("phone_call_clicks");
                                                    } catch (JSONException e) {
                                                    }

                                                    long text_message_clicks = 0;
                                                    try {
                                                        text_message_clicks = obj.getLong("text_message_clicks");
                                                    } catch (JSONException e) {
                                                    }

                                                    long get_directions_clicks = 0;
                                                    try {
                                                        get_directions_clicks = obj.getLong("get_directions_clicks");
                                                    } catch (JSONException e) {
                                                    }

                                                    long website_clicks = 0;
                                                    try {
                                                        website_clicks = obj.getLong("website_clicks");
                                                    } catch (JSONException e) {
                                                    }

                                                    long profile_views = 0;
                                                    try {
                                                        profile_views = obj.getLong("profile_views");
                                                    } catch (JSONException e) {
                                                    }



                                                    // Only entries with a positive timestamp are stored.
                                                    // l counts the tuples in the statement being built,
                                                    // so a comma precedes all but the first.
                                                    if (ts > 0) {
                                                        if (l > 0) {
                                                            sql += ", ";
                                                        }
                                                        // The timestamp is quoted as a string, and graph is
                                                        // set to the key name.
                                                        sql += "(" + compteId + ", \"" + key + "\", \"" + ts + "\", " + impressions + ", " + reach + ", " + follower_count + ", " + email_contacts + ", " + phone_call_clicks + ", " + text_message_clicks + ", " + get_directions_clicks + ", " + website_clicks + ", " + profile_views + ")";
                                                        l++;

                                                        // flush the rows collected so far once more than 40 are pending
                                                        if (l > 40) {
                                                            // l reaches 41 on the 41st tuple, so each flushed
                                                            // statement holds 41 rows. Resetting sql and l makes
                                                            // the next tuple start a fresh INSERT with no
                                                            // leading comma. With 100 valid days this runs
                                                            // statements of 41, 41 and then 18 rows, the last
                                                            // one below.
                                                            mDAO.execSQL(sql);
                                                            sql = "INSERT INTO statsreachIGB(id_compte, graph, date, nb1, nb2, nb3, nb4, nb5, nb6, nb7, nb8, nb9) VALUES ";
                                                            l = 0;
                                                        }
                                                    }
                                                }

                                            }

                                            // Sends the rows left after the last flush. It is
                                            // skipped when the count is 0, either because no day
                                            // had a valid date or because the last flush took
                                            // every row, as with exactly 41 valid days.
                                            if (l > 0) {
                                                mDAO.execSQL(sql);
                                            }

                                        }

                                        break;

                                    case "kpis":

                                        // Reuses the graphs variable declared in the previous
                                        // case. All cases of a switch share one scope, but that
                                        // declaration's initialiser has not run when execution
                                        // jumps here, so the variable must be assigned before use.
                                        graphs = null;
                                        try {
                                            // kpis must be an array of graph objects, each with a
                                            // "c" metric name and a "d" object keyed by date
                                            // string.
                                            graphs = data.getJSONArray(key);
                                        } catch (JSONException e) {
                                        }


                                        if (graphs != null) {
                                            for (int i = 0; i < graphs.length(); i++) {
                                                JSONObject graph = null;
                                                try {
                                                    graph = graphs.getJSONObject(i);
                                                } catch (JSONException e) {
                                                }


                                                if (graph != null) {
                                                    String type = null;
                                                    try {
                                                        type = graph.getString("c");
                                                    } catch (JSONException e) {
                                                    }


                                                    // Every graph with a c string is stored whatever its
                                                    // value; unlike the media and profile callbacks,
                                                    // there is no list of accepted names here.
                                                    if (type != null) {
                                                        int j = 0;
                                                        String sql = "";
                                                        JSONObject detail = null;
                                                        try {
                                                            detail = graph.getJSONObject("d");
                                                        } catch (JSONException e) {
                                                        }


                                                        if (detail != null) {
                                                            Iterator<String> keyIterator = detail.keys();
                                                            // nb, te and past go into nb1, nb2 and nb3, with one
                                                            // INSERT per graph and no batching.
                                                            sql = "INSERT INTO statsreachIGB(id_compte, graph, date, nb1, nb2, nb3) VALUES ";
                                                            while (keyIterator.hasNext()) {
                                                                String dateStr = keyIterator.next();
                                                                // A missing or non-numeric value stays 0, so each
                                                                // date key still yields a row.
                                                                double nb = 0, e = 0, pa = 0;
                                                                try {
                                                                    nb = detail.getJSONObject(dateStr).getDouble("nb");
                                                                } catch (JSONException ex) {
                                                                }

                                                                try {
                                                                    e = detail.getJSONObject(dateStr).getDouble("te");
                                                                } catch (JSONException ex) {
                                                                }

                                                                try {
                                                                    pa = detail.getJSONObject(dateStr).getDouble("past");
                                                                } catch (JSONException ex) {
                                                                }

                                                                if (j > 0) {
                                                                    sql += ", ";
                                                                }
                                                                // Example: compteId 7, type T and key k with nb 500,
                                                                // te 0.1 and past 450 give (7, "T", "k", 500.0, 0.1,
                                                                // 450.0).
                                                                sql += "(" + compteId + ", \"" + type + "\", \"" + dateStr + "\", " + nb + ", " + e + ", " + pa + ")";
                                                                j++;
                                                            }
                                                        }

                                                        // Skipped when d was missing or empty, since the
                                                        // prefix alone is not a valid INSERT.
                                                        if (j > 0) {
                                                            mDAO.execSQL(sql);
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                        break;
                                    default:
                                        Str.Log("No parser for reach igb type : " + key);
                                        break;
                                }
                            }

                            Str.Log("Reach IGB stats IMPORTED");
                        }
                    }
                }
            }
            // Completion is reported after both sections have run.
            response.close();
            refreshStats.setReachOK();
            refreshStats.isOver();
        }
    }


    private void error(String msg) {

    }

}
