/*
 * Handles the HTTP response of a Facebook media-statistics request and rewrites one account's rows
 * in the statsmedia_facebook table from the "ok.data" JSON object. The rows stored for the account
 * are deleted first. Each top-level key is then parsed by its own branch into multi-row INSERT
 * statements whose string values pass through DatabaseUtils.sqlEscapeString. The "best_time"
 * section goes instead to ImportFacebookBestTimeTask on the thread pool, which receives this
 * callback. Two flags, guarded by this object's lock, record the end of the synchronous import and
 * the end of the best-time part. Only when both are set does checkAllOver record the crawl date
 * for the own-account refresher and call completeStep. A transport failure or a non-2xx status
 * skips that and calls completeStep directly.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.dao.StatsMediaFacebookDAO;
import com.fentalor.iconosquare.library.stats.RefreshStatsCompetitorFacebook;
import com.fentalor.iconosquare.library.stats.RefreshStatsFacebook;
import com.fentalor.iconosquare.library.tasks.ImportFacebookBestTimeTask;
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
 * Each instance serves one request for one account. The constructor that is used decides which of
 * the two refreshers is notified when the media step ends.
 */
public class StatsFacebookMediaCallback implements Callback {

    /**
     * Used to reach the application database, to convert dates in the history sections and to
     * build the best-time task.
     */
    private Context mContext;

    private IconosquareApplication app;
    /**
     * The account whose rows are deleted and re-inserted. Every row written here carries this
     * value in id_compte.
     */
    private long compteId;

    /**
     * The constructors set exactly one of these two refreshers, and the other stays null.
     * completeStep and checkAllOver branch on which one is non-null.
     */
    private RefreshStatsFacebook refreshStats;
    private RefreshStatsCompetitorFacebook refreshStatsCompetitor;
    /**
     * Set through setBestTimeOver, which this callback passes itself to ImportFacebookBestTimeTask
     * for, or directly when no best-time task is started.
     */
    private boolean bestTimeIsOver;
    /**
     * Set to true only at the end of a successful onResponse, inside the synchronized block, after
     * all inserts have run.
     */
    private boolean generalIsOver;

    /**
     * Constructor for the user's own account. The account id is read from the application's
     * current account once, here, so later reads of compteId do not follow any change to that
     * account.
     */
    public StatsFacebookMediaCallback(Context c,RefreshStatsFacebook r){
        mContext = c;
        refreshStats = r;
        app = IconosquareApplication.from(mContext);
        compteId = app.getCompte().getId();
        bestTimeIsOver = false;
        generalIsOver = false;
    }

    /**
     * Constructor for a competitor account with an explicit id. refreshStats stays null, so
     * checkAllOver never records a crawl date for this instance.
     */
    public StatsFacebookMediaCallback(Context c,RefreshStatsCompetitorFacebook r,long pCompteId){
        mContext = c;
        refreshStatsCompetitor = r;
        app = IconosquareApplication.from(mContext);
        compteId = pCompteId;
        bestTimeIsOver = false;
        generalIsOver = false;
    }

    /**
     * generalIsOver is not set here; a transport failure tells the refresher the media part
     * ended, without a crawl date.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Str.Log("Icono Requester - Failure");
        error("An unknown error occured ... please try again later.");
        e.printStackTrace();
        completeStep();
    }

    /**
     * Parses the body and writes the media rows synchronously on the calling thread. Completion is
     * then reported through the shared flags, so the refresher hears of it only after the
     * best-time task is also done.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-2xx status hands the error message to error(). generalIsOver stays false, and the
        // refresher is told the media part ended without a crawl date.
        if (!response.isSuccessful()) {
            // Reading the body consumes it, so it is read once here and the same string is used
            // for both logging and parsing.
            String strResp = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : " + strResp);
            // If the error body is not JSON, json stays null and only completeStep runs.
            JSONObject json = null;
            try {
                json = new JSONObject(strResp);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (json!=null)
            if (json.has("error")) {
                try {
                    error(json.getJSONObject("error").getString("message"));
                } catch (JSONException e) {

                }
            }
            completeStep();
        } else {
            String strResp = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Successful");
            // Records whether the asynchronous best-time import was launched. This decides whether
            // the final block may mark the best-time part as done itself.
            boolean bestTimeStarted = false;
            Str.Log("Icono Requester - API respond : " + strResp);

            JSONObject json = null;
            // If the body is not valid JSON, json stays null and every import step is skipped.
            // Execution still reaches the synchronized block below, which sets both flags and runs
            // checkAllOver.
            try {
                json = new JSONObject(strResp);
            } catch (JSONException e) {
                e.printStackTrace();
                error("An unknown error occured ... Please try again later ...");
            }

            if (json!=null)
            if (json.has("ok")) {

                JSONObject data = null;
                try {
                    data = json.getJSONObject("ok").getJSONObject("data");
                }catch(JSONException e){

                }
                if(data!=null){

                    JSONObject bestTime,hCleaned;

                    bestTime = null;
                    try {
                        bestTime = data.getJSONObject("best_time");
                    }catch(JSONException e){

                    }
                    // The flag is set before the task is launched, so the final block leaves
                    // bestTimeIsOver false. Completion then waits for setBestTimeOver, and the
                    // task's work runs in parallel with the inserts below.
                    if(bestTime!=null) {
                        bestTimeStarted = true;
                        new ImportFacebookBestTimeTask(this, compteId, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bestTime);
                    }

                    // Every stored row of this account is removed before any insert. A section
                    // absent from this response therefore leaves no rows for its graph.
                    StatsMediaFacebookDAO dao = IconosquareApplication.from(mContext).getDatabase().getStatsMediaFacebookDAO();
                    dao.removeCompteData(compteId);

                    // Scratch variables shared by all branches. Each branch resets the ones it
                    // reads before use.
                    String sqlInsert,date,label,period;
                    long longVal;
                    double doubleVal;

                    Str.Log("Start media stats import");

                    JSONObject individual;
                    JSONArray array;
                    JSONObject subJson;
                    int subCounter;
                    Iterator<String> keys = data.keys(),subKeys,jobKeys,dateKeys;

                    String key,subKey,subSubKey,hour;

                    // Each top-level key names one graph and is stored as-is in the graph column.
                    // Keys are processed in the JSONObject's iteration order.
                    while(keys.hasNext()) {
                        key = keys.next();
                        // Reset for every key, so latest_media and first_media store '' when their
                        // value is missing or not a string.
                        date = "";

                        switch(key){
                            // Shape {period:[{"type":..,"m":..}]} gives one row per array element
                            // with label=type, period=the key and nb1=m. For example,
                            // {"7d":[{"type":"photo","m":3.5}]} becomes
                            // (compteId,'type_distribution','photo','7d',3.5).
                            case "type_distribution":
                                sqlInsert = "INSERT INTO statsmedia_facebook(id_compte, graph, label, period, nb1) VALUES ";
                                subCounter = 0;
                                subJson = null;
                                try{
                                    subJson = data.getJSONObject(key);
                                }catch(JSONException e){
                                }
                                if(subJson!=null){
                                    subKeys = subJson.keys();
                                    while(subKeys.hasNext()){
                                        period = subKeys.next();

                                        array = null;
                                        try{
                                            array = subJson.getJSONArray(period);
                                        }catch(JSONException e){
                                        }
                                        if(array!=null && array.length()>0){
                                            for(int i = 0;i < array.length();i++){
                                                // subCounter counts the tuples in the current
                                                // statement, so every tuple except the first is
                                                // preceded by a comma.
                                                if(subCounter>0){
                                                    sqlInsert+=", ";
                                                }
                                                label = "";
                                                try{
                                                    label = array.getJSONObject(i).getString("type");
                                                }catch(JSONException e){

                                                }
                                                // A missing or non-numeric "m" is stored as 0.0, and
                                                // a missing "type" is stored as ''.
                                                doubleVal = 0d;
                                                try{
                                                    doubleVal = array.getJSONObject(i).getDouble("m");
                                                }catch(JSONException e){

                                                }
                                                sqlInsert+="("+compteId+", "+DatabaseUtils.sqlEscapeString(key)+", "+DatabaseUtils.sqlEscapeString(label)+", "+DatabaseUtils.sqlEscapeString(period)+", "+doubleVal+")";
                                                subCounter++;
                                            }
                                        }
                                    }
                                }
                                // With no tuples the statement would end in "VALUES ", which is
                                // not valid SQL, so nothing is executed.
                                if(subCounter>0){
                                    dao.execSQL(sqlInsert);
                                }
                                break;
                            // Shape {label:[{"sort":..,"d":..,"m":..}]}. Here the object key
                            // becomes the label and "sort" becomes the period, the reverse of
                            // type_distribution. The column list order (period, label) matches the
                            // value order.
                            case "post_distribution":
                                sqlInsert = "INSERT INTO statsmedia_facebook(id_compte, graph, period, label, date, nb1) VALUES ";
                                subCounter = 0;
                                subJson = null;
                                try{
                                    subJson = data.getJSONObject(key);
                                }catch(JSONException e){
                                }
                                if(subJson!=null){
                                    subKeys = subJson.keys();
                                    while(subKeys.hasNext()){
                                        label = subKeys.next();

                                        array = null;
                                        try{
                                            array = subJson.getJSONArray(label);
                                        }catch(JSONException e){
                                        }
                                        if(array!=null && array.length()>0){
                                            for(int i = 0;i < array.length();i++){
                                                if(subCounter>0){
                                                    sqlInsert+=", ";
                                                }
                                                period = "";
                                                try{
                                                    period = array.getJSONObject(i).getString("sort");
                                                }catch(JSONException e){

                                                }
                                                date = "";
                                                try{
                                                    date = array.getJSONObject(i).getString("d");
                                                }catch(JSONException e){

                                                }
                                                longVal = 0l;
                                                try{
                                                    longVal = array.getJSONObject(i).getLong("m");
                                                }catch(JSONException e){

                                                }
                                                sqlInsert+="("+compteId+", "+DatabaseUtils.sqlEscapeString(key)+", "+DatabaseUtils.sqlEscapeString(period)+", "+DatabaseUtils.sqlEscapeString(label)+", "+DatabaseUtils.sqlEscapeString(date)+", "+longVal+")";
                                                subCounter++;

                                                // flush every 41 rows and start a new statement
                                                if(subCounter>40){
                                                    dao.execSQL(sqlInsert);
                                                    sqlInsert = "INSERT INTO statsmedia_facebook(id_compte, graph, period, label, date, nb1) VALUES ";
                                                    subCounter = 0;
                                                }
                                            }
                                        }
                                    }
                                }
                                if(subCounter>0){
                                    dao.execSQL(sqlInsert);
                                }
                                break;
                            // Shape [{"c":label,"d":{period:{"nb":..,"te":..,"past":..}}}] gives
                            // one row per period of each element, with nb1=nb, nb2=te and
                            // nb3=past. All rows go into a single statement.
                            case "kpis" :
                                sqlInsert = "INSERT INTO statsmedia_facebook(id_compte, graph, label, period, nb1, nb2, nb3) VALUES ";
                                subCounter = 0;
                                array = null;

                                try {
                                    array = data.getJSONArray(key);
                                }catch(JSONException e){

                                }
                                if(array!=null){
                                    if(array.length()>0) {
                                        sqlInsert = "INSERT INTO statsmedia_facebook(id_compte, graph, label, period, nb1, nb2, nb3) VALUES ";
                                        subCounter = 0;
                                        for (int i = 0; i < array.length(); i++) {
                                            individual = null;

                                            try{
                                                individual = array.getJSONObject(i);
                                            }catch(JSONException e){

                                            }
                                            // Elements that are not objects are skipped. An
                                            // element without a "d" object still adds no row, even
                                            // though its label was read.
                                            if(individual!=null){

                                                label = "";
                                                try {
                                                    label = individual.getString("c");
                                                }catch(JSONException e){

                                                }
                                                subJson = null;
                                                try{
                                                    subJson = individual.getJSONObject("d");
                                                }catch(JSONException e){

                                                }
                                                if(subJson!=null){
                                                    subKeys = subJson.keys();
                                                    while(subKeys.hasNext()){
                                                        period = subKeys.next();

                                                        // Missing values stay 0.0. Concatenating these boxed
                                                        // Doubles writes their decimal text, such as 0.0 or
                                                        // 12.5.
                                                        Double db1,db2,db3;

                                                        db1 = 0d;
                                                        try{
                                                            db1 = subJson.getJSONObject(period).getDouble("nb");
                                                        }catch(JSONException e){

                                                        }
                                                        db2 = 0d;
                                                        try{
                                                            db2 = subJson.getJSONObject(period).getDouble("te");
                                                        }catch(JSONException e){

                                                        }
                                                        db3 = 0d;
                                                        try{
                                                            db3 = subJson.getJSONObject(period).getDouble("past");
                                                        }catch(JSONException e){

                                                        }
                                                        if (subCounter > 0) {
                                                            sqlInsert += ", ";
                                                        }
                                                        sqlInsert += "(" + compteId + ", " + DatabaseUtils.sqlEscapeString(key) + ", " + DatabaseUtils.sqlEscapeString(label) + ", " + DatabaseUtils.sqlEscapeString(period) + ", " + db1 + ", " + db2 + ", " + db3 + ")";

                                                        subCounter++;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if (subCounter > 0) {
                                    dao.execSQL(sqlInsert);
                                }
                                break;
                            case "best_time" :
                                // imported by ImportFacebookBestTimeTask above
                                break;
                            // Each sub-key's value takes one of two shapes. An array of
                            // {hour:{dateKey:count}} objects gives rows with label=sub-key,
                            // date=hour, period=dateKey and nb1=count. A plain {dateKey:value}
                            // object gives rows with date=''.
                            case "post_density":


                                sqlInsert = "INSERT INTO statsmedia_facebook(id_compte, graph, label, date, period, nb1) VALUES ";
                                subCounter = 0;
                                subJson = null;
                                try{
                                    subJson = data.getJSONObject(key);
                                }catch(JSONException e){
                                }
                                if (subJson!=null){

                                    subKeys = subJson.keys();

                                    while(subKeys.hasNext()){
                                        subKey = subKeys.next();

                                        array = null;
                                        try{
                                            array = subJson.getJSONArray(subKey);
                                        }catch(JSONException e){
                                        }

                                        // An empty array, or a value that is not an array, falls
                                        // through to the object form below. An empty array then
                                        // fails getJSONObject, so it adds no row.
                                        if(array!=null && array.length()>0){
                                            for(int i = 0;i < array.length();i++){
                                                individual = null;
                                                // An element that is not an object is skipped with
                                                // continue, before its keys are read.
                                                try{
                                                    individual = array.getJSONObject(i);

                                                    jobKeys = individual.keys();
                                                }catch(JSONException e){
                                                    continue;
                                                }

                                                try{
                                                    while(jobKeys.hasNext()){
                                                        hour = jobKeys.next();

                                                        hCleaned = individual.getJSONObject(hour);

                                                        // Hour entries with an empty object add no row.
                                                        if(hCleaned==null || hCleaned.length()<=0) {
                                                            continue;
                                                        }

                                                        dateKeys = hCleaned.keys();
                                                        while (dateKeys.hasNext()) {
                                                            subSubKey = dateKeys.next();

                                                            // A non-numeric count throws out to the catch below.
                                                            // Tuples this item already appended stay in
                                                            // sqlInsert and are still inserted.
                                                            longVal = hCleaned.getLong(subSubKey);

                                                            if (subCounter > 0) {
                                                                sqlInsert += ", ";
                                                            }
                                                            sqlInsert += "(" + compteId + ", " + DatabaseUtils.sqlEscapeString(key) + ", " + DatabaseUtils.sqlEscapeString(subKey) + ", " + DatabaseUtils.sqlEscapeString(hour) + ", " + DatabaseUtils.sqlEscapeString(subSubKey) + ", "+ longVal +")";
                                                            subCounter++;
                                                        }
                                                    }
                                                }catch(JSONException e){
                                                    // a malformed entry ends this item, go on with the next one
                                                }
                                            }
                                        }else{


                                            // Object form: each entry becomes one row with an
                                            // empty date. A non-numeric value is stored as 0.0.
                                            hCleaned = null;
                                            try{
                                                hCleaned = subJson.getJSONObject(subKey);
                                            }catch(JSONException e){

                                            }
                                            if(hCleaned!=null){
                                                dateKeys = hCleaned.keys();
                                                while (dateKeys.hasNext()) {
                                                    subSubKey = dateKeys.next();

                                                    doubleVal = 0d;
                                                    try {
                                                        doubleVal = hCleaned.getDouble(subSubKey);
                                                    } catch (JSONException e) {

                                                    }
                                                    if (subCounter > 0) {
                                                        sqlInsert += ", ";
                                                    }
                                                    sqlInsert += "(" + compteId + ", " + DatabaseUtils.sqlEscapeString(key) + ", " + DatabaseUtils.sqlEscapeString(subKey) + ", '', " + DatabaseUtils.sqlEscapeString(subSubKey) + ", " + doubleVal + ")";
                                                    subCounter++;
                                                }
                                            }

                                        }
                                    }
                                }
                                // Both shapes of every sub-key share this one statement.
                                if(subCounter>0){
                                    dao.execSQL(sqlInsert);
                                }
                                break;
                            // One row per key that stores the raw string value in the date column,
                            // without any conversion.
                            case "latest_media":
                            case "first_media":
                                try {
                                    date = data.getString(key);
                                }catch (JSONException e){

                                }

                                dao.execSQL("INSERT INTO statsmedia_facebook(id_compte, graph, date) VALUES ("+ compteId +", " + DatabaseUtils.sqlEscapeString(key) + ", "+ DatabaseUtils.sqlEscapeString(date) +")");
                                break;
                            // Writes one 'last_media_post' row with date=tsMedia and
                            // period=urlMedia and id joined by "|". For example, url "u" and id
                            // "42" give "u|42", and with both missing the period is "|". This row
                            // is inserted even when last_media_post is absent.
                            case "post_history":

                                String lmp_url = "";
                                try {
                                    lmp_url = data.getJSONObject(key).getJSONObject("last_media_post").getString("urlMedia");
                                }catch (JSONException e){

                                }
                                String lmp_timestamp = "";
                                try {
                                    lmp_timestamp = data.getJSONObject(key).getJSONObject("last_media_post").getString("tsMedia");
                                }catch (JSONException e){

                                }
                                String media_id = "";
                                try{
                                    media_id = data.getJSONObject(key).getJSONObject("last_media_post").getString("id");
                                }catch (JSONException e){

                                }

                                dao.execSQL("INSERT INTO statsmedia_facebook(id_compte, graph, label, date, period) VALUES (" + compteId + ", " + DatabaseUtils.sqlEscapeString(key) + ", 'last_media_post', " + DatabaseUtils.sqlEscapeString(lmp_timestamp) + ", " + DatabaseUtils.sqlEscapeString(lmp_url + "|" + media_id) + ")");


                                subCounter = 0;
                                sqlInsert = "INSERT INTO statsmedia_facebook(id_compte, graph, label, date, nb1) VALUES ";
                                array = null;

                                try{
                                    // Array "e" of {"x":"yyyy-MM-dd","p":count} gives rows with
                                    // label 'e', the converted timestamp as date and p as nb1.
                                    array = data.getJSONObject(key).getJSONArray("e");
                                }catch(JSONException e){

                                }
                                if(array!=null){
                                    sqlInsert = "INSERT INTO statsmedia_facebook(id_compte, graph, label, date, nb1) VALUES ";
                                    subCounter = 0;
                                    for(int i = 0; i < array.length();i++){
                                        individual =null;
                                        try{
                                            individual = array.getJSONObject(i);
                                        }catch(JSONException e){

                                        }
                                        if(individual!=null){
                                            date = "";
                                            try {
                                                // The date string is turned into a timestamp by
                                                // Date.convertStringDateToTimestamp and stored as
                                                // text. If "x" is missing, date stays ''.
                                                date = String.valueOf(Date.convertStringDateToTimestamp(individual.getString("x"), "yyyy-MM-dd", mContext));
                                            }catch (JSONException e){

                                            }
                                            longVal = 0l;
                                            try{
                                                longVal = individual.getLong("p");
                                            }catch(JSONException e){

                                            }

                                            if(subCounter>0){
                                                sqlInsert+=", ";
                                            }
                                            // Unlike the other branches, nb1 is written here as a
                                            // quoted literal.
                                            sqlInsert+="("+compteId+", "+DatabaseUtils.sqlEscapeString(key)+", 'e', "+ DatabaseUtils.sqlEscapeString(date)+", '"+longVal+"')";
                                            subCounter++;
                                        }
                                    }

                                }
                                if(subCounter>0){
                                    dao.execSQL(sqlInsert);
                                }
                                break;
                            // Shape [{"d":"yyyy-MM-dd","mc":..}] gives one row per element, with
                            // date=converted timestamp and nb1=mc.
                            case "media_history_cumul":
                                sqlInsert = "INSERT INTO statsmedia_facebook(id_compte, graph, date, nb1) VALUES ";
                                array = null;
                                subCounter = 0;
                                try{
                                    array = data.getJSONArray(key);
                                }catch(JSONException e){

                                }
                                if(array!=null){
                                    if(array.length()>0){
                                        sqlInsert = "INSERT INTO statsmedia_facebook(id_compte, graph, date, nb1) VALUES ";

                                        subCounter = 0;
                                        for(int i = 0;i < array.length();i++){
                                            individual = null;

                                            try{
                                                individual = array.getJSONObject(i);
                                            }catch(JSONException e){

                                            }
                                            if(individual!=null){

                                                longVal = 0l;
                                                try{
                                                    longVal = individual.getLong("mc");
                                                }catch(JSONException e){

                                                }
                                                date = "";
                                                try {
                                                    date = String.valueOf(Date.convertStringDateToTimestamp(individual.getString("d"), "yyyy-MM-dd", mContext));
                                                }catch(JSONException e){

                                                }
                                                if(subCounter>0){
                                                    sqlInsert+=", ";
                                                }
                                                sqlInsert+="("+compteId+", "+DatabaseUtils.sqlEscapeString(key)+", "+DatabaseUtils.sqlEscapeString(date)+", "+longVal+")";
                                                subCounter++;
                                            }
                                        }
                                    }
                                }
                                if(subCounter>0){
                                    dao.execSQL(sqlInsert);
                                }
                                break;
                            // Shape [{"d":..,"m":..,"l":..,"c":..}] gives one row per element,
                            // with nb1=m, nb2=l and nb3=c.
                            case "media_history":
                                sqlInsert = "INSERT INTO statsmedia_facebook(id_compte, graph, date, nb1, nb2, nb3) VALUES ";
                                array = null;
                                subCounter = 0;
                                try{
                                    array = data.getJSONArray(key);
                                }catch(JSONException e){

                                }
                                if(array!=null){
                                    if(array.length()>0){
                                        sqlInsert = "INSERT INTO statsmedia_facebook(id_compte, graph, date, nb1, nb2, nb3) VALUES ";
                                        subCounter = 0;
                                        for(int i = 0;i < array.length();i++){
                                            individual = null;
                                            try{
                                                individual = array.getJSONObject(i);
                                            }catch(JSONException e){

                                            }
                                            if(individual!=null){

                                                longVal = 0l;
                                                try {
                                                    longVal = individual.getLong("m");
                                                }catch(JSONException e){

                                                }
                                                long longVal2 = 0l;
                                                try {
                                                    longVal2 = individual.getLong("l");
                                                }catch(JSONException e){

                                                }
                                                long longVal1=0l;
                                                try {
                                                    longVal1 = individual.getLong("c");
                                                }catch(JSONException e){

                                                }
                                                date = "";
                                                try {
                                                    date = String.valueOf(Date.convertStringDateToTimestamp(individual.getString("d"), "yyyy-MM-dd", mContext));
                                                }catch(JSONException e){

                                                }
                                                if(subCounter>0){
                                                    sqlInsert+=", ";
                                                }
                                                // The value order is longVal2 then longVal1. So "l"
                                                // lands in nb2 and "c" in nb3, whatever the local
                                                // names suggest.
                                                sqlInsert+="("+compteId+", "+DatabaseUtils.sqlEscapeString(key)+", "+DatabaseUtils.sqlEscapeString(date)+", "+longVal+", "+longVal2 +", " + longVal1 +")";
                                                subCounter++;
                                            }
                                        }
                                    }
                                }
                                if(subCounter>0){
                                    dao.execSQL(sqlInsert);
                                }
                                break;
                            // Unknown keys are only logged. No rows are written for them.
                            default:
                                Str.Log("No parser for media facebook type : " + key);
                        }
                    }
                    Str.Log("media stats IMPORTED");
                }
            }
            // Releases the response once its body has been read and parsed.
            response.close();

            // Shares this object's lock with setBestTimeOver, so setting one flag and checking
            // both happen as one step. Without it, each thread could see the other flag still
            // false and neither would finish. Both could also see true, and completeStep would run
            // twice.
            synchronized (this) {
                // When no task was launched, nothing else would set bestTimeIsOver, so it is set
                // here. Otherwise it is left for setBestTimeOver.
                if (!bestTimeStarted) {
                    bestTimeIsOver = true;
                }
                generalIsOver = true;
                checkAllOver();
            }

        }
    }

    /**
     * Marks the best-time part done and checks for completion. It can run before or after the end
     * of onResponse, and whichever call comes second triggers completion.
     */
    public synchronized void setBestTimeOver(){
        bestTimeIsOver = true;
        checkAllOver();
    }

    /**
     * Runs its body only when both parts are done. It records the media crawl date for the
     * own-account refresher, then reports the step through completeStep.
     */
    public synchronized void checkAllOver(){
        if(bestTimeIsOver && generalIsOver){
            if(refreshStats!=null){
                // The crawl date is stored under the STATS_CACHE_MEDIA slot for this account. The
                // competitor refresher gets no date.
                refreshStats.setStatsDateCrawl(compteId, RefreshStatsFacebook.STATS_CACHE_MEDIA);
            }
            completeStep();
        }
    }

    /**
     * Marks the media part as done on whichever refresher this instance holds, then calls isOver
     * on it. If both were set, only refreshStats would be notified.
     */
    private void completeStep(){
        if(refreshStats!=null){
            refreshStats.setMediaOK();
            refreshStats.isOver();
        }else if(refreshStatsCompetitor!=null){
            refreshStatsCompetitor.setMediaOK();
            refreshStatsCompetitor.isOver();
        }
    }

    private void error(String msg){

    }
}
