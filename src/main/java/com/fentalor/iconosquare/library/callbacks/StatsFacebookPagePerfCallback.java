/*
 * Handles the HTTP response for an account's Facebook page performance stats and rebuilds that
 * account's rows in the statspageperf_facebook table. On a 2xx body carrying "ok.data", it deletes
 * the account's rows and then walks each key of data. A key is mapped to a graph number that picks
 * both the JSON shape to expect and the columns to fill. The four history types become dated rows
 * with up to three counters, and the two distribution types become label/key rows with one
 * measure, each type sent as its own multi-row INSERT. Every outcome flags the page-perf step as
 * done on the RefreshStatsFacebook parent, and a crawl date is stored only after a 2xx reply.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.dao.StatsPagePerfFacebookDAO;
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

public class StatsFacebookPagePerfCallback implements Callback {


    private Context mContext;
    private IconosquareApplication app;
    private RefreshStatsFacebook refreshStats;

    /**
     * Set once from the app's current account at construction, so later account switches do not
     * redirect the import.
     */
    private long compteId;


    //
    // Constructeur(s)
    //

    public StatsFacebookPagePerfCallback(Context context, RefreshStatsFacebook parent) {
        this.mContext = context;
        this.refreshStats = parent;

        this.app = IconosquareApplication.from(this.mContext);
        this.compteId = this.app.getCompte().getId();
    }


    //
    // Callback
    //

    @Override
    public void onFailure(Call call, IOException e) {

        Str.Log("Icono Requester - Failure");
        error("An unknown error occured ... please try again later.");
        e.printStackTrace();
        // A network failure still flags the page-perf step as done and asks isOver, so the
        // refresher is not left waiting; no crawl date is written.
        if (refreshStats != null) {
            refreshStats.setPagePerfOK();
            refreshStats.isOver();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // Only a 2xx response reaches the import and the crawl date below.
        if (!response.isSuccessful()) {

            final String responseString = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : " + responseString);

            JSONObject jsonRet = null;
            // A body that is not JSON leaves jsonRet null, so only the log lines above remain.
            try {jsonRet = new JSONObject(responseString);} catch (JSONException e) {e.printStackTrace(); jsonRet = null;}
            if (jsonRet != null && jsonRet.has("error")){

                String errorMessage = "";
                try {
                    // Expects {"error":{"message":...}}; if either key is missing, the exception
                    // is swallowed and nothing is passed on.
                    errorMessage = jsonRet.getJSONObject("error").getString("message");
                    error(errorMessage);
                } catch (JSONException e) {}
            }
            if (refreshStats != null) {
                refreshStats.setPagePerfOK();
                refreshStats.isOver();
            }
        } else {

            final String responseString = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Successful");
            Str.Log("Icono Requester - API respond : " + responseString);

            JSONObject jsonRet = null;
            // An unparsable 2xx body skips the import but still reaches the crawl date and the
            // completion calls below.
            try {jsonRet = new JSONObject(responseString);} catch (JSONException e) {e.printStackTrace(); jsonRet = null; error("An unknown error occured ... Please try again later ...");}
            if (jsonRet != null && jsonRet.has("ok")) {

                JSONObject jsonData = null;
                // If "ok.data" is not an object, jsonData stays null and the existing rows
                // survive.
                try {jsonData = jsonRet.getJSONObject("ok").getJSONObject("data");} catch (JSONException e) {}

                // Both are declared outside the loop and reassigned for every type key.
                JSONArray jsonArray;
                int iGraph;

                if (jsonData != null) {

                    StatsPagePerfFacebookDAO statsPagePerfFacebookDAO = IconosquareApplication.from(mContext).getDatabase().getStatsPagePerfFacebookDAO();
                    // Rows are deleted before parsing, so a "data" object with only unknown keys
                    // leaves the account with no perf rows.
                    statsPagePerfFacebookDAO.removeCompteData(this.compteId);

                    String queryString;
                    int insertScalaire = 0;

                    Str.Log("Start Page perf stats import");

                    // Parsing pour chaque type de "stats"
                    for (Iterator<String> it = jsonData.keys(); it.hasNext(); ) {
                        // Each key of "data" is one graph type; key order follows the JSON object,
                        // and each known type writes its own INSERT.
                        String type = it.next();

                        // 0 = page_views_history, 1 = page_like_unlike_history, 2 = tabs_views_history, 3 = cta_clicks_history, 4 = page_views_distribution, 5 = cta_clicks_distribution
                        iGraph = -1;
                        // Any key not listed here maps to -1 and falls to the logging default
                        // below.
                        switch (type) {
                            case "page_views_history":
                                iGraph = 0;
                                break;
                            case "page_like_unlike_history":
                                iGraph = 1;
                                break;
                            case "tabs_views_history":
                                iGraph = 2;
                                break;
                            case "cta_clicks_history":
                                iGraph = 3;
                                break;
                            case "page_views_distribution":
                                iGraph = 4;
                                break;
                            case "cta_clicks_distribution":
                                iGraph = 5;
                                break;
                            default:
                                iGraph = -1;
                        }

                        // Graphs 0 to 3 share an array-of-days shape; graphs 4 and 5 share an
                        // object-of-arrays shape.
                        switch (iGraph) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                // Insert
                                queryString = "INSERT INTO statspageperf_facebook(id_compte, graph, date, nb1, nb2, nb3) VALUES ";
                                // Counter reset per type, so each graph's statement starts without
                                // a leading comma.
                                insertScalaire = 0;

                                jsonArray = null;
                                try {jsonArray = jsonData.getJSONArray(type);} catch (JSONException e) {}
                                // An empty or missing array adds no tuples, and the execSQL below
                                // is then skipped.
                                if (jsonArray != null && jsonArray.length() > 0) {

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObject = null;
                                        try {jsonObject = jsonArray.getJSONObject(i);} catch (JSONException e) {}
                                        if (jsonObject != null) {

                                            String dateField = "";
                                            // "d" is parsed as yyyy-MM-dd, turned into a timestamp
                                            // by the Date helper and stored as quoted text; if "d"
                                            // is missing, the date stays empty.
                                            try {dateField = String.valueOf(Date.convertStringDateToTimestamp(jsonObject.getString("d"), "yyyy-MM-dd", this.mContext));} catch (JSONException e) {}

                                            // 0 = page_views_history, 1 = page_like_unlike_history, 2 = tabs_views_history, 3 = cta_clicks_history, 4 = page_views_distribution, 5 = cta_clicks_distribution
                                            long nb1 = 0, nb2 = 0, nb3 = 0;
                                            // Chooses which JSON fields fill nb1 to nb3; unused
                                            // counters stay 0. For example, a
                                            // page_like_unlike_history entry {"like":5,"unlike":1}
                                            // gives nb1=5, nb2=1, nb3=0, and tabs_views_history
                                            // fills only nb1 from "v".
                                            switch (iGraph) {
                                                case 0:
                                                    try {nb1 = jsonObject.getLong("login");} catch (JSONException e) {}
                                                    try {nb2 = jsonObject.getLong("logout");} catch (JSONException e) {}
                                                    break;
                                                case 1:
                                                    try {nb1 = jsonObject.getLong("like");} catch (JSONException e) {}
                                                    try {nb2 = jsonObject.getLong("unlike");} catch (JSONException e) {}
                                                    break;
                                                case 2:
                                                    try {nb1 = jsonObject.getLong("v");} catch (JSONException e) {}
                                                    break;
                                                case 3:
                                                    try {nb1 = jsonObject.getLong("phone");} catch (JSONException e) {}
                                                    try {nb2 = jsonObject.getLong("directions");} catch (JSONException e) {}
                                                    try {nb3 = jsonObject.getLong("clicks");} catch (JSONException e) {}
                                                    break;
                                            }

                                            // A comma goes before every tuple except the first,
                                            // giving "VALUES (...), (...)".
                                            if (insertScalaire > 0) queryString += ", ";
                                            queryString += "(" + this.compteId + ", \"" + type + "\", \"" + dateField + "\", " + String.valueOf(nb1) + ", " + String.valueOf(nb2) + ", " + String.valueOf(nb3) + ")";
                                            insertScalaire++;
                                        }
                                    }
                                }

                                // Executed only when at least one tuple exists, since "VALUES " on
                                // its own is not a complete statement.
                                if (insertScalaire > 0) {
                                    statsPagePerfFacebookDAO.execSQL(queryString);
                                }
                                break;
                            case 4:
                            case 5:
                                // Here the label column takes each element's "type" and the date
                                // column takes the outer key, not a date.
                                queryString = "INSERT INTO statspageperf_facebook(id_compte, graph, label, date, nb1) VALUES ";
                                insertScalaire = 0;

                                JSONObject jsonObject = null;
                                try {jsonObject = jsonData.getJSONObject(type);} catch (JSONException e) {}
                                if (jsonObject != null) {

                                    // Shape is {key: [{"type":..., "m":...}, ...]}; for example
                                    // {"FR":[{"type":"mobile","m":12}]} yields (id,
                                    // "page_views_distribution", "mobile", "FR", 12.0).
                                    for (Iterator<String> it2 = jsonObject.keys(); it2.hasNext(); ) {
                                        String countryField = it2.next();

                                        jsonArray = null;
                                        try {jsonArray = jsonObject.getJSONArray(countryField);} catch (JSONException e) {}
                                        if (jsonArray != null && jsonArray.length() > 0) {

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                // The separator and the tuple are added before the
                                                // fields are checked, so a malformed element still
                                                // produces a row with "" and 0.0.
                                                if (insertScalaire > 0) queryString += ", ";

                                                String deviceField = "";
                                                // A non-object element makes both lookups fail,
                                                // keeping the defaults.
                                                try {deviceField = jsonArray.getJSONObject(i).getString("type");} catch (JSONException e) {}

                                                double m = 0;
                                                try {m = jsonArray.getJSONObject(i).getDouble("m");} catch (JSONException e) {}

                                                // Both text values go through escapeSql because they
                                                // are wrapped in double quotes.
                                                queryString += "(" + this.compteId + ", \"" + type + "\", \"" + escapeSql(deviceField) + "\", \"" + escapeSql(countryField) + "\", " + String.valueOf(m) + ")";
                                                insertScalaire++;
                                            }
                                        }
                                    }
                                }

                                if (insertScalaire > 0) {
                                    statsPagePerfFacebookDAO.execSQL(queryString);
                                }
                                break;
                            default:

                                // Unknown types are logged and skipped, but their old rows are
                                // still gone because of the earlier delete.
                                Str.Log("No parser for reach type : " + type);
                                break;
                        }
                    }

                    Str.Log("Page perf stats IMPORTED");
                }
            }

            // The response is closed once the body has been consumed and every type has been
            // imported, before the refresher is notified.
            response.close();

            // Mise a jour terminée
            if (this.refreshStats != null){

                // The crawl date for the page-perf cache is stored after any 2xx reply, even when
                // nothing was imported.
                this.refreshStats.setStatsDateCrawl(this.compteId, RefreshStatsFacebook.STATS_CACHE_PAGE_PERF);

                // The page-perf step is flagged before isOver is asked, the same order used in
                // every exit path of this class.
                this.refreshStats.setPagePerfOK();
                this.refreshStats.isOver();
            }
        }
    }


    //
    // Method(s)
    //

    // Double les guillemets des valeurs inserees entre "..." dans la requete
    private static String escapeSql(String value) {
        // Doubles each double quote so that a value like a"b, written inside "...", stays a single
        // string literal: "a""b". Null passes through unchanged.
        return value == null ? null : value.replace("\"", "\"\"");
    }

    private void error(String message){
    }
}
