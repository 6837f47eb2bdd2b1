/*
 * Stores engagement statistics per account in one SQLite table. Each row is tagged with a graph
 * name, a label, a date and a period, and carries three numbers. Writes build the initialValues
 * field in setContentValue before insert or update. Each read walks a cursor through
 * cursorToEntity, whose column indexes follow allColumns. The query methods filter by graph and
 * account, and optionally by period or by a minimum date. removeCompteData clears every row of one
 * account.
 */
package com.fentalor.iconosquare.library.models.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalor.iconosquare.library.database.BaseDAO;
import com.fentalor.iconosquare.library.models.base.StatsEngagementFacebook;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatsEngagementFacebookDAO extends BaseDAO {

	public static final String TABLE_NAME = "statsengagement_facebook";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ID_COMPTE = "id_compte";
	public static final String COLUMN_GRAPH = "graph";
	public static final String COLUMN_LABEL = "label";
	public static final String COLUMN_DATE = "date";
    public static final  String COLUMN_PERIOD = "period";
	public static final String COLUMN_NB1 = "nb1";
	public static final String COLUMN_NB2 = "nb2";
	public static final String COLUMN_NB3 = "nb3";

	/**
	 * nb1 to nb3 are INTEGER columns, yet cursorToEntity reads them back with getDouble.
	 */
	public static final String CREATE_QUERY =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
					COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					COLUMN_ID_COMPTE + " INTEGER, " +
					COLUMN_GRAPH + " TEXT, " +
					COLUMN_LABEL + " TEXT, " +
					COLUMN_DATE + " TEXT, " +
                    COLUMN_PERIOD + " TEXT, " +

					COLUMN_NB1 + " INTEGER, " +
					COLUMN_NB2 + " INTEGER, " +
					COLUMN_NB3 + " INTEGER " +
					");";

	public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

	/**
	 * Rebuilt by setContentValue before every add or update; getContentValue only returns it.
	 */
	private ContentValues initialValues;
	private Cursor cursor;
	/**
	 * The order matters: cursorToEntity reads positions 0 to 8 in exactly this order.
	 */
	public String[] allColumns = { COLUMN_ID, COLUMN_ID_COMPTE, COLUMN_GRAPH, COLUMN_LABEL, COLUMN_DATE, COLUMN_PERIOD,
			COLUMN_NB1, COLUMN_NB2, COLUMN_NB3};

	public StatsEngagementFacebookDAO(SQLiteDatabase db, SQLiteDatabase dbTransac, Context mContext) {
		super(db, dbTransac);
		this.mContext = mContext;
	}

	private void setContentValue(StatsEngagementFacebook model) {
		this.initialValues =  new ContentValues();
		this.initialValues.put(COLUMN_ID_COMPTE, model.getIdCompte());
		this.initialValues.put(COLUMN_GRAPH, model.getGraph());
		this.initialValues.put(COLUMN_LABEL, model.getLabel());
		this.initialValues.put(COLUMN_DATE, model.getDate());
        this.initialValues.put(COLUMN_PERIOD, model.getPeriod());

		this.initialValues.put(COLUMN_NB1, model.getNb1());
		this.initialValues.put(COLUMN_NB2, model.getNb2());
		this.initialValues.put(COLUMN_NB3, model.getNb3());
	}

	private ContentValues getContentValue() {
		return this.initialValues;
	}

	/**
	 * Returns the inserted id, or -1 when a SQLiteConstraintException is raised; the exception is
	 * only logged.
	 */
	public long add(StatsEngagementFacebook model) {
		setContentValue(model);

		long id = -1;
		try {
			id = super.insert(TABLE_NAME, getContentValue());
		}
		catch (SQLiteConstraintException e) {
			Str.Log("Database", e.getMessage());
		}

		return id;
	}

	public void delete(long id) {
		super.delete(TABLE_NAME, COLUMN_ID+ " = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Skipped for an id of 0 or less. Every column but the id is overwritten from the model.
	 */
	public void update(StatsEngagementFacebook model) {
		if(model.getId() > 0) {
			setContentValue(model);
			super.update(TABLE_NAME, getContentValue(), COLUMN_ID+ " = ?", new String[] { String.valueOf(model.getId()) });
		}
	}

	/**
	 * Returns a freshly constructed model when no row matches; if several rows match, the last one
	 * read is kept.
	 */
	public StatsEngagementFacebook getById(int id) {
		StatsEngagementFacebook tmp = new StatsEngagementFacebook();
		cursor =  super.query(TABLE_NAME, allColumns, COLUMN_ID+ " = ? ", new String[]{ String.valueOf(id) }, COLUMN_ID);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				tmp = cursorToEntity(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		}

		return tmp;
	}

	/**
	 * Drops and recreates the table, so every account's statistics are removed at once.
	 */
	public void truncate() {
		super.execSQL(DROP_QUERY);
		super.execSQL(CREATE_QUERY);
	}


	@Override
	protected StatsEngagementFacebook cursorToEntity(Cursor cursor) {
		StatsEngagementFacebook tmp = new StatsEngagementFacebook();
		tmp.setId(cursor.getLong(0));
		// The account id is read with getInt even though add stores it from the model as given.
		tmp.setIdCompte(cursor.getInt(1));
		tmp.setGraph(cursor.getString(2));
		tmp.setLabel(cursor.getString(3));
		tmp.setDate(cursor.getString(4));
        tmp.setPeriod(cursor.getString(5));

		// SQLite hands stored integers back as doubles here.
		tmp.setNb1(cursor.getDouble(6));
		tmp.setNb2(cursor.getDouble(7));
		tmp.setNb3(cursor.getDouble(8));
		return tmp;
	}

	/**
	 * Passing empty strings makes the full overload send null for both ordering and limit, so rows
	 * come back in whatever order SQLite returns them.
	 */
	public ArrayList<StatsEngagementFacebook> getByGraphAndCompte(String graph, long idCompte) {
		return getByGraphAndCompte(graph, idCompte, "", "");
	}

	/**
	 * order and limit must not be null, because equals is called on them. An empty string for
	 * either is passed on as null, meaning no ordering or no limit.
	 */
	public ArrayList<StatsEngagementFacebook> getByGraphAndCompte(String graph, long idCompte, String order, String limit) {
		ArrayList<StatsEngagementFacebook> tmpList = new ArrayList<StatsEngagementFacebook>();
		cursor =  super.query(TABLE_NAME, allColumns,
				COLUMN_GRAPH+ " = ? AND " + COLUMN_ID_COMPTE+ " = ? ",
				new String[]{ graph, String.valueOf(idCompte) },
				(order.equals("") ? null : order),
				(limit.equals("") ? null : limit));
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				tmpList.add(cursorToEntity(cursor));
				cursor.moveToNext();
			}

			cursor.close();
		}
		return tmpList;
	}

    /**
     * Same as the two-argument lookup, with the period added as a filter, and with no ordering or
     * limit.
     */
    public ArrayList<StatsEngagementFacebook> getByGraphAndCompteAndPeriod(String graph, long idCompte, String period) {
        return getByGraphAndCompteAndPeriod(graph, idCompte, period, "", "");
    }

    /**
     * Matches graph, account and period exactly. As in getByGraphAndCompte, order and limit must
     * not be null, and an empty string stands for none.
     */
    public ArrayList<StatsEngagementFacebook> getByGraphAndCompteAndPeriod(String graph, long idCompte, String period, String order, String limit) {
        ArrayList<StatsEngagementFacebook> tmpList = new ArrayList<StatsEngagementFacebook>();
        cursor =  super.query(TABLE_NAME, allColumns,
                COLUMN_GRAPH+ " = ? AND " +
                        COLUMN_ID_COMPTE+ " = ? AND " +
                        COLUMN_PERIOD+ " = ?" ,
                new String[]{ graph, String.valueOf(idCompte), period },
                (order.equals("") ? null : order),
                (limit.equals("") ? null : limit));
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                tmpList.add(cursorToEntity(cursor));
                cursor.moveToNext();
            }

            cursor.close();
        }
        return tmpList;
    }

	/**
	 * Deletes the account's rows whatever their graph, label or period.
	 */
	public void removeCompteData(long idCompte) {
		super.delete(TABLE_NAME, COLUMN_ID_COMPTE+ "=?", new String[]{String.valueOf(idCompte)});
	}

	/**
	 * date is an inclusive lower bound, bound as text against the date column. Rows are read in
	 * ascending date order, but the HashMap returned does not keep that order.
	 */
	public Map<String, StatsEngagementFacebook> getByGraphAndCompteAndDate(String graph, long idCompte, long date) {
		Map<String, StatsEngagementFacebook> tmpList = new HashMap<String, StatsEngagementFacebook>();
		cursor =  super.query(TABLE_NAME, allColumns,
				COLUMN_GRAPH+ " = ? " +
						" AND "+COLUMN_ID_COMPTE+ " = ? " +
						" AND "+COLUMN_DATE+ " >= ? ",
				new String[]{ graph, String.valueOf(idCompte), String.valueOf(date) },
				COLUMN_DATE+ " ASC");
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				StatsEngagementFacebook tmpStatsEngagementFacebook = cursorToEntity(cursor);
				// The key is the row's date text, so rows that share a date collapse into one
				// entry, the last one read.
				tmpList.put(tmpStatsEngagementFacebook.getDate(), tmpStatsEngagementFacebook);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return tmpList;
	}

}
