/*
 * Listeners registered through an EventCenter2 receive events sent through the shared EventCenter
 * singleton by postEvent, sendEvent or post, and stop receiving them after that owner's
 * unregisterAll. A listener registered on the singleton itself keeps its registration, so the test
 * removes it at the end.
 */
package com.tencent.gamehelper.event;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EventCenterTest {

    /**
     * Stores each delivery as event and param joined by a colon, so the assertions can check both
     * arrival order and payload.
     */
    private static class Recorder implements EventListener {
        final List<Object> got = new ArrayList<>();

        @Override
        public void eventProc(EventId eventId, Object param) {
            got.add(eventId + ":" + param);
        }
    }

    @Test
    public void ownerRegistrationsReceivePostsUntilUnregistered() {
        Recorder screen = new Recorder();
        Recorder manager = new Recorder();
        EventCenter2 screenEvents = new EventCenter2();
        screenEvents.register(EventId.ON_STG_ROLE_ADD, screen);
        screenEvents.addListener(EventId.ON_ACCOUNT_SWITCH, screen);
        EventCenter.getInstance().registerListener(EventId.ON_STG_ROLE_ADD, manager);

        EventCenter.getInstance().postEvent(EventId.ON_STG_ROLE_ADD, "r1");
        EventCenter.getInstance().sendEvent(EventId.ON_ACCOUNT_SWITCH, 7);
        // Nothing is registered for ON_STG_ROLE_DEL, so neither recorder grows.
        EventCenter.getInstance().post(EventId.ON_STG_ROLE_DEL, "nobody");
        // Delivery is synchronous, on the sending thread.
        assertEquals(2, screen.got.size());
        // Index 1, because the ON_STG_ROLE_ADD post arrived first.
        assertEquals("ON_ACCOUNT_SWITCH:7", screen.got.get(1));

        screenEvents.unregisterAll();
        EventCenter.getInstance().postEvent(EventId.ON_STG_ROLE_ADD, "r2");
        assertEquals(2, screen.got.size());
        // Another owner's registration is untouched.
        assertEquals(2, manager.got.size());
        // The singleton outlives this test, so the manager recorder is removed to keep it from
        // collecting later events.
        EventCenter.getInstance().removeListener(EventId.ON_STG_ROLE_ADD, manager);
    }
}
