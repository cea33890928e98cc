package com.tencent.gamehelper.utils;

import android.util.Log;

import com.tencent.gamehelper.AppFlags;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings({"unused", "IOResourceOpenedButNotSafelyClosed"})
public class LogUtil {
    /* 日志打印的等级 */
    public enum LogType {
        v(0), d(1), i(2), w(3), e(4);

        private int level;

        public int getType() {
            return level;
        }

        LogType(int iLevel) {
            level = iLevel;
        }
    }

    /* 是否输出LOG，为true时输出 */
    private static Boolean logEnabled = AppFlags.LOG_ENABLED;

    /* 是否输出文件LOG，为true时输出 */
    private static Boolean fileLogEnabled = AppFlags.FILE_LOG_ENABLED;

    /* 打印日志的等级，默认是输出所有 */
    private static LogType minLevel = LogType.v;

    /* 输出日志至文件的根路径 */
    private static String logDirectory = "/sdcard/";

    /* 输出日志文件时用的序号 */
    private static int sequence = 0;

    /* 输出日志文件的文件名 */
    private static String logFileName = "logUtil.log";

    /* 输出日志文件时的时间格式 */
    private static SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /* 输出日志文件时的日期格式，允许日志文件按日期分割 */
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

    private static FileWriter fileWriter = null;

    /**
     * 输出Error等级的LOG
     *
     * @param tag     When LOG Output a String that is used to identify the source
     * @param message Output message
     */
    public static void logError(String tag, String message) {
        log(tag, message, 'e');
    }

    /**
     * 输出Error等级的LOG
     *
     * @param tag     When LOG Output a String that is used to identify the source
     * @param message Output message
     * @param thr     When LOG Output all Throwable
     */
    public static void logErrorWithThrowable(String tag, String message, Throwable thr) {
        logWithThrowable(tag, message, thr, 'e');
    }

    /**
     * 输出Debug等级的LOG
     *
     * @param tag     When LOG Output a String that is used to identify the source
     * @param message Output message
     */
    public static void logDebug(String tag, String message) {
        log(tag, message, 'd');
    }

    /**
     * 输出Information等级的LOG
     *
     * @param tag     When LOG Output a String that is used to identify the source
     * @param message Output message
     */
    public static void logInfo(String tag, String message) {
        log(tag, message, 'i');
    }

    /**
     * 根据输出时用的标签字符串以及等级输出相应的信息字符串信息
     *
     * @param tag     When LOG Output a String that is used to identify the source
     * @param message Output message
     * @param type    On behalf of the output LOG level
     */
    private static void log(String tag, String message, char type) {
        /* 判断输出和等级是否符合要求 */
        if (logEnabled) {
            if ('e' == type) {
                Log.e(tag, message);
            } else if ('w' == type && minLevel.getType() <= LogType.w.getType()) {
                Log.w(tag, message);
            } else if ('i' == type && minLevel.getType() <= LogType.i.getType()) {
                Log.i(tag, message);
            } else if ('d' == type && minLevel.getType() <= LogType.d.getType()) {
                Log.d(tag, message);
            } else if ('v' == type && minLevel.getType() <= LogType.v.getType()) {
                Log.v(tag, message);
            }
            if (fileLogEnabled) {
                writeToFile(fileWriter, String.valueOf(type), tag, message);
            }
        }
    }

    /**
     * 根据输出时用的标签字符串以及等级输出相应的信息字符串信息和Throwable信息
     *
     * @param tag     When LOG Output a String that is used to identify the source
     * @param message Output message
     * @param type    On behalf of the output LOG level
     */
    private static void logWithThrowable(String tag, String message, Throwable thr, char type) {
        /* 判断输出和等级是否符合要求 */
        if (logEnabled) {
            if ('e' == type) {
                Log.e(tag, message, thr);
            } else if ('w' == type && minLevel.getType() <= LogType.w.getType()) {
                Log.w(tag, message, thr);
            } else if ('i' == type && minLevel.getType() <= LogType.i.getType()) {
                Log.i(tag, message, thr);
            } else if ('d' == type && minLevel.getType() <= LogType.d.getType()) {
                Log.d(tag, message, thr);
            } else if ('v' == type && minLevel.getType() <= LogType.v.getType()) {
                Log.v(tag, message, thr);
            }
            if (fileLogEnabled) {
                writeToFile(fileWriter, String.valueOf(type), tag, message);
            }
        }
    }

    private static synchronized void writeToFile(FileWriter fileWriter, String type, String tag, String message) {
        try {
            Date time = new Date();
            String date = dateFormatter.format(time);
            String content = timeFormatter.format(time) + "    " + type + "    " + tag + "    "
                    + message;

            if (null == fileWriter) {
                File file = new File(logDirectory, date + "--" + logFileName);
                fileWriter = new FileWriter(file, true);
            }

            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(content);
            bufferedWriter.newLine();

            bufferedWriter.close();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (null != fileWriter) {
                try {
                    fileWriter.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
