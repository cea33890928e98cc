package com.tencent.gamehelper.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Role;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in account (QQ accounts have numeric uins; WeChat ones do not), plus small screen
 * and URL helpers the account screens share.
 */
public class AccountUtil {

    /** A QQ account: its uin is a number. */
    public static boolean isQQAccount(String uin) {
        return isNumeric(uin);
    }

    public static boolean isMainAccount(String uin) {
        return isQQAccount(uin);
    }

    public static boolean isUin(String account) {
        return isQQAccount(account);
    }

    /** Digits only. */
    public static boolean isNumeric(String text) {
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    /** The signed-in account's user id, 0 when none. */
    public static long getUserId() {
        return JsonUtils.parseLong(AccountMgr.getInstance().getPlatformAccountInfo().userId);
    }

    /** The account (uin or WeChat account) last signed in with. */
    public static String getAccountName() {
        return AppPrefs.getInstance().getString("account_name");
    }

    /** The current role's id as text, "0" when there is no current role. */
    public static String getCurrentRoleId() {
        Role role = AccountMgr.getInstance().getCurrentRole();
        return role == null ? "0" : String.valueOf(role.f_roleId);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Dark status bar icons on a light bar (API 23+), or the default light icons. */
    public static void updateStatusBarStyle(Activity activity, boolean darkIcons) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (darkIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
    }

    /** Whether the package's process is in the foreground. */
    public static boolean isAppOnTop(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null || packageName == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** A destroyed screen takes its soft keyboard with it. */
    public static void onActivityDestroyed(Activity activity) {
        KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
    }

    /** The URL's query parameters (the first value of each); empty for a null or empty URL. */
    public static Map<String, String> parseUrlParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        Uri uri = Uri.parse(url);
        if (uri.isOpaque()) {
            return params;
        }
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /** "k1=v1&k2=v2", values URL-encoded. */
    public static String toQueryString(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(Uri.encode(String.valueOf(entry.getValue())));
        }
        return sb.toString();
    }
}
