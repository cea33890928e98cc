/*
 * Reads moment paging and display limits from a JSON string stored in app preferences under
 * moment_config_params, and parses it again on every getter call. Each getter has its own
 * fallback, 10 or 20 for comments, which is used only when that string does not parse.
 */
package com.tencent.gamehelper.ui.moment.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.gamehelper.config.AppPrefs;

public class MomentConfig {
    public static int getMomentPageNum() {
        int num = 10;
        JSONObject obj = loadConfig();
        if (obj != null) {
            // Once the config parses, a missing key gives 0 from optInt rather than the fallback,
            // so a stored "{}" makes this return 0.
            num = obj.optInt("mPageNum");
        }
        return num;
    }

    public static int getCommentPageNum() {
        int num = 20;
        JSONObject obj = loadConfig();
        if (obj != null) {
            num = obj.optInt("cPageNum");
        }
        return num;
    }

    public static int getDisLikeNum() {
        int num = 10;
        JSONObject obj = loadConfig();
        if (obj != null) {
            num = obj.optInt("disLikeNum");
        }
        return num;
    }

    public static int getDisCommentNum() {
        int num = 10;
        JSONObject obj = loadConfig();
        if (obj != null) {
            num = obj.optInt("disComNum");
        }
        return num;
    }

    private static JSONObject loadConfig() {
        JSONObject configObj = null;
        String content = AppPrefs.getInstance().getString("moment_config_params");
        try {
            // Both catches below turn any failure, JSON or otherwise, into a null result, so the
            // getter keeps its fallback.
            configObj = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configObj;
    }
}
