/*
 * Imports one account's Facebook fan statistics from an OkHttp reply into the statsfans_facebook
 * table. On a successful reply carrying ok.data, all rows for the account are deleted first, then
 * each recognised key of data is written as one INSERT, with the graph column naming the key. Each
 * constructor sets exactly one refresher, and that refresher is the one told the fans step has
 * ended. Only the own-account refresher also gets its crawl date stamped after a successful reply.
 * OkHttp calls onFailure or onResponse once per request, and every branch of both methods ends in
 * completeStep unless an exception escapes first.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.dao.StatsFansFacebookDAO;
import com.fentalor.iconosquare.library.stats.RefreshStatsCompetitorFacebook;
import com.fentalor.iconosquare.library.stats.RefreshStatsFacebook;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each constructor leaves one of refreshStats or refreshStatsCompetitor null, and completeStep and
 * the crawl-date step test for null to decide whom to notify.
 */
public class StatsFacebookFansCallback implements Callback {

    private Context mContext;
    private IconosquareApplication app;
    /**
     * Account id written into the id_compte column of every inserted row and used to scope the
     * delete, so it decides whose stored figures a reply replaces.
     */
    private long compteId = 0;
    private RefreshStatsFacebook refreshStats = null;
    private RefreshStatsCompetitorFacebook refreshStatsCompetitor = null;

    /**
     * Own-account variant: the id is read from the application's current compte when the callback
     * is built, so a later account switch does not change which rows this instance replaces.
     */
    public StatsFacebookFansCallback(Context context, RefreshStatsFacebook mRefreshStats) {
        mContext = context;
        refreshStats = mRefreshStats;
        app = IconosquareApplication.from(mContext);
        compteId = app.getCompte().getId();
    }

    /**
     * Competitor variant: the caller supplies the id and refreshStats stays null, so no crawl date
     * is stored after a successful import.
     */
    public StatsFacebookFansCallback(Context context, RefreshStatsCompetitorFacebook mRefreshStatsCompetitor, long id) {
        mContext = context;
        refreshStatsCompetitor = mRefreshStatsCompetitor;
        app = IconosquareApplication.from(mContext);
        compteId = id;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // If fail ...
        Str.Log("Icono Requester - Failure");
        // Transport failure: no rows are touched; the refresher is told the fans step ended.
        error("An unknown error occured ... please try again later.");

        e.printStackTrace();
        // Runs after logging so the refresher can still finish its round even though no data
        // arrived.
        completeStep();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Non-2xx reply: the body is only inspected for an {"error":{"message":...}} object, and
        // the refresher is told the fans step ended, with no crawl date.
        if(!response.isSuccessful()) {
            // If the request is not successful
            String data = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : " + data);

            JSONObject json = null;

            try {
                // A body that is not JSON leaves json null, so the error lookup below is skipped
                // and the only effect is completeStep.
                json = new JSONObject(data);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            if(json != null && json.has("error")) {
                try {
                    // If error lacks a message string the exception is swallowed and no message is
                    // reported.
                    JSONObject error = json.getJSONObject("error");
                    String errorMessage = error.getString("message");
                    error(errorMessage);
                }
                catch (JSONException e) {  }
            }
            completeStep();
        }
        else {
            // Same single read as the failure branch; if parsing fails json stays null, so nothing
            // is deleted and control falls through to close, the crawl date and completeStep.
            String data = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Successful");
            Str.Log("Icono Requester - API respond : " + data);
            JSONObject json = null;

            try {
                json = new JSONObject(data);
            }
            catch (JSONException e) {
                e.printStackTrace();
                error("An unknown error occured ... Please try again later ...");
            }

            // The import runs only when there is an "ok" object holding a "data" object; otherwise
            // existing rows are kept as they were.
            if(json != null && json.has("ok")) {
                // We have a success
                JSONObject ok = null;
                JSONObject okData = null;

                try {
                    ok = json.getJSONObject("ok");
                    okData = ok.getJSONObject("data");
                }
                catch (JSONException e) {  }

                if(okData != null) {
                    StatsFansFacebookDAO statsFansFacebookDAO = IconosquareApplication.from(mContext).getDatabase().getStatsFansFacebookDAO();

                    // The delete comes before any insert, so a data object with no recognised keys
                    // leaves the account with no fan rows, and graphs missing from this reply lose
                    // their old values.
                    statsFansFacebookDAO.removeCompteData(compteId);

                    String query = "";

                    Str.Log("Start fans stats import");

                    // Each key of data is handled on its own; every case rebuilds query from
                    // scratch, so key order does not matter.
                    for(Iterator<String> after = okData.keys(); after.hasNext();) {
                        String type = after.next();
                        // All graphs share one table and are told apart by the graph column
                        // holding the JSON key.
                        String table = "statsfans_facebook";

                        switch (type) {
                            case "fans_growth":
                                JSONArray growth = null;

                                try {
                                    growth = okData.getJSONArray(type);
                                }
                                catch (JSONException e) {}

                                if(growth != null) {
                                    // One multi-row INSERT per array; added counts appended
                                    // tuples, both to place the comma separator and to decide
                                    // whether to execute.
                                    query = "INSERT INTO " + table + "(" + "id_compte, " + "graph, " + "date, " + "nb, " + "lost, " + "gain, " + "growth) VALUES ";
                                    int added = 0;

                                    for(int i = 0; i < growth.length(); i++) {
                                        String date = null;
                                        String nb = "0";
                                        long lost = 0;
                                        long gain = 0;
                                        long growth_ = 0;

                                        try {
                                            // "d" is parsed with the pattern yyyy-MM-dd into a
                                            // timestamp, which is stored as a quoted string; a
                                            // missing "d" leaves date null and the entry is
                                            // skipped below.
                                            date = String.valueOf(Date.convertStringDateToTimestamp(growth.getJSONObject(i).getString("d"), "yyyy-MM-dd", mContext));
                                        }
                                        catch (JSONException e) { }

                                        try {
                                            // "fo" is passed through BigDecimal, so "1.5E3"
                                            // becomes "1500" and "12.0" stays "12.0"; the result
                                            // is inserted unquoted as a numeric literal, and an
                                            // absent or unparsable value leaves "0".
                                            nb = new BigDecimal(growth.getJSONObject(i).getString("fo").trim()).toPlainString();
                                        }
                                        catch (JSONException | NumberFormatException e) {}

                                        try {
                                            // The fol, fog and growth lookups are independent, so
                                            // one absent field only zeroes that column.
                                            lost = growth.getJSONObject(i).getLong("fol");
                                        }
                                        catch (JSONException e) {}

                                        try {
                                            gain = growth.getJSONObject(i).getLong("fog");
                                        }
                                        catch (JSONException e) {}

                                        try {
                                            growth_ = growth.getJSONObject(i).getLong("growth");
                                        }
                                        catch (JSONException e) {}

                                        // Example: with two entries where only the first has "d",
                                        // one tuple is appended, added ends at 1, and a single-row
                                        // INSERT runs.
                                        if(date != null) {
                                            if(added > 0) { query += ", "; }
                                            query += "("
                                                    + compteId + ", "
                                                    + "\"" + type + "\", "
                                                    + "\"" + date + "\", "
                                                    + nb + ", "
                                                    + String.valueOf(lost) + ", "
                                                    + String.valueOf(gain) + ", "
                                                    + String.valueOf(growth_) + ")";
                                            added++;
                                        }
                                    }

                                    // An empty array, or one where no entry has "d", produces no
                                    // statement, since "VALUES " followed by no tuples would not
                                    // run.
                                    if(added > 0)
                                        statsFansFacebookDAO.execSQL(query);
                                }

                                break;

                            case "total_fans":
                                // Catching Exception means an absent or non-numeric value stores
                                // 0; because only keys present in data are visited, total_fans
                                // always yields exactly one row when it appears.
                                long total = 0;

                                try {
                                    total = okData.getLong(type);
                                }
                                catch (Exception e) {}

                                query = "INSERT INTO " + table + "(" + "id_compte, " + "graph, " + "nb) VALUES " + "(" + compteId + ", "
                                        + "\"" + type + "\", "
                                        + String.valueOf(total) + ")";

                                statsFansFacebookDAO.execSQL(query);

                                break;

                            case "gained_fans_date":
                            case "lost_fans_date":
                            case "fan_growth_date": {
                                // These three graphs share one layout: an object with a "c" label
                                // and a "d" map keyed by date text, each value holding nb, te
                                // (stored as evol) and past.
                                query = "INSERT INTO " + table + "(" + "id_compte, " + "graph, " + "label, " + "date, " + "nb, " + "evol, " + "past) VALUES ";
                                int added = 0;

                                JSONObject d = null;

                                try {
                                    d = okData.getJSONObject(type).getJSONObject("d");
                                }
                                catch (JSONException e) {}

                                if(d != null) {
                                    // c defaults to an empty string and is applied as the label of
                                    // every row of that graph.
                                    String c = "";
                                    try {
                                        c = okData.getJSONObject(type).getString("c");
                                    }
                                    catch (JSONException e) { }

                                    // Each key of d becomes one row; a value that is not an object
                                    // still yields a row with nb, evol and past at 0, since each
                                    // lookup fails on its own.
                                    for(Iterator<String> before = d.keys(); before.hasNext();) {
                                        String date = before.next();
                                        long nb = 0;
                                        double evol = 0;
                                        long past = 0;

                                        try {
                                            nb = d.getJSONObject(date).getLong("nb");
                                        }
                                        catch (JSONException e) {}

                                        try {
                                            evol = d.getJSONObject(date).getDouble("te");
                                        }
                                        catch (JSONException e) {}

                                        try {
                                            past = d.getJSONObject(date).getLong("past");
                                        }
                                        catch (JSONException e) {}

                                        // Unlike fans_growth, no entry is skipped here, so added
                                        // ends equal to the number of keys in d.
                                        if(added > 0) {
                                            query += ", ";
                                        }

                                        query += "("
                                                + compteId + ", "
                                                + "\"" + type + "\", "
                                                + "\"" + escapeSql(c) + "\", "
                                                + "\"" + escapeSql(date) + "\", "
                                                + String.valueOf(nb) + ", "
                                                + String.valueOf(evol) + ", "
                                                + String.valueOf(past) + ")";

                                        added++;
                                    }
                                }

                                // When d is absent or empty, added stays 0 and nothing is
                                // executed.
                                if(added > 0)
                                    statsFansFacebookDAO.execSQL(query);

                                break;
                            }

                            case "age_fans":
                                JSONArray age = null;

                                try {
                                    age = okData.getJSONArray(type);
                                }
                                catch (JSONException e) {}

                                if(age != null) {
                                    // age_fans reuses existing columns: the range text goes into
                                    // date, the men count into gain and the women count into lost.
                                    query = "INSERT INTO " + table + "(" + "id_compte, " + "graph, " + "date, " + "gain, " + "lost) VALUES ";
                                    int added = 0;

                                    for(int i = 0; i < age.length(); i++) {
                                        JSONObject dateRange = null;

                                        try {
                                            dateRange = age.getJSONObject(i);
                                        }
                                        catch (JSONException e) {}

                                        // Elements that are not objects are skipped; the separator
                                        // is added only inside this check, so a skipped element
                                        // never leaves a dangling comma.
                                        if(dateRange != null) {
                                            if(added > 0) { query += ", "; }
                                            String range = "";
                                            long men = 0;
                                            long women = 0;

                                            try {
                                                range = dateRange.getString("range");
                                            }
                                            catch (JSONException e) {}

                                            try {
                                                men = dateRange.getLong("men");
                                            }
                                            catch (JSONException e) {}

                                            try {
                                                women = dateRange.getLong("women");
                                            }
                                            catch (JSONException e) {}

                                            // Example: a range "18-24" with men 10 and women 12
                                            // becomes a tuple carrying 18-24 in date, 10 in gain
                                            // and 12 in lost.
                                            query += "("
                                                    + compteId + ", "
                                                    + "\"" + type + "\", "
                                                    + "\"" + escapeSql(range) + "\", "
                                                    + String.valueOf(men) + ", "
                                                    + String.valueOf(women) + ")";

                                            added++;
                                        }
                                    }

                                    if(added > 0)
                                        statsFansFacebookDAO.execSQL(query);
                                }

                                break;

                            case "languages_fans":
                                JSONArray languages = null;

                                try {
                                    languages = okData.getJSONArray(type);
                                }
                                catch (JSONException e) {}

                                if(languages != null) {
                                    // Here the language code is stored in the date column, the
                                    // language name in label and the count in nb.
                                    query = "INSERT INTO " + table + "(" + "id_compte, " + "graph, " + "date, " + "label, " + "nb) VALUES ";
                                    int added = 0;

                                    for(int i = 0; i < languages.length(); i++) {
                                        JSONObject lang = null;

                                        try {
                                            lang = languages.getJSONObject(i);
                                        }
                                        catch (JSONException e) {}

                                        // As with age_fans, non-object elements are dropped and
                                        // fields absent from an object fall back to empty text or
                                        // 0.
                                        if(lang != null) {
                                            if(added > 0) { query += ", "; }
                                            String code = "";
                                            String langue = "";
                                            long count = 0;

                                            try {
                                                code = lang.getString("code");
                                            }
                                            catch (JSONException e) {}

                                            try {
                                                langue = lang.getString("langue");
                                            }
                                            catch (JSONException e) {}

                                            try {
                                                count = lang.getLong("count");
                                            }
                                            catch (JSONException e) {}
                                            query += "("
                                                    + compteId + ", "
                                                    + "\"" + type + "\", "
                                                    + "\"" + escapeSql(code) + "\", "
                                                    + "\"" + escapeSql(langue) + "\", "
                                                    + String.valueOf(count) + ")";

                                            added++;
                                        }
                                    }

                                    if(added > 0)
                                        statsFansFacebookDAO.execSQL(query);
                                }

                                break;

                            case "variation_fans":
                                // Handled like total_fans: any failure to read a number stores 0,
                                // and one row is always written when the key is present.
                                long variation = 0;

                                try {
                                    variation = okData.getLong(type);
                                }
                                catch (Exception e) {}

                                query = "INSERT INTO "
                                        + table + "("
                                        + "id_compte, "
                                        + "graph, "
                                        + "nb) VALUES ("
                                        + compteId + ", "
                                        + "\"" + type + "\", "
                                        + String.valueOf(variation) + ")";

                                statsFansFacebookDAO.execSQL(query);

                                break;

                            default:
                                // Unrecognised keys are only logged; they do not stop the
                                // remaining keys from being imported.
                                Str.Log("No parser for followers type : " + type);
                        }
                    }

                    Str.Log("Fans stats IMPORTED");
                }
            }

            // Closed only on the success path, after the body has been fully read and all inserts
            // have run.
            response.close();

            // The STATS_CACHE_FANS crawl date is stamped for own-account refreshes even when the
            // reply had no usable ok.data or failed to parse.
            if(refreshStats != null) {
                refreshStats.setStatsDateCrawl(compteId, RefreshStatsFacebook.STATS_CACHE_FANS);
            }
            completeStep();
        }
    }

    // Doubles embedded double quotes so the value stays inside its quoted SQL literal
    private static String escapeSql(String value) {
        // Example: the text a"b is written as a""b, which SQLite reads back as a"b inside a
        // double-quoted literal.
        return value == null ? null : value.replace("\"", "\"\"");
    }

    /**
     * Notifies whichever refresher the constructor stored, calling setFansOK before isOver so the
     * step is marked done before the refresher checks whether every step has finished.
     */
    private void completeStep() {
        if(refreshStats != null) {
            refreshStats.setFansOK();
            refreshStats.isOver();
        }
        else if(refreshStatsCompetitor != null) {
            refreshStatsCompetitor.setFansOK();
            refreshStatsCompetitor.isOver();
        }
    }

    private void error(String message) {

    }
}
