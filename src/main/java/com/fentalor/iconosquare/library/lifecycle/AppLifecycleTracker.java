/*
 * Counts started activities so the app can tell when it moves between foreground and background as
 * a whole. When the count goes from zero to one, it bumps the rate-dialog display counter, adds a
 * "foreground" status weblog and records the foreground state. When the count drops back to zero,
 * it adds a "background" weblog, flushes the weblog pool and records the background state. The
 * callbacks with empty bodies are required by the interface but do nothing.
 */
package com.fentalor.iconosquare.library.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.views.dialog.DialogRateApp;

import java.util.HashMap;
import java.util.Map;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities currently between onActivityStarted and onActivityStopped. If one
     * activity starts before another stops, the count stays above zero, so no state change is
     * reported.
     */
    private int numStarted = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (numStarted == 0) {
            SharedPreferences prefs = activity.getSharedPreferences(
                    IconosquareApplication.PREFS_NAME, Context.MODE_PRIVATE);
            int display_count = prefs.getInt(DialogRateApp.PREFS_NAME_DIALOG_RATE_COUNT, 0);
            // Increments stop once the stored count reaches twice DISPLAY_COUNT_LIMIT. With a
            // limit of 3, for example, the count rises to 6 and stays there.
            if (display_count < DialogRateApp.DISPLAY_COUNT_LIMIT * 2)
                prefs.edit().putInt(DialogRateApp.PREFS_NAME_DIALOG_RATE_COUNT, display_count+1).apply();

            Weblogs wl = IconosquareApplication.from(activity).getWeblogs();

            Map<String, String> param = new HashMap<>();
            param.put("state", "foreground");
            wl.addLog(wl.createFullLog("app", "status", param));

            IconosquareApplication.from(activity).setApplicationState(IconosquareApplication.APP_STATE_FOREGROUND);
        }
        numStarted++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        numStarted--;
        if (numStarted == 0) {
            Weblogs wl = IconosquareApplication.from(activity).getWeblogs();

            Map<String, String> param = new HashMap<>();
            param.put("state", "background");
            wl.addLog(wl.createFullLog("app", "status", param));
            // Pending logs are sent now rather than waiting for the pool to reach its size limit,
            // so a session's logs still go out when the app leaves the screen.
            wl.sendLogs();

            IconosquareApplication.from(activity).setApplicationState(IconosquareApplication.APP_STATE_BACKGROUND);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
