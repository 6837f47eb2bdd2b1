/*
 * Application-wide state and services, reached from any context through from(). onCreate must run
 * first: it builds one shared OkHttp client, starts opening the database on a background thread,
 * and loads the push token and device id into static fields. The client's interceptor adds device
 * headers, a "ts" timestamp query parameter and an "x-sig" signature to every request. The current
 * user and account are cached in fields. The user is restored from shared preferences and then the
 * database, and the account is derived from that user.
 */
package com.fentalor.iconosquare.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonSyntaxException;
import com.fentalor.iconosquare.library.database.Database;
import com.fentalor.iconosquare.library.lifecycle.AppLifecycleTracker;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.AppParams;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.models.base.Hashtag;
import com.fentalor.iconosquare.library.models.base.User;
import com.fentalor.iconosquare.library.okhttp.Tls12SocketFactory;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Device;
import com.fentalor.iconosquare.library.utils.FontCache;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.utils.Str;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class IconosquareApplication extends MultiDexApplication {

	public boolean forceDataRefresh = false;
	public boolean logOutRequested = false;

	public static String PREFS_NAME = "sharedprefico";
	public static String PREFS_NAME_USER = "usr_pref";
	/**
	 * Read by the interceptor on every request, so a new value applies to later requests without
	 * rebuilding the client; null or empty means the x-devicetoken header is left out.
	 */
	public static String DEVICE_TOKEN = "";
	/**
	 * Filled from ANDROID_ID by refreshDeviceID() in onCreate; null or empty means the x-deviceid
	 * header is left out.
	 */
	public static String DEVICE_ID = "";
	public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";

	private OkHttpClient okClient = null;
	private Tracker mTracker = null;
	private FirebaseAnalytics mFirebaseAnalytics = null;

	private Database database = null;

	private User user = null;
	private Compte compte = null;
	private Hashtag hash1 = null;
	private Hashtag hash2 = null;
	private Competitor compet1 = null;
	private Competitor compet2 = null;

	public String activeMainFragment = "";

	/**
	 * Both period maps are created empty in onCreate, and their getters return these same
	 * instances, so callers share and mutate one copy.
	 */
	private Map<String, Map<String, String>> statisticsPeriods;
	private Map<String, String> statisticsFacebookPeriods;
	private String selectedGlobalPeriod;

	private FontCache fontCache = null;

	private boolean refreshOnBack = false;

	private Weblogs weblogs;

	// whether the app is currently in background or foreground
	public static final int APP_STATE_BACKGROUND = 1;
	public static final int APP_STATE_FOREGROUND = 2;
	/**
	 * Starts as foreground and changes only through setApplicationState().
	 */
	private int applicationState = APP_STATE_FOREGROUND;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		registerActivityLifecycleCallbacks(new AppLifecycleTracker());

		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		initCrashlytics();

		// Built once, so every getOkClient() caller shares the same connection pool and
		// interceptor; it is null until onCreate reaches this line.
		okClient = initBuilder().build();

		// Returns at once; the database may still be opening when later code calls getDatabase(),
		// which then blocks on the same lock.
		initDB();

		// getToken() can return null; the interceptor and createDb() both treat null the same as
		// empty.
		DEVICE_TOKEN = FirebaseInstanceId.getInstance().getToken();
		refreshDeviceID();

		statisticsPeriods = new HashMap<String, Map<String, String>>();
		statisticsFacebookPeriods = new HashMap<String, String>();
		// The same default that getSelectedGlobalPeriod() restores when the field is null.
		selectedGlobalPeriod = "30D";

		this.weblogs = new Weblogs();
	}

	@Override
	public void onLowMemory(){
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		// The database is only non-null once getDatabase() or reloadDb() has run.
		if(database != null) {
			// close Database connection
			database.close();
		}
		super.onTerminate();
	}

	/**
	 * Returns null for a null context. Each call also hands the caller's context to the shared
	 * Weblogs, so it keeps whichever context called last.
	 */
	public static IconosquareApplication from(Context context) {
		IconosquareApplication app = null;
		if(context != null) {
			app = (IconosquareApplication) context.getApplicationContext();
		}
		if(app != null && app.getWeblogs() != null) app.getWeblogs().setContext(context);
		return app;
	}

	/**
	 * Clears only the cached user, account and fragment name, so the next getUser_2() reloads from
	 * preferences and the next getCompte() from the database; hashtags and competitors stay as
	 * they are.
	 */
	public void reinitValues() {
		user = null;
		compte = null;
		activeMainFragment = "";
	}

	public OkHttpClient getOkClient() {
		return okClient;
	}

	/**
	 * Returned unbuilt so callers can add settings before build(); onCreate builds it unchanged.
	 */
	public OkHttpClient.Builder initBuilder() {
		OkHttpClient.Builder b = new OkHttpClient.Builder()
				.followRedirects(true)
				.followSslRedirects(true)
				.retryOnConnectionFailure(true)
				.cache(null);

		b.addInterceptor(new Interceptor() {
			@Override
			public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
				// start time
				long t1 = Date.getCurrentTimestamp();
				// t1 is used both as the "ts" query value and as signature input, so the signed
				// timestamp matches the one sent.
				Request originalRequest = chain.request();
				Request.Builder builder1 = originalRequest.newBuilder()
						.header("x-devicetype", "android")
						.header("x-devicename", Device.getDeviceName())
						.method(originalRequest.method(), originalRequest.body());

				// add device token to header if not empty
				if(DEVICE_TOKEN != null && !DEVICE_TOKEN.equals("")) {
					// addHeader appends rather than replaces, unlike the header() calls above.
					builder1.addHeader("x-devicetoken", DEVICE_TOKEN);
				}

				// add device id to header if not empty
				if(DEVICE_ID != null && !DEVICE_ID.equals("")) {
					builder1.addHeader("x-deviceid", DEVICE_ID);
				}

				Request newRequest = builder1.build();
				// creates signature with actual parameters
				String tok = null;
				// For a request to /x?tok=abc at t1=1234, the URL becomes /x?tok=abc&ts=1234 and
				// the signature covers "abc", "1234" and that full URL. Without tok, x-sig is
				// still sent, but as an empty string.
				HttpUrl newUrl = newRequest.url().newBuilder().addQueryParameter("ts", String.valueOf(t1)).build();
				String sig = "";
				tok = newRequest.url().queryParameter("tok");
				if(tok != null && !tok.equals("")) {
					sig = Requester.createSignature(tok, String.valueOf(t1), newUrl.toString());
				}

				Request request = newRequest.newBuilder()
						.addHeader("x-sig", sig)
						.url(newUrl)
						.build();
				return chain.proceed(request);
			}
		});

		// check for TLS
		b = Tls12SocketFactory.enableTls12OnPreLollipop(b);
		b.retryOnConnectionFailure(true);
		b.readTimeout(30, TimeUnit.SECONDS);
		// In OkHttp a zero timeout means no write timeout at all.
		b.writeTimeout(0, TimeUnit.SECONDS);
		b.connectTimeout(10, TimeUnit.SECONDS);

		return b;
	}

	/**
	 * Uses only the cached user and compte fields and never loads them, so nothing is reported
	 * until they are set.
	 */
	public void CrashlyticsLogUser() {
		// init Crashlytics user information
		if(null != this.user) {
			Str.Log("Crashlytics", "User found : " + this.user.getEmail());
			Crashlytics.setUserIdentifier(this.user.getIdIco());
			Crashlytics.setUserEmail(this.user.getEmail());
		}

		if(null != this.compte) {
			Str.Log("Crashlytics", "Account found : " + this.compte.getName());
			Crashlytics.setUserName(this.compte.getName());
		}
	}

	/**
	 * Synchronized lazy creation, so concurrent first callers end up with one connection.
	 */
	public synchronized Database getDatabase() {
		if(database == null) createDb();

		return database;
	}

	/**
	 * Opens the database off the main thread. getDatabase() is synchronized, so whichever thread
	 * gets there first creates the single connection and the other waits for it.
	 */
	private void initDB() {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				getDatabase();
			}
		})).start();
	}

	public void createDb() {
		// define database connection
		database = new Database(this);

		// open db connection
		database.open();

		Str.Log("Database", "Connection open");

		if(DEVICE_TOKEN == null || DEVICE_TOKEN.equals("")) {
			// Runs inside getDatabase()'s lock on the same thread; Java locks are reentrant and
			// database is already set, so this call returns at once instead of recursing.
			AppParams token = from(this).getDatabase().getAppParamsDAO().getById("device_token");
			if(token != null && token.getValue() != null && !token.getValue().equals("")) {
				DEVICE_TOKEN = token.getValue();
			}
		}
	}

	/**
	 * Not synchronized with getDatabase(), and unlike createDb() it does not reload the stored
	 * device token.
	 */
	public void reloadDb() {
		if(database != null) {
			database.close();
			database = null;
		}
		database = new Database(this);
		database.open();
	}

	/**
	 * Uses the cached user field, not getUser_2(), so nothing happens until a user with a positive
	 * id is loaded.
	 */
	public void changeActiveCompteFromDefault() {
		if(user != null && user.getId() > 0) {
			// May return null when the user has no default account; getCompte() then returns null.
			compte = from(this).getDatabase().getCompteDAO().findDefaultCompteForUser(user.getId());
			CrashlyticsLogUser();
		}
	}

	public void initCrashlytics() {
		Fabric.with(this, new Crashlytics());
	}

	/**
	 * reset local stored preference
	 */
	public void resetSharedPreferences() {
		SharedPreferences shPrefs = this.getSharedPreferences(IconosquareApplication.PREFS_NAME, Context.MODE_PRIVATE);
		// Each removal uses its own editor and apply(), so the writes happen asynchronously; the
		// in-memory user cache is not cleared.
		shPrefs.edit().remove(PREFS_NAME_USER).apply();
		shPrefs.edit().remove("app_options_autopost_security").apply();
		shPrefs.edit().remove("limitAuthForAutoPost").apply();
	}

	public User getUser_2() {
		// A cached user with id 0 counts as missing. The lookup tries the stored JSON next (an
		// empty string when absent) and then the database default, so the result can still be
		// null.
		if(user == null || user.getId() == 0) {
			SharedPreferences prefs1 = this.getSharedPreferences(IconosquareApplication.PREFS_NAME, Context.MODE_PRIVATE);

			String sUser = prefs1.getString(PREFS_NAME_USER, "");
			try {
				user = User.restoreFromString(sUser);
			}
			catch (JsonSyntaxException e) {
				// malformed stored user
				user = null;
			}

			if(user == null || user.getId() == 0) {
				// case: no saved user
				// -> get from db
				user = from(this).getDatabase().getUserDAO().getDefault();
			}
		}
		return user;
	}

	public void setUser(User userSaved) {
		// userSaved must be non-null. The preference write is asynchronous, but the cache below is
		// updated immediately.
		String JSONuser = userSaved.storeFormat();
		SharedPreferences prefs2 = this.getSharedPreferences(IconosquareApplication.PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor sharE = prefs2.edit();
		sharE.putString(PREFS_NAME_USER, JSONuser);
		sharE.apply();

		user = userSaved;
	}

	public Compte getCompte() {
		if(compte == null) {
			// verify if an active Compte is already in db
			try {
				// Depends on the cached user field; if getUser_2() has not populated it, compte
				// stays null.
				changeActiveCompteFromDefault();
			}
			catch(IllegalStateException e) {
				// An IllegalStateException from the account lookup logs the user out instead of
				// propagating.
				User.logout(this);
			}
			if(compte != null) {
				// An account with id 0 is treated as no account, so the next call tries the lookup
				// again.
				if(compte.getId() == 0) compte = null;
			}
		}
		return compte;
	}

	public void setCompte(Compte compteSaved) {
		compte = compteSaved;
	}

	public synchronized Tracker getDefaultTracker() {
		// Synchronized so that concurrent first calls create only one tracker.
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker("YOUR_ANALYTICS_TRACKING_ID");
		}
		return mTracker;
	}

	public FirebaseAnalytics getFirebaseAnalytics() {
		if(mFirebaseAnalytics == null) {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		}

		return mFirebaseAnalytics;
	}

	public Map<String, Map<String, String>> getStatisticsPeriods() {
		return statisticsPeriods;
	}

	public Map<String, String> getStatisticsFacebookPeriods() {
		return statisticsFacebookPeriods;
	}

	public Hashtag getHash1() {
		return this.hash1;
	}

	public void setHash1(Hashtag h1) {
		this.hash1 = h1;
	}

	public Hashtag getHash2() {
		return this.hash2;
	}

	public void setHash2(Hashtag h2) {
		this.hash2 = h2;
	}

	public Competitor getCompet1() {
		return this.compet1;
	}

	public void setCompet1(Competitor com1) {
		this.compet1 = com1;
	}

	public Competitor getCompet2() {
		return this.compet2;
	}

	public void setCompet2(Competitor com2) {
		this.compet2 = com2;
	}

	public FontCache getFontCache() {
		if(fontCache == null) {
			fontCache = new FontCache(this);
		}
		return fontCache;
	}

	public String getSelectedGlobalPeriod() {
		if(selectedGlobalPeriod == null) setSelectedGlobalPeriod("30D");
		return selectedGlobalPeriod;
	}

	public void setSelectedGlobalPeriod(String selectedGlobalPeriod) {
		this.selectedGlobalPeriod = selectedGlobalPeriod;
	}

	/**
	 * If the device is experiencing memory pressure, trim Glide's memory.
	 *
	 * @param level the memory-related event that was raised.
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Passes the same trim level to Glide so that its memory caches shrink along with the
		// system's request.
		Glide.get(this).trimMemory(level);
	}

	public boolean isRefreshOnBack() {
		return refreshOnBack;
	}

	public void setRefreshOnBack(boolean refreshOnBack) {
		this.refreshOnBack = refreshOnBack;
	}

	public Weblogs getWeblogs() {
		if(this.weblogs == null) {
			this.weblogs = new Weblogs();
		}
		return weblogs;
	}

	public int getApplicationState() {
		return applicationState;
	}

	public void setApplicationState(int applicationState) {
		this.applicationState = applicationState;
	}

	/**
	 * Refresh the device ID from ANDROID_ID.
	 *
	 * @return String the new device ID.
	 */
	public String refreshDeviceID() {
		// Overwrites the static field read by the interceptor, so later requests carry the new id.
		DEVICE_ID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		return DEVICE_ID;
	}

	/**
	 * Return the device ID.
	 * Regenerate the ID if it is not already generated.
	 *
	 * @return String the actual deviceId or the new one.
	 */
	public String getDeviceId_2() {
		// Only null triggers a refresh; an empty string is returned unchanged.
		return (DEVICE_ID == null) ? refreshDeviceID() : DEVICE_ID;
	}

	// ---------------- LOGIN HELPER -----------------

	/**
	 * Default login (empty)
	 */
	public String getDefaultLogin()	{
		// Both login helpers return an empty string.
		return "";
	}
	/**
	 * Default login password (empty)
	 */
	public String getDefaultPwd() {
		return "";
	}
}
