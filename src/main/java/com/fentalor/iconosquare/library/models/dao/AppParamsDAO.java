/*
 * Stores named text settings in a two-column SQLite table keyed by name, converting between
 * AppParams objects and rows. Writes go through setContentValue, which fills the shared
 * initialValues field that getContentValue then hands to the BaseDAO insert or update, so the two
 * must run in that order. Reads fill the shared cursor field and map each row with cursorToEntity,
 * whose column indexes follow the allColumns order.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.AppParams;
import com.fentalor.iconosquare.library.utils.Str;

public class AppParamsDAO extends BaseDAO {
	
	public static final String TABLE_NAME = "app_params";
	
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_VALUE = "value";
	
	public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
			COLUMN_NAME + " TEXT PRIMARY KEY, " +
			COLUMN_VALUE + " TEXT" +
			");";
	
	public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
	
	private String[] allColumns = { 
			COLUMN_NAME,
			COLUMN_VALUE
		};
	
	private ContentValues initialValues;
	private Cursor cursor;
	
	public AppParamsDAO(SQLiteDatabase db_r, SQLiteDatabase db_w,
			Context context) {
		super(db_r, db_w);
		mContext = context;
	}
	
	// ##### trt #####
	private void setContentValue(AppParams instance) {
		initialValues = new ContentValues();
		initialValues.put(COLUMN_NAME, instance.getName());
		initialValues.put(COLUMN_VALUE, instance.getValue());
	}
	
	private ContentValues getContentValue() {
		return initialValues;
	}
	
	@Override
	protected AppParams cursorToEntity(Cursor cursor) {
		AppParams instance = new AppParams();
		instance.setName(cursor.getString(0));
		instance.setValue(cursor.getString(1));
		return instance;
	}
	
	// ##### act #####
	public long add(AppParams instance) {
		// Stays -1 when the insert raises a constraint failure, such as a second row with a name
		// already stored (name is the primary key); the message is logged instead of thrown.
		long insertId = -1;
		setContentValue(instance);
		try {
			insertId = super.insert(TABLE_NAME, getContentValue());
		} catch (SQLiteConstraintException e) {
			Str.Log("Database", e.getMessage());
		}
		return insertId;
	}
	
	public void delete(String name) {
		super.delete(TABLE_NAME, 
				COLUMN_NAME + " = ?", new String[] {String.valueOf(name)});
	}
	
	public void update(AppParams instance) {
		// A null or empty name is skipped, since name is the only key the WHERE clause can match
		// on.
		if (instance.getName() != null && !instance.getName().equals("")) {
			setContentValue(instance);
			super.update(TABLE_NAME, 
					getContentValue(), COLUMN_NAME + " = ?", new String[] {String.valueOf(instance.getName())});
		}
	}
	
	// Synchronized: the stats threads and the main thread read through the one cursor field.
	public synchronized AppParams getById(String name) {
		AppParams instance = new AppParams();
		cursor = super.query(TABLE_NAME, allColumns, 
				COLUMN_NAME + " = ?", new String[] {String.valueOf(name)}, COLUMN_NAME);
		if (cursor != null) {
			cursor.moveToFirst();
			try {
				while ( cursor != null
					&&  cursor.getCount() > 0
					&& !cursor.isAfterLast() ) {
					// Name is the primary key, so at most one row matches; with none, the fresh
					// AppParams made above is returned with its fields unset.
					instance = cursorToEntity(cursor);
					cursor.moveToNext();
				}
			} catch (NullPointerException e) {
			}
			cursor.close();
		}
		return instance;
	}
	
	public synchronized AppParams getByNameEndLike(String like, String limit) {
		AppParams instance = new AppParams();
		
		// Appending % makes a prefix match: "stat_" becomes "stat_%". Rows come back ordered by
		// value ascending and capped at limit, and the loop keeps the last one, so limit "3"
		// yields the row with the third-smallest value, or the largest if fewer match; no match
		// gives an empty AppParams.
		String likeReq = like+"%";
		
		cursor = super.query(TABLE_NAME, allColumns, 
				COLUMN_NAME + " LIKE ?", new String[] {String.valueOf(likeReq)}, 
				COLUMN_VALUE+" ASC", limit);
		
		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor != null && !cursor.isAfterLast()) {
				instance = cursorToEntity(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return instance;
	}
	
	public void truncate() {
		super.execSQL(DROP_QUERY);
		super.execSQL(CREATE_QUERY);
	}
	
}
