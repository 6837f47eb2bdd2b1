/*
 * Stores follower statistics in the statsfollowers SQLite table and turns rows back into
 * StatsFollowers objects. add and update first call setContentValue, which fills the shared
 * initialValues field, and then pass that field to BaseDAO. Each read runs a query, keeps the
 * cursor in the shared cursor field, maps every row with cursorToEntity and closes the cursor.
 * Lookups filter by graph and account id, and optionally by an exact date or a date range,
 * returning either a list or a map keyed by the date text. The column order in CREATE_QUERY,
 * allColumns and the cursorToEntity indexes must stay in step, because truncate rebuilds the table
 * from CREATE_QUERY.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.StatsFollowers;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatsFollowersDAO extends BaseDAO {

    /**
     * Statsfollowers Table Name
     */
    public static final String  TABLE_NAME                  = "statsfollowers";

    /**
     * Statsfollowers Table columns
     */
    public static final String  COLUMN_ID                   = "id", COLUMN_ID_COMPTE = "id_compte",
            COLUMN_GRAPH = "graph", COLUMN_DATE = "date", COLUMN_NB = "nb", COLUMN_LOST = "lost", COLUMN_GAIN = "gain",
            COLUMN_GROWTH = "growth", COLUMN_LABEL = "label", COLUMN_EVOL = "evol", COLUMN_PAST = "past";

    /**
     * Statsfollowers Table Creation SQL statement
     */
    public static final String  CREATE_QUERY                = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                                                                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                                                                    + COLUMN_ID_COMPTE
                                                                    + " INTEGER, "
                                                                    + COLUMN_GRAPH
                                                                    + " TEXT, "
                                                                    + COLUMN_DATE
                                                                    + " TEXT, "
                                                                    + COLUMN_NB
                                                                    + " INTEGER, "
                                                                    + COLUMN_LOST
                                                                    + " INTEGER, "
                                                                    + COLUMN_GAIN
                                                                    + " INTEGER, "
                                                                    + COLUMN_GROWTH
                                                                    + " INTEGER, "
                                                                    + COLUMN_LABEL
                                                                    + " TEXT, "
                                                                    + COLUMN_EVOL
                                                                    + " INTEGER, "
                                                                    + COLUMN_PAST
                                                                    + " INTEGER"
                                                                    + " );";

    /**
     * Statsfollowers Table Drop SQL statement
     */
    public static final String  DROP_QUERY                  = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

    /**
     * Selected columns array
     */
    public String[]             allColumns                  = {COLUMN_ID, COLUMN_ID_COMPTE, COLUMN_GRAPH, COLUMN_DATE,
            COLUMN_NB, COLUMN_LOST, COLUMN_GAIN, COLUMN_GROWTH, COLUMN_LABEL, COLUMN_EVOL, COLUMN_PAST                    };

    /**
     * Query result
     */
    private Cursor              cursor;
    /**
     * Contains data values
     */
    private ContentValues       initialValues;

    /*
     * Constructor
     */
    public StatsFollowersDAO(SQLiteDatabase dbWritable, SQLiteDatabase dbReadable, Context context) {
        super(dbWritable, dbReadable);
        // The context is kept in mContext, a field inherited from BaseDAO rather than declared
        // here; it is set after the two database handles have been passed up.
        mContext = context;
    }

    /*
     * Set contentValues with the Object Statsfollowers
     */
    private void setContentValue(StatsFollowers mStatsfollowers) {
        // A new ContentValues is built on every call, so no value from an earlier object carries
        // over. The id column is left out, so an insert gets a fresh AUTOINCREMENT key and an
        // update never rewrites the key.
        initialValues = new ContentValues();
        initialValues.put(COLUMN_ID_COMPTE, mStatsfollowers.getIdCompte());
        initialValues.put(COLUMN_GRAPH, mStatsfollowers.getGraph());
        initialValues.put(COLUMN_DATE, mStatsfollowers.getDate());
        initialValues.put(COLUMN_NB, mStatsfollowers.getNb());
        initialValues.put(COLUMN_LOST, mStatsfollowers.getLost());
        initialValues.put(COLUMN_GAIN, mStatsfollowers.getGain());
        initialValues.put(COLUMN_GROWTH, mStatsfollowers.getGrowth());
        initialValues.put(COLUMN_LABEL, mStatsfollowers.getLabel());
        initialValues.put(COLUMN_EVOL, mStatsfollowers.getEvol());
        initialValues.put(COLUMN_PAST, mStatsfollowers.getPast());
    }

    /*
     * Retrieve ContentValues Object
     */
    private ContentValues getContentValue() {
        return initialValues;
    }

    /**
     * Insert new Object in the database
     */
    public long add(StatsFollowers mStatsfollowers) {
        // The id stays -1 when the insert throws SQLiteConstraintException, so callers can check
        // for -1; any other exception is not caught here and reaches the caller.
        long id = -1;
        setContentValue(mStatsfollowers);
        try {
            // getContentValue only returns the field that setContentValue just filled, so the two
            // calls must stay in this order.
            id = super.insert(TABLE_NAME, getContentValue());
        } catch (SQLiteConstraintException sce) {
            Str.Log("Database", sce.getMessage());
        }
        return id;
    }

    /**
     * Delete Objects from the Objects table
     */
    public void delete(long id) {
        super.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Update statsfollowers values from the given statsfollowers
     */
    public void update(StatsFollowers mStatsfollowers) {
        // An id of zero or below marks an object that was never stored; the update is then skipped
        // silently, with no error and no return value.
        if (mStatsfollowers.getId() > 0) {
            setContentValue(mStatsfollowers);
            super.update(TABLE_NAME, getContentValue(), COLUMN_ID + " = ?",
                    new String[] { String.valueOf(mStatsfollowers.getId()) });
        }
    }

    /**
     * Get object by id
     */
    public StatsFollowers getById(int id) {
        StatsFollowers mStatsfollowers = new StatsFollowers();
        // Matching on the primary key yields at most one row. When there is none, the loop never
        // runs and the blank StatsFollowers built above is returned, so callers get an empty
        // object rather than null.
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID + " = ?", new String[] { String.valueOf(id) }, COLUMN_ID);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mStatsfollowers = cursorToEntity(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return mStatsfollowers;
    }

    /**
     * delete all objects
     */
    public void truncate() {
        // The drop must come first, because CREATE_QUERY uses IF NOT EXISTS and would leave the
        // old rows in place if run on its own.
        super.execSQL(DROP_QUERY);
        super.execSQL(CREATE_QUERY);
    }

    /**
     * conver Cursor to Object statsfollowers
     */
    @Override
    protected StatsFollowers cursorToEntity(Cursor cursor) {
        StatsFollowers mStatsfollowers = new StatsFollowers();
        // Indexes 0 to 10 follow the order of allColumns, which every query in this class passes
        // as its projection, so adding or moving a column means changing both.
        mStatsfollowers.setId(cursor.getLong(0));
        mStatsfollowers.setIdCompte(cursor.getInt(1));
        mStatsfollowers.setGraph(cursor.getString(2));
        mStatsfollowers.setDate(cursor.getString(3));
        mStatsfollowers.setNb(cursor.getLong(4));
        mStatsfollowers.setLost(cursor.getLong(5));
        mStatsfollowers.setGain(cursor.getLong(6));
        mStatsfollowers.setGrowth(cursor.getLong(7));
        mStatsfollowers.setLabel(cursor.getString(8));
        // evol is read with getDouble, so a fractional value stored in this INTEGER-declared
        // column, such as 2.5, keeps its fraction instead of being cut to 2.
        mStatsfollowers.setEvol(cursor.getDouble(9));
        mStatsfollowers.setPast(cursor.getLong(10));
        return mStatsfollowers;
    }

    /**
     * Get objects by graph and id compte
     */
    public ArrayList<StatsFollowers> getByGraphAndCompte(String graph, long id_compte)
    {
        // Empty strings tell the overload below to leave out ORDER BY and LIMIT.
        return getByGraphAndCompte(graph, id_compte, "", "");
    }

    /**
     * Get objects by graph and id compte
     */
    public ArrayList<StatsFollowers> getByGraphAndCompte(String graph, long id_compte, String orderBy, String limit)
    {
        ArrayList<StatsFollowers> mListe = new ArrayList<StatsFollowers>();
        // orderBy and limit must not be null, since equals is called on them. An empty string
        // becomes null, which drops that clause; a limit of "10" caps the list at ten rows, in the
        // given order.
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ?",
                new String[] { graph, String.valueOf(id_compte)}, !orderBy.equals("") ? orderBy : null, !limit.equals("") ? limit : null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mListe.add(cursorToEntity(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return mListe;
    }

    /**
     * Get objects by graph, id compte and date
     */
    public ArrayList<StatsFollowers> getByGraphAndCompteAndPeriod(String graph, long id_compte, String date)
    {
        // Passes empty order and limit strings, so rows come back in whatever order the database
        // returns them.
        return getByGraphAndCompteAndPeriod(graph, id_compte, date, "", "");
    }

    /**
     * Get objects by graph, id compte and date
     */
    public ArrayList<StatsFollowers> getByGraphAndCompteAndPeriod(String graph, long id_compte, String date, String orderBy, String limit)
    {
        ArrayList<StatsFollowers> mListe = new ArrayList<StatsFollowers>();
        // The date must match the stored text exactly; no range or format conversion is applied.
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ?" + " AND " + COLUMN_DATE + " = ?",
                new String[] { graph, String.valueOf(id_compte), date }, !orderBy.equals("") ? orderBy : null, !limit.equals("") ? limit : null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mListe.add(cursorToEntity(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return mListe;
    }

    /**
     * Remove compte data
     */
    public void removeCompteData(long id_compte)
    {
        // Removes the account's rows from every graph at once, unlike delete, which removes a
        // single row by id.
        super.delete(TABLE_NAME, COLUMN_ID_COMPTE + "=?", new String[]{String.valueOf(id_compte)});
    }

    /**
     * get by graph and id compte and from date
     */
    public Map<String, StatsFollowers> getByGraphAndCompteAndDate(String graph, long id_compte, long dateFrom)
    {
        Map<String, StatsFollowers> mListe = new HashMap<String, StatsFollowers>();
        // dateFrom is bound as decimal text and date is a TEXT column, so the comparison is by
        // text. Stored values with the same number of digits, such as 1400000000 against
        // 1500000000, still compare in numeric order.
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ?" + " AND " + COLUMN_DATE + " >= ?",
                new String[] { graph, String.valueOf(id_compte), String.valueOf(dateFrom) }, COLUMN_DATE + " ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StatsFollowers sfollowers = cursorToEntity(cursor);
                // Keyed by the date text, so rows that share a date overwrite one another and the
                // last one read is kept. The HashMap drops the ascending order, so callers must
                // sort the keys themselves.
                mListe.put(sfollowers.getDate(), sfollowers);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return mListe;
    }

    /**
     * get by graph and id compte from to
     */
    public Map<String, StatsFollowers> getByGraphAndCompteAndDate(String graph, long id_compte, long dateFrom, long dateTo)
    {
        Map<String, StatsFollowers> mListe = new HashMap<String, StatsFollowers>();
        // Both bounds are inclusive and compared as text. With dateFrom 100 and dateTo 200, the
        // stored dates "100" and "200" are both kept.
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ?" + " AND " + COLUMN_DATE + " >= ?" + " AND " + COLUMN_DATE + " <= ?",
                new String[] { graph, String.valueOf(id_compte), String.valueOf(dateFrom), String.valueOf(dateTo) }, COLUMN_DATE + " ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StatsFollowers sfollowers = cursorToEntity(cursor);
                mListe.put(sfollowers.getDate(), sfollowers);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return mListe;
    }
}
