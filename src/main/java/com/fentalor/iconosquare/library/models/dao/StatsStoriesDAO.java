/*
 * Stores per-account story statistics rows in the statsstories table and reads them back as
 * StatsStories objects, using the query, insert, update, delete and execSQL helpers inherited from
 * BaseDAO. Writes go through setContentValue, which fills the shared initialValues field that add
 * and update then pass on. Reads fill the shared cursor field, walk it with cursorToEntity and
 * close it before returning. Rows are selected by graph and account id, optionally by exact date
 * or by a lower date bound.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.StatsStories;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatsStoriesDAO extends BaseDAO {
    public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS statsstories(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "id_compte INTEGER, " +
            "graph TEXT, " +
            "date TEXT, " +
            "label TEXT, " +
            "nb INTEGER, " +
            "nb2 INTEGER, " +
            "nb3 INTEGER " +
            ");";
    public static final String DROP_QUERY = "DROP TABLE IF EXISTS statsstories;";
    public static final String TABLE_NAME = "statsstories";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_COMPTE = "id_compte";
    public static final String COLUMN_GRAPH = "graph";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_NB = "nb";
    public static final String COLUMN_NB2 = "nb2";
    public static final String COLUMN_NB3 = "nb3";
    /**
     * The order here must match the column indexes 0 to 7 read in cursorToEntity; reordering it
     * breaks that mapping.
     */
    public String[] allColumns = {COLUMN_ID, COLUMN_ID_COMPTE, COLUMN_GRAPH, COLUMN_DATE, COLUMN_LABEL, COLUMN_NB, COLUMN_NB2, COLUMN_NB3};
    /**
     * Shared by every query method; each one closes it before returning.
     */
    private Cursor cursor;
    private ContentValues initialValues;

    public StatsStoriesDAO(SQLiteDatabase mDb, SQLiteDatabase mDbRead, Context mContext) {
        super(mDb, mDbRead);
        this.mContext = mContext;
    }

    /**
     * The id column is left out, so inserts get an autoincremented id and updates never change it.
     */
    private void setContentValue(StatsStories statsStories) {
        initialValues = new ContentValues();
        initialValues.put(COLUMN_ID_COMPTE, statsStories.getIdCompte());
        initialValues.put(COLUMN_GRAPH, statsStories.getGraph());
        initialValues.put(COLUMN_DATE, statsStories.getDate());
        initialValues.put(COLUMN_LABEL, statsStories.getLabel());
        initialValues.put(COLUMN_NB, statsStories.getNb());
        initialValues.put(COLUMN_NB2, statsStories.getNb2());
        initialValues.put(COLUMN_NB3, statsStories.getNb3());
    }

    /**
     * Only meaningful after setContentValue, which add and update always call first.
     */
    private ContentValues getContentValue() {
        return initialValues;
    }

    // Add statsStories
    public long add(StatsStories stats) {
        this.setContentValue(stats);
        long id = -1;
        try {
            id = super.insert(TABLE_NAME, this.getContentValue());
        } catch (SQLiteConstraintException e) {
            Str.Log("Database", e.getMessage());
        }
        return id;
    }

    // Delete an entity
    public void delete(long id) {
        String[] whereArgs = {String.valueOf(id)};
        super.delete(TABLE_NAME, COLUMN_ID + " = ?", whereArgs);
    }

    // Update an entity
    public void update(StatsStories stats) {
        if (stats.getId() > 0) {
            this.setContentValue(stats);
            String[] whereArgs = {String.valueOf(stats.getId())};
            super.update(TABLE_NAME, this.getContentValue(), COLUMN_ID + " = ?", whereArgs);
        }
    }

    // Get by Id
    public StatsStories getById(int id) {
        StatsStories stats = new StatsStories();
        String[] selWhereArg = {String.valueOf(id)};
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID + " = ?", selWhereArg, COLUMN_ID);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                stats = cursorToEntity(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return stats;
    }

    // Truncate table
    public void truncate() {
        super.execSQL(DROP_QUERY);
        super.execSQL(StatsStoriesDAO.CREATE_QUERY);
    }

    @Override
    protected StatsStories cursorToEntity(Cursor cursor) {
        StatsStories stats = new StatsStories();
        stats.setId(cursor.getLong(0));
        stats.setIdCompte(cursor.getInt(1));
        stats.setGraph(cursor.getString(2));
        stats.setDate(cursor.getString(3));
        stats.setLabel(cursor.getString(4));
        // The nb columns are declared INTEGER but read as doubles.
        stats.setNb(cursor.getDouble(5));
        stats.setNb2(cursor.getDouble(6));
        stats.setNb3(cursor.getDouble(7));
        return stats;
    }

    public ArrayList<StatsStories> getByGraphAndCompte(String graph, long idCompte) {
        return this.getByGraphAndCompte(graph, idCompte, "", "");
    }

    /**
     * Empty order or limit strings become null so no clause is passed; a null order or limit
     * throws NullPointerException from equals. For example, order "date DESC" with limit "10" is
     * passed through as given.
     */
    public ArrayList<StatsStories> getByGraphAndCompte(String graph, long idCompte, String order, String limit) {
        ArrayList<StatsStories> statsStories = new ArrayList<StatsStories>();
        String[] selWhereArg = {graph, String.valueOf(idCompte)};
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ?", selWhereArg, (!order.equals("") ? order : null), (!limit.equals("") ? limit : null));
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                statsStories.add(cursorToEntity(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return statsStories;
    }

    public ArrayList<StatsStories> getByGraphAndCompteAndPeriod(String graph, long idCompte, String date) {
        return this.getByGraphAndCompteAndPeriod(graph, idCompte, date, "", "");
    }

    /**
     * Same as getByGraphAndCompte but also requires the date column to equal the given string
     * exactly.
     */
    public ArrayList<StatsStories> getByGraphAndCompteAndPeriod(String graph, long idCompte, String date, String order, String limit) {
        ArrayList<StatsStories> statsStories = new ArrayList<StatsStories>();
        String[] selWhereArg = {graph, String.valueOf(idCompte), date};
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND " + COLUMN_DATE + " = ?", selWhereArg, (!order.equals("") ? order : null), (!limit.equals("") ? limit : null));
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                statsStories.add(cursorToEntity(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return statsStories;
    }

    /**
     * Deletes every row of the given account, whatever its graph.
     */
    public void removeCompteData(long idCompte) {
        String[] whereArgs = {String.valueOf(idCompte)};
        super.delete(TABLE_NAME, "" + COLUMN_ID_COMPTE + "=?", whereArgs);
    }

    /**
     * The date column is TEXT and the argument is bound as a string, so ">=" compares text, not
     * numbers. Results are keyed by date; with two rows on the same date, the later one in
     * ascending order replaces the earlier, and the HashMap keeps no ordering.
     */
    public Map<String, StatsStories> getByGraphAndCompteAndDate(String graph, long idCompte, long date) {
        Map<String, StatsStories> statsStories = new HashMap<>();
        String[] selWhereArg = {graph, String.valueOf(idCompte), String.valueOf(date)};
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND " + COLUMN_DATE + " >= ?", selWhereArg, COLUMN_DATE + " ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StatsStories tmp = cursorToEntity(cursor);
                statsStories.put(tmp.getDate(), tmp);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return statsStories;
    }
}
