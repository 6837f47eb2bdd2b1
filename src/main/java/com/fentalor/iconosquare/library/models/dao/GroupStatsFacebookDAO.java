package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.GroupStatsFacebook;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;

/**
 * Keeps the Facebook stats groups of a page in table groupstats_facebook. Each row is one group,
 * with its title, type and config stored as text.
 */
public class GroupStatsFacebookDAO extends BaseDAO {

    private static final String COLUMN_ID     = "id";
    private static final String COLUMN_PAGE   = "page";
    private static final String COLUMN_TITLE  = "title";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_CONFIG = "config";

    public static final String TABLE_NAME = "groupstats_facebook";
    public static final String CREATE_QUERY =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_PAGE + " TEXT, " +
            COLUMN_TITLE + " TEXT, " +
            COLUMN_TYPE + " TEXT , " +
            COLUMN_CONFIG + " TEXT " +
            ");";
    public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

    /**
     * This order fixes the indexes read in cursorToEntity, from 0 for id to 4 for config.
     * Reordering it shifts every field read back.
     */
    private String[] allColumns = { COLUMN_ID, COLUMN_PAGE, COLUMN_TITLE, COLUMN_TYPE, COLUMN_CONFIG };

    private ContentValues initialValues;

    private Cursor cursor;

    public GroupStatsFacebookDAO(SQLiteDatabase sqLiteDatabase, SQLiteDatabase mRDatabase, Context context)
    {
        super(sqLiteDatabase, mRDatabase);
        this.mContext = context;
    }

    /**
     * Set the data to be inserted/update into the database.
     *
     * @param group one group stats instance that has been set.
     */
    private void setContentValue(GroupStatsFacebook group){
        // A new ContentValues on each call keeps values from an earlier add or update out of this
        // one. The id is never put, so insert lets AUTOINCREMENT assign it and update never
        // rewrites the key.
        initialValues = new ContentValues();

        initialValues.put(COLUMN_PAGE, group.getPage());
        initialValues.put(COLUMN_TITLE, group.getTitle());
        initialValues.put(COLUMN_TYPE, group.getType());
        initialValues.put(COLUMN_CONFIG, group.getConfig());
    }

    /**
     * Retrieve all data set to the class variable in an associated array that can
     * be used by {@link #add(com.fentalor.iconosquare.library.models.base.GroupStatsFacebook)}
     * and {@link #update(com.fentalor.iconosquare.library.models.base.GroupStatsFacebook)}.
     *
     * @return ContentValues instance for the database
     */
    private ContentValues getContentValue(){
        // Returns what setContentValue last built, or null before its first call, so that call
        // must come first.
        return initialValues;
    }

    /**
     * Add one row into the database.
     *
     * @return the row ID of the newly inserted row, or -1 if an error occurred
     *
     */
    public long add(GroupStatsFacebook group){
        setContentValue(group);

        try {
            // Only constraint failures are caught and turned into -1; any other exception reaches
            // the caller.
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
     * Will check if the id of the GroupStats is greater > 0. A minus or equal 0 ID tends
     * to mean that in the database there's no previous row, mapped and identified by.
     *
     * @param group the instance of a to be updated row of the data
     */
    public void update(GroupStatsFacebook group) {
        // An id of 0 or below marks an object never stored. Such a call changes nothing, so new
        // groups must go through add.
        if (group.getId() > 0) {
            setContentValue(group);
            super.update(TABLE_NAME, getContentValue(), COLUMN_ID + " = ?", new String[]{String.valueOf(group.getId())});
        }
    }

    /**
     * @param id the identity of the searched row.
     *
     * @return one data by the given id.
     */
    public GroupStatsFacebook getById(int id)
    {
        // This instance is returned unchanged when no row matches, so a miss gives an empty group,
        // never null.
        GroupStatsFacebook group = new GroupStatsFacebook();

        cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID + " = ?", new String[]{ String.valueOf(id) }, COLUMN_ID);

        if (cursor != null) {
            // On an empty cursor isAfterLast is already true, so the loop body never runs. With
            // the id as the filter, at most one row can match.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                group = this.cursorToEntity(cursor);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return group;
    }

    public void truncate(){
        // The drop must come first. In the other order the IF NOT EXISTS create would do nothing
        // and the drop would leave no table. Dropping also clears the AUTOINCREMENT counter, so
        // new ids start again from 1.
        super.execSQL(DROP_QUERY);
        super.execSQL(CREATE_QUERY);
    }

    /**
     * Convert a cursor instance into one entity of GroupStatsFacebook.
     *
     * @param cursor the cursor positioned on the row to read.
     *
     * @return an instance of GroupStatsFacebook.
     */
    @Override
    protected GroupStatsFacebook cursorToEntity(Cursor cursor) {
        GroupStatsFacebook group = new GroupStatsFacebook();

        group.setId(cursor.getInt(0));
        group.setPage(cursor.getString(1));
        group.setTitle(cursor.getString(2));
        group.setType(cursor.getString(3));
        group.setConfig(cursor.getString(4));

        return group;
    }

    /**
     * Returns the rows whose page equals the argument exactly, in id order, or an empty list when
     * none match.
     */
    public ArrayList<GroupStatsFacebook> getByPage(String page)
    {
        ArrayList<GroupStatsFacebook> all = new ArrayList<>();

        cursor = super.query(TABLE_NAME, allColumns, COLUMN_PAGE + " = ?", new String[]{page}, COLUMN_ID, "");

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                GroupStatsFacebook facebook = this.cursorToEntity(cursor);

                all.add(facebook);

                cursor.moveToNext();
            }

            cursor.close();
        }

        return all;
    }

}
