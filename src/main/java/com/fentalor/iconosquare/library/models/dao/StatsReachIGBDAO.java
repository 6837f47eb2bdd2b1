/*
 * Maps rows of the statsreachIGB SQLite table, which holds nine numeric counters per graph,
 * account and date, to StatsReachIGB objects and back through the BaseDAO helpers. Each write
 * first calls setContentValue, which rebuilds the shared initialValues field, and then passes
 * getContentValue to the base insert or update, so that order must be kept within a call. Each
 * read queries allColumns, walks the shared cursor and converts rows with cursorToEntity, which
 * depends on the column positions fixed by allColumns. Queries select rows by graph and account,
 * optionally by exact date or from a date onward, and deletion works per row id or per account.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.StatsReachIGB;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatsReachIGBDAO extends BaseDAO {

    public static final String TABLE_NAME = "statsreachIGB";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_COMPTE = "id_compte";
    public static final String COLUMN_GRAPH = "graph";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_NB1 = "nb1";
    public static final String COLUMN_NB2 = "nb2";
    public static final String COLUMN_NB3 = "nb3";
    public static final String COLUMN_NB4 = "nb4";
    public static final String COLUMN_NB5 = "nb5";
    public static final String COLUMN_NB6 = "nb6";
    public static final String COLUMN_NB7 = "nb7";
    public static final String COLUMN_NB8 = "nb8";
    public static final String COLUMN_NB9 = "nb9";

    /**
     * Also executed by truncate after the drop; SQLite assigns id through AUTOINCREMENT and the
     * nine nb counters are declared INTEGER.
     */
    public static final String CREATE_QUERY =
            "CREATE TABLE IF NOT EXISTS " + StatsReachIGBDAO.TABLE_NAME + "(" +
            StatsReachIGBDAO.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            StatsReachIGBDAO.COLUMN_ID_COMPTE + " INTEGER, " +
            StatsReachIGBDAO.COLUMN_GRAPH + " TEXT, " +
            StatsReachIGBDAO.COLUMN_DATE + " TEXT, " +
            StatsReachIGBDAO.COLUMN_NB1 + " INTEGER, " +
            StatsReachIGBDAO.COLUMN_NB2 + " INTEGER, " +
            StatsReachIGBDAO.COLUMN_NB3 + " INTEGER, " +
            StatsReachIGBDAO.COLUMN_NB4 + " INTEGER, " +
            StatsReachIGBDAO.COLUMN_NB5 + " INTEGER, " +
            StatsReachIGBDAO.COLUMN_NB6 + " INTEGER, " +
            StatsReachIGBDAO.COLUMN_NB7 + " INTEGER, " +
            StatsReachIGBDAO.COLUMN_NB8 + " INTEGER, " +
            StatsReachIGBDAO.COLUMN_NB9 + " INTEGER " +
            ");";

    /**
     * truncate uses the same DROP statement written inline, so both follow TABLE_NAME.
     */
    public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + StatsReachIGBDAO.TABLE_NAME + ";";

    /**
     * Position in this array is the index cursorToEntity reads: 0 is id, 1 id_compte, 2 graph, 3
     * date and 4 through 12 are nb1 through nb9, so any change here must be mirrored there.
     */
    public String[] allColumns = {
        StatsReachIGBDAO.COLUMN_ID,
        StatsReachIGBDAO.COLUMN_ID_COMPTE,
        StatsReachIGBDAO.COLUMN_GRAPH,
        StatsReachIGBDAO.COLUMN_DATE,
        StatsReachIGBDAO.COLUMN_NB1,
        StatsReachIGBDAO.COLUMN_NB2,
        StatsReachIGBDAO.COLUMN_NB3,
        StatsReachIGBDAO.COLUMN_NB4,
        StatsReachIGBDAO.COLUMN_NB5,
        StatsReachIGBDAO.COLUMN_NB6,
        StatsReachIGBDAO.COLUMN_NB7,
        StatsReachIGBDAO.COLUMN_NB8,
        StatsReachIGBDAO.COLUMN_NB9
    };

    /**
     * Overwritten by each setContentValue call and read immediately after by getContentValue; it
     * never holds more than the latest entity.
     */
    private ContentValues initialValues;
    /**
     * Reassigned by each query method, which walks it and closes it before returning its result.
     */
    private Cursor cursor;

    public StatsReachIGBDAO(SQLiteDatabase dbWrite, SQLiteDatabase dbRead, Context context)
    {
        super(dbWrite, dbRead);
        mContext = context;
    }

    /**
     * Leaves out id so that inserts get a key from SQLite and updates cannot change the key of the
     * row they target.
     */
    private void setContentValue(StatsReachIGB stats)
    {
        initialValues = new ContentValues();
        initialValues.put(StatsReachIGBDAO.COLUMN_ID_COMPTE, stats.getIdCompte());
        initialValues.put(StatsReachIGBDAO.COLUMN_GRAPH, stats.getGraph());
        initialValues.put(StatsReachIGBDAO.COLUMN_DATE, stats.getDate());
        initialValues.put(StatsReachIGBDAO.COLUMN_NB1, stats.getNb1());
        initialValues.put(StatsReachIGBDAO.COLUMN_NB2, stats.getNb2());
        initialValues.put(StatsReachIGBDAO.COLUMN_NB3, stats.getNb3());
        initialValues.put(StatsReachIGBDAO.COLUMN_NB4, stats.getNb4());
        initialValues.put(StatsReachIGBDAO.COLUMN_NB5, stats.getNb5());
        initialValues.put(StatsReachIGBDAO.COLUMN_NB6, stats.getNb6());
        initialValues.put(StatsReachIGBDAO.COLUMN_NB7, stats.getNb7());
        initialValues.put(StatsReachIGBDAO.COLUMN_NB8, stats.getNb8());
        initialValues.put(StatsReachIGBDAO.COLUMN_NB9, stats.getNb9());
    }

    /**
     * Returns the values built by the latest setContentValue call, or null before the first write.
     */
    private ContentValues getContentValue()
    {
        return initialValues;
    }

    /**
     * Hands back the base insert's result, or logs the message and returns -1 when SQLite raises a
     * constraint exception; any other exception propagates.
     */
    public long add(StatsReachIGB stats)
    {
        this.setContentValue(stats);
        try {
            return super.insert(StatsReachIGBDAO.TABLE_NAME, this.getContentValue());
        } catch (SQLiteConstraintException sce) {
            Str.Log("Database", sce.getMessage());
            return -1;
        }
    }

    public void delete(long id)
    {
        // Matches on the primary key, so at most one row goes; a missing id is a no-op.
        super.delete(StatsReachIGBDAO.TABLE_NAME, StatsReachIGBDAO.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }

    public void update(StatsReachIGB stats)
    {
        // Entities with an id of zero or below are ignored, since AUTOINCREMENT keys start at 1
        // and no stored row could match.
        if(stats.getId() > 0) {
            this.setContentValue(stats);
            super.update(StatsReachIGBDAO.TABLE_NAME, this.getContentValue(), StatsReachIGBDAO.COLUMN_ID + " = ?", new String[]{String.valueOf(stats.getId())});
        }
    }

    /**
     * Never returns null: with no matching row the caller gets a fresh empty StatsReachIGB, and
     * the primary key limits the loop to one row at most.
     */
    public StatsReachIGB getById(int id) {
        StatsReachIGB entity = new StatsReachIGB();
        cursor = super.query(StatsReachIGBDAO.TABLE_NAME, allColumns, StatsReachIGBDAO.COLUMN_ID + " = ?", new String[]{String.valueOf(id)}, StatsReachIGBDAO.COLUMN_ID);
        if (cursor != null) {
            // For an empty cursor moveToFirst returns false and isAfterLast is true, so no entity
            // is built.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                entity = this.cursorToEntity(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return entity;
    }

    public void truncate(){
        // The drop must come first, since CREATE_QUERY is IF NOT EXISTS and on its own would keep
        // the existing rows; the result is an empty table with the same schema.
        super.execSQL("DROP TABLE IF EXISTS " + StatsReachIGBDAO.TABLE_NAME + ";");
        super.execSQL(CREATE_QUERY);
    }

    @Override
    protected StatsReachIGB cursorToEntity(Cursor cursor) {
        StatsReachIGB entity = new StatsReachIGB();
        entity.setId(cursor.getLong(0));
        entity.setIdCompte(cursor.getInt(1));
        entity.setGraph(cursor.getString(2));
        entity.setDate(cursor.getString(3));
        entity.setNb1(cursor.getDouble(4));
        entity.setNb2(cursor.getDouble(5));
        entity.setNb3(cursor.getDouble(6));
        entity.setNb4(cursor.getDouble(7));
        entity.setNb5(cursor.getDouble(8));
        entity.setNb6(cursor.getDouble(9));
        entity.setNb7(cursor.getDouble(10));
        entity.setNb8(cursor.getDouble(11));
        entity.setNb9(cursor.getDouble(12));
        return entity;
    }

    /**
     * Delegates with empty order and limit, which turn into null, so the result has no defined
     * order and no row cap.
     */
    public ArrayList<StatsReachIGB> getByGraphAndCompte(String graph, long idCompte){
        return this.getByGraphAndCompte(graph,idCompte,"","");
    }

    /**
     * Calling equals on order and limit means neither may be null; empty strings are replaced with
     * null and other strings go to the query unchanged.
     */
    public ArrayList<StatsReachIGB> getByGraphAndCompte(String graph, long idCompte, String order, String limit){
        ArrayList<StatsReachIGB> list = new ArrayList<StatsReachIGB>();
        cursor = super.query(StatsReachIGBDAO.TABLE_NAME, allColumns, StatsReachIGBDAO.COLUMN_GRAPH + " = ? AND "+ StatsReachIGBDAO.COLUMN_ID_COMPTE + " = ?", new String[]{graph, String.valueOf(idCompte)}, !order.equals("") ? order : null, !limit.equals("") ? limit : null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(this.cursorToEntity(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Adds an exact match on the date column to the graph and account filter.
     */
    public ArrayList<StatsReachIGB> getByGraphAndCompteAndPeriod(String graph, long idCompte, String date){
        return this.getByGraphAndCompteAndPeriod(graph,idCompte,date,"","");
    }

    /**
     * date is bound as text and compared for equality with the stored string, so both must use the
     * same format for a row to be found.
     */
    public ArrayList<StatsReachIGB> getByGraphAndCompteAndPeriod(String graph, long idCompte, String date, String order, String limit){
        ArrayList<StatsReachIGB> list = new ArrayList<StatsReachIGB>();
        cursor = super.query(StatsReachIGBDAO.TABLE_NAME, allColumns, StatsReachIGBDAO.COLUMN_GRAPH + " = ? AND "+ StatsReachIGBDAO.COLUMN_ID_COMPTE + " = ? AND "+ StatsReachIGBDAO.COLUMN_DATE + " = ?", new String[]{graph, String.valueOf(idCompte), date}, !order.equals("") ? order : null, !limit.equals("") ? limit : null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(this.cursorToEntity(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Removes all rows of the account whatever their graph or date.
     */
    public void removeCompteData(long accountId) {
        super.delete(StatsReachIGBDAO.TABLE_NAME, StatsReachIGBDAO.COLUMN_ID_COMPTE + "=?", new String[]{String.valueOf(accountId)});
    }

    public Map<String, StatsReachIGB> getByGraphAndCompteAndDate(String graph, long idCompte, long date){
        Map<String, StatsReachIGB> result = new HashMap<String, StatsReachIGB>();
        // date is a TEXT column compared with a string argument, so the >= test is textual:
        // "1600000000" >= "1500000000" is true, and "999" >= "1000" is true too, so the bound
        // holds as a numeric one only when both sides have equal digit counts.
        cursor = super.query(StatsReachIGBDAO.TABLE_NAME, allColumns, StatsReachIGBDAO.COLUMN_GRAPH + " = ? AND "+ StatsReachIGBDAO.COLUMN_ID_COMPTE + " = ? AND "+ StatsReachIGBDAO.COLUMN_DATE + " >= ?", new String[]{graph, String.valueOf(idCompte), String.valueOf(date)}, StatsReachIGBDAO.COLUMN_DATE + " ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StatsReachIGB reachIGB = this.cursorToEntity(cursor);
                // The map is keyed by date string and keeps no order; when two rows share a date
                // the one later in the ascending walk replaces the earlier one.
                result.put(reachIGB.getDate(), reachIGB);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return result;
    }
}
