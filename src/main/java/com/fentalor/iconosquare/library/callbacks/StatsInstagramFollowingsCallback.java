/*
 * Handles the OkHttp reply to a followings statistics request and replaces one account's rows in
 * the followings table with the parsed data. A successful body must hold an "ok.data" object; its
 * "d" array yields one dated row per entry, and its "total_followings" value a single total row.
 * Both kinds of row are tagged with the account id fixed at construction. Every outcome, including
 * a transport failure and a non-2xx status, ends in completeStep, which reports the following step
 * to whichever refresher was supplied.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.dao.StatsFollowingsDAO;
import com.fentalor.iconosquare.library.stats.RefreshStats;
import com.fentalor.iconosquare.library.stats.RefreshStatsCompetitor;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsInstagramFollowingsCallback implements Callback {

    private Context mContext;
    private RefreshStats refreshStats;
    private RefreshStatsCompetitor refreshStatsCompetitor;
    private IconosquareApplication app;
    private long compteId;

    /**
     * Own-account variant: the id is read from the application's current account when the callback
     * is built.
     */
    public StatsInstagramFollowingsCallback(Context ctx, RefreshStats refreshStats) {
        this.mContext = ctx;
        this.refreshStats = refreshStats;

        this.app = IconosquareApplication.from(mContext);
        compteId = this.app.getCompte().getId();
    }

    /**
     * Competitor variant: rows are cleared and written under the id the caller passes.
     */
    public StatsInstagramFollowingsCallback(Context ctx, RefreshStatsCompetitor refreshStatsCompetitor, long compteId) {
        this.mContext = ctx;
        this.refreshStatsCompetitor = refreshStatsCompetitor;

        this.app = IconosquareApplication.from(mContext);
        this.compteId = compteId;
    }

    /**
     * A transport failure skips parsing but still completes the step, so the refresher is not left
     * waiting.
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
            // The error body is only inspected for "error.message"; a non-JSON body or missing
            // keys simply leave the step to complete.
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

                JSONObject data = null;
                if (ok != null) {
                    try {
                        data = ok.getJSONObject("data");
                    } catch (JSONException e) {
                        //Nothing to do
                    }
                }

                if (data != null) {
                    Str.Log("Start followings stats import");

                    StatsFollowingsDAO statsFollowingsDAO = IconosquareApplication.from(mContext).getDatabase().getStatsFollowingsDAO();
                    // The account's old rows are deleted as soon as data is an object, before "d"
                    // is checked, so a data object without a "d" array leaves no rows for this
                    // account.
                    statsFollowingsDAO.removeCompteData(compteId);

                    JSONArray results = null;
                    try {
                        results = data.getJSONArray("d");
                    } catch (JSONException e) {
                        //Nothing to do
                    }

                    if (results != null) {
                        long total_followings = 0;
                        try {
                            // The total row is written only when "d" is an array, and holds 0 when
                            // "total_followings" is missing or not numeric.
                            total_followings = data.getLong("total_followings");
                        } catch (JSONException e) {
                            //Nothing to do
                        }

                        statsFollowingsDAO.execSQL("INSERT INTO statsfollowings(id_compte, graph, nb) VALUES ("+compteId+", \"total_followings\", "+total_followings+")");

                        // Tuples are appended to one statement; nb counts them, both for the
                        // separator and to skip execution when none were kept, since a bare
                        // "VALUES " is not valid SQL.
                        String sql = "INSERT INTO statsfollowings(id_compte, graph, date, nb) VALUES ";
                        int nb = 0;

                        for (int i=0; i < results.length(); i++) {
                            String date = null;
                            try {
                                String dateString = results.getJSONObject(i).getString("d");
                                // "d" is parsed with the pattern yyyy-MM-dd by the app's Date
                                // helper and stored as text. A missing "d" leaves date null and
                                // drops that entry, while a missing "fi" only stores 0. For
                                // example, three entries with the middle one lacking "d" give two
                                // tuples joined by one comma.
                                date = String.valueOf(Date.convertStringDateToTimestamp(dateString, "yyyy-MM-dd", mContext));
                            } catch (JSONException e) {
                                //Nothing to do
                            }

                            long followings = 0;
                            try {
                                followings = results.getJSONObject(i).getLong("fi");
                            } catch (JSONException e) {
                                //Nothing to do
                            }

                            if (date != null) {
                                if (nb > 0) sql += ", ";
                                sql += "("+compteId+", \"fggrwth\", \""+date+"\", "+followings+")";
                                nb++;
                            }
                        }

                        if (nb > 0) statsFollowingsDAO.execSQL(sql);
                    }

                    Str.Log("Followings stats IMPORTED");
                }
            }

            response.close();

            completeStep();
        }
    }

    private void error(String message) {
    }

    /**
     * Marks the following step done, then calls isOver on whichever refresher was supplied; the
     * own-account refresher is checked first.
     */
    private void completeStep() {
        if (this.refreshStats != null) {
            this.refreshStats.setFollowingOK();
            this.refreshStats.isOver();
        } else if (this.refreshStatsCompetitor != null) {
            this.refreshStatsCompetitor.setFollowingOK();
            this.refreshStatsCompetitor.isOver();
        }
    }

}
