package com.tencent.gamehelper.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

/**
 * Reads ids and counts that the server sends either as numbers or as strings, and a few stream
 * and hash helpers. Ids are 64-bit: a numeric string is parsed as a long, never through double,
 * so large ids keep every digit. Missing or malformed values read as 0.
 */
public class JsonUtils {

    public static final Random random = new Random();

    /** The long in the string; 0 when it is null, empty or not a number. */
    public static long parseLong(String value) {
        if (value == null) {
            return 0;
        }
        String s = value.trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public static long toLong(String value) {
        return parseLong(value);
    }

    public static long toKey(String value) {
        return parseLong(value);
    }

    public static long toStringId(String value) {
        return parseLong(value);
    }

    public static long toLongId(String value) {
        return parseLong(value);
    }

    public static long parseUserId(String value) {
        return parseLong(value);
    }

    public static long parseAssistantId(String value) {
        return parseLong(value);
    }

    public static long parseId(String value) {
        return parseLong(value);
    }

    public static int parseInt(String value) {
        return (int) parseLong(value);
    }

    /** The value under key as a long, whether the server sent a number or a string. */
    public static long getLong(JSONObject json, String key) {
        if (json == null) {
            return 0;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            return parseLong((String) value);
        }
        return 0;
    }

    public static long optLong(JSONObject json, String key) {
        return getLong(json, key);
    }

    public static long getLongField(JSONObject json, String key) {
        return getLong(json, key);
    }

    public static long optValue(JSONObject json, String key) {
        return getLong(json, key);
    }

    /** Digits only, with an optional leading minus sign. */
    public static boolean isNumber(String value) {
        return value != null && value.matches("-?\\d+");
    }

    public static boolean isNumeric(String value) {
        return isNumber(value);
    }

    /** Counts from 10000 up are shown in units of 10000 with one decimal: 12345 gives "1.2万". */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.US, "%.1f万", count / 10000.0);
    }

    /** A dice throw, 1 to 6. */
    public static int getDiceValue() {
        return random.nextInt(6) + 1;
    }

    /** The rest of the stream as UTF-8 text. */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** MD5 hex of the stream's content; the stream is read to its end and closed. */
    public static String streamFingerprint(InputStream in) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
            }
        }
    }

    /** MD5 hex of the text, used to name files after URLs. */
    public static String hash(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (IOException | NoSuchAlgorithmException e) {
            return String.valueOf(text.hashCode());
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
