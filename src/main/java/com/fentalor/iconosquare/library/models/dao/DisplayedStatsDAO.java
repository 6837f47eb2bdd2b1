/*
 * Keeps rows of page, key, text, tab and group number in an SQLite table and maps them to
 * DisplayedStats objects, through BaseDAO's insert, update, delete, query and execSQL helpers.
 * Writes fill the shared initialValues field through setContentValue. Reads go through
 * cursorToEntity, which reads columns by position in allColumns order. Lookups filter by id, key
 * or group number and return empty lists, a blank entity or an empty string when nothing matches.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.DisplayedStats;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;

public class DisplayedStatsDAO extends BaseDAO
{
	
	// Database fields
	private Cursor cursor;
	private ContentValues initialValues;
	/**
	 * Positions here are the indexes cursorToEntity reads; getTextFromKey requests only the text
	 * column, so it reads index 0 instead.
	 */
	private String[] allColumns = { COLUMN_ID, COLUMN_PAGE, COLUMN_KEY, COLUMN_TEXT, COLUMN_TAB, COLUMN_GROUPNUM };

	// Table INFORMATIONS
	public static final String TABLE_NAME = "displayedstats";
	
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_PAGE = "page";
	private static final String COLUMN_KEY = "key";
	private static final String COLUMN_TEXT = "text";
	private static final String COLUMN_TAB = "tab";
	private static final String COLUMN_GROUPNUM = "group_num";

	// Database creation sql statement
	public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PAGE + " TEXT, " + COLUMN_KEY + " TEXT, "
			+ COLUMN_TEXT + " TEXT, " + COLUMN_TAB + " TEXT, " + COLUMN_GROUPNUM + " INTEGER );";

	public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

	
	/*
	 * *
	 * FONCTIONS AUTOMATIQUES
	 * */

	public DisplayedStatsDAO(SQLiteDatabase writableDatabase, SQLiteDatabase readableDatabase, Context context)
	{
		super(writableDatabase, readableDatabase);
		mContext = context;
	}
		
	/**
	 * id is left out, so inserts take an autoincremented id and updates keep the row's id.
	 */
	private void setContentValue(DisplayedStats entity)
	{
		initialValues = new ContentValues();
		initialValues.put(COLUMN_PAGE, entity.getPage());
		initialValues.put(COLUMN_KEY, entity.getKey());
		initialValues.put(COLUMN_TEXT, entity.getText());
		initialValues.put(COLUMN_TAB, entity.getTab());
		initialValues.put(COLUMN_GROUPNUM, entity.getGroupNum());
	}

	private ContentValues getContentValue()
	{
		return initialValues;
	}
	
	/**
	 * Returns the new row id, or -1 if super.insert throws SQLiteConstraintException, which is
	 * only logged.
	 */
	public long add(DisplayedStats entity)
	{
		setContentValue(entity);
		long result = -1;
		try
		{
			result = super.insert(TABLE_NAME, getContentValue());
		}
		catch (SQLiteConstraintException e)
		{
			Str.Log("Database", e.getMessage());
		}
		return result;
	}

	public void delete(long id)
	{
		String value = String.valueOf(id);
		super.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[] { value });
	}

	/**
	 * Skipped silently when id is 0 or negative.
	 */
	public void update(DisplayedStats entity)
	{
		if (entity.getId() > 0)
		{
			setContentValue(entity);
			super.update(TABLE_NAME, getContentValue(), COLUMN_ID + " = ?", new String[] { String.valueOf(entity.getId()) });
		}
	}

	/**
	 * Returns a blank DisplayedStats when no row has that id; id is the primary key, so at most
	 * one row matches.
	 */
	public DisplayedStats getById(int id)
	{
		DisplayedStats entity = new DisplayedStats();
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID + " = ?", new String[] { String.valueOf(id) }, COLUMN_ID);
		if (cursor != null)
		{
			cursor.moveToFirst();

			while (!cursor.isAfterLast())
			{
				entity = cursorToEntity(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return entity;
	}
	
	/**
	 * Drops and recreates the table, which deletes every row.
	 */
	public void truncate()
	{
		super.execSQL(DROP_QUERY);
		super.execSQL(CREATE_QUERY);
	}
	
	@Override
	protected DisplayedStats cursorToEntity(Cursor cursor)
	{
		// Unlike the Compte mapping there is no catch, so a read from an empty or exhausted cursor
		// throws to the caller; the loops below call it only while the cursor is not past the last
		// row.
		DisplayedStats displayedStats = new DisplayedStats();
		displayedStats.setId(cursor.getInt(0)); // 0 - ID
		displayedStats.setPage(cursor.getString(1)); // 1 - page
		displayedStats.setKey(cursor.getString(2)); // 2 - key
		displayedStats.setText(cursor.getString(3)); // 3 - text
		displayedStats.setTab(cursor.getString(4)); // 4 - tab
		displayedStats.setGroupNum(cursor.getInt(5)); // 5 - group_num
		return displayedStats;
	}
	
	/*
	 * *
	 * FONCTIONS PERSONNALISEES
	 * */

	public ArrayList<DisplayedStats> getByKeys(String keys) {
		ArrayList<DisplayedStats> list = new ArrayList<DisplayedStats>();
		// keys is bound as one value inside IN, so the rows returned are those whose key equals
		// the whole keys string, ordered by id.
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_KEY + " IN (?)", new String[] { keys }, COLUMN_ID);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(cursorToEntity(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	public ArrayList<DisplayedStats> getByGroup(String keys) {
		ArrayList<DisplayedStats> list = new ArrayList<DisplayedStats>();
		// The group number arrives as a string and is bound against the INTEGER group_num column,
		// for example "2" for group 2.
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_GROUPNUM + " = ?", new String[] { keys }, COLUMN_ID);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(cursorToEntity(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	public String getTextFromKey(String key) {
		// Requests only the text column and limits the result to the row with the lowest id.
		// Returns "" when the key is absent, and null if that row's text is NULL.
		cursor = super.query(TABLE_NAME, new String[] { COLUMN_TEXT }, COLUMN_KEY + " = ?", new String[] { key }, null, null, COLUMN_ID, "1");
		String text = "";
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				text = cursor.getString(0);
			}
			cursor.close();
		}
		return text;
	}

}
