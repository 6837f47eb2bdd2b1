/*
 * Keeps rows of the displayedstats_facebook table, each holding a page, key, text, tab and integer
 * group number under an auto-assigned id, and converts them to and from DisplayedStatsFacebook
 * objects. Writes go through setContentValue, which fills the shared initialValues field that add
 * and update then pass to the BaseDAO helpers. Reads run a query into the shared cursor field,
 * turn each row into an entity with cursorToEntity, and close the cursor before returning.
 * CREATE_QUERY and DROP_QUERY are public, and truncate runs the same two statements written out
 * inline.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.DisplayedStatsFacebook;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;

public class DisplayedStatsFacebookDAO extends BaseDAO {

    /**
     * Rebuilt on every setContentValue call and read back by getContentValue, so a write must call
     * setContentValue first or it would send the previous entity's values.
     */
    private ContentValues initialValues;
    /**
     * Holds the cursor of whichever query ran last; each reading method reassigns it and closes it
     * before returning.
     */
    private Cursor cursor;

    public static final String TABLE_NAME = "displayedstats_facebook";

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
     * cursorToEntity reads columns by position 0 to 5, so reordering this array changes which
     * setter receives which value.
     */
    private String[] allColumns = {
            COLUMN_ID, COLUMN_PAGE, COLUMN_KEY, COLUMN_TEXT, COLUMN_TAB, COLUMN_GROUPNUM,
    };

    public DisplayedStatsFacebookDAO(SQLiteDatabase writeDb, SQLiteDatabase readDb, Context context) {
        super(writeDb, readDb);
        mContext = context;
    }

    /**
     * The id column is left out, so an insert lets AUTOINCREMENT assign it and an update never
     * rewrites it.
     */
    private void setContentValue(DisplayedStatsFacebook ent){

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
     * Returns what BaseDAO.insert returns, or -1 when a SQLiteConstraintException is caught and
     * logged; any other exception reaches the caller.
     */
    public long add(DisplayedStatsFacebook entry) {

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

    public void update(DisplayedStatsFacebook ent){

        // AUTOINCREMENT ids start at 1, so an entity with id zero or below has no row to match and
        // the call does nothing.
        if (ent.getId() > 0) {

            setContentValue(ent);

            super.update(TABLE_NAME, getContentValue(), COLUMN_ID + " = ?",
                    new String[]{String.valueOf(ent.getId())});
        }
    }

    public DisplayedStatsFacebook getById(int id){

        DisplayedStatsFacebook ent = new DisplayedStatsFacebook();

        // id is the primary key, so at most one row matches; on an empty cursor isAfterLast is
        // already true, the loop never runs and the blank entity made above is returned.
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

    /**
     * Dropping the table also discards its AUTOINCREMENT counter, so new ids start again at 1; the
     * recreate statement duplicates CREATE_QUERY and has to change along with it.
     */
    public void truncate(){

        super.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";" );
        super.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PAGE + " TEXT, " + COLUMN_KEY + " TEXT, " + COLUMN_TEXT + " TEXT, " + COLUMN_TAB + " TEXT, " + COLUMN_GROUPNUM + " INTEGER " + ");");
    }

    @Override
    protected DisplayedStatsFacebook cursorToEntity(Cursor cursor) {

        DisplayedStatsFacebook ent = new DisplayedStatsFacebook();

        ent.setId(cursor.getInt(0));
        ent.setPage(cursor.getString(1));
        ent.setKey(cursor.getString(2));
        ent.setText(cursor.getString(3));
        ent.setTab(cursor.getString(4));
        ent.setGroupNum(cursor.getInt(5));

        return ent;
    }

    public ArrayList<DisplayedStatsFacebook> getByKeys(String key){

        ArrayList<DisplayedStatsFacebook> arrayList = new ArrayList<>();

        // IN with a single placeholder matches exactly one value: a key of "a,b" finds only rows
        // whose key is literally "a,b", not rows keyed "a" or "b".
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

    public ArrayList<DisplayedStatsFacebook> getByGroup(String groupNum){

        ArrayList<DisplayedStatsFacebook> arrayList = new ArrayList<>();

        // group_num has INTEGER affinity, so SQLite converts the text argument before comparing
        // and "3" matches rows stored with 3.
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

        // Stays empty when the cursor is null or no row has this key; if the matching row's text
        // is NULL, getString gives null instead.
        String text = "";

        // When several rows share the key, only the first row the cursor returns is read.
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
