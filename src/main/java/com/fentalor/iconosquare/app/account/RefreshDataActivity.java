/*
 * Shows a spinning logo while a RefreshDataViewModel reloads the signed-in account's data, then
 * sends the user on according to what the view model reports. onCreate first sends a missing user
 * to the authentication screen. It then observes two live values: a completion flag that leads to
 * gotoMain, and an error code that leads to a logout with a message or to the update screen. The
 * hasError field is shared between the two observers, so once an error has arrived a later
 * completion signal no longer opens the main screen. A fragment name passed in by the caller is
 * kept in lastFragment and forwarded to the main activity.
 */
package com.fentalor.iconosquare.app.account;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.crashlytics.android.Crashlytics;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.authentication.AuthenticationActivity;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.app.settings.UpdateAppActivity;
import com.fentalor.iconosquare.library.api.account.RefreshDataViewModel;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.User;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.customViews.SquareImageView;

import java.util.HashMap;
import java.util.Map;

public class RefreshDataActivity extends AppCompatActivity{

    private SquareImageView mLogo;
    private RefreshDataViewModel viewModel;

    /**
     * Set by the error observer and read by the completion observer; it only goes from false to
     * true, so an error wins even if completion is reported after it.
     */
    private boolean hasError = false;
    /**
     * An empty value means no fragment was requested; gotoMain forwards only a non-empty value.
     */
    private String lastFragment = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh_data);

        Intent caller = getIntent();
        if(caller.hasExtra("fragment")){
            lastFragment = caller.getStringExtra("fragment");
        }

        // The log payload below and gotoMain both call getUser_2() without a null check, so the
        // activity returns here before starting the animation or wiring any observer.
        if(IconosquareApplication.from(this).getUser_2() == null){
            Router nav = new Router(RefreshDataActivity.this);
            nav.changeActivity(AuthenticationActivity.class, true, true, new HashMap<String, String>(), false);
            return;
        }

        this.mLogo = findViewById(R.id.logo);

        // Launch loader animation
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point);
        mLogo.startAnimation(animation);

        // Start API call to refresh data
        this.viewModel = ViewModelProviders.of(this).get(RefreshDataViewModel.class);

        this.viewModel.getAllOver().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // The live value may be null; only an explicit true counts as done, and it is
                // ignored if an error was already seen.
                if(aBoolean != null && aBoolean){
                    if(!hasError) gotoMain();
                }
            }
        });

        this.viewModel.getError().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer errorCode) {
                // A null value carries no error and does not set hasError.
                if(errorCode == null) return;
                hasError = true;

                // Codes 2, 3 and 4 each have their own route. Any other code, including 0 or 1, is
                // logged and handled as unknown, which logs the user out with a generic message.
                switch(errorCode) {
                    default:
                        Str.Log("Unknown error.", true);
                        redirectToAuthForUnknownReason();
                        break;
                    case 2:
                        redirectToAuthForNoPlan();
                        break;
                    case 3:
                        redirectToAuthForNoPlanIgFeed();
                        break;
                    case 4:
                        redirectToUpdateApp();
                        break;
                }
            }
        });

        Tracking.doScreenTracking(this, "refreshData");
        final Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
        HashMap<String,String> datas = new HashMap<>();
        datas.put("token", IconosquareApplication.from(this).getUser_2().getToken());
        // Missing device values are sent as the literal UNKNOWN rather than left out of the
        // payload.
        datas.put("devicetoken", IconosquareApplication.DEVICE_TOKEN != null ? IconosquareApplication.DEVICE_TOKEN : "UNKNOWN");
        datas.put("deviceid", IconosquareApplication.DEVICE_ID != null ? IconosquareApplication.DEVICE_ID : "UNKNOWN");
        weblogs.addLog(weblogs.createFullLog("app", "refreshDataAccount", datas));
    }

    /**
     * Back is swallowed so the user cannot leave the loader before an observer routes them on.
     */
    @Override
    public void onBackPressed(){}

    public void redirectToUpdateApp(){
        Router nav = new Router(RefreshDataActivity.this);
        nav.changeActivity(UpdateAppActivity.class, true, true, null, false);
    }

    /**
     * The three redirectToAuth methods differ only in the string resource put under customMessage
     * for User.logout. customMessage is the same extra key that AuthenticationActivity reads and
     * shows as a toast.
     */
    public void redirectToAuthForUnknownReason() {
        Map<String, String> datas = new HashMap<>();
        datas.put("customMessage", getString(R.string.authentication_error_unknown));
        User.logout(this, datas);
    }

    public void redirectToAuthForNoPlan() {
        Map<String, String> datas = new HashMap<>();
        datas.put("customMessage", getString(R.string.custom_message_noaccounts_noplan));
        User.logout(this, datas);
    }

    public void redirectToAuthForNoPlanIgFeed() {
        Map<String, String> datas = new HashMap<>();
        datas.put("customMessage", getString(R.string.custom_message_noaccounts_noplanigfeed));
        User.logout(this, datas);
    }

    /**
     * Reached only from the completion observer, and only when no error code was seen first.
     */
    public void gotoMain() {
        // No more need to keep loader animation playing
        Crashlytics.log("Account data refreshed");
        this.mLogo.clearAnimation();

        final Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();

        weblogs.addLog(weblogs.createFullLog("app", "accountDataRefreshed", null));

        // Update lastupdate field of user
        IconosquareApplication application = IconosquareApplication.from(this);
        // Stamps the in-memory user, then writes that same object back through the DAO so the
        // stored row carries the new refresh time.
        application.getUser_2().setLastUpdate(Date.getCurrentTimestamp());
        IconosquareApplication.from(this).getDatabase().getUserDAO().update(application.getUser_2());

        // Launch main activity
        final HashMap<String,String> ext = new HashMap<>();
        // Example: started with a fragment extra of "x", MainActivity receives fragment=x; with no
        // extra or an empty one the map stays empty.
        if(lastFragment != null && !lastFragment.equals("")) ext.put("fragment", this.lastFragment);

        Router nav = new Router(RefreshDataActivity.this);
        nav.changeActivity(MainActivity.class, true, false, ext,false);
    }
}
