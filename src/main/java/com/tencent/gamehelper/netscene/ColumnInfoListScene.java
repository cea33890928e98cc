/*
 * Requests one page of a column's information list. The request carries the current game id, the
 * column id and the page number, and onResult ignores the response.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 栏目列表
 */
public class ColumnInfoListScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();
    /**
     * columnId and page are only copied into params. Nothing else here reads these fields.
     */
    private long columnId;
    private int page;

    public ColumnInfoListScene(long columnId, int page) {
        this.columnId = columnId;
        this.page = page;
        // The game id is taken from the current game at construction, not when the request is
        // sent.
        params.put("gameId", AccountMgr.getInstance().getCurrentGameInfo().f_gameId);
        params.put("columnId", columnId);
        params.put("page", page);
    }

    @Override
    protected String getPath() {
        return "/game/listinfoofcolumn";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errCode, int errSubCode, String message, JSONObject resp) {
        return 0;
    }
}
