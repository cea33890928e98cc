package com.tencent.game.pluginmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tencent.common.pref.MultiProcessPreferences;
import com.tencent.game.pluginmanager.notification.NotificationMonitorService;
import com.tencent.game.pluginmanager.screenshot.CaptureManager;
import com.tencent.game.pluginmanager.screenshot.ScreenCaptureImageActivity;
import com.tencent.game.pluginmanager.service.AIDLRemoteService;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamesdk.plugin.aidl.IGameStateService;
import com.tencent.notification.PhoneNumberRecorder;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameProcessTest {

    private static final String GAME = "20001|zone|42";

    /** Singletons of the ":game" process hold the Application; each test has a new one. */
    @Before
    @After
    public void freshGameProcess() {
        MainApplication.getMainApplication().gGameContext = new GameContext();
        NotificationMonitorService.getNotificationMap().clear();
        for (Class<?> c : new Class<?>[]{ShieldManager.class, ReceiverManager.class, PhoneNumberRecorder.class,
                CaptureManager.class, MultiProcessPreferences.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }

    /** The game client binds the service as the game SDK would. */
    static IGameStateService bindAsGame() {
        AIDLRemoteService service = Robolectric.buildService(AIDLRemoteService.class).create().get();
        return IGameStateService.Stub.asInterface(service.onBind(new Intent(IGameStateService.class.getName())));
    }

    /**
     * Call shielding on: while the game runs a ringing call is recorded for the rejected list. The
     * platform's ITelephony has no endCall since API 29, so the hang-up fails and the user is asked
     * for the permission (1009). Game end stops listening.
     */
    @Test
    public void callWhileInGameIsRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MultiProcessPref.putValue("shield_phone", true);
        shadowOf(Looper.getMainLooper()).idle();

        IGameStateService game = bindAsGame();
        game.notifyGameState(GAME, "open1", true);
        shadowOf(Looper.getMainLooper()).idle();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");

        assertEquals("10086", PhoneNumberRecorder.getInstance(app)
                .getRecords(PhoneNumberRecorder.TYPE_CALL).getJSONObject(0).getString("number"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1009));

        game.notifyGameState(GAME, "open1", false);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10010");
        assertEquals(1, PhoneNumberRecorder.getInstance(app).getRecords(PhoneNumberRecorder.TYPE_CALL).length());
    }

    /**
     * Notification shielding on: another app's notification posted while the game runs is taken
     * away and counted in the summary (10002); before the game it stays.
     */
    @Test
    public void notificationInGameIsCollected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MultiProcessPref.putValue("shield_notification", true);
        NotificationMonitorService listener = Robolectric.buildService(NotificationMonitorService.class).create().get();
        ShadowNotificationListenerService shadow = Shadow.extract(listener);
        Notification chat = new Notification.Builder(app, "c").setContentTitle("hi").build();
        IGameStateService game = bindAsGame();
        game.notifyGameState(GAME, "open1", false);
        shadowOf(Looper.getMainLooper()).idle();

        shadow.addActiveNotification("com.example.chat", 5, chat);
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        assertEquals(1, listener.getActiveNotifications().length);

        game.notifyGameState(GAME, "open1", true);
        shadowOf(Looper.getMainLooper()).idle();
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        assertEquals(0, listener.getActiveNotifications().length);
        assertEquals(1, NotificationMonitorService.getNotificationMap().size());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(10002));
    }

    /**
     * Highlight capture on: once the game's SDK is up the capture permission is asked for; game
     * events before the grant post the reminder (1010), after it they go to capture.
     */
    @Test
    public void gameAsksCapturePermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MultiProcessPref.putValue("cap_game_event", true);
        IGameStateService game = bindAsGame();
        game.sdkInited();
        shadowOf(Looper.getMainLooper()).idle();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenCaptureImageActivity.class.getName(), asked.getComponent().getClassName());

        game.notifyGameEvent(GAME, "open1", "PentaKill");
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1010));
        nm.cancel(1010);

        ScreenCaptureImageActivity screen = Robolectric.buildActivity(ScreenCaptureImageActivity.class, asked).setup().get();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertTrue(CaptureManager.getInstance().hasScreenshotPermission());
        game.notifyGameEvent(GAME, "open1", "PentaKill");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(1010));
    }

    /**
     * A game that stops reporting (crashed) is asked for its state by the 30 s poll; with no
     * answer within the next seconds the call shield is taken down.
     */
    @Test
    public void silentGameEndsShield() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MultiProcessPref.putValue("shield_phone", true);
        bindAsGame().notifyGameState(GAME, "open1", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The check after the poll reads the wall clock, which the looper's clock does not move.
        Thread.sleep(5100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent poll = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.tencent.tmgp.sgame", poll.getPackage());
        assertEquals("query_game_state", poll.getStringExtra("cmd"));
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertEquals(0, PhoneNumberRecorder.getInstance(app).getRecords(PhoneNumberRecorder.TYPE_CALL).length());
    }
}
