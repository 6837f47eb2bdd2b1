package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.GroupStats;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;

/**
 * Keeps the Instagram business stats groups of a page in table groupstats_igb. Rows are read and
 * written as GroupStats, with title, type and config stored as text.
 */
public class GroupStatsInstagramBusinessDAO extends BaseDAO {

    private static final String COLUMN_ID     = "id";
    private static final String COLUMN_PAGE   = "page";
    private static final String COLUMN_TITLE  = "title";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_CONFIG = "config";

    public static final String TABLE_NAME = "groupstats_igb";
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
     * Index positions in cursorToEntity follow this order, from 0 for id to 4 for config. Any
     * change here must be made there too.
     */
    private String[] allColumns = { COLUMN_ID, COLUMN_PAGE, COLUMN_TITLE, COLUMN_TYPE, COLUMN_CONFIG };

    private ContentValues initialValues;

    private Cursor cursor;

    public GroupStatsInstagramBusinessDAO(SQLiteDatabase sqLiteDatabase, SQLiteDatabase mRDatabase, Context context)
    {
        super(sqLiteDatabase, mRDatabase);
        this.mContext = context;
    }

    /**
     * Set the data to be inserted/update into the database.
     *
     * @param group one group stats instance that has been set.
     */
    private void setContentValue(GroupStats group){
        // A fresh ContentValues for every add or update, so no value carries over between calls.
        // The id is left out: insert gets it from AUTOINCREMENT, and update keeps the existing
        // key.
        initialValues = new ContentValues();

        initialValues.put(COLUMN_PAGE, group.getPage());
        initialValues.put(COLUMN_TITLE, group.getTitle());
        initialValues.put(COLUMN_TYPE, group.getType());
        initialValues.put(COLUMN_CONFIG, group.getConfig());
    }

    /**
     * Retrieve all data set to the class variable in an associated array that can
     * be used by {@link #add(com.fentalor.iconosquare.library.models.base.GroupStats)}
     * and {@link #update(com.fentalor.iconosquare.library.models.base.GroupStats)}.
     *
     * @return ContentValues instance for the database
     */
    private ContentValues getContentValue(){
        // Holds the values from the latest setContentValue call, or null if there has been none
        // yet.
        return initialValues;
    }

    /**
     * Add one row into the database.
     *
     * @return the row ID of the newly inserted row, or -1 if an error occurred
     *
     */
    public long add(GroupStats group){
        setContentValue(group);

        try {
            // A constraint failure is logged and gives -1; other exceptions are not caught here.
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
    public void update(GroupStats group) {
        // Ids of 0 or below belong to objects never inserted. Those are skipped without error, so
        // call add for them instead.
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
    public GroupStats getById(int id)
    {
        // Stays the returned value when the id is not found, so callers get an empty GroupStats
        // rather than null.
        GroupStats group = new GroupStats();

        cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID + " = ?", new String[]{ String.valueOf(id) }, COLUMN_ID);

        if (cursor != null) {
            // An empty result leaves isAfterLast true, so nothing is read. The id filter lets at
            // most one row through.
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
        // Dropping before creating is what empties the table, because the IF NOT EXISTS create
        // alone keeps the old rows. The drop also resets the AUTOINCREMENT sequence for this
        // table.
        super.execSQL(DROP_QUERY);
        super.execSQL(CREATE_QUERY);
    }

    /**
     * Convert a cursor instance into one entity of GroupStats.
     *
     * @param cursor the cursor positioned on the row to read.
     *
     * @return an instance of GroupStats.
     */
    @Override
    protected GroupStats cursorToEntity(Cursor cursor) {
        GroupStats group = new GroupStats();

        group.setId(cursor.getInt(0));
        group.setPage(cursor.getString(1));
        group.setTitle(cursor.getString(2));
        group.setType(cursor.getString(3));
        group.setConfig(cursor.getString(4));

        return group;
    }

    /**
     * Returns every group stored for the given page, ordered by id. When there are none, the list
     * is empty.
     */
    public ArrayList<GroupStats> getByPage(String page)
    {
        ArrayList<GroupStats> all = new ArrayList<>();

        cursor = super.query(TABLE_NAME, allColumns, COLUMN_PAGE + " = ?", new String[]{page}, COLUMN_ID, "");

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                GroupStats instagramBusiness = this.cursorToEntity(cursor);

                all.add(instagramBusiness);

                cursor.moveToNext();
            }

            cursor.close();
        }

        return all;
    }

}
