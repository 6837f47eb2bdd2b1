/*
 * Keeps groupstats rows, each holding page, title, type and config text under an auto-assigned id,
 * and converts them to and from GroupStats objects. setContentValue builds the shared
 * initialValues field that add and update pass to BaseDAO. getById and getByPage load rows through
 * the shared cursor field and cursorToEntity and close the cursor afterwards, and truncate drops
 * and recreates the table with SQL matching CREATE_QUERY.
 */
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

public class GroupStatsDAO extends BaseDAO {

    /**
     * Replaced by each setContentValue call; getContentValue simply returns whatever the latest
     * call stored.
     */
    private ContentValues initialValues;
    /**
     * Holds the latest query's cursor; each reading method closes it before returning.
     */
    private Cursor cursor;

    public static final String TABLE_NAME = "groupstats";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_PAGE = "page";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_CONFIG = "config";

    public static final String CREATE_QUERY =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PAGE + " TEXT, " + COLUMN_TITLE + " TEXT, " + COLUMN_TYPE + " TEXT " + ", " + COLUMN_CONFIG + " TEXT " + ");";

    public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";" ;

    /**
     * cursorToEntity reads these by position, id at 0 through config at 4, so this order and that
     * method must change together.
     */
    private String[] allColumns = {
            COLUMN_ID, COLUMN_PAGE, COLUMN_TITLE, COLUMN_TYPE, COLUMN_CONFIG
    };

    public GroupStatsDAO(SQLiteDatabase writeDb, SQLiteDatabase readDb, Context context) {
        super(writeDb, readDb);
        mContext = context;
    }

    /**
     * id is not included, so inserts get an AUTOINCREMENT id and updates keep the existing one.
     */
    private void setContentValue(GroupStats ent){

        initialValues = new ContentValues();

        initialValues.put(COLUMN_PAGE, ent.getPage());
        initialValues.put(COLUMN_TITLE, ent.getTitle());
        initialValues.put(COLUMN_TYPE, ent.getType());
        initialValues.put(COLUMN_CONFIG, ent.getConfig());
    }

    private ContentValues getContentValue(){

        return initialValues;
    }

    /**
     * A SQLiteConstraintException is logged and turned into a -1 result; other exceptions
     * propagate.
     */
    public long add(GroupStats entry) {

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

    public void update(GroupStats ent){

        // An id of zero or below cannot belong to a stored row, whose ids start at 1, so the
        // update is skipped.
        if (ent.getId() > 0) {

            setContentValue(ent);

            super.update(TABLE_NAME, getContentValue(), COLUMN_ID + " = ?",
                    new String[]{String.valueOf(ent.getId())});
        }
    }

    public GroupStats getById(int id){

        GroupStats ent = new GroupStats();

        // At most one row can match the primary key; when none does, the blank GroupStats created
        // above is returned.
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

    public void truncate(){

        // The drop removes the table's AUTOINCREMENT counter as well, so new ids start again at 1.
        super.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";" );
        super.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PAGE + " TEXT, " + COLUMN_TITLE + " TEXT, " + COLUMN_TYPE + " TEXT " + ", " + COLUMN_CONFIG + " TEXT " + ");");
    }

    @Override
    protected GroupStats cursorToEntity(Cursor cursor) {

        GroupStats ent = new GroupStats();

        // Positions 0 to 4 follow allColumns; reading them in another order would put values in
        // the wrong fields.
        ent.setId(cursor.getInt(0));
        ent.setPage(cursor.getString(1));
        ent.setTitle(cursor.getString(2));
        ent.setType(cursor.getString(3));
        ent.setConfig(cursor.getString(4));

        return ent;
    }

    public ArrayList<GroupStats> getByPage(String page){

        ArrayList<GroupStats> arrayList = new ArrayList<>();

        // Rows are matched on the exact page string; when none match or the cursor is null the
        // list comes back empty rather than null.
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_PAGE + " = ?", new String[] { page}, COLUMN_ID, "");

        if(cursor != null){

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                arrayList.add(cursorToEntity(cursor));

                cursor.moveToNext();
            }

            cursor.close();
        }

        return arrayList;
    }
}
