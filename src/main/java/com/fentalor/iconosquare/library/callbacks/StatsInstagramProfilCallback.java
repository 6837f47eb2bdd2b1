/*
 * Handles the OkHttp reply to a profile statistics request and rewrites the current account's rows
 * in the statsprofil table. onResponse unwraps "ok" then "data", calls removeCompteData for the
 * account, and reads only the kpis array. Each graph whose "c" is one of six accepted metric names
 * becomes one multi-row INSERT, with one tuple per date key in its "d" object. Network failure, a
 * non-2xx status and success each end with setProfilOK and then isOver on the supplied
 * RefreshStats.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.dao.StatsProfilDAO;
import com.fentalor.iconosquare.library.stats.RefreshStats;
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
 * OkHttp calls exactly one of the two callback methods per call, on a background thread, so the
 * parsing and inserts below run off the main thread.
 */
public class StatsInstagramProfilCallback implements Callback {
    private IconosquareApplication app;
    private Context mContext;
    /**
     * Read once in the constructor; the delete and every tuple use this value.
     */
    private long compteId;
    private RefreshStats refreshStats;

    /**
     * getCompte().getId() is called right away, so a current account must exist when the callback
     * is created.
     */
    public StatsInstagramProfilCallback(Context context, RefreshStats refreshStats) {
        mContext = context;
        this.refreshStats = refreshStats;
        app = IconosquareApplication.from(mContext);
        compteId = app.getCompte().getId();
    }

    /**
     * No HTTP response was obtained, so nothing is parsed or deleted; completion is still
     * reported.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Str.Log("Icono Requester - Failure");
        error("An unknown error occured ... please try again later.");
        e.printStackTrace();
        refreshStats.setProfilOK();
        refreshStats.isOver();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Any status outside 200 to 299 lands here. The body is used only for logging and for an
        // error.message lookup, and the table is left untouched.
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
                // Expects {"error": {"message": "..."}}; any other shape is swallowed silently.
                if (jsonObject.has("error")) {
                    try {
                        JSONObject err = jsonObject.getJSONObject("error");
                        error(err.getString("message"));
                    } catch (JSONException e) {
                    }
                }
            }
            // Signalled whatever the error body held.
            refreshStats.setProfilOK();
            refreshStats.isOver();
        } else {
            String respond = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Successful");
            Str.Log("Icono Requester - API respond : " + respond);

            JSONObject jsonObject = null;

            try {
                // A body that is not a JSON object skips the import, including the delete, but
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

                            // Looked up from the context each time rather than through the app
                            // field.
                            StatsProfilDAO mDAO = IconosquareApplication.from(mContext)
                                    .getDatabase().getStatsProfilDAO();

                            // Runs before kpis is parsed, so a reply whose data lacks a valid kpis
                            // array leaves the account with no profile rows.
                            mDAO.removeCompteData(compteId);

                            JSONArray graphs = null;

                            try {
                                // Only kpis is read from data; other keys are ignored without
                                // being logged.
                                graphs = data.getJSONArray("kpis");
                            } catch (JSONException e) {
                            }

                            Str.Log("Start profil stats import");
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
                                            // The six accepted names share one row layout; any
                                            // other value of c is only logged and its data
                                            // dropped.
                                            switch (type) {
                                                case "Impressions_profil_date":
                                                case "Reach_profil_date":
                                                case "Average_reach_profil_date":
                                                case "Followers_profil_date":
                                                case "Engagement_rate_profil_date":
                                                case "Reach_rate_profil_date":
                                                    JSONObject detail = null;
                                                    try {
                                                        detail = graph.getJSONObject("d");
                                                    } catch (JSONException e) {
                                                    }


                                                    if (detail != null) {
                                                        Iterator<String> keyIterator = detail.keys();
                                                        // The prefix is set only when d is present, and j
                                                        // stays 0 otherwise, so no statement runs for a
                                                        // graph without d.
                                                        sql = "INSERT INTO statsprofil(id_compte, graph, date, nb, evol, past) VALUES ";
                                                        while (keyIterator.hasNext()) {
                                                            String dateStr = keyIterator.next();
                                                            // A missing or non-numeric nb, te or past stays 0,
                                                            // so each date key still yields a row.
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

                                                            // j counts the appended tuples, putting a comma
                                                            // before all but the first.
                                                            if (j > 0) {
                                                                sql += ", ";
                                                            }
                                                            // te goes into evol. Example: compteId 7, type
                                                            // Followers_profil_date and key k with nb 1200, te
                                                            // 0.02 and past 1180 give (7,
                                                            // "Followers_profil_date", "k", 1200.0, 0.02,
                                                            // 1180.0).
                                                            sql += "(" + compteId + ", \"" + type + "\", \"" + dateStr + "\", " + nb + ", " + e + ", " + pa + ")";
                                                            j++;
                                                        }
                                                    }

                                                    // Skipped when d was missing or empty, since the
                                                    // prefix alone is not a valid INSERT.
                                                    if (j > 0) {
                                                        mDAO.execSQL(sql);
                                                    }
                                                    break;

                                                default:
                                                    Str.Log("No parser for profil type : " + type);
                                                    break;
                                            }
                                        }
                                    }
                                }

                            }

                            Str.Log("Profil stats IMPORTED");
                        }
                    }
                }
            }
            // Completion follows the import, so setProfilOK and isOver are reached only after
            // every accepted graph has been processed.
            response.close();
            refreshStats.setProfilOK();
            refreshStats.isOver();
        }
    }


    private void error(String msg) {

    }

}
