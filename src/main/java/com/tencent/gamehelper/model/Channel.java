/*
 * Describes a content channel parsed from JSON, together with type constants and checks that
 * classify a channel's type string. parse fills the scalar fields and keeps the raw JSON text. The
 * static predicates compare a type string against the TYPE_ constants.
 */
package com.tencent.gamehelper.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class Channel implements Serializable {

    private static final long serialVersionUID = -4584462358199914681L;

    /**
     * Negative ids mark built-in channels; parsed ids come from the server.
     */
    public static final int ID_COLLECTION = -1;
    public static final int ID_SMOBA_MOMENT = -2;
    public static final int ID_INFO_TAG = -3;

    public static final int SCENE_NORMAL = 0;
    public static final int SCENE_COLLECTION = 1;
    public static final int SCENE_SMOBA_MOMENT = 2;
    public static final int SCENE_COLUMNINFO = 3;
    public static final int SCENE_INFO_TAGS = 4;
    public static final String TYPE_COLUMN = "column";
    public static final String TYPE_LEAGUE = "event";
    public static final String TYPE_NORMAL = "text";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_LIVE = "live";
    public static final String TYPE_JOB = "dnfjob";
    public static final String TYPE_URL = "url";
    public static final String TYPE_HERO = "smobahero";

    public String channelName;
    public long channelId;
    public String type;

    public String url;

    public int urlType;
    public String param;
    /**
     * Never filled by parse, so it stays null unless a caller sets it; buttonType and banners
     * likewise stay 0 and null.
     */
    public ArrayList<Channel> subChannels;
    public long lastUpdate;
    public int showLeagueBtn;
    public boolean cache;
    public int buttonType;
    public String banners;

    public String originJson;

    public static Channel parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        Channel channel = new Channel();
        // A missing channelId becomes -1, which equals ID_COLLECTION.
        channel.channelId = json.optLong("channelId", -1l);
        channel.channelName = json.optString("channelName");
        // showLeagueBtn is read from the showYear key.
        channel.showLeagueBtn = json.optInt("showYear");
        // Only the value 1 turns caching on; 0, 2 or a missing key all give false.
        channel.cache = json.optInt("cache") == 1;
        channel.type = json.optString("type");
        channel.urlType = json.optInt("urlType");
        channel.param = json.optString("param");
        channel.lastUpdate = json.optLong("lastUpdate");
        // The redirect address is stored in url; urlType and param are read from their own keys
        // above.
        channel.url = json.optString("sRedirectAddress");
        // Keeps the full source JSON text so fields not mapped here can still be read later.
        channel.originJson = json.toString();
        return channel;
    }

    /**
     * Live counts as video, so "live" passes both isVideo and isLive. Each predicate calls equals
     * on the constant, so a null type returns false.
     */
    public static boolean isVideo(String type) {
        return TYPE_VIDEO.equals(type) || TYPE_LIVE.equals(type);
    }

    public static boolean isCommon(String type) {
        return TYPE_NORMAL.equals(type);
    }

    public static boolean isLive(String type) {
        return TYPE_LIVE.equals(type);
    }

    public static boolean isWebView(String type) {
        return TYPE_URL.equals(type);
    }

    public static boolean isLeague(String type) {
        return TYPE_LEAGUE.equals(type);
    }

    public static boolean isColumn(String type) {
        return TYPE_COLUMN.equals(type);
    }

    public static boolean isDNFJob(String type) {
        return TYPE_JOB.equals(type);
    }

    public static boolean isHero(String type) {
        return TYPE_HERO.equals(type);
    }

}
