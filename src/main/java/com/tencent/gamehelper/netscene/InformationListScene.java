/*
 * Requests one page of the information list for a channel and type. onResult reports a failure
 * statistic when either code is nonzero, and always reports a fetch count with the time elapsed
 * since construction. Both report ids are offsets from the caller's logBase.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.stats.StatReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 资讯列表
 */
public class InformationListScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();
    private long type = 0;
    private int logBase;
    private long startTime;

    public InformationListScene(int channelId, long type, int page, int pos1, int pos2, int logBase) {
        params.put("gameId", channelId);
        params.put("type", type);
        params.put("page", page);
        params.put("pos1", pos1);
        // pos2 is sent only when it is positive. pos1 is always sent, even when zero.
        if (pos2 > 0) {
            params.put("pos2", pos2);
        }
        this.type = type;
        this.logBase = logBase;
        startTime = System.currentTimeMillis();
    }

    @Override
    protected String getPath() {
        return "/game/listinfov2";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errCode, int errSubCode, String message, JSONObject resp) {
        if (errCode != 0 || errSubCode != 0) {
            StatReporter.report(logBase + 24, errCode, errSubCode, message, resp);
        }
        // The elapsed milliseconds are cast to int, and the type is sent as text.
        StatReporter.report(logBase + 23, "资讯列表拉取次数",
                getUrl(), "InformationFragment", "" + type,
                (int)(System.currentTimeMillis() - startTime));
        return 0;
    }
}
