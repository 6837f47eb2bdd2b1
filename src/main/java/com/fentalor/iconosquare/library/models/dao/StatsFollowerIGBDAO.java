/*
 * Stores and reads follower statistic rows, each with an account id, a graph name, a label, a date
 * and two numbers, and maps them to and from StatsFollowerIGB models. add and update first call
 * setContentValue, which fills the shared initialValues field that getContentValue returns to the
 * inherited insert or update. Every read keeps its Cursor in the shared cursor field, builds
 * models with cursorToEntity and closes the cursor before returning. The list lookups take
 * optional ordering and limit strings, and the date lookup returns rows in a map keyed by date.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.StatsFollowerIGB;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatsFollowerIGBDAO extends BaseDAO {

    public static final String TABLE_NAME = "statsfollowersIGB";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_COMPTE = "id_compte";
    public static final String COLUMN_GRAPH = "graph";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_NB2 = "nb2";
    public static final String COLUMN_NB = "nb";

    /**
     * Column order here differs from allColumns, but reads go through allColumns, so only that
     * array has to line up with cursorToEntity.
     */
    public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_ID_COMPTE + " INTEGER, "
            + COLUMN_GRAPH + " TEXT, "
            + COLUMN_LABEL + " TEXT, "
            + COLUMN_DATE + " TEXT, "
            + COLUMN_NB + " INTEGER, "
            + COLUMN_NB2 + " INTEGER "
            + ");";

    public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

    /**
     * The handles go to BaseDAO; the context is stored in the inherited mContext.
     */
    public StatsFollowerIGBDAO(SQLiteDatabase read, SQLiteDatabase write, Context context) {
        super(read, write);
        mContext = context;
    }

    /**
     * Overwritten by each query method and closed before that method returns.
     */
    private Cursor cursor;

    /**
     * Only valid right after setContentValue; add and update depend on that order.
     */
    private ContentValues initialValues;

    /**
     * cursorToEntity reads positions 0 to 6 in this exact order: id, id_compte, graph, label,
     * date, nb, nb2.
     */
    public String[] allColumns = { COLUMN_ID, COLUMN_ID_COMPTE, COLUMN_GRAPH, COLUMN_LABEL, COLUMN_DATE, COLUMN_NB, COLUMN_NB2 };

    /**
     * The id is not written, so insert lets SQLite assign it and update never rewrites the key.
     */
    private void setContentValue(StatsFollowerIGB model) {
        initialValues = new ContentValues();
        initialValues.put(COLUMN_ID_COMPTE, model.getIdCompte());
        initialValues.put(COLUMN_GRAPH, model.getGraph());
        initialValues.put(COLUMN_LABEL, model.getLabel());
        initialValues.put(COLUMN_DATE, model.getDate());
        initialValues.put(COLUMN_NB, model.getNb());
        initialValues.put(COLUMN_NB2, model.getNb2());
    }

    private ContentValues getContentValue() {
        return initialValues;
    }



    /**
     * ajoute un enregistrement en base à partir du model passé en parametre
     *
     * @param model
     * @return l'id inséré, ou -1 en cas d'erreur de contrainte
     */
    public long add(StatsFollowerIGB model) {
        this.setContentValue(model);
        try {
            // A constraint failure is logged and reported as -1; other exceptions propagate.
            return this.insert(TABLE_NAME, this.getContentValue());
        } catch (SQLiteConstraintException e) {
            Str.Log("Database", e.getMessage());
            return -1;
        }
    }

    /**
     * supprime l'enregistement sepcifié par l'id
     *
     * @param id
     */
    public void delete(long id) {
        this.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
    }


    /**
     * modifie l'enregistrement passé en param
     *
     * @param model
     */
    public void update(StatsFollowerIGB model) {
        // Ids of 0 or below match no AUTOINCREMENT row, so the update is skipped without any
        // error.
        if (model.getId() > 0) {
            this.setContentValue(model);
            this.update(TABLE_NAME, this.getContentValue(), COLUMN_ID + " = ?", new String[] { String.valueOf(model.getId()) });
        }
    }

    /**
     * retourne un model en base à partir de son ID
     *
     * @param id
     * @return StatsFollowerIGB
     */
    public StatsFollowerIGB getById(int id) {
        // With no matching row the empty model is returned, never null.
        StatsFollowerIGB model = new StatsFollowerIGB();
        cursor = this.query(TABLE_NAME, allColumns, COLUMN_ID + " = ?", new String[] { String.valueOf(id) }, COLUMN_ID);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                model = this.cursorToEntity(cursor);
                cursor.moveToNext();
            }
            // Assurez-vous de bien fermer le curseur
            cursor.close();
        }
        return model;
    }

    public void truncate() {
        // Dropping clears the AUTOINCREMENT counter along with the rows, so ids restart at 1 after
        // the table is recreated.
        this.execSQL(DROP_QUERY);
        this.execSQL(CREATE_QUERY);
    }

    @Override
    protected StatsFollowerIGB cursorToEntity(Cursor cursor) {
        // nb and nb2 sit in INTEGER columns but are read as doubles; id_compte is read as an int.
        StatsFollowerIGB model = new StatsFollowerIGB();
        model.setId(cursor.getLong(0));
        model.setIdCompte(cursor.getInt(1));
        model.setGraph(cursor.getString(2));
        model.setLabel(cursor.getString(3));
        model.setDate(cursor.getString(4));
        model.setNb(cursor.getDouble(5));
        model.setNb2(cursor.getDouble(6));
        return model;
    }


    /**
     * retourne une array de model en base à partir de son id_compte et de son nom de stats (graph)
     *
     * @param graph
     * @param id_compte
     * @return ArrayList<StatsFollowerIGB>
     */
    public ArrayList<StatsFollowerIGB> getByGraphAndCompte(String graph, long id_compte) {
        // Passes empty strings, which the full overload treats as no ordering and no limit.
        return getByGraphAndCompte(graph, id_compte, "", "");
    }

    public ArrayList<StatsFollowerIGB> getByGraphAndCompte(String graph, long id_compte, String orderBy, String limit) {
        ArrayList<StatsFollowerIGB> models = new ArrayList<StatsFollowerIGB>();
        // Empty orderBy or limit is replaced by null before the query; null arguments fail in
        // equals with NullPointerException.
        cursor = this.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ?", new String[] { graph, String.valueOf(id_compte) }, (!orderBy.equals("")) ? orderBy : null, (!limit.equals("")) ? limit : null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                models.add(this.cursorToEntity(cursor));
                cursor.moveToNext();
            }
            // Assurez-vous de bien fermer le curseur
            cursor.close();
        }
        return models;
    }

    /**
     * retourne une array de model en base à partir de son id_compte, de son nom de stats (graph) et de sa période
     *
     * @param graph
     * @param id_compte
     * @param periodeKey
     * @return ArrayList<StatsFollowerIGB>
     */
    public ArrayList<StatsFollowerIGB> getByGraphAndCompteAndPeriod(String graph, long id_compte, String periodeKey) {
        return getByGraphAndCompteAndPeriod(graph, id_compte, periodeKey,"", "");
    }

    public ArrayList<StatsFollowerIGB> getByGraphAndCompteAndPeriod(String graph, long id_compte, String periodeKey, String orderBy, String limit) {
        ArrayList<StatsFollowerIGB> models = new ArrayList<StatsFollowerIGB>();
        // Adds an exact match on the date column against periodeKey to the graph and account
        // filter.
        cursor = this.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND " + COLUMN_DATE + " = ?", new String[] { graph, String.valueOf(id_compte), periodeKey }, (!orderBy.equals("")) ? orderBy : null, (!limit.equals("")) ? limit : null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                models.add(this.cursorToEntity(cursor));
                cursor.moveToNext();
            }
            // Assurez-vous de bien fermer le curseur
            cursor.close();
        }
        return models;
    }

    public void removeCompteData(long id_compte) {
        // Deletes all rows of the account whatever their graph or date.
        this.delete(TABLE_NAME, COLUMN_ID_COMPTE + "=?", new String[]{String.valueOf(id_compte)});
    }

    public Map<String, StatsFollowerIGB> getByGraphAndCompteAndDate(String graph, long id_compte, long date) {
        Map<String, StatsFollowerIGB> models = new HashMap<>();
        // The date is bound as a string against a TEXT column, so the comparison is textual: "100"
        // >= "99" is false. It follows numeric order only when all values have the same number of
        // digits.
        cursor = this.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND " + COLUMN_DATE + " >= ?", new String[] { graph, String.valueOf(id_compte), String.valueOf(date) }, COLUMN_DATE + " ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StatsFollowerIGB statsFollowerIGB = this.cursorToEntity(cursor);
                // Rows sharing a date overwrite each other in the map, and the HashMap drops the
                // ascending order.
                models.put(statsFollowerIGB.getDate(), statsFollowerIGB);
                cursor.moveToNext();
            }
            // Assurez-vous de bien fermer le curseur
            cursor.close();
        }
        return models;
    }
}
