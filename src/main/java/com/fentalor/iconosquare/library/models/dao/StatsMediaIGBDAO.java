/*
 * Keeps per-account statistic rows holding nb, nb2, evol and past values in one SQLite table,
 * reached through the BaseDAO parent's write and read handles. Each write first fills the shared
 * initialValues field with setContentValue and then hands it to the parent's insert or update.
 * Each read stores its Cursor in the shared cursor field, converts the rows with cursorToEntity
 * and closes it. Lookups filter by graph and account, and can add an exact date or a lower date
 * bound.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.StatsMediaIGB;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatsMediaIGBDAO extends BaseDAO{

	public static final String TABLE_NAME = "statsmediaIGB";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ID_COMPTE = "id_compte";
	public static final String COLUMN_GRAPH = "graph";
	public static final String COLUMN_LABEL = "label";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_NB = "nb";
	public static final String COLUMN_NB2 = "nb2";
	public static final String COLUMN_EVOL = "evol";
	public static final String COLUMN_PAST = "past";

	/**
	 * SQLite fills id on insert. It is never put into ContentValues, so update leaves it
	 * unchanged.
	 */
	public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COLUMN_ID_COMPTE + " INTEGER, " +
			COLUMN_GRAPH + " TEXT, " +
			COLUMN_LABEL + " TEXT, " +
			COLUMN_DATE + " TEXT, " +
			COLUMN_NB + " INTEGER, " +
			COLUMN_NB2 + " INTEGER, " +
			COLUMN_EVOL + " INTEGER, " +
			COLUMN_PAST + " INTEGER " + 
			");";
	
	public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

	/**
	 * The positions 0 to 8 here must match the indices cursorToEntity reads.
	 */
	public String[] allColumns = { 
			COLUMN_ID,
			COLUMN_ID_COMPTE,
			COLUMN_GRAPH,
			COLUMN_LABEL,
			COLUMN_DATE,
			COLUMN_NB,
			COLUMN_NB2,
			COLUMN_EVOL,
			COLUMN_PAST
			};


	/**
	 * Holds the latest query's cursor, which each read closes before returning.
	 */
	private Cursor cursor;
	/**
	 * Overwritten on every write, so the values sent are those of the entity last passed to
	 * setContentValue.
	 */
	private ContentValues initialValues;


	public StatsMediaIGBDAO (SQLiteDatabase db, SQLiteDatabase dbr, Context context){
		super(db, dbr);
		this.mContext = context;
	}

	/**
	 * Builds a fresh ContentValues each time, so nothing from an earlier entity remains.
	 */
	private void setContentValue(StatsMediaIGB _entity){
		initialValues = new ContentValues();
		initialValues.put(COLUMN_ID_COMPTE, _entity.getIdCompte());
		initialValues.put(COLUMN_GRAPH, _entity.getGraph());
		initialValues.put(COLUMN_LABEL, _entity.getLabel());
		initialValues.put(COLUMN_DATE, _entity.getDate());
		initialValues.put(COLUMN_NB, _entity.getNb());
		initialValues.put(COLUMN_NB2, _entity.getNb2());
		initialValues.put(COLUMN_EVOL, _entity.getEvol());
		initialValues.put(COLUMN_PAST, _entity.getPast());
	}

	private ContentValues getContentValue(){
		return this.initialValues;
	}

	/**
	 * Logs the message and returns -1 on a constraint error; otherwise it returns the parent
	 * insert's result.
	 */
	public long add (StatsMediaIGB _entity){
		this.setContentValue(_entity);
		try{
			return super.insert(TABLE_NAME, this.getContentValue());
		} catch (SQLiteConstraintException ex) {
			Str.Log("Database", ex.getMessage());
			return -1;
		}		
	}

	public void delete (long id){
		super.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * Does nothing for an id of 0 or less, so unsaved entities must go through add.
	 */
	public void update (StatsMediaIGB _entity){
		if (_entity.getId() > 0){
			this.setContentValue(_entity);
			super.update(TABLE_NAME, this.getContentValue(), COLUMN_ID + " = ?", new String[]{String.valueOf(_entity.getId())});
		}
	}

	/**
	 * Returns a blank entity, not null, when no row has this id. Since id is the primary key, at
	 * most one row matches.
	 */
	public StatsMediaIGB getById(int id){
		StatsMediaIGB entity = new StatsMediaIGB();
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID + " = ?", new String[]{String.valueOf(id)}, COLUMN_ID);
		if(cursor != null){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				entity = cursorToEntity(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return entity;
	}

	/**
	 * The drop must run before the create, because CREATE_QUERY's IF NOT EXISTS would otherwise
	 * keep the old table and its rows.
	 */
	public void truncate(){
		super.execSQL(DROP_QUERY);
		super.execSQL(CREATE_QUERY);
	}

	@Override
	protected StatsMediaIGB cursorToEntity(Cursor cursor) {
		StatsMediaIGB e = new StatsMediaIGB();
		e.setId(cursor.getLong(0));
		e.setIdCompte(cursor.getInt(1));
		e.setGraph(cursor.getString(2));
		e.setLabel(cursor.getString(3));
		e.setDate(cursor.getString(4));
		e.setNb(cursor.getDouble(5));
		e.setNb2(cursor.getDouble(6));
		e.setEvol(cursor.getDouble(7));
		e.setPast(cursor.getDouble(8));

		return e;
	}
	
	/**
	 * Delegates with an empty order and limit, which means no ordering and no row cap.
	 */
	public ArrayList<StatsMediaIGB> getByGraphAndCompte (String graph, long id_compte){
		return getByGraphAndCompte(graph, id_compte, "", "");
	}
	
	/**
	 * order and limit must not be null. An empty string becomes null before the query; any other
	 * value is passed through.
	 */
	public ArrayList<StatsMediaIGB> getByGraphAndCompte (String graph, long id_compte, String order, String limit){

		ArrayList<StatsMediaIGB> list = new ArrayList<StatsMediaIGB>();
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ?", new String[]{graph, String.valueOf(id_compte)}, (!order.equals("") ? order : null), (!limit.equals("") ? limit : null));
		if (cursor != null){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()){
				StatsMediaIGB e = cursorToEntity(cursor);
				list.add(e);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Delegates with no ordering and no row cap. The string must equal a stored date value
	 * exactly.
	 */
	public ArrayList<StatsMediaIGB> getByGraphAndCompteAndPeriod (String graph, long id_compte, String date){
		return getByGraphAndCompteAndPeriod(graph, id_compte, date, "", "");
	}
	
	// This table has no period column; the period is matched against the date column.
	public ArrayList<StatsMediaIGB> getByGraphAndCompteAndPeriod (String graph, long id_compte, String date, String order, String limit){

		ArrayList<StatsMediaIGB> list = new ArrayList<StatsMediaIGB>();
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND " + COLUMN_DATE + " = ?", new String[]{graph, String.valueOf(id_compte), date}, (!order.equals("") ? order : null), (!limit.equals("") ? limit : null));
		if (cursor != null){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()){
				StatsMediaIGB e = cursorToEntity(cursor);
				list.add(e);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Clears every row of the account, whatever its graph or date.
	 */
	public void removeCompteData(long id_compte){
		super.delete(TABLE_NAME, COLUMN_ID_COMPTE + "=?", new String[] { String.valueOf(id_compte) });
	}

	/**
	 * Keeps rows whose date is at or above the bound, with the long bound as its decimal string.
	 * The keys are the stored date text, so duplicate dates keep only the last row read, and the
	 * HashMap does not keep the ascending order.
	 */
	public Map<String, StatsMediaIGB> getByGraphAndCompteAndDate(String graph, long id_compte, long date){
		Map<String, StatsMediaIGB> map = new HashMap<String, StatsMediaIGB>();
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND " + COLUMN_DATE + " >= ?", new String[]{graph, String.valueOf(id_compte), String.valueOf(date)}, COLUMN_DATE + " ASC");		
		if (cursor != null){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				StatsMediaIGB e = cursorToEntity(cursor);
				map.put(e.getDate(), e);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return map;
	}

}
