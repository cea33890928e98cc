package com.tencent.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    /**
     * The time (milliseconds) in the given pattern, in the device's time zone.
     *
     * @throws ParseException never for a valid pattern; declared for callers that parse too
     */
    public static String format(long timeMillis, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
