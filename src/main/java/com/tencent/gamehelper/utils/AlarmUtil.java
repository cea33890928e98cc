/*
 * scheduleAlarm merges the caller's values with the stored reminder, rolls a repeating one
 * forward, saves the result and sets a single RTC_WAKEUP alarm; the wrappers pass null texts so
 * the stored ones are kept. AlarmManager.set fires once, so a repeating reminder fires again only
 * when scheduleAlarm runs again. The intent type and request code come from the reminder id, so
 * rescheduling the same id replaces its earlier alarm through FLAG_UPDATE_CURRENT. setAlarm stores
 * nothing. The date helpers use the default locale and time zone.
 */
package com.tencent.gamehelper.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Game-clock reminders and the date helpers around them. A reminder opens DialogActivity at its
 * time. Type 1 repeats daily and type 2 weekly: a repeating reminder whose deadline passed more
 * than 10 minutes ago moves on to its next period. Reminders are kept in preferences so that
 * resetAlarm and scheduleClock can find their texts again.
 */
public class AlarmUtil {
    private static final String PREFS = "alarm_clock";
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * A reminder still counts as current until 10 minutes after its deadline.
     */
    private static final long GRACE = 10L * 60 * 1000;
    /** Named, not imported, so these date helpers build apart from the screens. */
    private static final String DIALOG_ACTIVITY = "com.tencent.gamehelper.view.DialogActivity";

    /**
     * When false, scheduleAlarm returns before storing or setting anything; setAlarm does not
     * check it.
     */
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * @param useStored take time and deadline (and any missing text) from the stored reminder
     */
    public static void scheduleAlarm(Context context, long id, long time, long deadline, int type,
                                     String title, String content, String url, boolean useStored) {
        if (!enabled) {
            return;
        }
        JSONObject stored = load(context, id);
        // A time of 0 or less is treated like useStored: with nothing stored, the call does
        // nothing.
        if (useStored || time <= 0) {
            if (stored == null) {
                return;
            }
            time = stored.optLong("time");
            deadline = stored.optLong("deadline");
        }
        if (stored != null) {
            // The caller's text wins and null falls back to the stored one; a key missing from the
            // stored JSON yields an empty string.
            title = title != null ? title : stored.optString("title");
            content = content != null ? content : stored.optString("content");
            url = url != null ? url : stored.optString("url");
        }
        // Type 1 repeats daily, 2 weekly, and any other value gives 0, a one-off.
        long period = type == 1 ? DAY : type == 2 ? 7 * DAY : 0;
        long now = System.currentTimeMillis();
        if (period > 0) {
            // Example: daily, deadline 09:00 yesterday, now 09:05 today: 09:10 yesterday is past,
            // so time and deadline move one day; 09:10 today is not past, so the loop stops.
            while (deadline + GRACE <= now) {
                time += period;
                deadline += period;
            }
        } else if (deadline > 0 && deadline + GRACE <= now) {
            return;
        }
        // Saved with the rolled-forward times, so a later useStored call starts from the new
        // period.
        save(context, id, time, deadline, type, title, content, url);

        Intent intent = new Intent().setClassName(context, DIALOG_ACTIVITY);
        // The type carries the id because extras do not count when pending intents are matched,
        // while the type does, so each reminder gets its own.
        intent.setType(String.valueOf(id));
        intent.putExtra("remindTitle", title);
        intent.putExtra("remindContent", content);
        intent.putExtra("remindUrl", url);
        intent.putExtra("repeatType", type);
        intent.putExtra("deadline", deadline);
        set(context, (int) id, time, intent);
    }

    /** A server clock whose start and end are in seconds; the texts come from the stored reminder. */
    public static void scheduleClock(Context context, long id, long startSeconds, long endSeconds, int type, boolean useStored) {
        // Seconds to milliseconds: 60 becomes 60000.
        scheduleAlarm(context, id, startSeconds * 1000, endSeconds * 1000, type, null, null, null, useStored);
    }

    public static void resetAlarm(Context context, long id, long time, long deadline, int type, boolean useStored) {
        scheduleAlarm(context, id, time, deadline, type, null, null, null, useStored);
    }

    /** A one-off reminder (the snooze) at the given time. */
    public static void setAlarm(Context context, long time, String title, String content, String url, int gameId) {
        Intent intent = new Intent().setClassName(context, DIALOG_ACTIVITY);
        // The time serves as type and time/1000 as request code, so two snoozes set for the same
        // second replace each other.
        intent.setType(String.valueOf(time));
        intent.putExtra("remindTitle", title);
        intent.putExtra("remindContent", content);
        intent.putExtra("remindUrl", url);
        intent.putExtra("gameId", gameId);
        set(context, (int) (time / 1000), time, intent);
    }

    private static void set(Context context, int requestCode, long time, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT puts the new extras into a matching pending intent instead of
        // keeping the old ones.
        PendingIntent pi = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // Since API 19 set is inexact, so the screen may open somewhat after the given time.
            am.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }

    private static JSONObject load(Context context, long id) {
        // Stored under the id as text; JSON that does not parse counts as no record.
        String json = prefs(context).getString(String.valueOf(id), null);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private static void save(Context context, long id, long time, long deadline, int type,
                             String title, String content, String url) {
        JSONObject json = new JSONObject();
        try {
            json.put("time", time).put("deadline", deadline).put("type", type)
                    .put("title", title).put("content", content).put("url", url);
        } catch (JSONException e) {
            // Nothing is saved if building the JSON fails, but the caller still sets the alarm.
            return;
        }
        prefs(context).edit().putString(String.valueOf(id), json.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Today as "yyyy-MM-dd", the key of once-a-day records. */
    public static String getTodayKey() {
        // Formatted in the default locale and time zone, so the key changes at local midnight.
        return formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    public static String getTodayString() {
        return getTodayKey();
    }

    public static String getTodayDate() {
        return getTodayKey();
    }

    public static String formatTime(long timeMillis, String pattern) {
        // A new format per call, so no SimpleDateFormat instance is shared between threads.
        return formatTime(timeMillis, new SimpleDateFormat(pattern, Locale.getDefault()));
    }

    public static String formatTime(long timeMillis, SimpleDateFormat format) {
        return format.format(new Date(timeMillis));
    }

    public static String formatDate(long timeMillis, SimpleDateFormat format) {
        return formatTime(timeMillis, format);
    }

    /**
     * Same calendar day in the default time zone, compared by year and day of year.
     */
    public static boolean isToday(long timeMillis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /** A duration in seconds as {days, hours, minutes, seconds}. */
    public static long[] splitDuration(long seconds) {
        // Example: 90061 seconds gives {1, 1, 1, 1}: 90061/86400 = 1, the remaining 3661/3600 = 1,
        // 61/60 = 1, and 1 second left over.
        return new long[]{seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60};
    }
}
