/*
 * Handles the Instagram follower statistics response (age, language and average followers) and
 * writes it into the statsfollowersIGB table for the account captured at construction. On a 2xx
 * body with "ok.data", all of that account's rows are deleted and each recognised key is parsed
 * and inserted. Every path then calls setFollowerIGBOK followed by isOver on the RefreshStats
 * passed in. No crawl date is recorded here. Because refreshStats is called without null checks,
 * the caller must pass a non-null instance.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;
import android.database.DatabaseUtils;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.dao.StatsFollowerIGBDAO;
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

public class StatsInstagramFollowerIGBCallback implements Callback {
	private Context mContext;
	private IconosquareApplication app;
	private long compteId;
	private RefreshStats refreshStats;
	
	public StatsInstagramFollowerIGBCallback(Context context, RefreshStats rs) {
		mContext = context;
		refreshStats = rs;
		app = IconosquareApplication.from(mContext);
		// The account id is fixed at construction, so the rows belong to the account that was
		// current when the callback was created.
		compteId = app.getCompte().getId();
	}

    @Override
    public void onFailure(Call call, IOException e) {
        // Called when the request could not be executed due to cancellation, a connectivity problem or timeout.
        String message;

        Str.Log("Icono Requester" + " - " + "Failure");

        message = "An unknown error occured ... please try again later.";

        error(message);

        e.printStackTrace();
        // A failed request leaves stored rows untouched and only marks this step as ended.
        refreshStats.setFollowerIGBOK();
        refreshStats.isOver();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Called when the HTTP response was successfully returned by the remote server.
        String body,message;
        JSONObject res = null;
        // On a non-2xx response only the server's "error.message" reaches error(). Nothing is
        // deleted; refreshStats is told the step ended.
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
            refreshStats.setFollowerIGBOK();
            refreshStats.isOver();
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
            // A body that is unreadable or has no "ok" key falls through to the step-end calls
            // below without deleting anything.
            if( res != null && res.has("ok")){

                JSONObject ok = null,data = null;
                try {
                    ok = res.getJSONObject("ok");
                    data = ok.getJSONObject("data");
                } catch (JSONException e) {}

                if(ok != null && data != null ){

                    StatsFollowerIGBDAO dao = IconosquareApplication.from(mContext).getDatabase().getStatsFollowerIGBDAO();

                    // Deletion happens once data is present and before parsing, so graphs missing
                    // from this response are left empty.
                    dao.removeCompteData(compteId);

                    String key,querykey,query;
                    JSONArray subdata;
                    JSONObject subset;

                    Iterator<String> keys = data.keys();
                    while(keys.hasNext()){
                        key = keys.next();
                        // Resetting these per key stops an array or statement left over from the
                        // previous key from being reused.
                        querykey = "";
                        query = "";
                        subdata = null;
                        subset = null;
                        switch(key){
                            case "age_followers" :
                                querykey = "INSERT INTO statsfollowersIGB(id_compte, graph, label, nb, nb2) VALUES ";
                                query = querykey;
                                // qc is declared inside the switch block, so it is visible in the
                                // later cases but only initialised here. The languages case
                                // therefore assigns it before using it.
                                int qc = 0;

                                try {
                                    subdata = data.getJSONArray(key);
                                } catch (JSONException e) {}

                                if( subdata != null){
                                    for(int i = 0; i < subdata.length(); i++){
                                        subset = null;
                                        try {
                                            subset = subdata.getJSONObject(i);
                                        } catch (JSONException e) {}

                                        // Non-object entries are skipped. The "men" count goes to
                                        // nb and "women" to nb2, and either defaults to 0 when
                                        // missing.
                                        if(subset != null){

                                            String range = null;
                                            try {
                                                range = subset.getString("range");
                                            } catch (JSONException e) {}

                                            long nb = 0;
                                            try {
                                                nb = subset.getLong("men");
                                            } catch (JSONException e) {}
                                            long nb2 = 0;
                                            try {
                                                nb2 = subset.getLong("women");
                                            } catch (JSONException e) {}

                                            // An entry with no "range" is dropped completely,
                                            // because the range is the row's label.
                                            if(range != null){
                                                if(qc > 0 ){
                                                    query += ", ";
                                                }
                                                // Example: with compteId 7, range "18-24", men 120
                                                // and women 95, this appends (7, "age_followers",
                                                // '18-24', 120, 95).
                                                query += "("+compteId+", \""+key+"\", "+DatabaseUtils.sqlEscapeString(range)+", "+nb+", "+nb2+")";

                                                qc++;
                                            }
                                        }
                                    }
                                }
                                // When the key is not an array or yields no usable entries, qc
                                // stays 0 and no statement runs.
                                if(qc > 0 ){
                                    dao.execSQL(query);
                                }

                                break;
                            case "languages_followers" :
                                querykey = "INSERT INTO statsfollowersIGB(id_compte, graph, label, nb) VALUES ";
                                query = querykey;

                                try {
                                    subdata = data.getJSONArray(key);
                                } catch (JSONException e) {}

                                if( subdata != null){
                                    qc = 0;
                                    for(int i = 0; i < subdata.length(); i++){
                                        subset = null;
                                        try {
                                            subset = subdata.getJSONObject(i);
                                        } catch (JSONException e) {}

                                        if(subset != null){

                                            String code = null;
                                            try {
                                                code = subset.getString("code");
                                            } catch (JSONException e) {}

                                            long count = 0;
                                            try {
                                                count = subset.getLong("count");
                                            } catch (JSONException e) {}

                                            // Entries without a "code" are dropped. The "count"
                                            // value defaults to 0 and is stored in nb.
                                            if(code != null){
                                                if(qc > 0 ){
                                                    query += ", ";
                                                }
                                                query += "("+compteId+", \""+key+"\", "+DatabaseUtils.sqlEscapeString(code)+", "+count+")";

                                                qc++;
                                            }
                                        }
                                    }
                                    if(qc > 0 ){
                                        dao.execSQL(query);
                                    }
                                }

                                break;
                            case "average_followers" :
                                // -1 marks "no value". Only the first array element's nb is read,
                                // so a missing array, an empty array or a missing nb all leave -1.
                                long nb = -1;
                                try {
                                    nb = data.getJSONArray(key).getJSONObject(0).getLong("nb");
                                } catch (JSONException e) {}

                                // A real count of 0 is still written, but a negative value sent by
                                // the server is ignored.
                                if(nb > -1){
                                    // This writes a single row with no label, holding just the
                                    // account, the graph name and the average.
                                    query = "INSERT INTO statsfollowersIGB(id_compte, graph, nb) VALUES ("+compteId+", \""+key+"\", "+nb+")";
                                    dao.execSQL(query);
                                }

                                break;
                            default :
                                // An unrecognised key is only logged, and its older rows were
                                // already deleted.
                                Str.Log("No parser for media igb type : " + key);
                                break;

                        }
                    }

                    Str.Log("Followers IGB stats IMPORTED");
                }
            }
            // Runs after every 2xx response, imported or not, so the step is always reported as
            // ended.
            response.close();
            refreshStats.setFollowerIGBOK();

            refreshStats.isOver();
        }
    }

    private void error(String msg){

    }
}
