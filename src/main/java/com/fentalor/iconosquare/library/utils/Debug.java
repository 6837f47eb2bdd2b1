/*
 * Sends debug key-value pairs both to the local log through Str.Log and to Crashlytics custom
 * keys, so crash reports carry the last screen logged and any tagged values.
 */
package com.fentalor.iconosquare.library.utils;

import com.crashlytics.android.Crashlytics;

public class Debug {

    public static String KEY_SCREEN = "active_screen";
    public static String KEY_ID = "object_id";
    public static String KEY_MODE = "mode";

    public static void logActiveScreen(final String activeScreen) {
        Str.Log("Active screen logged", activeScreen);
        Crashlytics.setString(KEY_SCREEN, activeScreen);
    }

    public static void logKey(final String key, final String value) {
        Str.Log("Key debug", "KEY : " + key + " | VALUE : " + value);
        Crashlytics.setString(key, value);
    }
}
