/*
 * Runs ClientLongConnectionService against the TCP side of a StandInServer and checks the packets
 * sent for a chat-room connection: their types in order and their JSON bodies. The service is
 * created and started with the connect action, the test polls the server's packet log, then closes
 * the connection and stops the server before asserting.
 */
package com.tencent.gamehelper.ui.chat.longconnection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LongConnectionTest {

    /** Opening the connection in a chat room logs in, beats and, once in the background, leaves. */
    @Test
    public void packetsReachTheServer() throws Exception {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        StandInServer server = StandInServer.start(null);
        AppConfig.apiHost = server.host();
        AppConfig.apiPort = server.tcpPort();
        AppPrefs.getInstance().putString("user_id", "1001");
        AppPrefs.getInstance().putString("token", "tk");
        // With DELAYCLOSETCP at 1000 ms and 100 ms of clock per idle, the delay is reached after
        // about ten rounds that have seen 0x6.
        AppPrefs.getInstance().putLong("DELAYCLOSETCP", 1000L);

        ServiceController<ClientLongConnectionService> service = Robolectric.buildService(ClientLongConnectionService.class,
                new Intent().putExtra(ClientLongConnectionService.EXTRA_ACTION, ClientLongConnectionService.ACTION_CONNECT_CHATROOM));
        // The connect intent is delivered with start id 1; the close below uses id 2.
        service.create().startCommand(0, 1);

        List<Integer> types = new ArrayList<>();
        // Polls every 10 ms of real time for up to 1500 rounds and stops once 0x3ec has arrived;
        // types is rebuilt from the whole log each round.
        for (int i = 0; i < 1500 && !types.contains(0x3ec); i++) {
            Thread.sleep(10);
            types.clear();
            for (StandInServer.Packet p : server.packets()) {
                types.add(p.type);
            }
            if (types.contains(0x6)) {
                // in the background the manager leaves the room after DELAYCLOSETCP (Robolectric's clock)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
        service.withIntent(new Intent().putExtra(ClientLongConnectionService.EXTRA_ACTION,
                ClientLongConnectionService.ACTION_CLOSE_CONNECTION)).startCommand(0, 2);
        server.stop();

        List<StandInServer.Packet> packets = server.packets();
        assertEquals(Arrays.asList(0x3eb, 0x6, 0x3ec), types);
        // The first and third packets carry the same userId and token body, taken from prefs; the
        // second carries an empty JSON object.
        assertEquals("{\"userId\":\"1001\",\"token\":\"tk\"}", packets.get(0).body);
        assertEquals("{}", packets.get(1).body);
        assertEquals(packets.get(0).body, packets.get(2).body);
    }
}
