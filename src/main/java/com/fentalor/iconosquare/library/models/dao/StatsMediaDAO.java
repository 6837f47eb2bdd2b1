/*
 * Stores media statistics rows in one SQLite table; each row is tagged by account, graph, type,
 * subtype, date and period and carries count, average and evolution values. add and update fill
 * the shared initialValues field through setContentValue and pass it to the BaseDAO insert and
 * update calls. Each read builds a WHERE clause from a fixed set of equality filters with bound
 * arguments and runs it into the shared cursor field. It then converts the rows by column position
 * in cursorToEntity and closes the cursor. The list readers return rows in query order, while
 * getByGraphAndCompteAndDate returns a map keyed by date.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.StatsMedia;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatsMediaDAO extends BaseDAO {
	
	/**
	 * Rebuilt by each setContentValue call and read right after by add or update, so it holds only
	 * the most recently written entity's values.
	 */
	private ContentValues initialValues;

    /**
     * Shared by all read methods: each query replaces it, and each method closes it after reading.
     */
    private Cursor cursor;
    
    /* table layout */
    public static final String TABLE_NAME = "statsmedia";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_COMPTE = "id_compte";
    public static final String COLUMN_GRAPH = "graph";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_SUBTYPE = "subtype";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_M = "m";
    public static final String COLUMN_L = "l";
    public static final String COLUMN_C = "c";
    public static final String COLUMN_NB = "nb";
    public static final String COLUMN_AVG = "avg";
    public static final String COLUMN_EVOL = "evol";
    public static final String COLUMN_PERIOD = "period";
    
    /**
     * The order here sets the column positions that cursorToEntity reads, from id at 0 to period
     * at 12.
     */
    public String[] allColumns = {  
    		COLUMN_ID,
    		COLUMN_ID_COMPTE,
    		COLUMN_GRAPH,
    		COLUMN_TYPE,
    		COLUMN_SUBTYPE,
    		COLUMN_DATE,
    		COLUMN_M,
    		COLUMN_L,
    		COLUMN_C,
    		COLUMN_NB,
    		COLUMN_AVG,
    		COLUMN_EVOL,
    		COLUMN_PERIOD };

    /* table create & drop query */
    public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " +TABLE_NAME+ "(" +
    		COLUMN_ID +  " INTEGER PRIMARY KEY AUTOINCREMENT, " +
    		COLUMN_ID_COMPTE +  " INTEGER, " +
    		COLUMN_GRAPH +  " TEXT, " +
    		COLUMN_TYPE +  " TEXT, " +
    		COLUMN_SUBTYPE +  " TEXT, " +
    		COLUMN_DATE +  " TEXT, " +
    		COLUMN_M +  " INTEGER, " +
    		COLUMN_L +  " INTEGER, " +
			COLUMN_C +  " INTEGER, " +
			COLUMN_NB +  " INTEGER, " +
			COLUMN_AVG +  " INTEGER, " +
			COLUMN_EVOL +  " TEXT, " +
			COLUMN_PERIOD +  " TEXT " +
            ");";
    

    public static final String DROP_QUERY = "DROP TABLE IF EXISTS "+TABLE_NAME+";";
    
    /* constructor */
    public StatsMediaDAO(SQLiteDatabase db, SQLiteDatabase readDb, Context context) {
        super(db, readDb);
        mContext =  context;
    }

	private void setContentValue(StatsMedia statsMedia) {
    	// The id is not put, so inserts get a database-assigned id and updates never change the
    	// key.
    	initialValues = new ContentValues();

		initialValues.put(COLUMN_ID_COMPTE, statsMedia.getIdCompte());
		initialValues.put(COLUMN_GRAPH, statsMedia.getGraph());
		initialValues.put(COLUMN_TYPE, statsMedia.getType());
		initialValues.put(COLUMN_SUBTYPE, statsMedia.getSubtype());
		initialValues.put(COLUMN_DATE, statsMedia.getDate());
		initialValues.put(COLUMN_M, statsMedia.getM());
		initialValues.put(COLUMN_L, statsMedia.getL());
		initialValues.put(COLUMN_C, statsMedia.getC());
		initialValues.put(COLUMN_NB, statsMedia.getNb());
		initialValues.put(COLUMN_AVG, statsMedia.getAvg());
		initialValues.put(COLUMN_EVOL, statsMedia.getEvol());
		initialValues.put(COLUMN_PERIOD, statsMedia.getPeriod());

    }

    
    private ContentValues getContentValue() {
    	return initialValues;
    }
    
    public long add(StatsMedia statsMedia) {
		// Has to come before getContentValue, which only returns the values stored by this call.
		setContentValue(statsMedia);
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

	public void update(StatsMedia statsMedia) {
    	// Ids of 0 or below mean the entity has no stored row, so nothing is written.
    	if(statsMedia.getId() > 0) {
			setContentValue(statsMedia);
	        super.update(TABLE_NAME, getContentValue(), COLUMN_ID + " = ?", new String[]{String.valueOf(statsMedia.getId())});
    	}
	}

	public StatsMedia getById(int id) {
		// If no row has this id, this empty entity is returned instead of null.
		StatsMedia entity = new StatsMedia();
		
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID + " = ?", new String[]{String.valueOf(id)}, COLUMN_ID);
        
    	if (cursor != null) {
    		cursor.moveToFirst();
    		while (!cursor.isAfterLast()) {
    			entity = cursorToEntity(cursor);
    			cursor.moveToNext();
    		}	
    		
    		cursor.close();
    	}
		
		return entity;
	}

	public void truncate() {
        // Drop then create, so every row is gone and the table has the CREATE_QUERY layout again.
        super.execSQL(DROP_QUERY);
        super.execSQL(CREATE_QUERY);
	}

	@Override
	protected StatsMedia cursorToEntity(Cursor cursor) {
		StatsMedia statsMedia = new StatsMedia();
		// A null or closed cursor gives an entity with default field values instead of an
		// exception.
		if(cursor != null && !cursor.isClosed()) {
			statsMedia.setId(cursor.getLong(0));
			statsMedia.setIdCompte(cursor.getLong(1));
			statsMedia.setGraph(cursor.getString(2));
			statsMedia.setType(cursor.getString(3));
			statsMedia.setSubtype(cursor.getString(4));
			statsMedia.setDate(cursor.getString(5));
			statsMedia.setM(cursor.getLong(6));
			statsMedia.setL(cursor.getLong(7));
			statsMedia.setC(cursor.getLong(8));
			// nb is declared INTEGER and evol TEXT, yet both are read as doubles; the getter used
			// at each index decides the Java type of the field.
			statsMedia.setNb(cursor.getDouble(9));
			statsMedia.setAvg(cursor.getLong(10));
			statsMedia.setEvol(cursor.getDouble(11));
			statsMedia.setPeriod(cursor.getString(12));
		}
		return statsMedia;
	}

	public void removeCompteData(long id_compte) {
		// Deletes every row of the account, across all graphs, types and periods.
		super.delete(TABLE_NAME, COLUMN_ID_COMPTE + "=?", new String[]{String.valueOf(id_compte)});
	}

	public ArrayList<StatsMedia> getByGraphAndCompte(String graph, long id_compte) {
		// Empty order and limit strings make the full version apply neither.
		return getByGraphAndCompte(graph, id_compte, "", "");
	}

	public ArrayList<StatsMedia> getByGraphAndCompte(String graph, long id_compte, String strOrderBy, String strLimit) {
		ArrayList<StatsMedia> listItems = new ArrayList<StatsMedia>();
		// Empty order or limit strings become null, so no ordering or limit is applied; null
		// arguments would throw on equals.
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ?", new String[]{graph, String.valueOf(id_compte)}, strOrderBy.equals("") ? null : strOrderBy,  strLimit.equals("") ? null : strLimit);

    	if (cursor != null) {
    		cursor.moveToFirst();
    		while (!cursor.isAfterLast()) {
    			StatsMedia obj = cursorToEntity(cursor);
				listItems.add(obj);
				cursor.moveToNext();
    		}	
    		
    		cursor.close();
    	}
		
		return listItems;
	}

	public ArrayList<StatsMedia> getKPIByTypeAndCompte(String type, long id_compte) {
		return getKPIByTypeAndCompte(type, id_compte, "", "");
	}

	public ArrayList<StatsMedia> getKPIByTypeAndCompte(String type, long id_compte, String strOrderBy, String strLimit) {
		ArrayList<StatsMedia> listItems = new ArrayList<StatsMedia>();
		// The graph is fixed to "kpis", so only KPI rows of the given type and account come back.
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_TYPE + "=? AND " + COLUMN_ID_COMPTE + " = ?", new String[]{"kpis", type, String.valueOf(id_compte)}, strOrderBy.equals("") ? null : strOrderBy,  strLimit.equals("") ? null : strLimit);

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				StatsMedia obj = cursorToEntity(cursor);
				listItems.add(obj);
				cursor.moveToNext();
			}

			cursor.close();
		}

		return listItems;
	}

	public Map<String, StatsMedia> getByGraphAndCompteAndDate(String graph, long compteId, long date) {
		Map<String, StatsMedia> listItems = new HashMap<String, StatsMedia>();

		// The date column is TEXT and the argument is bound as a string, so >= compares text.
		// Dates with the same number of digits compare as numbers would, for example "1700000000"
		// >= "1600000000". Rows come back in ascending date order.
		cursor = super.query(
				TABLE_NAME,
				allColumns,
				COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND " + COLUMN_DATE + " >= ?",
				new String[]{graph, String.valueOf(compteId), String.valueOf(date)}, COLUMN_DATE + " ASC");

		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor != null && !cursor.isAfterLast()) {
				StatsMedia obj = cursorToEntity(cursor);
				// Keyed by date, so a later row with the same date replaces the earlier one. The
				// HashMap does not keep the ascending order of the query.
				listItems.put(obj.getDate(), obj);
				cursor.moveToNext();
			}

			cursor.close();
		}

		return listItems;
	}

	public ArrayList<StatsMedia> getByGraphAndTypeAndCompteAndPeriod(
		String graph, String type, long compteId, String period) {
		// Passes empty order and limit strings, so rows come back unordered and unlimited.
		return this.getByGraphAndTypeAndCompteAndPeriod(graph, type, compteId, period, "", "");
	}

	public ArrayList<StatsMedia> getByGraphAndTypeAndCompteAndPeriod(
		String graph, String type, long compteId, String period, String strOrderBy, String strLimit) {
		ArrayList<StatsMedia> listItems = new ArrayList<StatsMedia>();
		// All four filters must match exactly, period included, and each value is bound as an
		// argument.
		cursor = super.query(
			TABLE_NAME,
			allColumns,
			COLUMN_GRAPH + " = ? AND " + COLUMN_TYPE + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND " + COLUMN_PERIOD + " = ?",
			new String[]{graph, type, String.valueOf(compteId), period},
			strOrderBy.equals("") ? null : strOrderBy,
			strLimit.equals("") ? null : strLimit);

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				StatsMedia obj = cursorToEntity(cursor);
				listItems.add(obj);
				cursor.moveToNext();
			}

			cursor.close();
		}

		return listItems;
	}

	public ArrayList<StatsMedia> getByGraphAndCompteAndPeriod(
			String graph, long compteId, String period, String strOrderBy, String strLimit) {
		ArrayList<StatsMedia> listItems = new ArrayList<StatsMedia>();
		// Same as the variant above without the type filter, so it covers every type for the given
		// graph, account and period.
		cursor = super.query(
				TABLE_NAME,
				allColumns,
				COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND " + COLUMN_PERIOD + " = ?",
				new String[]{graph, String.valueOf(compteId), period},
				strOrderBy.equals("") ? null : strOrderBy,
				strLimit.equals("") ? null : strLimit);

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				StatsMedia obj = cursorToEntity(cursor);
				listItems.add(obj);
				cursor.moveToNext();
			}

			cursor.close();
		}

		return listItems;
	}

	public ArrayList<StatsMedia> getByGraphAndTypeAndCompte(String graph, String type, long id_compte, String strOrderBy, String strLimit) {
		ArrayList<StatsMedia> listItems = new ArrayList<StatsMedia>();

		cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_TYPE + " = ? AND " + COLUMN_ID_COMPTE + " = ? ", new String[]{graph, type, String.valueOf(id_compte)}, strOrderBy.equals("") ? null : strOrderBy,  strLimit.equals("") ? null : strLimit);

		if (cursor != null) {
			// A NullPointerException while reading is caught and ignored, so the list holds the
			// rows read before it happened.
			try {
				cursor.moveToFirst();
				while (cursor != null && !cursor.isAfterLast()) {
					StatsMedia obj = cursorToEntity(cursor);
					listItems.add(obj);
					cursor.moveToNext();
				}
				cursor.close();
			} catch (NullPointerException e) {
			}
		}
		return listItems;
	}

	public ArrayList<StatsMedia> getByGraphAndSubTypeAndCompte(String graph, String subtype, long id_compte, String strOrderBy, String strLimit) {
		ArrayList<StatsMedia> listItems = new ArrayList<StatsMedia>();
		// Filters on subtype instead of type; otherwise it builds the list the same way as the
		// other readers.
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_SUBTYPE + " = ? AND " + COLUMN_ID_COMPTE + " = ? ", new String[]{graph, subtype, String.valueOf(id_compte)}, strOrderBy.equals("") ? null : strOrderBy,  strLimit.equals("") ? null : strLimit);

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				StatsMedia obj = cursorToEntity(cursor);
				listItems.add(obj);
				cursor.moveToNext();
			}

			cursor.close();
		}

		return listItems;
	}

	public ArrayList<StatsMedia> getByGraphAndTypeAndSubTypeAndCompte(String graph, String type, String subtype, long id_compte, String strOrderBy, String strLimit) {
		ArrayList<StatsMedia> listItems = new ArrayList<StatsMedia>();
		// All four of graph, type, subtype and account must match.
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_TYPE + " = ? AND " + COLUMN_SUBTYPE + " = ? AND " + COLUMN_ID_COMPTE + " = ? ", new String[]{graph, type, subtype, String.valueOf(id_compte)}, strOrderBy.equals("") ? null : strOrderBy,  strLimit.equals("") ? null : strLimit);

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				StatsMedia obj = cursorToEntity(cursor);
				listItems.add(obj);
				cursor.moveToNext();
			}

			cursor.close();
		}

		return listItems;
	}
}
