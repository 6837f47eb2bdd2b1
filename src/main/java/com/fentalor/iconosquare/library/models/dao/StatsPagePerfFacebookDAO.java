/*
 * Stores and reads per-account rows in the SQLite table statspageperf_facebook, each with a graph
 * name, a label, a date string and three numeric values nb1, nb2 and nb3. Writes pass through
 * setContentValue into a shared ContentValues field before insert or update. Reads fill a shared
 * Cursor field and map each row through cursorToEntity by column position. The finders filter on
 * graph and id_compte, optionally on an exact date or a lower date bound, and each closes its
 * cursor before returning.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.StatsPagePerfFacebook;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatsPagePerfFacebookDAO extends BaseDAO {

    public static final String TABLE_NAME = "statspageperf_facebook";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_COMPTE = "id_compte";
    public static final String COLUMN_GRAPH = "graph";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_NB1 = "nb1";
    public static final String COLUMN_NB2 = "nb2";
    public static final String COLUMN_NB3 = "nb3";

    /**
     * IF NOT EXISTS makes repeated creation harmless; id is left to AUTOINCREMENT and is never put
     * in ContentValues.
     */
    public static final String CREATE_QUERY = ("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_ID_COMPTE + " INTEGER, "
            + COLUMN_GRAPH + " TEXT, "
            + COLUMN_LABEL + " TEXT, "
            + COLUMN_DATE + " TEXT, "
            + COLUMN_NB1 + " INTEGER, "
            + COLUMN_NB2 + " INTEGER, "
            + COLUMN_NB3 + " INTEGER "
            + ");");

    public static final String DROP_QUERY = ("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

    /**
     * setContentValue replaces this and getContentValue returns it; add and update always call
     * them in that order.
     */
    private ContentValues initialValues;
    /**
     * Shared by every finder; each one reassigns it and closes it before returning.
     */
    private Cursor cursor;
    /**
     * cursorToEntity relies on this order: id 0, id_compte 1, graph 2, label 3, date 4, nb1 5, nb2
     * 6, nb3 7.
     */
    public String[] allColumns = {COLUMN_ID, COLUMN_ID_COMPTE, COLUMN_GRAPH, COLUMN_LABEL, COLUMN_DATE, COLUMN_NB1, COLUMN_NB2, COLUMN_NB3};

    public StatsPagePerfFacebookDAO(SQLiteDatabase sqLiteDatabaseWritable, SQLiteDatabase sqLiteDatabaseReadable, Context context) {
        super(sqLiteDatabaseWritable, sqLiteDatabaseReadable);
        mContext = context;
    }

    /**
     * Leaves id out, so an insert gets a new key and an update keeps the existing one.
     */
    private void setContentValue(StatsPagePerfFacebook model) {
        initialValues = new ContentValues();
        initialValues.put(COLUMN_ID_COMPTE, model.getIdCompte());
        initialValues.put(COLUMN_GRAPH, model.getGraph());
        initialValues.put(COLUMN_LABEL, model.getLabel());
        initialValues.put(COLUMN_DATE, model.getDate());
        initialValues.put(COLUMN_NB1, model.getNb1());
        initialValues.put(COLUMN_NB2, model.getNb2());
        initialValues.put(COLUMN_NB3, model.getNb3());
    }

    private ContentValues getContentValue() {
        return initialValues;
    }

    /**
     * Gives -1 when SQLiteConstraintException is thrown and logged; otherwise gives whatever
     * insert returned.
     */
    public long add(StatsPagePerfFacebook model) {
        long insertId = -1;
        setContentValue(model);
        try {
            insertId = insert(TABLE_NAME, getContentValue());
        } catch (SQLiteConstraintException e) {
            Str.Log("Database", e.getMessage());
        }
        return insertId;
    }

    public void delete(long entityId) {
        super.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(entityId)});
    }

    public void update(StatsPagePerfFacebook model) {
        // An id of 0 or below means the model was never stored, so nothing is written.
        if (model.getId() > 0) {
            setContentValue(model);
            super.update(TABLE_NAME, getContentValue(), COLUMN_ID + " = ?", new String[]{String.valueOf(model.getId())});
        }
    }

    /**
     * A missing id yields a new, empty model rather than null; the primary key allows at most one
     * pass through the loop.
     */
    public StatsPagePerfFacebook getById(int id) {
        StatsPagePerfFacebook row = new StatsPagePerfFacebook();
        cursor = query(TABLE_NAME, allColumns, "id = ?", new String[]{String.valueOf(id)}, "id");
        if (cursor != null) {
            // For zero rows isAfterLast is true right after moveToFirst, so nothing is read.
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
     * Dropping and recreating empties the table and resets it to the CREATE_QUERY schema.
     */
    public void truncate() {
        super.execSQL(StatsPagePerfFacebookDAO.DROP_QUERY);
        super.execSQL(StatsPagePerfFacebookDAO.CREATE_QUERY);
    }

    /**
     * Reads by index, so it holds only for cursors built from allColumns; id_compte comes through
     * getInt and nb1 to nb3 through getDouble.
     */
    @Override
    protected StatsPagePerfFacebook cursorToEntity(Cursor c) {
        StatsPagePerfFacebook row = new StatsPagePerfFacebook();
        row.setId(c.getLong(0));
        row.setIdCompte(c.getInt(1));
        row.setGraph(c.getString(2));
        row.setLabel(c.getString(3));
        row.setDate(c.getString(4));
        row.setNb1(c.getDouble(5));
        row.setNb2(c.getDouble(6));
        row.setNb3(c.getDouble(7));
        return row;
    }

    public ArrayList<StatsPagePerfFacebook> getByGraphAndCompte(String graph, long idCompte) {
        return getByGraphAndCompte(graph, idCompte, "", "");
    }

    /**
     * Passing "" for sort or groupBy leaves that clause out; null is not accepted, because equals
     * is called on both.
     */
    public ArrayList<StatsPagePerfFacebook> getByGraphAndCompte(String graph, long idCompte, String sort, String groupBy) {
        ArrayList<StatsPagePerfFacebook> lists = new ArrayList<StatsPagePerfFacebook>();

        cursor = query(TABLE_NAME, allColumns,
                COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ?",
                new String[]{graph, String.valueOf(idCompte)},
                (sort.equals("") ? null : sort),
                (groupBy.equals("") ? null : groupBy));
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                lists.add(cursorToEntity(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return lists;
    }

    public ArrayList<StatsPagePerfFacebook> getByGraphAndCompteAndPeriod(String graph, long idCompte, String period) {
        return getByGraphAndCompteAndPeriod(graph, idCompte, period, "", "");
    }

    /**
     * Matches date exactly against period, so only rows whose date text equals it come back; no
     * rows gives an empty list.
     */
    public ArrayList<StatsPagePerfFacebook> getByGraphAndCompteAndPeriod(String graph, long idCompte, String period, String sort, String groupBy) {
        ArrayList<StatsPagePerfFacebook> lists = new ArrayList<StatsPagePerfFacebook>();

        cursor = query(TABLE_NAME, allColumns,
                COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND " + COLUMN_DATE + " = ?",
                new String[]{graph, String.valueOf(idCompte), period},
                (sort.equals("") ? null : sort),
                (groupBy.equals("") ? null : groupBy));
        if (cursor != null) {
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
     * Deletes all rows of this id_compte whatever their graph, label or date.
     */
    public void removeCompteData(long idCompte) {
        super.delete(TABLE_NAME, COLUMN_ID_COMPTE + "=?", new String[]{String.valueOf(idCompte)});
    }

    /**
     * minDate becomes its decimal string, for example 1500000000 becomes '1500000000', and is
     * compared with the TEXT date column.
     */
    public Map<String, StatsPagePerfFacebook> getByGraphAndCompteAndDate(String graph, long idCompte, long minDate) {
        Map<String, StatsPagePerfFacebook> lists = new HashMap<>();
        cursor = query(TABLE_NAME, allColumns,
                COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND " + COLUMN_DATE + " >= ?",
                new String[]{graph, String.valueOf(idCompte), String.valueOf(minDate)},
                (COLUMN_DATE + " ASC"));
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StatsPagePerfFacebook row = cursorToEntity(cursor);
                // Rows with the same date overwrite one another, so the last such row from the
                // cursor is kept; the map has no order.
                lists.put(row.getDate(), row);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return lists;
    }
}
