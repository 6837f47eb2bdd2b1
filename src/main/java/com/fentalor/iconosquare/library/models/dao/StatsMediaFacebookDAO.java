/*
 * Stores and reads per-account statistic rows in one SQLite table, using the write and read
 * handles passed to the BaseDAO parent. Each write first calls setContentValue, which fills the
 * shared initialValues field, and then passes that field to the parent's insert or update. Each
 * read stores its Cursor in the shared cursor field, turns every row into an entity with
 * cursorToEntity, and closes the cursor. Lookups filter by graph and account, and can add a
 * period, a label or a lower date bound.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.StatsMediaFacebook;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatsMediaFacebookDAO extends BaseDAO{

	public static final String TABLE_NAME = "statsmedia_facebook";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ID_COMPTE = "id_compte";
	public static final String COLUMN_GRAPH = "graph";
	public static final String COLUMN_LABEL = "label";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_PERIOD = "period";
	public static final String COLUMN_NB1 = "nb1";
	public static final String COLUMN_NB2 = "nb2";
	public static final String COLUMN_NB3 = "nb3";

	/**
	 * SQLite assigns the id column on insert. No ContentValues built here includes it, so callers
	 * never choose it and update never changes it.
	 */
	public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COLUMN_ID_COMPTE + " INTEGER, " +
			COLUMN_GRAPH + " TEXT, " +
			COLUMN_LABEL + " TEXT, " +
			COLUMN_DATE + " TEXT, " +
			COLUMN_PERIOD + " TEXT, " +
			COLUMN_NB1 + " INTEGER, " +
			COLUMN_NB2 + " INTEGER, " +
			COLUMN_NB3 + " INTEGER " +
			");";
	
	/**
	 * Used by truncate, which runs it before recreating the table.
	 */
	public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

	/**
	 * This order fixes the positions cursorToEntity reads, from 0 for id to 8 for nb3. Inserting
	 * or moving an entry shifts every later index.
	 */
	public String[] allColumns = { 
			COLUMN_ID,
			COLUMN_ID_COMPTE,
			COLUMN_GRAPH,
			COLUMN_LABEL,
			COLUMN_DATE,
			COLUMN_PERIOD,
			COLUMN_NB1,
			COLUMN_NB2,
			COLUMN_NB3
			};


	/**
	 * Shared by all reads. It holds the latest query's cursor, which each read closes before
	 * returning.
	 */
	private Cursor cursor;
	/**
	 * Rebuilt by every setContentValue call and returned by getContentValue, so a write sends the
	 * values of the entity set most recently.
	 */
	private ContentValues initialValues;


	/**
	 * mContext is inherited from BaseDAO, and db and dbr go straight to the parent constructor.
	 */
	public StatsMediaFacebookDAO (SQLiteDatabase db, SQLiteDatabase dbr, Context context){
		super(db, dbr);
		this.mContext = context;
	}

	/**
	 * A new ContentValues is made on each call, so no column from an earlier entity carries over
	 * into the next write.
	 */
	private void setContentValue(StatsMediaFacebook _entity){
		initialValues = new ContentValues();
		initialValues.put(COLUMN_ID_COMPTE, _entity.getIdCompte());
		initialValues.put(COLUMN_GRAPH, _entity.getGraph());
		initialValues.put(COLUMN_LABEL, _entity.getLabel());
		initialValues.put(COLUMN_DATE, _entity.getDate());
		initialValues.put(COLUMN_PERIOD, _entity.getPeriod());
		initialValues.put(COLUMN_NB1, _entity.getNb1());
		initialValues.put(COLUMN_NB2, _entity.getNb2());
		initialValues.put(COLUMN_NB3, _entity.getNb3());
	}

	private ContentValues getContentValue(){
		return this.initialValues;
	}

	/**
	 * Returns the parent insert's result. If SQLite rejects the row with a constraint error, it
	 * logs the message and returns -1; other exceptions propagate.
	 */
	public long add (StatsMediaFacebook _entity){
		this.setContentValue(_entity);
		try{
			return super.insert(TABLE_NAME, this.getContentValue());
		} catch (SQLiteConstraintException ex) {
			Str.Log("Database", ex.getMessage());
			return -1;
		}		
	}

	/**
	 * Removes the row whose primary key matches. An unknown id deletes nothing.
	 */
	public void delete (long id){
		super.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * An entity with id 0 or below, such as one never inserted, is skipped without error, so new
	 * rows must go through add.
	 */
	public void update (StatsMediaFacebook _entity){
		if (_entity.getId() > 0){
			this.setContentValue(_entity);
			super.update(TABLE_NAME, this.getContentValue(), COLUMN_ID + " = ?", new String[]{String.valueOf(_entity.getId())});
		}
	}

	/**
	 * Starts from a blank entity, so a missing id returns that empty object rather than null.
	 * Because id is the primary key, at most one row matches and the loop keeps it.
	 */
	public StatsMediaFacebook getById(int id){
		StatsMediaFacebook entity = new StatsMediaFacebook();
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
	 * The drop must come first. CREATE_QUERY uses IF NOT EXISTS and would do nothing on the
	 * existing table, leaving its rows in place.
	 */
	public void truncate(){
		super.execSQL(DROP_QUERY);
		super.execSQL(CREATE_QUERY);
	}

	@Override
	protected StatsMediaFacebook cursorToEntity(Cursor cursor) {
		StatsMediaFacebook e = new StatsMediaFacebook();
		e.setId(cursor.getLong(0));
		e.setIdCompte(cursor.getInt(1));
		e.setGraph(cursor.getString(2));
		e.setLabel(cursor.getString(3));
		e.setDate(cursor.getString(4));
		e.setPeriod(cursor.getString(5));
		e.setNb1(cursor.getDouble(6));
		e.setNb2(cursor.getDouble(7));
		e.setNb3(cursor.getDouble(8));

		return e;
	}
	
	/**
	 * An empty order and limit mean no ordering and no row cap.
	 */
	public ArrayList<StatsMediaFacebook> getByGraphAndCompte (String graph, long id_compte){
		return getByGraphAndCompte(graph, id_compte, "", "");
	}
	
	/**
	 * order and limit must not be null, because equals is called on them. An empty string becomes
	 * null before the query, and a non-empty value such as "date DESC" or "10" is passed through
	 * unchanged.
	 */
	public ArrayList<StatsMediaFacebook> getByGraphAndCompte (String graph, long id_compte, String order, String limit){

		ArrayList<StatsMediaFacebook> list = new ArrayList<StatsMediaFacebook>();
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ?", new String[]{graph, String.valueOf(id_compte)}, (!order.equals("") ? order : null), (!limit.equals("") ? limit : null));
		if (cursor != null){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()){
				StatsMediaFacebook e = cursorToEntity(cursor);
				list.add(e);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	public ArrayList<StatsMediaFacebook> getByGraphAndCompteAndPeriod (String graph, long id_compte, String period){
		return getByGraphAndCompteAndPeriod(graph, id_compte, period, "", "");
	}
	
	public ArrayList<StatsMediaFacebook> getByGraphAndCompteAndPeriod (String graph, long id_compte, String period, String order, String limit){

		ArrayList<StatsMediaFacebook> list = new ArrayList<StatsMediaFacebook>();
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND " + COLUMN_PERIOD + " = ?", new String[]{graph, String.valueOf(id_compte), period}, (!order.equals("") ? order : null), (!limit.equals("") ? limit : null));
		if (cursor != null){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()){
				StatsMediaFacebook e = cursorToEntity(cursor);
				list.add(e);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Deletes every row of the account across all graphs, periods and labels.
	 */
	public void removeCompteData(long id_compte){
		super.delete(TABLE_NAME, COLUMN_ID_COMPTE + "=?", new String[] { String.valueOf(id_compte) });
	}

	/**
	 * Keeps rows whose date is at or above the bound, with the long bound as its decimal string.
	 * The map is keyed by the stored date text, so rows that share a date keep only the one read
	 * last. The HashMap also drops the ascending order the query asks for.
	 */
	public Map<String, StatsMediaFacebook> getByGraphAndCompteAndDate(String graph, long id_compte, long date){
		Map<String, StatsMediaFacebook> map = new HashMap<String, StatsMediaFacebook>();
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND " + COLUMN_DATE + " >= ?", new String[]{graph, String.valueOf(id_compte), String.valueOf(date)}, COLUMN_DATE + " ASC");		
		if (cursor != null){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				StatsMediaFacebook e = cursorToEntity(cursor);
				map.put(e.getDate(), e);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return map;
	}
	
	/**
	 * Uses the same filter as getByGraphAndCompteAndPeriod plus an exact label match. The
	 * ternaries are written inverted but still turn an empty order or limit into null.
	 */
	public ArrayList<StatsMediaFacebook> getByGraphAndCompteAndPeriodAndLabel (String graph, long id_compte, String period, String label, String order, String limit){

		ArrayList<StatsMediaFacebook> list = new ArrayList<StatsMediaFacebook>();
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND " + COLUMN_PERIOD + " = ? AND " + COLUMN_LABEL + " = ?", new String[]{graph, String.valueOf(id_compte), period, label}, (order.equals("") ? null : order), (limit.equals("") ? null : limit));
		if (cursor != null){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()){
				StatsMediaFacebook e = cursorToEntity(cursor);
				list.add(e);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Filters on label instead of period. order and limit follow the same empty-means-none rule
	 * and must not be null.
	 */
	public ArrayList<StatsMediaFacebook> getByGraphAndCompteAndLabel (String graph, long id_compte, String label, String order, String limit){

		ArrayList<StatsMediaFacebook> list = new ArrayList<StatsMediaFacebook>();
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND " + COLUMN_LABEL + " = ?", new String[]{graph, String.valueOf(id_compte), label}, (!order.equals("") ? order : null), (!limit.equals("") ? limit : null));
		if (cursor != null){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()){
				StatsMediaFacebook e = cursorToEntity(cursor);
				list.add(e);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

}
