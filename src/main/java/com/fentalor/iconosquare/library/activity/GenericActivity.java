/*
 * Base activity that forces one theme and checks session data on every resume. If the account or
 * user is missing or has id 0, it routes to RefreshDataActivity. Otherwise it asks Firebase for
 * the instance-id token asynchronously and registers it with the server when it differs from the
 * static cached DEVICE_TOKEN. It also offers the rate-app dialog for non-trial accounts. ratePopup
 * decides on that dialog from a shared-preferences counter and the time it was last shown.
 */
package com.fentalor.iconosquare.library.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.account.RefreshDataActivity;
import com.fentalor.iconosquare.app.notification.MyFirebaseMessagingService;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.dialog.DialogRateApp;

import java.util.HashMap;

public class GenericActivity extends AppCompatActivity {
    /**
     * The requested resId is ignored, so every subclass gets the RedesignV2BB style.
     */
    public void setTheme(int resId) {
        super.setTheme(R.style.RedesignV2BB);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IconosquareApplication app = IconosquareApplication.from(this);

        // An id of 0 is treated the same as a missing object, meaning the data is not loaded yet.
        if (app.getCompte() == null || app.getCompte().getId() == 0 || app.getUser_2() == null || app.getUser_2().getId() == 0) {
            Router router = new Router(GenericActivity.this);
            router.changeActivity(RefreshDataActivity.class, true, true, new HashMap<String, String>(), false);
        } else {


            // The context is captured for use inside the anonymous completion listener.
            final Context ctx = this;
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    // On failure the token is only logged, and the next resume tries again.
                    if (!task.isSuccessful()) {
                        Str.Log("getInstanceId failed : " + task.getException().getMessage());
                        Str.Log("getInstanceId failed : " + task.getException().getStackTrace().toString());
                        return;
                    }

                    // Get new Instance ID token
                    String token = task.getResult().getToken();
                    // Both clauses require a non-empty token. The second clause is reached only
                    // when the first is false, which with a valid token means DEVICE_TOKEN is
                    // non-null, so equals cannot hit null.
                    if ((IconosquareApplication.DEVICE_TOKEN == null && token != null && !token.equals("")) || (token != null && !token.equals("") && !IconosquareApplication.DEVICE_TOKEN.equals(token))) {
                        IconosquareApplication.DEVICE_TOKEN = token;
                        MyFirebaseMessagingService.sendRegistrationToServer(token, ctx, true);
                    }
                }
            });
            // Only accounts whose trial flag is 0 can see the rate dialog.
            if (app.getCompte().getIsTrial() == 0)
                ratePopup(this);
        }
    }

    public static void ratePopup(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(IconosquareApplication.PREFS_NAME, Context.MODE_PRIVATE);
        int callCount = prefs.getInt(DialogRateApp.PREFS_NAME_DIALOG_RATE_COUNT, 0);
        long lastCallTime = prefs.getLong(DialogRateApp.PREFS_NAME_DIALOG_RATE_LAST_DATE, 0);

        // The dialog shows only when the stored count has reached DISPLAY_COUNT_LIMIT and either
        // it was never shown (timestamp 0) or more than DISPLAY_INTERVAL has passed since.
        if (callCount >= DialogRateApp.DISPLAY_COUNT_LIMIT && (lastCallTime == 0 || (Date.getCurrentTimestamp() - lastCallTime) > DialogRateApp.DISPLAY_INTERVAL)) {
            DialogRateApp dialogRateApp = new DialogRateApp(context);
            dialogRateApp.show();

            // Resetting the count and stamping the time means both conditions must be met again
            // before the next display.
            prefs.edit()
                    .putInt(DialogRateApp.PREFS_NAME_DIALOG_RATE_COUNT, 0)
                    .putLong(DialogRateApp.PREFS_NAME_DIALOG_RATE_LAST_DATE, Date.getCurrentTimestamp())
                    .apply();

            Weblogs w = IconosquareApplication.from(context).getWeblogs();
            w.addLog(w.createFullLog("RateApp", "ShowDialog", null));
        }
    }
}
