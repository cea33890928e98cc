package com.tencent.gamehelper.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A game area ("大区") and its servers, as /game/server lists them:
 * {"areaId":1,"areaName":"..","servers":[{"serverId":2,"serverName":".."}]}. An area without a
 * "servers" array has servers null.
 */
public class AreaInfo {
    public int areaId;
    public String name;
    public List<ServerInfo> servers;

    /**
     * Parses every object entry of the array into the given list, or a new list when it is null,
     * and returns that list.
     */
    public static List<AreaInfo> parseList(JSONArray array, List<AreaInfo> areas) {
        if (areas == null) {
            areas = new ArrayList<AreaInfo>();
        }
        if (array == null) {
            return areas;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            AreaInfo area = new AreaInfo();
            area.areaId = json.optInt("areaId");
            area.name = json.optString("areaName");
            JSONArray serverArray = json.optJSONArray("servers");
            if (serverArray != null) {
                area.servers = new ArrayList<ServerInfo>();
                for (int j = 0; j < serverArray.length(); j++) {
                    JSONObject serverJson = serverArray.optJSONObject(j);
                    if (serverJson == null) {
                        continue;
                    }
                    ServerInfo server = new ServerInfo();
                    server.serverId = serverJson.optInt("serverId");
                    server.name = serverJson.optString("serverName");
                    area.servers.add(server);
                }
            }
            areas.add(area);
        }
        return areas;
    }
}
