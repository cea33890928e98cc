/*
 * Checks AlarmUtil's plain helpers: a count of seconds split into whole days, hours, minutes and
 * seconds, whether a millisecond time falls on the current calendar day, and today's key in a
 * four-two-two digit date form.
 */
package com.tencent.gamehelper.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AlarmUtilTest {

    @Test
    public void durationsSplitIntoDaysAndTodayIsTheCalendarDay() {
        // MainActivity postpones update prompts while parts[0] (whole days) is below 3.
        assertArrayEquals(new long[]{3, 1, 1, 1}, AlarmUtil.splitDuration(3 * 86400 + 3661));
        // One second short of three days gives 2 whole days with 23:59:59 left over, so a duration
        // that short still fails the three-day check.
        assertArrayEquals(new long[]{2, 23, 59, 59}, AlarmUtil.splitDuration(3 * 86400 - 1));

        long now = System.currentTimeMillis();
        assertTrue(AlarmUtil.isToday(now));
        // Two days back is outside today whatever the current hour.
        assertFalse(AlarmUtil.isToday(now - 2 * 86400000L));
        assertTrue(AlarmUtil.getTodayKey().matches("\\d{4}-\\d{2}-\\d{2}"));
    }
}
