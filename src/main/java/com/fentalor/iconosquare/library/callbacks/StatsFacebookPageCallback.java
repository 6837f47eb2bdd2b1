/*
 * Handles the HTTP response for an account's Facebook page KPI stats and rebuilds that account's
 * rows in the statspage_facebook table. On a 2xx body carrying "ok.data", it deletes the account's
 * existing rows through the DAO and then builds one multi-row INSERT from the "kpis" entries.
 * After that it records a crawl date and reports the page step as done to the refresher. One
 * constructor serves the signed-in account with a RefreshStatsFacebook parent; the other serves a
 * caller-given competitor account with a RefreshStatsCompetitorFacebook parent. Network failures
 * and non-2xx replies skip the import and only notify a RefreshStatsFacebook parent.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.dao.StatsPageFacebookDAO;
import com.fentalor.iconosquare.library.stats.RefreshStatsCompetitorFacebook;
import com.fentalor.iconosquare.library.stats.RefreshStatsFacebook;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsFacebookPageCallback implements Callback {


    private Context mContext;
    private IconosquareApplication app;
    /**
     * Account whose rows are deleted and rewritten, taken from the app's current account in the
     * first constructor or from the caller in the second.
     */
    private long compteId;
    /**
     * Only one of these two refreshers is set, depending on the constructor used; the response
     * handlers branch on which one is non-null.
     */
    private RefreshStatsFacebook refreshStats;
    private RefreshStatsCompetitorFacebook refreshStatsCompetitor;


    //
    // Constructeur(s)
    //

    public StatsFacebookPageCallback(Context context, RefreshStatsFacebook parent) {
        this.mContext = context;
        this.refreshStats = parent;

        this.app = IconosquareApplication.from(this.mContext);
        // The id is read once here, so the callback keeps writing to the account that was current
        // when the request was built.
        this.compteId = this.app.getCompte().getId();
    }

    /**
     * Competitor variant: the target id comes from the caller and refreshStats stays null.
     */
    public StatsFacebookPageCallback(Context context, RefreshStatsCompetitorFacebook parent, long targetCompteId) {
        this.mContext = context;
        this.refreshStatsCompetitor = parent;

        this.app = IconosquareApplication.from(this.mContext);
        this.compteId = targetCompteId;
    }


    //
    // Callback
    //

    @Override
    public void onFailure(Call call, IOException e) {

        Str.Log("Icono Requester - Failure");
        error("An unknown error occured ... please try again later.");
        e.printStackTrace();
        // Even after a network failure the page step is flagged as done and isOver is asked, so
        // the refresher is not left waiting; no crawl date is stored.
        if (this.refreshStats != null){
            this.refreshStats.setPageOK();
            this.refreshStats.isOver();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // Only a 2xx response reaches the import below. This branch logs the body, passes on
        // "error.message" when present and tells the refresher the page step ended, with no crawl date.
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
                    // Expects an {"error":{"message":...}} shape; if either key is missing, the
                    // JSONException is swallowed and nothing is passed on.
                    errorMessage = jsonRet.getJSONObject("error").getString("message");
                    error(errorMessage);
                } catch (JSONException e) {}
            }
            if (this.refreshStats != null){
                this.refreshStats.setPageOK();
                this.refreshStats.isOver();
            }
        } else {

            final String responseString = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Successful");
            Str.Log("Icono Requester - API respond : " + responseString);

            JSONObject jsonRet = null;
            // An unparsable 2xx body skips the import but still falls through to the crawl date
            // and the completion calls below.
            try {jsonRet = new JSONObject(responseString);} catch (JSONException e) {e.printStackTrace(); jsonRet = null; error("An unknown error occured ... Please try again later ...");}
            if (jsonRet != null && jsonRet.has("ok")) {

                JSONObject jsonData = null;
                // "ok.data" must be an object; otherwise jsonData stays null and the account's
                // existing rows are left untouched.
                try {jsonData = jsonRet.getJSONObject("ok").getJSONObject("data");} catch (JSONException e) {}

                JSONArray jsonArray = null;

                if (jsonData != null) {

                    StatsPageFacebookDAO statsPageFacebookDAO = IconosquareApplication.from(mContext).getDatabase().getStatsPageFacebookDAO();
                    // Old rows are removed before any parsing, so a "data" object without "kpis"
                    // leaves the account with no page stats at all.
                    statsPageFacebookDAO.removeCompteData(this.compteId);

                    String sqlRequetteScalaire;
                    int insertScalaire = 0;

                    Str.Log("Start page stats import");

                    // Parsing pour chaque type de "stats"
                    for (Iterator<String> it = jsonData.keys(); it.hasNext(); ) {
                        // Each top-level key of "data" names a stat type; only "kpis" has a
                        // parser, and any other key is just logged.
                        String type = it.next();

                        switch (type) {
                            // data > stats > kpis
                            case "kpis":

                                // Insert
                                sqlRequetteScalaire = "INSERT INTO statspage_facebook(id_compte, graph, label, date, nb, evol, past) VALUES ";
                                // Counter reset per type; it decides both the comma separator and
                                // whether the statement is run at all.
                                insertScalaire = 0;

                                jsonArray = null;
                                try {jsonArray = jsonData.getJSONArray(type);} catch (JSONException e) {}
                                if (jsonArray != null) {

                                    // Each entry has the shape {"c": context, "d": {label:
                                    // {"nb","te","past"}}}; for example
                                    // {"c":"fans","d":{"w":{"nb":10,"te":2.5,"past":8}}} yields
                                    // the tuple (id, "kpis", "fans", "w", 10.0, 2.5, 8.0).
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObject = null;
                                        try {jsonObject = jsonArray.getJSONObject(i);} catch (JSONException e) {}
                                        if (jsonObject != null) {

                                            JSONObject jsonData2 = null;
                                            String context = "";
                                            // A missing "c" leaves an empty label for every tuple
                                            // of this entry.
                                            try {context = jsonObject.getString("c");} catch (JSONException e) {}

                                            try {jsonData2 = jsonObject.getJSONObject("d");} catch (JSONException e) {}
                                            if (jsonData2 != null) {

                                                for (Iterator<String> it3 = jsonData2.keys(); it3.hasNext(); ) {
                                                    String label = it3.next();

                                                    double nb = 0;
                                                    // Each number is read on its own, so a missing field
                                                    // becomes 0 without dropping the row; doubles print
                                                    // as "10.0".
                                                    try {nb = jsonData2.getJSONObject(label).getDouble("nb");} catch (JSONException e) {}
                                                    double evol = 0;
                                                    try {evol = jsonData2.getJSONObject(label).getDouble("te");} catch (JSONException e) {}
                                                    double past = 0;
                                                    try {past = jsonData2.getJSONObject(label).getDouble("past");} catch (JSONException e) {}

                                                    // A comma goes before every tuple except the first,
                                                    // giving "VALUES (...), (...)".
                                                    if (insertScalaire > 0) sqlRequetteScalaire += ", ";
                                                    // Text values sit inside double quotes, so escapeSql
                                                    // doubles any embedded quote: a"b is written as
                                                    // "a""b".
                                                    sqlRequetteScalaire += "(" + this.compteId + ", \"" + type + "\", \"" + escapeSql(context) + "\", \"" + escapeSql(label) + "\", " + String.valueOf(nb) + ", " + String.valueOf(evol) + ", " + String.valueOf(past) + ")";
                                                    insertScalaire++;
                                                }
                                            }
                                        }
                                    }
                                }

                                // With no tuples the statement would end at "VALUES ", so it is
                                // only executed when at least one tuple was appended.
                                if (insertScalaire > 0) {
                                    statsPageFacebookDAO.execSQL(sqlRequetteScalaire);
                                }
                                break;

                            default:

                                Str.Log("No parser for page type : " + type);
                                break;
                        }
                    }

                    Str.Log("Page stats IMPORTED");
                }
            }

            // The response is closed once its body has been consumed and the import is finished,
            // before the refresher is notified.
            response.close();

            // Mise a jour terminée
            if (this.refreshStats != null){

                // The crawl date for the page cache is stored after any 2xx reply, even when the
                // body held nothing to import.
                this.refreshStats.setStatsDateCrawl(this.compteId, RefreshStatsFacebook.STATS_CACHE_PAGE);

                this.refreshStats.setPageOK();
                this.refreshStats.isOver();
            }
            else if (this.refreshStatsCompetitor != null){

                // The competitor path flags its media step rather than a page step and stores no
                // crawl date.
                this.refreshStatsCompetitor.setMediaOK();
                this.refreshStatsCompetitor.isOver();
            }
        }
    }


    //
    // Method(s)
    //

    // Double les guillemets des valeurs inserees entre "..." dans la requete
    private static String escapeSql(String value) {
        // Null passes through unchanged, and string concatenation then writes it as the text null.
        return value == null ? null : value.replace("\"", "\"\"");
    }

    private void error(String message){
    }
}
