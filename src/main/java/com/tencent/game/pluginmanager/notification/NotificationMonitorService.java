/*
 * Listens to posted and removed notifications. While the shield setting is on and the in-game flag
 * set by the game event handlers is true, it cancels non-ongoing notifications from shield-target
 * packages and keeps them in a static map keyed by package and id. After each change,
 * showCollectedNotification replaces them with one summary notification, id 10002, showing up to
 * five app icons and the collected count, which opens NotificationListActivity. Other code can
 * read or shrink the same map through removeNotification and getNotificationMap.
 */
package com.tencent.game.pluginmanager.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.MultiProcessPref;
import com.tencent.game.pluginmanager.ProcessUtil;
import com.tencent.game.pluginmanager.StatReporter;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.dnf.R;
import com.tencent.notification.NotificationListActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationMonitorService extends NotificationListenerService {
    private static boolean mInGame;
    /**
     * Insertion order is used as recency: shieldNotifications removes a key before putting it
     * back, so a re-posted notification moves to the end and the summary draws it first. The map
     * is static, so it outlives service instances and is shared with the static helpers.
     */
    private static LinkedHashMap<String, StatusBarNotification> notificationMap = new LinkedHashMap<>();
    /**
     * The five icon slots in the summary layout, filled by index 0 to 4.
     */
    private static int[] iconViewIds = new int[]{R.id.icon_1, R.id.icon_2, R.id.icon_3, R.id.icon_4, R.id.icon_5};
    /**
     * The last time the service was created, connected or saw a posted notification.
     */
    public static long lastActiveTime;

    public static void setInGame(boolean inGame) {
        mInGame = inGame;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lastActiveTime = System.currentTimeMillis();
        TLog.i("NMService", "onCreate...");
    }

    public static boolean removeNotification(StatusBarNotification sbn) {
        if (null == sbn) {
            return false;
        }

        // Uses the same "package_id" key as shieldNotifications, so other ids from the same app
        // stay in the map. The summary is rebuilt even when nothing was removed, and cancelled if
        // the map becomes empty.
        StatusBarNotification removed = notificationMap.remove(sbn.getPackageName() + "_" + sbn.getId());
        showCollectedNotification(notificationMap);
        return null != removed;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        lastActiveTime = System.currentTimeMillis();
        TLog.i("NMService", "onListenerConnected..." + ProcessUtil.describeCurrentThread());
        // A null argument runs a full scan on connect without a report, since a report needs the
        // notification that triggered it.
        shieldNotifications(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TLog.i("NMService", "onDestroy");
        // Cancels the summary only when nothing is collected; otherwise it is left showing.
        if (notificationMap.isEmpty())
            NotificationUtil.cancelNotification(10002);
    }

    private boolean isHeadsUp(Notification notification) {
        boolean headsUp = false;
        // Used only for debug logging. Always false on API 21 and below. Only a high or max
        // priority decides the result; the vibrate value is only logged.
        if (Build.VERSION.SDK_INT > 21) {
            int priority = (notification.priority == Notification.PRIORITY_MAX ? 1 : 0);
            int max = (notification.priority == Notification.PRIORITY_HIGH ? 1 : 0);
            int vibrate = (notification.defaults & Notification.DEFAULT_VIBRATE);
            TLog.d("NMService", "priority max:" + priority + ", hight:" + max + ", virate:" + vibrate + ", default:" +
                    notification.defaults + ", showTime:" + notification);

            headsUp = (priority != 0 || max != 0);
        }

        return headsUp;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        lastActiveTime = System.currentTimeMillis();
        // Skips posts from this app's own package, including the summary posted through the app
        // context, so posting the summary does not start another scan.
        if (getPackageName().equals(sbn.getPackageName())) {
            TLog.i("NMService", "game plugin notification ignore process");
            return;
        }
        // The posted notification is passed only for the report; the scan covers all active
        // notifications.
        shieldNotifications(sbn);
        if (AppConfig.debugMode) {
            CharSequence title = NotificationUtil.getExtraCharSequence(sbn, Notification.EXTRA_TITLE);
            Bitmap bitmap = NotificationUtil.getExtraBitmap(this, sbn, Notification.EXTRA_LARGE_ICON);
            Bitmap bitmap2 = NotificationUtil.getExtraBitmap(this, sbn, Notification.EXTRA_SMALL_ICON);
            CharSequence text = NotificationUtil.getExtraCharSequence(sbn, Notification.EXTRA_TEXT);
            CharSequence subText = NotificationUtil.getExtraCharSequence(sbn, Notification.EXTRA_SUB_TEXT);

            TLog.d("NMService", "onNotificationPosted... have " + notificationMap.size() + " notification." +
                    ", isClearable:" + sbn.isClearable() + ", ongoing:" + sbn.isOngoing() + ", smallIcon:" +
                    (bitmap2 == null) + ", largeIcon:" + (bitmap == null) + ", title:" + title +
                    ", text:" + text + ", subTxt:" + subText + ", " + ProcessUtil.describeCurrentThread());
            TLog.i("NMService", "isHeadsUpnotification:" + isHeadsUp(sbn.getNotification()) + ", sbn.pkg:" + sbn.getPackageName());
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // A removal also runs a full scan, so targets still active can be collected, and any
        // report names the removed notification's package.
        shieldNotifications(sbn);
        TLog.d("NMService", "onNotificationRemoved... have " + notificationMap.size() + " active notifications, " + ProcessUtil.describeCurrentThread());
    }

    public static void showCollectedNotification(Map<String, StatusBarNotification> notificationMap) {
        // An empty map cancels the summary instead of drawing it.
        if (notificationMap.isEmpty()) {
            NotificationUtil.cancelNotification(10002);
        } else {
            Intent intent = new Intent(MainApplication.getAppContext(), NotificationListActivity.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(MainApplication.getAppContext(), 10002,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews views = new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.layout_noti_collect);
            views.setImageViewResource(R.id.icon, R.drawable.ic_notification_collect);
            // All five slots start hidden with no bitmap; only slots filled below become visible.
            for (int i = 0; i <= 4; i++) {
                clearIcon(views, i);
            }

            List<String> targetPackage = new ArrayList<>();
            Set<Map.Entry<String, StatusBarNotification>> set = notificationMap.entrySet();
            // Iterates a copy of the entries from the end backwards, newest first.
            ListIterator<Map.Entry<String, StatusBarNotification>> iterator = new ArrayList<>(set).listIterator(notificationMap.size());
            // The index advances only when an icon is placed, so up to five distinct packages are
            // drawn. A package whose icon is null is skipped without using a slot, and a repeated
            // package is drawn once.
            for (int index = 0; iterator.hasPrevious() && index <= 4; ) {
                StatusBarNotification sbn = iterator.previous().getValue();
                if (!targetPackage.contains(sbn.getPackageName())) {
                    Bitmap bitmap2 = NotificationUtil.getAppIcon(MainApplication.getAppContext(), sbn);
                    if (null == bitmap2) {
                        TLog.i("NMService", sbn.getPackageName() + " app bitmap is null");
                        continue;
                    }
                    targetPackage.add(sbn.getPackageName());
                    views.setImageViewBitmap(iconViewIds[index], bitmap2);
                    views.setViewVisibility(iconViewIds[index++], View.VISIBLE);
                }
            }

            // targetPackage holds at most five entries, so this is true only when all five slots
            // were filled. The fifth slot then shows the "more" icon, so five or more packages
            // give four app icons followed by it.
            if (targetPackage.size() > 4) {
                views.setImageViewResource(iconViewIds[4], R.drawable.ic_app_more);
                views.setViewVisibility(iconViewIds[4], View.VISIBLE);
            }
            // The count is the number of collected notifications, not packages; for example, three
            // notifications from one app give a green 3 before the gray label.
            CharSequence dest = Html.fromHtml(notificationMap.size() == 0 ? "通知整理正在运行" :
                    String.format("<font color=\"#93ce13\">%d</font><font color=\"#d1d1d1\">条通知已拦截</font>", notificationMap.size()));
            views.setTextViewText(R.id.noti_count_text, dest);
            NotificationUtil.showRemoteNotification(MainApplication.getAppContext(), 10002,
                    views, resultPendingIntent, true);
            if (AppConfig.debugMode) {
                TLog.d("NMService", "sendNotification, size:" + notificationMap);
            }
        }
    }

    private static void clearIcon(RemoteViews views, int index) {
        // Ignores indexes beyond the five slots.
        if (index < iconViewIds.length) {
            views.setImageViewBitmap(iconViewIds[index], null);
            views.setViewVisibility(iconViewIds[index], View.GONE);
        }
    }

    @TargetApi(21)
    private void cancelOriginal(StatusBarNotification sbn) {
        TLog.d("NMService", "cancel:" + sbn.getPackageName());
        // Cancelling by key exists from API 21; older versions cancel by package, tag and id.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            cancelNotification(sbn.getKey());
        } else {
            cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
        }
    }

    public static LinkedHashMap<String, StatusBarNotification> getNotificationMap() {
        // Returns the live map, not a copy, so callers' changes affect what the scan and the
        // summary see.
        return notificationMap;
    }

    /**
     * Synchronized on the service instance so that scans from the connect, post and removal
     * callbacks do not interleave.
     */
    private synchronized void shieldNotifications(StatusBarNotification originalSbn) {

        try {
            boolean isShow = MultiProcessPref.getBoolean("shield_notification");
            // If the shield preference is off or no game is running, the scan ends with the map
            // and active notifications untouched.
            if (!isShow || !mInGame) {
                TLog.i("NMService", "shield app notification::" + isShow + ", mInGame:" + mInGame);
                return;
            }
            boolean changed = false;
            StatusBarNotification[] sbns = getActiveNotifications();
            if (sbns == null || sbns.length == 0) {
                TLog.w("NMService", "no active notification");
                return;
            }

            List<StatusBarNotification> list = new ArrayList<>();
            for (StatusBarNotification sbn : sbns) {
                // Ongoing notifications are never collected; only packages accepted by
                // ProcessUtil.isShieldTarget are.
                if (!sbn.isOngoing() && ProcessUtil.isShieldTarget(sbn.getPackageName())) {
                    list.add(sbn);
                    String key = sbn.getPackageName() + "_" + sbn.getId();
                    notificationMap.remove(key);
                    notificationMap.put(key, sbn);
                    // Cancelling the original leads to a removal callback, whose scan reports only
                    // if it finds further targets.
                    cancelOriginal(sbn);
                    changed = true;
                }
            }
           if (changed) {
               showCollectedNotification(notificationMap);
               // Only scans triggered by a specific notification send a report, and they use that
               // notification's package even when other packages were cancelled in the same scan.
               if (null != originalSbn) {
                   Properties prop = new Properties();
                   prop.setProperty("pkg", originalSbn.getPackageName());
                   StatReporter.reportImmediate("NOTIFICATION_SHIELD", prop);
               }
           }

        } catch (Throwable t) {
            // Any failure in the scan, including from getActiveNotifications, is logged and not
            // rethrown to the callback.
            TLog.e("NMService", "Should not be here!!", t);
        }
    }
}
