/*
 * Static helpers that convert epoch-second timestamps to strings and back, compute start and end
 * bounds for the named reporting periods, list day-by-day graph points and build relative "ago"
 * texts. Each calendar computation reads the time zone of the user held by IconosquareApplication.
 * All of them except getTimestampOnPastDay fall back to UTC when that lookup throws. getGraphTimes
 * takes a start and end pair, such as the one getPeriodTimestamps returns, and steps one calendar
 * day at a time between them. Timestamps are in seconds unless a method says otherwise.
 */
package com.fentalor.iconosquare.library.utils;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Date {

    /**
     * Period codes used by getPeriodText, getPeriodTimestamps and getDetailName. E has no case in
     * either switch, so getPeriodText returns an empty string for it and getPeriodTimestamps gives
     * it the 30-day default range.
     */
    public static final String PERIOD_T = "T";
    public static final String PERIOD_7D = "7D";
    public static final String PERIOD_LW = "LW";
    public static final String PERIOD_W = "W";
    public static final String PERIOD_30D = "30D";
    public static final String PERIOD_3M = "3M";
    public static final String PERIOD_M = "M";
    public static final String PERIOD_LM = "LM";
    public static final String PERIOD_Ye = "Ye";
    public static final String PERIOD_E = "E";

    //pick '30D' as default period
    public static final String PERIOD_DEFAULT = PERIOD_30D;

    /**
     * Period choices in display order; the second array is the same list with E in front.
     */
    public static final String[] GLOBAL_DATE_PICKER_DATES = {PERIOD_LW, PERIOD_7D, PERIOD_LM, PERIOD_30D, PERIOD_3M};
    public static final String[] GLOBAL_DATE_PICKER_DATES_EVER = {PERIOD_E, PERIOD_LW, PERIOD_7D, PERIOD_LM, PERIOD_30D, PERIOD_3M};

	public static long getCurrentTimestamp() {
		return getCurrentTimestamp(true);
	}

    /**
     * With seconds true, the millisecond clock is divided by 1000 and truncated, which is the unit
     * every other method here uses.
     */
    public static long getCurrentTimestamp(boolean seconds) {
        if (seconds)
            return System.currentTimeMillis() / 1000;
        else
            return System.currentTimeMillis();
    }

    /**
     * Parses string_date with pattern format in the account's zone and returns epoch seconds, or 0
     * when parsing fails. An invalid pattern throws IllegalArgumentException from the constructor,
     * which is not caught here.
     */
    public static long convertStringDateToTimestamp(String string_date, String format, Context context) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        java.util.Date date;
        try {
            try {
                // Any exception while reading the user's zone falls back to UTC; an unrecognised
                // zone ID makes TimeZone.getTimeZone return GMT rather than throw.
                formatter.setTimeZone(TimeZone.getTimeZone(IconosquareApplication.from(context).getUser_2().getTimezoneISO()));
            } catch (Exception e) {
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            date = formatter.parse(string_date);
            Timestamp timestamp = new Timestamp(date.getTime());
            return timestamp.getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }

    }

    /**
     * Formats epoch seconds in the account's zone with the US locale, so month names, day names
     * and digits come out in English whatever the device language.
     */
    public static String convertTimestampLongToDateString(long timestamp, String format, Context context) {
        java.util.Date date = new java.util.Date(timestamp * 1000);

        SimpleDateFormat format_en_us;
        // A malformed pattern throws here; the pattern and timestamp are attached to Crashlytics
        // as custom keys, the exception is logged as non-fatal, and the caller gets an empty
        // string.
        try {
            format_en_us = new SimpleDateFormat(format, Locale.US);
        } catch (Exception e) {
            if(Locale.US != null)
                Crashlytics.setString("local.us", String.valueOf(Locale.US.toString()));
            Crashlytics.setString("format", String.valueOf(format));
            Crashlytics.setString("timestamp", String.valueOf(timestamp));
            Crashlytics.logException(e);
            return "";
        }

        // Use the account's timezone rather than the device's one
        try {
            format_en_us.setTimeZone(TimeZone.getTimeZone(IconosquareApplication.from(context).getUser_2().getTimezoneISO()));
        } catch (Exception e) {
            format_en_us.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format_en_us.format(date);
    }

    /**
     * Returns epoch seconds for 23:59:59 on the last day of the given month in the account's zone.
     * month_str is 1-based, and non-numeric strings throw NumberFormatException. Example: "2024",
     * "02" gives Feb 29 2024 23:59:59.
     */
    public static long getTimestampForLastDayOfMonth(String year_str, String month_str, Context context) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTimeZone(TimeZone.getTimeZone(IconosquareApplication.from(context).getUser_2().getTimezoneISO()));
        } catch (Exception e) {
            c.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        c.set(Integer.parseInt(year_str), Integer.parseInt(month_str) - 1, 1, 23, 59, 59); // Day is 1 to avoid unwanted month changes, we don't care about this value
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH)); // Get the last day of the month
        java.util.Date date = c.getTime(); // the date you have been looking for
        return date.getTime() / 1000;
    }

    public static String convertTimestampToPrettyString(long timestamp, Context mContext) {
        return convertTimestampToPrettyString(timestamp, mContext, false);
    }

    /**
     * Resource names are built at runtime and resolved with getIdentifier, so each key below, with
     * its plural variant, must exist as a string taking one integer argument. A missing name gives
     * id 0, and getString then throws Resources.NotFoundException.
     */
    public static String convertTimestampToPrettyString(long timestamp, Context mContext, boolean short_version) {
        String ret = "";
        long time_now = getCurrentTimestamp();
        if (timestamp > time_now) {
            return "0s";
        }
        long raw_value = time_now - timestamp;
        long value;

        // Unit lengths in seconds, with a month counted as 30 days and a year as 365. The HashMap
        // has no order, so time_keys fixes the largest-first order the loop needs to pick the
        // coarsest unit that fits.
        Map<String, Long> time_values = new HashMap<String, Long>();
        List<String> time_keys = new ArrayList<String>();

        if (!short_version) {
            time_values.put("ago_year", 365 * 24 * 60 * 60L);
            time_values.put("ago_month", 30 * 24 * 60 * 60L);
            time_values.put("ago_week", 7 * 24 * 60 * 60L);
            time_values.put("ago_day", 24 * 60 * 60L);
            time_values.put("ago_hour", 60 * 60L);
            time_values.put("ago_minute", 60L);
            time_keys.add("ago_year");
            time_keys.add("ago_month");
            time_keys.add("ago_week");
            time_keys.add("ago_day");
            time_keys.add("ago_hour");
            time_keys.add("ago_minute");
        } else {
            time_values.put("ago_year_short", 365 * 24 * 60 * 60L);
            time_values.put("ago_month_short", 30 * 24 * 60 * 60L);
            time_values.put("ago_week_short", 7 * 24 * 60 * 60L);
            time_values.put("ago_day_short", 24 * 60 * 60L);
            time_values.put("ago_hour_short", 60 * 60L);
            time_values.put("ago_minute_short", 60L);
            time_keys.add("ago_year_short");
            time_keys.add("ago_month_short");
            time_keys.add("ago_week_short");
            time_keys.add("ago_day_short");
            time_keys.add("ago_hour_short");
            time_keys.add("ago_minute_short");
        }
        for (int i = 0; i < time_keys.size(); ++i) {
            long t_value = time_values.get(time_keys.get(i));
            String s = time_keys.get(i);
            // Elapsed time must strictly exceed one unit. Exactly 60 s therefore matches nothing
            // and falls through to seconds, and exactly 3600 s reads as 60 minutes.
            if (raw_value - t_value > 0) {
                // Integer division truncates, so 5399 s gives 1 hour, singular; the floor below
                // leaves the value unchanged.
                value = raw_value / t_value;
                // Plural key once at least twice the unit has passed. Example: 150 s gives
                // value 2 with "ago_minutes"; the short form never pluralises.
                if (!short_version && raw_value - (2 * t_value) >= 0) {
                    s += "s";
                }
                int rounded = (int) Math.floor(value);
                ret = mContext.getString(mContext.getResources().getIdentifier(s, "string", mContext.getPackageName()), rounded);
                break;
            }
        }
        // Reached when 60 s or less have passed, including 0. In the long form, 0 and 1 take the
        // singular key and anything above 1 takes the plural.
        if (ret.equals("")) {
            if (short_version) {
                ret = mContext.getString(mContext.getResources().getIdentifier("ago_second_short", "string", mContext.getPackageName()), raw_value);
            } else {
                boolean plural = raw_value > 1;
                ret = mContext.getString(mContext.getResources().getIdentifier("ago_second" + ((plural) ? "s" : ""), "string", mContext.getPackageName()), raw_value);
            }
        }
        return ret;
    }

    /**
     * Returns epoch seconds for midnight past_day days before today in the account's zone. The day
     * field may reach zero or below, and the lenient Calendar carries it back. On the 2nd,
     * past_day 3 gives day -1, the second-to-last day of the previous month.
     */
    public static long getTimestampOnPastDay(long past_day, Context mContext) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone(IconosquareApplication.from(mContext).getUser_2().getTimezoneISO()));
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), (int)(c.get(Calendar.DAY_OF_MONTH) - past_day), 0, 0, 0);
        return c.getTime().getTime() / 1000;
    }

    /**
     * Accepts "1" to "12" with or without a leading zero. Any other string yields an empty string,
     * and null throws NullPointerException from the String switch.
     */
    public static String convertMonthNumberToName(Context context, String month_number) {
        String month_name = "";
        switch (month_number) {
            case "01":
            case "1":
                month_name = context.getString(R.string.month_jan_full);
                break;
            case "02":
            case "2":
                month_name = context.getString(R.string.month_feb_full);
                break;
            case "03":
            case "3":
                month_name = context.getString(R.string.month_mar_full);
                break;
            case "04":
            case "4":
                month_name = context.getString(R.string.month_apr_full);
                break;
            case "05":
            case "5":
                month_name = context.getString(R.string.month_may_full);
                break;
            case "06":
            case "6":
                month_name = context.getString(R.string.month_jun_full);
                break;
            case "07":
            case "7":
                month_name = context.getString(R.string.month_jul_full);
                break;
            case "08":
            case "8":
                month_name = context.getString(R.string.month_aug_full);
                break;
            case "09":
            case "9":
                month_name = context.getString(R.string.month_sep_full);
                break;
            case "10":
                month_name = context.getString(R.string.month_oct_full);
                break;
            case "11":
                month_name = context.getString(R.string.month_nov_full);
                break;
            case "12":
                month_name = context.getString(R.string.month_dec_full);
                break;
        }
        return month_name;
    }

    public static String getPeriodText(Context context, String period) {
        String periodText = "";
        switch (period) {
            case Date.PERIOD_7D :
                periodText = context.getResources().getString(R.string.last_seven_days);
                break;
            case Date.PERIOD_LW :
                periodText = context.getResources().getString(R.string.last_week);
                break;
            case Date.PERIOD_30D :
                periodText = context.getResources().getString(R.string.last_thirty_days);
                break;
            case Date.PERIOD_3M :
                periodText = context.getResources().getString(R.string.last_three_month);
                break;
            case Date.PERIOD_LM :
                periodText = context.getResources().getString(R.string.last_month);
                break;
            case Date.PERIOD_W :
                periodText = context.getResources().getString(R.string.first_day_of_week);
                break;
            case Date.PERIOD_M :
                periodText = context.getResources().getString(R.string.first_of_month);
                break;
            case Date.PERIOD_Ye :
                periodText = context.getResources().getString(R.string.yesterday);
                break;
            case Date.PERIOD_T :
                periodText = context.getResources().getString(R.string.today);
                break;
        }

        return periodText;
    }


    public static long[] getPeriodTimestamps(Context context, String period_selected) {
        return getPeriodTimestamps(context, period_selected, false);
    }

    /**
     * Returns {start, end} in epoch seconds, each at 00:00 of its day, so the end marks the start
     * of the last included day. yesterday_today moves the end of 7D, 30D, 3M and the day of Ye and
     * T back by one. For M and W it acts only when the range would be a single day, and LM and LW
     * ignore it.
     */
    public static long[] getPeriodTimestamps(Context context, String period_selected, boolean yesterday_today) {
        long[] timestamps = {0L, 0L};
        Calendar cal;
        try {
            cal = Calendar.getInstance(TimeZone.getTimeZone(IconosquareApplication.from(context).getUser_2().getTimezoneISO()));
        } catch (Exception e) {
            cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        }
        // Each case below also calls the six-argument set, which zeroes hour of day, minute and
        // second; leftover milliseconds drop out in the division by 1000.
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        switch (period_selected) {
            case Date.PERIOD_3M:
                // Lenient month arithmetic: three months before May 31 is Feb 31, which resolves
                // to Mar 3 in a non-leap year.
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) - ((yesterday_today) ? 1 : 0), 0, 0, 0);
                timestamps[1] = cal.getTime().getTime() / 1000;
                cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 3);
                timestamps[0] = cal.getTime().getTime() / 1000;
                break;
            case Date.PERIOD_LM:
                // Month -1 in January rolls back to December of the previous year. The range runs
                // from the 1st to 00:00 of that month's last day.
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) - 1, 1, 0, 0, 0);
                timestamps[0] = cal.getTime().getTime() / 1000;
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                timestamps[1] = cal.getTime().getTime() / 1000;
                break;
            case Date.PERIOD_30D:
                // Start is 29 days before the end, giving 30 calendar days inclusive. On Mar 5 of
                // a non-leap year, day -24 resolves to Feb 4.
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) - ((yesterday_today) ? 1 : 0), 0, 0, 0);
                timestamps[1] = cal.getTime().getTime() / 1000;
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) - 29, 0, 0, 0);
                timestamps[0] = cal.getTime().getTime() / 1000;
                break;
            case Date.PERIOD_M:
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                timestamps[1] = cal.getTime().getTime() / 1000;
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1, 0, 0, 0);
                timestamps[0] = cal.getTime().getTime() / 1000;
                // On the 1st, start equals end; with the flag, the range becomes the whole
                // previous month.
                if (yesterday_today && timestamps[0] == timestamps[1]) {
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) - 1, 1, 0, 0, 0);
                    timestamps[0] = cal.getTime().getTime() / 1000;

                    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    timestamps[1] = cal.getTime().getTime() / 1000;
                }
                break;
            case Date.PERIOD_7D:
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) - ((yesterday_today) ? 1 : 0), 0, 0, 0);
                timestamps[1] = cal.getTime().getTime() / 1000;
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) - 6, 0, 0, 0);
                timestamps[0] = cal.getTime().getTime() / 1000;
                break;
            case Date.PERIOD_W:
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                timestamps[1] = cal.getTime().getTime() / 1000;
                // Setting DAY_OF_WEEK to getFirstDayOfWeek moves back to the start of the current
                // week. Which day that is comes from the Calendar's default locale.
                cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
                timestamps[0] = cal.getTime().getTime() / 1000;
                // When today is the week's first day, the flag switches to the previous week. With
                // Monday first, Monday the 10th gives Monday the 3rd to Sunday the 9th.
                if (yesterday_today && timestamps[0] == timestamps[1]) {
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);
                    timestamps[1] = cal.getTime().getTime() / 1000;
                    cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
                    timestamps[0] = cal.getTime().getTime() / 1000;
                }
                break;
            case Date.PERIOD_LW:
                // From this week's first day, one day back is the previous week's last day (end)
                // and six more days back is its first day (start). With Monday first and today
                // Wednesday the 12th, this gives Monday the 3rd to Sunday the 9th.
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
                cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 1);
                timestamps[1] = cal.getTime().getTime() / 1000;
                cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 6);
                timestamps[0] = cal.getTime().getTime() / 1000;
                break;
            case Date.PERIOD_Ye:
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) - 1 - ((yesterday_today) ? 1 : 0), 0, 0, 0);
                timestamps[0] = cal.getTime().getTime() / 1000;
                timestamps[1] = cal.getTime().getTime() / 1000;
                break;
            case Date.PERIOD_T:
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) - ((yesterday_today) ? 1 : 0), 0, 0, 0);
                timestamps[0] = cal.getTime().getTime() / 1000;
                timestamps[1] = cal.getTime().getTime() / 1000;
                break;
            // Any other code, including E, gets the same 30-day range as 30D.
            default:
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) - ((yesterday_today) ? 1 : 0), 0, 0, 0);
                timestamps[1] = cal.getTime().getTime() / 1000;
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) - 29, 0, 0, 0);
                timestamps[0] = cal.getTime().getTime() / 1000;
                break;
        }
        return timestamps;
    }


    /**
     * Lists epoch seconds from first_timestamp up to and including last_timestamp, one per
     * calendar day in the account's zone. Stepping the day field instead of adding 86400 keeps
     * each point at the same wall-clock time across daylight-saving changes. Equal bounds give one
     * point, and a start after the end gives an empty list.
     */
    public static ArrayList<Long> getGraphTimes(Context context, long first_timestamp, long last_timestamp) {
        ArrayList<Long> timestamps_period = new ArrayList<Long>();
        Calendar cal;
        try {
            cal = Calendar.getInstance(TimeZone.getTimeZone(IconosquareApplication.from(context).getUser_2().getTimezoneISO()));
        } catch (Exception e) {
            cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        }
        cal.setTimeInMillis(first_timestamp * 1000);
        while (first_timestamp <= last_timestamp) {
            timestamps_period.add(first_timestamp);
            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
            first_timestamp = cal.getTime().getTime() / 1000;
        }
        return timestamps_period;
    }

    /**
     * Maps the last-week and last-month codes to "PW" and "PM" and passes every other code through
     * unchanged.
     */
    public static String getDetailName(String period_selected) {
        String name;
        switch (period_selected) {
            case Date.PERIOD_LW:
                name = "PW";
                break;
            case Date.PERIOD_LM:
                name = "PM";
                break;
            default:
                name = period_selected;
                break;
        }
        return name;
    }
}
