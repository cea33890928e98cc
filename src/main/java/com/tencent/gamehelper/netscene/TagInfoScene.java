package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of the information items that carry a tag, opened from the tag on an item.
 */
public class TagInfoScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public TagInfoScene(long infoId, String tagId, int page) {
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        params.put("gameId", gameItem != null ? gameItem.f_gameId : 0);
        params.put("iInfoId", infoId);
        params.put("tagId", tagId);
        params.put("page", page);
    }

    @Override
    protected String getPath() {
        return "/game/listinfooftag";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
