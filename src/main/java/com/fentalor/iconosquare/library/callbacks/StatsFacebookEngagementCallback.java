/*
 * Imports the Facebook engagement statistics for one account from an OkHttp response. On a
 * successful reply it reads the JSON object at "ok.data" and deletes every stored engagement row
 * for the account through the DAO. It then rebuilds those rows with one multi-row INSERT per
 * recognised graph key. The two constructors pick which refresher gets notified: the own-account
 * one, which also records a crawl date, or the competitor one. The failure callback and each
 * status branch of onResponse end by calling completeStep, so the refresher learns this step ended
 * even when nothing was imported.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.dao.StatsEngagementFacebookDAO;
import com.fentalor.iconosquare.library.stats.RefreshStatsCompetitorFacebook;
import com.fentalor.iconosquare.library.stats.RefreshStatsFacebook;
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
 * OkHttp invokes the callbacks of this instance once per enqueued call, so one instance is meant
 * to handle one engagement request for one account.
 */
public class StatsFacebookEngagementCallback implements Callback {

    private Context mContext;
    /**
     * Account id used both for deleting old rows and as the first column of every inserted tuple.
     */
    private long compteId;
    /**
     * Set only by the own-account constructor; when it is non-null, completeStep reports to it and
     * a crawl date is stored.
     */
    private RefreshStatsFacebook refreshStats;
    /**
     * Set only by the competitor constructor; completeStep falls back to it when refreshStats is
     * null.
     */
    private RefreshStatsCompetitorFacebook refreshStatsCompetitor;
    private IconosquareApplication app;

    private boolean generalIsOver, bestTimeIsOver;

    /**
     * Own-account mode: the id is read from the application's current account once, here, so an
     * account switch after construction does not change which rows this callback rewrites.
     */
    public StatsFacebookEngagementCallback(Context mContext, RefreshStatsFacebook refreshStats) {
        this.mContext = mContext;
        this.refreshStats = refreshStats;
        this.app = IconosquareApplication.from(this.mContext);
        this.compteId = this.app.getCompte().getId();
    }

    /**
     * Competitor mode: the caller supplies the account id and refreshStats stays null, so
     * onResponse never records a crawl date for this mode.
     */
    public StatsFacebookEngagementCallback(Context mContext, RefreshStatsCompetitorFacebook refreshStatsCompetitor, long compteId) {
        this.mContext = mContext;
        this.refreshStatsCompetitor = refreshStatsCompetitor;
        this.app = IconosquareApplication.from(this.mContext);
        this.compteId = compteId;
        this.bestTimeIsOver = false;
        this.generalIsOver = false;
    }

    /**
     * Reached when the request could not complete at all (no connection, timeout, cancellation),
     * so there is no body to read.
     */
    @Override
    public void onFailure(Call call, IOException e) {

        // On a transport failure, nothing is imported; the refresher is told the step ended.
        Str.Log("Icono Requester - Failure");

        error("An unknown error occured ... please try again later.");

        e.printStackTrace();
        completeStep();

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // On a non-success status, the body is only inspected for {"error":{"message":...}}. No
        // rows are touched; the refresher is told the step ended, with no crawl date.
        if (!response.isSuccessful()) {

            // The body can be read only once; it is kept as a string so it can be logged and then
            // parsed.
            String responseBody = String.valueOf(response.body().string()).trim();

            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : " + responseBody);

            JSONObject jsonObject = null;
            // A body that is not a JSON object (for example an HTML error page) makes the
            // constructor throw, leaving jsonObject null so the message lookup below is skipped.
            try {
                // first try to see if respond is formatted like this :
                // {"error":{"message":"access_token is not valid"}}
                jsonObject = new JSONObject(responseBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                if (jsonObject.has("error")) {
                    try {
                        // If "error" is not an object or has no "message" string, the
                        // JSONException is swallowed and nothing is reported.
                        error(jsonObject.getJSONObject("error").getString("message"));
                    } catch (JSONException e) {
                        // do nothing
                    }
                }
            }

            // Called regardless of what the error body contained, so a rejected request still
            // counts as a finished step.
            completeStep();
        } else {

            String responseBody = String.valueOf(response.body().string()).trim();

            Str.Log("Icono Requester - Successful");
            Str.Log("Icono Requester - API respond : " + responseBody);

            JSONObject jsonObject = null;
            try {
                // A success status whose body is not valid JSON imports nothing, yet still falls
                // through to the crawl date and completeStep at the end.
                jsonObject = new JSONObject(responseBody);
            } catch (JSONException e) {
                e.printStackTrace();
                error("An unknown error occured ... Please try again later ...");
            }

            if (jsonObject != null) {

                // Only a top-level "ok" key triggers an import; a reply without it, or whose
                // "ok.data" is not an object, leaves the existing rows untouched.
                if (jsonObject.has("ok")) {

                    JSONObject okData = null;
                    try {
                        okData = jsonObject.getJSONObject("ok").getJSONObject("data");
                    } catch (JSONException e) {
                        okData = null;
                    }
                    if (okData != null) {

                        StatsEngagementFacebookDAO statsFBEngDAO = IconosquareApplication.from(mContext).getDatabase().getStatsEngagementFacebookDAO();
                        // Deletion covers all of this account's engagement rows before any insert,
                        // so a graph missing from this reply ends up with no rows rather than
                        // stale ones, and repeated crawls do not stack duplicates.
                        statsFBEngDAO.removeCompteData(compteId);

                        Str.Log("Start engagement stats import");
                        // Each top-level key is handled on its own by the switch; their order does
                        // not matter because every graph builds and runs its own statement.
                        Iterator<String> i = okData.keys();
                        while (i.hasNext()) {
                            String val = i.next();

                            switch (val) {
                                // These three graphs share one shape, an object mapping a period
                                // label to an array of {type, m}. The period label goes to the
                                // period column, type goes to label, and m goes to nb1.
                                case "clicks_per_post_type":
                                case "post_engagement_distribution":
                                case "post_reactions_distribution": {
                                    String sqlRequestValues = "INSERT INTO statsengagement_facebook(id_compte, graph, period, label, nb1) VALUES ";
                                    JSONObject jsonObjectData = null;
                                    try {
                                        jsonObjectData = okData.getJSONObject(val);
                                    } catch (JSONException e) {
                                    }

                                    // countData counts tuples across all period labels of the
                                    // graph; the statement runs only when it is above zero,
                                    // because a bare INSERT header with no VALUES would be invalid
                                    // SQL.
                                    int countData = 0;
                                    if (jsonObjectData != null) {

                                        sqlRequestValues = "INSERT INTO statsengagement_facebook(id_compte, graph, period, label, nb1) VALUES ";
                                        Iterator<String> lifetime_ = jsonObjectData.keys();
                                        countData = 0;
                                        while (lifetime_.hasNext()) {
                                            // With compteId 7 and clicks_per_post_type =
                                            // {"p1":[{"type":"photo","m":12},{"type":"link","m":3}]},
                                            // the loop appends (7, "clicks_per_post_type", "p1",
                                            // "photo", 12), (7, "clicks_per_post_type", "p1",
                                            // "link", 3).
                                            String label_ = lifetime_.next();
                                            JSONArray jsonArray = null;
                                            try {
                                                jsonArray = jsonObjectData.getJSONArray(label_);
                                            } catch (JSONException e) {
                                            }

                                            // A period whose value is not an array, or is an empty
                                            // array, adds no tuples and no separator.
                                            if (jsonArray != null && jsonArray.length() > 0) {

                                                for (int j = 0; j < jsonArray.length(); j++) {
                                                    // The comma goes before each tuple except the very
                                                    // first of the whole statement, so tuples from
                                                    // different period labels join into one list.
                                                    if (countData > 0)
                                                        sqlRequestValues += ", ";

                                                    // Lookups fail independently: a missing type stays
                                                    // the empty string and a missing or non-numeric m
                                                    // stays 0, so a partial element still produces a
                                                    // row.
                                                    String type = "";
                                                    try {
                                                        type = jsonArray.getJSONObject(j).getString("type");
                                                    } catch (JSONException e) {

                                                    }
                                                    long m = 0;
                                                    try {
                                                        m = jsonArray.getJSONObject(j).getLong("m");
                                                    } catch (JSONException e) {

                                                    }
                                                    // Text values are wrapped in double quotes and
                                                    // passed through escapeSql, while the account id and
                                                    // the counts are written as bare numerals.
                                                    sqlRequestValues += "(" + compteId + ", \"" + val + "\", \"" + escapeSql(label_) + "\", \"" + escapeSql(type) + "\", " + String.valueOf(m) + ")";
                                                    countData++;
                                                }
                                            }
                                        }
                                    }
                                    if (countData > 0) {
                                        statsFBEngDAO.execSQL(sqlRequestValues);
                                    }

                                    break;
                                }

                                // Same period-to-array shape as above, but each element carries a
                                // nested "stat" object whose rea, c and sha fill nb1, nb2 and nb3.
                                case "engagement_per_post_type": {
                                    String sqlRequestValues = "INSERT INTO statsengagement_facebook(id_compte, graph, period, label, nb1, nb2, nb3) VALUES ";
                                    JSONObject jsonObjectData = null;
                                    try {
                                        jsonObjectData = okData.getJSONObject(val);
                                    } catch (JSONException e) {
                                    }

                                    int countData = 0;
                                    if (jsonObjectData != null) {

                                        sqlRequestValues = "INSERT INTO statsengagement_facebook(id_compte, graph, period, label, nb1, nb2, nb3) VALUES ";
                                        Iterator<String> lifetime_ = jsonObjectData.keys();
                                        countData = 0;
                                        while (lifetime_.hasNext()) {
                                            String label_ = lifetime_.next();
                                            JSONArray jsonArray = null;
                                            try {
                                                jsonArray = jsonObjectData.getJSONArray(label_);
                                            } catch (JSONException e) {
                                            }

                                            if (jsonArray != null && jsonArray.length() > 0) {

                                                for (int j = 0; j < jsonArray.length(); j++) {
                                                    if (countData > 0)
                                                        sqlRequestValues += ", ";

                                                    String type = "";
                                                    try {
                                                        type = jsonArray.getJSONObject(j).getString("type");
                                                    } catch (JSONException e) {

                                                    }
                                                    // The three stat lookups are separate, so a missing
                                                    // "stat" object leaves all three at 0 and a single
                                                    // missing field zeroes only that column.
                                                    long rea = 0;
                                                    try {
                                                        rea = jsonArray.getJSONObject(j).getJSONObject("stat").getLong("rea");
                                                    } catch (JSONException e) {

                                                    }
                                                    long c = 0;
                                                    try {
                                                        c = jsonArray.getJSONObject(j).getJSONObject("stat").getLong("c");
                                                    } catch (JSONException e) {

                                                    }
                                                    long sha = 0;
                                                    try {
                                                        sha = jsonArray.getJSONObject(j).getJSONObject("stat").getLong("sha");
                                                    } catch (JSONException e) {

                                                    }
                                                    // With compteId 7 and
                                                    // {"p1":[{"type":"video","stat":{"rea":5,"c":2,"sha":1}}]}
                                                    // this appends (7, "engagement_per_post_type", "p1",
                                                    // "video", 5, 2, 1).
                                                    sqlRequestValues += "(" + compteId + ", \"" + val + "\", \"" + escapeSql(label_) + "\", \"" + escapeSql(type) + "\", " + String.valueOf(rea) + ", " + String.valueOf(c) + ", " + String.valueOf(sha) + ")";
                                                    countData++;
                                                }
                                            }
                                        }
                                    }
                                    if (countData > 0) {
                                        statsFBEngDAO.execSQL(sqlRequestValues);
                                    }

                                    break;
                                }

                                // History graphs are a flat array with no period level; each
                                // element's "d" date becomes the date column, and the period and
                                // label columns are not set.
                                case "post_clicks_history": {
                                    String sqlRequestValues = "INSERT INTO statsengagement_facebook(id_compte, graph, date, nb1) VALUES ";

                                    JSONArray jsonArray = null;
                                    try {
                                        jsonArray = okData.getJSONArray(val);
                                    } catch (JSONException e) {
                                    }

                                    int countData = 0;
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        sqlRequestValues = "INSERT INTO statsengagement_facebook(id_compte, graph, date, nb1) VALUES ";
                                        countData = 0;

                                        for (int i_ = 0; i_ < jsonArray.length(); i_++) {
                                            if (countData > 0)
                                                sqlRequestValues += ", ";

                                            String d = "";
                                            try {
                                                // If "d" is absent, getString throws before the
                                                // conversion, so d stays the empty string and an
                                                // empty date is inserted with the count.
                                                d = jsonArray.getJSONObject(i_).getString("d");
                                                // Converts the yyyy-MM-dd text to a timestamp
                                                // through the app's Date helper and stores the
                                                // result as its string form.
                                                d = String.valueOf(Date.convertStringDateToTimestamp(d, "yyyy-MM-dd", mContext));
                                            } catch (JSONException e) {

                                            }
                                            long cl = 0;
                                            try {
                                                cl = jsonArray.getJSONObject(i_).getLong("cl");
                                            } catch (JSONException e) {

                                            }

                                            // With compteId 7 and [{"d":"…","cl":4}], this appends
                                            // (7, "post_clicks_history", "<converted d>", 4).
                                            sqlRequestValues += "(" + compteId + ", \"" + val + "\", \"" + escapeSql(d) + "\", " + String.valueOf(cl) + ")";
                                            countData++;
                                        }
                                    }
                                    if (countData > 0) {
                                        statsFBEngDAO.execSQL(sqlRequestValues);
                                    }

                                    break;
                                }

                                // Here rea, c and sha are read directly from each element, not
                                // from a nested "stat" object as in engagement_per_post_type; j
                                // plays the role that countData plays elsewhere.
                                case "post_engagement_history": {
                                    String sqlRequestValues = "INSERT INTO statsengagement_facebook(id_compte, graph, date, nb1, nb2, nb3) VALUES ";

                                    JSONArray jsonArray = null;
                                    try {
                                        jsonArray = okData.getJSONArray(val);
                                    } catch (JSONException e) {
                                    }

                                    int j = 0;
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        sqlRequestValues = "INSERT INTO statsengagement_facebook(id_compte, graph, date, nb1, nb2, nb3) VALUES ";
                                        j = 0;

                                        for (int i_ = 0; i_ < jsonArray.length(); i_++) {
                                            if (j > 0)
                                                sqlRequestValues += ", ";

                                            String d = "";
                                            try {
                                                d = jsonArray.getJSONObject(i_).getString("d");
                                                d = String.valueOf(Date.convertStringDateToTimestamp(d, "yyyy-MM-dd", mContext));
                                            } catch (JSONException e) {

                                            }
                                            long rea = 0;
                                            try {
                                                rea = jsonArray.getJSONObject(i_).getLong("rea");
                                            } catch (JSONException e) {

                                            }
                                            long c = 0;
                                            try {
                                                c = jsonArray.getJSONObject(i_).getLong("c");
                                            } catch (JSONException e) {
                                            }
                                            long sha = 0;
                                            try {
                                                sha = jsonArray.getJSONObject(i_).getLong("sha");
                                            } catch (JSONException e) {
                                            }

                                            sqlRequestValues += "(" + compteId + ", \"" + val + "\", \"" + escapeSql(d) + "\", " + String.valueOf(rea) + ", " + String.valueOf(c) + ", " + String.valueOf(sha) + ")";
                                            j++;
                                        }
                                    }
                                    // As in the other graphs, an absent, non-array or empty
                                    // history array leaves j at 0 and no statement runs.
                                    if (j > 0) {
                                        statsFBEngDAO.execSQL(sqlRequestValues);
                                    }
                                    break;
                                }

                                // Each element supplies a date "d" and a single count "ee" stored
                                // in nb1; the header is built only once here, which yields the
                                // same statement as the other graphs.
                                case "page_engagement_evolution": {
                                    String sqlRequestValues = "INSERT INTO statsengagement_facebook(id_compte, graph, date, nb1) VALUES ";

                                    JSONArray jsonArray = null;
                                    try {
                                        jsonArray = okData.getJSONArray(val);
                                    } catch (JSONException e) {
                                    }

                                    int countData = 0;
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        countData = 0;

                                        for (int i_ = 0; i_ < jsonArray.length(); i_++) {
                                            if (countData > 0)
                                                sqlRequestValues += ", ";

                                            String d = "";
                                            try {
                                                d = jsonArray.getJSONObject(i_).getString("d");
                                                d = String.valueOf(Date.convertStringDateToTimestamp(d, "yyyy-MM-dd", mContext));
                                            } catch (JSONException e) {

                                            }
                                            // A missing or non-numeric ee is stored as 0 rather
                                            // than skipping the element.
                                            long ee = 0;
                                            try {
                                                ee = jsonArray.getJSONObject(i_).getLong("ee");
                                            } catch (JSONException e) {

                                            }

                                            sqlRequestValues += "(" + compteId + ", \"" + val + "\", \"" + escapeSql(d) + "\", " + String.valueOf(ee) + ")";
                                            countData++;
                                        }
                                    }
                                    if (countData > 0) {
                                        statsFBEngDAO.execSQL(sqlRequestValues);
                                    }

                                    break;
                                }

                                // Keys without a parser are only logged and write no rows.
                                default: {
                                    Str.Log("No parser for engagement facebook type : " + val);
                                }
                            }
                        }
                        Str.Log("engagement stats IMPORTED");
                    }
                }
            }

            // The body was already consumed above; closing the response releases its connection.
            response.close();

            // The engagement crawl date is stored only in own-account mode. It is stored after any
            // import has run, including when the reply carried no usable data.
            if (refreshStats != null) {
                refreshStats.setStatsDateCrawl(compteId, RefreshStatsFacebook.STATS_CACHE_ENGAGEMENT);
            }
            // Reached for every success-status reply, whether or not rows were written.
            completeStep();


        }

    }

    // Doubles embedded double quotes so a value can sit inside a "..." SQL literal
    private static String escapeSql(String value) {
        // For example the label a"b becomes a""b, which is then placed between the surrounding
        // quotes as "a""b". Every value passed here in this class is non-null: JSON keys,
        // getString results or the empty-string defaults.
        return value.replace("\"", "\"\"");
    }

    /**
     * setEngagementOK is called before isOver, so the engagement flag is already set on the
     * refresher when isOver runs. If neither refresher is set, nothing is reported.
     */
    private void completeStep() {
        if (refreshStats != null) {
            refreshStats.setEngagementOK();
            refreshStats.isOver();
        } else if (refreshStatsCompetitor != null) {
            refreshStatsCompetitor.setEngagementOK();
            refreshStatsCompetitor.isOver();
        }
    }

    private void error(String err) {

    }

}
