// Stand-in for Bugly's CrashReport (crash reporting service). Plain: it keeps the user data and
// scene tag, and on an uncaught exception hands the crash to the app's CrashHandleCallback, logs
// it with the user data, then passes it on to the handler that was installed before. Nothing is
// uploaded.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public class CrashReport {
    private static final Map<String, String> userData = new LinkedHashMap<String, String>();
    private static int userSceneTag;

    public static synchronized void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static synchronized void setUserSceneTag(Context context, int tagId) {
        userSceneTag = tagId;
    }

    /** Called by Bugly.init. */
    public static void install(Context context, final UserStrategy strategy) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {
                    StringWriter stack = new StringWriter();
                    ex.printStackTrace(new PrintWriter(stack));
                    Map<String, String> extra = null;
                    if (strategy != null && strategy.callback != null) {
                        // 0: a Java crash
                        extra = strategy.callback.onCrashHandleStart(0, ex.getClass().getName(),
                                ex.getMessage(), stack.toString());
                    }
                    synchronized (CrashReport.class) {
                        Log.e("CrashReport", "crash, scene " + userSceneTag + ", user data " + userData
                                + ", extra " + extra);
                    }
                } catch (Throwable ignore) {
                }
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    public static class UserStrategy {
        private CrashHandleCallback callback;

        public UserStrategy(Context context) {
        }

        public void setUploadProcess(boolean uploadProcess) {
        }

        public void setAppChannel(String appChannel) {
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.callback = callback;
        }
    }

    public static abstract class CrashHandleCallback {
        /** Extra key/value pairs to keep with the crash. */
        public abstract Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                               String errorMessage, String errorStack);

        /** Extra binary data to keep with the crash. */
        public abstract byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                                String errorMessage, String errorStack);
    }
}
