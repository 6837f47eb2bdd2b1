/*
 * Persists StatsStoriesBestTime entities in the statsstories_besttime table through the BaseDAO
 * helpers, one row per account, type and date with seven numeric period columns. setContentValue
 * fills the shared initialValues field that add and update pass on, and cursorToEntity turns each
 * queried row back into an entity by column position. getByTypeAndCompte returns one account's
 * rows of a given type keyed by date. Cleanup runs either per account or through
 * deleteUselessData, which reads the account and competitor tables via the application database
 * reached through mContext and deletes every row whose account id belongs to neither.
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
import com.fentalor.iconosquare.library.models.base.StatsStoriesBestTime;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;

public class StatsStoriesBestTimeDAO extends BaseDAO {

    public static final String TABLE_NAME = "statsstories_besttime";

    /**
     * Column names are private, unlike TABLE_NAME and the two queries, so callers cannot build
     * their own filters on these columns and must use this class's methods.
     */
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_IDCOMPTE = "id_compte";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_M3 = "M3";
    private static final String COLUMN_D30 = "D30";
    private static final String COLUMN_M = "M";
    private static final String COLUMN_D7 = "D7";
    private static final String COLUMN_W = "W";
    private static final String COLUMN_LW = "LW";
    private static final String COLUMN_LM = "LM";

    /**
     * Also rerun by truncate after the drop; id comes from AUTOINCREMENT and the seven period
     * columns are declared INTEGER.
     */
    public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS "+StatsStoriesBestTimeDAO.TABLE_NAME+"("+
                                                StatsStoriesBestTimeDAO.COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
                                                StatsStoriesBestTimeDAO.COLUMN_IDCOMPTE+" INTEGER, "+
                                                StatsStoriesBestTimeDAO.COLUMN_TYPE+" TEXT, "+
                                                StatsStoriesBestTimeDAO.COLUMN_DATE+" TEXT, "+
                                                StatsStoriesBestTimeDAO.COLUMN_M3+" INTEGER, "+
                                                StatsStoriesBestTimeDAO.COLUMN_D30+" INTEGER, "+
                                                StatsStoriesBestTimeDAO.COLUMN_M+" INTEGER, "+
                                                StatsStoriesBestTimeDAO.COLUMN_D7+" INTEGER, "+
                                                StatsStoriesBestTimeDAO.COLUMN_W+" INTEGER, "+
                                                StatsStoriesBestTimeDAO.COLUMN_LW+" INTEGER, "+
                                                StatsStoriesBestTimeDAO.COLUMN_LM+" INTEGER "+
                                                ");";

    public static final String DROP_QUERY = "DROP TABLE IF EXISTS "+StatsStoriesBestTimeDAO.TABLE_NAME+";";

    /**
     * Assigned, walked and closed inside each query method.
     */
    private Cursor cursor;
    /**
     * Replaced by every setContentValue call and consumed right away through getContentValue.
     */
    private ContentValues initialValues;
    /**
     * Fixes the cursor indexes cursorToEntity relies on, from 0 for id through 10 for LM, so a
     * reorder here must be mirrored there.
     */
    private String[] allColumns = {StatsStoriesBestTimeDAO.COLUMN_ID,
            StatsStoriesBestTimeDAO.COLUMN_IDCOMPTE,
            StatsStoriesBestTimeDAO.COLUMN_TYPE,
            StatsStoriesBestTimeDAO.COLUMN_DATE,
            StatsStoriesBestTimeDAO.COLUMN_M3,
            StatsStoriesBestTimeDAO.COLUMN_D30,
            StatsStoriesBestTimeDAO.COLUMN_M,
            StatsStoriesBestTimeDAO.COLUMN_D7,
            StatsStoriesBestTimeDAO.COLUMN_W,
            StatsStoriesBestTimeDAO.COLUMN_LW,
            StatsStoriesBestTimeDAO.COLUMN_LM
    };

    /**
     * The context is kept in mContext because deleteUselessData needs it to reach the
     * application's database and the other DAOs.
     */
    public StatsStoriesBestTimeDAO(SQLiteDatabase dbWrite, SQLiteDatabase dbRead, Context context)
    {
        super(dbWrite,dbRead);
        mContext = context;
    }

    /**
     * Leaves id out, so inserts receive a key from SQLite and updates keep the row's existing key.
     */
    private void setContentValue(StatsStoriesBestTime entity)
    {
        initialValues = new ContentValues();
        initialValues.put(StatsStoriesBestTimeDAO.COLUMN_IDCOMPTE, entity.getIdCompte());
        initialValues.put(StatsStoriesBestTimeDAO.COLUMN_TYPE,entity.getType());
        initialValues.put(StatsStoriesBestTimeDAO.COLUMN_DATE, entity.getDate());
        initialValues.put(StatsStoriesBestTimeDAO.COLUMN_M3, entity.getM3());
        initialValues.put(StatsStoriesBestTimeDAO.COLUMN_D30, entity.getD30());
        initialValues.put(StatsStoriesBestTimeDAO.COLUMN_M, entity.getM());
        initialValues.put(StatsStoriesBestTimeDAO.COLUMN_D7, entity.getD7());
        initialValues.put(StatsStoriesBestTimeDAO.COLUMN_W, entity.getW());
        initialValues.put(StatsStoriesBestTimeDAO.COLUMN_LW, entity.getLW());
        initialValues.put(StatsStoriesBestTimeDAO.COLUMN_LM, entity.getLM());
    }

    private ContentValues getContentValue()
    {
        return initialValues;
    }

    /**
     * Returns the base insert's result, or -1 after logging when SQLite throws a constraint
     * exception; other exceptions propagate.
     */
    public long add(StatsStoriesBestTime entity)
    {
        this.setContentValue(entity);

        try {
            return super.insert(StatsStoriesBestTimeDAO.TABLE_NAME, this.getContentValue());
        } catch (SQLiteConstraintException sce) {
            Str.Log("Database", sce.getMessage());
            return -1;
        }
    }

    public void delete(long id)
    {
        // Keyed on the primary key, so at most one row is removed and an unknown id does nothing.
        super.delete(StatsStoriesBestTimeDAO.TABLE_NAME, StatsStoriesBestTimeDAO.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }

    public void update(StatsStoriesBestTime entity)
    {
        // Ignored for ids of zero or below, which no AUTOINCREMENT row can have.
        if(entity.getId() > 0) {
            this.setContentValue(entity);
            super.update(StatsStoriesBestTimeDAO.TABLE_NAME, this.getContentValue(), StatsStoriesBestTimeDAO.COLUMN_ID + " = ?", new String[]{String.valueOf(entity.getId())});
        }
    }

    /**
     * Never null: with no match the caller receives a new empty StatsStoriesBestTime, and the
     * primary key means the loop handles one row at most.
     */
    public StatsStoriesBestTime getById(int id) {
        StatsStoriesBestTime entity = new StatsStoriesBestTime();
        cursor = super.query(StatsStoriesBestTimeDAO.TABLE_NAME, allColumns, StatsStoriesBestTimeDAO.COLUMN_ID + " = ?", new String[]{String.valueOf(id)}, StatsStoriesBestTimeDAO.COLUMN_ID);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                entity = this.cursorToEntity(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return entity;
    }

    public void truncate(){
        // The drop has to precede CREATE_QUERY, whose IF NOT EXISTS would otherwise keep the old
        // rows; the table ends up empty.
        super.execSQL("DROP TABLE IF EXISTS " + StatsStoriesBestTimeDAO.TABLE_NAME + ";");
        super.execSQL(CREATE_QUERY);
    }

    @Override
    protected StatsStoriesBestTime cursorToEntity(Cursor cursor) {
        StatsStoriesBestTime entity = new StatsStoriesBestTime();

        entity.setId(cursor.getInt(0));
        entity.setIdCompte(cursor.getLong(1));
        entity.setType(cursor.getString(2));
        entity.setDate(cursor.getString(3));
        entity.setM3(cursor.getDouble(4));
        entity.setD30(cursor.getDouble(5));
        entity.setM(cursor.getDouble(6));
        entity.setD7(cursor.getDouble(7));
        entity.setW(cursor.getDouble(8));
        entity.setLW(cursor.getDouble(9));
        entity.setLM(cursor.getDouble(10));


        return entity;
    }

    /**
     * Returns a map from date string to entity, empty when nothing matches; order and limit must
     * be non-null, and empty strings are sent to the query as null so no ORDER BY or LIMIT
     * applies.
     */
    public HashMap<String, StatsStoriesBestTime> getByTypeAndCompte(String type, long idAccount,String order, String limit){
        ArrayList<StatsStoriesBestTime> list = new ArrayList<StatsStoriesBestTime>();
        HashMap<String, StatsStoriesBestTime> tmp = new HashMap<String, StatsStoriesBestTime>();
        cursor = super.query(StatsStoriesBestTimeDAO.TABLE_NAME, allColumns, StatsStoriesBestTimeDAO.COLUMN_TYPE + " = ? AND "+StatsStoriesBestTimeDAO.COLUMN_IDCOMPTE+ " = ? ", new String[]{type,String.valueOf(idAccount)}, !order.equals("") ? order : null, !limit.equals("") ? limit : null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(this.cursorToEntity(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        // The size check is only a shortcut; an empty list leaves tmp empty either way.
        if(list.size() > 0 ){
            for (int i = 0; i < list.size(); i++) {
                // Rows are put in cursor order, so for a shared date the later row wins: with
                // order "id ASC" the row with the larger id is kept.
                tmp.put(list.get(i).getDate(),list.get(i));
            }
        }

        return tmp;
    }

    /**
     * Deletes every row of the account, across all types and dates.
     */
    public void deleteByIdCompte(long idCompte){
        super.delete(StatsStoriesBestTimeDAO.TABLE_NAME, COLUMN_IDCOMPTE + " = ?", new String[]{String.valueOf(idCompte)});
    }

    // Removes rows that belong neither to a known account nor to a competitor.
    public void deleteUselessData() {

        // Ids are kept as strings because they are spliced into the NOT IN list below as quoted
        // literals.
        ArrayList<String> compteIds = new ArrayList<String>();
        ArrayList<Compte> compteArrayList = IconosquareApplication.from(mContext).getDatabase().getCompteDAO().getAll();
        // A null or empty result from getAll simply adds no ids.
        if(compteArrayList != null && compteArrayList.size() > 0) {
            for (int i = 0; i < compteArrayList.size(); i++) {
                compteIds.add(String.valueOf(compteArrayList.get(i).getId()));
            }
        }

        ArrayList<Competitor> competitors = IconosquareApplication.from(mContext).getDatabase().getCompetitorDAO().getAll();
        if(competitors != null && competitors.size() > 0) {
            for (int i = 0; i < competitors.size(); i++) {
                // Competitor ids pass through Competitor.getStatId first, so rows stored under
                // that value survive the cleanup.
                compteIds.add(String.valueOf(Competitor.getStatId(competitors.get(i).getIdIco())));
            }
        }

        // Without this guard an empty list would give NOT IN ('') and delete every row with a
        // non-null account id; with it, having no accounts and no competitors deletes nothing.
        if (compteIds.size() > 0) {
            // For kept ids 3 and 7 the statement ends in NOT IN ('3','7'), removing every row
            // whose account id is neither.
            super.execSQL("DELETE FROM " + StatsStoriesBestTimeDAO.TABLE_NAME + " WHERE " + StatsStoriesBestTimeDAO.COLUMN_IDCOMPTE + " NOT IN ('" + TextUtils.join("','", compteIds) + "')");
        }
    }
}
