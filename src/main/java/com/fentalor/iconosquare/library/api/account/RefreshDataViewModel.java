/*
 * Runs a one-time data refresh the first time getAllOver is called. It clears local preview files
 * and cached tables, registers the Firebase token, then starts five requests at once: account
 * info, three displayed-stats lists, and the minimum app version. Every callback runs on the main
 * thread, so the completion flags and buffered lists are only touched there. Once account info and
 * all three stats lists have succeeded, checkAllOver writes the buffered stats to the database and
 * posts true to isAllOver. Failures are posted as integer codes on error, and onCleared disposes
 * every subscription.
 */
package com.fentalor.iconosquare.library.api.account;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.notification.MyFirebaseMessagingService;
import com.fentalor.iconosquare.library.api.GenericListDeserializer;
import com.fentalor.iconosquare.library.api.GenericObjectDeserializer;
import com.fentalor.iconosquare.library.api.appsVersion.AppsVersionAPI;
import com.fentalor.iconosquare.library.api.appsVersion.AppsVersionDeserializer;
import com.fentalor.iconosquare.library.database.Database;
import com.fentalor.iconosquare.library.exception.NoValidPlanException;
import com.fentalor.iconosquare.library.icono.API;
import com.fentalor.iconosquare.library.icono.InstagramShare;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.models.base.DisplayedStats;
import com.fentalor.iconosquare.library.models.base.DisplayedStatsFacebook;
import com.fentalor.iconosquare.library.models.dao.CompteDAO;
import com.fentalor.iconosquare.library.models.dao.DisplayedStatsDAO;
import com.fentalor.iconosquare.library.models.dao.DisplayedStatsFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.DisplayedStatsInstagramBusinessDAO;
import com.fentalor.iconosquare.library.models.generic.AppsVersion;
import com.fentalor.iconosquare.library.utils.Device;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.dialog.DialogRateApp;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RefreshDataViewModel extends AndroidViewModel {

    /**
     * These codes are the only values posted on the error LiveData; the observer must tell them
     * apart to choose a message.
     */
    public static final int ERROR_CODE_UNKNOWN = 1;
    public static final int ERROR_CODE_NO_PLAN = 2;
    public static final int ERROR_CODE_IG_FEED = 3;
    public static final int ERROR_CODE_APP_NOT_UP_TO_DATE = 4;
    /**
     * Receives true once, when checkAllOver finishes writing; it is never set to false here.
     */
    private MutableLiveData<Boolean> isAllOver;
    private MutableLiveData<Integer> error;
    /**
     * True while a refresh is running, so repeated getAllOver calls from new observers do not
     * start a second set of requests.
     */
    private boolean isCrawling = false;
    /**
     * The four completion flags are each set only on a successful response; isCrawlingOver needs
     * all four, and the version check is not one of them.
     */
    private boolean isAccountInfoOver = false;
    private boolean isDisplayStatIGBOver = false;
    private boolean isDisplayStatFBOver = false;
    private boolean isDisplayStatIGOver = false;
    /**
     * Responses are buffered here until all four requests succeed, then written in checkAllOver
     * and set to null.
     */
    private List<DisplayedStats> IGStats;
    private List<DisplayedStats> IGBStats;
    private List<DisplayedStatsFacebook> FBStats;
    /**
     * Holds all five subscriptions so onCleared can cancel them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public RefreshDataViewModel(@NonNull Application application) {
        super(application);
        isAllOver = new MutableLiveData<>();
        error = new MutableLiveData<>();
    }

    public LiveData<Boolean> getAllOver() {
        // The work starts only when no refresh is running and the previous one has not completed;
        // after completion the flags stay true, so later calls just return the same LiveData.
        if(!isCrawling && !isCrawlingOver()) {
            this.isCrawling = true;
            // Suppression du cache des preview instagram
            String sourceDir = InstagramShare.getFilePath();
            File f = new File(sourceDir);
            File[] files = f.listFiles();
            if(files != null && files.length > 0) {
                Str.Log("-- Start remove files cache");
                for (int i=0; i < files.length; i++) {
                    // Each cached file is first deleted as an image; the video delete runs only
                    // when that call returns false.
                    if(!Device.deleteImage(getApplication(), files[i])) {
                        Device.deleteVideo(getApplication(), files[i]);
                    }
                }
                Str.Log("-- Files cache removed");
            }

            SharedPreferences settings = getApplication().getSharedPreferences(IconosquareApplication.PREFS_NAME, Context.MODE_PRIVATE);
            long timestampLastDialog = settings.getLong(DialogRateApp.PREFS_NAME_DIALOG_RATE_LAST_DATE, 0);
            // A stored value of 0 also means the key is missing; both rate-dialog keys are then
            // written as 0, and commit stores them before the method goes on.
            if(timestampLastDialog == 0) {
                settings.edit()
                        .putLong(DialogRateApp.PREFS_NAME_DIALOG_RATE_LAST_DATE, 0)
                        .putInt(DialogRateApp.PREFS_NAME_DIALOG_RATE_COUNT, 0)
                        .commit();
            }

            final Context ctx = getApplication();
            // The token lookup is asynchronous and is not one of the completion flags; its failure
            // is only logged and does not stop the refresh.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Str.Log("getInstanceId failed : "+ task.getException().getMessage());
                                Str.Log("getInstanceId failed : "+ task.getException().getStackTrace().toString());
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();

                            if (token != null && !token.equals("")) {
                                // Keep token for the app
                                IconosquareApplication.DEVICE_TOKEN = token;

                                // Send token to server
                                MyFirebaseMessagingService
                                        .sendRegistrationToServer(token, ctx, true);
                            }
                        }
                    });


            final IconosquareApplication app = IconosquareApplication.from(getApplication());
            final Database database = app.getDatabase();
            final CompteDAO compteDAO = app.getDatabase().getCompteDAO();
            // The default account is read before any truncation, so its idIco can be used to
            // restore the same default once account info reloads the accounts.
            final Compte compte = compteDAO.findDefaultCompteForUser(app.getUser_2().getId());
            if(database != null) {
                Str.Log("Clear accounts data !");
                List<String> listToTruncate = new ArrayList<>();
                listToTruncate.add("app_params");
                listToTruncate.add("user");

                // Passes the two names to truncateData so their data is reloaded by the requests
                // below.
                database.truncateData(listToTruncate);

                // Suppression cache stats
                database.getAppParamsDAO().mDbWrite.execSQL("DELETE FROM app_params WHERE name LIKE '%_stats_cache_%'");
            }

            // -1 marks that there was no default account, which the restore step in onNext then
            // cannot match.
            final long oldDefaultAccountIco = (compte != null && compte.getId() > 0)?compte.getIdIco():-1;

            API api = new API(getApplication());
            api.getRetrofit(AccountInfoDeserializer.createGson(getApplication()))
                    .create(RefreshDataAPI.class)
                    .accountInfo(app.getUser_2().getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GenericObjectDeserializer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(final GenericObjectDeserializer result) {
                            // By this point account info has reloaded the accounts; if the default
                            // changed, the old one is found by idIco and made default again.
                            // Example: default idIco 42 before and 7 after, so account 42 is
                            // looked up and set as default if it still exists.
                            Compte compte2 = compteDAO.findDefaultCompteForUser(app.getUser_2().getId());
                            long newDefaultAccountIco = (compte2 != null && compte2.getId() > 0)?compte2.getIdIco():-1;
                            if(newDefaultAccountIco != oldDefaultAccountIco) {
                                Compte oldDefaultAccount = compteDAO.getByIdIco(oldDefaultAccountIco);
                                if(oldDefaultAccount != null && oldDefaultAccount.getId() > 0) {
                                    compteDAO.setDefaultCompteForUser(app.getUser_2().getId(), oldDefaultAccount.getId());
                                }
                            }

                            // If no account is default after the restore, for example when the old
                            // one is gone, the user's first account becomes default.
                            Compte newCompteDefault = compteDAO.findDefaultCompteForUser(app.getUser_2().getId());
                            if(newCompteDefault == null || newCompteDefault.getId() == 0) {
                                compteDAO.setFirstCompteAsDefaultForUser(app.getUser_2().getId());
                            }

                            List<Compte> comptes = compteDAO.getComptesObjetForUser(app.getUser_2().getId());
                            boolean isOk = false;
                            // Valid means at least one account whose plan is not "igfeed"; an
                            // empty list or a list of only igfeed accounts leaves isOk false.
                            if (comptes.size() > 0) {
                                for (int i = 0; i < comptes.size(); i++) {
                                    if (!comptes.get(i).getPlan().equals("igfeed")) {
                                        isOk = true;
                                        break;
                                    }
                                }
                            }

                            if (!isOk) {
                                if (comptes.size() > 0) {
                                    // onError is called directly and maps the exception to a code
                                    // by the "IGFEED" text in its message. The account-info flag
                                    // stays false, so checkAllOver never completes this refresh.
                                    onError(new NoValidPlanException("Can't find a valid plan on user's accounts. IGFEED"));
                                } else {
                                    onError(new NoValidPlanException("Can't find a valid plan on user's accounts. NO ACCOUNT"));
                                }
                            } else {
                                // A false state posts ERROR_CODE_UNKNOWN and leaves the flag
                                // false, so checkAllOver returns without writing anything.
                                setAccountInfoOver(result.isState());
                                if (!result.isState()) {
                                    error.setValue(ERROR_CODE_UNKNOWN);
                                }
                                // Whichever of the four successful callbacks arrives last triggers
                                // the database writes; the earlier ones find isCrawlingOver false
                                // and return.
                                checkAllOver();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if(e instanceof NoValidPlanException) {
                                if(e.getMessage().contains("IGFEED")) {
                                    error.setValue(ERROR_CODE_IG_FEED);

                                } else {
                                    error.setValue(ERROR_CODE_NO_PLAN);
                                }
                            } else {
                                error.setValue(ERROR_CODE_UNKNOWN);
                                Crashlytics.logException(e);
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

            api = new API(getApplication());
            api.getRetrofit(DisplayedStatsInstagramDeserializer.createGson(getApplication()))
                    .create(RefreshDataAPI.class)
                    .displayStatsIG(app.getUser_2().getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GenericListDeserializer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(GenericListDeserializer result) {
                            // The list is only buffered here; writing waits until the other three
                            // requests have also succeeded.
                            IGStats = result.getData();
                            isDisplayStatIGOver = true;
                            checkAllOver();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error posts a code but leaves this flag false, so isAllOver is
                            // not posted for this refresh.
                            error.setValue(ERROR_CODE_UNKNOWN);
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

            api = new API(getApplication());
            api.getRetrofit(DisplayedStatsInstagramBusinessDeserializer.createGson(getApplication()))
                    .create(RefreshDataAPI.class)
                    .displayStatsIGB(app.getUser_2().getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GenericListDeserializer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(GenericListDeserializer result) {
                            // Buffered like the Instagram list and written in batched SQL in
                            // checkAllOver.
                            IGBStats = result.getData();

                            setDisplayStatIGBOver(true);
                            checkAllOver();
                        }

                        @Override
                        public void onError(Throwable e) {
                            error.setValue(ERROR_CODE_UNKNOWN);
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

            api = new API(getApplication());
            api.getRetrofit(DisplayedStatsFacebookDeserializer.createGson(getApplication()))
                    .create(RefreshDataAPI.class)
                    .displayStatsFB(app.getUser_2().getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GenericListDeserializer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(GenericListDeserializer result) {
                            // These rows are DisplayedStatsFacebook, inserted into their own table
                            // in checkAllOver.
                            FBStats = result.getData();
                            setDisplayStatFBOver(true);

                            checkAllOver();
                        }

                        @Override
                        public void onError(Throwable e) {
                            error.setValue(ERROR_CODE_UNKNOWN);
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

            api = new API(getApplication());
            api.getRetrofit(AppsVersionDeserializer.createGson(getApplication()))
                    .create(AppsVersionAPI.class)
                    .getAppsVersions()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AppsVersion>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(AppsVersion versions) {
                            Str.Log("Min app version found : "+versions.getMinAndroidVersion());
                            // Compares the fixed version string with the server's minimum; only an
                            // outdated app posts a code, and this request does not affect
                            // completion.
                            if(!AppsVersion.isUpToDate("2.7.0", versions.getMinAndroidVersion())) {
                                error.setValue(ERROR_CODE_APP_NOT_UP_TO_DATE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed version check is only printed; no error code is posted.
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }

        return isAllOver;
    }

    public LiveData<Integer> getError() {
        return error;
    }

    @Override
    protected void onCleared() {
        // Cancels the five requests, so no callback touches the database or LiveData after the
        // ViewModel is cleared.
        disposables.dispose();
        super.onCleared();
    }

    private boolean isCrawlingOver() {
        // All four success flags are required; an error on any of those requests leaves its flag
        // false and completion never happens.
        return (isAccountInfoOver() && isDisplayStatFBOver() && isDisplayStatIGBOver() && isDisplayStatIGOver);
    }

    private void checkAllOver() {
        if(isCrawlingOver()) {
            // Clearing isCrawling here, while all four flags stay true, makes later getAllOver
            // calls return without starting new requests.
            this.isCrawling = false;
            IconosquareApplication app = IconosquareApplication.from(getApplication());
            // Instagram rows go through the DAO one at a time; the other two lists use batched
            // multi-row INSERT statements.
            if(IGStats != null) {
                DisplayedStatsDAO igDAO = app.getDatabase().getDisplayedStatsDAO();
                for (DisplayedStats igStats : IGStats) {
                    igDAO.add(igStats);
                }
                IGStats = null;
            }
            Str.Log(" -- IG over");
            // An empty list is not written and not set to null; only a non-empty list is written.
            if(IGBStats != null && IGBStats.size() > 0) {
                DisplayedStatsInstagramBusinessDAO igbDAO = app.getDatabase().getDisplayedStatsInstagramBusinessDAO();
                String sqlInsert = "INSERT INTO displayedstats_igb(page, key, text, tab, group_num) VALUES ";
                int count = 0;
                for (DisplayedStats igbStats : IGBStats) {
                    // Each row is appended with a comma after the first one; toSQLInsertRow must
                    // give a parenthesised value tuple matching the five listed columns.
                    sqlInsert+= (count == 0?"":",")+igbStats.toSQLInsertRow();
                    count++;

                    // The flush happens when count reaches 51, so each full statement holds 51
                    // rows; with 120 rows this runs statements of 51 and 51, and the final 18 rows
                    // are written after the loop.
                    if(count > 50) {
                        igbDAO.mDbWrite.execSQL(sqlInsert);
                        sqlInsert = "INSERT INTO displayedstats_igb(page, key, text, tab, group_num) VALUES ";
                        count = 0;
                    }
                }
                // Writes the partial batch left over; a count of 0 means the last row already went
                // out with a full batch.
                if(count > 0) {
                    igbDAO.mDbWrite.execSQL(sqlInsert);
                }

                IGBStats = null;
            }
            Str.Log(" -- IGB over");
            if(FBStats != null && FBStats.size() > 0) {
                DisplayedStatsFacebookDAO fbDAO = app.getDatabase().getDisplayedStatsFacebookDAO();
                String sqlInsert = "INSERT INTO displayedstats_facebook(page, key, text, tab, group_num) VALUES ";
                int count = 0;
                for (DisplayedStatsFacebook fbStats : FBStats) {
                    // Same batching as the Instagram business list: 51 rows per full statement,
                    // with the rest written after the loop.
                    sqlInsert+= (count == 0?"":",")+fbStats.toSQLInsertRow();
                    count++;

                    if(count > 50) {
                        fbDAO.mDbWrite.execSQL(sqlInsert);
                        sqlInsert = "INSERT INTO displayedstats_facebook(page, key, text, tab, group_num) VALUES ";
                        count = 0;
                    }
                }
                if(count > 0) {
                    fbDAO.mDbWrite.execSQL(sqlInsert);
                }

                FBStats = null;
            }
            Str.Log(" -- FB over");

            // Posted only after all three lists are written, so an observer can read the new stats
            // from the database once it sees true.
            isAllOver.setValue(true);
        }
    }

    public boolean isAccountInfoOver() {
        return isAccountInfoOver;
    }

    /**
     * Called with the account-info result state; passing false keeps isCrawlingOver false.
     */
    public void setAccountInfoOver(boolean accountInfoOver) {
        isAccountInfoOver = accountInfoOver;
    }

    public boolean isDisplayStatIGBOver() {
        return isDisplayStatIGBOver;
    }

    public void setDisplayStatIGBOver(boolean displayStatIGBOver) {
        isDisplayStatIGBOver = displayStatIGBOver;
    }

    public boolean isDisplayStatFBOver() {
        return isDisplayStatFBOver;
    }

    public void setDisplayStatFBOver(boolean displayStatFBOver) {
        isDisplayStatFBOver = displayStatFBOver;
    }
}
