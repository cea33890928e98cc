/*
 * Adds or removes game subscriptions for the current account. The constructors join the ids into
 * one '|'-separated parameter and may attach a local ticket signature as "skey". opType picks the
 * endpoint. On full success, onResult sets or clears f_isSelected on the stored games and
 * refreshes GameManager. After an add, it also queues a sync for each game and either a chat-room
 * join or a channel fetch. A null or empty id list leaves params empty and gameIds null.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.utils.WebJumpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.tools.util;

import org.json.JSONObject;

public class GameSubscribeScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    /**
     * 0 means add and 2 means delete. Any other value still posts to /user/addgames, but onResult
     * then changes nothing locally.
     */
    private int opType = 0;
    private ArrayList<Integer> gameIds;

    public GameSubscribeScene(ArrayList<Integer> gameIds) {
        if (gameIds == null || gameIds.size() == 0) {
            return;
        }
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", account.userId);
        params.put("token", account.token);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Example: [101, 20002] becomes "101|20002". The counter i keeps a separator from coming
        // before the first id.
        for (int gameId : gameIds) {
            if (i != 0)
                sb.append("|");
            sb.append("" + gameId);
            i++;
        }
        params.put("gameIds", sb.toString());
        // Only the first id is checked against 10000. The ticket's signature bytes are sent as
        // skey, or an empty string when no local ticket exists.
        if (account.loginType == 1 && gameIds.get(0) > 10000) {
            WebJumpUtil.reportJump(AppInitializer.getInstance().getContext(), 1085664);
            Ticket skey = AppPrefs.getInstance().getLocalTicket(account.uin, 4096);
            // This decodes the signature with the default charset, while the two-argument
            // constructor uses util.buf_to_string.
            params.put("skey", skey == null ? "" : new String(skey._sig));
        }
        this.gameIds = gameIds;
    }

    public GameSubscribeScene(ArrayList<Integer> gameIds, int opType) {
        if (gameIds == null || gameIds.size() == 0) {
            return;
        }
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", account.userId);
        params.put("token", account.token);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (int gameId : gameIds) {
            if (i != 0)
                sb.append("|");
            sb.append("" + gameId);
            i++;
        }
        params.put("gameIds", sb.toString());
        // The extra opType == 0 check means a delete request never carries skey.
        if (account.loginType == 1 && opType == 0 && gameIds.get(0) > 10000) {
            WebJumpUtil.reportJump(AppInitializer.getInstance().getContext(), 1085664);
            Ticket skey = AppPrefs.getInstance().getLocalTicket(account.uin, 4096);
            params.put("skey", skey == null ? "" : util.buf_to_string(skey._sig));
        }
        this.opType = opType;
        this.gameIds = gameIds;
    }

    /** The item comes back to the listener as its last argument. */
    public void setGameItem(GameItem gameItem) {
        setTag(gameItem);
    }

    @Override
    protected String getPath() {
        String path = "";
        switch (opType) {
            case 0:
                path = "/user/addgames";
                break;
            case 2:
                path = "/user/delgames";
                break;
            default:
                path = "/user/addgames";
        }
        return path;
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errCode, int errSubCode, String message, JSONObject resp) {
        // Local state changes only when both codes are 0.
        if (errCode == 0 && errSubCode == 0) {
            if (opType == 0) {
                List<GameItem> updatedItems = new ArrayList<GameItem>();
                // Ids with no stored GameItem are skipped. Only the items found are written back
                // in a single updateList call.
                for (int gameId: gameIds) {
                    GameItem gameItem = GameStorage.getInstance().getItemByGameId(gameId);
                    if (gameItem != null) {
                        gameItem.f_isSelected = true;
                        updatedItems.add(gameItem);
                    }
                }
                GameStorage.getInstance().updateList(updatedItems);
                GameManager.getInstance().updateGames();

                // Each id always gets a GameSyncScene. The item is read again from storage, and
                // f_chat takes precedence: a game with both f_chat and f_role only joins the chat
                // room.
                for (int gameId: gameIds) {
                    GameSyncScene gameSyncScene = new GameSyncScene(gameId);
                    NetSceneQueue.getInstance().add(gameSyncScene);
                    GameItem gameItem = GameStorage.getInstance().getItemByGameId(gameId);
                    if (gameItem != null && gameItem.f_chat) {
                        JoinChatRoomScene joinChatRoomScene = new JoinChatRoomScene(gameItem.f_gameId, true, true);
                        NetSceneQueue.getInstance().add(joinChatRoomScene);
                    } else if(gameItem != null && gameItem.f_role) {
                        //订阅成功之后, 获取一次游戏频道信息
                        GameChannelScene gameChannelScene = new GameChannelScene(gameItem.f_gameId, gameItem.f_gameName);
                        NetSceneQueue.getInstance().add(gameChannelScene);
                    }
                }
            } else if (opType == 2) {
                // Removing a game clears the flag and refreshes GameManager. No follow-up scenes
                // are queued.
                List<GameItem> updatedItems = new ArrayList<GameItem>();
                for (int gameId: gameIds) {
                    GameItem gameItem = GameStorage.getInstance().getItemByGameId(gameId);
                    if (gameItem != null) {
                        gameItem.f_isSelected = false;
                        updatedItems.add(gameItem);
                    }
                }
                GameStorage.getInstance().updateList(updatedItems);
                GameManager.getInstance().updateGames();
            }
        }
        return 0;
    }
}
