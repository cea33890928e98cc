/*
 * Sets the top score of a chat for a role by posting gameId, roleId, chatId and score. When both
 * error values are zero, onResult immediately queues a new ChatTopScene through NetSceneQueue, so
 * a successful change is followed by that second request.
 */
package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetChatTopScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public SetChatTopScene(int gameId, long roleId, long chatId, int score) {
        params.put("gameId", gameId);
        params.put("roleId", roleId);
        params.put("chatId", chatId);
        params.put("score", score);
    }

    @Override
    protected String getUrl() {
        return "/game/setchattop";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errorCode, String message, JSONObject responseJSON) {
        if (errType == 0 && errorCode == 0) {
            // The follow-up scene is queued only after success, so a failed update does not
            // trigger a second request.
            ChatTopScene chatTopScene = new ChatTopScene();
            NetSceneQueue.getInstance().send(chatTopScene);
        }
        return 0;
    }

}
