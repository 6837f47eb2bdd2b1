/*
 * Maps rows of the statsreach_facebook SQLite table to StatsReachFacebook objects and back, using
 * the insert, update, delete, query and execSQL helpers inherited from BaseDAO. Writes go through
 * setContentValue, which fills the shared initialValues field that getContentValue then hands to
 * the base helper, so the two must run in that order within one call. Reads run a query over
 * allColumns and turn each row into an entity with cursorToEntity, which reads columns by
 * position. Lookups filter on graph and account id, and optionally on an exact date or a lower
 * date bound; deletes work by row id or by account.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.StatsReachFacebook;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatsReachFacebookDAO extends BaseDAO {

    public static final String TABLE_NAME = "statsreach_facebook";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_COMPTE = "id_compte";
    public static final String COLUMN_GRAPH = "graph";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_NB1 = "nb1";
    public static final String COLUMN_NB2 = "nb2";
    public static final String COLUMN_NB3 = "nb3";
    public static final String COLUMN_NB4 = "nb4";

    /**
     * Also run by truncate to rebuild the table; the id is assigned by SQLite through
     * AUTOINCREMENT, while the four nb counters are declared INTEGER.
     */
    public static final String CREATE_QUERY =
            "CREATE TABLE IF NOT EXISTS " + StatsReachFacebookDAO.TABLE_NAME + "(" +
            StatsReachFacebookDAO.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            StatsReachFacebookDAO.COLUMN_ID_COMPTE + " INTEGER, " +
            StatsReachFacebookDAO.COLUMN_GRAPH + " TEXT, " +
            StatsReachFacebookDAO.COLUMN_LABEL + " TEXT, " +
            StatsReachFacebookDAO.COLUMN_DATE + " TEXT, " +
            StatsReachFacebookDAO.COLUMN_NB1 + " INTEGER, " +
            StatsReachFacebookDAO.COLUMN_NB2 + " INTEGER, " +
            StatsReachFacebookDAO.COLUMN_NB3 + " INTEGER, " +
            StatsReachFacebookDAO.COLUMN_NB4 + " INTEGER " +
            ");";

    /**
     * truncate issues an identical statement inline, so both depend on TABLE_NAME staying the
     * single source of the table name.
     */
    public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + StatsReachFacebookDAO.TABLE_NAME + ";";

    /**
     * The order here fixes the cursor positions that cursorToEntity reads, from 0 for id to 8 for
     * nb4, so adding or reordering a column means updating both places together.
     */
    public String[] allColumns = {
        StatsReachFacebookDAO.COLUMN_ID,
        StatsReachFacebookDAO.COLUMN_ID_COMPTE,
        StatsReachFacebookDAO.COLUMN_GRAPH,
        StatsReachFacebookDAO.COLUMN_LABEL,
        StatsReachFacebookDAO.COLUMN_DATE,
        StatsReachFacebookDAO.COLUMN_NB1,
        StatsReachFacebookDAO.COLUMN_NB2,
        StatsReachFacebookDAO.COLUMN_NB3,
        StatsReachFacebookDAO.COLUMN_NB4
    };

    /**
     * Rebuilt by every setContentValue call and read right after by getContentValue, so it only
     * ever holds the entity most recently written.
     */
    private ContentValues initialValues;
    /**
     * Shared by every query method; each one assigns it, walks it and closes it before returning.
     */
    private Cursor cursor;

    public StatsReachFacebookDAO(SQLiteDatabase dbWrite, SQLiteDatabase dbRead, Context context)
    {
        super(dbWrite, dbRead);
        mContext = context;
    }

    /**
     * Copies every column except id, so an insert lets SQLite pick the key and an update leaves
     * the row's key unchanged.
     */
    private void setContentValue(StatsReachFacebook stats)
    {
        initialValues = new ContentValues();
        initialValues.put(StatsReachFacebookDAO.COLUMN_ID_COMPTE, stats.getIdCompte());
        initialValues.put(StatsReachFacebookDAO.COLUMN_GRAPH, stats.getGraph());
        initialValues.put(StatsReachFacebookDAO.COLUMN_LABEL, stats.getLabel());
        initialValues.put(StatsReachFacebookDAO.COLUMN_DATE, stats.getDate());
        initialValues.put(StatsReachFacebookDAO.COLUMN_NB1, stats.getNb1());
        initialValues.put(StatsReachFacebookDAO.COLUMN_NB2, stats.getNb2());
        initialValues.put(StatsReachFacebookDAO.COLUMN_NB3, stats.getNb3());
        initialValues.put(StatsReachFacebookDAO.COLUMN_NB4, stats.getNb4());
    }

    /**
     * Returns whatever the last setContentValue built, or null if no write has happened yet.
     */
    private ContentValues getContentValue()
    {
        return initialValues;
    }

    /**
     * Returns the value of the base insert, or -1 after logging when SQLite reports a constraint
     * violation; other exceptions are not caught here.
     */
    public long add(StatsReachFacebook stats)
    {
        this.setContentValue(stats);

        try {
            return super.insert(StatsReachFacebookDAO.TABLE_NAME, this.getContentValue());
        } catch (SQLiteConstraintException sce) {
            Str.Log("Database", sce.getMessage());
            return -1;
        }
    }

    public void delete(long id)
    {
        // Since id is the primary key this removes at most one row; an unknown id changes nothing.
        super.delete(StatsReachFacebookDAO.TABLE_NAME, StatsReachFacebookDAO.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }

    public void update(StatsReachFacebook stats)
    {
        // Skipped when the id is zero or negative, because AUTOINCREMENT keys start at 1 and no
        // stored row can match.
        if(stats.getId() > 0) {
            this.setContentValue(stats);
            super.update(StatsReachFacebookDAO.TABLE_NAME, this.getContentValue(), StatsReachFacebookDAO.COLUMN_ID + " = ?", new String[]{String.valueOf(stats.getId())});
        }
    }

    /**
     * Returns a new empty StatsReachFacebook, never null, when no row has this id; as id is the
     * primary key the loop sees at most one row.
     */
    public StatsReachFacebook getById(int id) {
        StatsReachFacebook entity = new StatsReachFacebook();
        cursor = super.query(StatsReachFacebookDAO.TABLE_NAME, allColumns, StatsReachFacebookDAO.COLUMN_ID + " = ?", new String[]{String.valueOf(id)}, StatsReachFacebookDAO.COLUMN_ID);
        if (cursor != null) {
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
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
        // Dropping first is needed because CREATE_QUERY uses IF NOT EXISTS and would leave an
        // existing table and its rows untouched; afterwards the table exists and is empty.
        super.execSQL("DROP TABLE IF EXISTS " + StatsReachFacebookDAO.TABLE_NAME + ";");
        super.execSQL(CREATE_QUERY);
    }

    @Override
    protected StatsReachFacebook cursorToEntity(Cursor cursor) {
        StatsReachFacebook entity = new StatsReachFacebook();
        entity.setId(cursor.getLong(0));
        entity.setIdCompte(cursor.getInt(1));
        entity.setGraph(cursor.getString(2));
        entity.setLabel(cursor.getString(3));
        entity.setDate(cursor.getString(4));
        entity.setNb1(cursor.getDouble(5));
        entity.setNb2(cursor.getDouble(6));
        entity.setNb3(cursor.getDouble(7));
        entity.setNb4(cursor.getDouble(8));
        return entity;
    }

    /**
     * Passing empty strings means the query runs with null order and limit, so rows come back in
     * no guaranteed order and without a row cap.
     */
    public ArrayList<StatsReachFacebook> getByGraphAndCompte(String graph, long idCompte){
        return this.getByGraphAndCompte(graph,idCompte,"","");
    }

    /**
     * order and limit must be non-null because equals is called on them; an empty string becomes
     * null before the query, and any other value is passed through as given.
     */
    public ArrayList<StatsReachFacebook> getByGraphAndCompte(String graph, long idCompte, String order, String limit){
        ArrayList<StatsReachFacebook> list = new ArrayList<StatsReachFacebook>();
        cursor = super.query(StatsReachFacebookDAO.TABLE_NAME, allColumns, StatsReachFacebookDAO.COLUMN_GRAPH + " = ? AND "+ StatsReachFacebookDAO.COLUMN_ID_COMPTE + " = ?", new String[]{graph, String.valueOf(idCompte)}, !order.equals("") ? order : null, !limit.equals("") ? limit : null);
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
     * Like getByGraphAndCompte, but also keeps only rows whose date column equals the given
     * string.
     */
    public ArrayList<StatsReachFacebook> getByGraphAndCompteAndPeriod(String graph, long idCompte, String date){
        return this.getByGraphAndCompteAndPeriod(graph,idCompte,date,"","");
    }

    /**
     * The date is bound as a string and must equal the stored text exactly, so the same day
     * written in another format finds nothing.
     */
    public ArrayList<StatsReachFacebook> getByGraphAndCompteAndPeriod(String graph, long idCompte, String date, String order, String limit){
        ArrayList<StatsReachFacebook> list = new ArrayList<StatsReachFacebook>();
        cursor = super.query(StatsReachFacebookDAO.TABLE_NAME, allColumns, StatsReachFacebookDAO.COLUMN_GRAPH + " = ? AND "+ StatsReachFacebookDAO.COLUMN_ID_COMPTE + " = ? AND "+ StatsReachFacebookDAO.COLUMN_DATE + " = ?", new String[]{graph, String.valueOf(idCompte), date}, !order.equals("") ? order : null, !limit.equals("") ? limit : null);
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
     * Deletes every row of the account, across all graphs and dates.
     */
    public void removeCompteData(long accountId) {
        super.delete(StatsReachFacebookDAO.TABLE_NAME, StatsReachFacebookDAO.COLUMN_ID_COMPTE + "=?", new String[]{String.valueOf(accountId)});
    }

    public Map<String, StatsReachFacebook> getByGraphAndCompteAndDate(String graph, long idCompte, long date){
        Map<String, StatsReachFacebook> result = new HashMap<String, StatsReachFacebook>();
        // Bound arguments are strings and date is a TEXT column, so date >= ? compares text:
        // "1600000000" >= "1500000000" holds, but so does "999" >= "1000", so stored dates and the
        // argument need the same number of digits for this to follow numeric order.
        cursor = super.query(StatsReachFacebookDAO.TABLE_NAME, allColumns, StatsReachFacebookDAO.COLUMN_GRAPH + " = ? AND "+ StatsReachFacebookDAO.COLUMN_ID_COMPTE + " = ? AND "+ StatsReachFacebookDAO.COLUMN_DATE + " >= ?", new String[]{graph, String.valueOf(idCompte), String.valueOf(date)}, StatsReachFacebookDAO.COLUMN_DATE + " ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StatsReachFacebook reachFacebook = this.cursorToEntity(cursor);
                // Keys by the stored date string; a HashMap keeps no order, so the ASC sort only
                // decides which row wins when two share a date, the later one replacing the
                // earlier.
                result.put(reachFacebook.getDate(), reachFacebook);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return result;
    }
}
