/*
 * Handles the OkHttp reply to a followers statistics request and rewrites one account's follower
 * tables from it. On success the body must be a JSON object whose "ok.data" object is walked key
 * by key. Each known key selects a parser that builds one multi-row INSERT and runs it through a
 * DAO, while unknown keys are only logged. Every path, including a transport failure and a non-2xx
 * status, ends in completeStep, which reports the follower step to whichever refresher the
 * constructor received. The account id fixed at construction keys both the deletes and every
 * inserted row.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;
import android.database.DatabaseUtils;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.dao.StatsFollowersCmstrDAO;
import com.fentalor.iconosquare.library.models.dao.StatsFollowersDAO;
import com.fentalor.iconosquare.library.stats.RefreshStats;
import com.fentalor.iconosquare.library.stats.RefreshStatsCompetitor;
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

public class StatsInstagramFollowersCallback implements Callback {

    private Context mContext;
    /**
     * Only one of refreshStats and refreshStatsCompetitor is set, depending on which constructor
     * ran; completeStep checks them in that order.
     */
    private RefreshStats refreshStats;
    private RefreshStatsCompetitor refreshStatsCompetitor;
    private IconosquareApplication app;
    /**
     * Account id written into every inserted row and passed to removeCompteData, so an import
     * replaces only this account's rows.
     */
    private long compteId;

    /**
     * Own-account variant: the id is read from the application's current account when the callback
     * is built, not when the reply arrives.
     */
    public StatsInstagramFollowersCallback(Context ctx, RefreshStats refreshStats) {
        this.mContext = ctx;
        this.refreshStats = refreshStats;

        this.app = IconosquareApplication.from(mContext);
        compteId = this.app.getCompte().getId();
    }

    /**
     * Competitor variant: the caller supplies the account id whose rows are replaced, and the
     * application's current account is not consulted.
     */
    public StatsInstagramFollowersCallback(Context ctx, RefreshStatsCompetitor refreshStatsCompetitor, long compteId) {
        this.mContext = ctx;
        this.refreshStatsCompetitor = refreshStatsCompetitor;

        this.app = IconosquareApplication.from(mContext);
        this.compteId = compteId;
    }

    /**
     * A transport failure, with no HTTP response at all, skips parsing entirely but still
     * completes the step, so the refresher is not left waiting.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Str.Log("Icono Requester - Failure");
        error("An unknown error occured ... please try again later.");

        e.printStackTrace();

        completeStep();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-successful response still marks the step done.
        if(!response.isSuccessful()) {
            //Error
            String respond = String.valueOf(response.body().string()).trim();
            // The error body is parsed only to pull "error.message"; a body that is not JSON, or
            // lacks either key, is logged and otherwise ignored before the step completes.
            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : " + respond);

            JSONObject json = null;
            try {
                json = new JSONObject(respond);
            } catch (JSONException e) {
                json = null;
                e.printStackTrace();
            }

            if (json != null && json.has("error")) {
                try {
                    JSONObject error = json.getJSONObject("error");
                    String message = error.getString("message");

                    this.error(message);
                } catch (JSONException e) {
                    //Nothing to do
                }
            }

            completeStep();
        } else {
            //Success
            String respond = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Successful");
            Str.Log("Icono Requester - API respond : " + respond);

            // A body that is not a JSON object leaves json null, so nothing is deleted or
            // imported, but the step still completes further down.
            JSONObject json = null;
            try {
                json = new JSONObject(respond);
            } catch (JSONException e) {
                json = null;
                e.printStackTrace();

                this.error("An unknown error occured ... Please try again later ...");
            }

            if (json != null && json.has("ok")) {
                JSONObject ok = null;
                try {
                    ok = json.getJSONObject("ok");
                } catch (JSONException e) {
                    //Nothing to do
                }

                // Both "ok" and "ok.data" must be objects; if either is missing or of another
                // type, the delete below is never reached and the existing rows stay as they were.
                JSONObject data = null;
                if (ok != null) {
                    try {
                        data = ok.getJSONObject("data");
                    } catch (JSONException e) {
                        //Nothing to do
                    }
                }

                if (data != null) {
                    StatsFollowersDAO statsFollowersDAO = IconosquareApplication.from(mContext).getDatabase().getStatsFollowersDAO();
                    // Old rows for this account are removed once, before the key loop, so
                    // repeating the import does not duplicate them and the order of keys in data
                    // does not affect this table.
                    statsFollowersDAO.removeCompteData(compteId);

                    Str.Log("Start followers stats import");

                    Iterator<String> type = data.keys();
                    while(type.hasNext()) {
                        String graphType = type.next();
                        // Each key of data is handled on its own; a key with no matching case
                        // falls through to default and is only logged.
                        switch(graphType) {
                            case "total_followers" :
                                long total_followers = 0;
                                try {
                                    // The value is read as a string and parsed, and any exception
                                    // is swallowed, so a missing or non-numeric value such as
                                    // "abc" still inserts a row with nb 0.
                                    total_followers = Long.parseLong(data.getString("total_followers"));
                                } catch (Exception e) {
                                    //Nothing to do
                                }

                                statsFollowersDAO.execSQL("INSERT INTO statsfollowers(id_compte, graph, nb) VALUES ("+compteId+", \"total_followers\", "+String.valueOf(total_followers)+")");
                                break;

                            case "fgrwth" :
                                JSONArray followersGrowthArray = null;
                                try {
                                    followersGrowthArray = data.getJSONArray("fgrwth");
                                } catch (JSONException e) {
                                    //Nothing to do
                                }

                                // Tuples are appended to one statement; the count decides whether
                                // a separator is needed and whether anything runs, because "VALUES
                                // " with no tuples would not be valid SQL.
                                String followersGrowthSQL = "INSERT INTO statsfollowers(id_compte, graph, date, nb, lost, gain, growth) VALUES ";
                                long followersGrowthCount = 0;
                                // Trace for two entries where only the second has "d": the first
                                // is skipped, the count goes from 0 to 1, and the statement ends
                                // with a single tuple and no leading comma.
                                if (followersGrowthArray != null) for(int i = 0; i < followersGrowthArray.length(); i++) {
                                    String date = null;
                                    try {
                                        String dateString = followersGrowthArray.getJSONObject(i).getString("d");
                                        // The "d" string is parsed with the pattern yyyy-MM-dd by
                                        // the app's Date helper and the result is stored as text;
                                        // if "d" is missing, the JSONException leaves date null
                                        // and the entry is dropped.
                                        date = String.valueOf(Date.convertStringDateToTimestamp(dateString, "yyyy-MM-dd", mContext));
                                    } catch (JSONException e) {
                                        //Nothing to do
                                    }

                                    // "fo" is kept as a string and escaped with sqlEscapeString,
                                    // whereas "fol", "fog" and "growth" default to 0 when absent
                                    // and are inserted unquoted into lost, gain and growth.
                                    String followers = "0";
                                    try {
                                        followers = followersGrowthArray.getJSONObject(i).getString("fo");
                                    } catch (JSONException e) {
                                        //Nothing to do
                                    }
                                    long lost = 0;
                                    try {
                                        lost = followersGrowthArray.getJSONObject(i).getLong("fol");
                                    } catch (JSONException e) {
                                        //Nothing to do
                                    }
                                    long gain = 0;
                                    try {
                                        gain = followersGrowthArray.getJSONObject(i).getLong("fog");
                                    } catch (JSONException e) {
                                        //Nothing to do
                                    }
                                    long growth = 0;
                                    try {
                                        growth = followersGrowthArray.getJSONObject(i).getLong("growth");
                                    } catch (JSONException e) {
                                        //Nothing to do
                                    }

                                    if (date != null) {
                                        if (followersGrowthCount > 0) followersGrowthSQL += ", ";
                                        followersGrowthSQL += "("+compteId+", \"fgrwth\", \""+date+"\", "+DatabaseUtils.sqlEscapeString(followers)+", "+String.valueOf(lost)+", "+String.valueOf(gain)+", "+String.valueOf(growth)+")";
                                        followersGrowthCount++;
                                    }
                                }

                                if (followersGrowthCount > 0)
                                    statsFollowersDAO.execSQL(followersGrowthSQL);

                                break;

                            case "lost_followers_date" :
                            case "gained_followers_date" :
                            case "follower_growth_date" :
                                JSONObject growthData = null;
                                try {
                                    // All three keys share one shape: an object with a label under
                                    // "c" and, under "d", a map from a date key to an object
                                    // holding "nb", "te" and "past". If that inner "d" is absent,
                                    // nothing is inserted for the key.
                                    growthData = data.getJSONObject(graphType).getJSONObject("d");
                                } catch (JSONException e) {
                                    //Nothing to do
                                }

                                String growthSQL = "INSERT INTO statsfollowers(id_compte, graph, label, date, nb, evol, past) VALUES ";
                                String growthTypeLabel = "";
                                long growthCount = 0;
                                if (growthData != null) {
                                    try {
                                        // The single label is repeated on every row of this graph;
                                        // without "c" it stays empty and is stored as ''.
                                        growthTypeLabel = data.getJSONObject(graphType).getString("c");
                                    } catch (JSONException e) {
                                        //Nothing to do
                                    }

                                    Iterator<String> growthKey = growthData.keys();
                                    while(growthKey.hasNext()) {
                                        // Unlike fgrwth, these date keys are stored as received,
                                        // escaped, rather than converted to a timestamp.
                                        String date = growthKey.next();
                                        long nb = 0;
                                        try {
                                            nb = growthData.getJSONObject(date).getLong("nb");
                                        } catch (JSONException e) {
                                            //Nothing to do
                                        }
                                        // "te" is read as a double and concatenated as is into
                                        // evol, so 1.5 appears as 1.5 in the SQL and a missing
                                        // value as 0.0.
                                        double evo = 0;
                                        try {
                                            evo = growthData.getJSONObject(date).getDouble("te");
                                        } catch (JSONException e) {
                                            //Nothing to do
                                        }
                                        long past = 0;
                                        try {
                                            past = growthData.getJSONObject(date).getLong("past");
                                        } catch (JSONException e) {
                                            //Nothing to do
                                        }

                                        if (growthCount > 0) growthSQL += ", ";
                                        growthSQL += "("+compteId+", \""+graphType+"\", "+DatabaseUtils.sqlEscapeString(growthTypeLabel)+", "+DatabaseUtils.sqlEscapeString(date)+", "+String.valueOf(nb)+", "+String.valueOf(evo)+", "+String.valueOf(past)+")";
                                        growthCount++;
                                    }

                                    if (growthCount > 0)
                                        statsFollowersDAO.execSQL(growthSQL);
                                }

                                break;

                            // Shares by label, {label: nb}, stored over the whole history ("E").
                            case "activity_followers" :
                            case "ratio_followers" :
                            case "reachability_followers" :
                                // The whole graph sits in one try block, so a single non-numeric
                                // value, e.g. {"a":3,"b":"x"}, makes getLong throw before execSQL
                                // and nothing is stored for that graph; an empty object is skipped
                                // by the length check.
                                try {
                                    JSONObject shares = data.getJSONObject(graphType);
                                    Iterator<String> labels = shares.keys();
                                    String sharesSQL = "INSERT INTO statsfollowers(id_compte, graph, label, date, nb) VALUES ";
                                    for (int i = 0; labels.hasNext(); i++) {
                                        String label = labels.next();
                                        sharesSQL += (i > 0 ? ", " : "") + "("+compteId+", \""+graphType+"\", "+DatabaseUtils.sqlEscapeString(label)+", \"E\", "+shares.getLong(label)+")";
                                    }
                                    if (shares.length() > 0)
                                        statsFollowersDAO.execSQL(sharesSQL);
                                } catch (JSONException e) {
                                    //Nothing to do
                                }
                                break;

                            case "cmstr" :
                                StatsFollowersCmstrDAO statsFollowersCmstrDAO = IconosquareApplication.from(mContext).getDatabase().getStatsFollowersCmstrDAO();
                                // Unlike statsfollowers, this table is cleared only when data
                                // contains the "cmstr" key; without that key the previous rows
                                // stay.
                                statsFollowersCmstrDAO.removeCompteData(compteId);

                                JSONObject cmstr = null;
                                try {
                                    cmstr = data.getJSONObject("cmstr");
                                } catch (JSONException e) {
                                    //Nothing to do
                                }

                                if (cmstr != null) {
                                    //Global
                                    double publ = 0;
                                    try {
                                        publ = cmstr.getDouble("publ");
                                    } catch (JSONException e) {
                                        //Nothing to do
                                    }
                                    double priv = 0;
                                    try {
                                        priv = cmstr.getDouble("priv");
                                    } catch (JSONException e) {
                                        //Nothing to do
                                    }

                                    // The "global" row is written whenever "cmstr" is an object,
                                    // even if "publ" and "priv" are both absent, in which case
                                    // both columns are 0.0.
                                    statsFollowersCmstrDAO.execSQL("INSERT INTO statsfollowers_cmstr(id_compte, type, nb_public, nb_private) VALUES ("+compteId+", \"global\", "+publ+", "+priv+" )");

                                    JSONArray struFrArray = null;
                                    try {
                                        struFrArray = cmstr.getJSONArray("struFr");
                                    } catch (JSONException e) {
                                        //Nothing to do
                                    }

                                    if (struFrArray != null) {
                                        // Per-entry rows put the "x" string in the type column and
                                        // "s" in nb_public; nb_private is left unset.
                                        String struFrSQL = "INSERT INTO statsfollowers_cmstr(id_compte, type, nb_public) VALUES ";
                                        long struFrCount = 0;

                                        for (int i=0; i < struFrArray.length(); i++) {
                                            String country = "";
                                            try {
                                                country = struFrArray.getJSONObject(i).getString("x");
                                            } catch (JSONException e) {
                                                //Nothing to do
                                            }
                                            // -1 acts as a sentinel: an entry is kept only when
                                            // "x" is non-empty and "s" was read, so "s":0 is kept
                                            // (0 > -1), while a missing "s" or "x" drops the
                                            // entry.
                                            double nb = -1;
                                            try {
                                                nb = struFrArray.getJSONObject(i).getDouble("s");
                                            } catch (JSONException e) {
                                                //Nothing to do
                                            }

                                            if (!country.equals("") && nb > -1) {
                                                if (struFrCount > 0) struFrSQL += ", ";
                                                struFrSQL += "("+compteId+", "+DatabaseUtils.sqlEscapeString(country)+", "+nb+")";
                                                struFrCount++;
                                            }
                                        }

                                        if (struFrCount > 0)
                                            statsFollowersCmstrDAO.execSQL(struFrSQL);
                                    }
                                }

                                break;

                            default:
                                Str.Log("No parser for followers type : "+graphType);
                                break;

                        }
                    }

                    Str.Log("Followers stats IMPORTED");
                }
            }

            response.close();

            completeStep();
        }
    }

    private void error(String message) {
    }

    /**
     * Marks the follower step done and then calls isOver on the refresher that was supplied; if
     * neither field is set, nothing is notified.
     */
    private void completeStep() {
        if (this.refreshStats != null) {
            this.refreshStats.setFollowerOK();
            this.refreshStats.isOver();
        } else if (this.refreshStatsCompetitor != null) {
            this.refreshStatsCompetitor.setFollowerOK();
            this.refreshStatsCompetitor.isOver();
        }
    }

}
