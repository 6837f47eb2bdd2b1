/*
 * Exposes a readable and a writable SQLiteDatabase, the two handles BaseDAO's constructor takes.
 */
package com.fentalor.iconosquare.library.database;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseProvider {
	SQLiteDatabase getHelperReadableDatabase();
	SQLiteDatabase getHelperWritableDatabase();
}
