/*
 * Sends screen views and events to Google Analytics and Firebase Analytics through trackers held
 * by the application object. doScreenTracking ties these together for one screen change: it sends
 * a GA screen view, a Firebase "screen" event and a debug log entry, and writes a Crashlytics
 * breadcrumb with the free heap. Each sender does nothing when its tracker is null.
 */
package com.fentalor.iconosquare.library.logs;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.utils.Debug;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Tracking {
    /**
     * Google analytics
     */

    public static void GATrackScreen(Context c, String screenName)
    {
        Tracker t = IconosquareApplication.from(c).getDefaultTracker();

        // The GA screen name always gets the "Image~" prefix, for example "Image~Dashboard".
        String s = "Image~"+screenName;

        if (t != null) {
            Str.Log("Tracking screen", "Setting screen name : " + s);
            t.setScreenName(s);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void GATrackEvent(Context c, String category, String action)
    {
        Tracker t = IconosquareApplication.from(c).getDefaultTracker();

        if (t != null) {
            Str.Log("Tracking event", "Category : "+category+" | Action : "+action);
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        }
    }

    public static void FirebasePushEvent(Context c, String event, Map<String, String> data)
    {
        // An empty map sends no event at all, not even an event without parameters.
        if (data.size() > 0)
        {
            Bundle bundle = new Bundle();

            Iterator it = data.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry pairs = (Map.Entry) it.next();
                bundle.putString((String) pairs.getKey(), (String) pairs.getValue());
            }

            FirebaseAnalytics f = IconosquareApplication.from(c).getFirebaseAnalytics();

            if (f != null)
                f.logEvent(event, bundle);
        }
    }

    /**
     * The title must be non-empty, because substring(0, 1) fails on an empty string. "Dashboard"
     * becomes "dashboard" for Firebase and the debug log, and is capitalised back to "Dashboard"
     * for GA.
     */
    public static void doScreenTracking(Context c, String title)
    {
        title = title.substring(0, 1).toLowerCase() + title.substring(1);

        GATrackScreen(c, title.substring(0, 1).toUpperCase() + title.substring(1));

        Map<String, String> data = new HashMap<>();
        data.put(FirebaseAnalytics.Param.ITEM_NAME, title);

        FirebasePushEvent(c, "screen", data);
        Debug.logActiveScreen(title);

        Crashlytics.log("New active screen : "+ title + " - available memory : " + getAvailableMemory());
    }

    /**
     * Returns the free heap in MB, that is, the maximum heap minus the memory in use, with each
     * part rounded down to whole MB. Example: a 256 MB maximum with 100 MB used returns 156.
     */
    public static long getAvailableMemory() {

        Runtime runtime = Runtime.getRuntime();
        long usedMem = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
        long maxHeapSize = runtime.maxMemory() / 1048576L;
        return maxHeapSize - usedMem;
    }
}
