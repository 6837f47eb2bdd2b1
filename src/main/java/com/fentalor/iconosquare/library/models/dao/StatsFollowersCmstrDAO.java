/*
 * Keeps per-account follower counts split into public and private numbers, one row per type, and
 * maps rows to and from StatsFollowersCmstr models. add and update run setContentValue first,
 * which fills the shared initialValues field that the inherited insert or update then receives.
 * Reads store their Cursor in the shared cursor field, convert rows with cursorToEntity in
 * allColumns order and close the cursor before returning. getByCompte gathers an account's rows
 * into a map keyed by type.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.StatsFollowersCmstr;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.HashMap;
import java.util.Map;

public class StatsFollowersCmstrDAO extends BaseDAO {

	public static final String TABLE_NAME = "statsfollowers_cmstr";

	private static final String COLUMN_ID = "id";
	private static final String COLUMN_TYPE = "type";
	private static final String COLUMN_NBPUBLIC = "nb_public";
	private static final String COLUMN_NBPRIVATE = "nb_private";
	private static final String COLUMN_ID_COMPTE = "id_compte";

	/**
	 * IF NOT EXISTS leaves an existing table and its rows untouched when the statement runs again.
	 */
	public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_TYPE + " TEXT, "
			+ COLUMN_NBPUBLIC + " INTEGER, "
			+ COLUMN_NBPRIVATE + " INTEGER, "
            + COLUMN_ID_COMPTE + " INTEGER "
            + ");";


	public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

	public StatsFollowersCmstrDAO(SQLiteDatabase read, SQLiteDatabase write, Context context) {
		super(read, write);
		mContext = context;
	}

	/**
	 * Replaced by every query method and closed before it returns.
	 */
	private Cursor cursor;

	/**
	 * Set by setContentValue just before add or update read it.
	 */
	private ContentValues initialValues;

	/**
	 * cursorToEntity reads indexes 0 to 4 in this order, so it must change along with this array.
	 */
	private String[] allColumns = { COLUMN_ID, COLUMN_TYPE, COLUMN_NBPUBLIC, COLUMN_NBPRIVATE, COLUMN_ID_COMPTE };

	/**
	 * The id is omitted, so inserts get an AUTOINCREMENT key and updates keep the existing one.
	 */
	private void setContentValue(StatsFollowersCmstr model) {
		initialValues = new ContentValues();
		initialValues.put(COLUMN_TYPE, model.getType());
		initialValues.put(COLUMN_NBPUBLIC, model.getNbPublic());
		initialValues.put(COLUMN_NBPRIVATE, model.getNbPrivate());
		initialValues.put(COLUMN_ID_COMPTE, model.getIdCompte());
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
	public long add(StatsFollowersCmstr model) {
		this.setContentValue(model);
		try {
			// Constraint failures are logged and returned as -1; any other exception is thrown on
			// to the caller.
			return this.insert(TABLE_NAME, this.getContentValue());
		} catch (SQLiteConstraintException e) {
            Str.Log("Database", e.getMessage());
            return -1;
		}
	}

	/**
	 * suprrime l'enregistement sepcifié par l'id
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
	public void update(StatsFollowersCmstr model) {
		// A model with id 0 or less matches no stored row and is skipped silently.
		if (model.getId() > 0) {
			this.setContentValue(model);
			this.update(TABLE_NAME, this.getContentValue(), COLUMN_ID + " = ?", new String[] { String.valueOf(model.getId()) });
		}
	}

	/**
	 * retourne un model en base à partir de son ID
	 * 
	 * @param id
	 * @return StatsFollowersCmstr
	 */
	public StatsFollowersCmstr getById(long id) {
		// If no row has this id, the empty model is returned instead of null.
		StatsFollowersCmstr model = new StatsFollowersCmstr();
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
	 * retourne les models d'un compte, indexés par type
	 * 
	 * @param id_compte
	 * @return Map<String, StatsFollowersCmstr>
	 */
	public Map<String, StatsFollowersCmstr> getByCompte(long id_compte) {
        Map<String, StatsFollowersCmstr> models = new HashMap<>();
        // Rows come back ordered by id, and each one is put under its type, so when a type appears
        // twice the row with the higher id is the one kept.
        cursor = this.query(TABLE_NAME, allColumns, COLUMN_ID_COMPTE + " = ?", new String[] { String.valueOf(id_compte) }, COLUMN_ID);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StatsFollowersCmstr smfc = this.cursorToEntity(cursor);
                models.put(smfc.getType(), smfc);
                cursor.moveToNext();
            }
            // Assurez-vous de bien fermer le curseur
            cursor.close();
        }
        return models;
	}

    public void truncate() {
        // Drops the table with all its rows and recreates it empty, which also resets the
        // AUTOINCREMENT counter.
        this.execSQL(DROP_QUERY);
        this.execSQL(CREATE_QUERY);
    }

	@Override
	protected StatsFollowersCmstr cursorToEntity(Cursor cursor) {
		StatsFollowersCmstr model = new StatsFollowersCmstr();
		model.setId(cursor.getLong(0));
		model.setType(cursor.getString(1));
		// Both counts are stored in INTEGER columns but read back as floats.
		model.setNbPublic(cursor.getFloat(2));
		model.setNbPrivate(cursor.getFloat(3));
		model.setIdCompte(cursor.getLong(4));
		return model;
	}

    public void removeCompteData(long id_compte) {
        // Removes every row of the account, whatever its type.
        this.delete(TABLE_NAME, COLUMN_ID_COMPTE + "=?", new String[]{String.valueOf(id_compte)});
    }
}
