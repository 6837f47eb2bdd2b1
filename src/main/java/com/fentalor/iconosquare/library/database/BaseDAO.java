/*
 * Abstract base for data-access objects that wraps two SQLite handles: deletes, inserts, updates
 * and execSQL go to the write handle, and queries go to the read handle. Subclasses supply
 * cursorToEntity to map a cursor row to an entity. Two query overloads catch schema errors. A
 * missing table, or in the five-argument form a missing column, logs the user out through
 * User.logout and returns null instead of a cursor. Any other SQLiteException is rethrown. The
 * constructor leaves mContext unset, so it must be assigned before a query reaches those catch
 * paths.
 */
package com.fentalor.iconosquare.library.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.User;

public abstract class BaseDAO {
	public static int LIMIT_INSERT = 500;
	protected Context mContext;
	public SQLiteDatabase mDbWrite;
	public SQLiteDatabase mDbRead;

	protected abstract <T> T cursorToEntity(Cursor cursor);

	public int delete(String table, String whereClause, String[] whereArgs) {
		return mDbWrite.delete(table, whereClause, whereArgs);
	}

	public long insert(String table, ContentValues values) {
		// With a null nullColumnHack, an empty ContentValues makes SQLite reject the insert, and
		// insert then returns -1.
		return mDbWrite.insert(table, null, values);
	}

	public BaseDAO(SQLiteDatabase mDbRead, SQLiteDatabase mDbWrite) {
		this.mDbRead = mDbRead;
		this.mDbWrite = mDbWrite;
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		Cursor res = null;

		try {
			res = mDbRead.query(table, columns, selection, selectionArgs, null, null, orderBy);
		} catch (SQLiteException e) {
			// Only these two message fragments lead to a logout, and only when no logout is
			// already requested, so repeated failing queries trigger a single logout; the method
			// then returns null.
			if (e.getMessage().contains("no such table") || e.getMessage().contains("no such column")) {
				if (!IconosquareApplication.from(mContext).logOutRequested)
					User.logout(mContext);
			} else
				throw(e);
		}

		return res;
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String setLimit) {
		Cursor res = null;

		try {
			res = mDbRead.query(table, columns, selection, selectionArgs, null, null, orderBy, setLimit);
		} catch (SQLiteException e) {
			// This overload checks only for a missing table, and it casts mContext to Activity
			// before logging out.
			if (e.getMessage().contains("no such table"))
				User.logout((Activity)mContext);
			else
				throw(e);
		}

		return res;
	}

	/**
	 * No schema-error handling here: any SQLiteException reaches the caller.
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		return mDbRead.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return mDbWrite.update(table, values, whereClause, whereArgs);
	}

	public Cursor rawQuery(String query, String[] selectionArgs) {
		return mDbRead.rawQuery(query, selectionArgs);
	}
	public void execSQL(String sql) {
		mDbWrite.execSQL(sql);
	}
}
