package com.tencent.gamehelper.ui.league.leaguemodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One menu (page) of a league or live room: {"buttonId", "type", "name", "isSub", "param",
 * "subMenu":[menu...]}. The type picks the page (see LeagueContentFactory; 9 is the chat page);
 * a sub menu (isSub) shows its subMenus in a pager of its own.
 */
public class MenuInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int buttonId;
    public int type;
    public String name;
    public long leagueId;
    public boolean isSub;
    public String param;
    public List<MenuInfo> subMenus = new ArrayList<>();

    public MenuInfo() {
    }

    /**
     * order is the menu's place among its siblings (1 first), parentId the button id of the menu
     * it sits under (0 at the top).
     */
    public MenuInfo(JSONObject json, int gameId, long leagueId, int order, int parentId) {
        this.leagueId = leagueId;
        buttonId = json.optInt("buttonId");
        type = json.optInt("type");
        name = json.optString("name");
        isSub = json.optInt("isSub") == 1 || json.optBoolean("isSub");
        param = json.optString("param");
        JSONArray subs = json.optJSONArray("subMenu");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            JSONObject sub = subs.optJSONObject(i);
            if (sub != null) {
                subMenus.add(new MenuInfo(sub, gameId, leagueId, i + 1, buttonId));
            }
        }
    }
}
