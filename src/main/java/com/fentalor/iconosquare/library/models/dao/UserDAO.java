/*
 * Stores user accounts in the user table and maps rows to and from User objects through the
 * inherited BaseDAO helpers. setContentValue fills the shared initialValues field before each add
 * or update, and each read fills the shared cursor field, converts rows with cursorToEntity and
 * closes the cursor. Users can be found by id, by email or by the is_default flag, and counted
 * with a raw query.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.User;
import com.fentalor.iconosquare.library.utils.Str;

public class UserDAO extends BaseDAO {

    public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS user(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "email TEXT, " +
            "token TEXT, " +
            "date_call INTEGER, " +
            "is_valid INTEGER, " +
            "is_default INTEGER, " +
            "auth_api_data TEXT, " +
            "last_update INTEGER," +
            "id_ico TEXT," +
            "timezone_iso TEXT  " +
            ");";
    public static final String DROP_QUERY = "DROP TABLE IF EXISTS user;";
    public static final String TABLE_NAME = "user";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_TOKEN = "token";
    public static final String COLUMN_DATE_CALL = "date_call";
    public static final String COLUMN_IS_VALID = "is_valid";
    public static final String COLUMN_IS_DEFAULT = "is_default";
    public static final String COLUMN_AUTH_API_DATA = "auth_api_data";
    public static final String COLUMN_LAST_UPDATE = "last_update";
    public static final String COLUMN_ID_ICO = "id_ico";
    public static final String COLUMN_TIMEZONE_ISO = "timezone_iso";
    /**
     * The order here must match the indexes 0 to 9 read in cursorToEntity.
     */
    private String[] allColumns = {
            COLUMN_ID, COLUMN_EMAIL, COLUMN_TOKEN, COLUMN_DATE_CALL, COLUMN_IS_VALID, COLUMN_IS_DEFAULT,
            COLUMN_AUTH_API_DATA, COLUMN_LAST_UPDATE,COLUMN_ID_ICO,COLUMN_TIMEZONE_ISO
    };
    private Cursor cursor;
    private ContentValues initialValues;

    public UserDAO(SQLiteDatabase mDb, SQLiteDatabase mDbRead, Context mContext) {
        super(mDb, mDbRead);
        this.mContext = mContext;
    }

    /**
     * The id is never put, so inserts autoincrement it and updates leave it unchanged.
     */
    private void setContentValue(User user) {
        initialValues = new ContentValues();
        initialValues.put(COLUMN_EMAIL, user.getEmail());
        initialValues.put(COLUMN_TOKEN, user.getToken());
        initialValues.put(COLUMN_DATE_CALL, user.getDateCall());
        initialValues.put(COLUMN_IS_VALID, user.getIsValid());
        initialValues.put(COLUMN_IS_DEFAULT, user.getIsDefault());
        initialValues.put(COLUMN_AUTH_API_DATA, user.getAuthData());
        initialValues.put(COLUMN_LAST_UPDATE, user.getLastUpdate());
        initialValues.put(COLUMN_ID_ICO, user.getIdIco());
        initialValues.put(COLUMN_TIMEZONE_ISO, user.getTimezoneISO());
    }

    private ContentValues getContentValue() {
        return initialValues;
    }

    // Add user
    public long add(User user) {
        this.setContentValue(user);
        long id = -1;
        try {
            id = super.insert(TABLE_NAME, this.getContentValue());
        } catch (SQLiteConstraintException e) {
            Str.Log("Database", e.getMessage());
        }
        return id;
    }

    // Delete an entity
    public void delete(long id) {
        String[] whereArgs = {String.valueOf(id)};
        super.delete(TABLE_NAME, COLUMN_ID + " = ?", whereArgs);
    }

    // Update an entity
    public void update(User user) {
        // An id of zero or less marks a user not yet stored, so nothing is updated.
        if (user.getId() > 0) {
            this.setContentValue(user);
            String[] whereArgs = {String.valueOf(user.getId())};
            super.update(TABLE_NAME, this.getContentValue(), COLUMN_ID + " = ?", whereArgs);
        }
    }

    // Get by Id
    public User getById(int id) {
        User user = new User();
        String[] selWhereArg = {String.valueOf(id)};
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID + " = ?", selWhereArg, COLUMN_ID);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                user = cursorToEntity(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return user;
    }

    // Truncate table
    public void truncate() {
        // Dropping first is what clears the rows, since the create statement skips existing
        // tables.
        super.execSQL(DROP_QUERY);
        super.execSQL(CREATE_QUERY);
    }

    @Override
    protected User cursorToEntity(Cursor cursor) {
        User user = new User();
        user.setId(cursor.getLong(0));
        user.setEmail(cursor.getString(1));
        user.setToken(cursor.getString(2));
        user.setDateCall(cursor.getInt(3));
        user.setIsValid(cursor.getInt(4));
        user.setIsDefault(cursor.getInt(5));
        user.setAuthData(cursor.getString(6));
        user.setLastUpdate(cursor.getInt(7));
        user.setIdIco(cursor.getString(8));
        user.setTimezoneISO(cursor.getString(9));
        return user;
    }

    /**
     * If several rows share the email, the last one the cursor yields wins; no match gives a blank
     * User.
     */
    public User getByEmail(String email) {
        User user = new User();
        String[] selWhereArg = {email};
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_EMAIL + " = ?", selWhereArg, COLUMN_ID);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                user = cursorToEntity(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return user;
    }

    public User getDefault() {
        User user = new User();
        try {
            String[] selWhereArg = {"1"};
            // The sixth argument "1" sits in the same slot that takes the limit in
            // getByGraphAndCompte, so at most one default row is read.
            cursor = super.query(TABLE_NAME, allColumns, COLUMN_IS_DEFAULT + " = ?", selWhereArg, COLUMN_ID, "1");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    user = cursorToEntity(cursor);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            Str.Log("Database", e.getMessage());
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return user;
    }

    public int getNbUser() {
        // Goes straight to mDbRead instead of a BaseDAO helper; COUNT always returns exactly one
        // row, so moveToFirst cannot land on an empty cursor.
        cursor = mDbRead.rawQuery("SELECT COUNT(" + COLUMN_ID + ") FROM " + TABLE_NAME, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
