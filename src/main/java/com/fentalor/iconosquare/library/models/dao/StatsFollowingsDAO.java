/*
 * Keeps following counts per account, graph and date in the statsfollowings SQLite table, which
 * uses five columns. add and update build the shared initialValues field through setContentValue
 * before passing it to BaseDAO. Every read stores its cursor in the shared cursor field, maps rows
 * with cursorToEntity and closes the cursor. Lookups filter by graph and account and return a list
 * or a map keyed by the date text, and truncate rebuilds the table from DROP_QUERY and
 * CREATE_QUERY.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.StatsFollowings;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatsFollowingsDAO extends BaseDAO {

    /**
     * Statsfollowings Table Name
     */
    public static final String	TABLE_NAME			= "statsfollowings";
 
    /**
     * Statsfollowings Table columns
     */
    public static final String	COLUMN_ID			= "id",
    		COLUMN_ID_COMPTE			= "id_compte", COLUMN_GRAPH = "graph" ,
    		COLUMN_DATE = "date", COLUMN_NB = "nb";
    
    /**
     * Statsfollowings Table Creation SQL statement
     */
    public static final String	CREATE_QUERY		= "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
    															+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    															+ COLUMN_ID_COMPTE + " INTEGER, "
    															+ COLUMN_GRAPH + " TEXT, "
    															+ COLUMN_DATE + " TEXT, "
    															+ COLUMN_NB + " INTEGER"
    															+ " );";
    
    /**
     * Statsfollowings Table Drop SQL statement
     */
    public static final String	DROP_QUERY			= "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

    /**
     * Selected columns array
     */
    public String[]				allColumns			= { 
    		COLUMN_ID, COLUMN_ID_COMPTE, COLUMN_GRAPH, COLUMN_DATE, COLUMN_NB
    };

    /**
     * Query result
     */
    private Cursor				cursor;
    /**
     * Contains data values
     */
    private ContentValues		initialValues;

    /*
     * Constructor
     */
    public StatsFollowingsDAO(SQLiteDatabase dbWritable, SQLiteDatabase dbReadable, Context context) {
        super(dbWritable, dbReadable);
        // mContext is inherited from BaseDAO and is filled once the database handles have been
        // passed to the parent constructor.
        mContext = context;
    }

    /*
     * Set contentValues with the Object Statsfollowings
     */
    private void setContentValue(StatsFollowings mStatsfollowings) {
        // Each call starts from an empty ContentValues, and the id is never put in it, so inserts
        // get an AUTOINCREMENT key and updates keep the existing key.
        initialValues = new ContentValues();
        initialValues.put(COLUMN_ID_COMPTE, mStatsfollowings.getIdCompte());
        initialValues.put(COLUMN_GRAPH, mStatsfollowings.getGraph());
        initialValues.put(COLUMN_DATE, mStatsfollowings.getDate());
        initialValues.put(COLUMN_NB, mStatsfollowings.getNb());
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
    public long add(StatsFollowings mStatsfollowings) {
    	// The id keeps its -1 default if a constraint violation is caught and logged; only
    	// SQLiteConstraintException is caught.
    	long id = -1;
        setContentValue(mStatsfollowings);
        try {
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
     * Update statsfollowings values from the given statsfollowings
     */
    public void update(StatsFollowings mStatsfollowings) {
    	// Objects without a positive id are ignored, so updating an unsaved object does nothing
    	// and reports nothing.
    	if(mStatsfollowings.getId() > 0){
            setContentValue(mStatsfollowings);
            super.update(TABLE_NAME, getContentValue(), COLUMN_ID + " = ?", new String[] { String.valueOf(mStatsfollowings.getId()) });
        }
    }

    /**
     * Get object by id
     */
    public StatsFollowings getById(int id) {
    	// When no row has this id, this blank instance is returned unchanged instead of null.
    	StatsFollowings mStatsfollowings = new StatsFollowings();
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID + " = ?", new String[] { String.valueOf(id) },
        		COLUMN_ID);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	mStatsfollowings = cursorToEntity(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return mStatsfollowings;
    }
    
    /**
     * delete all objects 
     */
    public void truncate() {
        // Dropping before creating is required, since CREATE_QUERY's IF NOT EXISTS would otherwise
        // keep the existing table and its rows.
        super.execSQL(DROP_QUERY);
        super.execSQL(CREATE_QUERY);
    }

    /**
     * conver Cursor to Object statsfollowings
     */
    @Override
    protected StatsFollowings cursorToEntity(Cursor cursor) {
    	StatsFollowings mStatsfollowings = new StatsFollowings();
    	// Column indexes follow allColumns: 0 id, 1 id_compte, 2 graph, 3 date, 4 nb.
    	mStatsfollowings.setId(cursor.getLong(0));
    	mStatsfollowings.setIdCompte(cursor.getLong(1));
    	mStatsfollowings.setGraph(cursor.getString(2));
    	mStatsfollowings.setDate(cursor.getString(3));
    	mStatsfollowings.setNb(cursor.getLong(4));
        return mStatsfollowings;
    }
    
    /**
     * Get objects by graph and id compte 
     */
    public ArrayList<StatsFollowings> getByGraphAndCompte(String graph, long id_compte)
    {
    	return getByGraphAndCompte(graph, id_compte, "", "");
    }

    /**
     * Get objects by graph and id compte 
     */
    public ArrayList<StatsFollowings> getByGraphAndCompte(String graph, long id_compte, String orderBy, String limit)
    {
    	ArrayList<StatsFollowings> mListe = new ArrayList<StatsFollowings>();
        // Neither orderBy nor limit may be null, because equals is called on them. Passing "" for
        // either drops that clause, and a limit such as "30" returns at most thirty rows.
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
     * Clears the account's rows for all graphs, keyed on id_compte rather than the row id.
     */
    public void removeCompteData(long id_compte)
    {
        super.delete(TABLE_NAME, COLUMN_ID_COMPTE + "=?", new String[]{String.valueOf(id_compte)});
    }
    
    /**
     * get by graph and id compte and from date
     */
    public Map<String, StatsFollowings> getByGraphAndCompteAndDate(String graph, long id_compte, long dateFrom)
    {
    	Map<String, StatsFollowings> mListe = new HashMap<String, StatsFollowings>();
        // The lower bound is bound as the decimal text of dateFrom and compared against the TEXT
        // date column, so ordering is by text; it matches numeric order only while stored dates
        // have the same number of digits.
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ?" + " AND " + COLUMN_DATE + " >= ?",
                new String[] { graph, String.valueOf(id_compte), String.valueOf(dateFrom) }, COLUMN_DATE + " ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	StatsFollowings sfollowings = cursorToEntity(cursor);
                // A later row with the same date text replaces the earlier one in the map, and the
                // map itself does not keep the ascending order of the query.
                mListe.put(sfollowings.getDate(), sfollowings);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return mListe;
    }

    /**
     * get by graph and id compte from to
     */
    public Map<String, StatsFollowings> getByGraphAndCompteAndDate(String graph, long id_compte, long dateFrom, long dateTo)
    {
    	Map<String, StatsFollowings> mListe = new HashMap<String, StatsFollowings>();
        // Both ends are inclusive, so a row whose date text equals dateFrom or dateTo is returned.
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ?" + " AND " 
        + COLUMN_DATE + " >= ?"+ " AND " + COLUMN_DATE + " <= ?",
                new String[] { graph, String.valueOf(id_compte), String.valueOf(dateFrom), String.valueOf(dateTo) }, COLUMN_DATE + " ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	StatsFollowings sfollowings = cursorToEntity(cursor);
                mListe.put(sfollowings.getDate(), sfollowings);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return mListe;
    }
}
