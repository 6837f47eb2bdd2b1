/*
 * Stores, per account and month, a numeric update time kept as text, in one SQLite table reached
 * through the BaseDAO helpers. Writes go through setContentValue, which rebuilds the initialValues
 * field that add and update then hand to the insert or update call. Reads turn each cursor row
 * into a model through cursorToEntity, whose column indexes follow the allColumns order.
 * getTimestampForMonth returns that stored time for one account and month, or 0 when there is
 * none, and truncate empties the table by dropping and recreating it.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.PostPlannerMonthsRefresh;
import com.fentalor.iconosquare.library.utils.Str;

public class PostPlannerMonthsRefreshDAO extends BaseDAO {
	
	public static final String TABLE_NAME = "postplaner_monthrefresh";
	private static final String COLUMN_ID = "id";
	public static final String COLUMN_ID_COMPTE = "id_compte";
	public static final String COLUMN_MONTH = "month";
	public static final String COLUMN_UPDATETIME = "update_time";
	
	/**
	 * update_time is a TEXT column, but getTimestampForMonth parses it back with Long.parseLong,
	 * so it must hold a whole number written in decimal.
	 */
	public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COLUMN_ID_COMPTE + " INTEGER, " +
			COLUMN_MONTH + " INTEGER, " +
			COLUMN_UPDATETIME + " TEXT " +
			");";
	
	public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
	
	/**
	 * Rebuilt by setContentValue on every add or update, while getContentValue only returns it, so
	 * it has to be set before each write.
	 */
	private ContentValues initialValues;
	/**
	 * Holds the cursor of the latest query; each read method closes it once it has walked the
	 * rows.
	 */
	private Cursor cursor;
	/**
	 * The order matters: cursorToEntity reads columns by position, 0 to 3, in exactly this order.
	 */
	private String[] allColumns = { COLUMN_ID,
			COLUMN_ID_COMPTE, COLUMN_MONTH, COLUMN_UPDATETIME
			};
	
	public PostPlannerMonthsRefreshDAO(SQLiteDatabase db,
			SQLiteDatabase dbTransac, Context mContext) {
		super(db, dbTransac);
		this.mContext = mContext;
	}
	
	private void setContentValue(PostPlannerMonthsRefresh model) {
		this.initialValues =  new ContentValues();
		this.initialValues.put(COLUMN_ID_COMPTE, model.getIdCompte());
		this.initialValues.put(COLUMN_MONTH, model.getMonth());
		this.initialValues.put(COLUMN_UPDATETIME,  model.getUpdateTime());
	}
	
	private ContentValues getContentValue() {
		return this.initialValues;
	}
	
	/**
	 * Returns the id given back by the insert, or -1 when a SQLiteConstraintException is raised;
	 * that exception is only logged.
	 */
	public long add(PostPlannerMonthsRefresh model) {
		setContentValue(model);
		
		long id = -1;
		try {
			id = super.insert(TABLE_NAME, getContentValue());
		}
		catch (SQLiteConstraintException e) {
			Str.Log("Database", e.getMessage());
		}

		return id;
	}
	
	public void delete(long id) {
		super.delete(TABLE_NAME, COLUMN_ID+ " = ?", new String[] { String.valueOf(id) });
	}
	
	/**
	 * Nothing happens for an id of 0 or less. The id is not among the values, so only account,
	 * month and update time are rewritten.
	 */
	public void update(PostPlannerMonthsRefresh model) {
		if(model.getId() > 0) {
			setContentValue(model);
			super.update(TABLE_NAME, getContentValue(), COLUMN_ID+ " = ?", new String[] { String.valueOf(model.getId()) });
		}
	}
	
	/**
	 * Returns a freshly constructed model when no row matches; if several rows match, the loop
	 * keeps the last one.
	 */
	public PostPlannerMonthsRefresh getById(int id) {
		PostPlannerMonthsRefresh tmp = new PostPlannerMonthsRefresh();
		cursor =  super.query(TABLE_NAME, allColumns, COLUMN_ID+ " = ? ", new String[]{ String.valueOf(id) }, COLUMN_ID);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				tmp = cursorToEntity(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		return tmp;
	}
	
	/**
	 * Dropping and recreating the table removes every row in two statements, and the table exists
	 * again afterwards.
	 */
	public void truncate() {
		super.execSQL(DROP_QUERY);
		super.execSQL(CREATE_QUERY);
	}

	
	/**
	 * Positions 0 to 3 follow allColumns: id, account, month, update time.
	 */
	@Override
	protected PostPlannerMonthsRefresh cursorToEntity(Cursor cursor) {
		PostPlannerMonthsRefresh tmp = new PostPlannerMonthsRefresh();
		tmp.setId(cursor.getLong(0));
		tmp.setIdCompte(cursor.getLong(1));
		tmp.setMonth(cursor.getInt(2));
		tmp.setUpdateTime(cursor.getString(3));
		return tmp;
	}
	
	
	public long getTimestampForMonth(long idCompte, String month) {
		long tmpTimestamp = 0;
		// The month is bound as text against an INTEGER column. The query passes COLUMN_ID and "1"
		// as its last arguments, so at most one row, ordered by id, is read.
		cursor =  super.query(TABLE_NAME, allColumns, COLUMN_ID_COMPTE+ " = ? AND "+ COLUMN_MONTH+ " = ?", new String[]{ String.valueOf(idCompte),month }, COLUMN_ID, "1");
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PostPlannerMonthsRefresh tmpPost = cursorToEntity(cursor);
				// Throws NumberFormatException if the stored update_time is not a whole number.
				// With no matching row this line is never reached and 0 is returned.
				tmpTimestamp = Long.parseLong(tmpPost.getUpdateTime());
				
				cursor.moveToNext();
			}

			cursor.close();
		}
		return tmpTimestamp;
	}
	
}
