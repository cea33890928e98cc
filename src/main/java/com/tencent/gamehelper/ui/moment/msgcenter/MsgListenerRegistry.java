/*
 * Keeps listener sets keyed by MsgId ordinal and delivers each message that reaches its handler to
 * every listener registered for msg.what, on the looper from DeviceInfo's getGameLooper. register
 * and the handler share the map and both lock on it.
 */
package com.tencent.gamehelper.ui.moment.msgcenter;

import android.os.Handler;
import android.os.Message;

import com.tencent.gamehelper.device.DeviceInfo;

import java.util.HashMap;
import java.util.HashSet;

public class MsgListenerRegistry {
    private HashMap<Integer, HashSet<MessageListener>> listeners;
    private Handler handler;

    public MsgListenerRegistry() {
        listeners = new HashMap<>();
        handler = new Handler(DeviceInfo.getInstance().getGameLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int eventId = msg.what; //MsgId
                // The set is copied under the lock and the listeners are called after the lock is
                // released, so a listener that registers during a callback cannot change the set
                // being iterated or wait on the lock.
                HashSet<MessageListener> l = new HashSet<MessageListener>();
                synchronized (listeners) {
                    if (listeners.containsKey(eventId)) {
                        HashSet<MessageListener> src = listeners.get(eventId);
                        l.addAll(src);
                    }
                }
                if (l.isEmpty()) return;

                // The lookup stays in range, because a non-empty set exists only under keys that
                // register made from an ordinal.
                MsgId msgId = MsgId.values()[eventId];
                for (MessageListener listener : l) {
                    listener.onMessage(msgId, msg.obj);
                }
            }
        };
    }

    /**
     * Returns false for a null listener or for one already registered under the same id, and true
     * when it is newly added; registering the same listener twice for MSG_TEST yields true, then
     * false.
     */
    public boolean register(MsgId msgId, MessageListener listener) {
        if (listener == null) return false;
        int id = (msgId).ordinal();
        synchronized (listeners) {
            if (listeners.containsKey(id)) {
                HashSet<MessageListener> set = listeners.get(id);
                if (set.contains(listener)) {
                    return false;
                }
                set.add(listener);
            } else {
                HashSet<MessageListener> set = new HashSet<>();
                set.add(listener);
                listeners.put(id, set);
            }
        }
        return true;
    }
}
