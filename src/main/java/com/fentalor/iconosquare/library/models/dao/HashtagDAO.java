package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.Hashtag;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;

/**
 * Keeps the hashtags followed per account in table hashtag. Rows are tied to an account through
 * id_compte.
 */
public class HashtagDAO extends BaseDAO {

    public static final String COLUMN_ID            = "id";
    public static final String COLUMN_ID_COMPTE     = "id_compte";
    public static final String COLUMN_NAME          = "name";
    public static final String COLUMN_NB_MEDIA      = "nb_media";
    public static final String COLUMN_CREATED_TIME  = "created_time";
    public static final String COLUMN_ID_ICO        = "id_ico";
    public static final String COLUMN_LAST_UPDATE   = "last_update";

    public static final String TABLE_NAME = "hashtag";
    public static final String CREATE_QUERY =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_ID_COMPTE + " INTEGER, " +
            COLUMN_NAME + " TEXT, " +
            COLUMN_NB_MEDIA + " INTEGER, " +
            COLUMN_CREATED_TIME + " INTEGER, " +
            COLUMN_ID_ICO + " INTEGER, " +
            COLUMN_LAST_UPDATE + " INTEGER" +
            ");";
    public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

    /**
     * cursorToEntity reads by position in this order, from 0 for id to 6 for last_update. Adding
     * or moving a column means updating those indexes and the CREATE_QUERY order together.
     */
    private String[] allColumns = {
            COLUMN_ID,
            COLUMN_ID_COMPTE,
            COLUMN_NAME,
            COLUMN_NB_MEDIA,
            COLUMN_CREATED_TIME,
            COLUMN_ID_ICO,
            COLUMN_LAST_UPDATE
    };

    private ContentValues initialValues;

    private Cursor cursor;

    public HashtagDAO(SQLiteDatabase sqLiteDatabase, SQLiteDatabase mRDatabase, Context context)
    {
        super(sqLiteDatabase, mRDatabase);
        this.mContext = context;
    }

    /**
     * Set the data to be inserted/update into the database.
     *
     * @param hashtag one hashtag instance that has been set.
     */
    private void setContentValue(Hashtag hashtag){
        // Rebuilt on each call so an update never carries fields from a previous hashtag. The id
        // column is not written: insert takes it from AUTOINCREMENT, and update matches on it
        // instead.
        initialValues = new ContentValues();

        initialValues.put(COLUMN_ID_COMPTE, hashtag.getIdCompte());
        initialValues.put(COLUMN_NAME, hashtag.getName());
        initialValues.put(COLUMN_NB_MEDIA, hashtag.getNbMedia());
        initialValues.put(COLUMN_CREATED_TIME, hashtag.getCreatedTime());
        initialValues.put(COLUMN_ID_ICO, hashtag.getIdIco());
        initialValues.put(COLUMN_LAST_UPDATE, hashtag.getLastUpdate());
    }

    /**
     * Retrieve all data set to the class variable in an associated array that can
     * be used by {@link #add(com.fentalor.iconosquare.library.models.base.Hashtag)}
     * and {@link #update(com.fentalor.iconosquare.library.models.base.Hashtag)}.
     *
     * @return ContentValues instance for the database
     */
    private ContentValues getContentValue(){
        // Gives back the values set by the last setContentValue call. Before any such call it is
        // null.
        return initialValues;
    }

    /**
     * Add one row into the database.
     *
     * @return the row ID of the newly inserted row, or -1 if an error occurred
     */
    public long add(Hashtag hashtag){
        setContentValue(hashtag);

        try {
            // On a constraint failure the message is logged and -1 is returned; other exceptions
            // propagate.
            return super.insert(TABLE_NAME, getContentValue());
        }
        catch (SQLiteConstraintException e){
            Str.Log("Database", e.getMessage());
        }

        return -1;
    }

    /**
     * Delete one row from the database.
     *
     * @param id the identity of the to be deleted row.
     */
    public void delete(long id) {
        super.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{ String.valueOf(id) });
    }

    /**
     * Update one row from the database.
     * Will check if the id of the Hashtag is greater > 0. A minus or equal 0 ID tends
     * to mean that in the database there's no previous row, mapped and identified by.
     *
     * @param hashtag the instance of a to be updated row of the data
     */
    public void update(Hashtag hashtag) {
        // A hashtag with id 0 or below was never stored, and this call does nothing for it. Insert
        // it with add first.
        if (hashtag. getId() > 0) {
            setContentValue(hashtag);
            super.update(TABLE_NAME, getContentValue(), COLUMN_ID + " = ?", new String[]{String.valueOf(hashtag.getId())});
        }
    }

    /**
     * @param id the identity of the searched row.
     *
     * @return one data by the given id.
     */
    public Hashtag getById(long id)
    {
        // When no row has this id, this empty Hashtag is what comes back, so a miss is never null.
        Hashtag hashtag = new Hashtag();

        cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID + " = ?", new String[]{ String.valueOf(id) }, COLUMN_ID);

        if (cursor != null) {
            // An empty cursor reports isAfterLast right away, so the loop is skipped. Filtering on
            // the primary key allows at most one row.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                hashtag = this.cursorToEntity(cursor);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return hashtag;
    }

    /**
     * @param idCompte the identity of the account.
     *
     * @return all the data by the given id of the account.
     */
    public ArrayList<Hashtag> getByIdCompte(long idCompte)
    {
        // Collects every hashtag of one account in id order, or returns an empty list when the
        // account has none.
        ArrayList<Hashtag> accounts = new ArrayList<>();

        cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID_COMPTE + " = ?", new String[]{ String.valueOf(idCompte) }, COLUMN_ID);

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
        // The drop has to run before the create, since the IF NOT EXISTS create would otherwise
        // leave the table and its rows untouched. Dropping also restarts ids from 1.
        super.execSQL(DROP_QUERY);
        super.execSQL(CREATE_QUERY);
    }

    public void removeDataForCompte(long idCompte) {
        // Deletes every hashtag row of the account in one statement. Stats rows in hashtag_stats
        // are a separate table and are not touched here.
        super.delete(TABLE_NAME, COLUMN_ID_COMPTE + " = ?", new String[]{String.valueOf(idCompte)});
    }

    /**
     * Convert a cursor instance into one entity of Hashtag.
     *
     * @param cursor the cursor positioned on the row to read.
     *
     * @return an instance of Hashtag.
     */
    @Override
    protected Hashtag cursorToEntity(Cursor cursor) {
        Hashtag hashtag = new Hashtag();

        // Every column is read as a long except the name, matching the INTEGER columns of
        // CREATE_QUERY.
        hashtag.setId(cursor.getLong(0));
        hashtag.setIdCompte(cursor.getLong(1));
        hashtag.setName(cursor.getString(2));
        hashtag.setNbMedia(cursor.getLong(3));
        hashtag.setCreatedTime(cursor.getLong(4));
        hashtag.setIdIco(cursor.getLong(5));
        hashtag.setLastUpdate(cursor.getLong(6));

        return hashtag;
    }

}
