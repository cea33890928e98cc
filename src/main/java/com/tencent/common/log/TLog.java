/*
 * Wraps logcat with a debug switch and an optional daily file. Every level method logs to logcat,
 * and all except v and d also call toFile. toFile does nothing until enableFileAppender has set a
 * directory. After that, each call opens the day's file in append mode, writes one line plus any
 * stack trace, and closes the file.
 */
package com.tencent.common.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App log. v and d reach logcat only in debug mode; i, w and e always do. Once the file appender is
 * on, i, w, e and f lines are also appended to "<process>_<yyyyMMdd>.log" in the log directory.
 */
public class TLog {
    /**
     * Set by enableDebug and false until then, so v and d stay silent by default.
     */
    private static volatile boolean debug;
    private static volatile boolean fileEnabled;
    private static String logDir;
    private static String processName;

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public static void enableFileAppender(boolean enable, String dir, String process) {
        logDir = dir;
        // A colon in a process name becomes an underscore in the file name, so "pkg:game" gives
        // "pkg_game_<day>.log". A null name gives "app".
        processName = process == null ? "app" : process.replace(':', '_');
        // A null directory keeps the appender off even when enable is true.
        fileEnabled = enable && dir != null;
    }

    public static void v(String tag, String msg) {
        if (debug) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        toFile("I", tag, msg, null);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        toFile("W", tag, msg, null);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        toFile("E", tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
        toFile("E", tag, msg, t);
    }

    /** Always written to the file (when the appender is on), whatever the log level. */
    public static void f(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        toFile("F", tag, msg, null);
    }

    public static void printStackTrace(Throwable t) {
        Log.e("TLog", "", t);
        toFile("E", "TLog", "", t);
    }

    /**
     * Synchronized so that lines written from different threads of this process do not interleave
     * in the file.
     */
    private static synchronized void toFile(String level, String tag, String msg, Throwable t) {
        if (!fileEnabled) {
            return;
        }
        Date now = new Date();
        // The day comes from the same instant as the timestamp, so a line written just after
        // midnight goes to the new day's file.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        StringBuilder line = new StringBuilder(time).append(' ').append(level).append('/')
                .append(tag).append(": ").append(msg).append('\n');
        if (t != null) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            line.append(sw);
        }
        // A failed write is reported to logcat only and never reaches the caller.
        try (FileWriter writer = new FileWriter(new File(logDir, processName + "_" + day + ".log"), true)) {
            writer.write(line.toString());
        } catch (IOException e) {
            Log.w("TLog", "log file write failed: " + e.getMessage());
        }
    }
}
