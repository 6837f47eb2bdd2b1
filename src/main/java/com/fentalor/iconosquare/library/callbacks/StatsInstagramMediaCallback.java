/*
 * Handles the HTTP reply for an account's Instagram media statistics and rebuilds that account's
 * local statsmedia rows from it. On success it clears the account's media cache and stats rows,
 * hands any best_time object to ImportInstagramBestTimeTask on the thread pool, then walks the
 * keys of ok.data and turns each known section into SQL INSERT statements run through
 * StatsMediaDAO. Two flags, read and written under this object's lock, track the general import
 * and the best-time import; once both are set, completeStep reports media completion to whichever
 * of RefreshStats or RefreshStatsCompetitor the constructor was given. Network failures and error
 * statuses skip the flags and report completion straight away.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;
import android.os.AsyncTask;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.CacheMedia;
import com.fentalor.iconosquare.library.models.dao.StatsMediaDAO;
import com.fentalor.iconosquare.library.stats.RefreshStats;
import com.fentalor.iconosquare.library.stats.RefreshStatsCompetitor;
import com.fentalor.iconosquare.library.tasks.ImportInstagramBestTimeTask;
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
 * Implements OkHttp's Callback for the media statistics request. An instance serves one response,
 * because the two completion flags are set only in the constructors and never reset afterwards.
 */
public class StatsInstagramMediaCallback implements Callback {

    /**
     * Used to reach the application object, the database DAOs and string resources while the
     * response is parsed.
     */
    private Context mContext;
    private IconosquareApplication app;
    private RefreshStats refreshStats;
    /**
     * Account whose rows are cleared and rewritten. It is the id_compte value in every INSERT
     * below and the key for cache removal.
     */
    private long compteId;
    /**
     * Set only by the competitor constructor. completeStep falls back to it when refreshStats is
     * null.
     */
    private RefreshStatsCompetitor refreshStatsCompetitor;
    /**
     * Set once the success path has handled the whole body, whether or not any section was
     * imported.
     */
    private boolean generalIsOver;
    /**
     * Set either at the end of onResponse when no best_time object was found, or by
     * setBestTimeOver. Completion needs both this flag and generalIsOver.
     */
    private boolean bestTimeIsOver;

    /**
     * Constructor for the signed-in account. refreshStatsCompetitor stays null, so completion goes
     * to refreshStats.
     */
    public StatsInstagramMediaCallback(Context context, RefreshStats refreshStat){
        mContext = context;
        refreshStats = refreshStat;
        app = IconosquareApplication.from(mContext);
        // The id comes from the application's current compte, so a compte must be available when
        // the callback is built.
        compteId = app.getCompte().getId();
        bestTimeIsOver = false;
        generalIsOver = false;
    }

    /**
     * Constructor for a competitor. The account id is passed in rather than read from the
     * application, and refreshStats stays null, which sends completion to refreshStatsCompetitor.
     */
    public StatsInstagramMediaCallback(Context context, RefreshStatsCompetitor refreshStatsCompeti, long idCompteCompeti){
        mContext = context;
        refreshStatsCompetitor = refreshStatsCompeti;
        app = IconosquareApplication.from(mContext);
        compteId = idCompteCompeti;
        bestTimeIsOver = false;
        generalIsOver = false;
    }

    @Override
    public void onFailure(final Call call, IOException e) {
        Str.Log("Icono Requester - Failure");
        error("An unknown error occured ... please try again later.");
        e.printStackTrace();
        completeStep();
    }
    /**
     * Splits on the HTTP status. An error status reports completion right away. A success status
     * rebuilds the account's stats and then waits for the best-time import before completing.
     */
    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        // On a failed status, error() is called only when the body is JSON with an "error" object
        // holding a "message". generalIsOver is not set; the listener is told the media step ended.
        if(!response.isSuccessful()){
            // The body is read once into a string so the same text can be logged and then parsed
            // as JSON.
            String body = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : " + body);
            JSONObject data = null;
            // A body that is not JSON leaves data null, so no message is passed to error().
            try {
                data = new JSONObject(body);
            }catch (JSONException err){
                err.printStackTrace();
            }
            if(data != null && data.has("error")){
                try{
                    JSONObject jsonError = data.getJSONObject("error");
                    error(jsonError.getString("message"));
                }catch (JSONException err){

                }
            }
            // Completion is reported directly here, without touching generalIsOver or
            // bestTimeIsOver.
            completeStep();
        }else{
            // The account's cached media is cleared before the body is parsed. A reply that later
            // proves unusable still leaves that cache empty. The last_media_post branch below is
            // the one place that refills it.
            IconosquareApplication.from(mContext).getDatabase().getCacheMediaDAO().removeCacheForCompte(compteId);

            String body = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Successful");
            // Records whether a best-time task was launched. At the end this decides whether the
            // best-time flag can be set here or must wait for setBestTimeOver.
            boolean bestTimeStarted = false;
            Str.Log("Icono Requester - API respond : " + body);
            JSONObject data = null;
            try {
                // An unparsable body goes to error() but still falls through to the final flag
                // block, so completion is still reported.
                data = new JSONObject(body);
            }catch (JSONException err){
                err.printStackTrace();
                error("An unknown error occured ... Please try again later ...");
            }
            // Sections are imported only from ok.data. A body without "ok", or with "ok" but no
            // data object, imports nothing and still completes through the flag block below.
            if(data != null && data.has("ok")){
                JSONObject datas = null;
                try{
                    JSONObject ok = data.getJSONObject("ok");
                    datas = ok.getJSONObject("data");
                }catch (JSONException err){

                }
                if(datas != null){

                    JSONObject best_time = null;
                    try {
                        // A missing or non-object best_time leaves this null, and no task is
                        // started.
                        best_time = datas.getJSONObject("best_time");
                    } catch (JSONException err){

                    }

                    if(best_time != null){
                        // The task receives this callback, the account id and the context. It runs
                        // on AsyncTask's shared pool, in parallel with the section parsing below.
                        ImportInstagramBestTimeTask importInstagramBestTimeTask = new ImportInstagramBestTimeTask(this, compteId, mContext);
                        importInstagramBestTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, best_time);
                        bestTimeStarted = true;
                    }

                    StatsMediaDAO statsMediaDAO = IconosquareApplication.from(mContext).getDatabase().getStatsMediaDAO();
                    // The account's existing stats rows are dropped before any INSERT, so a
                    // refresh replaces them instead of duplicating them. This runs only when
                    // ok.data exists, so a reply without data keeps the old rows.
                    statsMediaDAO.removeCompteData(compteId);

                    Str.Log("Start media stats import");
                    // Each top-level key of data selects a section parser, in the JSON object's
                    // key order. A missing or malformed part of one section skips only that part,
                    // and the other sections still run.
                    Iterator<?> keys = datas.keys();
                    // Shared buffer for the statement being built. Each section resets it to its
                    // own column list before appending rows.
                    String query = "";
                    while( keys.hasNext() ){
                        String key = String.valueOf(keys.next());
                        switch(key){
                            // post_history writes three kinds of rows: one per entry of "e" with
                            // type ever, one batched INSERT for "d" with type date_by_date, and a
                            // last_media row that points at a cache entry.
                            case "post_history" :
                                JSONObject post_history = null;
                                try{
                                    post_history = datas.getJSONObject("post_history");
                                }catch (JSONException err){

                                }
                                if(post_history != null){
                                    JSONArray events = null;
                                    try{
                                        events = post_history.getJSONArray("e");
                                    }catch (JSONException err){

                                    }
                                    if(events != null){
                                        // Unlike the "d" array below, each "e" entry is inserted
                                        // with its own statement.
                                        for(int i = 0; i < events.length(); i++){
                                            String date = null;
                                            // -1 marks a missing count. A real count of 0 still
                                            // passes the > -1 test and is stored.
                                            long posts = -1;
                                            query = "INSERT INTO statsmedia(id_compte, graph, type, date, m) VALUES ";
                                            try{
                                                // Dates arrive as yyyy-MM-dd strings and are stored
                                                // as the string form of the converted timestamp.
                                                date = String.valueOf(Date.convertStringDateToTimestamp(events.getJSONObject(i).getString("x"), "yyyy-MM-dd", mContext));
                                                posts = events.getJSONObject(i).getLong("p");
                                            }catch (JSONException err){

                                            }
                                            // An entry missing x or p, or one that is not an
                                            // object, leaves date null or posts at -1 and is
                                            // skipped without an insert.
                                            if(date != null && posts > -1){

                                                query = "INSERT INTO statsmedia(id_compte, graph, type, date, m) VALUES (\""+String.valueOf(compteId)+"\", \"post_history\", \"ever\", \"" + date + "\", " + String.valueOf(posts) + ")";
                                                statsMediaDAO.execSQL(query);
                                            }
                                        }
                                    }
                                    JSONArray eventsDate = null;
                                    try{
                                        eventsDate = post_history.getJSONArray("d");
                                    }catch (JSONException err){

                                    }
                                    if(eventsDate != null){
                                        // queryIsReset stays true until a row has been appended,
                                        // so the first row gets no leading comma and later rows
                                        // are prefixed with ", ". Two valid entries give the
                                        // prefix, then "(a)", then ", (b)".
                                        boolean queryIsReset = true;
                                        long compteurNb = 0;
                                        query = "INSERT INTO statsmedia(id_compte, graph, type, date, m) VALUES ";
                                        for(int i = 0; i < eventsDate.length(); i++){
                                            String date = null;
                                            long value = -1;
                                            try{
                                                // Entries of "d" carry the date in "d" and the value
                                                // in "m", unlike "e", which uses "x" and "p".
                                                date = String.valueOf(Date.convertStringDateToTimestamp(eventsDate.getJSONObject(i).getString("d"), "yyyy-MM-dd", mContext));
                                                value = eventsDate.getJSONObject(i).getLong("m");
                                            }catch (JSONException err){

                                            }

                                            if(date != null && value > -1){

                                                compteurNb++;
                                                if(!queryIsReset){
                                                    query += ", ";
                                                }
                                                queryIsReset = false;
                                                query += "(\"" + String.valueOf(compteId) + "\", \"post_history\", \"date_by_date\", \"" + date + "\", " + String.valueOf(value) + ")";
                                            }
                                        }

                                        // The column-list prefix alone is not a valid statement,
                                        // so the INSERT runs only if at least one row was
                                        // appended.
                                        if(compteurNb > 0){
                                            statsMediaDAO.execSQL(query);
                                        }
                                    }

                                    // last_media_post is read again through datas rather than
                                    // through post_history, but both paths reach the same object.
                                    JSONObject lastPostObject = null;
                                    try{
                                        lastPostObject = datas.getJSONObject("post_history").getJSONObject("last_media_post");
                                    }catch (JSONException err){

                                    }

                                    if (lastPostObject != null){
                                        String urlMedia =null;
                                        String tsMedia =null;
                                        String idMedia = null;
                                        try{
                                            urlMedia = lastPostObject.getString("urlMedia");
                                            tsMedia = String.valueOf(lastPostObject.getLong("tsMedia"));
                                            idMedia = lastPostObject.getString("id");
                                        }catch (JSONException err){

                                        }

                                        // id, urlMedia and tsMedia are read in that order inside
                                        // one try. The first missing key throws, leaving it and
                                        // any later value null, so no cache entry is made.
                                        if(idMedia != null && urlMedia != null && tsMedia != null){
                                            CacheMedia cacheMedia = new CacheMedia();
                                            cacheMedia.setIdMedia(idMedia);
                                            cacheMedia.setPhoto(urlMedia);
                                            cacheMedia.setCreated(tsMedia);
                                            // The id returned by the cache DAO's add is stored as
                                            // the subtype of the last_media row. This links the
                                            // stats row to the cached media written just before
                                            // it.
                                            long idLastMedia = IconosquareApplication.from(mContext).getDatabase().getCacheMediaDAO().add(cacheMedia);
                                            query = "INSERT INTO statsmedia(id_compte, graph, type, subtype) VALUES (\""+String.valueOf(compteId)+"\", \"post_history\", \"last_media\", \""+String.valueOf(idLastMedia)+"\")";
                                            statsMediaDAO.execSQL(query);
                                        }
                                    }
                                }
                                break;
                            // Day and hour entries share one query buffer and one row counter, so
                            // both arrays go into a single INSERT. Two separate avg rows follow.
                            case "post_density" :
                                JSONObject postDensity = null;
                                try{
                                    postDensity = datas.getJSONObject("post_density");
                                }catch (JSONException err){

                                }
                                if(postDensity != null){

                                    JSONArray daysArray = null;
                                    query = "INSERT INTO statsmedia(id_compte, graph, type, subtype, period, m) VALUES ";
                                    boolean queryIsReset = true;
                                    long compteurNb = 0;
                                    try {
                                        daysArray = postDensity.getJSONArray("day");
                                    }catch (JSONException err ){

                                    }
                                    if(daysArray != null){
                                        query = "INSERT INTO statsmedia(id_compte, graph, type, subtype, period, m) VALUES ";
                                        // day is an array of objects. Each object maps a day key
                                        // to an object of time keys and counts. An element that is
                                        // not an object is skipped with continue.
                                        for(int i=0; i < daysArray.length(); i++){
                                            JSONObject dayArray = null;
                                            try {
                                                dayArray = daysArray.getJSONObject(i);
                                            }catch(JSONException err){
                                                continue;
                                            }
                                            Iterator<?> keysDay = dayArray.keys();
                                            String date = null;
                                            long value = -1;
                                            // For each day key, every time key becomes a row with
                                            // subtype set to the time key, period set to the day
                                            // key and m set to its count.
                                            while( keysDay.hasNext() ){
                                                try{
                                                    date = String.valueOf(keysDay.next());
                                                    JSONObject dayTimezone = dayArray.getJSONObject(date);
                                                    if(dayTimezone != null){
                                                        if(dayTimezone.length() > 0){
                                                            Iterator<?> times = dayTimezone.keys();
                                                            String time;
                                                            while(times.hasNext()){

                                                                time = String.valueOf(times.next());
                                                                value = dayTimezone.getLong(time);
                                                                compteurNb++;
                                                                if(!queryIsReset){
                                                                    query += ", ";
                                                                }
                                                                queryIsReset = false;
                                                                query += "(\"" + String.valueOf(compteId) + "\", \"post_density\", \"day\", \"" + escapeQuotes(time) + "\", \"" + escapeQuotes(date) + "\", " + String.valueOf(value) + ")";
                                                            }
                                                        }
                                                    }
                                                }catch (JSONException err){
                                                    // A JSONException, such as a day value that is not
                                                    // an object or a count that is not a number, stops
                                                    // the remaining keys of this element. Rows already
                                                    // appended stay in the query.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    JSONArray hoursArray = null;
                                    try {
                                        hoursArray = postDensity.getJSONArray("hour");
                                    }catch (JSONException err){

                                    }
                                    if(hoursArray != null){
                                        // hour mirrors day with the nesting swapped. The outer key
                                        // is the time and the inner keys are dates, so subtype
                                        // again holds the inner key and period the outer one.
                                        for(int i=0; i < hoursArray.length(); i++){
                                            JSONObject hourArray = null;
                                            try {
                                                hourArray = hoursArray.getJSONObject(i);
                                            }catch(JSONException err){
                                                continue;
                                            }
                                            Iterator<?> keysHour = hourArray.keys();
                                            String time = null;
                                            long value = -1;
                                            while( keysHour.hasNext() ){
                                                try{
                                                    time = String.valueOf(keysHour.next());
                                                    JSONObject hourTimezone = hourArray.getJSONObject(time);
                                                    if(hourTimezone != null){
                                                        if(hourTimezone.length() > 0){
                                                            Iterator<?> dates = hourTimezone.keys();
                                                            String date;
                                                            while(dates.hasNext()){

                                                                date = String.valueOf(dates.next());
                                                                value = hourTimezone.getLong(date);
                                                                compteurNb++;
                                                                if(!queryIsReset){
                                                                    query += ", ";
                                                                }
                                                                queryIsReset = false;
                                                                query += "(\"" + String.valueOf(compteId) + "\", \"post_density\", \"hour\", \"" + escapeQuotes(date) + "\", \"" + escapeQuotes(time) + "\", " + String.valueOf(value) + ")";
                                                            }
                                                        }
                                                    }
                                                }catch (JSONException err){
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // Runs once for both arrays together. compteurNb counts the
                                    // rows from each.
                                    if(compteurNb > 0){
                                        statsMediaDAO.execSQL(query);
                                    }

                                    // A missing or non-numeric avh or avd stays 0. Both avg rows
                                    // are written whenever post_density is an object, even if day
                                    // and hour were empty or absent.
                                    double avh = 0;
                                    double avd = 0;

                                    try{
                                        avh = postDensity.getDouble("avh");
                                    }catch (JSONException err){

                                    }

                                    try{
                                        avd = postDensity.getDouble("avd");
                                    }catch (JSONException err){

                                    }

                                    // The average goes into the avg column as quoted text. For avh
                                    // 2.5 the row values are the account id, post_density, avg,
                                    // hour and "2.5".
                                    query = "INSERT INTO statsmedia(id_compte, graph, type, subtype, avg) VALUES (\"" + String.valueOf(compteId) + "\", \"post_density\", \"avg\", \"hour\", \""+String.valueOf(avh)+"\")";
                                    statsMediaDAO.execSQL(query);
                                    query = "INSERT INTO statsmedia(id_compte, graph, type, subtype, avg) VALUES (\"" + String.valueOf(compteId) + "\", \"post_density\", \"avg\", \"day\", \""+String.valueOf(avd)+"\")";
                                    statsMediaDAO.execSQL(query);
                                }
                                break;
                            // Reads post_distribution.e. Its week and month arrays go into one
                            // INSERT with type ever and subtype week or month, with each entry's d
                            // in period and its m as the count.
                            case "post_distribution" :
                                JSONObject postsDistribution = null;
                                try{
                                    postsDistribution = datas.getJSONObject("post_distribution").getJSONObject("e");
                                }catch (JSONException err){

                                }
                                if(postsDistribution != null){
                                    boolean queryIsReset = true;
                                    long compteurNb = 0;
                                    query = "INSERT INTO statsmedia(id_compte, graph, type, subtype, period, m) VALUES ";
                                    JSONArray buckets = null;
                                    try{
                                        buckets = postsDistribution.getJSONArray("week");
                                    }catch (JSONException err){

                                    }
                                    if(buckets != null){
                                        for(int i=0; i < buckets.length(); i++){
                                            String date = null;
                                            long value = -1;
                                            try{
                                                date = buckets.getJSONObject(i).getString("d");
                                                value = buckets.getJSONObject(i).getLong("m");
                                            }catch(JSONException err){

                                            }
                                            // Entries without d, without m, or with a negative m
                                            // are skipped.
                                            if(date != null && value > -1){

                                                compteurNb++;
                                                if(!queryIsReset){
                                                    query += ", ";
                                                }
                                                queryIsReset = false;
                                                query += "(\"" + String.valueOf(compteId) + "\", \"post_distribution\", \"ever\", \"week\", \"" + escapeQuotes(date) + "\", " + String.valueOf(value) + ")";
                                            }
                                        }
                                    }

                                    JSONArray bucketsMonth = null;
                                    try{
                                        bucketsMonth = postsDistribution.getJSONArray("month");
                                    }catch (JSONException err){

                                    }
                                    if(bucketsMonth != null){
                                        for(int i=0; i < bucketsMonth.length(); i++){
                                            String date = null;
                                            long value = -1;
                                            try{
                                                date = bucketsMonth.getJSONObject(i).getString("d");
                                                value = bucketsMonth.getJSONObject(i).getLong("m");
                                            }catch(JSONException err){

                                            }
                                            if(date != null && value > -1){

                                                compteurNb++;
                                                if(!queryIsReset){
                                                    query += ", ";
                                                }
                                                queryIsReset = false;
                                                query += "(\"" + String.valueOf(compteId) + "\", \"post_distribution\", \"ever\", \"month\", \"" + escapeQuotes(date) + "\", " + String.valueOf(value) + ")";
                                            }
                                        }
                                    }
                                    // Week and month rows are sent together in one statement, and
                                    // only when at least one row was kept.
                                    if(compteurNb > 0){
                                        statsMediaDAO.execSQL(query);
                                    }
                                }
                                break;
                            // Each KPI object names its kind in c. Two kinds are written at once,
                            // each with its own statement. Every other kind is appended to one
                            // batched INSERT that runs after the loop.
                            case "kpis" :
                                JSONArray kpis = null;
                                try{
                                    kpis = datas.getJSONArray("kpis");
                                }catch (JSONException err){

                                }

                                if (kpis != null){
                                    if(kpis.length() > 0){
                                        boolean queryIsReset = true;
                                        long compteurNb = 0;
                                        query = "INSERT INTO statsmedia(id_compte, graph, type, period, nb, evol) VALUES ";
                                        for(int i = 0; i < kpis.length(); i++){
                                            // type stays empty when c is missing, and such entries
                                            // are skipped.
                                            String type = "";
                                            try{
                                                type = kpis.getJSONObject(i).getString("c");
                                            }catch (JSONException err){

                                            }
                                            if(!type.equals("")){

                                                switch (type){
                                                    // Post_most_on_date takes only the t value of the
                                                    // 30D period. "-" stands for no value and writes
                                                    // nothing, as does a missing d, 30D or t.
                                                    case "Post_most_on_date":
                                                        // subtype is declared in this case but is still in
                                                        // scope in the next one, because all cases share the
                                                        // switch block. Each case assigns it before use.
                                                        String subtype = null;
                                                        try{
                                                            subtype = kpis.getJSONObject(i).getJSONObject("d").getJSONObject("30D").getString("t");
                                                        }catch (JSONException err){

                                                        }
                                                        if(subtype != null){
                                                            if(!subtype.equals("-")){
                                                                statsMediaDAO.execSQL("INSERT INTO statsmedia(id_compte, graph, type, subtype, period) VALUES (\"" + String.valueOf(compteId) + "\", \"kpis\", \"" + escapeQuotes(type) + "\", \"" + escapeQuotes(subtype) + "\", \"" + "30D" + "\")");
                                                            }
                                                        }
                                                        break;
                                                    // Writes one row per key of d, with t as the
                                                    // subtype. The literal string "null" or a missing t
                                                    // becomes the localized NA string, and any other
                                                    // value gets a leading '#', so t "travel" is stored
                                                    // as "#travel".
                                                    case "Tag_most_used_date":
                                                        JSONObject tagUsedDate = null;
                                                        try {
                                                            tagUsedDate = kpis.getJSONObject(i).getJSONObject("d");
                                                        }catch (JSONException err){

                                                        }
                                                        if(tagUsedDate != null){
                                                            Iterator<?> datesTagUsedDate =  tagUsedDate.keys();
                                                            while ( datesTagUsedDate.hasNext() ){
                                                                String date = String.valueOf(datesTagUsedDate.next());
                                                                try {
                                                                    subtype = tagUsedDate.getJSONObject(date).getString("t");
                                                                    if(subtype.equals("null")){
                                                                        subtype = mContext.getString(R.string.NA);
                                                                    }else{
                                                                        subtype = new StringBuilder().append("#").append(subtype).toString();
                                                                    }
                                                                }catch (JSONException err){
                                                                    subtype = mContext.getString(R.string.NA);
                                                                }
                                                                if(subtype != null){
                                                                    statsMediaDAO.execSQL("INSERT INTO statsmedia(id_compte, graph, type, subtype, period) VALUES (\"" + String.valueOf(compteId) + "\", \"kpis\", \"" + escapeQuotes(type) + "\", \"" + subtype.replace("\"","\"\"") + "\", \"" + escapeQuotes(date) + "\")");
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    default:
                                                        // Values are split per period only when "d" holds a "3M" entry
                                                        boolean dIsNotAnArray = false;
                                                        try{
                                                            JSONObject dtaObject = kpis.getJSONObject(i).getJSONObject("d").getJSONObject("3M");
                                                            dIsNotAnArray = true;
                                                        }catch (JSONException err){

                                                        }

                                                        // Without a 3M entry, d is read as a single value.
                                                        // nb defaults to 0, and period and evol are written
                                                        // as empty strings.
                                                        if(!dIsNotAnArray){
                                                            double nb = 0;
                                                            try{
                                                                nb = kpis.getJSONObject(i).getJSONObject("d").getDouble("nb");
                                                            }catch (JSONException err){

                                                            }
                                                            compteurNb++;
                                                            if(!queryIsReset){
                                                                query += ", ";
                                                            }
                                                            queryIsReset = false;
                                                            query += "(\"" + String.valueOf(compteId) + "\", \"kpis\", \"" + escapeQuotes(type) + "\", \"\", "+String.valueOf(nb)+", \"\")";
                                                        }else{
                                                            // With a 3M entry, every key of d is a period and
                                                            // gives a row with its nb and te, each 0 when
                                                            // missing. For d = {"3M":{"nb":12,"te":1.5}} the
                                                            // appended row is the account id, kpis, the type,
                                                            // "3M", 12.0 and 1.5.
                                                            JSONObject dta = null;
                                                            try{
                                                                dta = kpis.getJSONObject(i).getJSONObject("d");
                                                            }catch (JSONException err){

                                                            }
                                                            if(dta != null){
                                                                Iterator<?> datesDta =  dta.keys();
                                                                while ( datesDta.hasNext() ){
                                                                    String date = String.valueOf(datesDta.next());
                                                                    double nb = 0;
                                                                    double te = 0;
                                                                    try{
                                                                        nb = dta.getJSONObject(date).getDouble("nb");
                                                                    }catch (JSONException err){

                                                                    }
                                                                    try{
                                                                        te = dta.getJSONObject(date).getDouble("te");
                                                                    }catch (JSONException err){

                                                                    }
                                                                    compteurNb++;
                                                                    if(!queryIsReset){
                                                                        query += ", ";
                                                                    }
                                                                    queryIsReset = false;
                                                                    query += "(\"" + String.valueOf(compteId) + "\", \"kpis\", \"" + escapeQuotes(type) + "\", \"" + escapeQuotes(date) + "\", " +String.valueOf(nb)+ ", "+String.valueOf(te)+")";
                                                                }

                                                            }
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                        // The batched INSERT holds only the rows of the default
                                        // kinds, and it runs only if any were appended.
                                        if(compteurNb > 0){
                                            statsMediaDAO.execSQL(query);
                                        }
                                    }
                                }
                                break;
                            // tag_usage maps each date to an object of tag counts. Each positive
                            // count becomes a row with the tag as type, the date as period and the
                            // count in nb.
                            case "tag_usage" :
                                JSONObject tagUsage = null;
                                try{
                                    tagUsage = datas.getJSONObject("tag_usage");
                                }catch (JSONException err){

                                }

                                if (tagUsage != null){
                                    if(tagUsage.length() > 0){
                                        boolean queryIsReset = true;
                                        long compteurNb = 0;
                                        query = "INSERT INTO statsmedia(id_compte, graph, type, period, nb) VALUES ";
                                        Iterator<?> dates = tagUsage.keys();
                                        while( dates.hasNext() ){
                                            String date = String.valueOf(dates.next());
                                            JSONObject dayTagUsage = null;
                                            try {
                                                dayTagUsage = tagUsage.getJSONObject(date);
                                            }catch (JSONException err){

                                            }
                                            if(dayTagUsage != null){
                                                Iterator<?> datesTagUsage =  dayTagUsage.keys();
                                                while ( datesTagUsage.hasNext() ){
                                                    String tag = String.valueOf(datesTagUsage.next());
                                                    long number = 0;
                                                    try {
                                                        // getInt widens into the long. A missing or
                                                        // non-numeric count leaves 0, and that tag is
                                                        // skipped.
                                                        number = dayTagUsage.getInt(tag);
                                                    } catch (JSONException err) {

                                                    }
                                                    if (number > 0) {

                                                        compteurNb++;
                                                        if (!queryIsReset) {
                                                            query += ", ";
                                                        }
                                                        queryIsReset = false;
                                                        query += "(\"" + String.valueOf(compteId) + "\", \"tag_usage\", \"" + tag.replace("\"","\"\"") + "\", \"" + escapeQuotes(date) + "\", " + String.valueOf(number) + ")";
                                                        // The statement is flushed once more than 20 rows
                                                        // are buffered, so each batch holds at most 21 rows.
                                                        // 45 positive counts run as batches of 21 and 21
                                                        // here, then 3 after the loop.
                                                        if (compteurNb > 20) {
                                                            statsMediaDAO.execSQL(query);
                                                            // After a flush the buffer, the separator flag and
                                                            // the counter are reset together, so the next row
                                                            // starts a fresh statement without a leading comma.
                                                            query = "INSERT INTO statsmedia(id_compte, graph, type, period, nb) VALUES ";
                                                            queryIsReset = true;
                                                            compteurNb = 0;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Sends the last partial batch, if any rows remain after
                                        // the final flush.
                                        if(compteurNb > 0){
                                            statsMediaDAO.execSQL(query);
                                        }
                                    }
                                }
                                break;
                            // Maps each period key to an object of filter keys, each holding an
                            // array of entries with type and m. Each row stores the period key in
                            // type, the entry's type in subtype, the filter key in period and m in
                            // nb.
                            case "filters_usages" :
                                query = "INSERT INTO statsmedia(id_compte, graph, type, subtype, period, nb) VALUES ";
                                JSONObject periodicities = null;
                                try{
                                    periodicities = datas.getJSONObject("filters_usages");
                                }catch (JSONException err){

                                }
                                if(periodicities != null){
                                    boolean queryIsReset = true;
                                    long compteurNb = 0;
                                    Iterator<?> keysPeriod = periodicities.keys();
                                    while( keysPeriod.hasNext() ){
                                        String period = String.valueOf(keysPeriod.next());
                                        JSONObject filters = null;
                                        try {
                                            filters = periodicities.getJSONObject(period);
                                        }catch (JSONException err){

                                        }
                                        if (filters != null){
                                            Iterator<?> keysFilter = filters.keys();
                                            while( keysFilter.hasNext() ){
                                                String filter = String.valueOf(keysFilter.next());
                                                JSONArray filterArray = null;
                                                try{
                                                    filterArray = filters.getJSONArray(filter);
                                                }catch (JSONException err){

                                                }
                                                if(filterArray != null){
                                                    for(int i = 0; i < filterArray.length(); i++){
                                                        JSONObject filterFilter = null;
                                                        try{
                                                            filterFilter = filterArray.getJSONObject(i);
                                                        }catch (JSONException err){

                                                        }
                                                        String ogFilter = "";
                                                        long m = 0;
                                                        if (filterFilter != null){
                                                            try{
                                                                ogFilter = filterFilter.getString("type");
                                                            }catch (JSONException err){

                                                            }
                                                            try{
                                                                m = filterFilter.getLong("m");
                                                            }catch (JSONException err){

                                                            }
                                                        }
                                                        // An entry needs a non-empty type and a positive m.
                                                        // An element that is not an object keeps both
                                                        // defaults and is dropped.
                                                        if(!ogFilter.equals("") && m > 0){
                                                            compteurNb++;
                                                            if(!queryIsReset){
                                                                query += ", ";
                                                            }
                                                            queryIsReset = false;
                                                            query += "(\"" + String.valueOf(compteId) + "\", \"filters_usages\", \"" + escapeQuotes(period) + "\", \"" + escapeQuotes(ogFilter) + "\", \"" + escapeQuotes(filter) + "\", " + String.valueOf(m) + ")";

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if(compteurNb > 0){
                                        statsMediaDAO.execSQL(query);
                                    }
                                }
                                break;
                            // Each day gives one row with its timestamp and its m, l and c counts,
                            // each 0 when missing. Only a missing or unreadable d skips the entry.
                            case "media_history" :
                                JSONArray days = null;
                                try{
                                    days = datas.getJSONArray("media_history");
                                }catch (JSONException err){

                                }
                                if(days != null){
                                    if(days.length() > 0){
                                        boolean queryIsReset = true;
                                        long compteurNb = 0;
                                        query = "INSERT INTO statsmedia(id_compte, graph, date, m, l, c) VALUES ";
                                        for(int i = 0; i < days.length(); i++){
                                            String date = null;
                                            try{
                                                date = String.valueOf(Date.convertStringDateToTimestamp(days.getJSONObject(i).getString("d"), "yyyy-MM-dd", mContext));
                                            }catch(JSONException err){

                                            }
                                            long m = 0;
                                            try{
                                                m = days.getJSONObject(i).getLong("m");
                                            }catch(JSONException err){

                                            }
                                            long l = 0;
                                            try{
                                                l = days.getJSONObject(i).getLong("l");
                                            }catch (JSONException err){

                                            }
                                            long c = 0;
                                            try{
                                                c = days.getJSONObject(i).getLong("c");
                                            }catch (JSONException err){

                                            }
                                            if(date != null){

                                                compteurNb++;
                                                if(!queryIsReset){
                                                    query += ", ";
                                                }
                                                queryIsReset = false;
                                                // id_compte is written here as a bare number rather
                                                // than a quoted string, unlike most other sections.
                                                query += "(" + String.valueOf(compteId) + ", \"media_history\", \"" + date + "\", " + m + ", " + l + ", " + c + ")";
                                            }
                                        }
                                        if(compteurNb > 0){
                                            statsMediaDAO.execSQL(query);
                                        }
                                    }
                                }
                                break;
                            // Same shape as media_history, but stores only the cumulative mc value
                            // in m, defaulting to 0 when missing.
                            case "media_history_cumul" :
                                JSONArray daysHistoryCumul = null;
                                try{
                                    daysHistoryCumul = datas.getJSONArray("media_history_cumul");
                                }catch (JSONException err){

                                }
                                if(daysHistoryCumul != null){
                                    if(daysHistoryCumul.length() > 0){
                                        boolean queryIsReset = true;
                                        long compteurNb = 0;
                                        query = "INSERT INTO statsmedia(id_compte, graph, date, m) VALUES ";
                                        for(int i = 0; i < daysHistoryCumul.length(); i++){
                                            String date = null;
                                            try{
                                                date = String.valueOf(Date.convertStringDateToTimestamp(daysHistoryCumul.getJSONObject(i).getString("d"), "yyyy-MM-dd", mContext));
                                            }catch(JSONException err){

                                            }
                                            long mc = 0;
                                            try{
                                                mc = daysHistoryCumul.getJSONObject(i).getLong("mc");
                                            }catch(JSONException err){

                                            }
                                            if(date != null){

                                                compteurNb++;
                                                if(!queryIsReset){
                                                    query += ", ";
                                                }
                                                queryIsReset = false;
                                                query += "(" + String.valueOf(compteId) + ", \"media_history_cumul\", \"" + date + "\", " + String.valueOf(mc) + ")";
                                            }
                                        }
                                        if(compteurNb > 0){
                                            statsMediaDAO.execSQL(query);
                                        }
                                    }
                                }
                                break;
                            // A non-empty top-level string becomes a single row with the value in
                            // type. A missing or non-string value leaves it empty, and nothing is
                            // written.
                            case "tagMostUsed" :
                                String tagMostUsed = "";
                                try{
                                    tagMostUsed = datas.getString("tagMostUsed");
                                }catch (JSONException err){

                                }
                                if(!tagMostUsed.equals("")){
                                    query = "INSERT INTO statsmedia(id_compte, graph, type) VALUES (\"" + String.valueOf(compteId) + "\", \"tagMostUsed\", \"" + tagMostUsed.replace("\"","\"\"") + "\")";
                                    statsMediaDAO.execSQL(query);
                                }
                                break;
                            // best_time was already handed to its own task above. This case only
                            // keeps it out of the default log.
                            case "best_time" :
                                break;
                            // Unknown keys are logged and otherwise ignored, so new sections in
                            // the reply do not break the import.
                            default :
                                Str.Log("No parser for type : " + key);
                        }
                    }
                    Str.Log("Media stats IMPORTED");
                }
            }
            // Runs on every success path, whatever the body contained, before the completion flags
            // are set.
            response.close();
            // The flags are set under this object's lock, the same lock that setBestTimeOver and
            // checkAllOver take. The two completion paths therefore cannot interleave between the
            // flag writes and the check.
            synchronized (this){
                // With no best-time task, nothing else would set bestTimeIsOver, so it is set
                // here. Otherwise it stays false until setBestTimeOver is called.
                if(!bestTimeStarted){
                    bestTimeIsOver = true;
                }
                generalIsOver = true;
                // If the best-time side has already finished, this call completes the step.
                // Otherwise the later setBestTimeOver call will.
                checkAllOver();
            }
        }
    }

    /**
     * Marks the best-time half finished. If generalIsOver is already true, this call triggers
     * completeStep; otherwise the flag block at the end of onResponse will.
     */
    public synchronized void setBestTimeOver(){
        bestTimeIsOver = true;
        checkAllOver();
    }

    /**
     * Calls completeStep only when both halves are finished. Of the two paths shown that set
     * flags, whichever runs second sees both flags true and completes the step.
     */
    public synchronized void checkAllOver(){
        if(bestTimeIsOver && generalIsOver){
            completeStep();
        }
    }

    private void error(String message){

    }

    /**
     * Reports the media step to the listener chosen by the constructor: refreshStats for the own
     * account, otherwise refreshStatsCompetitor. setMediaOK is called before isOver, so the step
     * is already marked when isOver runs. If both are null, nothing is reported.
     */
    private synchronized void completeStep(){
        if(refreshStats != null){
            refreshStats.setMediaOK();
            refreshStats.isOver();
        }else if(refreshStatsCompetitor != null){
            refreshStatsCompetitor.setMediaOK();
            refreshStatsCompetitor.isOver();
        }
    }

    /**
     * Doubles each double quote so the value fits inside a double-quoted SQL literal, turning a"b
     * into a""b. The inline replace calls in the kpis, tag_usage and tagMostUsed sections do the
     * same thing.
     */
    private static String escapeQuotes(String value){
        return value.replace("\"", "\"\"");
    }

}
