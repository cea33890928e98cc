package com.tencent.gamehelper.utils;

import java.util.Collection;

public class StringUtils {

    /** The items' strings with the separator between them; "" for no items. */
    public static String join(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }
}
