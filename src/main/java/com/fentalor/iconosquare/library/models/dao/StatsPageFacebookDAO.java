/*
 * Stores and reads per-account statistic rows in the SQLite table statspage_facebook, each holding
 * a graph name, a label, a date string and three numeric values nb, evol and past. setContentValue
 * turns a model into ContentValues for add and update, and cursorToEntity turns rows back into
 * models by reading columns by position in the order of allColumns. The finders filter on graph
 * and id_compte, and optionally on an exact date and label or on a lower date bound; each closes
 * its cursor before returning. The ContentValues and Cursor are kept in instance fields that every
 * call overwrites, so one call's values must be used before the next call starts.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.StatsPageFacebook;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatsPageFacebookDAO extends BaseDAO {

    public static final String TABLE_NAME = "statspage_facebook";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_COMPTE = "id_compte";
    public static final String COLUMN_GRAPH = "graph";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_NB = "nb";
    public static final String COLUMN_EVOL = "evol";
    public static final String COLUMN_PAST = "past";

    /**
     * IF NOT EXISTS lets this run on every open without failing once the table exists; SQLite
     * assigns id, which is why setContentValue never puts it.
     */
    public static final String CREATE_QUERY = ("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_ID_COMPTE + " INTEGER, "
            + COLUMN_GRAPH + " TEXT, "
            + COLUMN_LABEL + " TEXT, "
            + COLUMN_DATE + " TEXT, "
            + COLUMN_NB + " INTEGER, "
            + COLUMN_EVOL + " INTEGER, "
            + COLUMN_PAST + " INTEGER "
            + ");");

    public static final String DROP_QUERY = ("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

    /**
     * setContentValue builds this fresh and getContentValue reads it back; add and update always
     * rebuild it first, so a write never carries values from an earlier model.
     */
    private ContentValues initialValues;
    /**
     * Every finder reuses this field, reassigning it and closing it before it returns.
     */
    private Cursor cursor;
    /**
     * This order fixes the indexes cursorToEntity reads: id 0, id_compte 1, graph 2, label 3, date
     * 4, nb 5, evol 6, past 7. Reordering or inserting a column here needs the same change there.
     */
    public String[] allColumns = {COLUMN_ID, COLUMN_ID_COMPTE, COLUMN_GRAPH, COLUMN_LABEL, COLUMN_DATE, COLUMN_NB, COLUMN_EVOL, COLUMN_PAST};

    public StatsPageFacebookDAO(SQLiteDatabase sqLiteDatabaseWritable, SQLiteDatabase sqLiteDatabaseReadable, Context context) {
        super(sqLiteDatabaseWritable, sqLiteDatabaseReadable);
        mContext = context;
    }

    /**
     * Copies every field except id, so an insert gets a new AUTOINCREMENT id and an update never
     * changes the row's key.
     */
    private void setContentValue(StatsPageFacebook model) {
        initialValues = new ContentValues();
        initialValues.put(COLUMN_ID_COMPTE, model.getIdCompte());
        initialValues.put(COLUMN_GRAPH, model.getGraph());
        initialValues.put(COLUMN_LABEL, model.getLabel());
        initialValues.put(COLUMN_DATE, model.getDate());
        initialValues.put(COLUMN_NB, model.getNb());
        initialValues.put(COLUMN_EVOL, model.getEvol());
        initialValues.put(COLUMN_PAST, model.getPast());
    }

    private ContentValues getContentValue() {
        return initialValues;
    }

    /**
     * Returns the new row id, or -1 when the insert throws SQLiteConstraintException, which is
     * logged and not passed on.
     */
    public long add(StatsPageFacebook model) {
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

    public void update(StatsPageFacebook model) {
        // A model whose id is 0 or below, such as one not yet added, is skipped with no write;
        // otherwise every other column of the row with that id is overwritten.
        if (model.getId() > 0) {
            setContentValue(model);
            super.update(TABLE_NAME, getContentValue(), COLUMN_ID + " = ?", new String[]{String.valueOf(model.getId())});
        }
    }

    /**
     * Returns a new, empty StatsPageFacebook when no row has this id, never null; id is the
     * primary key, so the loop sets row at most once.
     */
    public StatsPageFacebook getById(int id) {
        StatsPageFacebook row = new StatsPageFacebook();
        cursor = query(TABLE_NAME, allColumns, "id = ?", new String[]{String.valueOf(id)}, "id");
        if (cursor != null) {
            // On an empty cursor isAfterLast is already true after moveToFirst, so the loop body
            // never runs.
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
     * Dropping and recreating removes every row in one step and leaves the schema matching
     * CREATE_QUERY.
     */
    public void truncate() {
        super.execSQL(StatsPageFacebookDAO.DROP_QUERY);
        super.execSQL(StatsPageFacebookDAO.CREATE_QUERY);
    }

    /**
     * Reads by position, not by name, so it is correct only for cursors built from allColumns;
     * id_compte is read with getInt and the numeric columns with getDouble.
     */
    @Override
    protected StatsPageFacebook cursorToEntity(Cursor c) {
        StatsPageFacebook row = new StatsPageFacebook();
        row.setId(c.getLong(0));
        row.setIdCompte(c.getInt(1));
        row.setGraph(c.getString(2));
        row.setLabel(c.getString(3));
        row.setDate(c.getString(4));
        row.setNb(c.getDouble(5));
        row.setEvol(c.getDouble(6));
        row.setPast(c.getDouble(7));
        return row;
    }

    public ArrayList<StatsPageFacebook> getByGraphAndCompte(String graph, long idCompte) {
        return getByGraphAndCompte(graph, idCompte, "", "");
    }

    /**
     * sort and groupBy must not be null because equals is called on them; an empty string becomes
     * null, so no ORDER BY or GROUP BY is sent. An account with no matching rows gives an empty
     * list.
     */
    public ArrayList<StatsPageFacebook> getByGraphAndCompte(String graph, long idCompte, String sort, String groupBy) {
        ArrayList<StatsPageFacebook> lists = new ArrayList<StatsPageFacebook>();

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

    public ArrayList<StatsPageFacebook> getByGraphAndCompteAndPeriod(String graph, long idCompte, String period) {
        return getByGraphAndCompteAndPeriod(graph, idCompte, period, "", "");
    }

    /**
     * period is matched exactly against the date column, so a row is returned only when its date
     * text equals it.
     */
    public ArrayList<StatsPageFacebook> getByGraphAndCompteAndPeriod(String graph, long idCompte, String period, String sort, String groupBy) {
        ArrayList<StatsPageFacebook> lists = new ArrayList<StatsPageFacebook>();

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
     * Adds an exact label match to the period filter; this finder has no shorter overload, so
     * callers pass empty strings for no sort or grouping.
     */
    public ArrayList<StatsPageFacebook> getByGraphAndCompteAndPeriodAndLabel(String graph, long idCompte, String period, String label, String sort, String groupBy) {
        ArrayList<StatsPageFacebook> lists = new ArrayList<StatsPageFacebook>();

        cursor = query(TABLE_NAME, allColumns,
                COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND " + COLUMN_DATE + " = ? AND " + COLUMN_LABEL + " = ?",
                new String[]{graph, String.valueOf(idCompte), period, label},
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
     * Deletes every row of this id_compte across all graphs, labels and dates.
     */
    public void removeCompteData(long idCompte) {
        super.delete(TABLE_NAME, COLUMN_ID_COMPTE + "=?", new String[]{String.valueOf(idCompte)});
    }

    /**
     * minDate is bound as text, so 1500000000 is compared as the string '1500000000' against the
     * TEXT date column.
     */
    public Map<String, StatsPageFacebook> getByGraphAndCompteAndDate(String graph, long idCompte, long minDate) {
        Map<String, StatsPageFacebook> lists = new HashMap<>();
        cursor = query(TABLE_NAME, allColumns,
                COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND " + COLUMN_DATE + " >= ?",
                new String[]{graph, String.valueOf(idCompte), String.valueOf(minDate)},
                (COLUMN_DATE + " ASC"));
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StatsPageFacebook row = cursorToEntity(cursor);
                // Keyed by the date string: when two rows share a date, the later one in the
                // cursor replaces the earlier. The HashMap does not keep the query's ascending
                // order.
                lists.put(row.getDate(), row);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return lists;
    }
}
