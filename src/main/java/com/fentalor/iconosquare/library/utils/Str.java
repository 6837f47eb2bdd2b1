package com.fentalor.iconosquare.library.utils;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * String helpers: local logging, compact numbers, day names and hashing.
 */
public class Str {

    private static final String TAG = "App";
    private static final String[] UNITS = {"", "k", "M", "B"};

    /**
     * Debug-level log line under the default tag. A null message is logged as "null".
     */
    public static void Log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void Log(String tag, String msg) {
        Log.d(tag != null ? tag : TAG, String.valueOf(msg));
    }

    /**
     * With force set, the line is written at info level, so it shows even where debug lines are
     * filtered out.
     */
    public static void Log(String msg, boolean force) {
        if (force)
            Log.i(TAG, String.valueOf(msg));
        else
            Log(msg);
    }

    public static String getPrettyNumber(double n) {
        return getPrettyNumber(n, true);
    }

    /**
     * Shortens a count: 1234 gives "1.2k", 2500000 gives "2.5M", 3000000000 gives "3B". Below
     * 1000 the value is printed as is; with round set it is rounded to a whole number (counts of
     * likes or comments), otherwise one decimal is kept (chart axis values may be fractional).
     */
    public static String getPrettyNumber(double n, boolean round) {
        double v = n;
        int unit = 0;
        // 999950 already shows as "1M", not "1000k".
        while (unit < 3 && Math.abs(v) >= 999.95) {
            v /= 1000d;
            unit++;
        }
        if (unit == 0)
            return round ? String.valueOf(Math.round(n)) : oneDecimal(n);
        return oneDecimal(v) + UNITS[unit];
    }

    /**
     * One decimal at most, without a trailing ".0": 1.25 gives "1.3", 2.0 gives "2".
     */
    private static String oneDecimal(double n) {
        String s = String.format(Locale.US, "%.1f", n);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    /**
     * Turns a short day ("Mon".."Sun", or the one-letter forms "M", "T", "W", "Th", "F", "S",
     * "Su") into the full day name in the context's language. An unknown text is returned as is.
     */
    public static String convertShortDayToFull(Context context, String shortDay) {
        if (shortDay == null)
            return null;
        int day;
        switch (shortDay) {
            case "Mon": case "M": day = Calendar.MONDAY; break;
            case "Tue": case "T": day = Calendar.TUESDAY; break;
            case "Wed": case "W": day = Calendar.WEDNESDAY; break;
            case "Thu": case "Th": day = Calendar.THURSDAY; break;
            case "Fri": case "F": day = Calendar.FRIDAY; break;
            case "Sat": case "S": day = Calendar.SATURDAY; break;
            case "Sun": case "Su": day = Calendar.SUNDAY; break;
            default: return shortDay;
        }
        Locale locale = Locale.getDefault();
        if (context != null && context.getResources().getConfiguration().locale != null)
            locale = context.getResources().getConfiguration().locale;
        return capitalizeFirstLetter(new DateFormatSymbols(locale).getWeekdays()[day]);
    }

    /**
     * "pro" gives "Pro". Null and empty texts are returned unchanged.
     */
    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty())
            return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Lowercase hex SHA-1 digest of the UTF-8 bytes of text.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] hash = md.digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash)
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        return sb.toString();
    }
}
