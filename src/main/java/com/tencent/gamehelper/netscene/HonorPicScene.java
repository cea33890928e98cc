/*
 * Looks up per-battle role and hero information for a set of players. The constructor flattens a
 * map of player key to battle ids into "battleId|key" strings and sends them as one JSON array.
 * parseBattles reverses this: it splits each response key at its last '|' and groups the results
 * into openId, then battleId, then HonorPicInfo.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.honor_img.HonorPicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class HonorPicScene extends BaseParseNetScene {
    private Map<String, Object> params = new HashMap<>();
    private List<String> battleList = new ArrayList<>();

    @Override
    protected Object parseResult(JSONObject resp) {
        return parseBattles(resp);
    }

    public HonorPicScene(Map<String, Set<String>> battles) {
        // Example: {"abc": {"7", "8"}} becomes ["7|abc", "8|abc"]. Set iteration order decides the
        // order in the array.
        for (Map.Entry<String, Set<String>> entry : battles.entrySet()) {
            for (String battleId : entry.getValue()) {
                battleList.add(battleId + "|" + entry.getKey());
            }
        }
        JSONArray jsonArray = new JSONArray(battleList);
        params.put("battles", jsonArray.toString());
        TLog.d("HonorPicScene", "battles:" + jsonArray.toString());
    }

    @Override
    protected String getPath() {
        return "/play/getsmobainfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    protected Map<String, Map<String, HonorPicInfo>> parseBattles(JSONObject resp) {
        JSONArray array = resp.names();
        Map<String, Map<String, HonorPicInfo>> result = new HashMap<String, Map<String, HonorPicInfo>>();
        for (int i = 0; array != null && i < array.length(); i++) {
            String id = array.optString(i);
            // Splitting at the last '|' keeps a battle id that itself contains '|'. Example:
            // "1|2|abc" gives openId "abc" and battleId "1|2". Each response key must contain '|',
            // because with none substring(0, -1) throws.
            int index = id.lastIndexOf("|");
            String openId = id.substring(index + 1);
            String battleId = id.substring(0, index);
            Map<String, HonorPicInfo> battleMap = result.get(openId);
            if (battleMap == null) {
                battleMap = new HashMap<String, HonorPicInfo>();
                result.put(openId, battleMap);
            }

            HonorPicInfo info = new HonorPicInfo();
            info.f_openId = openId;
            // '|' inside the battle id is stored as '_'. In the example, "1|2" becomes "1_2".
            info.f_battleId = battleId.replace("|", "_");
            JSONObject role = resp.optJSONObject(id);
            info.f_roleId = role.optInt("roleId");
            info.f_roleName = role.optString("roleName");
            info.f_heroIcon = role.optString("heroIcon");
            info.f_heroId = role.optInt("heroId");
            info.f_heroName = role.optString("heroName");
            // Keys that map to the same openId and converted battle id overwrite each other, and
            // the last one read wins.
            battleMap.put(info.f_battleId, info);
            if (AppConfig.debugMode) {
                TLog.d("HonorPicScene", id + ", " + role);
            }
        }

        return result;
    }
}
