package com.tencent.gamehelper.ui.league.leaguemodel;

import com.tencent.gamehelper.entity.ButtonInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A league: {"id", "title", "icon", "buttonId", "param", "menuList":[menu...],
 * "bannerList":[button...]}. The menu and banner lists are kept as JSON text.
 */
public class LeagueItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String title;
    public String icon;
    public int buttonId;
    public String param;
    public String menuList;
    public String bannerList;

    public LeagueItem() {
    }

    public LeagueItem(JSONObject json) {
        id = json.optLong("id");
        title = json.optString("title");
        icon = json.optString("icon");
        buttonId = json.optInt("buttonId");
        param = json.optString("param");
        menuList = json.optString("menuList");
        bannerList = json.optString("bannerList");
    }

    /** The banners of a banner list's JSON text; none for empty or bad text. */
    public static List<ButtonInfo> getBannerList(String bannerList) {
        List<ButtonInfo> banners = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(bannerList);
            for (int i = 0; i < array.length(); i++) {
                banners.add(new ButtonInfo(array.optJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return banners;
    }
}
