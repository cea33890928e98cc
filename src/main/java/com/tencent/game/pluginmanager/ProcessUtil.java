/*
 * Static helpers for package and process questions: whether the game package is installed at a
 * high enough version, which packages count as shield targets, who is calling over Binder, whether
 * the media projection app op is granted, and the current process name. Several helpers catch
 * failures, log them through TLog and return a fallback (false, null or an empty string) instead
 * of throwing. The process name is cached in a static field after the first successful lookup.
 */
package com.tencent.game.pluginmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.MainApplication;

import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtil {

    public static String describeCurrentThread() {
        return "pid:" + Process.myPid() + ", threadId:" + Thread.currentThread().getId();
    }

    public static boolean isSgameInstalled() {
        return isAppInstalled("com.tencent.tmgp.sgame");
    }

    /**
     * The comparison ignores case, so a name that differs from the wzry package only in letter
     * case still counts as that package.
     */
    public static boolean isNotWzryPackage(String pkgName) {
        return !"com.tencent.tgp.wzry".equalsIgnoreCase(pkgName);
    }

    /**
     * Notifications of other apps are shielded during a game; this app's own and the game's are
     * not.
     */
    public static boolean isShieldTarget(String pkgName) {
        // A null pkgName passes all three tests, so null counts as a target.
        return isNotWzryPackage(pkgName) && !MainApplication.getAppContext().getPackageName().equals(pkgName)
                && !"com.tencent.tmgp.sgame".equals(pkgName);
    }

    /**
     * True only when the package exists and its versionCode is at least 14010112. A missing
     * package throws NameNotFoundException, which is logged and mapped to false.
     */
    public static boolean isAppInstalled(String pkgName) {
        boolean exists = true;
        try {
            PackageInfo info =
                    MainApplication.getAppContext().getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            TLog.i("ProcessUtil", "isAppInstalled pkgName:" + pkgName + ", " + info);
            exists = info != null && info.versionCode >= 14010112;
        } catch (PackageManager.NameNotFoundException e) {
            TLog.e("ProcessUtil", "isAppInstalled", e);
            exists = false;
        }
        return exists;
    }


    public static String getCallingPackageName() {
        String callingPkg = null;
        try {
            // Resolves the uid of the current Binder caller; outside a Binder transaction this is
            // this process's own uid. Any failure leaves the result null.
            callingPkg = MainApplication.getAppContext().getPackageManager().getNameForUid(Binder.getCallingUid());
        } catch (Throwable e) {
            TLog.e("ProcessUtil", "", e);
        }
        return callingPkg;
    }


    public static boolean isProjectMediaOpEnabled(Context ctx) {
        // Checks the OP_PROJECT_MEDIA app op for this app through the reflective checkAppOp.
        return checkAppOp(ctx, "OP_PROJECT_MEDIA");
    }

    public static boolean requestScreenCapture(Activity activity, int code) {
        boolean ok;
        // Before API 21 there is no media projection service, so the request is reported as failed
        // without trying.
        if (Build.VERSION.SDK_INT < 21) {
            ok = false;
        } else {
            try {
                Object mediaMgr = activity.getSystemService("media_projection");
                // Calls createScreenCaptureIntent reflectively, and any failure is logged and
                // reported as false. A true result only means the consent screen was started; the
                // user's answer arrives later in onActivityResult with the given code.
                Method method = mediaMgr.getClass().getDeclaredMethod("createScreenCaptureIntent");
                Intent intent = (Intent) method.invoke(mediaMgr);
                activity.startActivityForResult(intent, code);
                ok = true;
            } catch (Throwable t) {
                TLog.e("ProcessUtil", "", t);
                ok = false;
            }
        }

        return ok;
    }

    /**
     * Reads the app op constant named by opField as a static int on AppOpsManager, then passes it
     * to checkOpNoThrow together with this app's uid and package.
     */
    private static boolean checkAppOp(Context ctx, String opField) {
        ApplicationInfo info = ctx.getApplicationInfo();
        String pkg = ctx.getApplicationContext().getPackageName();
        int uid = info.uid;
        boolean isOpEnabled;

        try {
            AppOpsManager appOpMgr = (AppOpsManager) ctx.getSystemService("appops");
            Class cls = appOpMgr.getClass();
            Method checkop = cls.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            // getInt on a static field ignores its argument, so Integer.class only fills the
            // required parameter.
            int opval = cls.getDeclaredField(opField).getInt(Integer.class);
            int user_val = ((Integer) checkop.invoke(appOpMgr, opval, uid, pkg)).intValue();
            // Zero is AppOpsManager.MODE_ALLOWED; every other mode, and any reflection failure,
            // counts as disabled.
            isOpEnabled = user_val == 0;
        } catch (Throwable t) {
            TLog.e("ProcessUtil", "", t);
            isOpEnabled = false;
        }

        return isOpEnabled;
    }




    public static String getProcessNameSafe(Context context) {
        // Replaces every colon with an underscore, so a name like com.example:remote becomes
        // com.example_remote.
        String s = ProcessUtil.getProcessName(context);
        return s.replace(":", "_");
    }

    private static String processName;

    /**
     * Searches the running app processes for this pid and caches the matching name in processName.
     * If the list is null or has no match, it returns the pid as a decimal string and caches
     * nothing, so the next call searches again.
     */
    public static String getProcessName(Context context) {
        if (processName != null) {
            return processName;
        }
        long start = System.currentTimeMillis();
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo proc : procs) {
                if (proc.pid == pid) {
                    long end = System.currentTimeMillis();
                    Log.i("ProcessUtil", "get proc name takes:" + (end - start));
                    processName = proc.processName;
                    return proc.processName;
                }
            }
        }

        return pid + "";
    }


    /**
     * When either argument is null, or the package has no launcher intent, it only logs.
     */
    public static void launchApp(Context ctx, String pkgName) {
        TLog.d("ProcessUtil", "launchApp pkgName:" + pkgName);
        if (ctx != null && pkgName != null) {
            // The application context outlives the caller, so FLAG_ACTIVITY_NEW_TASK
            // is needed to start an activity from it.
            ctx = ctx.getApplicationContext();
            PackageManager pm = ctx.getPackageManager();
            Intent i = pm.getLaunchIntentForPackage(pkgName);
            if (i != null) {
                // Limits resolution to the requested package.
                i.setPackage(pkgName);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(i);
            } else {
                TLog.e("ProcessUtil", "launchApp err intent == null");
            }
        } else {
            TLog.e("ProcessUtil", "launchApp context = null || pkgName = null");
        }
    }


    public static String getNotificationTitle(Context ctx, String pkgName) {
        String title;
        try {
            PackageManager packageMgr = ctx.getPackageManager();
            Resources res = packageMgr.getResourcesForApplication(pkgName);
            // Looks up the string app_notification_peekable_title inside the other package's
            // resources. If the package or the resource is missing, the exception is logged and an
            // empty title is returned.
            int id = res.getIdentifier("app_notification_peekable_title", "string", pkgName);
            title = res.getString(id);
        } catch (Throwable t) {
            TLog.e("ProcessUtil", "", t);
            title = "";
        }
        return title;
    }


    public static String getSettingsPackageName(Context ctx) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // Finds which activities handle the system Settings action and returns the package of the
        // first match, or an empty string when nothing resolves.
        List<ResolveInfo> resolveInfos = ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos == null || resolveInfos.size() == 0) {
            return "";
        } else {
            ResolveInfo info = resolveInfos.get(0);
            return info.activityInfo.packageName;
        }
    }



}
