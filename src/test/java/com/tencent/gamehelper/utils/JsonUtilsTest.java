/*
 * Checks that JsonUtils reads ids as longs from numeric or string JSON values and gives 0 instead
 * of failing on bad input. It also covers the helpers for parsing, for number testing and for
 * shortening large counts.
 */
package com.tencent.gamehelper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void idsReadAsLongsFromNumbersOrStringsAndBadInputReadsZero() throws Exception {
        // 9223372036854775806 is one below Long.MAX_VALUE, a value a double cannot hold exactly.
        JSONObject json = new JSONObject("{\"roleId\":\"9223372036854775806\",\"userId\":42,"
                + "\"bad\":\"12ab\",\"obj\":{}}");
        // A 64-bit id sent as a string keeps every digit.
        assertEquals(9223372036854775806L, JsonUtils.getLong(json, "roleId"));
        assertEquals(42L, JsonUtils.optLong(json, "userId"));
        // A string with letters and a nested object both read as 0, and so do a missing key and a
        // null object.
        assertEquals(0L, JsonUtils.getLong(json, "bad"));
        assertEquals(0L, JsonUtils.getLong(json, "obj"));
        assertEquals(0L, JsonUtils.getLong(json, "missing"));
        assertEquals(0L, JsonUtils.getLong(null, "roleId"));

        // Surrounding spaces are ignored; null and the empty string both give 0.
        assertEquals(123L, JsonUtils.parseLong(" 123 "));
        assertEquals(0L, JsonUtils.parseLong(null));
        assertEquals(0L, JsonUtils.parseLong(""));
        assertEquals(0L, JsonUtils.toLong("abc"));

        assertTrue(JsonUtils.isNumber("25"));
        assertFalse(JsonUtils.isNumber(""));
        // Only whole-number strings count, so a decimal point fails.
        assertFalse(JsonUtils.isNumber("2.5"));
        assertFalse(JsonUtils.isNumber(null));

        assertEquals("9999", JsonUtils.formatCount(9999));
        // 9999 stays as plain digits; 12345 becomes 12345 / 10000 = 1.2345, shown with one decimal
        // and the 万 suffix.
        assertEquals("1.2万", JsonUtils.formatCount(12345));
    }
}
