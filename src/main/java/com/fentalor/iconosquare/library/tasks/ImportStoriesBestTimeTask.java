/*
 * Reloads Instagram stories best-time statistics from a JSON object on a background thread into
 * statsstories_besttime. The table is cleared with truncate, and then every type → array item →
 * date key → metrics object becomes one row tagged with compteId. Rows are sent as multi-row
 * INSERT statements of up to BaseDAO.LIMIT_INSERT tuples each, plus a final one for the remainder.
 * setBestTimeOver on the callback marks completion.
 */
package com.fentalor.iconosquare.library.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.callbacks.StatsInstagramStoriesCallback;
import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.dao.StatsStoriesBestTimeDAO;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportStoriesBestTimeTask extends AsyncTask<JSONObject, Integer, Boolean> {

    StatsInstagramStoriesCallback parent;
    /**
     * Written into the id_compte column of each inserted row; unlike the media import tasks, it is
     * not used to choose rows to delete.
     */
    long compteId;
    Context mContext;

    public ImportStoriesBestTimeTask(StatsInstagramStoriesCallback parent, long compteId, Context context) {
        this.parent = parent;
        this.compteId = compteId;
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(JSONObject... params) {
        StatsStoriesBestTimeDAO statsStoriesBestTimeDAO = IconosquareApplication.from(mContext).getDatabase().getStatsStoriesBestTimeDAO();

        // Clears through truncate instead of per-account deletion, before any parsing, so an empty
        // input still leaves the table cleared.
        statsStoriesBestTimeDAO.truncate();

        // Only the first argument is read; its top-level keys become the type column.
        JSONObject jsonObject = params[0];

        Iterator<String> typeIterator = jsonObject.keys();
        String type;

        JSONArray array;
        JSONObject date;
        String dateKey;

        JSONObject format;

        String sql = "INSERT INTO statsstories_besttime(id_compte, type, date, M3, D30, M, D7, W, LW, LM) VALUES ";
        int sub = 0;

        while(typeIterator.hasNext()) {
            type = typeIterator.next();

            array = null;
            // Values that are not arrays, and below, array items or date values that are not
            // objects, are skipped rather than failing the task.
            try {array = jsonObject.getJSONArray(type);} catch (JSONException ignore){}
            if(array == null) continue;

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

                    // Defaults of 0 cover metrics absent from the object or not readable as
                    // numbers.
                    double threeMonths=0, thirtyDays=0, month=0, sevenDays=0, week=0, lastWeek=0, lastMonth=0;

                    try {threeMonths = format.getDouble("3M");} catch (JSONException ignore){}
                    try {thirtyDays = format.getDouble("30D");} catch (JSONException ignore){}
                    try {month = format.getDouble("M");} catch (JSONException ignore){}
                    try {sevenDays = format.getDouble("7D");} catch (JSONException ignore){}
                    try {week = format.getDouble("W");} catch (JSONException ignore){}
                    try {lastWeek = format.getDouble("LW");} catch (JSONException ignore){}
                    try {lastMonth = format.getDouble("LM");} catch (JSONException ignore){}

                    // sub is the number of tuples already in the current statement, so the comma
                    // appears only between tuples.
                    if(sub > 0) sql = sql+", ";

                    // Type and date key are wrapped in double quotes with inner quotes doubled, so
                    // x"y becomes "x""y"; compteId and the doubles are appended as plain text,
                    // such as 42 and 7.5.
                    sql = sql + "("+String.valueOf(compteId)+", \""+type.replace("\"", "\"\"")+"\", \""+dateKey.replace("\"", "\"\"")+"\", "+String.valueOf(threeMonths)+ ", "+String.valueOf(thirtyDays)+ ", "+String.valueOf(month)+ ", "+String.valueOf(sevenDays)+ ", "+String.valueOf(week)+ ", "+String.valueOf(lastWeek)+ ", "+String.valueOf(lastMonth)+')';
                    sub++;

                    // With a limit of 100, 250 rows would be sent as 100 and 100 here and 50 after
                    // the loops; resetting sql and sub starts the next statement cleanly.
                    if(sub >= BaseDAO.LIMIT_INSERT){
                        statsStoriesBestTimeDAO.execSQL(sql);
                        sql = "INSERT INTO statsstories_besttime(id_compte, type, date, M3, D30, M, D7, W, LW, LM) VALUES ";
                        sub = 0;
                    }
                }
            }
        }

        // Guards against running an INSERT that has no tuples.
        if(sub > 0 ){
            Str.Log("Start stories stats best time import");

            statsStoriesBestTimeDAO.execSQL(sql);

            Str.Log("Stories stats best time IMPORTED");
        }

        // Always true; skipped entries are not reported.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result){
        // Invoked on the UI thread whatever the result.
        parent.setBestTimeOver();
    }
}
