/*
 * Keeps rows of the displayedstats_igb table, with the same page, key, text, tab and group number
 * columns as the Facebook variant, and converts them to and from DisplayedStats objects.
 * setContentValue fills the shared initialValues field just before add or update hands it to
 * BaseDAO. Each reading method stores its query result in the shared cursor field, maps rows
 * through cursorToEntity and closes the cursor. truncate drops and recreates the table with inline
 * SQL that repeats DROP_QUERY and CREATE_QUERY.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.DisplayedStats;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;

public class DisplayedStatsInstagramBusinessDAO extends BaseDAO {

    /**
     * Overwritten by each setContentValue call; add and update both call setContentValue before
     * reading it through getContentValue.
     */
    private ContentValues initialValues;
    /**
     * Shared by every query method and replaced on each call, so it only ever refers to the most
     * recent query.
     */
    private Cursor cursor;

    public static final String TABLE_NAME = "displayedstats_igb";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_PAGE = "page";
    private static final String COLUMN_KEY = "key";
    private static final String COLUMN_TEXT = "text";
    private static final String COLUMN_TAB = "tab";
    private static final String COLUMN_GROUPNUM = "group_num";

    public static final String CREATE_QUERY =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PAGE + " TEXT, " + COLUMN_KEY + " TEXT, " + COLUMN_TEXT + " TEXT, " + COLUMN_TAB + " TEXT, " + COLUMN_GROUPNUM + " INTEGER " + ");";

    public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";" ;

    /**
     * Its order is the column index order that cursorToEntity relies on, id at 0 through group_num
     * at 5.
     */
    private String[] allColumns = {
            COLUMN_ID, COLUMN_PAGE, COLUMN_KEY, COLUMN_TEXT, COLUMN_TAB, COLUMN_GROUPNUM,
    };

    public DisplayedStatsInstagramBusinessDAO(SQLiteDatabase writeDb, SQLiteDatabase readDb, Context context) {
        super(writeDb, readDb);
        mContext = context;
    }

    /**
     * id is not put here, so inserts get an AUTOINCREMENT id and updates keep the existing one.
     */
    private void setContentValue(DisplayedStats ent){

        initialValues = new ContentValues();

        initialValues.put(COLUMN_PAGE, ent.getPage());
        initialValues.put(COLUMN_KEY, ent.getKey());
        initialValues.put(COLUMN_TEXT, ent.getText());
        initialValues.put(COLUMN_TAB, ent.getTab());
        initialValues.put(COLUMN_GROUPNUM, ent.getGroupNum());
    }

    private ContentValues getContentValue(){

        return initialValues;
    }

    /**
     * A constraint failure is logged through Str.Log and reported as -1 instead of being thrown.
     */
    public long add(DisplayedStats entry) {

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

    public void update(DisplayedStats ent){

        // Guards against entities that were never stored: stored ids are 1 or more, so anything
        // else is skipped silently.
        if (ent.getId() > 0) {

            setContentValue(ent);

            super.update(TABLE_NAME, getContentValue(), COLUMN_ID + " = ?",
                    new String[]{String.valueOf(ent.getId())});
        }
    }

    public DisplayedStats getById(int id){

        DisplayedStats ent = new DisplayedStats();

        // At most one row has this primary key; when none does, the loop is skipped and a blank
        // DisplayedStats comes back, never null.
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

        // The drop clears the table's AUTOINCREMENT counter too, so ids restart at 1; keep the
        // recreate SQL identical to CREATE_QUERY.
        super.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";" );
        super.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PAGE + " TEXT, " + COLUMN_KEY + " TEXT, " + COLUMN_TEXT + " TEXT, " + COLUMN_TAB + " TEXT, " + COLUMN_GROUPNUM + " INTEGER " + ");");
    }

    @Override
    protected DisplayedStats cursorToEntity(Cursor cursor) {

        DisplayedStats ent = new DisplayedStats();

        ent.setId(cursor.getInt(0));
        ent.setPage(cursor.getString(1));
        ent.setKey(cursor.getString(2));
        ent.setText(cursor.getString(3));
        ent.setTab(cursor.getString(4));
        ent.setGroupNum(cursor.getInt(5));

        return ent;
    }

    public ArrayList<DisplayedStats> getByKeys(String key){

        ArrayList<DisplayedStats> arrayList = new ArrayList<>();

        // The single bound value is compared whole, so a list such as "a,b" is matched as one
        // literal key.
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_KEY + " IN (?)", new String[] { key}, COLUMN_ID);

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

    public ArrayList<DisplayedStats> getByGroup(String groupNum){

        ArrayList<DisplayedStats> arrayList = new ArrayList<>();

        // Because group_num is an INTEGER column, SQLite applies numeric conversion to the bound
        // string, so "3" finds group 3.
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_GROUPNUM + " = ?", new String[] { groupNum}, COLUMN_ID);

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

    public String getTextFromKey(String key){

        // Returned unchanged when nothing matches; a stored NULL text yields null rather than this
        // empty string.
        String text = "";

        // Only the first row the cursor returns is read when several rows share the key.
        cursor = super.query(TABLE_NAME, new String[]{COLUMN_TEXT}, COLUMN_KEY + " = ?", new String[] { key}, null, null, COLUMN_ID, "1");

        if(cursor != null && cursor.getCount() > 0){

            cursor.moveToFirst();

            text = cursor.getString(0);

            cursor.close();
        } else if (cursor != null) {

            cursor.close();
        }

        return text;
    }
}
