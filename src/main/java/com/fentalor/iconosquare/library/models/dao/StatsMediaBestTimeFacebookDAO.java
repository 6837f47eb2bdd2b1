/*
 * Stores Facebook best-time statistics in one SQLite table, with one row per account, type and
 * date and seven numeric period columns. Writes go through setContentValue, which fills the shared
 * initialValues field that add and update then pass to the BaseDAO insert and update calls. Reads
 * run a query into the shared cursor field, convert each row by column position in cursorToEntity,
 * and close the cursor. deleteUselessData removes rows whose account id matches no stored account
 * or competitor. truncate rebuilds the table empty.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.models.base.StatsMediaBestTimeFacebook;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatsMediaBestTimeFacebookDAO extends BaseDAO{
	
	/**
	 * Rebuilt by every setContentValue call, and add and update read it straight after, so it only
	 * ever holds the values of the entity written most recently.
	 */
	private ContentValues initialValues;

    /**
     * Reused by each read method: the query overwrites it, the loop walks it to the end, and it is
     * closed before the method returns.
     */
    private Cursor cursor;
    
    /* table layout */
    public static final String TABLE_NAME = "statsmedia_besttime_facebook";
    
    private static final String COLUMN_ID = "id";
    
    private static final String COLUMN_IDCOMPTE = "id_compte";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_DATE = "date";
    
    private static final String COLUMN_M3 = "M3";
    private static final String COLUMN_D30 = "D30";
    private static final String COLUMN_M = "M";
    private static final String COLUMN_D7 = "D7";
    private static final String COLUMN_W = "W";
    private static final String COLUMN_LW = "LW";
    private static final String COLUMN_LM = "LM";
    
    /**
     * This order fixes the positions that cursorToEntity reads, so any column that is added or
     * moved here must also be matched there by index.
     */
    private String[] allColumns = {  
    		COLUMN_ID,
    		COLUMN_IDCOMPTE, COLUMN_TYPE,
    		COLUMN_DATE, 
    		COLUMN_M3, COLUMN_D30,
    		COLUMN_M, COLUMN_D7, 
    		COLUMN_W, COLUMN_LW,
    		COLUMN_LM };

    /* table create & drop query */
    public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " +TABLE_NAME+ "(" +
    		COLUMN_ID +  " INTEGER PRIMARY KEY AUTOINCREMENT, " +
    		COLUMN_IDCOMPTE + " INTEGER, " +
    		COLUMN_TYPE + " TEXT, " +
    		COLUMN_DATE + " TEXT, " +
    		COLUMN_M3 + " INTEGER, " +
    		COLUMN_D30 + " INTEGER, " +
    		COLUMN_M + " INTEGER, " +
    		COLUMN_D7 + " INTEGER, " +
    		COLUMN_W + " INTEGER, " +
    		COLUMN_LW + " INTEGER, " +
    		COLUMN_LM + " INTEGER " +
            ");";

    public static final String DROP_QUERY = "DROP TABLE IF EXISTS "+TABLE_NAME+";";
    
    /* constructor */
    public StatsMediaBestTimeFacebookDAO(SQLiteDatabase db, SQLiteDatabase readDb, Context context) {
        super(db, readDb);
        // The context goes into a field inherited from BaseDAO; deleteUselessData needs it to
        // reach the application database.
        mContext =  context;
    }

	private void setContentValue(StatsMediaBestTimeFacebook statsMediaBestTimeFacebook) {
    	// The id column is left out, so on insert the database assigns it, and on update the row
    	// key stays as it is.
    	initialValues = new ContentValues();

    	initialValues.put(COLUMN_IDCOMPTE, statsMediaBestTimeFacebook.getIdCompte());
		initialValues.put(COLUMN_TYPE, statsMediaBestTimeFacebook.getType());
		initialValues.put(COLUMN_DATE, statsMediaBestTimeFacebook.getDate());

		initialValues.put(COLUMN_M3, statsMediaBestTimeFacebook.getM3());
		initialValues.put(COLUMN_D30, statsMediaBestTimeFacebook.getD30());
		initialValues.put(COLUMN_M, statsMediaBestTimeFacebook.getM());
		initialValues.put(COLUMN_D7, statsMediaBestTimeFacebook.getD7());
		initialValues.put(COLUMN_W, statsMediaBestTimeFacebook.getW());
		initialValues.put(COLUMN_LW, statsMediaBestTimeFacebook.getLW());
		initialValues.put(COLUMN_LM, statsMediaBestTimeFacebook.getLM());

    }

    
    private ContentValues getContentValue() {
    	return initialValues;
    }
    
	public long add(StatsMediaBestTimeFacebook statsMediaBestTimeFacebook) {
		// Must run first, because getContentValue returns whatever setContentValue stored last.
		setContentValue(statsMediaBestTimeFacebook);
        long newRowId;
        try {
        	newRowId = super.insert(TABLE_NAME, getContentValue());
        } catch (SQLiteConstraintException e) {
        	Str.Log("Database", e.getMessage());
        	newRowId = -1;
        }
		return newRowId;
	}

	public void delete(long id) {
        super.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
	}

	public void update(StatsMediaBestTimeFacebook statsMediaBestTimeFacebook) {
		// Entities with an id of 0 or below are skipped without any write, so an entity that was
		// never added is not written here.
		if(statsMediaBestTimeFacebook.getId() > 0) {
			setContentValue(statsMediaBestTimeFacebook);
	        super.update(TABLE_NAME, getContentValue(), COLUMN_ID + " = ?", new String[]{String.valueOf(statsMediaBestTimeFacebook.getId())});
		}
	}

	public StatsMediaBestTimeFacebook getById(int id) {
		// Returned unchanged when no row matches, so callers get an empty entity rather than null.
		StatsMediaBestTimeFacebook entity = new StatsMediaBestTimeFacebook();
		
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID + " = ?", new String[]{String.valueOf(id)}, COLUMN_ID);
        
    	if (cursor != null) {
    		cursor.moveToFirst();
    		// The id is the primary key, so this loop reads at most one row; if there were
    		// several, the last one read would win.
    		while (!cursor.isAfterLast()) {
    			entity = cursorToEntity(cursor);
    			cursor.moveToNext();
    		}	
    		
    		cursor.close();
    	}
		
		return entity;
	}

	public void truncate() {
        // Dropping and recreating the table clears every row in one step and leaves the same
        // layout as CREATE_QUERY.
        super.execSQL(DROP_QUERY);
        super.execSQL(CREATE_QUERY);
	}

	/**
	 * Reads from the first column on, by position. Index 0 is the id.
	 */
	@Override
	protected StatsMediaBestTimeFacebook cursorToEntity(Cursor cursor) {
		StatsMediaBestTimeFacebook statsMediaBestTimeFacebook = new StatsMediaBestTimeFacebook();
		statsMediaBestTimeFacebook.setId(cursor.getInt(0));
		statsMediaBestTimeFacebook.setIdCompte(cursor.getLong(1));
		statsMediaBestTimeFacebook.setType(cursor.getString(2));
		statsMediaBestTimeFacebook.setDate(cursor.getString(3));

		// The seven period columns are declared INTEGER but are read here as doubles, at positions
		// 4 to 10 in allColumns order.
		statsMediaBestTimeFacebook.setM3(cursor.getDouble(4));
		statsMediaBestTimeFacebook.setD30(cursor.getDouble(5));
		statsMediaBestTimeFacebook.setM(cursor.getDouble(6));
		statsMediaBestTimeFacebook.setD7(cursor.getDouble(7));
		statsMediaBestTimeFacebook.setW(cursor.getDouble(8));
		statsMediaBestTimeFacebook.setLW(cursor.getDouble(9));
		statsMediaBestTimeFacebook.setLM(cursor.getDouble(10));

		return statsMediaBestTimeFacebook;
	}

	public HashMap<String, StatsMediaBestTimeFacebook> getByTypeAndCompte(String type, long id_compte, String strOrderBy, String strLimit) {
		List<StatsMediaBestTimeFacebook> listItems = new ArrayList<StatsMediaBestTimeFacebook>();
		HashMap<String, StatsMediaBestTimeFacebook> items = new HashMap<String, StatsMediaBestTimeFacebook>();

		// An empty order or limit string becomes null, which means no ordering and no limit.
		// Passing null instead would throw on equals.
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_TYPE + " = ? AND " + COLUMN_IDCOMPTE + " = ? ", new String[]{type, String.valueOf(id_compte)}, strOrderBy.equals("") ? null : strOrderBy,  strLimit.equals("") ? null : strLimit);

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				StatsMediaBestTimeFacebook obj = cursorToEntity(cursor);
				listItems.add(obj);
				cursor.moveToNext();
			}

			cursor.close();
		}

		// Rows are keyed by date, so when two rows share a date, the one read later replaces the
		// earlier one in the map.
		if(listItems.size() > 0) {
			for(int i = 0; i<listItems.size(); i++) {
				items.put(listItems.get(i).getDate(), listItems.get(i));
			}
		}

		return items;
	}

	public void deleteByIdCompte(long id_compte) {
		// Removes every row of the given account, whatever its type or date.
		super.delete(TABLE_NAME, COLUMN_IDCOMPTE + " = ?", new String[]{String.valueOf(id_compte)});
	}

	public void deleteUselessData() {
		// Collects, as strings, every account id whose rows are kept: each stored account's id
		// and, for each competitor, the stat id that Competitor.getStatId derives from its idIco.
		List<String> allCompte = new ArrayList<String>();

		ArrayList<Compte> listCompte = IconosquareApplication.from(mContext).getDatabase().getCompteDAO().getAll();
		if(listCompte != null && listCompte.size()>0) {
			for(int i = 0; i<listCompte.size(); i++) {
				allCompte.add(String.valueOf(listCompte.get(i).getId()));
			}
		}

		ArrayList<Competitor> listCompetitor = IconosquareApplication.from(mContext).getDatabase().getCompetitorDAO().getAll();
		if(listCompetitor != null && listCompetitor.size()>0) {
			for(int i = 0; i<listCompetitor.size(); i++) {
				allCompte.add(String.valueOf(Competitor.getStatId(listCompetitor.get(i).getIdIco())));
			}
		}

		// When there are no accounts and no competitors, nothing is deleted. Otherwise, for
		// example, ids 5 and 12 give "NOT IN ('5','12')", and rows of every other account are
		// removed.
		if(allCompte.size() > 0) {
			super.execSQL("DELETE FROM "+TABLE_NAME+" WHERE "+ COLUMN_IDCOMPTE + " NOT IN ('"+TextUtils.join("','", allCompte)+"')");
		}
	}
}
