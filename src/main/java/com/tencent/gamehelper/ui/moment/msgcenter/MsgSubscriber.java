/*
 * Wraps a registry and records, as a Subscription, each listener it has registered for a message
 * id.
 */
package com.tencent.gamehelper.ui.moment.msgcenter;

import java.util.ArrayList;
import java.util.List;

public class MsgSubscriber {
    public static class Subscription {
        public Subscription(MsgId msgId, MessageListener listener) {
            this.msgId = msgId;
            this.listener = listener;
        }

        MsgId msgId;
        MessageListener listener;
    }

    private MsgListenerRegistry registry;
    List<Subscription> subscriptions;

    public MsgSubscriber(MsgListenerRegistry registry) {
        this.registry = registry;
        subscriptions = new ArrayList();
    }

    public void subscribe(MsgId msgId, MessageListener listener) {
        // A Subscription is recorded only when the registry accepted the listener, so a null or
        // duplicate registration leaves the list unchanged.
        if (registry.register(msgId, listener)) {
            Subscription subscription = new Subscription(msgId, listener);
            subscriptions.add(subscription);
        }
    }
}
