/*
 * Stores crash text as timestamped files in a crashlog directory on external storage, returns the
 * newest five joined into one string, and deletes them all on request. saveCrashLog writes the
 * file first and then passes its path to one or both helper libraries, depending on
 * AppConfig.gameId. The three methods share no fields, only the directory path that each one
 * builds itself.
 */
package com.tencent.gamehelper;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;

import com.qqx5.supportjar.LogicHelper;
import com.qqx52.supportjar.X52LogicHelper;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.utils.BitmapUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class CrashLogUtil {

    /**
     * Timestamp pattern used in crash file names; it puts the year first and goes down to seconds.
     */
    @SuppressLint("SimpleDateFormat")
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /**
     * 保存崩溃信息到本地文件
     */
    public final static void saveCrashLog(String log) {
        // A null or empty log writes no file and notifies no helper.
        if (TextUtils.isEmpty(log)) return;
        long currentTime = System.currentTimeMillis();
        // The name holds both the formatted second and the raw millisecond count, so two crashes
        // within the same second still get different files, as in crash-<formatted>-<millis>.log.
        String curTime = dateFormat.format(new Date());
        String cur_log_file_path = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/Tencent/GameHelper/crashlog/crash-"
                + curTime + "-" + currentTime + ".log";
        BitmapUtils.writeBytes(log.getBytes(), cur_log_file_path);
        // gameId 0 notifies both helpers, 10020 only this one and 10021 only the next one; any
        // Throwable is swallowed so a helper failure cannot break crash handling.
        if (AppConfig.gameId == 0 || AppConfig.gameId == 10020) {
            try {
                LogicHelper.ins().onAppDump(cur_log_file_path);
            } catch (Throwable ignore) {
            }
        }
        if (AppConfig.gameId == 0 || AppConfig.gameId == 10021) {
            try {
                X52LogicHelper.ins().onAppDump(cur_log_file_path);
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * 获取最新的5个日志，组装成字符串
     */
    public final static String getRecentCrashLogs() {
        String result = "";
        try {
            String dirPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/Tencent/GameHelper/crashlog";

            final File dir = new File(dirPath);
            if (!dir.exists() || !dir.isDirectory()) {
                return result;
            }

            // listFiles returns null on an I/O error, which the next check treats like an empty
            // directory.
            final File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                // Sorts by lastModified in descending order, so index 0 is the newest file.
                Arrays.sort(files, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return compareByModified((File) o1, (File) o2);
                    }

                    public int compareByModified(File f1, File f2) {
                        return f1.lastModified() > f2.lastModified() ? -1 : (f1
                                .lastModified() == f2.lastModified() ? 0 : 1);
                    }
                });
                // 只需要最新的5个日志就可以
                for (int i = 0; i < files.length; i++) {
                    if (i >= 5) {
                        break;
                    }
                    File file = files[i];
                    // A file that reads back as null is skipped but still uses one of the five
                    // slots.
                    byte[] buf = com.tencent.gamehelper.utils.BitmapUtils.readBytes(file.getAbsolutePath());
                    if (buf != null) {
                        result += "=================================================\n"
                                + file.getName() + "\n" + new String(buf)
                                + "=================================================\n\n\n";
                    }
                }
            }
        } catch (Exception e) {
        }

        // If an exception occurs partway through, the text gathered so far is still returned.
        return result;
    }


    /**
     * 清理掉所有的crash log文件
     */
    public final static void clearCrashLogs() {
        String dirPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/Tencent/GameHelper/crashlog";

        final File dir = new File(dirPath);
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }

        final File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                // The delete result is ignored, so an undeletable entry stays; the directory
                // itself is kept.
                file.delete();
            }
        }
    }
}
