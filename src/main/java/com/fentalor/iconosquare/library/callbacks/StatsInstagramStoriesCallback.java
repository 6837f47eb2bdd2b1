/*
 * Receives the HTTP response for an account's Instagram stories statistics, replaces that
 * account's rows in the statsstories table with the parsed data, and reports the finished step to
 * RefreshStats. The JSON payload under ok.data is walked key by key. History, repartition and kpis
 * sections become multi-row INSERT statements run through StatsStoriesDAO, while the best_time
 * section is handed to ImportStoriesBestTimeTask on AsyncTask's thread pool. Completion is gated
 * by two flags, one for the main import and one for best time. They are changed under this
 * object's monitor, so they can be set from different threads in either order, and completeStep
 * runs once both are true. Transport failures and error statuses call completeStep directly.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;
import android.os.AsyncTask;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.dao.StatsStoriesDAO;
import com.fentalor.iconosquare.library.stats.RefreshStats;
import com.fentalor.iconosquare.library.tasks.ImportStoriesBestTimeTask;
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

public class StatsInstagramStoriesCallback implements Callback {

    private Context mContext;
    private RefreshStats refreshStats;
    private IconosquareApplication app;
    /**
     * Captured once at construction, so every delete and insert in this callback uses the account
     * that was current when the callback was built.
     */
    private long compteId;

    /**
     * completeStep is reached through checkAllOver only when both flags are true; after
     * construction they are read and written only while holding this object's monitor.
     */
    private boolean bestTimeIsOver;
    private boolean generalIsOver;

    public StatsInstagramStoriesCallback(Context mContext, RefreshStats refreshStats) {
        this.mContext = mContext;
        this.refreshStats = refreshStats;

        this.app = IconosquareApplication.from(this.mContext);
        // getCompte() is dereferenced immediately, so an account must already be set when this
        // callback is created.
        this.compteId = this.app.getCompte().getId();

        this.bestTimeIsOver = false;
        this.generalIsOver = false;
    }

    /**
     * A transport failure leaves generalIsOver false; RefreshStats is told the stories step ended.
     */
    @Override
    public void onFailure(Call call, IOException e) {

        Str.Log("Icono Requester - Failure");

        error("An unknown error occured ... please try again later.");

        e.printStackTrace();

        // No body is parsed on this path, so nothing is written and the stories step is reported
        // finished at once, without waiting for best time.
        this.completeStep();
    }

    /**
     * Only a successful HTTP response reaches the code that sets generalIsOver. An error status
     * logs the body, passes any "error.message" to error() and tells RefreshStats the step ended.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(!response.isSuccessful()){

            // Error bodies are read as {"error":{"message":...}}; a body that is not JSON leaves
            // jsonObject null, so only the logging and the step completion happen.
            String rep = String.valueOf(response.body().string()).trim();

            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : "+rep);

            //Parsing de la reponse en JSON
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(rep);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(jsonObject != null && jsonObject.has("error")){
                try {
                    error(jsonObject.getJSONObject("error").getString("message"));
                } catch (JSONException e){}
            }
            this.completeStep();
        } else {

            String rep = String.valueOf(response.body().string()).trim();

            Str.Log("Icono Requester - Successful");
            Str.Log("Icono Requester - API respond : "+rep);

            //Parsing de la reponse en JSON
            JSONObject jsonObject = null;
            // A body that fails to parse leaves jsonObject null; the import is skipped, but the
            // flags below are still set, so the step still completes.
            try {
                jsonObject = new JSONObject(rep);
            } catch (JSONException e) {
                e.printStackTrace();
                error("An unknown error occured ... Please try again later ...");
            }

            // Stays false unless a best_time object is found; below, it decides whether the
            // best-time flag is set here or must wait for setBestTimeOver.
            boolean bestTimeStarted = false;

            if(jsonObject!=null && jsonObject.has("ok")){

                JSONObject data = null;
                try {
                    // The payload lives under ok.data; if either level is missing, data stays null
                    // and nothing is deleted or inserted.
                    data = jsonObject.getJSONObject("ok").getJSONObject("data");
                } catch (JSONException e) {}

                if(data != null){

                    StatsStoriesDAO statsStoriesDAO = IconosquareApplication.from(this.mContext).getDatabase().getStatsStoriesDAO();
                    // Existing rows for the account are deleted before any insert, so each
                    // successful import replaces rather than appends, even when every section
                    // below turns out empty.
                    statsStoriesDAO.removeCompteData(this.compteId);

                    JSONObject best_time = null;
                    try {
                        best_time = data.getJSONObject("best_time");
                    } catch (JSONException e) {}
                    if(best_time != null){
                        // The best-time object is imported on the thread pool, concurrently with
                        // the parsing below; the task receives this callback and the account id,
                        // and bestTimeStarted keeps the gate waiting for setBestTimeOver.
                        bestTimeStarted = true;
                        (new ImportStoriesBestTimeTask(this, this.compteId, this.mContext)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, best_time);
                    }

                    // Keys are handled in whatever order JSONObject yields them; best_time also
                    // reaches the default branch here and is logged as having no parser, since it
                    // was already dispatched above.
                    for (Iterator<String> itemsData = data.keys(); itemsData.hasNext();) {
                        String keyData = itemsData.next();

                        switch (keyData) {
                            case "stories_history":
                            case "reach_impression_history":
                                // Type 0 reads "p"/"v", type 1 reads "i"/"r"

                                int type = 0;
                                switch (keyData) {
                                    case "stories_history":
                                        type = 0;
                                        break;
                                    case "reach_impression_history":
                                        type = 1;
                                        break;
                                }

                                double nb1, nb2, nb3;
                                long timestamp;
                                int count;
                                JSONObject value;
                                String sql;

                                JSONArray smh1 = null;
                                try {
                                    // A missing or non-array section leaves smh1 null and the
                                    // section is skipped without any statement.
                                    smh1 = data.getJSONArray(keyData);
                                } catch (JSONException e){}

                                if(smh1 != null){

                                    count = 0;
                                    sql="INSERT INTO statsstories(id_compte, graph, date, nb, nb2) VALUES ";

                                    // Array elements that are not objects leave value null and are
                                    // skipped without counting toward the batch.
                                    for(int smh1i = 0; smh1i < smh1.length(); smh1i++){
                                        value = null;
                                        try {
                                            value = smh1.getJSONObject(smh1i);
                                        } catch (JSONException e){}

                                        if(value != null){

                                            // A missing "d" leaves timestamp at 0, and only
                                            // timestamps above 0 are stored, so such entries are
                                            // dropped.
                                            timestamp = 0;
                                            try {
                                                timestamp = Date.convertStringDateToTimestamp(value.getString("d"), "yyyy-MM-dd", mContext);
                                            } catch (JSONException e){}

                                            nb1 = 0;
                                            try {
                                                switch (type){
                                                    case 0:
                                                        // The long is widened to double, so it is appended
                                                        // to the SQL in a form such as 12.0; a missing field
                                                        // leaves 0.
                                                        nb1 = value.getLong("p");
                                                        break;
                                                    case 1:
                                                        nb1 = value.getLong("i");
                                                        break;
                                                }
                                            } catch (JSONException e){}

                                            nb2 = 0;
                                            try {
                                                switch (type){
                                                    case 0:
                                                        nb2 = value.getLong("v");
                                                        break;
                                                    case 1:
                                                        nb2 = value.getLong("r");
                                                        break;
                                                }
                                            } catch (JSONException e){}

                                            // The statement is flushed when count passes 40, so
                                            // every 41 rows. With 100 dated entries, inserts run
                                            // after entries 41 and 82, and the remaining 18 are
                                            // flushed after the loop.
                                            if(timestamp > 0) {
                                                if (count > 0) {
                                                    sql += ", ";
                                                }
                                                // graph holds the section key and date holds the
                                                // epoch value as a quoted string; compteId, nb1 and
                                                // nb2 are numeric and unquoted.
                                                sql += "(" + this.compteId + ", \"" + escape(keyData) + "\", \"" + timestamp + "\", " + nb1 + ", " + nb2 + ")";
                                                count++;

                                                if (count > 40) {
                                                    statsStoriesDAO.execSQL(sql);
                                                    count = 0;
                                                    sql = "INSERT INTO statsstories(id_compte, graph, date, nb, nb2) VALUES ";
                                                }
                                            }
                                        }
                                    }

                                    // Flushes the tail batch; with count 0 the pending statement
                                    // has no VALUES, so it is not run.
                                    if(count > 0){
                                        statsStoriesDAO.execSQL(sql);
                                    }
                                }

                                break;

                            // Each key of stories_repartition is a label holding an array of
                            // {type, m} entries; the label is written into the date column, the
                            // entry's type into label and m into nb.
                            case "stories_repartition":
                                String label, labelType, date;
                                double nbValue;

                                JSONObject smr1 = null;
                                try {
                                    smr1 = data.getJSONObject(keyData);
                                } catch (JSONException e){}

                                if(smr1 != null){

                                    count = 0;

                                    sql="INSERT INTO statsstories(id_compte, graph, date, label, nb) VALUES ";

                                    for (Iterator<String> levelKeys = smr1.keys(); levelKeys.hasNext();) {
                                        label = levelKeys.next();

                                        JSONArray smr1a = null;
                                        try {
                                            smr1a = smr1.getJSONArray(label);
                                        } catch (JSONException e){}

                                        if(smr1a != null){
                                            for(int i=0; i < smr1a.length(); i++){
                                                labelType = null;
                                                try {
                                                    labelType = smr1a.getJSONObject(i).getString("type");
                                                } catch (JSONException e){}
                                                // A missing type becomes an empty string, so the
                                                // stored label is empty rather than the text null
                                                // that concatenation would produce.
                                                if(labelType == null){
                                                    labelType = "";
                                                }
                                                nbValue = 0;
                                                try {
                                                    nbValue = smr1a.getJSONObject(i).getDouble("m");
                                                } catch (JSONException e){}

                                                // label comes from keys(), so only an empty key is
                                                // actually skipped here; batching follows the same
                                                // 41-row flush as the history sections.
                                                if(label != null && !label.equals("")){
                                                    if(count > 0){
                                                        sql += ", ";
                                                    }
                                                    sql += "(" + this.compteId + ", \"" + escape(keyData) + "\", \"" + escape(label) + "\", \"" + escape(labelType) + "\", " + nbValue + ")";
                                                    count++;
                                                    if(count > 40){
                                                        statsStoriesDAO.execSQL(sql);
                                                        count = 0;
                                                        sql = "INSERT INTO statsstories(id_compte, graph, date, label, nb) VALUES ";
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if(count > 0){
                                        statsStoriesDAO.execSQL(sql);
                                    }
                                }

                                break;

                            // Same layout as stories_repartition, but each entry's nested stat
                            // object supplies impressions into nb and reach into nb2; a missing
                            // stat or field leaves that value at 0.
                            case "reach_impression_repartition":
                                double nb1a, nb2a;

                                JSONObject rir = null;
                                try {
                                    rir = data.getJSONObject(keyData);
                                } catch (JSONException e){}

                                if(rir != null){

                                    count = 0;

                                    sql="INSERT INTO statsstories(id_compte, graph, date, label, nb, nb2) VALUES ";

                                    for (Iterator<String> levelKeys = rir.keys(); levelKeys.hasNext();) {
                                        label = levelKeys.next();

                                        JSONArray rira = null;
                                        try {
                                            rira = rir.getJSONArray(label);
                                        } catch (JSONException e){}

                                        if(rira != null){
                                            for(int i=0; i < rira.length(); i++){
                                                labelType = null;
                                                try {
                                                    labelType = rira.getJSONObject(i).getString("type");
                                                } catch (JSONException e){}
                                                if(labelType == null){
                                                    labelType = "";
                                                }
                                                nb1a = 0;
                                                try {
                                                    nb1a = rira.getJSONObject(i).getJSONObject("stat").getDouble("impressions");
                                                } catch (JSONException e){}

                                                nb2a = 0;
                                                try {
                                                    nb2a = rira.getJSONObject(i).getJSONObject("stat").getDouble("reach");
                                                } catch (JSONException e){}

                                                if(label != null && !label.equals("")){
                                                    if(count > 0){
                                                        sql += ", ";
                                                    }

                                                    sql += "(" + this.compteId + ", \"" + escape(keyData) + "\", \"" + escape(label) + "\", \"" + escape(labelType) + "\", " + nb1a + ", " + nb2a + ")";

                                                    count++;
                                                    if(count > 40){
                                                        statsStoriesDAO.execSQL(sql);
                                                        count = 0;
                                                        sql = "INSERT INTO statsstories(id_compte, graph, date, label, nb, nb2) VALUES ";
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if(count > 0){
                                        statsStoriesDAO.execSQL(sql);
                                    }
                                }

                                break;

                            // Each kpis item is one series: its "c" string names the graph, and
                            // its "d" object maps date keys to nb, te and past, written into nb,
                            // nb2 and nb3.
                            case "kpis":
                                JSONArray kpis2 = null;
                                try {
                                    kpis2 = data.getJSONArray(keyData);
                                } catch (JSONException e){}

                                if(kpis2 != null){
                                     for(int kpis2i = 0; kpis2i < kpis2.length(); kpis2i++){

                                        JSONObject item = null;
                                        try {
                                            item = kpis2.getJSONObject(kpis2i);
                                        } catch (JSONException e){}

                                        String label2 = null;
                                        try {
                                            if(item != null) {
                                                label2 = item.getString("c");
                                            }
                                        } catch (JSONException e){}

                                        // Items without a "c" string are skipped; item is non-null
                                        // whenever label2 is set, so the getJSONObject call below
                                        // never runs on null.
                                        if(label2 != null) {
                                            JSONObject d = null;
                                            try {
                                                d = item.getJSONObject("d");
                                            } catch (JSONException e){}

                                            // Unlike the other sections there is no 40-row flush:
                                            // all dates of one item go into a single INSERT, and
                                            // the date key is stored as given rather than
                                            // converted to a timestamp.
                                            count = 0;
                                            sql = "INSERT INTO statsstories(id_compte, graph, date, nb, nb2, nb3) VALUES ";
                                            if (d != null){
                                                for(Iterator<String> i = d.keys(); i.hasNext();){
                                                    date = i.next();

                                                    nb1 = 0;
                                                    try {
                                                        nb1 = d.getJSONObject(date).getDouble("nb");
                                                    } catch (JSONException e){}

                                                    nb2 = 0;
                                                    try {
                                                        nb2 = d.getJSONObject(date).getDouble("te");
                                                    } catch (JSONException e){}

                                                    nb3 = 0;
                                                    try {
                                                        nb3 = d.getJSONObject(date).getDouble("past");
                                                    } catch (JSONException e){}

                                                    if(count > 0){
                                                        sql += ", ";
                                                    }

                                                    sql += "(" + this.compteId + ", \"" + escape(label2) + "\", \"" + escape(date) + "\", " + nb1 + ", " + nb2 + ", " + nb3 + ")";

                                                    count++;
                                                }
                                            }

                                            // An item whose "d" is missing or empty produces no
                                            // statement.
                                            if(count > 0){
                                                statsStoriesDAO.execSQL(sql);
                                            }
                                        }

                                    }
                                }

                                break;

                            default:
                                // Unrecognised sections are only logged; they do not stop the loop
                                // or the completion below.
                                Str.Log("No parser for stories type : "+keyData);
                                break;
                        }

                    }

                    Str.Log("Stories stats IMPORTED");

                }

            }

            // Reached whether or not data was parsed; the body was already consumed into rep
            // above.
            response.close();

            // The flags are set under this object's monitor, so a concurrent setBestTimeOver
            // cannot run between the write and the check. When no best-time task was started there
            // is nothing to wait for, so that flag is set here; otherwise completion waits until
            // setBestTimeOver is called.
            synchronized (this) {
                if(!bestTimeStarted){
                    this.bestTimeIsOver = true;
                }
                this.generalIsOver = true;
                this.checkAllOver();
            }
        }
    }

    // Doubles embedded double quotes so values stay inside their quoted SQL literal
    private static String escape(String value){
        // Null passes through unchanged, and string concatenation would then write it as the text
        // null.
        return value == null ? null : value.replace("\"", "\"\"");
    }

    private void error(String message){

    }

    /**
     * Marks the best-time half done. It shares the monitor with the block in onResponse, so
     * whichever of the two finishes last triggers completeStep.
     */
    public synchronized void setBestTimeOver(){
        this.bestTimeIsOver = true;
        this.checkAllOver();
    }

    /**
     * Called after each flag change; it forwards to completeStep only once both flags are true, so
     * an early call has no effect.
     */
    public synchronized void checkAllOver(){
        if(this.bestTimeIsOver && this.generalIsOver){
            this.completeStep();
        }
    }

    /**
     * With a null RefreshStats nothing is reported; setStoriesOK is called before isOver, so the
     * stories step is marked before isOver runs.
     */
    private synchronized void completeStep(){
        if(this.refreshStats != null){
            this.refreshStats.setStoriesOK();
            this.refreshStats.isOver();
        }
    }
}
