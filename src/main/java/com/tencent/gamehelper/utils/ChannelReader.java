package com.tencent.gamehelper.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.util.Properties;

/**
 * Reads the values a channel build writes into the APK: "key=value" lines in the comment of the
 * zip's end-of-central-directory record (for example "channel=1" and "cGameId=10014").
 */
public class ChannelReader {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;

    /** The channel name, or null when the APK carries none. */
    public static String readChannel(File apk) throws IOException {
        return readValue(apk, "channel");
    }

    /** The value stored under key, or null when the APK carries none. */
    public static String readValue(File apk, String key) throws IOException {
        String comment = readComment(apk);
        if (comment == null) {
            return null;
        }
        Properties properties = new Properties();
        properties.load(new StringReader(comment));
        return properties.getProperty(key);
    }

    private static String readComment(File apk) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            int window = (int) Math.min(length, EOCD_SIZE + 0xFFFF);
            byte[] tail = new byte[window];
            file.seek(length - window);
            file.readFully(tail);
            for (int i = window - EOCD_SIZE; i >= 0; i--) {
                if (readIntLE(tail, i) == EOCD_SIGNATURE) {
                    int commentLength = (tail[i + 20] & 0xff) | ((tail[i + 21] & 0xff) << 8);
                    if (commentLength == 0 || i + EOCD_SIZE + commentLength > window) {
                        return null;
                    }
                    return new String(tail, i + EOCD_SIZE, commentLength, "UTF-8");
                }
            }
            return null;
        }
    }

    private static int readIntLE(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
    }
}
