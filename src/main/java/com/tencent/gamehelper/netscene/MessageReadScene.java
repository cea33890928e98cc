/*
 * Reports the given message ids to the server as received. The ids are sent as one string, in
 * whatever format the caller built. The reply is ignored, and onResult always returns 0.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 标记消息已读
 */
public class MessageReadScene extends BaseNetScene {

    private String messageIds = "";

    public MessageReadScene(String messageIds) {
        this.messageIds = messageIds;
    }

    @Override
    protected String getUrl() {
        return "/game/receivedmessage";
    }

    @Override
    protected Map<String, Object> getParams() {
        // A new map is built on every getParams call, but it always holds the same single entry.
        Map<String, Object> params = new HashMap<>();
        params.put("messageIds", messageIds);
        return params;
    }

    @Override
    protected int onResult(int errType, int errorCode, String message, JSONObject responseJSON) {
        return 0;
    }

}
