/*
 * Replaces one account's Facebook best-time statistics with rows parsed from a JSON object, off
 * the UI thread. doInBackground clears old data through the DAO first. It then walks type, array
 * item, date key and metric object, adding one tuple per date key to a multi-row INSERT into
 * statsmedia_besttime_facebook. The statement runs each time BaseDAO.LIMIT_INSERT tuples are
 * pending and once more for the remainder, and onPostExecute then calls setBestTimeOver on the
 * callback.
 */
package com.fentalor.iconosquare.library.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.callbacks.StatsFacebookMediaCallback;
import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.dao.StatsMediaBestTimeFacebookDAO;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportFacebookBestTimeTask extends AsyncTask<JSONObject, Integer, Boolean> {

    /**
     * compteId is written into every inserted row and selects which existing rows are deleted
     * first.
     */
    StatsFacebookMediaCallback parent;
    long compteId;
    Context mContext;

    public ImportFacebookBestTimeTask(StatsFacebookMediaCallback parent, long compteId, Context context) {
        this.parent = parent;
        this.compteId = compteId;
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(JSONObject... params) {
        StatsMediaBestTimeFacebookDAO statsMediaBestTimeFacebookDAO = IconosquareApplication.from(mContext).getDatabase().getStatsMediaBestTimeFacebookDAO();

        // Both deletes run before any parsing, so the account's old rows are gone even if the JSON
        // yields no rows.
        statsMediaBestTimeFacebookDAO.deleteUselessData();

        statsMediaBestTimeFacebookDAO.deleteByIdCompte(compteId);

        // Only the first parameter is read. Expected shape: {type: [{dateKey: {"3M": n, "30D": n,
        // "M": n, "7D": n, "W": n, "LW": n, "LM": n}}, ...]}.
        JSONObject jsonObject = params[0];
        Iterator<String> typeIterator = jsonObject.keys();

        JSONArray array;
        JSONObject format;
        JSONObject date;
        String type,dateKey, sql = "INSERT INTO statsmedia_besttime_facebook(id_compte, type, date, M3, D30, M, D7, W, LW, LM) VALUES ";
        int sub = 0;

        while(typeIterator.hasNext()) {
            type = typeIterator.next();

            array = null;
            // A key whose value is not an array is skipped instead of failing the import;
            // non-object array items and date values get the same treatment below.
            try {array = jsonObject.getJSONArray(type);}catch (JSONException ignore){}

            if(array == null){continue;}

            for (int i = 0; i < array.length(); i++) {
                date = null;
                try {date = array.getJSONObject(i);}catch (JSONException ignore){}

                if(date == null){continue;}

                Iterator dateIterator = date.keys();

                while(dateIterator.hasNext()){
                    dateKey = (String) dateIterator.next();

                    format = null;
                    try {format = date.getJSONObject(dateKey);}catch (JSONException ignore){}

                    if(format == null){continue;}

                    // A metric that is missing or not numeric stays 0, so a partial object still
                    // inserts a full row.
                    double threeMonths=0, thirtyDays=0, month=0, sevenDays=0, week=0, lastWeek=0, lastMonth=0;

                    try {threeMonths = format.getDouble("3M");} catch (JSONException ignore){}
                    try {thirtyDays = format.getDouble("30D");} catch (JSONException ignore){}
                    try {month = format.getDouble("M");} catch (JSONException ignore){}
                    try {sevenDays = format.getDouble("7D");} catch (JSONException ignore){}
                    try {week = format.getDouble("W");} catch (JSONException ignore){}
                    try {lastWeek = format.getDouble("LW");} catch (JSONException ignore){}
                    try {lastMonth = format.getDouble("LM");} catch (JSONException ignore){}

                    // The comma goes only between tuples; sub counts the tuples pending in the
                    // current statement.
                    if(sub > 0) {
                        sql = sql + ", ";
                    }

                    // Text values go inside double quotes with any inner quote doubled, so type
                    // a"b becomes "a""b". Numbers come from String.valueOf(double), such as 12.5
                    // or 0.0.
                    sql = sql + "("+String.valueOf(compteId)
                            +", \""+type.replace("\"", "\"\"")+"\", \""+dateKey.replace("\"", "\"\"")+"\", "+String.valueOf(threeMonths)+ ", "
                            +String.valueOf(thirtyDays)+ ", "+String.valueOf(month)+ ", "+String.valueOf(sevenDays)+ ", "
                            +String.valueOf(week)+ ", "+String.valueOf(lastWeek)+ ", "+String.valueOf(lastMonth)+')';
                    sub++;

                    // With a limit of 500, 1,200 rows would run as 500 and 500 here and 200 after
                    // the loops. Resetting sql and sub starts the next statement without a leading
                    // comma.
                    if(sub >= BaseDAO.LIMIT_INSERT){
                        statsMediaBestTimeFacebookDAO.execSQL(sql);
                        sql = "INSERT INTO statsmedia_besttime_facebook(id_compte, type, date, M3, D30, M, D7, W, LW, LM) VALUES ";
                        sub = 0;
                    }
                }
            }
        }

        // Skipped when nothing is pending, so an INSERT with an empty VALUES list never runs.
        if(sub > 0 ){
            Str.Log("Start media stats best time import");
            statsMediaBestTimeFacebookDAO.execSQL(sql);
            Str.Log("Media stats best time IMPORTED");
        }

        // The result is always true; parse problems only skip entries.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result){
        // Called whatever the result, so the callback learns the import finished even when no rows
        // were written.
        parent.setBestTimeOver();
    }
}
