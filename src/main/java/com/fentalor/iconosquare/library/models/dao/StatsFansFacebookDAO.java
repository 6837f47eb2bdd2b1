/*
 * Stores and reads Facebook fan statistic rows in one SQLite table, each row tagged with an
 * account id, a graph name and a date, and maps each row to and from a StatsFansFacebook model.
 * Writes go through setContentValue, which fills the shared initialValues field that add and
 * update then pass to the inherited insert or update, so the two calls must run back to back.
 * Reads run a query, keep the Cursor in the shared cursor field, convert every row with
 * cursorToEntity and close the cursor before returning. cursorToEntity reads by position, so it
 * depends on allColumns keeping its order.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.StatsFansFacebook;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatsFansFacebookDAO extends BaseDAO {

	public static final String TABLE_NAME = "statsfans_facebook";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ID_COMPTE = "id_compte";
	public static final String COLUMN_GRAPH = "graph";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_NB = "nb";
	public static final String COLUMN_LOST = "lost";
	public static final String COLUMN_GAIN = "gain";
    public static final String COLUMN_GROWTH = "growth";
	public static final String COLUMN_LABEL = "label";
	public static final String COLUMN_EVOL = "evol";
	public static final String COLUMN_PAST = "past";

	/**
	 * With IF NOT EXISTS the statement does nothing when the table is already there, so running it
	 * more than once keeps existing rows.
	 */
	public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_ID_COMPTE + " INTEGER, "
			+ COLUMN_GRAPH + " TEXT, "
			+ COLUMN_DATE + " TEXT, "
			+ COLUMN_NB + " INTEGER, "
			+ COLUMN_LOST + " INTEGER, "
            + COLUMN_GAIN + " INTEGER, "
            + COLUMN_GROWTH + " INTEGER, "
			+ COLUMN_LABEL + " TEXT, "
			+ COLUMN_EVOL + " INTEGER, "
			+ COLUMN_PAST + " INTEGER "
			+ ");";

	public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

	/**
	 * The read and write handles go to BaseDAO, and the context is kept in the inherited mContext
	 * field.
	 */
	public StatsFansFacebookDAO(SQLiteDatabase read, SQLiteDatabase write, Context context) {
		super(read, write);
		mContext = context;
	}

	/**
	 * Shared by every query method; each one overwrites it with its own result and closes it
	 * before returning, so no cursor stays open between calls.
	 */
	private Cursor cursor;
  
	/**
	 * Filled by setContentValue and read straight after by add or update; reading it first gives
	 * null or the previous model's values.
	 */
	private ContentValues initialValues;

	/**
	 * Order matters: cursorToEntity reads index 0 as id through index 10 as past, so inserting or
	 * moving a name here shifts every read.
	 */
	public String[] allColumns = { COLUMN_ID, COLUMN_ID_COMPTE, COLUMN_GRAPH, COLUMN_DATE, COLUMN_NB, COLUMN_LOST,
			COLUMN_GAIN, COLUMN_GROWTH, COLUMN_LABEL, COLUMN_EVOL, COLUMN_PAST };

	/**
	 * The id is left out, so the AUTOINCREMENT key is assigned on insert and the row key never
	 * changes on update.
	 */
	private void setContentValue(StatsFansFacebook model) {
		initialValues = new ContentValues();
		initialValues.put(COLUMN_ID_COMPTE, model.getIdCompte());
		initialValues.put(COLUMN_GRAPH, model.getGraph());
		initialValues.put(COLUMN_DATE, model.getDate());
		initialValues.put(COLUMN_NB, model.getNb());
		initialValues.put(COLUMN_LOST, model.getLost());
        initialValues.put(COLUMN_GAIN, model.getGain());
        initialValues.put(COLUMN_GROWTH, model.getGrowth());
		initialValues.put(COLUMN_LABEL, model.getLabel());
		initialValues.put(COLUMN_EVOL, model.getEvol());
		initialValues.put(COLUMN_PAST, model.getPast());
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
	public long add(StatsFansFacebook model) {
		this.setContentValue(model);
		try {
			// Only constraint failures are caught; they are logged and turned into -1, and any
			// other exception reaches the caller.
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
	public void update(StatsFansFacebook model) {
		// AUTOINCREMENT ids are positive, so a model with id 0 or below cannot match a row and is
		// skipped without error.
		if (model.getId() > 0) {
			this.setContentValue(model);
			this.update(TABLE_NAME, this.getContentValue(), COLUMN_ID + " = ?", new String[] { String.valueOf(model.getId()) });
		}
	}

	/**
	 * retourne un model en base à partir de son ID
	 * 
	 * @param id
	 * @return StatsFansFacebook
	 */
	public StatsFansFacebook getById(int id) {
		// Starts from an empty model, so an id with no row returns a model with default fields
		// rather than null; id is the primary key, so the loop sees at most one row.
		StatsFansFacebook model = new StatsFansFacebook();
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

	/**
	 * supprime puis recrée la table
	 */
	public void truncate() {
		// Dropping the table also removes its AUTOINCREMENT counter, so new ids start again from 1
		// once the table is recreated.
		this.execSQL(DROP_QUERY);
		this.execSQL(CREATE_QUERY);
	}

	@Override
	protected StatsFansFacebook cursorToEntity(Cursor cursor) {
		StatsFansFacebook model = new StatsFansFacebook();
		model.setId(cursor.getLong(0));
		model.setIdCompte(cursor.getInt(1));
		model.setGraph(cursor.getString(2));
		model.setDate(cursor.getString(3));
		model.setNb(cursor.getLong(4));
		model.setLost(cursor.getLong(5));
		model.setGain(cursor.getLong(6));
		model.setGrowth(cursor.getLong(7));
		model.setLabel(cursor.getString(8));
		model.setEvol(cursor.getDouble(9));
		model.setPast(cursor.getLong(10));
		return model;
	}


	/**
	 * retourne une array de model en base à partir de son id_compte et de son nom de stats (graph)
	 * 
	 * @param graph
	 * @param id_compte
	 * @return ArrayList<StatsFansFacebook>
	 */
	public ArrayList<StatsFansFacebook> getByGraphAndCompte(String graph, long id_compte) {
		// Empty strings mean no ordering and no limit in the full overload.
		return getByGraphAndCompte(graph, id_compte, "", "");
	}

	public ArrayList<StatsFansFacebook> getByGraphAndCompte(String graph, long id_compte, String orderBy, String limit) {
		ArrayList<StatsFansFacebook> models = new ArrayList<StatsFansFacebook>();
		// An empty orderBy or limit becomes null, so no ordering or limit is applied; a null
		// argument throws NullPointerException from equals instead. Example: limit "5" returns at
		// most five rows.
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
     * @return ArrayList<StatsFansFacebook>
     */
    public ArrayList<StatsFansFacebook> getByGraphAndCompteAndPeriod(String graph, long id_compte, String periodeKey) {
        return getByGraphAndCompteAndPeriod(graph, id_compte, periodeKey,"", "");
    }

    public ArrayList<StatsFansFacebook> getByGraphAndCompteAndPeriod(String graph, long id_compte, String periodeKey, String orderBy, String limit) {
        ArrayList<StatsFansFacebook> models = new ArrayList<StatsFansFacebook>();
        // The period key is compared for equality against the date column, so only rows whose date
        // text equals periodeKey are returned.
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
        // Removes every row of the account across all graphs and dates.
        this.delete(TABLE_NAME, COLUMN_ID_COMPTE + "=?", new String[]{String.valueOf(id_compte)});
    }

	public Map<String, StatsFansFacebook> getByGraphAndCompteAndDate(String graph, long id_compte, long date) {
		Map<String, StatsFansFacebook> models = new HashMap<>();
		// Selection arguments are bound as text, so date >= compares strings: "1700000000" >=
		// "999" is false even though the number is larger. Results follow numeric order only when
		// stored dates have the same digit count as date.
		cursor = this.query(TABLE_NAME, allColumns, COLUMN_GRAPH + " = ? AND " + COLUMN_ID_COMPTE + " = ? AND " + COLUMN_DATE + " >= ?", new String[] { graph, String.valueOf(id_compte), String.valueOf(date) }, COLUMN_DATE + " ASC");
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				StatsFansFacebook statsFansFacebook = this.cursorToEntity(cursor);
				// Keyed by date, so a later row with the same date replaces the earlier one;
				// HashMap keeps no order, so the ascending sort does not carry into the result.
				models.put(statsFansFacebook.getDate(), statsFansFacebook);
				cursor.moveToNext();
			}
			// Assurez-vous de bien fermer le curseur
			cursor.close();
		}
		return models;
	}
}
