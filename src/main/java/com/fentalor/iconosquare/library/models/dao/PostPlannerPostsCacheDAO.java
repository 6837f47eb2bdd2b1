/*
 * Caches planned posts per account in one SQLite table, one row per post. truncate also adds a
 * unique index on id_ico. Writes rebuild the initialValues field through setContentValue before
 * insert or update, and reads map rows back through cursorToEntity, whose indexes follow
 * allColumns. getEventsForMonth selects an account's rows whose date falls between the first and
 * the last day of a month. getNbEventsForMonth counts that list by draft flag.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.PostPlannerPostsCache;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.List;

public class PostPlannerPostsCacheDAO extends BaseDAO {
	
	public static final String TABLE_NAME = "postplaner_postscache";
	private static final String COLUMN_ID = "id";
	public static final String COLUMN_ID_COMPTE = "id_compte";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_IMG = "img";
	public static final String COLUMN_VIDEO = "video";
	public static final String COLUMN_CAPTION = "caption";
	public static final String COLUMN_ID_ICO = "id_ico";
	public static final String COLUMN_MINIFIED = "minified";
	public static final String COLUMN_IS_DRAFT = "is_draft";
	public static final String COLUMN_AUTOPOST = "autopost";
	
	public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COLUMN_ID_COMPTE + " INTEGER, " +
			COLUMN_TYPE + " TEXT, " +
			COLUMN_DATE + " TEXT, " +
			COLUMN_IMG + " TEXT, " +
			COLUMN_VIDEO + " TEXT, " +
			COLUMN_CAPTION + " TEXT, " +
			COLUMN_ID_ICO + " TEXT, " +
			COLUMN_MINIFIED + " TEXT, " +
			COLUMN_IS_DRAFT + " INTEGER, " +
			COLUMN_AUTOPOST + " TEXT " +
			");";
	
	/**
	 * Makes id_ico unique across the table, so a second row with the same id_ico breaks a
	 * constraint. It has no IF NOT EXISTS, so it has to run when the index is absent, as it does
	 * right after the table is created.
	 */
	public static final String CREATE_QUERY2 = "CREATE UNIQUE INDEX index_id_ico2 ON " + TABLE_NAME + " (" +
			COLUMN_ID_ICO +
			");";
	
	public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
	
	private ContentValues initialValues;
	private Cursor cursor;
	/**
	 * The order matters: cursorToEntity reads positions 0 to 10 in exactly this order.
	 */
	private String[] allColumns = { COLUMN_ID,
			COLUMN_ID_COMPTE, COLUMN_TYPE, COLUMN_DATE, COLUMN_IMG, COLUMN_VIDEO,
			COLUMN_CAPTION, COLUMN_ID_ICO, COLUMN_MINIFIED, COLUMN_IS_DRAFT,
			COLUMN_AUTOPOST };
	
	public PostPlannerPostsCacheDAO(SQLiteDatabase db,
			SQLiteDatabase dbTransac, Context mContext) {
		super(db, dbTransac);
		this.mContext = mContext;
	}
	
	/**
	 * Builds a new ContentValues from the model each time, leaving the id out so the table assigns
	 * it.
	 */
	private void setContentValue(PostPlannerPostsCache model) {
		this.initialValues =  new ContentValues();
		this.initialValues.put(COLUMN_ID_COMPTE, model.getIdCompte());
		this.initialValues.put(COLUMN_TYPE, model.getType());
		this.initialValues.put(COLUMN_DATE, model.getDate());
		this.initialValues.put(COLUMN_IMG, model.getImg());
		this.initialValues.put(COLUMN_VIDEO, model.getVideo());
		this.initialValues.put(COLUMN_CAPTION, model.getCaption());
		this.initialValues.put(COLUMN_ID_ICO, model.getIdIco());
		this.initialValues.put(COLUMN_MINIFIED, model.getMinified());
		this.initialValues.put(COLUMN_IS_DRAFT, model.getIsDraft());
		this.initialValues.put(COLUMN_AUTOPOST, model.getAutopost());
	}
	
	private ContentValues getContentValue() {
		return this.initialValues;
	}
	
	/**
	 * Returns the inserted id, or -1 when a SQLiteConstraintException is raised, for example by a
	 * duplicate id_ico; the exception is only logged.
	 */
	public long add(PostPlannerPostsCache model) {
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
	 * Skipped for an id of 0 or less. All columns except the id are overwritten from the model.
	 */
	public void update(PostPlannerPostsCache model) {
		if(model.getId() > 0) {
			setContentValue(model);
			super.update(TABLE_NAME, getContentValue(), COLUMN_ID+ " = ?", new String[] { String.valueOf(model.getId()) });
		}
	}
	
	/**
	 * Returns a freshly constructed model when no row matches; if several rows match, the last one
	 * read wins.
	 */
	public PostPlannerPostsCache getById(int id) {
		PostPlannerPostsCache tmp = new PostPlannerPostsCache();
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
	 * Dropping the table also drops index_id_ico2, so CREATE_QUERY2 must run after CREATE_QUERY to
	 * restore the unique index on the new table.
	 */
	public void truncate() {
		super.execSQL(DROP_QUERY);
		super.execSQL(CREATE_QUERY);
		super.execSQL(CREATE_QUERY2);
	}

	
	@Override
	protected PostPlannerPostsCache cursorToEntity(Cursor cursor) {
		PostPlannerPostsCache tmp = new PostPlannerPostsCache();
		tmp.setId(cursor.getLong(0));
		tmp.setIdCompte(cursor.getLong(1));
		tmp.setType(cursor.getString(2));
		tmp.setDate(cursor.getString(3));
		tmp.setImg(cursor.getString(4));
		tmp.setVideo(cursor.getString(5));
		tmp.setCaption(cursor.getString(6));
		tmp.setIdIco(cursor.getString(7));
		tmp.setMinified(cursor.getString(8));
		// is_draft is kept as an integer flag and read back with getInt.
		tmp.setIsDraft(cursor.getInt(9));
		tmp.setAutopost(cursor.getString(10));
		return tmp;
	}
	
	/**
	 * The bounds are timestamps. The lower one comes from year+month+"01" parsed as yyyyMMdd, so
	 * month must have two digits to fill the pattern. The upper one is the timestamp of the
	 * month's last day. Both ends are inclusive, rows come back sorted by date ascending, and an
	 * empty list is returned when nothing matches.
	 */
	public List<PostPlannerPostsCache> getEventsForMonth(String year, String month, String idCompte, Context mContext) {
		List<PostPlannerPostsCache> tmpList = new ArrayList<PostPlannerPostsCache>();
		cursor =  super.query(TABLE_NAME, allColumns, COLUMN_DATE+" >= ? " +
				" AND "+COLUMN_DATE+" <= ? " +
				" AND "+COLUMN_ID_COMPTE+"= ? ",
				new String[]{
					String.valueOf(
						Date.convertStringDateToTimestamp(year+month+"01","yyyyMMdd",mContext)
					),
					String.valueOf(
						Date.getTimestampForLastDayOfMonth(year, month ,mContext)
					),
					idCompte
				}, COLUMN_DATE+" ASC");
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				tmpList.add(cursorToEntity(cursor));
				cursor.moveToNext();
			}

			cursor.close();
		}
		
		return tmpList;
	}
	
	
	/**
	 * Counts the month's published rows (not drafts) when published is true, its drafts otherwise.
	 * Returns 0 when the month has no rows.
	 */
	public long getNbEventsForMonth(String year, String month, String idCompte, Context mContext, boolean published) {
		long nbEvents =0;
		List<PostPlannerPostsCache> tmpList = this.getEventsForMonth(year, month, idCompte, mContext);
		if(tmpList.size() > 0) {
			for(PostPlannerPostsCache model : tmpList) {
				// Worked case: with published true, a row whose isDraft is false gives false !=
				// true, so it is counted. With published false, only rows with isDraft true pass.
				if(model.isDraft() != published) {
					nbEvents++;
				}
			}
		}
		
		return nbEvents;
	}
	
	/**
	 * A null idIco is turned by String.valueOf into the text "null". While the unique index exists
	 * at most one row matches, and a freshly constructed model is returned when none does.
	 */
	public PostPlannerPostsCache getByIdIco(String idIco) {
		PostPlannerPostsCache tmp = new PostPlannerPostsCache();
		cursor =  super.query(TABLE_NAME, allColumns, COLUMN_ID_ICO+ " = ? ", new String[]{ String.valueOf(idIco) }, COLUMN_ID);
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
	
}
