/*
 * Stores hashtag statistics in the SQLite table hashtag_stats and reads them back as HashtagStats
 * objects. Writes pass through setContentValue, which fills the shared initialValues field that
 * add and update then hand to BaseDAO insert or update. Reads go through BaseDAO query, and
 * cursorToEntity turns each row into an object by reading columns at fixed positions in the order
 * of allColumns. add and update are synchronized on the DAO instance, so one call cannot replace
 * initialValues between another call's set and read. truncate drops and recreates the table, which
 * removes every row.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.HashtagStats;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HashtagStatsDAO extends BaseDAO {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_COMPTE = "id_compte";
    public static final String COLUMN_ID_HASHTAG = "id_hashtag";
    public static final String COLUMN_PERIOD = "period";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_SUBTYPE = "subtype";
    public static final String COLUMN_DATA = "data";
    /**
     * Declared INTEGER in the schema, but cursorToEntity reads this column back with getDouble and
     * passes the result to setNb.
     */
    public static final String COLUMN_NB = "nb";
    public static final String COLUMN_M = "m";
    public static final String COLUMN_PHO = "pho";
    public static final String COLUMN_VID = "vid";
    public static final String COLUMN_CAR = "car";
    public static final String COLUMN_LIK = "lik";
    public static final String COLUMN_COM = "com";

    public static final String TABLE_NAME = "hashtag_stats";
    /**
     * IF NOT EXISTS means running this on an existing table changes nothing, which is why truncate
     * drops the table first. Only id has a constraint, so adding the same statistics twice creates
     * two rows with different ids.
     */
    public static final String CREATE_QUERY =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_ID_COMPTE + " INTEGER, " +
            COLUMN_ID_HASHTAG + " INTEGER, " +
            COLUMN_PERIOD + " TEXT, " +
            COLUMN_TYPE + " TEXT, " +
            COLUMN_SUBTYPE + " TEXT, " +
            COLUMN_DATA + " TEXT, " +
            COLUMN_NB + " INTEGER, " +
            COLUMN_M + " INTEGER, " +
            COLUMN_PHO + " INTEGER, " +
            COLUMN_VID + " INTEGER, " +
            COLUMN_CAR + " INTEGER, " +
            COLUMN_LIK + " INTEGER, " +
            COLUMN_COM + " INTEGER " +
            ");";
    public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

    /**
     * This order sets the column indices that cursorToEntity reads (id at 0, com at 13). A new
     * column must be added here, in CREATE_QUERY and setContentValue, and read at its new index.
     */
    private String[] allColumns = {
            COLUMN_ID,
            COLUMN_ID_COMPTE,
            COLUMN_ID_HASHTAG,
            COLUMN_PERIOD,
            COLUMN_TYPE,
            COLUMN_SUBTYPE,
            COLUMN_DATA,
            COLUMN_NB,
            COLUMN_M,
            COLUMN_PHO,
            COLUMN_VID,
            COLUMN_CAR,
            COLUMN_LIK,
            COLUMN_COM
    };

    /**
     * Holds the values of the most recent setContentValue call. It is only meaningful right after
     * that call, inside the same synchronized add or update.
     */
    private ContentValues initialValues;

    public HashtagStatsDAO(SQLiteDatabase sqLiteDatabase, SQLiteDatabase mRDatabase, Context context)
    {
        super(sqLiteDatabase, mRDatabase);
        this.mContext = context;
    }

    /**
     * Set the data to be inserted/update into the database.
     *
     * @param hashtagStats one HashtagStats instance that has been set.
     */
    private void setContentValue(com.fentalor.iconosquare.library.models.base.HashtagStats hashtagStats){
        // A new instance on each call keeps values from an earlier row from carrying over. id is
        // never put, so SQLite assigns it on insert and update leaves it unchanged.
        initialValues = new ContentValues();

        initialValues.put(COLUMN_ID_COMPTE, hashtagStats.getIdCompte());
        initialValues.put(COLUMN_ID_HASHTAG, hashtagStats.getIdHashtag());
        initialValues.put(COLUMN_PERIOD, hashtagStats.getPeriod());
        initialValues.put(COLUMN_TYPE, hashtagStats.getType());
        initialValues.put(COLUMN_SUBTYPE, hashtagStats.getSubtype());
        initialValues.put(COLUMN_DATA, hashtagStats.getData());
        initialValues.put(COLUMN_NB, hashtagStats.getNb());
        initialValues.put(COLUMN_M, hashtagStats.getM());
        initialValues.put(COLUMN_PHO, hashtagStats.getPho());
        initialValues.put(COLUMN_VID, hashtagStats.getVid());
        initialValues.put(COLUMN_CAR, hashtagStats.getCar());
        initialValues.put(COLUMN_LIK, hashtagStats.getLik());
        initialValues.put(COLUMN_COM, hashtagStats.getCom());
    }

    /**
     * Retrieve one ContentValues instance that can be used to
     * insert a row into the database.
     *
     * @return ContentValues the variable must've been set before doing an insert.
     */
    private ContentValues getContentValue(){
        return initialValues;
    }

    /**
     * Insert a row in the database. Synchronized: the values are built in a field that the
     * threads of two hashtags' stats share.
     *
     * @param stats the to inserted row.
     *
     * @return the newly inserted row ID, or -1 if an error occurred.
     */
    public synchronized long add(HashtagStats stats){
        // The values are set and then read in the same synchronized call, so a concurrent add or
        // update cannot swap them in between.
        setContentValue(stats);

        try {
            return super.insert(TABLE_NAME, getContentValue());
        }
        catch (SQLiteConstraintException e){
            Str.Log("Database", e.getMessage());
        }

        // Reached only when a SQLiteConstraintException was caught and logged. Any other exception
        // from insert propagates to the caller.
        return -1;
    }

    /**
     * Delete one row from the database by the given id.
     *
     * @param id the identity of the to be deleted row in the database.
     */
    public void delete(long id) {
        super.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{ String.valueOf(id) });
    }

    /**
     * Update one row in the database. Will check if the ID
     * is greater than 0. Otherwise will do nothing.
     *
     * @param hashtagStats the reference of the to be updated object.
     */
    public synchronized void update(HashtagStats hashtagStats) {
        // AUTOINCREMENT ids start at 1, so an id of 0 or below cannot match a row. In that case
        // the call returns without writing anything, and it does not fall back to an insert.
        if (hashtagStats.getId() > 0) {
            setContentValue(hashtagStats);
            super.update(TABLE_NAME, getContentValue(), COLUMN_ID + " = ?", new String[]{String.valueOf(hashtagStats.getId())});
        }
    }

    /**
     * @param id the identity of the wanted row.
     *
     * @return one data object
     */
    public HashtagStats getById(long id)
    {
        com.fentalor.iconosquare.library.models.base.HashtagStats stats = new com.fentalor.iconosquare.library.models.base.HashtagStats();

        // The cursor is local here, so concurrent reads do not share it. At most one row can match
        // the primary key.
        Cursor cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID + " = ?", new String[]{ String.valueOf(id) }, COLUMN_ID);

        // On an empty cursor, moveToFirst leaves isAfterLast true and the loop is skipped. The
        // method then returns the blank object created above rather than null, so callers must
        // check its id to tell a miss from a hit.
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                stats = this.cursorToEntity(cursor);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return stats;
    }

    /**
     * Returns every hashtag's statistics for the account, ordered by id. The list is empty when
     * there are no matches.
     */
    public ArrayList<HashtagStats> getByIdCompte(long idCompte)
    {
        ArrayList<HashtagStats> accounts = new ArrayList<>();

        Cursor cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID_COMPTE + " = ?", new String[]{ String.valueOf(idCompte) }, COLUMN_ID);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                accounts.add(this.cursorToEntity(cursor));
                cursor.moveToNext();
            }

            cursor.close();
        }

        return accounts;
    }

    public void truncate(){
        super.execSQL(DROP_QUERY);
        super.execSQL(CREATE_QUERY);
    }

    /**
     * Deletes the account's rows for all hashtags. removeDataForCompteAndHash limits the delete to
     * a single hashtag.
     */
    public void removeDataForCompte(long idCompte) {
        super.delete(TABLE_NAME, COLUMN_ID_COMPTE + " = ?", new String[]{String.valueOf(idCompte)});
    }

    public void removeDataForCompteAndHash(long idCompte, long idHash) {
        // Both values are bound as arguments in the same order as the placeholders: account first,
        // then hashtag.
        super.delete(TABLE_NAME, COLUMN_ID_COMPTE + " = ? AND " + COLUMN_ID_HASHTAG + " = ?",
                new String[]{String.valueOf(idCompte), String.valueOf(idHash)});
    }

    /**
     * Convert one cursor instance into one HashtagStats object.
     *
     * @param cursor the cursor positioned on the row to read.
     *
     * @return an instance of HashtagStats.
     */
    @Override
    protected com.fentalor.iconosquare.library.models.base.HashtagStats cursorToEntity(Cursor cursor) {
        com.fentalor.iconosquare.library.models.base.HashtagStats stats = new com.fentalor.iconosquare.library.models.base.HashtagStats();

        // The id columns are read with getLong to match the long values that setContentValue
        // writes.
        stats.setId(cursor.getLong(0));
        stats.setIdCompte(cursor.getLong(1));
        stats.setIdHashtag(cursor.getLong(2));
        stats.setPeriod(cursor.getString(3));
        stats.setType(cursor.getString(4));
        stats.setSubtype(cursor.getString(5));
        stats.setData(cursor.getString(6));
        stats.setNb(cursor.getDouble(7));
        stats.setM(cursor.getLong(8));
        stats.setPho(cursor.getLong(9));
        stats.setVid(cursor.getLong(10));
        stats.setCar(cursor.getLong(11));
        stats.setLik(cursor.getLong(12));
        stats.setCom(cursor.getLong(13));

        return stats;
    }

    public ArrayList<com.fentalor.iconosquare.library.models.base.HashtagStats> getByTypeAndSubTypeAndCompteAndHashAndPeriod(
            String type, String subtype, long idCompte, long idHash, String period
    ){
        // Empty strings here mean that no ordering and no limit are applied, because the overload
        // below turns "" into null.
        return getByTypeAndSubTypeAndCompteAndHashAndPeriod(type, subtype, idCompte, idHash, period, "", "");
    }

    public ArrayList<com.fentalor.iconosquare.library.models.base.HashtagStats> getByTypeAndSubTypeAndCompteAndHashAndPeriod(
        String type, String subtype, long idCompte, long idHash, String period, String order, String limit
    )
    {
        ArrayList<com.fentalor.iconosquare.library.models.base.HashtagStats> all = new ArrayList<>();

        // All five values must match exactly. order and limit are passed separately from the bound
        // arguments and must not be null, because calling .equals on null throws a
        // NullPointerException; pass "" instead. For example, order "period DESC" with limit "1"
        // asks for a single row.
        Cursor cursor = super.query(
                TABLE_NAME,
                allColumns,
                COLUMN_TYPE + " = ? AND " +
                        COLUMN_SUBTYPE + " = ? AND " +
                        COLUMN_ID_COMPTE + " = ? AND " +
                        COLUMN_ID_HASHTAG + " = ? AND " +
                        COLUMN_PERIOD + " = ?",
                new String[] { type, subtype, String.valueOf(idCompte), String.valueOf(idHash), period },
                !order.equals("") ? order : null,
                !limit.equals("") ? limit : null
        );

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                all.add(this.cursorToEntity(cursor));

                cursor.moveToNext();
            }

            cursor.close();
        }

        return all;
    }

    /**
     * Works like the query above without the subtype condition, so the rows of every subtype for
     * that type, account, hashtag and period are returned together.
     */
    public ArrayList<com.fentalor.iconosquare.library.models.base.HashtagStats> getByTypeAndCompteAndHashAndPeriod(
        String type, long idCompte, long idHash, String period, String order, String limit
    )
    {
        ArrayList<com.fentalor.iconosquare.library.models.base.HashtagStats> all = new ArrayList<>();

        Cursor cursor = super.query(
                TABLE_NAME,
                allColumns,
                COLUMN_TYPE + " = ? AND " +
                        COLUMN_ID_COMPTE + " = ? AND " +
                        COLUMN_ID_HASHTAG + " = ? AND " +
                        COLUMN_PERIOD + " = ?",
                new String[] { type, String.valueOf(idCompte), String.valueOf(idHash), period },
                !order.equals("") ? order : null,
                !limit.equals("") ? limit : null
        );

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                all.add(this.cursorToEntity(cursor));

                cursor.moveToNext();
            }

            cursor.close();
        }

        return all;
    }

    public Map<String, com.fentalor.iconosquare.library.models.base.HashtagStats> getByTypeAndCompteAndHashAndDate(
        String type, long idCompte, long idHash, long date
    )
    {
        Map<String, com.fentalor.iconosquare.library.models.base.HashtagStats> all = new HashMap<>();

        // date is bound as its decimal string and compared with period using >=. Rows come back
        // sorted by period in ascending order.
        Cursor cursor = super.query(
            TABLE_NAME,
            allColumns,
            COLUMN_TYPE + " = ? AND " +
                COLUMN_ID_COMPTE + " = ? AND " +
                COLUMN_ID_HASHTAG + " = ? AND " +
                COLUMN_PERIOD + " >= ?",
            new String[] { type, String.valueOf(idCompte), String.valueOf(idHash), String.valueOf(date) },
            COLUMN_PERIOD + " ASC"
        );

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                com.fentalor.iconosquare.library.models.base.HashtagStats stats = this.cursorToEntity(cursor);
                // Entries are keyed by period. When two rows share a period, the one read later
                // replaces the earlier, so one row per period remains. A HashMap does not keep
                // insertion order, so the ascending order is lost in the returned map.
                all.put(stats.getPeriod(), stats);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return all;
    }

}
