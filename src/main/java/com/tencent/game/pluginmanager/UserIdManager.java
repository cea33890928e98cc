/*
 * Lazily created singleton that reads the user id from AppPrefs on every call and falls back to
 * the fixed id 10000 when none is stored.
 */
package com.tencent.game.pluginmanager;

import android.text.TextUtils;

import com.tencent.gamehelper.config.AppPrefs;

public class UserIdManager {

    private static UserIdManager instance;

    private UserIdManager() {
        System.currentTimeMillis();
    }

    public static synchronized UserIdManager getInstance() {
        if (instance == null) {
            instance = new UserIdManager();
        }
        return instance;
    }

    public String getUserId() {
        String user_id = AppPrefs.getInstance().getString("user_id");
        // A null stored value and an empty one both get the fallback.
        if(TextUtils.isEmpty(user_id))
            user_id = "10000";
        return user_id;
    }


}
