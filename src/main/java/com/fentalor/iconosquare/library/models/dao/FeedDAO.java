/*
 * Keeps feed rows, each linking an id_ico text value and an id_compte number with a name, counts
 * and text for users and hashs, and converts them to and from Feed objects. Writes build the
 * shared initialValues field in setContentValue and pass it to the BaseDAO insert or update
 * helpers. Lookups by id, by id_ico with id_compte, or by id_compte alone load rows through the
 * shared cursor field and cursorToEntity, and removeDataForCompte deletes every row of one
 * id_compte. truncate drops and recreates the table with inline SQL matching CREATE_QUERY.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.Feed;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;

public class FeedDAO extends BaseDAO {

    /**
     * Filled by setContentValue and read by getContentValue; every write sets it first so no
     * values carry over between entities.
     */
    private ContentValues initialValues;
    /**
     * Reused by each query method and closed by that method before it returns.
     */
    private Cursor cursor;

    public static final String TABLE_NAME = "feed";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_ICO = "id_ico";
    public static final String COLUMN_ID_COMPTE = "id_compte";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_NB_USERS = "nb_users";
    public static final String COLUMN_USERS = "users";
    public static final String COLUMN_NB_HASHS = "nb_hashs";
    public static final String COLUMN_HASHS = "hashs";

    public static final String CREATE_QUERY =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_ID_ICO + " TEXT, " + COLUMN_ID_COMPTE + " INTEGER, " +
                    COLUMN_NAME + " TEXT, " + COLUMN_NB_USERS + " INTEGER, " + COLUMN_USERS + " TEXT, " +
                    COLUMN_NB_HASHS + " INTEGER, " + COLUMN_HASHS + " TEXT" + ");";

    public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";" ;

    /**
     * Column order here fixes the indexes 0 to 7 that cursorToEntity reads.
     */
    private String[] allColumns = {
            COLUMN_ID, COLUMN_ID_ICO, COLUMN_ID_COMPTE, COLUMN_NAME, COLUMN_NB_USERS,
            COLUMN_USERS, COLUMN_NB_HASHS, COLUMN_HASHS
    };

    public FeedDAO(SQLiteDatabase writeDb, SQLiteDatabase readDb, Context context) {
        super(writeDb, readDb);
        mContext = context;
    }

    /**
     * The id column is omitted so inserts receive an AUTOINCREMENT id and updates leave it
     * untouched.
     */
    private void setContentValue(Feed ent){

        initialValues = new ContentValues();

        initialValues.put(COLUMN_ID_ICO, ent.getIdIco());
        initialValues.put(COLUMN_ID_COMPTE, ent.getIdCompte());
        initialValues.put(COLUMN_NAME, ent.getName());
        initialValues.put(COLUMN_NB_USERS, ent.getNbUsers());
        initialValues.put(COLUMN_USERS, ent.getUsers());
        initialValues.put(COLUMN_NB_HASHS, ent.getNbHashs());
        initialValues.put(COLUMN_HASHS, ent.getHashs());
    }

    private ContentValues getContentValue(){

        return initialValues;
    }

    /**
     * Returns -1 if a SQLiteConstraintException is caught, after logging its message; otherwise
     * the value from BaseDAO.insert.
     */
    public long add(Feed entry) {

        setContentValue(entry);
        long result = -1;

        try {

            result = super.insert(TABLE_NAME, getContentValue());

        }catch (SQLiteConstraintException e){

            Str.Log("Database", e.getMessage());
        }

        return result;
    }

    public void delete(long id){
        super.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[] { String.valueOf(id)});
    }

    public void update(Feed ent){

        // Stored ids begin at 1, so a Feed with id zero or below is ignored without error.
        if (ent.getId() > 0) {

            setContentValue(ent);

            super.update(TABLE_NAME, getContentValue(), COLUMN_ID + " = ?",
                    new String[]{String.valueOf(ent.getId())});
        }
    }

    public Feed getById(long id){

        Feed ent = new Feed();

        // The primary key matches at most one row; with none, the blank Feed created above is
        // returned.
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID + " = ?", new String[] { String.valueOf(id)}, COLUMN_ID);

        if(cursor != null){

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                ent = cursorToEntity(cursor);

                cursor.moveToNext();
            }

            cursor.close();
        }

        return ent;
    }

    public Feed getByIdIcoAndCompte(String idIco, long idCompte){

        Feed ent = new Feed();

        // No unique constraint covers id_ico with id_compte, so several rows can match; the loop
        // keeps overwriting ent and returns the last row the cursor gives, or a blank Feed when
        // none match.
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID_ICO + " = ? AND " + COLUMN_ID_COMPTE + " = ?",
                new String[] { idIco, String.valueOf(idCompte)}, COLUMN_ID);

        if(cursor != null){

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                ent = cursorToEntity(cursor);

                cursor.moveToNext();
            }

            cursor.close();
        }

        return ent;
    }

    public ArrayList<Feed> getByIdCompte(long idCompte){

        ArrayList<Feed> ents = new ArrayList<>();

        // Returns an empty list, never null, when the id_compte has no rows or the cursor is null.
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID_COMPTE + " = ?", new String[] { String.valueOf(idCompte)}, COLUMN_ID);

        if(cursor != null){

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                ents.add(cursorToEntity(cursor));

                cursor.moveToNext();
            }

            cursor.close();
        }

        return ents;
    }

    public void truncate(){

        // Dropping the table also resets its AUTOINCREMENT counter, so ids restart at 1; the
        // recreate SQL must stay in step with CREATE_QUERY.
        super.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";" );
        super.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_ID_ICO + " TEXT, " + COLUMN_ID_COMPTE + " INTEGER, " +
                COLUMN_NAME + " TEXT, " + COLUMN_NB_USERS + " INTEGER, " + COLUMN_USERS + " TEXT, " +
                COLUMN_NB_HASHS + " INTEGER, " + COLUMN_HASHS + " TEXT" + ");");
    }

    public void removeDataForCompte(long idCompte){

        // Removes all rows with this id_compte in one statement, whatever their id_ico.
        super.delete(TABLE_NAME, COLUMN_ID_COMPTE + " = ?", new String[] { String.valueOf(idCompte)});
    }

    @Override
    protected Feed cursorToEntity(Cursor cursor) {

        Feed ent = new Feed();

        // Uses getLong for id, id_compte and both counts, so values beyond the int range come back
        // intact.
        ent.setId(cursor.getLong(0));
        ent.setIdIco(cursor.getString(1));
        ent.setIdCompte(cursor.getLong(2));
        ent.setName(cursor.getString(3));
        ent.setNbUsers(cursor.getLong(4));
        ent.setUsers(cursor.getString(5));
        ent.setNbHashs(cursor.getLong(6));
        ent.setHashs(cursor.getString(7));

        return ent;
    }
}
