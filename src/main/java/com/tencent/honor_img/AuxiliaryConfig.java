/*
 * Holds the feature flags as process-wide statics and mirrors them to one private
 * SharedPreferences file. loadConfig reads every flag with false as default, and saveConfig writes
 * every flag and commits synchronously. putConfigFlag writes one key and reloads all statics,
 * while getConfigFlag reads a key without touching them. The account argument is only logged, so
 * every account reads and writes the same stored values.
 */
package com.tencent.honor_img;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.common.log.TLog;

public class AuxiliaryConfig {

    public static boolean honorImageSave = false;

    /**
     * Loaded and saved with the other flags, but no AuxiliaryItem type maps to it.
     */
    public static boolean geekPicCapSwitch = false;

    public static boolean gamePlayerInfo = false;

    // 拒绝来电
    public static boolean rejectPhone = false;
    // 通知管理
    public static boolean rejectNotify = false;
    // 拒绝短信
    public static boolean accessibilityService = false;

    public static void loadConfig(Context context, String account) {

        // Missing keys read as false, so a fresh install starts with every feature off.
        SharedPreferences prefrence = context.getSharedPreferences("auxiliary_config_file", Context.MODE_PRIVATE);

        honorImageSave = prefrence.getBoolean("honor_image_save_switch", false);

        gamePlayerInfo = prefrence.getBoolean("game_player_info", false);

        // 拒绝来电
        rejectPhone = prefrence.getBoolean("reject_phone", false);
        // 通知管理
        rejectNotify = prefrence.getBoolean("reject_notify", false);
        // 拒绝短息
        accessibilityService = prefrence.getBoolean("accessibility_service", false);
        // 黑科技
        geekPicCapSwitch = prefrence.getBoolean("geek_pic_cap_switch", false);

        TLog.d("AuxiliaryConfig", "loadAuxiliary account=" + account + String.format("%b;%b;%b;%b;%b;%b",
                honorImageSave, gamePlayerInfo, rejectPhone, rejectNotify, accessibilityService, geekPicCapSwitch));
    }

    public static void saveConfig(Context context, String account) {

        TLog.i("AuxiliaryConfig", "start saveAuxiliary account=" + account + String.format("%b;%b;%b;%b;%b;%b",
                honorImageSave, gamePlayerInfo, rejectPhone, rejectNotify, accessibilityService, geekPicCapSwitch));

        SharedPreferences preference = context.getSharedPreferences("auxiliary_config_file", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preference.edit();

        // 荣耀截图开关
        editor.putBoolean("honor_image_save_switch", honorImageSave);

        editor.putBoolean("game_player_info", gamePlayerInfo);

        // 拒绝来电
        editor.putBoolean("reject_phone", rejectPhone);
        // 通知管理
        editor.putBoolean("reject_notify", rejectNotify);
        // 拒绝短息
        editor.putBoolean("accessibility_service", accessibilityService);

        // 黑科技
        editor.putBoolean("geek_pic_cap_switch", geekPicCapSwitch);

        // commit writes synchronously, so the file is updated when saveConfig returns.
        editor.commit();

        TLog.d("AuxiliaryConfig", "end saveAuxiliary account=" + account + String.format("%b;%b;%b;%b;%b;%b",
                honorImageSave, gamePlayerInfo, rejectPhone, rejectNotify, accessibilityService, geekPicCapSwitch));
    }

    /**
     * After the single write, loadConfig refreshes every static, so a key matching one of the
     * named flags takes effect at once; other keys are stored but not loaded into any static.
     */
    public static void putConfigFlag(Context context, String key, boolean defau) {

        SharedPreferences preference = context.getSharedPreferences("auxiliary_config_file", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preference.edit();

        editor.putBoolean(key, defau);

        editor.commit();

        // reload
        loadConfig(context, "");
    }

    /**
     * Reads straight from the file, so it can differ from a static that was changed without being
     * saved.
     */
    public static boolean getConfigFlag(Context context, String key, boolean defau) {

        SharedPreferences preference = context.getSharedPreferences("auxiliary_config_file", Context.MODE_PRIVATE);

        return preference.getBoolean(key, defau);
    }
}
