/*
 * Builds and posts this app's own notifications, and reads data out of notifications that other
 * apps posted. The show methods get the NotificationManager from the given context, build with
 * buildNotification or buildRemoteNotification, and post under the caller's id; cancelNotification
 * removes a notification by that same id. The read side takes a StatusBarNotification: from KitKat
 * (API 19) it uses the public Notification.extras, and before that it reads the extras field by
 * reflection or falls back to the notification's icon fields. Resource ids found in another app's
 * notification are decoded with that app's resources, not this app's.
 */
package com.tencent.game.pluginmanager.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.tencent.common.log.TLog;
import com.tencent.common.util.ReflectUtil;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.dnf.R;

import java.lang.reflect.Field;

public class NotificationUtil {
    /**
     * The package manager and package name come from the application context; the given context
     * only owns the PendingIntent. With request code 1006 and FLAG_CANCEL_CURRENT, each call
     * cancels the earlier PendingIntent that has this code and returns a new one.
     */
    public static PendingIntent getLaunchPendingIntent(Context context) {
        PackageManager pm = MainApplication.getAppContext().getPackageManager();
        Intent mainIntent = pm.getLaunchIntentForPackage(MainApplication.getAppContext().getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1006
                , mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    /**
     * Posts a plain notification that is not ongoing and has no high-priority defaults. Posting
     * again with the same id replaces the shown notification.
     */
    public static void showNotification(Context context, int id, CharSequence title, CharSequence content
            , CharSequence ticker, CharSequence subText, PendingIntent intent)  {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = buildNotification(context, title , content, ticker, subText, intent, false, false);
        manager.notify(id, builder.build());
    }

    /**
     * Same as showNotification, except that the caller chooses ongoing and high.
     */
    public static void showNotificationWithOptions(Context context, int id, CharSequence title, CharSequence content
            , CharSequence ticker, CharSequence subText, PendingIntent intent, boolean ongoing, boolean high)  {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = buildNotification(context, title , content, ticker, subText, intent, ongoing, high);
        manager.notify(id, builder.build());
    }

    /**
     * Returns the builder without posting it, so callers can change it before build(). Every
     * notification made here is cancelled when tapped and uses the app logo as its small icon.
     */
    public static NotificationCompat.Builder buildNotification(Context context, CharSequence title, CharSequence content
            , CharSequence ticker, CharSequence subText, PendingIntent intent, boolean ongoing, boolean high) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        builder.setTicker(ticker);
        builder.setSubText(subText);
        builder.setSmallIcon(R.drawable.app_logo);
        builder.setAutoCancel(true);
        builder.setContentIntent(intent);
        TLog.i("NotificationUtil", "high:" + high);
        // When high is true, priority is set to max and default sound, vibration and lights are
        // turned on; otherwise the builder's default priority applies and no defaults are set.
        if(high) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        // The accent colour is only used from Lollipop (API 21), so older devices skip the
        // resource lookup.
        if (android.os.Build.VERSION_CODES.LOLLIPOP <= android.os.Build.VERSION.SDK_INT) {
            builder.setColor(context.getResources().getColor(R.color.white));
        }
        // BigTextStyle lets long content expand to several lines; setContentText still gives the
        // single-line collapsed text.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
        builder.setContentText(content);
        builder.setOngoing(ongoing);
        // The logo is decoded again on every build. If decoding fails, decodeResource returns null
        // and no large icon is shown.
        Bitmap src= BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo);
        builder.setLargeIcon(src);
        return builder;
    }

    /**
     * Uses the application context, so callers need no Context; cancelling an id that has nothing
     * shown does nothing.
     */
    public static void cancelNotification(int id) {
        TLog.i("NotificationUtil", "cancel:" + id);
        NotificationManager manager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    public static void showRemoteNotification(Context context, int id, RemoteViews view, PendingIntent intent, boolean ongoing) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = buildRemoteNotification(context, view, intent, ongoing);
        manager.notify(id, builder.build());
    }

    /**
     * Sets no title or text, because the caller's RemoteViews supplies all of the content. The
     * time is set to now, so the notification shows as just posted.
     */
    private static NotificationCompat.Builder buildRemoteNotification(Context context, RemoteViews views, PendingIntent intent, boolean ongoing) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContent(views);
        builder.setSmallIcon(R.drawable.app_logo);
        builder.setContentIntent(intent);
        builder.setOngoing(ongoing);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        return builder;
    }

    /**
     * 获取发出通知的App的Icon
     */
    @TargetApi(18)
    public static Bitmap getAppIcon(Context context, StatusBarNotification sbn) {
        Bitmap ret = null;
        try {
            // The poster's icon id only has meaning in that package's own resources, so they are
            // fetched for decoding. Returns null if the package is not installed, and
            // decodeResource can also give null for an icon that is not a bitmap.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(sbn.getPackageName(),
                    PackageManager.GET_META_DATA);
            Resources resources = context
                    .getPackageManager().getResourcesForApplication(appInfo);
            ret = BitmapFactory.decodeResource(resources, appInfo.icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Extract an extra bitmap from a notification. An Integer extra is decoded as a resource id.
     * Before API 19 the notification's icon or large icon is used instead.
     *
     * @return the extra as bitmap if it is one or a resource id, otherwise null
     */
    @TargetApi(18)
    public static Bitmap getExtraBitmap(Context context, StatusBarNotification sbn, String extraName) {
        Bitmap ret = null;
        // From API 19, a Bitmap extra is returned as it is and an Integer extra is read as a
        // resource id; any other type, or a missing extra, gives null.
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            Object extra = getExtras(sbn.getNotification()).get(extraName);

            if (extra instanceof Bitmap) {
                ret = (Bitmap) extra;
            } else if (extra instanceof Integer) {
                // An Integer extra is decoded against the resources of the app that posted it.
                Resources resources = getPosterResources(context, sbn);
                if (resources != null) {
                    ret = BitmapFactory.decodeResource(resources, (Integer) extra);
                }
            }
        } else {
            // Before API 19, only "android.icon" is treated by name and mapped to the small icon
            // resource. Any other name returns the large icon, which may itself be null.
            if ("android.icon".equals(extraName)) {
                int iconId = sbn.getNotification().icon;
                Resources resources = getPosterResources(context, sbn);
                if (resources != null) {
                    ret = BitmapFactory.decodeResource(resources, iconId);
                }
            } else {
                ret = sbn.getNotification().largeIcon;
            }
        }

        return ret;
    }

    @TargetApi(18)
    private static Resources getPosterResources(Context context, StatusBarNotification sbn) {
        try {
            // Gets the resources of the posting package; null means the package was not found, for
            // example because it was removed after posting.
            return context.getPackageManager().getResourcesForApplication(sbn.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Extract a CharSequence from a notification using the public (or hidden) API.
     *
     * @return The extra if found, otherwise null
     */
    @TargetApi(18)
    public static CharSequence getExtraCharSequence(StatusBarNotification sbn, String extraName) {
        // getExtras gives null only before API 19, when the reflective read fails; a key that is
        // absent also yields null.
        Bundle extras = getExtras(sbn.getNotification());
        if (extras == null) {
            return null;
        }

        return extras.getCharSequence(extraName);
    }

    private static Bundle getExtras(Notification notification) {
        // From API 19 the public field is read; older platforms go through reflection.
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            return notification.extras;
        }

        return getExtrasReflectively(notification);
    }

    @TargetApi(18)
    private static Bundle getExtrasReflectively(Notification notification) {
        // If ReflectUtil finds no field named extras, the method returns null and callers treat
        // the notification as having no extras; an IllegalAccessException is logged and also gives
        // null.
        Field extrasField = ReflectUtil.getDeclaredFieldInHierarchy(Notification.class, "extras");
        if (extrasField != null) {
            try {
                return (Bundle) extrasField.get(notification);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }
}
