package com.tencent.gamehelper.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by HelperService before it goes to the foreground: it takes the same notification id
 * and stops, which takes the notification away while HelperService stays in the foreground.
 */
public class EmptyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(1948, new Notification());
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
