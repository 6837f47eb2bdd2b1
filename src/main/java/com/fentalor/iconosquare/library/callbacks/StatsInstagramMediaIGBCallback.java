/*
 * Handles the OkHttp reply to a media statistics request for the current account and stores the
 * parsed values in the statsmediaIGB table. The constructor fixes the account id. onResponse
 * unwraps the JSON body through "ok" and then "data" and calls removeCompteData for that account.
 * It then visits each key of data and turns the three it recognises (kpis,
 * average_reach_per_post_type_igbusiness and reach_history) into multi-row INSERT statements sent
 * through execSQL. Each branch (network failure, non-2xx status and success) ends with
 * setMediaIGBOK and then isOver on the RefreshStats supplied at construction.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.dao.StatsMediaIGBDAO;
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
 * OkHttp invokes exactly one of onFailure or onResponse per call, on one of its background
 * threads, so the JSON parsing and database writes below run off the main thread.
 */
public class StatsInstagramMediaIGBCallback implements Callback {
    /**
     * Read only in the constructor to get the account; onResponse fetches the application again
     * from mContext.
     */
    private IconosquareApplication app;
    private Context mContext;
    /**
     * Captured once at construction, so the delete and every inserted tuple use the account that
     * was current when the callback was built, not the one current when the reply arrives.
     */
    private long compteId;
    /**
     * Every branch calls setMediaIGBOK and then isOver on it, in that order.
     */
    private RefreshStats refreshStats;

    /**
     * getCompte().getId() is called right away, so a current account must exist when the callback
     * is built.
     */
    public StatsInstagramMediaIGBCallback(Context context, RefreshStats refreshStats) {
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
        refreshStats.setMediaIGBOK();
        refreshStats.isOver();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // isSuccessful is true only for status codes 200 to 299. Any other status takes this
        // branch, which reads the body only for logging and for an error message and never touches
        // the database.
        if (!response.isSuccessful()) {
            // string() reads the whole body into memory and can be consumed only once, so the same
            // string is reused for logging and for parsing.
            String respond = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : " + respond);

            JSONObject jsonObject = null;

            try {
                // A body that is not a JSON object, such as an HTML error page, leaves jsonObject
                // null and skips the message lookup.
                jsonObject = new JSONObject(respond);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonObject != null) {
                if (jsonObject.has("error")) {
                    try {
                        JSONObject err = jsonObject.getJSONObject("error");
                        // Expects {"error": {"message": "..."}}; if error is not an object or
                        // message is absent, the exception is swallowed and no message is passed
                        // on.
                        error(err.getString("message"));
                    } catch (JSONException e) {
                    }
                }
            }
            // Completion is signalled no matter what the error body contained.
            refreshStats.setMediaIGBOK();
            refreshStats.isOver();
        } else {
            String respond = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Successful");
            Str.Log("Icono Requester - API respond : " + respond);

            JSONObject jsonObject = null;

            try {
                // A success body that is not a JSON object is reported through error. The null
                // check below then skips the whole import, but completion is still signalled.
                jsonObject = new JSONObject(respond);
            } catch (JSONException e) {
                e.printStackTrace();
                error("An unknown error occured ... Please try again later ...");
            }

            if (jsonObject != null) {
                // The body must have the shape {"ok": {"data": {...}}}. A missing or wrongly typed
                // level leaves its variable null and skips the import before any rows are deleted.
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


                            // Looked up again from the context rather than through the app field.
                            StatsMediaIGBDAO mDAO = IconosquareApplication.from(mContext)
                                    .getDatabase().getStatsMediaIGBDAO();

                            // Runs before any insert, so after the import the account's rows come
                            // only from this reply. If data contains none of the recognised keys,
                            // nothing is inserted after the delete.
                            mDAO.removeCompteData(compteId);

                            // Keys are handled one at a time in JSONObject iteration order, and
                            // each recognised key writes its own statements. A key that matches no
                            // case is only logged and its value is dropped.
                            for (Iterator<String> iter = data.keys(); iter.hasNext(); ) {
                                String key = iter.next();
                                switch (key) {
                                    case "kpis":
                                        JSONArray graphs = null;

                                        try {
                                            // kpis must be an array of graph objects, each with a
                                            // "c" metric name and a "d" object keyed by date
                                            // string.
                                            graphs = data.getJSONArray(key);
                                        } catch (JSONException e) {
                                        }

                                        Str.Log("Start media igb stats import");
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


                                                    if (type != null) {
                                                        int j = 0;
                                                        String sql = "";
                                                        // The listed names all fall through to one case and
                                                        // share the same row layout; any other name reaches
                                                        // default and is only logged.
                                                        switch (type) {
                                                            case "Impressions_date":
                                                            case "Reach_date":
                                                            case "Engagement_on_reach_date":
                                                            case "Average_er_on_reach_per_post_date":
                                                            case "Average_reach_date":
                                                            case "Average_reach_rate_date":
                                                            case "Views_date":
                                                            case "Average_views_received_date":

                                                            case "Saves_received_date":
                                                            case "Average_saves_received_date":
                                                                // One INSERT per graph, with one VALUES tuple
                                                                // appended for each key of d.
                                                                sql = "INSERT INTO statsmediaIGB(id_compte, graph, date, nb, evol, past) VALUES ";
                                                                JSONObject detail = null;
                                                                try {
                                                                    detail = graph.getJSONObject("d");
                                                                } catch (JSONException e) {
                                                                }


                                                                if (detail != null) {
                                                                    Iterator<String> keyIterator = detail.keys();
                                                                    while (keyIterator.hasNext()) {
                                                                        String dateStr = keyIterator.next();
                                                                        // Each of nb, te and past stays 0 when it is missing
                                                                        // or not numeric, or when the value under dateStr is
                                                                        // not an object, so every date key still yields a
                                                                        // row.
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

                                                                        // j counts the tuples already appended, so a
                                                                        // separator goes before every tuple except the
                                                                        // first.
                                                                        if (j > 0) {
                                                                            sql += ", ";
                                                                        }
                                                                        // te goes into evol and past into past. Example:
                                                                        // compteId 7, type Reach_date, key k, nb 150, te 0.5
                                                                        // and past 120 give (7, "Reach_date", "k", 150.0,
                                                                        // 0.5, 120.0); doubles print with a trailing .0 when
                                                                        // whole.
                                                                        sql += "(" + compteId + ", \"" + type + "\", \"" + dateStr + "\", " + nb + ", " + e + ", " + pa + ")";
                                                                        j++;
                                                                    }
                                                                }

                                                                // Skipped when d was missing or empty, since the
                                                                // prefix alone with no tuples is not a valid INSERT.
                                                                if (j > 0) {
                                                                    mDAO.execSQL(sql);
                                                                }
                                                                break;

                                                            default:
                                                                Str.Log("No KPI parser for media igb type : " + type);
                                                                break;
                                                        }
                                                    }
                                                }
                                            }

                                        }

                                        break;
                                    case "average_reach_per_post_type_igbusiness":

                                        JSONObject average_reach = null;
                                        try {
                                            // Expected as an object whose keys each hold an array
                                            // of objects with a "type" string and a numeric "m".
                                            average_reach = data.getJSONObject(key);
                                        } catch (JSONException e) {
                                        }


                                        if (average_reach != null) {
                                            // all entries of every sub-array go into a single INSERT
                                            int j = 0;
                                            // The graph column is always the key
                                            // average_reach_per_post_type_igbusiness, and the
                                            // label column is filled here instead of evol and
                                            // past.
                                            String sql = "INSERT INTO statsmediaIGB(id_compte, graph, label, date, nb) VALUES ";
                                            for (Iterator<String> i = average_reach.keys(); i.hasNext(); ) {
                                                String type = i.next();

                                                JSONArray sub = null;
                                                try {
                                                    sub = average_reach.getJSONArray(type);
                                                } catch (JSONException e) {
                                                }


                                                if (sub != null) {
                                                    for (int k = 0; k < sub.length(); k++) {
                                                        String date = null;
                                                        try {
                                                            // The entry's "type" string is held in date. An
                                                            // entry that is not an object, or that lacks type,
                                                            // leaves date null and is skipped below.
                                                            date = sub.getJSONObject(k).getString("type");
                                                        } catch (JSONException e) {
                                                        }

                                                        double nb = 0;
                                                        try {
                                                            // m defaults to 0 when absent or not numeric and is
                                                            // stored in nb.
                                                            nb = sub.getJSONObject(k).getDouble("m");
                                                        } catch (JSONException e) {
                                                        }


                                                        if (date != null) {
                                                            if (j > 0) {
                                                                sql += ", ";
                                                            }
                                                            // Values fill the columns in order, so the entry's
                                                            // type (held in date) lands in label and the outer
                                                            // key (held in type) lands in the date column.
                                                            // Example: outer key A holding {"type": "x", "m": 3}
                                                            // with compteId 7 gives (7,
                                                            // "average_reach_per_post_type_igbusiness", "x",
                                                            // "A", 3.0).
                                                            sql += "(" + compteId + ", \"" + key + "\", \"" + date + "\", \"" + type + "\", " + nb + ")";
                                                            j++;
                                                        }


                                                    }
                                                }
                                            }


                                            // Nothing runs when no entry carried a type string.
                                            if (j > 0) {
                                                mDAO.execSQL(sql);
                                            }
                                        }
                                        break;

                                    case "reach_history":
                                        JSONArray average_er = null;
                                        try {
                                            // reach_history must be an array of objects, each with
                                            // a "d" date plus "saves" and "views" counts.
                                            average_er = data.getJSONArray(key);
                                        } catch (JSONException ex) {
                                        }


                                        if (average_er != null) {
                                            int l = 0;
                                            // saves go into nb and views into nb2, with graph set
                                            // to reach_history.
                                            String sql = "INSERT INTO statsmediaIGB(id_compte, graph, date, nb, nb2) VALUES ";
                                            for (int i = 0; i < average_er.length(); i++) {
                                                JSONObject obj = null;
                                                try {
                                                    obj = average_er.getJSONObject(i);
                                                } catch (JSONException e) {
                                                }

                                                if (obj != null) {
                                                    long ts = 0;
                                                    try {
                                                        // d is parsed with the yyyy-MM-dd pattern through
                                                        // the shared Date helper; a missing d leaves ts at
                                                        // 0.
                                                        ts = Date.convertStringDateToTimestamp(obj.getString("d"), "yyyy-MM-dd", mContext);
                                                    } catch (JSONException e1) {
                                                    }

                                                    long nb = 0;
                                                    try {
                                                        // A missing or non-numeric count stays 0.
                                                        nb = obj.getLong("saves");
                                                    } catch (JSONException e) {
                                                    }

                                                    long nb2 = 0;
                                                    try {
                                                        nb2 = obj.getLong("views");
                                                    } catch (JSONException e) {
                                                    }


                                                    // Entries whose timestamp is 0 or less, including
                                                    // those with no d, are dropped.
                                                    if (ts > 0) {
                                                        if (l > 0) {
                                                            sql += ", ";
                                                        }
                                                        // The timestamp is written as a quoted string.
                                                        // Example: compteId 7, timestamp T, saves 4 and
                                                        // views 90 give (7, "reach_history", "T", 4, 90).
                                                        sql += "(" + compteId + ", \"" + key + "\", \"" + ts + "\", " + nb + ", " + nb2 + ")";
                                                        l++;
                                                    }
                                                }

                                            }

                                            // Skipped when no entry had a usable date, since an
                                            // INSERT with no tuples would be invalid.
                                            if (l > 0) {
                                                mDAO.execSQL(sql);
                                            }
                                        }

                                        break;

                                    default:
                                        Str.Log("No parser for media igb type : " + key);
                                        break;
                                }
                            }

                            // Logged once the key loop ends, even if some keys were only logged as
                            // unknown.
                            Str.Log("Media IGB stats IMPORTED");
                        }
                    }
                }
            }
            // Completion is reported only after every key of data has been processed.
            response.close();
            refreshStats.setMediaIGBOK();
            refreshStats.isOver();
        }
    }


    private void error(String msg) {

    }

}
