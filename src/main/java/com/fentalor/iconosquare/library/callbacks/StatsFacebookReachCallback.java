/*
 * Receives the Facebook reach statistics response from an OkHttp request and mirrors it into the
 * statsreach_facebook table for one account. When the body holds an "ok.data" object, every stored
 * row for that account is deleted first. Each recognised key under data is then turned into a
 * single multi-row INSERT run through the DAO. Whatever the outcome, the optional
 * RefreshStatsFacebook is told the reach step ended by calling setReachOK and then isOver. The
 * crawl date is recorded only when the server answered with a 2xx status.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;
import android.database.DatabaseUtils;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.dao.StatsReachFacebookDAO;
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

public class StatsFacebookReachCallback implements Callback {
	private Context mContext;
	private IconosquareApplication app;
	/**
	 * Account id is read once in the constructor, so rows are written for the account that was
	 * current when the request was built, even if it changes before the response arrives.
	 */
	private long compteId;
	/**
	 * May be null; every use below is guarded, so the callback also works without a refresh
	 * coordinator.
	 */
	private RefreshStatsFacebook refreshStats;
	
	public StatsFacebookReachCallback(Context context, RefreshStatsFacebook rs) {
		mContext = context;
		refreshStats = rs;
		app = IconosquareApplication.from(mContext);
		compteId = app.getCompte().getId();
	}

    /**
     * Ends the reach step without touching stored rows or the crawl date, so data from an earlier
     * import stays in place.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        // Called when the request could not be executed due to cancellation, a connectivity problem or timeout.
        String message;

        Str.Log("Icono Requester" + " - " + "Failure");

        message = "An unknown error occured ... please try again later.";

        error(message);

        e.printStackTrace();
        if(refreshStats != null) {
            // setReachOK comes before isOver so that isOver sees this step as finished.
            refreshStats.setReachOK();
            refreshStats.isOver();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Called when the HTTP response was successfully returned by the remote server.
        String body,message;
        JSONObject res = null;
        // On a non-2xx response only the server's "error.message" reaches error(). Stored stats
        // stay untouched; refreshStats is told the step ended, with no crawl date.
        if (!response.isSuccessful()) {
            body = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester" + " - " + "Not successful");
            Str.Log("Icono Requester" + " - " + "API respond : " + body);
            try {
                res = new JSONObject(body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if( res != null && res.has("error")){
                try {
                    JSONObject error = res.getJSONObject("error");
                    message = error.getString("message");
                    error(message);
                } catch (JSONException e) {}
            }
            if(refreshStats != null) {
                refreshStats.setReachOK();
                refreshStats.isOver();
            }
        } else {
            body = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester" + " - " + "Successful");
            Str.Log("Icono Requester" + " - " + "API respond : " + body);
            try {
                res = new JSONObject(body);
            } catch (JSONException e) {
                e.printStackTrace();
                error("An unknown error occured ... Please try again later ...");
            }
            // A body that is not JSON or has no "ok" key skips the import, but control still
            // reaches the end of this branch, where the crawl date is recorded.
            if( res != null && res.has("ok")){

                JSONObject ok = null,data = null;
                try {
                    ok = res.getJSONObject("ok");
                    data = ok.getJSONObject("data");
                } catch (JSONException e) {}

                // Both objects must be present, because a missing "ok.data" throws inside the try
                // and leaves data null.
                if(ok != null && data != null ){

                    StatsReachFacebookDAO dao = IconosquareApplication.from(mContext).getDatabase().getStatsReachFacebookDAO();

                    // Old rows are removed before any key is parsed, so a graph that is absent or
                    // fails to parse in this response ends up with no rows rather than its
                    // previous values.
                    dao.removeCompteData(compteId);

                    Str.Log("Start reach stats import");

                    String key,query;
                    JSONArray subdata;
                    JSONObject subset;

                    // Keys are visited in the order JSONObject returns them, and each recognised
                    // key issues at most one INSERT statement.
                    Iterator<String> keys = data.keys();
                    while(keys.hasNext()){
                        key = keys.next();
                        switch(key){
                            case "reach_history" :
                                query = "INSERT INTO statsreach_facebook(id_compte, graph, date, nb1, nb2, nb3, nb4) VALUES ";
                                subdata = null;
                                try {
                                    subdata = data.getJSONArray(key);
                                } catch (JSONException e) {}
                                if(subdata != null && subdata.length() > 0){
                                    query = "INSERT INTO statsreach_facebook(id_compte, graph, date, nb1, nb2, nb3, nb4) VALUES ";
                                    // qc counts the tuples appended so far; it decides whether a
                                    // ", " separator is needed and stops an INSERT with no VALUES
                                    // from being run.
                                    int qc = 0;
                                    for(int i = 0; i < subdata.length(); i++){
                                        subset = null;
                                        try {
                                            subset = subdata.getJSONObject(i);
                                        } catch (JSONException e) {}
                                        // Array entries that are not objects are skipped, so they
                                        // add no tuple and do not advance qc.
                                        if(subset != null) {
                                            String date = "";
                                            try {
                                                // The "d" value is parsed as yyyy-MM-dd and stored
                                                // as its timestamp in text form; a missing "d"
                                                // leaves date as "" and the row is still inserted.
                                                date = String.valueOf(Date.convertStringDateToTimestamp(subset.getString("d"), "yyyy-MM-dd", mContext));
                                            } catch (JSONException e) {}

                                            // Each missing counter defaults to 0. They map orr to
                                            // nb1, vir to nb2, par to nb3 and pvr to nb4.
                                            long orr = 0;
                                            try {
                                                orr = subset.getLong("orr");
                                            } catch (JSONException e) {}

                                            long vir = 0;
                                            try {
                                                vir = subset.getLong("vir");
                                            } catch (JSONException e) {}

                                            long par = 0;
                                            try {
                                                par = subset.getLong("par");
                                            } catch (JSONException e) {}

                                            long pvr = 0;
                                            try {
                                                pvr = subset.getLong("pvr");
                                            } catch (JSONException e) {}

                                            if(qc > 0){
                                                query += ", ";
                                            }

                                            // Example: with compteId 42 and counters orr 10, vir
                                            // 3, par 5, pvr 1, this appends (42, "reach_history",
                                            // "<timestamp>", 10, 3, 5, 1).
                                            query += "("+compteId+", \""+key+"\", \""+date+"\", "+String.valueOf(orr)+", "+String.valueOf(vir)+", "+String.valueOf(par)+", "+String.valueOf(pvr)+")";

                                            qc++;
                                        }
                                    }
                                    if(qc > 0){
                                        dao.execSQL(query);
                                    }
                                }
                                break;
                            // One row per array element with only the "re" value, stored in nb1,
                            // under the graph name page_reach_evolution.
                            case "page_reach_evolution" :
                                query = "INSERT INTO statsreach_facebook(id_compte, graph, date, nb1) VALUES ";
                                subdata = null;
                                try {
                                    subdata = data.getJSONArray(key);
                                } catch (JSONException e) {}
                                if(subdata != null && subdata.length() > 0){
                                    query = "INSERT INTO statsreach_facebook(id_compte, graph, date, nb1) VALUES ";
                                    int qc = 0;
                                    for(int i = 0; i < subdata.length(); i++){
                                        // Unlike reach_history, an element that is not an object
                                        // is not skipped: both lookups throw, are caught, and a
                                        // row with an empty date and 0 is still appended.
                                        String date = "";
                                        try {
                                            date = String.valueOf(Date.convertStringDateToTimestamp(subdata.getJSONObject(i).getString("d"), "yyyy-MM-dd", mContext));
                                        } catch (JSONException e) {}

                                        long re = 0;
                                        try {
                                            re = subdata.getJSONObject(i).getLong("re");
                                        } catch (JSONException e) {}

                                        if(qc > 0){
                                            query += ", ";
                                        }

                                        query += "("+compteId+", \""+key+"\", \""+date+"\", "+String.valueOf(re)+")";

                                        qc++;
                                    }
                                    if(qc > 0){
                                        dao.execSQL(query);
                                    }
                                }
                                break;
                            // The three keys share one parser, and the key itself is stored in the
                            // graph column. Their value is an object whose keys are labels, each
                            // mapping to an array of {type, m} entries.
                            case "reach_distribution_by_source" :
                            case "reach_distribution_fans" :
                            case "average_reach_per_post_type" :
                                query = "INSERT INTO statsreach_facebook(id_compte, graph, label, date, nb1) VALUES ";
                                subset = null;
                                try {
                                    subset = data.getJSONObject(key);
                                } catch (JSONException e) {}
                                if(subset != null){
                                    // One INSERT collects the tuples from every label of this key,
                                    // so qc counts across all labels.
                                    int qc = 0;
                                    Iterator<String> sub = subset.keys();
                                    while(sub.hasNext()){
                                        String label = sub.next();
                                        subdata = null;
                                        try {
                                            subdata = subset.getJSONArray(label);
                                        } catch (JSONException e) {}

                                        if(subdata != null && subdata.length() > 0){
                                            for(int i = 0; i < subdata.length(); i++){

                                                // Every array element yields a tuple, even when its
                                                // fields are missing, so the separator can be added
                                                // before those fields are read.
                                                if(qc > 0){
                                                    query += ", ";
                                                }

                                                String type = "";
                                                try {
                                                    type = subdata.getJSONObject(i).getString("type");
                                                } catch (JSONException e) {}

                                                double m = 0;
                                                try {
                                                    m = subdata.getJSONObject(i).getDouble("m");
                                                } catch (JSONException e) {}

                                                // Positions follow the column list, so the entry's
                                                // "type" lands in the label column, the outer label
                                                // lands in the date column, and the double m lands
                                                // in nb1. sqlEscapeString wraps both strings in
                                                // single quotes and doubles any quote inside them.
                                                query += "("+compteId+", \""+key+"\", "+DatabaseUtils.sqlEscapeString(type)+", "+DatabaseUtils.sqlEscapeString(label)+", "+String.valueOf(m)+")";

                                                qc++;
                                            }
                                        }
                                    }
                                    if(qc > 0){
                                        dao.execSQL(query);
                                    }
                                }
                                break;
                            default :
                                // An unknown key is only logged, and its earlier rows were already
                                // deleted above.
                                Str.Log("No parser for reach type : " + key);
                                break;
                        }
                    }

                    Str.Log("Reach stats IMPORTED");

                }
            }
            // Reached on every 2xx response, whether or not anything was imported.
            response.close();
            if(refreshStats != null) {
                // The crawl date for the STATS_CACHE_REACH cache is set before isOver, so it is in
                // place when isOver runs.
                refreshStats.setStatsDateCrawl(compteId, RefreshStatsFacebook.STATS_CACHE_REACH);
                refreshStats.setReachOK();
                refreshStats.isOver();
            }
        }
    }

    private void error(String msg){

    }
}
