/*
 * Handles the OkHttp reply to a hashtag statistics request and stores the statistics in the local
 * database. On a successful JSON reply it deletes the stored rows for the current account and
 * hashtag. It then starts one worker thread per statistic key, and each thread turns its JSON
 * section into multi-row INSERT statements on the hashtag_stats table. Each worker marks its key
 * done in a shared map. A synchronized check then notifies the screen at most once, on the UI
 * thread, when all four keys are done, refreshing either a detail screen or one side of a
 * comparison screen. The context given must be an Activity, because that final step casts it to
 * one.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.app.Activity;
import android.content.Context;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.hashtag.HashtagCompareActivity;
import com.fentalor.iconosquare.app.hashtag.HashtagDetailActivity;
import com.fentalor.iconosquare.library.models.base.HashtagStats;
import com.fentalor.iconosquare.library.models.dao.HashtagStatsDAO;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttp callback that owns the per-request state: which statistic keys exist, which are finished,
 * and whether the screen has already been told.
 */
public class StatsInstagramHashtagCallback implements Callback {

    /**
     * The screen that started the request; it is cast to Activity in checkisFinished and tested
     * against the two hashtag activity types to pick what to refresh.
     */
    private Context mContext;
    private IconosquareApplication app;
    /**
     * Account id captured once at construction, so every row inserted by every worker thread
     * carries the same account even if the application's current account changes later.
     */
    private long compteId;
    private long hashtagId;
    /**
     * Fixed, ordered list of the four JSON keys; the loop in onResponse starts one thread per
     * index, and each thread's switch dispatches on the string at its index.
     */
    private ArrayList<String> statKeys;
    /**
     * Completion flags keyed by the same strings as statKeys; all four must be true before
     * checkisFinished notifies the screen.
     */
    private HashMap<String, Boolean> doneKeys;
    /**
     * Guards against notifying the screen twice, since checkisFinished is called several times per
     * key and from several threads.
     */
    private boolean finishNotified = false;
    /**
     * Which hashtag slot of a comparison screen this request fills: 1 means the first hashtag, and
     * any other value, including the default 0 from the two-argument constructor, means the
     * second.
     */
    private int mHashPos;

    /**
     * Reads the application and its current account from the context, then seeds both the key list
     * and the done map with all four keys set to false.
     */
    public StatsInstagramHashtagCallback(Context mContext, long hashtagId) {
        this.mContext = mContext;
        this.app = IconosquareApplication.from(mContext);
        this.compteId = this.app.getCompte().getId();
        this.hashtagId = hashtagId;
        this.statKeys = new ArrayList<>();
        this.statKeys.add("thismonth");
        this.statKeys.add("lastmonth");
        this.statKeys.add("hashtag_growth");
        this.statKeys.add("hashtag_history");
        this.doneKeys = new HashMap<>();
        // Seeding every key as false is what makes checkisFinished wait for all four threads; a
        // key missing from the map would simply not be waited for.
        this.doneKeys.put(statKeys.get(0), false); // thismonth
        this.doneKeys.put(statKeys.get(1), false); // lastmonth
        this.doneKeys.put(statKeys.get(2), false); // growth
        this.doneKeys.put(statKeys.get(3), false); // history
    }

    /**
     * Used by the comparison screen to say which of its two hashtags this reply belongs to;
     * delegates the rest of the setup to the two-argument constructor.
     */
    public StatsInstagramHashtagCallback(Context mContext, long hashtagId, int pos){
        this(mContext, hashtagId);
        mHashPos = pos;
    }

    /**
     * Network-level failure: no body was received, so nothing is written to the database and no
     * done flag is set.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Str.Log("Icono Requester - Failure");
        error("An unknown error occured ... please try again later.");
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Fetched once here and captured by every worker thread below, so all four threads write
        // through the same DAO instance.
        final HashtagStatsDAO hashDAO = app.getDatabase().getHashtagStatsDAO();

        //  Analyse resultat
        JSONObject json = null;
        JSONObject data = null;

        if(!response.isSuccessful()){
            // The body is read fully into a string before parsing; the trimmed text is also
            // logged.
            String responseStr = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Not successful");

            Str.Log("Icono Requester - API respond : " + responseStr);
            try {
                // A non-JSON error body leaves json null, so the error branch below is skipped
                // silently.
                json = new JSONObject(responseStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //  Check for error
            if(json != null){
                if(json.has("error")){
                    String message = "";
                    try {
                        //  Simple message
                        message = json.getJSONObject("error").getString("message");

                        // Only the nested "error" object's "message" string is passed on; a plain
                        // string under "error" throws inside the try and is ignored.
                        if(message != null)
                            error(message);
                    } catch (JSONException e) {}

                }
            }
        }
        else{
            // Same reading as the error branch, but here a parse failure is reported through
            // error() as well as printed.
            String responseStr = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Successful");
            Str.Log("Icono Requester - API respond : "+responseStr);

            //  OK répons, check pour data
            try {
                json = new JSONObject(responseStr);
            } catch (JSONException e) {
                e.printStackTrace();
                error("An unknown error occured ... Please try again later ...");
            }

            if(json != null){
                //  --------------------------------------------------------------------
                //  Successful response
                if(json.has("ok")){
                    try {
                        // Both levels must be objects; if "ok" or "data" is absent or of another
                        // type, data stays null and the stored stats are left untouched.
                        data = json.getJSONObject("ok").getJSONObject("data");
                    } catch (JSONException e) {}

                    if(data != null){

                        //  Vide old data
                        hashDAO.removeDataForCompteAndHash(compteId,hashtagId);

                        for(int i = 0; i < statKeys.size(); i++){

                            // Copies into final locals so the anonymous Runnable can capture the
                            // loop index and the data object.
                            final int posi = i;
                            final JSONObject finalData = data;

                            // One thread per key, four in all, running concurrently; each builds
                            // and executes its own INSERT statements, so rows from different keys
                            // may be written in any order.
                            Thread hashDAOThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //  Get json objet
                                    switch (statKeys.get(posi)){
                                        // Both month periods share one parser; the period string
                                        // itself is stored in the "period" column, and only the
                                        // KPI lookup below differs between them.
                                        case "thismonth":
                                        case "lastmonth":
                                            //  KPIs et Countries
                                            JSONObject keyObject = null;
                                            try{
                                                // A missing or non-object section leaves keyObject
                                                // null; nothing is inserted, but the key is still
                                                // marked done further down.
                                                keyObject = finalData.getJSONObject(statKeys.get(posi));
                                            } catch (JSONException e) {}

                                            //  KPIs
                                            if(keyObject != null){
                                                //  KPIs
                                                JSONArray kpis = null;
                                                try{
                                                    kpis = keyObject.getJSONArray("kpis");
                                                } catch (JSONException e) {}

                                                if(kpis != null){
                                                    //  Prep requete
                                                    String queryStr = "INSERT INTO hashtag_stats(\"id_compte\", \"id_hashtag\", \"period\", \"type\", \"subtype\", \"nb\") VALUES ";
                                                    // Counts entries skipped so far; j minus this offset
                                                    // is the number of rows already appended, which
                                                    // decides whether a separating comma is needed.
                                                    int specialOffset = 0;

                                                    //  Loop des items
                                                    for(int j = 0; j < kpis.length(); j++){
                                                        String code = null;
                                                        double nb = 0.0;
                                                        try{
                                                            code = kpis.getJSONObject(j).getString("c");
                                                        } catch (JSONException e) {}
                                                        try{
                                                            // thismonth reads the value under d.M.nb and
                                                            // lastmonth under d.LM.nb; if that path is missing,
                                                            // nb stays 0.0 but the row is still written as long
                                                            // as the code exists.
                                                            if(statKeys.get(posi).equals("thismonth")){
                                                                JSONObject month = kpis.getJSONObject(j).getJSONObject("d");
                                                                nb = month.getJSONObject("M").getDouble("nb");
                                                            }
                                                            else {
                                                                JSONObject month = kpis.getJSONObject(j).getJSONObject("d");
                                                                nb = month.getJSONObject("LM").getDouble("nb");
                                                            }
                                                        } catch (JSONException e) {}

                                                        // Example: codes [A, missing, B] give j=0 with
                                                        // offset 0 and no comma, then offset 1 at j=1, then
                                                        // j=2 minus 1 is greater than 0 so a comma is added,
                                                        // producing two value groups.
                                                        if(code != null){
                                                            //  Ajout requet si nouvelle
                                                            if(j-specialOffset > 0)
                                                                queryStr += ", ";
                                                            // Double quotes inside the code are doubled so the
                                                            // quoted value stays one literal; nb is written with
                                                            // Java's double formatting, so 12 appears as 12.0.
                                                            queryStr += "(" + compteId + ", " + hashtagId + ", \"" + statKeys.get(posi) + "\", \"kpi\", \"" + code.replace("\"", "\"\"") + "\", " + nb + ")";
                                                        }
                                                        else
                                                            specialOffset++;
                                                    }

                                                    //  Execute requete, si > 0
                                                    if(kpis.length()-specialOffset > 0){
                                                        hashDAO.execSQL(queryStr);
                                                    }
                                                }

                                                //  Countries
                                                JSONArray countries = null;
                                                try{
                                                    countries = keyObject.getJSONArray("countries");
                                                } catch (JSONException e) {}

                                                if(countries != null){
                                                    //  Prep requete
                                                    String queryStr = "INSERT INTO hashtag_stats(\"id_compte\", \"id_hashtag\", \"period\", \"type\", \"subtype\", \"data\", \"nb\") VALUES ";
                                                    int specialOffset = 0;

                                                    //  Loop des items
                                                    for(int j = 0; j < countries.length(); j++){
                                                        String name = null;
                                                        String alpha2 = null;
                                                        double n = 0.0;

                                                        try{
                                                            name = countries.getJSONObject(j).getString("id");
                                                        } catch (JSONException e) {}
                                                        try{
                                                            alpha2 = countries.getJSONObject(j).getString("c");
                                                        } catch (JSONException e) {}
                                                        try{
                                                            n = countries.getJSONObject(j).getDouble("n");
                                                        } catch (JSONException e) {}

                                                        // A country needs a non-empty "id" and a non-empty
                                                        // "c" to be stored; a missing "n" only defaults to
                                                        // 0.0.
                                                        if(name != null && !name.equals("") && alpha2 != null && !alpha2.equals("")){
                                                            //  Ajout requet si nouvelle
                                                            if(j-specialOffset > 0)
                                                                queryStr += ", ";
                                                            // Both text values get doubled inner quotes for the
                                                            // same reason as the KPI code above.
                                                            queryStr += "(" + compteId + ", " + hashtagId + ", \"" + statKeys.get(posi) + "\", \"countries\", \"" + name.replace("\"", "\"\"") + "\", \"" + alpha2.replace("\"", "\"\"") + "\", " + n + ")";
                                                        }
                                                        else
                                                            specialOffset++;
                                                    }

                                                    //  Execute requete, si > 0
                                                    if(countries.length()-specialOffset > 0){
                                                        hashDAO.execSQL(queryStr);
                                                    }
                                                }

                                                //  Most used country
                                                String mostUsed = null;
                                                try{
                                                    // Stored as a single row through the DAO's add
                                                    // method rather than raw SQL; its absence simply
                                                    // writes nothing.
                                                    mostUsed = keyObject.getString("most_used_country");
                                                } catch (JSONException e) {}

                                                if(mostUsed != null){
                                                    HashtagStats hashStats = new HashtagStats();
                                                    hashStats.setIdCompte(compteId);
                                                    hashStats.setIdHashtag(hashtagId);
                                                    hashStats.setPeriod(statKeys.get(posi));
                                                    hashStats.setType("most_used_country");
                                                    hashStats.setData(mostUsed);

                                                    hashDAO.add(hashStats);
                                                }
                                            }

                                            //  On l'indique au check comme fini
                                            doneKeys.put(statKeys.get(posi), true);
                                            break;
                                        // Growth is an array of daily points; the converted date
                                        // goes into the period column and the key name into type.
                                        case "hashtag_growth":
                                            JSONArray growth = null;
                                            try{
                                                growth = finalData.getJSONArray(statKeys.get(posi));
                                            } catch (JSONException e) {}

                                            if(growth != null){
                                                String queryStr = "INSERT INTO hashtag_stats(\"id_compte\", \"id_hashtag\", \"period\", \"type\", \"nb\") VALUES ";
                                                int specialOffset = 0;

                                                for (int j = 0; j < growth.length(); j++) {
                                                    String date = null;
                                                    double value = 0.0;

                                                    //  Date
                                                    try {
                                                        // The "d" text is parsed as yyyy-MM-dd through the
                                                        // project's Date helper and the result is turned
                                                        // into a string with String.valueOf, so each row is
                                                        // keyed by a timestamp string rather than the raw
                                                        // date text.
                                                        date = String.valueOf(Date.convertStringDateToTimestamp(growth.getJSONObject(j).getString("d"),"yyyy-MM-dd", mContext));
                                                    } catch (JSONException e) {
                                                    }
                                                    //  Data
                                                    try {
                                                        value = growth.getJSONObject(j).getDouble("h");
                                                    } catch (JSONException e) {}

                                                    // A point whose date lookup threw a JSONException is
                                                    // skipped and counted in specialOffset; its "h"
                                                    // value is then discarded.
                                                    if(date != null && !date.equals("")){
                                                        if (j-specialOffset > 0)
                                                            queryStr += ", ";
                                                        queryStr += "(" + compteId + ", " + hashtagId + ", \"" + date + "\", \"" + statKeys.get(posi) + "\", " + value + ")";
                                                    }
                                                    else
                                                        specialOffset++;
                                                }

                                                // Same empty-statement guard as the KPI insert:
                                                // execute only if at least one row was appended.
                                                if (growth.length()-specialOffset > 0) {
                                                    hashDAO.execSQL(queryStr);
                                                }
                                            }

                                            // This check runs before the growth key is marked
                                            // done, so on its own it cannot report completion; the
                                            // locked block after the switch marks the key and
                                            // checks again.
                                            checkisFinished();
                                            break;
                                        case "hashtag_history":
                                            JSONArray history = null;
                                            try{
                                                history = finalData.getJSONArray(statKeys.get(posi));
                                            } catch (JSONException e) {}

                                            if(history != null){

                                                // The header is kept separately because the
                                                // statement is reset to it after each executed
                                                // batch.
                                                String queryHeader = "INSERT INTO hashtag_stats(\"id_compte\", \"id_hashtag\", \"period\", \"type\", \"m\", \"pho\", \"vid\", \"car\", \"lik\", \"com\", \"data\") VALUES ";
                                                String queryStr = queryHeader;
                                                int specialOffset = 0;

                                                for (int j = 0; j < history.length(); j++) {
                                                    String date = null;

                                                    // Counts per day: media, photo, video, carousel,
                                                    // likes and comments go in their own columns, while
                                                    // the four totals are only packed into the data
                                                    // column.
                                                    double m, p, v, car, l, c, tlp, tlv, tcp, tcv = 0.0;

                                                    //  Pour chaque jour, genere requete
                                                    m = p = v = car = l = c = tlp = tlv = tcp = tcv = 0.0;

                                                    //  Date
                                                    try {
                                                        date = String.valueOf(Date.convertStringDateToTimestamp(history.getJSONObject(j).getString("d"),"yyyy-MM-dd", mContext));
                                                    } catch (JSONException e) {}

                                                    try {
                                                        m = history.getJSONObject(j).getDouble("m"); // medias
                                                    } catch (JSONException e) {}
                                                    try {
                                                        p = history.getJSONObject(j).getDouble("p"); // assoc obj -> p = Photo
                                                    } catch (JSONException e) {}
                                                    try {
                                                        v = history.getJSONObject(j).getDouble("v"); // assoc obj -> v = Video
                                                    } catch (JSONException e) {}
                                                    try {
                                                        car = history.getJSONObject(j).getDouble("car"); // carrousel
                                                    } catch (JSONException e) {}
                                                    try {
                                                        l = history.getJSONObject(j).getDouble("l"); // likes
                                                    } catch (JSONException e) {}
                                                    try {
                                                        c = history.getJSONObject(j).getDouble("c"); // comments
                                                    } catch (JSONException e) {}
                                                    //  Totaux
                                                    try {
                                                        tlp = history.getJSONObject(j).getDouble("tlp"); // totaux
                                                    } catch (JSONException e) {}
                                                    try {
                                                        tlv = history.getJSONObject(j).getDouble("tlv"); // totaux
                                                    } catch (JSONException e) {}
                                                    try {
                                                        tcp = history.getJSONObject(j).getDouble("tcp"); // totaux
                                                    } catch (JSONException e) {}
                                                    try {
                                                        tcv = history.getJSONObject(j).getDouble("tcv"); // totaux
                                                    } catch (JSONException e) {}

                                                    // Totals are joined with ";;" in the order tlp, tlv,
                                                    // tcp, tcv, for example "3.0;;1.0;;0.0;;2.0";
                                                    // anything reading the data column must split it in
                                                    // that order.
                                                    String dataStr = tlp + ";;" + tlv + ";;" + tcp + ";;" + tcv;

                                                    // Entries whose date lookup threw a JSONException
                                                    // are skipped and counted in specialOffset, exactly
                                                    // as in the growth loop.
                                                    if(date != null && !date.equals("")){
                                                        if(j-specialOffset > 0)
                                                            queryStr += ", ";

                                                        queryStr += "(" + compteId + ", " + hashtagId + ",\"" + date + "\",\"" + statKeys.get(posi) + "\", " + m + ", " + p + ", " + v + ", " + car + ", " + l + ", " + c + ", \"" + dataStr + "\")";

                                                        //  Execute par paquets de 9 lignes
                                                        if(j - specialOffset + 1 > 8){
                                                            hashDAO.execSQL(queryStr);
                                                            queryStr = queryHeader;
                                                            // Setting the offset to j+1 restarts the comma
                                                            // counter, so the next row after a flush is appended
                                                            // without a leading comma.
                                                            specialOffset = j + 1;
                                                        }
                                                    }
                                                    else
                                                        specialOffset++;
                                                }

                                                // Executes the final partial batch only if rows were
                                                // appended since the last flush.
                                                if (history.length() - specialOffset > 0) {
                                                    hashDAO.execSQL(queryStr);
                                                }
                                            }

                                            checkisFinished();
                                            break;
                                    }

                                    //  Marque la clé comme terminée
                                    synchronized (StatsInstagramHashtagCallback.this) {
                                        doneKeys.put(statKeys.get(posi), true);
                                        checkisFinished();
                                    }
                                }
                            });
                            hashDAOThread.start();
                        }
                    }
                }
            }
            // Reached only on the successful branch, after all worker threads have been started;
            // the threads work from the already parsed data, not from the response.
            response.close();
        }
    }

    private void error(String message){

    }

    /**
     * Synchronized on the instance so the done-map scan and the finishNotified update cannot
     * interleave between worker threads. The UI step runs at most once, and only when every value
     * in doneKeys is true.
     */
    private synchronized void checkisFinished(){
        //  Check que tout soit terminé
        boolean finished = true;
        // Stops at the first key still false; with all four true, finished stays true.
        for(Iterator<Map.Entry<String, Boolean>> it = doneKeys.entrySet().iterator(); it.hasNext();){
            if(!it.next().getValue()){
                finished = false;
                break;
            }
        }
        // Setting the flag before posting ensures later calls, including the repeated calls from
        // the growth and history cases, do nothing.
        if(finished && !finishNotified){
            finishNotified = true;
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For the detail screen, the update date is set first, then the loader is
                    // hidden and the stored stats are displayed.
                    if(mContext instanceof HashtagDetailActivity){
                        //  TERMINE
                        HashtagDetailActivity hashDetail = (HashtagDetailActivity)mContext;
                        hashDetail.setHashtagNewUpdateDate();

                        hashDetail.hideLoader();
                        hashDetail.displayData();
                    }
                    else if(mContext instanceof HashtagCompareActivity){
                        HashtagCompareActivity hashComp = (HashtagCompareActivity)mContext;
                        // Only the slot matching mHashPos is flagged ready and gets a new
                        // last-update timestamp, which is saved through the hashtag DAO.
                        if(mHashPos == 1){
                            hashComp.hash1Ready = true;

                            hashComp.hash1.setLastUpdate(Date.getCurrentTimestamp());
                            IconosquareApplication.from(mContext).getDatabase().getHashtagDAO().update(hashComp.hash1);
                        }
                        else{
                            hashComp.hash2Ready = true;

                            hashComp.hash2.setLastUpdate(Date.getCurrentTimestamp());
                            IconosquareApplication.from(mContext).getDatabase().getHashtagDAO().update(hashComp.hash2);
                        }

                        // Called for either slot; the comparison screen decides from its
                        // hash1Ready and hash2Ready flags what can be shown.
                        hashComp.displayComparedData();
                    }
                }
            });
        }
    }
}
