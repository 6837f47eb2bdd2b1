/*
 * Stores users' accounts in an SQLite table and maps rows to and from Compte objects, through the
 * insert, update, delete, query and execSQL helpers inherited from BaseDAO. Writes go through
 * setContentValue, which fills the shared initialValues field. Reads go through cursorToEntity,
 * which reads columns by position in allColumns order. Single-row lookups return a blank Compte
 * instead of null when nothing matches. The default-account methods first clear is_default on all
 * of a user's accounts, then set it on one. cursor and initialValues are instance fields that each
 * call overwrites, not locals.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.crashlytics.android.Crashlytics;
import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompteDAO extends BaseDAO
{
	
	// Database fields
	private Cursor cursor;
	/**
	 * Buffer filled by setContentValue and handed to insert or update through getContentValue; the
	 * default-flag methods also reuse it and reset it to null when done.
	 */
	private ContentValues initialValues;
	/**
	 * The order here fixes the indexes cursorToEntity reads. name is index 1 and photo index 2,
	 * the reverse of their order in CREATE_QUERY, so this list and cursorToEntity must change
	 * together, not with the table definition.
	 */
	private String[] allColumns = { COLUMN_ID, COLUMN_NAME, COLUMN_PHOTO, COLUMN_ID_ICO, COLUMN_TYPE_ACCOUNT,
			COLUMN_LAST_UPDATE, COLUMN_NB_FOLLOWERS, COLUMN_ID_USER, COLUMN_PLAN, COLUMN_IS_DEFAULT,
			COLUMN_MAX_POSTS, COLUMN_PLAN_VERSION, COLUMN_IS_BUSINESS, COLUMN_IS_TRIAL, COLUMN_BAD_TOKEN,
			COLUMN_CAN_AUTOPOST, COLUMN_BLOCKED_CODE};

	// Table INFORMATIONS
	public static final String TABLE_NAME = "compte";
	
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_PHOTO = "photo";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_ID_ICO = "id_ico"; // ID du compte dans Iconosquare
	public static final String COLUMN_TYPE_ACCOUNT = "type_account";
	public static final String COLUMN_LAST_UPDATE = "last_update";
	public static final String COLUMN_NB_FOLLOWERS = "nb_followers";
	public static final String COLUMN_ID_USER = "id_user";
	public static final String COLUMN_PLAN = "plan";
	public static final String COLUMN_IS_DEFAULT = "is_default";
	public static final String COLUMN_MAX_POSTS = "max_posts";
	public static final String COLUMN_PLAN_VERSION = "plan_version";
	public static final String COLUMN_IS_BUSINESS = "is_business";
	public static final String COLUMN_IS_TRIAL = "is_trial";
	public static final String COLUMN_BAD_TOKEN = "bad_token";
	public static final String COLUMN_CAN_AUTOPOST = "can_autopost";
	public static final String COLUMN_BLOCKED_CODE = "blocked_code";

	// Database creation sql statement
	public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COLUMN_ID +
			" INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PHOTO + " TEXT, " + COLUMN_NAME + " TEXT, " +
			COLUMN_ID_ICO + " INTEGER, " + COLUMN_TYPE_ACCOUNT + " INTEGER, " + COLUMN_LAST_UPDATE +
			" INTEGER, " + COLUMN_NB_FOLLOWERS + " INTEGER, " + COLUMN_ID_USER + " INTEGER, " + COLUMN_PLAN +
			" INTEGER, " + COLUMN_IS_DEFAULT + " INTEGER DEFAULT 0, " +  COLUMN_MAX_POSTS + " INTEGER, " +
			COLUMN_PLAN_VERSION + " TEXT, " + COLUMN_IS_BUSINESS + " INTEGER DEFAULT 0, " + COLUMN_IS_TRIAL +
			" INTEGER DEFAULT 0, " + COLUMN_BAD_TOKEN + " INTEGER DEFAULT 0, " + COLUMN_CAN_AUTOPOST +
			" INTEGER DEFAULT 0, " + COLUMN_BLOCKED_CODE + " INTEGER DEFAULT 0);";

	/**
	 * Unique on id_ico alone, so no two rows may share an id_ico whatever their id_user.
	 */
	public static final String CREATE_QUERY2 = "CREATE UNIQUE INDEX index_id_ico ON " + TABLE_NAME +
			" (" + COLUMN_ID_ICO + ");";

	/**
	 * Composite unique index on (id_user, id_ico); since index_id_ico already makes id_ico unique,
	 * any rows that satisfy that index also satisfy this one.
	 */
	public static final String CREATE_QUERY3 = "CREATE UNIQUE INDEX index_id_user_id_ico ON " + TABLE_NAME +
			" (" + COLUMN_ID_USER + ", " + COLUMN_ID_ICO + ");";

	public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

	
	/*
	 * *
	 * FONCTIONS AUTOMATIQUES
	 * */

	public CompteDAO(SQLiteDatabase writableDatabase, SQLiteDatabase readableDatabase, Context context)
	{
		super(writableDatabase, readableDatabase);
		mContext = context;
	}
		
	/**
	 * Copies every field except id, so inserts get an autoincremented id and updates never change
	 * it. canAutopost is stored as 1 or 0, which matches the == 1 test in cursorToEntity.
	 */
	private void setContentValue(Compte entity)
	{
		initialValues = new ContentValues();
		initialValues.put(COLUMN_PHOTO, entity.getPhoto());
		initialValues.put(COLUMN_NAME, entity.getName());
		initialValues.put(COLUMN_ID_ICO, entity.getIdIco());
		initialValues.put(COLUMN_TYPE_ACCOUNT, entity.getTypeAccount());
		initialValues.put(COLUMN_LAST_UPDATE, entity.getLastUpdate());
		initialValues.put(COLUMN_NB_FOLLOWERS, entity.getNbFollowers());
		initialValues.put(COLUMN_ID_USER, entity.getIdUser());
		initialValues.put(COLUMN_PLAN, entity.getPlan());
		initialValues.put(COLUMN_IS_DEFAULT, entity.getIsDefault());
		initialValues.put(COLUMN_MAX_POSTS, entity.getMaxPosts());
		initialValues.put(COLUMN_PLAN_VERSION, entity.getPlanVersion());
		initialValues.put(COLUMN_IS_BUSINESS, entity.getIsBusiness());
		initialValues.put(COLUMN_IS_TRIAL, entity.getIsTrial());
		initialValues.put(COLUMN_BAD_TOKEN, entity.getBadToken());
		initialValues.put(COLUMN_CAN_AUTOPOST, entity.getCanAutopost() ? 1 : 0);
		initialValues.put(COLUMN_BLOCKED_CODE, entity.getBlockedCode());
	}

	private ContentValues getContentValue()
	{
		return initialValues;
	}
	
	/**
	 * Returns the new row id, or -1 when super.insert throws SQLiteConstraintException, for
	 * example on an id_ico already present under the unique index; the exception is only logged.
	 */
	public long add(Compte entity)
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
	 * An entity whose id is 0 or negative, such as one never inserted, is silently ignored and not
	 * inserted.
	 */
	public void update(Compte entity)
	{
		if (entity.getId() > 0)
		{
			setContentValue(entity);
			super.update(TABLE_NAME, getContentValue(), COLUMN_ID + " = ?", new String[] { String.valueOf(entity.getId()) });
		}
	}

	/**
	 * Returns a new blank Compte when no row has that id; the loop keeps the last row read, but id
	 * is the primary key, so at most one row can match.
	 */
	public Compte getById(long id)
	{
		Compte entity = new Compte();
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
	 * Dropping the table removes its rows and indexes; the table is then recreated. A failure
	 * while creating either unique index is swallowed, so the table can be left without that
	 * index.
	 */
	public void truncate()
	{
		super.execSQL(DROP_QUERY);
		super.execSQL(CREATE_QUERY);
		try
		{
			super.execSQL(CREATE_QUERY2);
			super.execSQL(CREATE_QUERY3);
		}
		catch (Exception e)
		{
		    // Index creation errors are ignored
		}
	}
	
	/**
	 * Reads by position in allColumns order. Any exception, including a read from an empty or
	 * exhausted cursor, makes it return a blank Compte instead of a partly filled one;
	 * findDefaultCompteForUser reaches this path when no row matches.
	 */
	@Override
	protected Compte cursorToEntity(Cursor cursor)
	{
		Compte list = new Compte();
		try
		{
			list.setId(cursor.getLong(0)); // 0 - ID
			list.setName(cursor.getString(1)); // 1 - name
			list.setPhoto(cursor.getString(2)); // 2 - photo
			list.setIdIco(cursor.getLong(3)); // 3 - id ico
			list.setTypeAccount(cursor.getInt(4)); // 4 - typeAccount
			list.setLastUpdate(cursor.getLong(5)); // 5 - last update
			list.setNbFollowers(cursor.getLong(6)); // 6 - nbfollowers
			list.setIdUser(cursor.getLong(7)); // 7 - id_user
			list.setPlan(cursor.getString(8)); // 8 - plan
			list.setIsDefault(cursor.getInt(9)); // 9 - isDefault
			list.setMaxPosts(cursor.getLong(10)); // 10 - maxPosts
			list.setPlanVersion(cursor.getString(11)); // 11 - planVersion
			list.setIsBusiness(cursor.getLong(12)); // 12 - isBusiness
			list.setIsTrial(cursor.getLong(13)); // 13 - isTrial
			list.setBadToken(cursor.getInt(14)); // 14 - badToken
			list.setCanAutopost(cursor.getInt(15) == 1); // 15 - canAutopost
			list.setBlockedCode(cursor.getInt(16)); // 16 - blockedCode
		}
		catch (Exception e)
		{
			list = new Compte();
		}
		return list;
	}
	
	/*
	 * *
	 * FONCTIONS PERSONNALISEES
	 * */

	public Compte getByIdIco(long id) {
		Compte entity = new Compte();
		// A NullPointerException from the query counts as no result and gives a blank Compte. An
		// SQLiteException is recorded in Crashlytics with the id under the "bad id" key and then
		// rethrown to the caller.
		try {
			cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID_ICO + " = ?", new String[]{String.valueOf(id)}, COLUMN_ID);
		}
		catch (NullPointerException e) {
			cursor = null;
		}
		catch (SQLiteException e) {
			cursor = null;
			Crashlytics.setString("bad id", String.valueOf(id));
			throw e;
		}
		if (cursor != null)
		{
			cursor.moveToFirst();

			while (cursor != null && !cursor.isAfterLast())
			{
				entity = cursorToEntity(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return entity;
	}

	public ArrayList<Compte> getAll()
	{
		ArrayList<Compte> liste = new ArrayList<Compte>();
		// An empty selection and argument list are passed, so no filter is added here, and rows
		// come ordered by id.
		cursor = super.query(TABLE_NAME, allColumns, "", new String[] {}, COLUMN_ID);
		if (cursor != null)
		{
			try
			{
				cursor.moveToFirst();
				// The count check is needed because the do-while reads the current row before it
				// moves; on an empty cursor that first read would fail.
				if (cursor.getCount() > 0)
				{
					do
					{
						liste.add(cursorToEntity(cursor));
					} while (cursor.moveToNext());
				}
			}
			catch (NullPointerException e)
			{
				// Do Nothing
			}
			catch (IllegalStateException e2)
			{
				// Do Nothing
			}
			finally
			{
				// Closing in finally releases the cursor even when a NullPointerException or
				// IllegalStateException ends the loop early; in that case the rows read so far are
				// returned.
				cursor.close();
			}
		}
		return liste;
	}
	
	public Compte findDefaultCompteForUser(long id_user)
	{
		Compte entity = new Compte();
		// If several of the user's accounts have is_default = 1, the one with the lowest id is
		// taken.
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID_USER + " = ? AND " + COLUMN_IS_DEFAULT + " = 1", new String[] { String.valueOf(id_user) }, COLUMN_ID);
		if (cursor != null)
		{
			// There is no count check: on an empty result moveToFirst leaves the cursor before the
			// first row, and cursorToEntity falls back to a blank Compte.
			cursor.moveToFirst();
			entity = cursorToEntity(cursor);
			cursor.close();
		}
		return entity;
	}

	/**
	 * Clears is_default on all of the user's accounts, then sets it on id_compte only if that row
	 * belongs to id_user; otherwise the user is left with no default. The same ContentValues is
	 * reused, and the second put replaces 0 with 1.
	 */
	public void setDefaultCompteForUser(long id_user, long id_compte)
	{
		initialValues = new ContentValues();
		initialValues.put(COLUMN_IS_DEFAULT, 0);
		super.update(TABLE_NAME, initialValues, COLUMN_ID_USER + " = ?", new String[] { String.valueOf(id_user) });
		// This must come after the clearing update; in the other order the clear would also reset
		// the account just flagged.
		initialValues.put(COLUMN_IS_DEFAULT, 1);
		super.update(TABLE_NAME, initialValues, COLUMN_ID_USER + " = ? AND " + COLUMN_ID + " = ?", new String[] { String.valueOf(id_user), String.valueOf(id_compte) });
		initialValues = null;
	}

	/**
	 * Uses the same clear-then-set steps, choosing the user's account with the lowest id, since
	 * the one-argument getComptesMapForUser orders by COLUMN_ID. With no accounts, the user simply
	 * has none flagged.
	 */
	public void setFirstCompteAsDefaultForUser(long id_user) {
		initialValues = new ContentValues();
		initialValues.put(COLUMN_IS_DEFAULT, 0);
		super.update(TABLE_NAME, initialValues, COLUMN_ID_USER + " = ?", new String[]{String.valueOf(id_user)});
		List<Map<String, String>> list = getComptesMapForUser(id_user);
		if (list != null && list.size() > 0 && list.get(0) != null) {
			initialValues.put(COLUMN_IS_DEFAULT, 1);
			// list.get(0).get("id") holds the id already turned into a string by
			// getComptesMapForUser, so it serves directly as the bind argument.
			super.update(TABLE_NAME, initialValues, COLUMN_ID_USER + " = ? AND " + COLUMN_ID + " = ?", new String[]{String.valueOf(id_user), list.get(0).get("id")});
		}
		initialValues = null;
	}

	public List<Compte> getComptesObjetForUser(long id_user)
	{
		List<Compte> comptes = new ArrayList<>();

		// An empty ordering is passed, so unlike getComptesForUser no sort order is asked for
		// here.
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID_USER + " = ? ", new String[] { String.valueOf(id_user) }, "");
		if (cursor != null)
		{
			cursor.moveToFirst();

			while (!cursor.isAfterLast())
			{
				comptes.add(cursorToEntity(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		return comptes;
	}
	
	public List<Map<String, String>> getComptesMapForUser(long id_user)
	{
		return getComptesMapForUser(id_user, COLUMN_ID);
	}
	
	/**
	 * order is handed to query as the sort order, for example COLUMN_NAME. Each row becomes a map
	 * of strings: numbers go through String.valueOf, so 1200 followers become "1200", and
	 * can_autopost becomes "true" or "false" rather than 1 or 0.
	 */
	public List<Map<String, String>> getComptesMapForUser(long id_user, String order)
	{
		List<Map<String, String>> comptes = new ArrayList<>();

		cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID_USER + " = ? ", new String[] { String.valueOf(id_user) }, order);
		if (cursor != null)
		{
			cursor.moveToFirst();

			while (!cursor.isAfterLast())
			{
				Compte compte = cursorToEntity(cursor);
				Map<String, String> map = new HashMap<>();

				map.put("avatar", compte.getPhoto());
				map.put("name", compte.getName());
				map.put("followers", String.valueOf(compte.getNbFollowers()));
				map.put("plan", compte.getPlan());
				map.put("id", String.valueOf(compte.getId()));
				map.put("type", String.valueOf(compte.getTypeAccount()));
				map.put("is_business", String.valueOf(compte.getIsBusiness()));
				map.put("is_trial", String.valueOf(compte.getIsTrial()));
				map.put("bad_token", String.valueOf(compte.getBadToken()));
				map.put("can_autopost", String.valueOf(compte.getCanAutopost()));

				comptes.add(map);
				cursor.moveToNext();
			}
			cursor.close();
		}

		return comptes;
	}

	public ArrayList<Compte> getComptesForUser(long id_user, String order)
	{
		ArrayList<Compte> comptes = new ArrayList<>();

		cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID_USER + " = ? ", new String[] { String.valueOf(id_user) }, order);
		if (cursor != null)
		{
			cursor.moveToFirst();

			while (!cursor.isAfterLast())
			{
				comptes.add(cursorToEntity(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		}

		return comptes;
	}

	/**
	 * Returns a blank Compte when no row matches, including when the id exists but belongs to
	 * another user.
	 */
	public Compte getByIdUserAndIdCompte(long id_user, long id_compte)
	{
		Compte entity = new Compte();
		cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID_USER + " = ? AND " + COLUMN_ID + " = ?", new String[] { String.valueOf(id_user), String.valueOf(id_compte) }, COLUMN_ID);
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
	 * Deletes every account row of the user, whether it is the default or not.
	 */
	public void removeFromUserId(long id_user)
	{
		super.delete(TABLE_NAME, COLUMN_ID_USER + " = ?", new String[] { String.valueOf(id_user) });
	}
}
