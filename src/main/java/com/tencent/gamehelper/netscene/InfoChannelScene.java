package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Channels of one information tab: the channel list with sub-channels, their banners and the
 * comment server settings, for the game and the menu button that opened the tab.
 */
public class InfoChannelScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();

    public InfoChannelScene(int gameId, int buttonId, int eventId) {
        params.put("gameId", gameId);
        params.put("buttonId", buttonId);
        params.put("eventId", eventId);
    }

    @Override
    protected String getPath() {
        return "/game/infochannels";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
