/*
 * Android started service that takes one of three action strings from an intent extra and passes
 * it on to the LongConnectionManager singleton. Open creates the singleton, which starts its
 * heartbeat thread. Connect-chatroom creates it if needed and marks the user as inside a chat
 * room. Close fetches the existing instance without creating one and destroys it. The static
 * helpers build the matching intent and start the service; if starting throws SecurityException,
 * it is swallowed.
 */
package com.tencent.gamehelper.ui.chat.longconnection;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.utils.LogUtil2;

/**
 * 长连接服务
 */

public class ClientLongConnectionService extends Service {

    /**
     * Extras key for the action string. onStartCommand compares with TextUtils.equals, so a
     * missing extra (null) matches no action and the call does nothing.
     */
    public static String EXTRA_ACTION = "KEY_ACTION";
    public static String ACTION_OPEN_CONNECTION = "ACTION_OPENCONNECTION";
    public static String ACTION_CONNECT_CHATROOM = "ACTION_CONNECTCHATROOM";
    public static String ACTION_CLOSE_CONNECTION = "ACTION_CLOSECONNECTION";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service can only be driven through startService intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil2.e("test", "onStartCommand");

        // A sticky restart can deliver a null intent; in that case no action runs.
        if (intent != null) {
            String action = intent.getStringExtra(EXTRA_ACTION);
            LogUtil2.e("test", "action = " + action);

            if (TextUtils.equals(action, ACTION_OPEN_CONNECTION)) {
                // Passing true creates the manager on the first call only. Later calls return the
                // existing instance, and the host and port given here are ignored.
                LongConnectionManager.getInstance(true, AppConfig.apiHost, AppConfig.apiPort);
            } else if (TextUtils.equals(action, ACTION_CONNECT_CHATROOM)) {
                LongConnectionManager tempManager = LongConnectionManager.getInstance(true, AppConfig.apiHost, AppConfig.apiPort);
                tempManager.enterChatRoom();
            } else if (TextUtils.equals(action, ACTION_CLOSE_CONNECTION)) {
                // Passing false never creates a manager, so this returns null when none exists or
                // after a previous destroy; hence the null check.
                LongConnectionManager manager = LongConnectionManager.getInstance(false, AppConfig.apiHost, AppConfig.apiPort);
                if (manager != null) {
                    manager.destroy();
                }
            }
        }

        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    public static void startOpenConnection(Context context) {
        Intent intent = new Intent(context, ClientLongConnectionService.class);
        intent.putExtra(EXTRA_ACTION, ACTION_OPEN_CONNECTION);

        // A SecurityException from startService is caught and dropped, so the caller gets no sign
        // that the start failed.
        try {
            context.startService(intent);
        } catch (SecurityException e) {
        }
    }

    public static void startConnectChatRoom(Context context) {
        Intent intent = new Intent(context, ClientLongConnectionService.class);
        intent.putExtra(EXTRA_ACTION, ACTION_CONNECT_CHATROOM);

        try {
            context.startService(intent);
        } catch (SecurityException e) {
        }
    }

    public static void startCloseConnection(Context context) {
        Intent intent = new Intent(context, ClientLongConnectionService.class);
        intent.putExtra(EXTRA_ACTION, ACTION_CLOSE_CONNECTION);

        try {
            context.startService(intent);
        } catch (SecurityException e) {
        }
    }

}
