/*
 * Parses Instagram media best-time statistics from a JSON object in the background and rewrites
 * one account's rows in statsmedia_besttime. Old data is deleted first. Each type → array item →
 * date key → metrics object becomes one tuple of a multi-row INSERT, which is sent whenever
 * BaseDAO.LIMIT_INSERT tuples build up and once more at the end. The callback's setBestTimeOver
 * runs on the UI thread when the task finishes.
 */
package com.fentalor.iconosquare.library.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.callbacks.StatsInstagramMediaCallback;
import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.dao.StatsMediaBestTimeDAO;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportInstagramBestTimeTask extends AsyncTask<JSONObject, Integer, Boolean> {

    StatsInstagramMediaCallback parent;
    /**
     * Account id stamped on every row and used to delete that account's previous rows.
     */
    long compteId;
    Context mContext;

    public ImportInstagramBestTimeTask(StatsInstagramMediaCallback parent, long compteId, Context context) {
        this.parent = parent;
        this.compteId = compteId;
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(JSONObject... params) {
        StatsMediaBestTimeDAO statsMediaBestTimeDAO = IconosquareApplication.from(mContext).getDatabase().getStatsMediaBestTimeDAO();

        // Deletion happens before parsing, so an input with no usable entries leaves the account
        // with no rows.
        statsMediaBestTimeDAO.deleteUselessData();

        statsMediaBestTimeDAO.deleteByIdCompte(compteId);

        // Only the first argument is used; its top-level keys are the type values stored in each
        // row.
        JSONObject jsonObject = params[0];

        Iterator<String> typeIterator = jsonObject.keys();
        String type;

        JSONArray array;
        JSONObject date;
        String dateKey;

        JSONObject format;

        String sql = "INSERT INTO statsmedia_besttime(id_compte, type, date, M3, D30, M, D7, W, LW, LM) VALUES ";
        int sub = 0;

        while(typeIterator.hasNext()) {
            type = typeIterator.next();

            array = null;
            // A key whose value is not an array is skipped; the same applies below to array items
            // and date values that are not objects.
            try {array = jsonObject.getJSONArray(type);}catch (JSONException ignore){}
            if(array == null)continue;

            for (int i = 0; i < array.length(); i++) {
                date = null;
                try {date = array.getJSONObject(i);}catch (JSONException ignore){}
                if(date == null)continue;

                Iterator dateIterator = date.keys();

                while(dateIterator.hasNext()){

                    dateKey = (String) dateIterator.next();

                    format = null;
                    try {format = date.getJSONObject(dateKey);}catch (JSONException ignore){}
                    if(format == null)continue;

                    // The seven columns M3, D30, M, D7, W, LW and LM take the JSON keys "3M",
                    // "30D", "M", "7D", "W", "LW" and "LM"; any missing or non-numeric key leaves
                    // 0.
                    double threeMonths=0, thirtyDays=0, month=0, sevenDays=0, week=0, lastWeek=0, lastMonth=0;

                    try {threeMonths = format.getDouble("3M");} catch (JSONException ignore){}
                    try {thirtyDays = format.getDouble("30D");} catch (JSONException ignore){}
                    try {month = format.getDouble("M");} catch (JSONException ignore){}
                    try {sevenDays = format.getDouble("7D");} catch (JSONException ignore){}
                    try {week = format.getDouble("W");} catch (JSONException ignore){}
                    try {lastWeek = format.getDouble("LW");} catch (JSONException ignore){}
                    try {lastMonth = format.getDouble("LM");} catch (JSONException ignore){}

                    // Separator only before the second and later tuples of a statement.
                    if(sub > 0) sql = sql+", ";

                    // Strings are quoted with double quotes and inner quotes doubled, for example
                    // date key 2"x becomes "2""x"; doubles print like 3.0.
                    sql = sql + "("+String.valueOf(compteId)+", \""+type.replace("\"", "\"\"")+"\", \""+dateKey.replace("\"", "\"\"")+"\", "+String.valueOf(threeMonths)+ ", "+String.valueOf(thirtyDays)+ ", "+String.valueOf(month)+ ", "+String.valueOf(sevenDays)+ ", "+String.valueOf(week)+ ", "+String.valueOf(lastWeek)+ ", "+String.valueOf(lastMonth)+')';
                    sub++;

                    // Flushing at the limit caps the statement size; after a flush the count
                    // restarts at 0, so the next tuple opens a fresh statement without a comma.
                    if(sub >= BaseDAO.LIMIT_INSERT){
                        statsMediaBestTimeDAO.execSQL(sql);
                        sql = "INSERT INTO statsmedia_besttime(id_compte, type, date, M3, D30, M, D7, W, LW, LM) VALUES ";
                        sub = 0;
                    }
                }
            }
        }

        // Sends only the leftover tuples; if the last flush emptied the batch, nothing more runs.
        if(sub > 0 ){
            Str.Log("Start media stats best time import");

            statsMediaBestTimeDAO.execSQL(sql);

            Str.Log("Media stats best time IMPORTED");
        }

        // Always true, because malformed entries are skipped rather than reported.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result){
        // Runs on the UI thread after doInBackground and ignores the result.
        parent.setBestTimeOver();
    }
}
