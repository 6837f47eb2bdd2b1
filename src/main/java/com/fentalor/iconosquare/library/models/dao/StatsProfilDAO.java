/*
 * Stores and reads per-account statistic rows in the SQLite table statsprofil, each with a graph
 * name, a date string and numeric values nb, evol and past, and no label column. setContentValue
 * fills a shared ContentValues field before each insert or update. Finders fill a shared Cursor
 * field, map rows through cursorToEntity by position and close the cursor before returning. Rows
 * are selected by id, by graph and id_compte, by those plus an exact date, or by those plus a
 * lower date bound.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.StatsProfil;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatsProfilDAO extends BaseDAO {

    public static final String TABLE_NAME = "statsprofil";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_COMPTE = "id_compte";
    public static final String COLUMN_GRAPH = "graph";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_NB = "nb";
    public static final String COLUMN_EVOL = "evol";
    public static final String COLUMN_PAST = "past";

    /**
     * Safe to run on every open thanks to IF NOT EXISTS; the absence of a label column shifts
     * every later column one position left compared with the page tables.
     */
    public static final String CREATE_QUERY = ("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_ID_COMPTE + " INTEGER, "
            + COLUMN_GRAPH + " TEXT, "
            + COLUMN_DATE + " TEXT, "
            + COLUMN_NB + " INTEGER, "
            + COLUMN_EVOL + " INTEGER, "
            + COLUMN_PAST + " INTEGER "
            + ");");

    public static final String DROP_QUERY = ("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

    /**
     * Rebuilt by setContentValue immediately before each add or update reads it.
     */
    private ContentValues initialValues;
    /**
     * Reassigned by each finder and closed before that finder returns.
     */
    private Cursor cursor;
    /**
     * cursorToEntity reads these positions: id 0, id_compte 1, graph 2, date 3, nb 4, evol 5, past
     * 6.
     */
    public String[] allColumns = {COLUMN_ID, COLUMN_ID_COMPTE, COLUMN_GRAPH, COLUMN_DATE, COLUMN_NB, COLUMN_EVOL, COLUMN_PAST};

    public StatsProfilDAO(SQLiteDatabase sqLiteDatabaseWritable, SQLiteDatabase sqLiteDatabaseReadable, Context context) {
        super(sqLiteDatabaseWritable, sqLiteDatabaseReadable);
        mContext = context;
    }

    /**
     * id is not copied, so inserts get a new AUTOINCREMENT key and updates keep the row's key.
     */
    private void setContentValue(StatsProfil model) {
        initialValues = new ContentValues();
        initialValues.put(COLUMN_ID_COMPTE, model.getIdCompte());
        initialValues.put(COLUMN_GRAPH, model.getGraph());
        initialValues.put(COLUMN_DATE, model.getDate());
        initialValues.put(COLUMN_NB, model.getNb());
        initialValues.put(COLUMN_EVOL, model.getEvol());
        initialValues.put(COLUMN_PAST, model.getPast());
    }

    private ContentValues getContentValue() {
        return initialValues;
    }

    /**
     * -1 is kept when the insert throws SQLiteConstraintException, which is logged and not passed
     * on.
     */
    public long add(StatsProfil model) {
        long insertId = -1;
        setContentValue(model);
        try{
            insertId = insert(TABLE_NAME, getContentValue());
        } catch (SQLiteConstraintException e) {
            Str.Log("Database", e.getMessage());
        }
        return insertId;
    }

    public void delete(long entityId) {
        super.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(entityId)});
    }

    public void update(StatsProfil model) {
        // Ids of 0 or below are skipped with no write, so an unsaved model is never updated.
        if ( model.getId() > 0 ) {
            setContentValue(model);
            super.update(TABLE_NAME, getContentValue(), COLUMN_ID + " = ?", new String[]{String.valueOf(model.getId())});
        }
    }

    /**
     * With no matching id the caller gets a new, empty StatsProfil, not null.
     */
    public StatsProfil getById(int id) {
        StatsProfil row = new StatsProfil();
        cursor = query(TABLE_NAME, allColumns, "id = ?", new String[]{String.valueOf(id)}, "id");
        if(cursor != null) {
            // An empty cursor is already after last once moveToFirst runs, so the loop does
            // nothing.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                row = cursorToEntity(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return row;
    }

    /**
     * Removes all rows by dropping the table, then recreates it empty from CREATE_QUERY.
     */
    public void truncate() {
        super.execSQL(StatsProfilDAO.DROP_QUERY);
        super.execSQL(StatsProfilDAO.CREATE_QUERY);
    }

    /**
     * Positional reads match only cursors built from allColumns; id_compte uses getInt and nb,
     * evol and past use getDouble.
     */
    @Override
    protected StatsProfil cursorToEntity(Cursor c) {
        StatsProfil row = new StatsProfil();
        row.setId(c.getLong(0));
        row.setIdCompte(c.getInt(1));
        row.setGraph(c.getString(2));
        row.setDate(c.getString(3));
        row.setNb(c.getDouble(4));
        row.setEvol(c.getDouble(5));
        row.setPast(c.getDouble(6));
        return row;
    }

    public ArrayList<StatsProfil> getByGraphAndCompte(String graph, long idCompte) {
        return getByGraphAndCompte(graph, idCompte, "", "");
    }

    /**
     * Empty sort or groupBy strings become null so no clause is added; null arguments would fail
     * on equals.
     */
    public ArrayList<StatsProfil> getByGraphAndCompte(String graph, long idCompte, String sort, String groupBy) {
        ArrayList<StatsProfil> lists = new ArrayList<StatsProfil>();

        cursor = query(TABLE_NAME, allColumns,
                COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ?",
                new String[]{graph, String.valueOf(idCompte)},
                (sort.equals("") ? null : sort),
                (groupBy.equals("") ? null : groupBy));
        if(cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                lists.add(cursorToEntity(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return lists;
    }

    public ArrayList<StatsProfil> getByGraphAndCompteAndPeriod(String graph, long idCompte, String period) {
        return getByGraphAndCompteAndPeriod(graph, idCompte, period, "", "");
    }

    /**
     * Rows are kept only when their date text equals period exactly.
     */
    public ArrayList<StatsProfil> getByGraphAndCompteAndPeriod(String graph, long idCompte, String period, String sort, String groupBy) {
        ArrayList<StatsProfil> lists = new ArrayList<StatsProfil>();

        cursor = query(TABLE_NAME, allColumns,
                COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND "+ COLUMN_DATE + " = ?",
                new String[]{graph, String.valueOf(idCompte), period},
                (sort.equals("") ? null : sort),
                (groupBy.equals("") ? null : groupBy));
        if(cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                lists.add(cursorToEntity(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return lists;
    }

    /**
     * Deletes every row stored for this id_compte across all graphs and dates.
     */
    public void removeCompteData(long idCompte) {
        super.delete(TABLE_NAME, COLUMN_ID_COMPTE + "=?" , new String[] { String.valueOf(idCompte) });
    }

    public Map<String, StatsProfil> getByGraphAndCompteAndDate(String graph, long idCompte, long minDate) {
        Map<String, StatsProfil> lists = new HashMap<>();
        // minDate is bound as its decimal string and compared with the TEXT date column, and the
        // results come back in ascending date order.
        cursor = query(TABLE_NAME, allColumns,
                COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND "+ COLUMN_DATE + " >= ?",
                new String[]{graph, String.valueOf(idCompte), String.valueOf(minDate)},
                (COLUMN_DATE + " ASC"));

        if(cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StatsProfil row = cursorToEntity(cursor);
                // A later row with the same date replaces an earlier one, and the HashMap does not
                // keep the query's order.
                lists.put(row.getDate(), row);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return lists;
    }
}
