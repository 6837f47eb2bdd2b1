/*
 * Stores media best-time statistics in the statsmedia_besttime table, one row per account, type
 * and date, each with seven numeric period columns. Writes fill the shared initialValues field
 * through setContentValue and pass it to BaseDAO. Reads keep the query cursor in the shared cursor
 * field, map each row with cursorToEntity and close the cursor. getByTypeAndCompte returns rows
 * keyed by their date text. deleteUselessData prunes rows whose account id matches neither a
 * stored Compte nor a Competitor, reading both lists from the application database reached through
 * mContext.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.models.base.StatsMediaBestTime;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;

public class StatsMediaBestTimeDAO extends BaseDAO {

    /**
     * StatsMediaBestTime Table Name
     */
    public static final String  TABLE_NAME      = "statsmedia_besttime";

    /**
     * StatsMediaBestTime Table columns
     */
    private static final String COLUMN_ID       = "id", COLUMN_IDCOMPTE = "id_compte", COLUMN_TYPE = "type",
            COLUMN_DATE = "date", COLUMN_M3 = "M3", COLUMN_D30 = "D30", COLUMN_M = "M", COLUMN_D7 = "D7",
            COLUMN_W = "W", COLUMN_LW = "LW", COLUMN_LM = "LM";

    /**
     * StatsMediaBestTime Table Creation SQL statement
     */
    public static final String  CREATE_QUERY    = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COLUMN_ID
                                                        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_IDCOMPTE + " INTEGER, "
                                                        + COLUMN_TYPE + " TEXT, " + COLUMN_DATE + " TEXT, " + COLUMN_M3 + " INTEGER, "
                                                        + COLUMN_D30 + " INTEGER, " + COLUMN_M + " INTEGER, " + COLUMN_D7 + " INTEGER, "
                                                        + COLUMN_W + " INTEGER, " + COLUMN_LW + " INTEGER, " + COLUMN_LM + " INTEGER"
                                                        + " );";

    /**
     * StatsMediaBestTime Table Drop SQL statement
     */
    public static final String  DROP_QUERY      = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

    /**
     * Selected columns array
     */
    private String[]            allColumns      = { COLUMN_ID, COLUMN_IDCOMPTE, COLUMN_TYPE, COLUMN_DATE, COLUMN_M3, COLUMN_D30, COLUMN_M,
            COLUMN_D7, COLUMN_W, COLUMN_LW, COLUMN_LM                     };

    /**
     * Query result
     */
    private Cursor              cursor;
    /**
     * Contains data values
     */
    private ContentValues       initialValues;

    /*
     * Constructor
     */
    public StatsMediaBestTimeDAO(SQLiteDatabase dbWritable, SQLiteDatabase dbReadable, Context context) {
        super(dbWritable, dbReadable);
        // deleteUselessData reaches the application database through mContext, so the context must
        // be set here before that method is used.
        mContext = context;
    }

    /*
     * Set contentValues with the Object StatsMediaBestTime
     */
    private void setContentValue(StatsMediaBestTime mStatsMediaBestTime) {
        // A new ContentValues per call keeps values from an earlier object out; the id is omitted
        // so inserts get an AUTOINCREMENT key and updates never change it.
        initialValues = new ContentValues();
        initialValues.put(COLUMN_IDCOMPTE, mStatsMediaBestTime.getIdCompte());
        initialValues.put(COLUMN_TYPE, mStatsMediaBestTime.getType());
        initialValues.put(COLUMN_DATE, mStatsMediaBestTime.getDate());
        initialValues.put(COLUMN_M3, mStatsMediaBestTime.getM3());
        initialValues.put(COLUMN_D30, mStatsMediaBestTime.getD30());
        initialValues.put(COLUMN_M, mStatsMediaBestTime.getM());
        initialValues.put(COLUMN_D7, mStatsMediaBestTime.getD7());
        initialValues.put(COLUMN_W, mStatsMediaBestTime.getW());
        initialValues.put(COLUMN_LW, mStatsMediaBestTime.getLW());
        initialValues.put(COLUMN_LM, mStatsMediaBestTime.getLM());
    }

    /*
     * Retrieve ContentValues Object
     */
    private ContentValues getContentValue() {
        return initialValues;
    }

    /**
     * Insert new Object in the database
     */
    public long add(StatsMediaBestTime mStatsMediaBestTime) {
        // The id remains -1 if a SQLiteConstraintException is caught and logged; other exceptions
        // propagate to the caller.
        long id = -1;
        setContentValue(mStatsMediaBestTime);
        try {
            id = super.insert(TABLE_NAME, getContentValue());
        } catch (SQLiteConstraintException sce) {
            Str.Log("Database", sce.getMessage());
        }
        return id;
    }

    /**
     * Delete Objects from the Objects table
     */
    public void delete(long id) {
        super.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Update StatsMediaBestTime values from the given StatsMediaBestTime
     */
    public void update(StatsMediaBestTime mStatsMediaBestTime) {
        // Updates only run for objects with a positive id; anything else is skipped without
        // notice.
        if (mStatsMediaBestTime.getId() > 0) {
            setContentValue(mStatsMediaBestTime);
            super.update(TABLE_NAME, getContentValue(), COLUMN_ID + " = ?",
                    new String[] { String.valueOf(mStatsMediaBestTime.getId()) });
        }
    }

    /**
     * Get object by id
     */
    public StatsMediaBestTime getById(int id) {
        // Returned as it is when no row matches, so callers receive an empty object rather than
        // null.
        StatsMediaBestTime mStatsMediaBestTime = new StatsMediaBestTime();
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_ID + " = ?", new String[] { String.valueOf(id) }, COLUMN_ID);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mStatsMediaBestTime = cursorToEntity(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return mStatsMediaBestTime;
    }

    /**
     * delete all objects
     */
    public void truncate() {
        // The drop has to precede the create, because CREATE_QUERY's IF NOT EXISTS would leave an
        // existing table and its rows untouched.
        super.execSQL(DROP_QUERY);
        super.execSQL(CREATE_QUERY);
    }

    /**
     * conver Cursor to Object StatsMediaBestTime
     */
    @Override
    protected StatsMediaBestTime cursorToEntity(Cursor cursor) {
        StatsMediaBestTime mStatsMediaBestTime = new StatsMediaBestTime();
        // Index 0 (id) is copied into the entity. The remaining
        // indexes must follow the order of allColumns, and the INTEGER columns are read as
        // doubles.
        mStatsMediaBestTime.setId(cursor.getInt(0));
        mStatsMediaBestTime.setIdCompte(cursor.getLong(1));
        mStatsMediaBestTime.setType(cursor.getString(2));
        mStatsMediaBestTime.setDate(cursor.getString(3));
        mStatsMediaBestTime.setM3(cursor.getDouble(4));
        mStatsMediaBestTime.setD30(cursor.getDouble(5));
        mStatsMediaBestTime.setM(cursor.getDouble(6));
        mStatsMediaBestTime.setD7(cursor.getDouble(7));
        mStatsMediaBestTime.setW(cursor.getDouble(8));
        mStatsMediaBestTime.setLW(cursor.getDouble(9));
        mStatsMediaBestTime.setLM(cursor.getDouble(10));
        return mStatsMediaBestTime;
    }

    /**
     * Get map of StatsMediaBestTime keyed by date, by type and idcompte and limit and order by
     */
    public HashMap<String, StatsMediaBestTime> getByTypeAndCompte(String type, long idCompte, String OrderBy, String limit) {
        ArrayList<StatsMediaBestTime> liste = new ArrayList<StatsMediaBestTime>();
        HashMap<String, StatsMediaBestTime> mListe = new HashMap<String, StatsMediaBestTime>();
        // OrderBy and limit must not be null, because equals is called on them. An empty string
        // omits the clause, and any limit applies to rows before they are folded into the map.
        cursor = super.query(TABLE_NAME, allColumns, COLUMN_TYPE + " = ? AND " + COLUMN_IDCOMPTE + " = ? ", new String[] { type,
                String.valueOf(idCompte) }, !OrderBy.equals("") ? OrderBy : null, !limit.equals("") ? limit : null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Rows are gathered into a list first and only turned into the map once the cursor
                // has been closed.
                liste.add(cursorToEntity(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        if (liste.size() > 0) {
            for (int i = 0; i < liste.size(); i++) {
                // Rows sharing a date overwrite one another and the last in list order wins, so
                // with limit "5" and two rows on the same date the map holds four entries.
                mListe.put(liste.get(i).getDate(), liste.get(i));
            }
        }
        return mListe;
    }

    /**
     * Delete rows by id compte
     */
    public void deleteByIdCompte(long id_compte) {
        // Removes every row of the account regardless of type.
        super.delete(TABLE_NAME, COLUMN_IDCOMPTE + " = ?", new String[] { String.valueOf(id_compte) });
    }

    /**
     * Delete rows that belong to no known compte or competitor
     */
    public void deleteUselessData() {
        ArrayList<String> mListeIds = new ArrayList<String>();
        // Each account id is turned into a string so that it can be joined into the SQL list
        // below.
        ArrayList<Compte> uCompte = IconosquareApplication.from(mContext).getDatabase().getCompteDAO()
                .getAll();
        if (uCompte != null && uCompte.size() > 0) {
            for (int i = 0; i < uCompte.size(); i++) {
                mListeIds.add(String.valueOf(uCompte.get(i).getId()));
            }
        }
        // List Competitor ids
        ArrayList<Competitor> uComp = IconosquareApplication.from(mContext).getDatabase().getCompetitorDAO()
                .getAll();
        if (uComp != null && uComp.size() > 0) {
            for (int i = 0; i < uComp.size(); i++) {
                // A competitor is matched through Competitor.getStatId applied to its getIdIco
                // value, so its rows are kept only when their id_compte equals that result.
                mListeIds.add(String.valueOf(Competitor.getStatId(uComp.get(i).getIdIco())));
            }
        }
        // When there are no accounts and no competitors, the list is empty and nothing is deleted,
        // since an empty NOT IN list would match every row.
        if (mListeIds.size() > 0) {
            // Builds a clause such as id_compte NOT IN ('12','34'). The ids are joined with ','
            // and wrapped in one outer pair of quotes, so each id becomes its own quoted literal.
            super.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_IDCOMPTE + " NOT IN " + "('" + TextUtils.join("','", mListeIds)
                    + "')");
        }
    }
}
