/*
 * Keeps the app's local SQLite store: a nested SQLiteOpenHelper owns the schema as arrays of SQL
 * text, and the outer class hands out DAO objects built on that helper's database handles. Callers
 * construct it with a Context, call open() to create the helper, then ask for DAOs; each DAO is
 * created on first request with the readable handle, the writable handle and the Context, and is
 * then reused until close(). Any change of DATABASE_VERSION, up or down, rebuilds the schema
 * through onCreate, which keeps the user table's rows but drops the other tables listed for
 * dropping. cleanDb, truncateData and truncateSpecificData give callers ways to wipe or empty
 * tables while the app runs.
 */
package com.fentalor.iconosquare.library.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.dao.AppParamsDAO;
import com.fentalor.iconosquare.library.models.dao.CacheMediaDAO;
import com.fentalor.iconosquare.library.models.dao.CompetitorDAO;
import com.fentalor.iconosquare.library.models.dao.CompteDAO;
import com.fentalor.iconosquare.library.models.dao.DisplayedStatsDAO;
import com.fentalor.iconosquare.library.models.dao.DisplayedStatsFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.DisplayedStatsInstagramBusinessDAO;
import com.fentalor.iconosquare.library.models.dao.FeedDAO;
import com.fentalor.iconosquare.library.models.dao.GroupStatsDAO;
import com.fentalor.iconosquare.library.models.dao.GroupStatsFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.GroupStatsInstagramBusinessDAO;
import com.fentalor.iconosquare.library.models.dao.HashtagDAO;
import com.fentalor.iconosquare.library.models.dao.HashtagStatsDAO;
import com.fentalor.iconosquare.library.models.dao.PostPlannerMonthsRefreshDAO;
import com.fentalor.iconosquare.library.models.dao.PostPlannerPostsCacheDAO;
import com.fentalor.iconosquare.library.models.dao.StatsEngagementFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.StatsFansFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.StatsFollowerIGBDAO;
import com.fentalor.iconosquare.library.models.dao.StatsFollowersCmstrDAO;
import com.fentalor.iconosquare.library.models.dao.StatsFollowersDAO;
import com.fentalor.iconosquare.library.models.dao.StatsFollowingsDAO;
import com.fentalor.iconosquare.library.models.dao.StatsMediaBestTimeDAO;
import com.fentalor.iconosquare.library.models.dao.StatsMediaBestTimeFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.StatsMediaDAO;
import com.fentalor.iconosquare.library.models.dao.StatsMediaFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.StatsMediaIGBDAO;
import com.fentalor.iconosquare.library.models.dao.StatsPageFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.StatsPagePerfFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.StatsProfilDAO;
import com.fentalor.iconosquare.library.models.dao.StatsReachFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.StatsReachIGBDAO;
import com.fentalor.iconosquare.library.models.dao.StatsStoriesBestTimeDAO;
import com.fentalor.iconosquare.library.models.dao.StatsStoriesDAO;
import com.fentalor.iconosquare.library.models.dao.UserDAO;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class Database {

	/**
	 * Passed to the helper and to every DAO constructor; no database work happens until open() is
	 * called.
	 */
	private final Context mContext;
	/**
	 * Stays null until open(); each DAO getter checks it and returns null instead of building a
	 * DAO when it is still null.
	 */
	private DatabaseHelper mDbHelper;
	
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file when it is first opened;
	 * any difference runs onUpgrade or onDowngrade, and both end in onCreate, so bumping it
	 * rebuilds the schema on the next open.
	 */
	private static final int DATABASE_VERSION  = 83;
	/**
	 * Name of the database file that SQLiteOpenHelper opens or creates in the app's database
	 * directory.
	 */
	private static final String DATABASE_NAME   = "icono.db";
	
	/**
	 * Each DAO field below is a per-instance cache: null until its getter runs after open(), then
	 * reused, and reset to null by close() so a later open() builds fresh ones.
	 */
	private CacheMediaDAO cacheMediaDAO;
	private CompetitorDAO competitorDAO;
	private CompteDAO compteDAO;
	private DisplayedStatsDAO displayedStatsDAO;
	private DisplayedStatsFacebookDAO displayedStatsFacebookDAO;
	private DisplayedStatsInstagramBusinessDAO displayedStatsInstagramBusinessDAO;
	private HashtagDAO hashtagDao;
	private HashtagStatsDAO hashtagStatsDAO;
	private PostPlannerMonthsRefreshDAO postPlannerMonthsRefreshDAO;
	private PostPlannerPostsCacheDAO postPlannerPostsCacheDAO;
	private StatsFollowersCmstrDAO statsFollowersCmstrDAO;
	private StatsFollowersDAO statsFollowersDAO;
	private StatsProfilDAO statsProfilDAO;
	private StatsStoriesDAO statsStoriesDAO;
	private StatsReachIGBDAO statsReachIGBDAO;
	private StatsMediaIGBDAO statsMediaIGBDAO;
	private StatsFollowerIGBDAO statsFollowerIGBDAO;
	private StatsFollowingsDAO statsFollowingsDAO;
	private StatsMediaBestTimeDAO statsMediaBestTime;
	private StatsMediaDAO statsMediaDAO;
	private UserDAO userDAO;
	private AppParamsDAO appParamsDAO;
	private GroupStatsDAO groupStatsDAO;
	private GroupStatsFacebookDAO groupStatsFacebookDAO;
	private GroupStatsInstagramBusinessDAO groupStatsInstagramBusinessDAO;
	private FeedDAO feedDAO;
	private StatsFansFacebookDAO statsFansFacebookDAO;
	private StatsPageFacebookDAO statsPageFacebookDAO;
	private StatsReachFacebookDAO statsReachFacebookDAO;
	private StatsPagePerfFacebookDAO statsPagePerfFacebookDAO;
	private StatsMediaFacebookDAO statsMediaFacebookDAO;
	private StatsMediaBestTimeFacebookDAO statsMediaBestTimeFacebookDAO;
	private StatsEngagementFacebookDAO statsEngagementFacebookDAO;
	private StatsStoriesBestTimeDAO statsStoriesBestTimeDAO;
	
	
	/** HELPER TO ACCESS DATABASE __________________________________________________________________________________ */
	
	private static class DatabaseHelper extends SQLiteOpenHelper implements DatabaseProvider {

		/**
		 * Kept so onCreate can reach the application object and set its refresh flag.
		 */
		private Context mContext;
		
		/**
		 * Building the helper does not open the file; SQLiteOpenHelper opens it, running onCreate
		 * or onUpgrade if needed, only on the first getReadableDatabase or getWritableDatabase
		 * call.
		 */
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.mContext = context;
		}
		
		/**
		 * Each handle is fetched once on first request and then returned as is for the helper's
		 * whole life, so every DAO built on this helper shares the same two objects.
		 */
		private SQLiteDatabase mDbRead, mDbWrite;
		
		
		/**
		 * Used by truncateData as the list of tables to empty; every name here also has a case in
		 * truncateSpecificData, so a new table must be added here, to DATABASE_CREATE, to
		 * DATABASE_DROP and to that switch.
		 */
		public static final String [] TABLES_NAME = new String[]{
			"user",
			"compte",
			"hashtag",
			"hashtag_stats",
			"competitor",
			"groupstats",
			"groupstats_igb",
			"groupstats_facebook",
			"displayedstats",
			"displayedstats_igb",
			"displayedstats_facebook",
			"statsmedia",
			"cache_media",
			"statsmedia_besttime",
			"statsfollowers_cmstr",
			"statsfollowers",
			"statsfollowings",
			"statsfans_facebook",
			"statspage_facebook",
			"statsreach_facebook",
			"statsmedia_facebook",
			"statsmedia_besttime_facebook",
			"statsengagement_facebook",
			"postplaner_monthrefresh",
			"postplaner_postscache",
			"app_params",
			"feed",
			"statsprofil",
			"statsmediaIGB",
			"statsreachIGB",
			"statsfollowersIGB",
			"statsstories",
			"statsstories_besttime",
			"statspageperf_facebook"
		};
		
		/** An array of string which contain information necessary for the creation of the database 
		 	PLEASE BE CAREFUL, ONLY KEEP SQL REQUEST WHICH CAN DIRECTLY WORK WHEN THEY ARE ATTEMPTED TO BE EXECUTED.
		 	this might lead to adding "IF NOT EXISTS" checks in the code.
		*/
		public static final String[] DATABASE_CREATE = new String[] {
			
			"CREATE TABLE IF NOT EXISTS user(id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT, token TEXT, date_call INTEGER, is_valid INTEGER, is_default INTEGER, auth_api_data TEXT, last_update INTEGER,id_ico TEXT,timezone_iso TEXT  );",
			"CREATE TABLE IF NOT EXISTS compte(id INTEGER PRIMARY KEY AUTOINCREMENT, photo TEXT, name TEXT, id_ico INTEGER, type_account INTEGER, last_update INTEGER, nb_followers INTEGER, id_user INTEGER, plan INTEGER, is_default INTEGER DEFAULT 0, max_posts INTEGER, plan_version TEXT, is_business INTEGER DEFAULT 0, is_trial INTEGER DEFAULT 0, bad_token INTEGER DEFAULT 0, can_autopost INTEGER DEFAULT 0, blocked_code INTEGER DEFAULT 0);",
			"CREATE TABLE IF NOT EXISTS hashtag(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, name TEXT, nb_media INTEGER, created_time INTEGER, id_ico INTEGER, last_update INTEGER);",
			"CREATE TABLE IF NOT EXISTS hashtag_stats(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, id_hashtag INTEGER, period TEXT, type TEXT, subtype TEXT, data TEXT, nb INTEGER, m INTEGER, pho INTEGER, vid INTEGER, car INTEGER, lik INTEGER, com INTEGER );",
			"CREATE TABLE IF NOT EXISTS competitor(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, name TEXT, avatar TEXT, id_ico INTEGER, nb_fr INTEGER, id_ig TEXT, created_time INTEGER, last_update INTEGER );",
			"CREATE TABLE IF NOT EXISTS groupstats(id INTEGER PRIMARY KEY AUTOINCREMENT, page TEXT, title TEXT, type TEXT , config TEXT );",
			"CREATE TABLE IF NOT EXISTS groupstats_igb(id INTEGER PRIMARY KEY AUTOINCREMENT, page TEXT, title TEXT, type TEXT , config TEXT );",
			"CREATE TABLE IF NOT EXISTS groupstats_facebook(id INTEGER PRIMARY KEY AUTOINCREMENT, page TEXT, title TEXT, type TEXT , config TEXT );",
			"CREATE TABLE IF NOT EXISTS displayedstats(id INTEGER PRIMARY KEY AUTOINCREMENT, page TEXT, key TEXT, text TEXT, tab TEXT, group_num INTEGER );",
			"CREATE TABLE IF NOT EXISTS displayedstats_igb(id INTEGER PRIMARY KEY AUTOINCREMENT, page TEXT, key TEXT, text TEXT, tab TEXT, group_num INTEGER );",
			"CREATE TABLE IF NOT EXISTS displayedstats_facebook(id INTEGER PRIMARY KEY AUTOINCREMENT, page TEXT, key TEXT, text TEXT, tab TEXT, group_num INTEGER );",
			"CREATE TABLE IF NOT EXISTS statsmedia(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, graph TEXT, type TEXT, subtype TEXT, date TEXT, m INTEGER, l INTEGER, c INTEGER, nb INTEGER, avg INTEGER, evol TEXT, period TEXT );",
			"CREATE TABLE IF NOT EXISTS cache_media(id INTEGER PRIMARY KEY AUTOINCREMENT, id_media TEXT, photo TEXT, l INTEGER, c INTEGER, url TEXT, created TEXT );",
			"CREATE TABLE IF NOT EXISTS statsmedia_besttime(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, type TEXT, date TEXT, M3 INTEGER, D30 INTEGER, M INTEGER, D7 INTEGER, W INTEGER, LW INTEGER, LM INTEGER );",
			"CREATE TABLE IF NOT EXISTS statsfollowers_cmstr(id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, nb_public INTEGER, nb_private INTEGER, id_compte INTEGER );",
			"CREATE TABLE IF NOT EXISTS statsfollowers(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, graph TEXT, date TEXT, nb INTEGER, lost INTEGER, gain INTEGER, growth INTEGER, label TEXT, evol INTEGER, past INTEGER );",
			"CREATE TABLE IF NOT EXISTS statsfollowings(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, graph TEXT, date TEXT, nb INTEGER );",
			"CREATE TABLE IF NOT EXISTS statsfans_facebook(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, graph TEXT, date TEXT, nb INTEGER, lost INTEGER, gain INTEGER, growth INTEGER, label TEXT, evol INTEGER, past INTEGER );",
			"CREATE TABLE IF NOT EXISTS statspage_facebook(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, graph TEXT, label TEXT, date TEXT, nb INTEGER, evol INTEGER, past INTEGER );",
			"CREATE TABLE IF NOT EXISTS statsreach_facebook(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, graph TEXT, label TEXT, date TEXT, nb1 INTEGER, nb2 INTEGER, nb3 INTEGER, nb4 INTEGER );",
			"CREATE TABLE IF NOT EXISTS statsmedia_facebook(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, graph TEXT, label TEXT, date TEXT, period TEXT, nb1 INTEGER, nb2 INTEGER, nb3 INTEGER );",
			"CREATE TABLE IF NOT EXISTS statsmedia_besttime_facebook(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, type TEXT, date TEXT, M3 INTEGER, D30 INTEGER, M INTEGER, D7 INTEGER, W INTEGER, LW INTEGER, LM INTEGER );",
			"CREATE TABLE IF NOT EXISTS statsengagement_facebook(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, graph TEXT, label TEXT, date TEXT, period TEXT, nb1 INTEGER, nb2 INTEGER, nb3 INTEGER );",
			"CREATE TABLE IF NOT EXISTS postplaner_monthrefresh(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, month INTEGER, update_time TEXT );",
			"CREATE TABLE IF NOT EXISTS postplaner_postscache(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, type TEXT, date TEXT, img TEXT, video TEXT, caption TEXT, id_ico TEXT, minified TEXT, is_draft INTEGER, autopost TEXT );",
			"CREATE TABLE IF NOT EXISTS app_params(name TEXT PRIMARY KEY, value TEXT);",
			"CREATE TABLE IF NOT EXISTS feed(id INTEGER PRIMARY KEY AUTOINCREMENT, id_ico TEXT, id_compte INTEGER, name TEXT, nb_users INTEGER, users TEXT, nb_hashs INTEGER, hashs TEXT);",
			"CREATE TABLE IF NOT EXISTS statsprofil(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, graph TEXT, date TEXT, nb INTEGER, evol INTEGER, past INTEGER );",
			"CREATE TABLE IF NOT EXISTS statsmediaIGB(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, graph TEXT, label TEXT, date TEXT, nb INTEGER, nb2 INTEGER, evol INTEGER, past INTEGER );",
			"CREATE TABLE IF NOT EXISTS statsreachIGB(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, graph TEXT, date TEXT, nb1 INTEGER, nb2 INTEGER, nb3 INTEGER, nb4 INTEGER, nb5 INTEGER, nb6 INTEGER, nb7 INTEGER, nb8 INTEGER, nb9 INTEGER );",
			"CREATE TABLE IF NOT EXISTS statsfollowersIGB(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, graph TEXT, label TEXT, date TEXT, nb INTEGER, nb2 INTEGER );",
			"CREATE TABLE IF NOT EXISTS statsstories(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, graph TEXT, date TEXT, label TEXT, nb INTEGER, nb2 INTEGER, nb3 INTEGER );",
			"CREATE TABLE IF NOT EXISTS statsstories_besttime(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, type TEXT, date TEXT, M3 INTEGER, D30 INTEGER, M INTEGER, D7 INTEGER, W INTEGER, LW INTEGER, LM INTEGER );",
			"CREATE TABLE IF NOT EXISTS statspageperf_facebook(id INTEGER PRIMARY KEY AUTOINCREMENT, id_compte INTEGER, graph TEXT, label TEXT, date TEXT, nb1 INTEGER, nb2 INTEGER, nb3 INTEGER );",
		};
		
		/** An array of string which contain indexes information necessary for the creation of the database */
		public static final String[] DATABASE_CREATE_INDEX = new String[] {
				"CREATE UNIQUE INDEX index_id_ico ON compte (id_ico);",
				"CREATE UNIQUE INDEX index_id_user_id_ico ON compte (id_user, id_ico);",
				"CREATE UNIQUE INDEX index_id_ico2 ON postplaner_postscache (id_ico);",
		};
		
		/**
		 * Run in full by cleanDb; onCreate runs all of them except the user drop. SQLite drops a
		 * table's indexes along with it, so the CREATE UNIQUE INDEX statements without IF NOT
		 * EXISTS can run again afterwards on compte and postplaner_postscache.
		 */
		public static final String[] DATABASE_DROP = new String[] {
			"DROP TABLE IF EXISTS user;",
			"DROP TABLE IF EXISTS compte;",
			"DROP TABLE IF EXISTS hashtag;",
			"DROP TABLE IF EXISTS hashtag_stats;",
			"DROP TABLE IF EXISTS competitor;",
			"DROP TABLE IF EXISTS displayedstats;",
			"DROP TABLE IF EXISTS displayedstats_facebook;",
			"DROP TABLE IF EXISTS groupstats;",
			"DROP TABLE IF EXISTS groupstats_facebook;",
			"DROP TABLE IF EXISTS statsmedia;",
			"DROP TABLE IF EXISTS cache_media;",
			"DROP TABLE IF EXISTS statsmedia_besttime;",
			"DROP TABLE IF EXISTS statsfollowers_cmstr;",
			"DROP TABLE IF EXISTS statsfollowers;",
			"DROP TABLE IF EXISTS statsfollowings;",
			"DROP TABLE IF EXISTS statsfans_facebook;",
			"DROP TABLE IF EXISTS statspage_facebook;",
			"DROP TABLE IF EXISTS statsreach_facebook;",
			"DROP TABLE IF EXISTS statsmedia_facebook;",
			"DROP TABLE IF EXISTS statsmedia_besttime_facebook;",
			"DROP TABLE IF EXISTS statsengagement_facebook;",
			"DROP TABLE IF EXISTS postplaner_monthrefresh;",
			"DROP TABLE IF EXISTS postplaner_postscache;",
			"DROP TABLE IF EXISTS feed;",
			"DROP TABLE IF EXISTS statsprofil;",
			"DROP TABLE IF EXISTS statsmediaIGB;",
			"DROP TABLE IF EXISTS statsreachIGB;",
			"DROP TABLE IF EXISTS statsfollowersIGB;",
			"DROP TABLE IF EXISTS statsstories;",
			"DROP TABLE IF EXISTS statsstories_besttime;",
			"DROP TABLE IF EXISTS statspageperf_facebook;"
		};
		
		/**
		 * Lazily opens and caches the read handle; the first call on a new helper may trigger
		 * onCreate or onUpgrade before returning.
		 */
		@Override
		public SQLiteDatabase getHelperReadableDatabase() {
			if (mDbRead == null){
				mDbRead = getReadableDatabase();
			}
			return mDbRead;
		}
		
		/**
		 * Same lazy caching as the read handle, for writes; whichever of the two is asked for
		 * first is the one that opens the file.
		 */
		@Override
		public SQLiteDatabase getHelperWritableDatabase() {
			if (mDbWrite == null){
				mDbWrite = getWritableDatabase();
			}
			return mDbWrite;
		}
		
		/**
		 * Runs when the file is new and also from onUpgrade, so it must work on an existing
		 * schema: tables are dropped first and every CREATE uses IF NOT EXISTS.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Drop statements in this list are skipped; matching is by exact string, so an entry
			// only takes effect if its text equals the one in DATABASE_DROP character for
			// character.
			final List<String> uuidCreation = new ArrayList<>();
			uuidCreation.add("DROP TABLE IF EXISTS user;");
			//Drop all registered tables, except the ones listed above
			for(String query:DATABASE_DROP) {
				if(!uuidCreation.contains(query)) {
					db.execSQL(query);
				}
			}
			//Create all tables
			for(String query:DATABASE_CREATE) {
				// Tables that were not dropped, which here means user, already exist and are left
				// untouched with their rows by IF NOT EXISTS.
				db.execSQL(query);
			}
			//Create all indexes for tables
			for(String query:DATABASE_CREATE_INDEX) {
				// A failing index statement is swallowed so the remaining indexes, the user update
				// and the refresh flag still run.
				try {
					db.execSQL(query);
				} catch (SQLException e) {}
			}
			// user is the only table whose rows survive this method, so its last_update column is
			// zeroed; on a brand-new file the table is empty and this updates no rows.
			db.execSQL("UPDATE user SET last_update=0");
			// This runs while the helper is opening the file, that is, during the first DAO
			// creation after open(), so the flag is set at that moment on the application object
			// reached through the stored Context.
			IconosquareApplication.from(mContext).forceDataRefresh = true; //Force datarefresh, dataDBWasDestroyed instead ?
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Despite the logged wording, user rows survive because onCreate skips the user drop;
			// the remaining tables listed in DATABASE_DROP lose their data.
			Str.Log(DatabaseHelper.class.getName() + " - Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			
			// The whole migration is a rebuild: no per-version steps exist, so oldVersion and
			// newVersion are only logged.
			onCreate(db);
		}
		
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// SQLiteOpenHelper's default onDowngrade throws, so without this override installing
			// an older version with a lower DATABASE_VERSION would fail on open; here a downgrade
			// rebuilds exactly like an upgrade.
			onUpgrade(db, oldVersion, newVersion);
		}
	}
	
	/**
	 * Only creates a new helper; the file is not touched until the first DAO getter. It must be
	 * called before any getter, since each getter returns null while mDbHelper is null.
	 */
	public Database open() throws android.database.SQLException {
		mDbHelper = new DatabaseHelper(mContext);
		return this;
	}
	
	/**
	 * Requires open() to have run first, since mDbHelper is dereferenced at the end. Clearing the
	 * cached DAOs first means getters called after a later open() build new DAOs on the new
	 * helper's handles.
	 */
	public void close() {
		cacheMediaDAO = null;
		competitorDAO = null;
		compteDAO = null;
		displayedStatsDAO = null;
		displayedStatsFacebookDAO = null;
		displayedStatsInstagramBusinessDAO = null;
		hashtagDao = null;
		hashtagStatsDAO = null;
		postPlannerMonthsRefreshDAO = null;
		postPlannerPostsCacheDAO = null;
		statsFollowersCmstrDAO = null;
		statsFollowersDAO = null;
		statsProfilDAO = null;
		statsStoriesDAO = null;
		statsReachIGBDAO = null;
		statsMediaIGBDAO = null;
		statsFollowerIGBDAO = null;
		statsFollowingsDAO = null;
		statsMediaBestTime = null;
		statsMediaDAO = null;
		userDAO = null;
		appParamsDAO = null;
		groupStatsDAO = null;
		groupStatsFacebookDAO = null;
		groupStatsInstagramBusinessDAO = null;
		feedDAO = null;
		statsFansFacebookDAO = null;
		statsPageFacebookDAO = null;
		statsReachFacebookDAO = null;
		statsPagePerfFacebookDAO = null;
		statsMediaFacebookDAO = null;
		statsMediaBestTimeFacebookDAO = null;
		statsEngagementFacebookDAO = null;
		statsStoriesBestTimeDAO = null;
		mDbHelper.close();
	}

	/**
	 * These four accessors return the static arrays themselves, not copies, so changing an element
	 * would also change what onCreate and the truncate methods run.
	 */
	public String[] getCreateDBQueries(){
		return DatabaseHelper.DATABASE_CREATE;
	}
	
	public String[] getCreateDBIndexQueries(){
		return DatabaseHelper.DATABASE_CREATE_INDEX;
	}
	
	public String[] getDropDBQueries(){
		return DatabaseHelper.DATABASE_DROP;
	}
	
	public String[] getTablesInDB(){
		return DatabaseHelper.TABLES_NAME;
	}
	
	/** Constructor to access database*/
	public Database (Context ctx) {
		// Only stores the Context; open() must still be called before the getters return DAOs.
		this.mContext = ctx;
	}
	
	/**
	 * Pattern shared by every getter below: null before open(); otherwise the DAO is built once
	 * with the helper's read handle, write handle and the Context, and cached. The first getter
	 * called on a helper is the one that opens the file and may trigger onCreate.
	 */
	public CacheMediaDAO getCacheMediaDAO(){
		if(mDbHelper!=null && cacheMediaDAO == null){
			cacheMediaDAO = new CacheMediaDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return cacheMediaDAO;
	}
	
	public CompetitorDAO getCompetitorDAO(){
		if(mDbHelper!=null && competitorDAO == null){
			competitorDAO = new CompetitorDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return competitorDAO;
	}

	/**
	 * Backs the compte table, which carries unique indexes on id_ico and on the pair id_user and
	 * id_ico.
	 */
	public CompteDAO getCompteDAO(){
		if(mDbHelper!=null && compteDAO == null){
			compteDAO = new CompteDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return compteDAO;
	}
	
	public DisplayedStatsDAO getDisplayedStatsDAO(){
		if(mDbHelper!=null && displayedStatsDAO == null){
			displayedStatsDAO = new DisplayedStatsDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return displayedStatsDAO;
	}
	
	public DisplayedStatsFacebookDAO getDisplayedStatsFacebookDAO(){
		if(mDbHelper!=null && displayedStatsFacebookDAO == null){
			displayedStatsFacebookDAO = new DisplayedStatsFacebookDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return displayedStatsFacebookDAO;
	}
	
	public DisplayedStatsInstagramBusinessDAO getDisplayedStatsInstagramBusinessDAO(){
		if(mDbHelper!=null && displayedStatsInstagramBusinessDAO == null){
			displayedStatsInstagramBusinessDAO = new DisplayedStatsInstagramBusinessDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return displayedStatsInstagramBusinessDAO;
	}
	
	public HashtagDAO getHashtagDAO(){
		if(mDbHelper!=null && hashtagDao == null){
			hashtagDao = new HashtagDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return hashtagDao;
	}
	
	public HashtagStatsDAO getHashtagStatsDAO(){
		if(mDbHelper!=null && hashtagStatsDAO == null){
			hashtagStatsDAO = new HashtagStatsDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return hashtagStatsDAO;
	}
	
	public PostPlannerMonthsRefreshDAO getPostPlannerMonthsRefreshDAO(){
		if(mDbHelper!=null && postPlannerMonthsRefreshDAO == null){
			postPlannerMonthsRefreshDAO = new PostPlannerMonthsRefreshDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return postPlannerMonthsRefreshDAO;
	}
	
	/**
	 * Backs postplaner_postscache, whose id_ico column has a unique index.
	 */
	public PostPlannerPostsCacheDAO getPostPlannerPostsCacheDAO(){
		if(mDbHelper!=null && postPlannerPostsCacheDAO == null){
			postPlannerPostsCacheDAO = new PostPlannerPostsCacheDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return postPlannerPostsCacheDAO;
	}
	
	public StatsFollowersCmstrDAO getStatsFollowersCmstrDAO(){
		if(mDbHelper!=null && statsFollowersCmstrDAO == null){
			statsFollowersCmstrDAO = new StatsFollowersCmstrDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return statsFollowersCmstrDAO;
	}
	
	public StatsFollowersDAO getStatsFollowersDAO(){
		if(mDbHelper!=null && statsFollowersDAO == null){
			statsFollowersDAO = new StatsFollowersDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return statsFollowersDAO;
	}
	
	public StatsProfilDAO getStatsProfilDAO(){
		if(mDbHelper!=null && statsProfilDAO == null){
			statsProfilDAO = new StatsProfilDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return statsProfilDAO;
	}

	public StatsStoriesDAO getStatsStoriesDAO(){
		if(mDbHelper!=null && statsStoriesDAO == null){
			statsStoriesDAO = new StatsStoriesDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return statsStoriesDAO;
	}

	public StatsReachIGBDAO getStatsReachIGBDAO(){
		if(mDbHelper!=null && statsReachIGBDAO == null){
			statsReachIGBDAO = new StatsReachIGBDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return statsReachIGBDAO;
	}
	
	public StatsMediaIGBDAO getStatsMediaIGBDAO(){
		if(mDbHelper!=null && statsMediaIGBDAO == null){
			statsMediaIGBDAO = new StatsMediaIGBDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return statsMediaIGBDAO;
	}

	public StatsFollowerIGBDAO getStatsFollowerIGBDAO(){
		if(mDbHelper!=null && statsFollowerIGBDAO == null){
			statsFollowerIGBDAO = new StatsFollowerIGBDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return statsFollowerIGBDAO;
	}
	
	public StatsFollowingsDAO getStatsFollowingsDAO(){
		if(mDbHelper!=null && statsFollowingsDAO == null){
			statsFollowingsDAO = new StatsFollowingsDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return statsFollowingsDAO;
	}

	/**
	 * Caches into the field named statsMediaBestTime; close() resets that same field.
	 */
	public StatsMediaBestTimeDAO getStatsMediaBestTimeDAO(){
		if(mDbHelper!=null && statsMediaBestTime == null){
			statsMediaBestTime = new StatsMediaBestTimeDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return statsMediaBestTime;
	}
	
	public StatsMediaDAO getStatsMediaDAO(){
		if(mDbHelper!=null && statsMediaDAO == null){
			statsMediaDAO = new StatsMediaDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return statsMediaDAO;
	}
	
	/**
	 * Also used by cleanDb and truncateData as the object that runs raw SQL for every table, not
	 * only user.
	 */
	public UserDAO getUserDAO(){
		if(mDbHelper!=null && userDAO == null){
			userDAO = new UserDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return userDAO;
	}
	
	/**
	 * app_params is keyed by name rather than an AUTOINCREMENT id, unlike the other tables.
	 */
	public AppParamsDAO getAppParamsDAO(){
		if(mDbHelper!=null && appParamsDAO == null){
			appParamsDAO = new AppParamsDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return appParamsDAO;
	}
	
	public GroupStatsDAO getGroupStatsDAO(){
		if(mDbHelper!=null && groupStatsDAO == null){
			groupStatsDAO = new GroupStatsDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return groupStatsDAO;
	}
	
	public GroupStatsFacebookDAO getGroupStatsFacebookDAO(){
		if(mDbHelper!=null && groupStatsFacebookDAO == null){
			groupStatsFacebookDAO = new GroupStatsFacebookDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return groupStatsFacebookDAO;
	}

	/**
	 * Table name for this DAO in the switch below is groupstats_igb.
	 */
	public GroupStatsInstagramBusinessDAO getGroupStatsInstagramBusinessDAO(){
		if(mDbHelper!=null && groupStatsInstagramBusinessDAO == null){
			groupStatsInstagramBusinessDAO = new GroupStatsInstagramBusinessDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return groupStatsInstagramBusinessDAO;
	}

	public FeedDAO getFeedDAO(){
		if(mDbHelper!=null && feedDAO == null){
			feedDAO = new FeedDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return feedDAO;
	}
	
	public StatsFansFacebookDAO getStatsFansFacebookDAO(){
		if(mDbHelper!=null && statsFansFacebookDAO == null){
			statsFansFacebookDAO = new StatsFansFacebookDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return statsFansFacebookDAO;
	}
	
	public StatsPageFacebookDAO getStatsPageFacebookDAO(){
		if(mDbHelper!=null && statsPageFacebookDAO == null){
			statsPageFacebookDAO = new StatsPageFacebookDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return statsPageFacebookDAO;
	}
	
	public StatsReachFacebookDAO getStatsReachFacebookDAO(){
		if(mDbHelper!=null && statsReachFacebookDAO == null){
			statsReachFacebookDAO = new StatsReachFacebookDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return statsReachFacebookDAO;
	}
	
	/**
	 * Table name for this DAO in the switch below is statspageperf_facebook.
	 */
	public StatsPagePerfFacebookDAO getStatsPagePerfFacebookDAO(){
		if(mDbHelper!=null && statsPagePerfFacebookDAO == null){
			statsPagePerfFacebookDAO = new StatsPagePerfFacebookDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return statsPagePerfFacebookDAO;
	}
	
	public StatsMediaFacebookDAO getStatsMediaFacebookDAO(){
		if(mDbHelper!=null && statsMediaFacebookDAO == null){
			statsMediaFacebookDAO = new StatsMediaFacebookDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return statsMediaFacebookDAO;
	}
	
	public StatsMediaBestTimeFacebookDAO getStatsMediaBestTimeFacebookDAO(){
		if(mDbHelper!=null && statsMediaBestTimeFacebookDAO == null){
			statsMediaBestTimeFacebookDAO = new StatsMediaBestTimeFacebookDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return statsMediaBestTimeFacebookDAO;
	}
	
	public StatsEngagementFacebookDAO getStatsEngagementFacebookDAO(){
		if(mDbHelper!=null && statsEngagementFacebookDAO == null){
			statsEngagementFacebookDAO = new StatsEngagementFacebookDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return statsEngagementFacebookDAO;
	}

	/**
	 * Last DAO getter; its table statsstories_besttime shares the column layout of
	 * statsmedia_besttime.
	 */
	public StatsStoriesBestTimeDAO getStatsStoriesBestTimeDAO(){
		if(mDbHelper!=null && statsStoriesBestTimeDAO == null){
			statsStoriesBestTimeDAO = new StatsStoriesBestTimeDAO(mDbHelper.getHelperReadableDatabase(), mDbHelper.getHelperWritableDatabase(), this.mContext);
		}
		return statsStoriesBestTimeDAO;
	}
	
	/**
	 * Rebuilds the schema through UserDAO's execSQL, so open() must have been called or usrDAO is
	 * null. Unlike onCreate it also drops user, does not catch index errors, so a failing index
	 * stops the method and leaves later indexes uncreated, and does not zero last_update or set
	 * the refresh flag.
	 */
	public void cleanDb() {
		final UserDAO usrDAO = this.getUserDAO();
		Str.Log("Drop db");
		for(String query : this.getDropDBQueries()) {
			usrDAO.execSQL(query);
		}
		Str.Log("Create tables");
		for(String query : this.getCreateDBQueries()) {
			usrDAO.execSQL(query);
		}
		Str.Log("Create indexes");
		for(String query : this.getCreateDBIndexQueries()) {
			usrDAO.execSQL(query);
		}
	}
	
	/**
	 * The list names tables to keep, not tables to empty: every name in TABLES_NAME that is absent
	 * from it is emptied. Example: with user and app_params in the list, the other 32 tables are
	 * emptied and those two keep their rows; with an empty list, all 34 are emptied.
	 */
	public void truncateData(@Nonnull List<String> pTruncatedTables) {
		String[] tablesToWatchOnTruncate = this.getTablesInDB();
		final UserDAO usrDAO = this.getUserDAO();
		for(int i=0;i<tablesToWatchOnTruncate.length;++i) {
			// An empty list contains no name, so the size check and the contains check both select
			// every table in that case.
			if(pTruncatedTables.size() == 0 || !pTruncatedTables.contains(tablesToWatchOnTruncate[i])) {
				try {
					// DELETE without WHERE removes every row but leaves the table and its indexes
					// in place.
					usrDAO.execSQL("DELETE FROM " + tablesToWatchOnTruncate[i]);
					// Clearing the table's row in SQLITE_SEQUENCE restarts its AUTOINCREMENT ids
					// from 1. For app_params, which has no AUTOINCREMENT column, no row matches
					// and nothing changes.
					usrDAO.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name='"+tablesToWatchOnTruncate[i]+"'");
				} catch (SQLException e) {} //Must not break the main db
			}
		}
	}
	
	/**
	 * Dispatches on the exact, case-sensitive table name, for example statsreachIGB and not
	 * statsreachigb, to that table's DAO truncate(). A null name throws NullPointerException from
	 * the String switch, and calling this before open() fails because the getter returns null.
	 */
	public void truncateSpecificData(String pTableToTruncate) {
		switch (pTableToTruncate) {
			case "cache_media":
				this.getCacheMediaDAO().truncate();
				break;
			case "competitor":
				this.getCompetitorDAO().truncate();
				break;
			case "compte":
				this.getCompteDAO().truncate();
				break;
			case "displayedstats":
				this.getDisplayedStatsDAO().truncate();
				break;
			case "displayedstats_facebook":
				this.getDisplayedStatsFacebookDAO().truncate();
				break;
			case "displayedstats_igb":
				this.getDisplayedStatsInstagramBusinessDAO().truncate();
				break;
			case "hashtag":
				this.getHashtagDAO().truncate();
				break;
			case "hashtag_stats":
				this.getHashtagStatsDAO().truncate();
				break;
			case "postplaner_monthrefresh":
				this.getPostPlannerMonthsRefreshDAO().truncate();
				break;
			case "postplaner_postscache":
				this.getPostPlannerPostsCacheDAO().truncate();
				break;
			case "statsfollowers_cmstr":
				this.getStatsFollowersCmstrDAO().truncate();
				break;
			case "statsfollowers":
				this.getStatsFollowersDAO().truncate();
				break;
			case "statsprofil":
				this.getStatsProfilDAO().truncate();
				break;
			case "statsstories":
				this.getStatsStoriesDAO().truncate();
				break;
			case "statsreachIGB":
				this.getStatsReachIGBDAO().truncate();
				break;
			case "statsmediaIGB":
				this.getStatsMediaIGBDAO().truncate();
				break;
			case "statsfollowersIGB":
				this.getStatsFollowerIGBDAO().truncate();
				break;
			case "statsfollowings":
				this.getStatsFollowingsDAO().truncate();
				break;
			case "statsmedia_besttime":
				this.getStatsMediaBestTimeDAO().truncate();
				break;
			case "statsmedia":
				this.getStatsMediaDAO().truncate();
				break;
			case "user":
				this.getUserDAO().truncate();
				break;
			case "app_params":
				this.getAppParamsDAO().truncate();
				break;
			case "groupstats":
				this.getGroupStatsDAO().truncate();
				break;
			case "groupstats_facebook":
				this.getGroupStatsFacebookDAO().truncate();
				break;
			case "groupstats_igb":
				this.getGroupStatsInstagramBusinessDAO().truncate();
				break;
			case "feed":
				this.getFeedDAO().truncate();
				break;
			case "statsfans_facebook":
				this.getStatsFansFacebookDAO().truncate();
				break;
			case "statspage_facebook":
				this.getStatsPageFacebookDAO().truncate();
				break;
			case "statsreach_facebook":
				this.getStatsReachFacebookDAO().truncate();
				break;
			case "statspageperf_facebook":
				this.getStatsPagePerfFacebookDAO().truncate();
				break;
			case "statsmedia_facebook":
				this.getStatsMediaFacebookDAO().truncate();
				break;
			case "statsmedia_besttime_facebook":
				this.getStatsMediaBestTimeFacebookDAO().truncate();
				break;
			case "statsengagement_facebook":
				this.getStatsEngagementFacebookDAO().truncate();
				break;
			case "statsstories_besttime":
				this.getStatsStoriesBestTimeDAO().truncate();
				break;
			default:
				// android.database.SQLException is unchecked, so an unknown name propagates to the
				// caller without any throws clause; the message names the rejected table.
				throw new SQLException("Can't truncate that table : "+pTableToTruncate+". No case to handle that table.");
		}
	}

}
