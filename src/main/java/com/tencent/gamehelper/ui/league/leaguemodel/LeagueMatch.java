/*
 * Holds one row's data, filled either from an id and a date alone or from a JSON object. Each
 * field is read with the opt getters, so an absent key becomes 0 or the empty string instead of
 * throwing. The one-argument JSON constructor takes the date from the object itself, while the
 * two-argument one lets the caller pass it from outside.
 */
package com.tencent.gamehelper.ui.league.leaguemodel;

import org.json.JSONObject;

/**
 * A match of a league schedule, or a league card of the information list. status: 0 not
 * started, 1 live, 2 over. type (schedule) / jumpType (card): 1 opens the live room
 * (channelId/liveId, liveChatId/liveChatKey), 0 the league page. id 0 marks a loading row.
 */
public class LeagueMatch {
    public long id;
    public String date;
    public String title;
    public String name;
    public String time;
    public int status;
    public int type;
    public int jumpType;
    public long channelId;
    public long liveId;
    public long liveChatId;
    public long liveChatKey;
    public String leftTeamName;
    public String leftTeamLogo;
    public String leftTeamScore;
    public String rightTeamName;
    public String rightTeamLogo;
    public String rightTeamScore;
    public int buttonId;
    public String icon;
    public String menuList;
    public String bannerList;

    /**
     * Leaves every field other than id and date at its default of 0 or null.
     */
    public LeagueMatch(long id, String date) {
        this.id = id;
        this.date = date;
    }

    public LeagueMatch(JSONObject json) {
        this(json, json.optString("date"));
    }

    /**
     * The date argument is used instead of any "date" key in json, which this constructor never
     * reads.
     */
    public LeagueMatch(JSONObject json, String date) {
        this.date = date;
        id = json.optLong("id");
        title = json.optString("title");
        name = json.optString("name");
        time = json.optString("time");
        status = json.optInt("status");
        type = json.optInt("type");
        jumpType = json.optInt("jumpType");
        channelId = json.optLong("channelId");
        liveId = json.optLong("liveId");
        liveChatId = json.optLong("liveChatId");
        liveChatKey = json.optLong("liveChatKey");
        leftTeamName = json.optString("leftTeamName");
        leftTeamLogo = json.optString("leftTeamLogo");
        leftTeamScore = json.optString("leftTeamScore");
        rightTeamName = json.optString("rightTeamName");
        rightTeamLogo = json.optString("rightTeamLogo");
        rightTeamScore = json.optString("rightTeamScore");
        buttonId = json.optInt("buttonId");
        icon = json.optString("icon");
        // If these keys hold arrays, optString keeps them as JSON text to be parsed later.
        menuList = json.optString("menuList");
        bannerList = json.optString("bannerList");
    }
}
