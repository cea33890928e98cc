package com.tencent.gamehelper.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the game-clock reminders.
 */
public class AlarmUtil {

    /** Today as "yyyy-MM-dd", the key of once-a-day records. */
    public static String getTodayKey() {
        return formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    public static String getTodayString() {
        return getTodayKey();
    }

    public static String getTodayDate() {
        return getTodayKey();
    }

    public static String formatTime(long timeMillis, String pattern) {
        return formatTime(timeMillis, new SimpleDateFormat(pattern, Locale.getDefault()));
    }

    public static String formatTime(long timeMillis, SimpleDateFormat format) {
        return format.format(new Date(timeMillis));
    }

    public static String formatDate(long timeMillis, SimpleDateFormat format) {
        return formatTime(timeMillis, format);
    }

    public static boolean isToday(long timeMillis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /** A duration in seconds as {days, hours, minutes, seconds}. */
    public static long[] splitDuration(long seconds) {
        return new long[]{seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60};
    }
}
