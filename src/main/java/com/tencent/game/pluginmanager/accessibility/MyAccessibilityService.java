/*
 * An accessibility service that presses a configured button in a configured messaging app while a
 * game is running. setGameState sets the in-game flag, and setShieldType only records a type for
 * the connection log. isAccessibilityEnabled reads the system setting to check whether this
 * service is switched on. Each event must pass all of the checks in onAccessibilityEvent before
 * any node is clicked.
 */
package com.tencent.game.pluginmanager.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.MultiProcessPref;
import com.tencent.game.pluginmanager.config.ConfigManager;
import com.tencent.game.pluginmanager.config.pojo.MMSAccInfoList;

import java.util.List;

/**
 * SMS shield: while a game runs and "shield_sms" is on, a new-message window of the messaging app
 * is closed by pressing its "mark read" button (package and button text from ConfigManager).
 */
public class MyAccessibilityService extends AccessibilityService {

    /**
     * Static so setGameState can change it without a reference to the service instance. Volatile
     * so that a write from another thread is seen by the thread that delivers events.
     */
    private static volatile boolean inGame;
    private static volatile int shieldType = -1;

    public static void setGameState(boolean started) {
        inGame = started;
    }

    /**
     * The shield the user is setting up, -1 for none; it is logged when the service connects.
     */
    public static void setShieldType(int type) {
        shieldType = type;
    }

    public static boolean isAccessibilityEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName self = new ComponentName(context, MyAccessibilityService.class);
        // The setting is a colon-separated list of flattened component names. Each entry is parsed
        // and compared, so both the short and the full class forms match.
        for (String service : enabled.split(":")) {
            if (self.equals(ComponentName.unflattenFromString(service))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        TLog.i("MyAccessibilityService", "connected, shieldType:" + shieldType);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // The cheap flag and null checks run first, so the shared preference is read only while a
        // game is running.
        if (!inGame || event.getPackageName() == null || !MultiProcessPref.getBoolean("shield_sms")) {
            return;
        }
        MMSAccInfoList.MMSAccConfig config = ConfigManager.getInstance().getMmsAccConfig();
        if (!event.getPackageName().toString().equals(config.pkg)) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        List<AccessibilityNodeInfo> buttons = root.findAccessibilityNodeInfosByText(config.btnTxt);
        if (buttons != null && !buttons.isEmpty()) {
            // Only the first matching node is clicked. The text search is a case-insensitive
            // containment match, so a label that contains btnTxt also counts.
            boolean clicked = buttons.get(0).performAction(AccessibilityNodeInfo.ACTION_CLICK);
            TLog.i("MyAccessibilityService", "sms window closed:" + clicked);
        }
    }

    @Override
    public void onInterrupt() {
    }
}
