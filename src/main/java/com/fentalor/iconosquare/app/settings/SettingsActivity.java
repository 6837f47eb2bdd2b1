/*
 * Builds the settings screen with two confirm panels (logout and clear cache) that slide in and
 * out, two lists of rows, and a spinner that sets the auto-post security level. onCreate wires the
 * click handlers and the spinner, then posts refreshViewContent with a 100 ms delay.
 * refreshViewContent loads the animations, fills both lists and finally calls checkAppVersion,
 * which reads a timestamped cached version from the app parameters table or fetches a fresh one. A
 * spinner change is handled only after a touch sets a flag, and choosing the "never" level first
 * needs a successful identity check in a dialog. The chosen level is saved to shared preferences
 * and sent to the server, and it reverts to the last accepted value when the request fails.
 */
package com.fentalor.iconosquare.app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.app.main.SlideInfo.SlideInfoActivity;
import com.fentalor.iconosquare.app.user.UserAndRoleActivity;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewSettingsAdapter;
import com.fentalor.iconosquare.library.adapter.spinner.SecurityOptionSpinnerAdapter;
import com.fentalor.iconosquare.library.api.GenericObjectDeserializer;
import com.fentalor.iconosquare.library.api.appsVersion.AppsVersionAPI;
import com.fentalor.iconosquare.library.api.appsVersion.AppsVersionDeserializer;
import com.fentalor.iconosquare.library.api.security.ValidationDeserializer;
import com.fentalor.iconosquare.library.api.user.UserAPI;
import com.fentalor.iconosquare.library.icono.API;
import com.fentalor.iconosquare.library.icono.InstagramShare;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.AppParams;
import com.fentalor.iconosquare.library.models.base.User;
import com.fentalor.iconosquare.library.models.dao.AppParamsDAO;
import com.fentalor.iconosquare.library.models.generic.AppsVersion;
import com.fentalor.iconosquare.library.models.generic.SettingsOption;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Device;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.dialog.DialogRevalidateToken;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

/**
 * Settings page of the application
 */
public class SettingsActivity extends GenericActivity {

    /**
     * Main list of link rows (FAQ, terms, contact), filled in refreshViewContent.
     */
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    private RecyclerViewSettingsAdapter mAdapter;
    /**
     * Second list with the timezone and version rows; checkAppVersion sets
     * mAdapterFixed.isUpToDate on it.
     */
    private RecyclerView mRecyclerViewFixed;
    private RecyclerView.LayoutManager mLayoutManagerFixed;

    private RecyclerViewSettingsAdapter mAdapterFixed;

    /**
     * Both animations are created only in refreshViewContent, so showConfirm and hideConfirm need
     * that method to have run first. mSlideOutLeft is shared by both confirm panels.
     */
    private Animation mSlideInLeft;
    private Animation mSlideOutLeft;

    /**
     * Hidden panels that ask for confirmation before logout and before clearing the cache.
     */
    private LinearLayout confirm;
    private LinearLayout confirmClear;

    /**
     * True when the launching intent carries a "blocked_account" extra; the app options section is
     * then hidden.
     */
    private boolean mIsBlockedAccount;

    private Spinner mAppOptionsAutoPostSecurity;
    private SecurityOptionSpinnerAdapter mAppOptionsAutoPostSecurityAdapter;
    /**
     * Set true by the spinner's touch listener and reset on the first selection event handled.
     * Selections made from code therefore do nothing in the listener, including the initial
     * position and reverts.
     */
    private boolean mAppOptionsAutoPostSecurityFromUser;
    /**
     * Level the server last accepted, or the stored preference at start-up; every revert goes back
     * to this value.
     */
    private int mAppOptionsAutoPostSecurityOldValue;
    private AdapterView.OnItemSelectedListener mAppOptionListener;

    public SettingsActivity() {

        this.mAppOptionsAutoPostSecurityFromUser = false;
        this.mIsBlockedAccount = false;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Only the presence of the extra matters, not its value.
        this.mIsBlockedAccount = this.getIntent().hasExtra("blocked_account");
        if (this.mIsBlockedAccount) {
            this.findViewById(R.id.app_options).setVisibility(View.GONE);
        }

        confirm = (LinearLayout) findViewById(R.id.settings_logout_confirm);
        findViewById(R.id.logoutlink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirm(confirm);
            }
        });
        findViewById(R.id.news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewsSlideshow();
            }
        });
        findViewById(R.id.users_roles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Router(SettingsActivity.this).changeActivity(UserAndRoleActivity.class, false, false, new HashMap<String, String>(), false);
            }
        });
        findViewById(R.id.hide_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideConfirm(confirm);
            }
        });

        findViewById(R.id.confirm_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout(view);
            }
        });

        confirmClear = (LinearLayout) findViewById(R.id.settings_clearcache_confirm);
        findViewById(R.id.clearcachelink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirm(confirmClear);
            }
        });
        findViewById(R.id.hide_confirm_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideConfirm(confirmClear);
            }
        });
        findViewById(R.id.confirm_clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel slides out after the cache has been cleared and the toast shown.
                clearCache(view);
                hideConfirm(confirmClear);
            }
        });

        findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsActivity.this.onBackPressed();
            }
        });

        this.mAppOptionsAutoPostSecurity = (Spinner) this.findViewById(R.id.app_option_autopost_security);

        // The adapter lists every security option, and its selectedValue is kept in step with the
        // spinner position by hand.
        this.mAppOptionsAutoPostSecurityAdapter = new SecurityOptionSpinnerAdapter(
                this,
                R.layout.spinner_security_option_item,
                com.fentalor.iconosquare.library.utils.Number.toObject(SettingsOption.getAllSecurityOptions())
        );
        this.mAppOptionsAutoPostSecurity.setAdapter(this.mAppOptionsAutoPostSecurityAdapter);

        // Reads the stored level under the same key that is sent to the server, or
        // SECURITY_OPTION_DEFAULT when nothing is stored yet.
        this.mAppOptionsAutoPostSecurityOldValue = this.getSharedPreferences(IconosquareApplication.PREFS_NAME, Context.MODE_PRIVATE).getInt(PREFS_NAME_APP_OPTIONS_AUTOPOST_SECURITY_NUMBER, SettingsOption.SECURITY_OPTION_DEFAULT);
        this.mAppOptionsAutoPostSecurityAdapter.setSelectedValue(this.mAppOptionsAutoPostSecurityOldValue);
        // This runs before the listener is attached and while the touch flag is false, so the
        // start-up selection is never sent to the server.
        this.mAppOptionsAutoPostSecurity.setSelection(this.mAppOptionsAutoPostSecurityAdapter.getPositionFromValue(this.mAppOptionsAutoPostSecurityOldValue));

        this.mAppOptionListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Continues only when the activity is still alive and the selection came after a
                // user touch.
                if (SettingsActivity.this != null && !SettingsActivity.this.isDestroyed() && SettingsActivity.this.mAppOptionsAutoPostSecurityFromUser) {

                    // Cleared at once, so one touch leads to at most one handled selection.
                    SettingsActivity.this.mAppOptionsAutoPostSecurityFromUser = false;
                    final int value = SettingsActivity.this.mAppOptionsAutoPostSecurityAdapter.getItem(position);
                    SettingsActivity.this.mAppOptionsAutoPostSecurityAdapter.setSelectedValue(value);

                    // The "never" level is applied only after the dialog reports a validated
                    // authentication. Any other level is saved and sent at once.
                    if (value == SettingsOption.SECURITY_OPTION_NEVER) { // We must verify the identity

                        final DialogRevalidateToken dialog = new DialogRevalidateToken(SettingsActivity.this);
                        dialog.run();
                        dialog.setDescription(SettingsActivity.this.getString(R.string.autopost_security_alternative_descrip));
                        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {

                                // On a validated check the value is saved and sent. Otherwise both
                                // the spinner and the adapter return to the last accepted value,
                                // and because the touch flag is already false, this setSelection
                                // is not handled again.
                                if (dialog.isAuthValidated()) {
                                    Toast.makeText(SettingsActivity.this, SettingsActivity.this.getString(R.string.autopost_security_option_deactivate_confirm), Toast.LENGTH_LONG).show();
                                    SettingsActivity.this.sendAppOptionSecurityValue(value);
                                } else { // The user doesn't auth, we must reset the previous value
                                    SettingsActivity.this.mAppOptionsAutoPostSecurity.setSelection(SettingsActivity.this.mAppOptionsAutoPostSecurityAdapter.getPositionFromValue(SettingsActivity.this.mAppOptionsAutoPostSecurityOldValue));
                                    SettingsActivity.this.mAppOptionsAutoPostSecurityAdapter.setSelectedValue(SettingsActivity.this.mAppOptionsAutoPostSecurityOldValue);
                                }

                            }
                        });

                    } else SettingsActivity.this.sendAppOptionSecurityValue(value);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Drops the pending touch so a later programmatic selection is not taken as a user
                // choice.
                SettingsActivity.this.mAppOptionsAutoPostSecurityFromUser = false;
            }
        };

        // Returns false so the spinner still handles the touch normally and opens its dropdown.
        // The flag only marks that the next selection came from the user.
        this.mAppOptionsAutoPostSecurity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                SettingsActivity.this.mAppOptionsAutoPostSecurityFromUser = true;
                return false;
            }
        });
        this.mAppOptionsAutoPostSecurity.setOnItemSelectedListener(this.mAppOptionListener);


        // The Handler is created on the main thread in onCreate, so refreshViewContent runs on the
        // UI thread about 100 ms after layout setup.
        class RefreshViewContentRunnable implements Runnable {

            @Override
            public void run() {
                refreshViewContent();
            }

        }
        new Handler().postDelayed(new RefreshViewContentRunnable(), 100);

        // Logs
        Tracking.doScreenTracking(this, "settings");
        // Records the screen opening in the app's web logs.
        Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
        weblogs.addLog(weblogs.createFullLog("Settings", "openSettings", null));

    }

    /**
     * Saves the level locally before the API call. If the request fails, the preference is set
     * back to the last accepted value. mAppOptionsAutoPostSecurityOldValue moves only on a successful response,
     * so a later revert goes back to the last value the server accepted.
     */
    private void sendAppOptionSecurityValue(final int value) {

        // The preference is written before the request, so the UI and local state show the new
        // level while the call is in flight.
        this.getSharedPreferences(IconosquareApplication.PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(PREFS_NAME_APP_OPTIONS_AUTOPOST_SECURITY_NUMBER, value)
                .apply();

        IconosquareApplication application = IconosquareApplication.from(this);
        // Sends the user token, the device id, the preference key as option name and the level as
        // a string. The request runs on the io scheduler and its callbacks on the main thread.
        new API(this).getRetrofit(ValidationDeserializer.createGson()).create(UserAPI.class)
                .saveOption(application.getUser_2().getToken(), IconosquareApplication.DEVICE_ID, PREFS_NAME_APP_OPTIONS_AUTOPOST_SECURITY_NUMBER, String.valueOf(value))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GenericObjectDeserializer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(GenericObjectDeserializer response) {
                        // Only a successful response moves the revert target forward.
                        SettingsActivity.this.mAppOptionsAutoPostSecurityOldValue = value;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the stored preference and the spinner position both go back
                        // to the last accepted level.
                        SettingsActivity.this.getSharedPreferences(IconosquareApplication.PREFS_NAME, Context.MODE_PRIVATE)
                                .edit()
                                .putInt(PREFS_NAME_APP_OPTIONS_AUTOPOST_SECURITY_NUMBER, SettingsActivity.this.mAppOptionsAutoPostSecurityOldValue)
                                .apply();
                        SettingsActivity.this.mAppOptionsAutoPostSecurity.setSelection(SettingsActivity.this.mAppOptionsAutoPostSecurityAdapter.getPositionFromValue(SettingsActivity.this.mAppOptionsAutoPostSecurityOldValue));
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Key of the app parameters row that caches the latest published version.
     */
    private final String APP_PARAM_APP_VERSION = "app_last_version";

    /**
     * The cached value has the form "<timestamp>-_-<version>" and stays valid while the stored
     * timestamp plus 1200 is greater than the current timestamp. For example, "1000-_-3.0.0" read
     * at 1500 gives 2200 > 1500, so "3.0.0" is used. Read at 2300, it is expired and a fresh fetch
     * starts.
     */
    private void checkAppVersion() {

        AppParamsDAO dao = IconosquareApplication.from(this).getDatabase().getAppParamsDAO();
        final AppParams appParams = dao.getById(APP_PARAM_APP_VERSION);
        String lastVersion = "";
        if (appParams.getValue() != null && !appParams.getValue().equals("")) {

            String[] values = appParams.getValue().split("-_-");
            long lastUpdate = Long.parseLong(values[0]);
            long ts = Date.getCurrentTimestamp();

            if (lastUpdate + (20 * 60) > ts) { // If the value is not expired
                lastVersion = values[1];
            }

        }

        // An empty lastVersion means the row has no value or the cache expired, so the version
        // list is fetched from the API.
        if (lastVersion.equals("")) { // Not set or expired

            API api = new API(this.getApplication());
            Retrofit mRetrofit = api.getRetrofit(AppsVersionDeserializer.createGson(this.getApplication()));
            mRetrofit.create(AppsVersionAPI.class)
                    .getAppsVersions()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AppsVersion>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(AppsVersion ps) {

                            Str.Log("Last app version found : " + ps.getCurrentAndroidVersion());

                            // Stores the fresh version with the current timestamp, adding a row
                            // when none had a value and updating it otherwise. The call to
                            // checkAppVersion that follows then finds a valid cache and takes the
                            // else branch.
                            AppParams appParamsUpdate = new AppParams();
                            appParamsUpdate.setName(APP_PARAM_APP_VERSION);
                            appParamsUpdate.setValue(Date.getCurrentTimestamp() + "-_-" + ps.getCurrentAndroidVersion());
                            if (appParams.getValue() == null || appParams.getValue().equals("")) {
                                dao.add(appParamsUpdate);
                            } else {
                                dao.update(appParamsUpdate);
                            }

                            checkAppVersion();

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } else { // Easy case, we check the saved version

            // Compares the version string hardcoded here with the cached latest one. When
            // AppsVersion.isUpToDate returns false, the fixed list is flagged and redrawn on the
            // UI thread.
            if (!AppsVersion.isUpToDate("2.7.0", lastVersion)) {

                mAdapterFixed.isUpToDate = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapterFixed.notifyDataSetChanged();
                    }
                });

            }

        }

    }

    /**
     * Recuperation of view objects and display of slidein
     */
    public void refreshViewContent() {

        // Loaded here rather than in onCreate, so the confirm panels cannot animate until this has
        // run.
        mSlideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        mSlideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);

        mSlideOutLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // The shared slide-out listener tells which panel finished by comparing that
                // panel's current animation with the one that ended. Only the matching panel is
                // hidden and has its animation cleared.
                if (confirm.getAnimation() != null && confirm.getAnimation().equals(anim)) {
                    confirm.setVisibility(View.GONE);
                    confirm.clearAnimation();
                }
                if (confirmClear.getAnimation() != null && confirmClear.getAnimation().equals(anim)) {
                    confirmClear.setVisibility(View.GONE);
                    confirmClear.clearAnimation();
                }
            }
        });

        // Both lists use vertical LinearLayoutManagers with fixed size, since their contents are
        // built once here.
        mRecyclerView = (RecyclerView) findViewById(R.id.settings_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Setting choice link text
        final List<Map<String, String>> Data = new ArrayList<>();
        Map<String, String> FAQ = new HashMap<>();
        FAQ.put("name", getResources().getString(R.string.faq));
        FAQ.put("icon", String.valueOf(R.drawable.v2bb_ic_question_mark));
        FAQ.put("url", "https://pro.iconosquare.com/hc");
        Data.add(FAQ);
        Map<String, String> Terms = new HashMap<>();
        Terms.put("name", getResources().getString(R.string.terms_and_conditions));
        Terms.put("icon", String.valueOf(R.drawable.v2bb_ic_list));
        Terms.put("url", "https://pro.iconosquare.com/terms-of-service?utm_source=app_android");
        Data.add(Terms);
        Map<String, String> Contact = new HashMap<>();
        Contact.put("name", getResources().getString(R.string.contact_us));
        Contact.put("icon", String.valueOf(R.drawable.v2bb_ic_email_click));
        Contact.put("url", "https://pro.iconosquare.com/contact?utm_source=app_android");
        Data.add(Contact);

        mAdapter = new RecyclerViewSettingsAdapter(this, Data);
        // The link list is always marked up to date; only the fixed list can show the update
        // state.
        mAdapter.isUpToDate = true;
        mRecyclerView.setAdapter(mAdapter);


        mRecyclerViewFixed = (RecyclerView) findViewById(R.id.settings_recyclerview_fixed);
        mRecyclerViewFixed.setHasFixedSize(true);
        mLayoutManagerFixed = new LinearLayoutManager(this);
        mRecyclerViewFixed.setLayoutManager(mLayoutManagerFixed);

        final List<Map<String, String>> DataFixed = new ArrayList<>();
        // Falls back to "UTC" when there is no user or the user has no timezone.
        String timezoneISO = IconosquareApplication.from(this).getUser_2() != null && IconosquareApplication.from(this).getUser_2().getTimezoneISO() != null ?
                IconosquareApplication.from(this).getUser_2().getTimezoneISO() : "UTC";
        Map<String, String> timezone = new HashMap<>();
        timezone.put("name", getString(R.string.timezone) + " : " + timezoneISO);
        DataFixed.add(timezone);
        Map<String, String> version = new HashMap<>();
        // This version text matches the string that checkAppVersion compares against the latest
        // version.
        version.put("name", getResources().getString(R.string.version) + " : 2.7.0");
        DataFixed.add(version);

        mAdapterFixed = new RecyclerViewSettingsAdapter(this, DataFixed);
        mRecyclerViewFixed.setAdapter(mAdapterFixed);

        // Called last because checkAppVersion writes to mAdapterFixed, which must already exist.
        this.checkAppVersion();

    }

    /**
     * Clear the cache of application from external directory
     *
     * @param view - view of settings page
     */
    public void clearCache(View view) {
        // Deletes two directories recursively: the path used by InstagramShare and the Pictures
        // folder under the app's external files path. The toast is shown after both deletions.
        String cachePath = InstagramShare.getFilePath();
        File dir = new File(cachePath);
        Device.deleteRecursive(dir);
        File dir2 = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.fentalor.iconosquare/files/Pictures");
        Device.deleteRecursive(dir2);
        Toast.makeText(view.getContext(), R.string.toast_cache_cleared, Toast.LENGTH_LONG).show();
    }

    /**
     * Log the logout and sign out the current user
     *
     * @param view - view of settings page
     */
    public void logout(View view) {
        // The logout entry is added and the logs sent before User.logout ends the session.
        Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
        weblogs.addLog(weblogs.createFullLog("settings", "logout", null));
        weblogs.sendLogs();
        User.logout(this);
    }

    /**
     * Display a confirm zone
     */
    public void showConfirm(LinearLayout confirmLayout) {
        // The slide-in starts only when the panel is not already visible, so repeated taps do not
        // restart it.
        if (confirmLayout.getVisibility() != View.VISIBLE) {
            confirmLayout.setVisibility(View.VISIBLE);
            confirmLayout.startAnimation(mSlideInLeft);
        }
    }

    /**
     * Hide a confirm zone
     */
    public void hideConfirm(LinearLayout confirmLayout) {
        if (confirmLayout.getVisibility() == View.VISIBLE) {
            // The view stays visible while the slide-out runs. The shared animation listener
            // hides it and clears the animation when it ends.
            confirmLayout.startAnimation(mSlideOutLeft);
        }
    }

    /**
     * Open the Slide show of last news from Iconosquare
     */
    public void openNewsSlideshow() {
        // Opens the slideshow activity with the "scenario" parameter set to "2".
        Router router = new Router(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("scenario", "2");
        router.changeActivity(SlideInfoActivity.class, false, false, params, false);
    }

    @Override
    public void onBackPressed() {

        // When this activity is the task root, back opens the main page instead of leaving the
        // app. The slide transition is applied in both cases.
        if (this.isTaskRoot()) { // No previous activity, open the main page
            new Router(this).changeActivity(MainActivity.class);
        } else super.onBackPressed();

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    public static final String PREFS_NAME_APP_OPTIONS_AUTOPOST_SECURITY = "app_options_autopost_security";
    public static final String PREFS_NAME_APP_OPTIONS_AUTOPOST_SECURITY_API = "useAuthForAutoPost";
    /**
     * Used both as the shared preference key and as the option name sent to the server, so the two
     * stay in step.
     */
    public static final String PREFS_NAME_APP_OPTIONS_AUTOPOST_SECURITY_NUMBER = "limitAuthForAutoPost";

}
