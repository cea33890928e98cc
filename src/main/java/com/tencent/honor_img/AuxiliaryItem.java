/*
 * Describes one feature switch in the grid: its type code, title, sort order, on state and device
 * support. loadEnabledState copies the on state from the matching AuxiliaryConfig static.
 * isPermissionMissing flags an enabled feature whose system permission is absent, which
 * AuxiliaryAdapter uses to grey the switch and redirect toggles.
 */
package com.tencent.honor_img;

import android.content.Context;

import com.tencent.game.pluginmanager.accessibility.MyAccessibilityService;
import com.tencent.game.pluginmanager.ProcessUtil;
import com.tencent.game.pluginmanager.notification.NotificationListenerHelper;

public class AuxiliaryItem {

    /**
     * 荣耀截图
     */
    public static final int FUNCTION_HONOR_IMAGE = 0;

    /**
     * 拒绝通话
     */
    public static final int FUNCTION_PHONE_REJECT = 2;

    /**
     * 通知管理
     */
    public static final int FUNCTION_NOTIFY_REJECT = 3;

    /**
     * 拒绝短信
     */
    public static final int FUNCTION_SMS_REJECT = 4;

    /**
     * 游戏内玩家信息
     */
    public static final int FUNCTION_PLAYER_INFO = 5;

    // 功能类型
    public int type;

    // 是否开启
    public boolean enabled;

    public int sortOrder;

	// 功能名称
    public String title;

    // 是否支持
    public boolean supported =true;

    public boolean isSmsReject() {
        return (type == FUNCTION_SMS_REJECT);
    }

    /**
     * Missing only for enabled items of three types. Notification blocking counts when
     * isSdkSupported is false and listener access is off. SMS blocking counts when accessibility
     * is off, and screen capture when the media-projection op is off. Phone blocking, player info
     * and disabled items return false.
     */
    public boolean isPermissionMissing(Context context) {

        boolean noAccess = false;

        //
        // 判断通知监听服务是否开启
        //
        if (FUNCTION_NOTIFY_REJECT == type) {

            if (AuxiliaryAdapter.isSdkSupported()) {

                noAccess = false;
            } else {

                noAccess = enabled && !NotificationListenerHelper.isNotificationListenerEnabled(context);
            }
        }

        //
        // 判断无障碍服务是否开启
        //
        if (FUNCTION_SMS_REJECT == type) {

            noAccess = (enabled && !MyAccessibilityService.isAccessibilityEnabled(context));
        }

        //
        // 判断截图权限是否开启
        //
        if (type == FUNCTION_HONOR_IMAGE) {

            noAccess = enabled && !ProcessUtil.isProjectMediaOpEnabled(context);
        }

        return noAccess;
    }

    /**
     * Unknown types leave enabled as it was.
     */
    public void loadEnabledState() {

        switch (type) {

        case FUNCTION_HONOR_IMAGE:

            enabled = AuxiliaryConfig.honorImageSave;
            break;

        case FUNCTION_PHONE_REJECT:

            enabled = AuxiliaryConfig.rejectPhone;
            break;

        case FUNCTION_SMS_REJECT:

            enabled = AuxiliaryConfig.accessibilityService;
            break;

        case FUNCTION_NOTIFY_REJECT:

            enabled = AuxiliaryConfig.rejectNotify;
            break;

        case FUNCTION_PLAYER_INFO:

            enabled = AuxiliaryConfig.gamePlayerInfo;
            break;

        default:
            break;
        }
    }
}
