/*
 * Persists cached media entries in an SQLite table with an auto-increment id, converting
 * CacheMedia objects to rows and back. Writes build the shared initialValues field in
 * setContentValue before getContentValue passes it to the BaseDAO call; reads map rows through
 * cursorToEntity by their position in allColumns. removeCacheForCompte ties this table to the
 * stats data, using a stats entry for an account to pick which cache row to delete.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.CacheMedia;
import com.fentalor.iconosquare.library.models.base.StatsMedia;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;

public class CacheMediaDAO extends BaseDAO {
	
	public static final String TABLE_NAME = "cache_media";
	
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_ID_MEDIA = "id_media";
	private static final String COLUMN_PHOTO = "photo";
	private static final String COLUMN_L = "l";
	private static final String COLUMN_C = "c";
	private static final String COLUMN_URL = "url";
	private static final String COLUMN_CREATED = "created";
	
	public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COLUMN_ID_MEDIA + " TEXT, " +
			COLUMN_PHOTO + " TEXT, " +
			COLUMN_L + " INTEGER, " +
			COLUMN_C + " INTEGER, " +
			COLUMN_URL + " TEXT, " +
			COLUMN_CREATED + " TEXT " +
			");";
	
	public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
	
	private String[] allColumns = { 
			COLUMN_ID,
			COLUMN_ID_MEDIA,
			COLUMN_PHOTO,
			COLUMN_L,
			COLUMN_C,
			COLUMN_URL,
			COLUMN_CREATED
		};
	
	private ContentValues initialValues;
	private Cursor cursor;
	
	public CacheMediaDAO(SQLiteDatabase db_r, SQLiteDatabase db_w,
			Context context) {
		super(db_r, db_w);
		mContext = context;
	}
	
	// ##### trt #####
	private void setContentValue(CacheMedia instance) {
		// id is left out so SQLite's AUTOINCREMENT assigns it on insert and an update never
		// rewrites it.
		initialValues = new ContentValues();
		initialValues.put(COLUMN_ID_MEDIA, instance.getIdMedia());
		initialValues.put(COLUMN_PHOTO, instance.getPhoto());
		initialValues.put(COLUMN_L, instance.getL());
		initialValues.put(COLUMN_C, instance.getC());
		initialValues.put(COLUMN_URL, instance.getUrl());
		initialValues.put(COLUMN_CREATED, instance.getCreated());
	}
	
	private ContentValues getContentValue() {
		return initialValues;
	}
	
	@Override
	protected CacheMedia cursorToEntity(Cursor cursor) {
		CacheMedia instance = new CacheMedia();
		instance.setId(cursor.getLong(0));
		instance.setIdMedia(cursor.getString(1));
		instance.setPhoto(cursor.getString(2));
		instance.setL(cursor.getLong(3));
		instance.setC(cursor.getLong(4));
		instance.setUrl(cursor.getString(5));
		instance.setCreated(cursor.getString(6));
		return instance;
	}
	
	// ##### act #####
	public long add(CacheMedia instance) {
		long insertId = -1;
		setContentValue(instance);
		try {
			insertId = super.insert(TABLE_NAME, getContentValue());
		} catch (SQLiteConstraintException e) {
			Str.Log("Database", e.getMessage());
		}
		return insertId;
	}
	
	public void delete(long id) {
		super.delete(TABLE_NAME, 
				COLUMN_ID + " = ?", new String[] {String.valueOf(id)});
	}
	
	public void update(CacheMedia instance) {
		// AUTOINCREMENT ids start at 1, so an id of 0 or below cannot match a stored row and the
		// update is skipped.
		if (instance.getId() > 0) {
			setContentValue(instance);
			super.update(TABLE_NAME, 
					getContentValue(), COLUMN_ID + " = ?", new String[] {String.valueOf(instance.getId())});
		}
	}
	
	public CacheMedia getById(int id) {
		CacheMedia instance = new CacheMedia();
		cursor = super.query(TABLE_NAME, allColumns, 
				COLUMN_ID + " = ?", new String[] {String.valueOf(id)}, COLUMN_ID);
		if (cursor != null) {
			cursor.moveToFirst();
			// id is the primary key, so at most one row is mapped; with none, the empty CacheMedia
			// created above is returned.
			while (!cursor.isAfterLast()) {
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
	
	public void removeCacheForCompte(long idCompte){
		StatsMediaDAO statsMediaDAO = IconosquareApplication.from(mContext).getDatabase().getStatsMediaDAO();
		// Asks StatsMediaDAO for the account's "post_history" / "last_media" stats entries,
		// passing "" and "1" as the last two arguments.
		ArrayList<StatsMedia> statsMedia = statsMediaDAO.getByGraphAndTypeAndCompte("post_history", "last_media", idCompte, "", "1");
		if(statsMedia!=null && statsMedia.size()>0){
			// Only the first entry is used: its subtype string is taken as the cache row id, so a
			// subtype of "42" deletes the row with id 42; nothing is deleted when the lookup
			// returns null or an empty list.
			super.delete(TABLE_NAME, 
					COLUMN_ID + " = ?", new String[] {statsMedia.get(0).getSubtype()});
		}
	}
	
}
