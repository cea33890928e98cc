/*
 * Shows the notifications held by NotificationMonitorService as a tappable list, in reverse of the
 * map's order. refresh rebuilds two parallel lists from the service's map on each resume and after
 * each tap. A tap fires the chosen notification's content intent, then removes it from the service
 * and rebuilds the list.
 */
package com.tencent.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.notification.NotificationMonitorService;
import com.tencent.game.pluginmanager.notification.NotificationUtil;
import com.tencent.gamehelper.dnf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The notifications collected during games, newest first. Tapping one opens it as its app meant
 * and takes it off the list. Runs in the process of NotificationMonitorService, which holds them.
 */
public class NotificationListActivity extends Activity {

    /**
     * Index i of notifications and index i of rows describe the same notification, which lets a
     * list position find the notification it shows.
     */
    private final List<StatusBarNotification> notifications = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_list);
        setTitle(R.string.plugin_notification_list_title);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setEmptyView(findViewById(R.id.empty_view));
        // The adapter wraps rows itself, so refresh changes that list in place and only has to
        // call notifyDataSetChanged.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatusBarNotification sbn = notifications.get(position);
                PendingIntent contentIntent = sbn.getNotification().contentIntent;
                try {
                    if (contentIntent != null) {
                        contentIntent.send();
                    }
                } catch (PendingIntent.CanceledException e) {
                    TLog.e("NotificationListActivity", "", e);
                }
                NotificationMonitorService.removeNotification(sbn);
                refresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up notifications collected while the screen was away.
        refresh();
    }

    private void refresh() {
        notifications.clear();
        rows.clear();
        notifications.addAll(NotificationMonitorService.getNotificationMap().values());
        Collections.reverse(notifications);
        for (StatusBarNotification sbn : notifications) {
            CharSequence title = NotificationUtil.getExtraCharSequence(sbn, Notification.EXTRA_TITLE);
            CharSequence text = NotificationUtil.getExtraCharSequence(sbn, Notification.EXTRA_TEXT);
            // Without a title the package name is shown, and without text the text part is
            // dropped: title Bob and text hi give "Bob: hi", while no title and no text give just
            // the package name.
            rows.add((title == null ? sbn.getPackageName() : title) + (text == null ? "" : ": " + text));
        }
        adapter.notifyDataSetChanged();
    }
}
