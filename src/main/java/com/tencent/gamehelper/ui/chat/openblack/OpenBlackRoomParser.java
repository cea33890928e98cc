package com.tencent.gamehelper.ui.chat.openblack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a team room's settings from the server's answer
 * {data: {desc, list: [{key, type, desc, hint, value, range: [{text, pic, linkedRange: [...]}]}]}}
 * and writes the choices made back as [{key, value}].
 */
public class OpenBlackRoomParser {

    /**
     * The settings; editing a room (isEdit) keeps each one's current value, a new room starts
     * from each list's first choice. Null when the answer holds none.
     */
    public static List<OpenBlackRoom> parse(JSONObject response, int gameId, boolean isEdit) {
        JSONObject data = response != null ? response.optJSONObject("data") : null;
        JSONArray list = data != null ? data.optJSONArray("list") : null;
        if (list == null) {
            return null;
        }
        List<OpenBlackRoom> rooms = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            OpenBlackRoom room = new OpenBlackRoom();
            room.mKey = item.optString("key");
            room.mType = item.optInt("type");
            room.mDesc = item.optString("desc");
            room.mHintTxt = item.optString("hint");
            room.mChooseTxt = item.optString("value");
            room.mChooseRange = parseRange(item.optJSONArray("range"));
            if (!isEdit && room.mType != 4 && !room.mChooseRange.isEmpty()) {
                room.mChooseTxt = room.mChooseRange.get(0).text;
            }
            rooms.add(room);
        }
        return rooms;
    }

    private static List<OpenBlackRoom.ChooseItem> parseRange(JSONArray range) {
        List<OpenBlackRoom.ChooseItem> items = new ArrayList<>();
        for (int i = 0; range != null && i < range.length(); i++) {
            JSONObject obj = range.optJSONObject(i);
            if (obj != null) {
                OpenBlackRoom.ChooseItem item = new OpenBlackRoom.ChooseItem();
                item.text = obj.optString("text");
                item.picUrl = obj.optString("pic");
                item.linkedRange = parseRange(obj.optJSONArray("linkedRange"));
                items.add(item);
            }
        }
        return items;
    }

    /** The choices made, as the create and modify requests send them. */
    public static String toJson(List<OpenBlackRoom> rooms) {
        JSONArray array = new JSONArray();
        try {
            for (OpenBlackRoom room : rooms) {
                array.put(new JSONObject().put("key", room.mKey).put("value", room.mChooseTxt));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }
}
