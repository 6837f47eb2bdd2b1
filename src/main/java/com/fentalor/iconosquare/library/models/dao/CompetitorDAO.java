/*
 * Stores competitor records tied to an account (id_compte) in an SQLite table with an
 * auto-increment id, converting Competitor objects to rows and back. Inserts and updates go
 * through the shared initialValues field, filled by setContentValue just before getContentValue
 * hands it to the BaseDAO call. Lookups by id, by id_ico or by account all order by id and map
 * rows through cursorToEntity, whose indexes must stay in step with allColumns; the list queries
 * return an empty list rather than null.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;

public class CompetitorDAO extends BaseDAO {
	
	public static final String TABLE_NAME = "competitor";
	
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ID_COMPTE = "id_compte";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_AVATAR = "avatar";
	public static final String COLUMN_ID_ICO = "id_ico";
	public static final String COLUMN_NB_FR = "nb_fr";
	public static final String COLUMN_ID_IG = "id_ig";
	public static final String COLUMN_CREATED_TIME = "created_time";
	public static final String COLUMN_LAST_UPDATE = "last_update";
	
	public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COLUMN_ID_COMPTE + " INTEGER, " +
			COLUMN_NAME + " TEXT, " +
			COLUMN_AVATAR + " TEXT, " +
			COLUMN_ID_ICO + " INTEGER, " +
			COLUMN_NB_FR + " INTEGER, " +
			COLUMN_ID_IG + " TEXT, " +
			COLUMN_CREATED_TIME + " INTEGER, " +
			COLUMN_LAST_UPDATE + " INTEGER " +
			");";
	
	public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
	
	/**
	 * cursorToEntity reads columns by position, so adding or reordering a name here needs the
	 * matching index change there.
	 */
	private String[] allColumns = { 
			COLUMN_ID,
			COLUMN_ID_COMPTE,
			COLUMN_NAME,
			COLUMN_AVATAR,
			COLUMN_ID_ICO,
			COLUMN_NB_FR,
			COLUMN_ID_IG,
			COLUMN_CREATED_TIME,
			COLUMN_LAST_UPDATE
		};
	
	private ContentValues initialValues;
	private Cursor cursor;
	
	public CompetitorDAO(SQLiteDatabase db_r, SQLiteDatabase db_w,
			Context context) {
		super(db_r, db_w);
		mContext = context;
	}
	
	// ##### trt #####
	private void setContentValue(Competitor instance) {
		// id is omitted so SQLite assigns it on insert and updates never change it.
		initialValues = new ContentValues();
		initialValues.put(COLUMN_ID_COMPTE, instance.getIdCompte());
		initialValues.put(COLUMN_NAME, instance.getName());
		initialValues.put(COLUMN_AVATAR, instance.getAvatar());
		initialValues.put(COLUMN_ID_ICO, instance.getIdIco());
		initialValues.put(COLUMN_NB_FR, instance.getNbFr());
		initialValues.put(COLUMN_ID_IG, instance.getIdIg());
		initialValues.put(COLUMN_CREATED_TIME, instance.getCreatedTime());
		initialValues.put(COLUMN_LAST_UPDATE, instance.getLastUpdate());
	}
	
	private ContentValues getContentValue() {
		return initialValues;
	}
	
	@Override
	protected Competitor cursorToEntity(Cursor cursor) {
		Competitor instance = new Competitor();
		instance.setId(cursor.getLong(0));
		instance.setIdCompte(cursor.getLong(1));
		instance.setName(cursor.getString(2));
		instance.setAvatar(cursor.getString(3));
		instance.setIdIco(cursor.getLong(4));
		instance.setNbFr(cursor.getLong(5));
		instance.setIdIg(cursor.getString(6));
		instance.setCreatedTime(cursor.getLong(7));
		instance.setLastUpdate(cursor.getLong(8));
		return instance;
	}
	
	// ##### act #####
	public long add(Competitor instance) {
		// Returns the new row id, or -1 after a constraint failure, which is logged rather than
		// thrown.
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
	
	public void update(Competitor instance) {
		// AUTOINCREMENT ids start at 1, so an id of 0 or below cannot match a row and nothing is
		// written.
		if (instance.getId() > 0) {
			setContentValue(instance);
			super.update(TABLE_NAME, 
					getContentValue(), COLUMN_ID + " = ?", new String[] {String.valueOf(instance.getId())});
		}
	}
	
	public Competitor getById(long id) {
		Competitor instance = new Competitor();
		cursor = super.query(TABLE_NAME, allColumns, 
				COLUMN_ID + " = ?", new String[] {String.valueOf(id)}, COLUMN_ID);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				instance = cursorToEntity(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return instance;
	}
	
	public Competitor getByIdIco(long idIco) {
		Competitor instance = new Competitor();
		cursor = super.query(TABLE_NAME, allColumns, 
				COLUMN_ID_ICO + " = ?", new String[] {String.valueOf(idIco)}, COLUMN_ID);
		// id_ico has no unique constraint, so several rows may match; ordering by id and keeping
		// the last mapped row returns the one with the highest id, e.g. ids 3 and 7 yield 7. With
		// no match the empty Competitor is returned.
		if (cursor != null) {
			cursor.moveToFirst();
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
	
	public void removeDataForCompte(long id_compte) {
		// Deletes every competitor of the account in one statement.
		super.delete(TABLE_NAME, 
				COLUMN_ID_COMPTE + " = ?", new String[] {String.valueOf(id_compte)});
	}
	
	public ArrayList<Competitor> getByIdCompte(long id_compte) {
		ArrayList<Competitor> ary = new ArrayList<Competitor>();
		cursor = super.query(TABLE_NAME, allColumns, 
				COLUMN_ID_COMPTE + " = ?", new String[] {String.valueOf(id_compte)}, COLUMN_ID);
		if (cursor != null) {
			cursor.moveToFirst();
			// One Competitor per matching row, in ascending id order.
			while (!cursor.isAfterLast()) {
				ary.add(cursorToEntity(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return ary;
	}
	
	public ArrayList<Competitor> getAll() {
		ArrayList<Competitor> ary = new ArrayList<Competitor>();
		cursor = super.query(TABLE_NAME, allColumns, 
				"", new String[] {}, 
				COLUMN_ID);
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				// The count check guards the do-while, which would otherwise map a row from an
				// empty cursor; the finally block closes the cursor even if mapping throws.
				if (this.cursor.getCount() > 0) {
					do {
						ary.add(cursorToEntity(cursor));
					} while (cursor.moveToNext());
				}
			} catch (NullPointerException e) {
			} finally {
				cursor.close();
			}
		}
		return ary;
	}
	
}
