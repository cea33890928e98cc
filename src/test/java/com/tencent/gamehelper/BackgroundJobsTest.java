/*
 * Runs three background paths under Robolectric and checks what each leaves behind. An uncaught
 * exception must end up as a crash log file that CrashLogUtil reads back and clears. A
 * game-process exception report must reach the StatService log tag with the app key and channel
 * set through MtaBgEvent. A LeakCanary result must reach LeakUploadService, which stores an
 * analysis file beside the heap dump and posts a notification.
 */
package com.tencent.gamehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.tencent.common.util.MtaBgEvent;
import com.squareup.leakcanary.AbstractAnalysisResultService;
import com.squareup.leakcanary.AnalysisResult;
import com.squareup.leakcanary.ExcludedRefs;
import com.squareup.leakcanary.HeapDump;
import com.squareup.leakcanary.LeakTrace;
import com.tencent.game.pluginmanager.StatReporter;
import com.tencent.gamehelper.service.LeakUploadService;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * A thread that dies of an uncaught exception goes through the crash reporter's callback,
     * which writes the crash to the crash log folder; the recent logs read it back, and clearing
     * empties the folder.
     */
    @Test
    public void uncaughtCrashIsWrittenToTheCrashLog() throws Exception {
        // The crash log folder sits under external storage, so storage is reported as mounted
        // before anything is written or read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing first stops earlier crash files from satisfying the assertions below.
        CrashLogUtil.clearCrashLogs();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("crash-log-test");
            }
        });
        thread.start();
        // A thread's uncaught-exception handler runs on that thread before it ends, so join()
        // guarantees the crash has been handled before the logs are read.
        thread.join();

        String logs = CrashLogUtil.getRecentCrashLogs();
        assertTrue(logs, logs.contains("errorType=java.lang.IllegalStateException")
                && logs.contains("errorMessage=crash-log-test"));
        CrashLogUtil.clearCrashLogs();
        File dir = new File(Environment.getExternalStorageDirectory(), "Tencent/GameHelper/crashlog");
        // After clearing, the folder still exists but holds no files; with no logs the reader
        // returns an empty string, not null.
        assertEquals(0, dir.list().length);
        assertEquals("", CrashLogUtil.getRecentCrashLogs());
    }

    /**
     * The game process's stats go out through MtaBgEvent under the app key and channel the
     * process set at start; an exception report carries its tag and message.
     */
    @Test
    public void gameProcessStatsCarryAppKeyAndChannel() {
        MtaBgEvent.getInstance().setAppInfo("YOUR_MTA_APP_KEY", false, "ch-7");
        StatReporter.reportException("PhoneListener", new SecurityException("no call permission"));
        // ShadowLog keeps every android.util.Log call, so the last StatService entry is the report
        // just made.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StatService");
        String sent = logs.get(logs.size() - 1).msg;
        // The message must start with the event type, carry the tag and the exception's class and
        // message, and end with the app key and channel in parentheses.
        assertTrue(sent, sent.startsWith("event EXCEPTION ") && sent.contains("tag=PhoneListener")
                && sent.contains("exception=java.lang.SecurityException: no call permission")
                && sent.endsWith("(appKey=YOUR_MTA_APP_KEY, channel=ch-7)"));
    }

    /**
     * A leak LeakCanary found reaches the app's leak service, which keeps the analysis beside the
     * heap dump and shows the leak in a notification.
     */
    @Test
    public void leakReportIsKeptAndShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The dump file has to exist because the service writes its result next to it, in the same
        // leak folder.
        File dump = new File(app.getCacheDir(), "leak/suspected.hprof");
        dump.getParentFile().mkdirs();
        dump.createNewFile();
        // LeakTrace's constructor isn't public, so reflection builds one with an empty element
        // list.
        Constructor<LeakTrace> trace = LeakTrace.class.getDeclaredConstructor(List.class);
        trace.setAccessible(true);
        AnalysisResult result = AnalysisResult.leakDetected(false, "com.tencent.gamehelper.ui.main.MainActivity",
                trace.newInstance(new ArrayList<>()), 2048, 10);
        AbstractAnalysisResultService.sendResultToListener(app, LeakUploadService.class.getName(),
                new HeapDump(dump, "key-1", "ref", ExcludedRefs.builder().build(), 1, 1, 1), result);
        // Robolectric only records the service start, so the test creates the service itself from
        // that intent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(LeakUploadService.class.getName(), intent.getComponent().getClassName());

        Robolectric.buildService(LeakUploadService.class, intent).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification appears off the test thread, so this polls up to 300 times 10 ms, about
        // 3 s, before reading it.
        for (int i = 0; i < 300 && shadowOf(notifications).size() == 0; i++) {
            Thread.sleep(10);
        }
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(shadowOf(shown).getContentTitle().toString().contains("MainActivity"));
        String[] kept = dump.getParentFile().list();
        // The folder must then hold exactly two files: the dump and the analysis, whose name
        // contains ".hprof.result".
        assertTrue(Arrays.toString(kept), kept.length == 2 && (kept[0] + kept[1]).contains(".hprof.result"));
    }
}
