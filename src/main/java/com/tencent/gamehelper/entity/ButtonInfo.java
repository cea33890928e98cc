package com.tencent.gamehelper.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A button of the server's menu and page configs (bottom tabs, slide menu, discover grids, ads,
 * pushes). Built from a JSONObject or its text; a value that does not parse gives a button with
 * default fields. Keys are the field names, except: the tab id is the "buttonId", "title" falls
 * back to "name", "iconUrl" falls back to "icon", and "params" is read from "param".
 */
public class ButtonInfo {
    public int buttonId;
    public int tabId;
    public int type;
    public String name;
    public String title;
    public String icon;
    public String selectedIcon;
    public String iconUrl;
    public String imageUrl;
    public String backgroundUrl;
    public int style;
    public int width;
    public int height;
    public JSONArray buttons;
    public JSONObject extraConfig;
    public JSONObject params;
    public String className;
    public String target;
    public int eventId;
    public int modId;
    public String subCategory;
    public int statCode;
    public int statValue;

    public ButtonInfo(Object source) {
        JSONObject json = null;
        if (source instanceof JSONObject) {
            json = (JSONObject) source;
        } else if (source != null) {
            try {
                json = new JSONObject(source.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (json == null) {
            json = new JSONObject();
        }
        buttonId = json.optInt("buttonId");
        tabId = buttonId;
        type = json.optInt("type");
        name = json.optString("name");
        title = json.optString("title", name);
        icon = json.optString("icon");
        selectedIcon = json.optString("selectedIcon");
        iconUrl = json.optString("iconUrl", icon);
        imageUrl = json.optString("imageUrl");
        backgroundUrl = json.optString("backgroundUrl");
        style = json.optInt("style");
        width = json.optInt("width");
        height = json.optInt("height");
        buttons = json.optJSONArray("buttons");
        if (buttons == null) {
            buttons = new JSONArray();
        }
        extraConfig = optObject(json, "extraConfig");
        params = optObject(json, "param");
        className = json.optString("className");
        target = json.optString("target");
        eventId = json.optInt("eventId");
        modId = json.optInt("modId");
        subCategory = json.optString("subCategory");
        statCode = json.optInt("statCode");
        statValue = json.optInt("statValue");
    }

    /** The key's object, or the object its text parses to; an empty object otherwise. */
    private static JSONObject optObject(JSONObject json, String key) {
        JSONObject value = json.optJSONObject(key);
        if (value == null) {
            try {
                value = new JSONObject(json.optString(key, "{}"));
            } catch (JSONException e) {
                value = new JSONObject();
            }
        }
        return value;
    }
}
