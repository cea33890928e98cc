package com.tencent.gamehelper.ui.chat.liveroom.livemodel;

import org.json.JSONObject;

/**
 * One fan of a live room: the user (whose home page a tap opens), their rank and contribution;
 * or the "loading more" row at the end of the list.
 */
public class FanItem {
    public long f_userId;
    public String f_nickname;
    public String f_avatar;
    public int f_rank;
    public String f_contribution;
    public boolean isLoadingItem;

    public FanItem() {
        isLoadingItem = true;
    }

    public FanItem(JSONObject json) {
        f_userId = json.optLong("userId");
        f_nickname = json.optString("nickname");
        f_avatar = json.optString("avatar");
        f_rank = json.optInt("rank");
        f_contribution = json.optString("contribution");
    }
}
