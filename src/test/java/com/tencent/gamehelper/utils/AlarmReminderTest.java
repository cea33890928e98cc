package com.tencent.gamehelper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReminderTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * A game clock becomes an alarm that opens the reminder screen with its texts; a daily clock
     * whose deadline passed moves on by whole days, and a one-off one that passed is dropped.
     */
    @Test
    public void clocksBecomeRemindersAtTheirNextTime() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        long now = System.currentTimeMillis();
        long time = now - 2 * DAY - 60 * 60 * 1000;

        AlarmUtil.scheduleAlarm(context, 3, time, time + 30 * 60 * 1000, 1, "Boss", "Fight at eight", "http://127.0.0.1/boss", false);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(time + 3 * DAY, alarm.getTriggerAtMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.tencent.gamehelper.view.DialogActivity", intent.getComponent().getClassName());
        assertEquals("Boss", intent.getStringExtra("remindTitle"));
        assertEquals("http://127.0.0.1/boss", intent.getStringExtra("remindUrl"));
        assertEquals(time + 3 * DAY + 30 * 60 * 1000, intent.getLongExtra("deadline", 0));

        // The reminder screen's reset finds the stored clock again by its id.
        AlarmUtil.resetAlarm(context, 3, 0, 0, 1, true);
        assertEquals("Boss", shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("remindTitle"));

        AlarmUtil.scheduleAlarm(context, 4, time, time + 30 * 60 * 1000, 0, "Once", "", "", false);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
