package com.tencent.gamehelper.manager;

import android.text.TextUtils;

import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.GameStorage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's games, as GameStorage keeps them.
 */
public class GameManager {
    private static volatile GameManager sInstance = null;

    public static GameManager getInstance() {
        if (sInstance == null) {
            synchronized (GameManager.class) {
                if (sInstance == null)
                    sInstance = new GameManager();
            }
        }
        return sInstance;
    }

    public GameItem getGameItemById(int gameId) {
        return GameStorage.getInstance().getItemByGameId(gameId);
    }

    /** The games the user selected, in storage order. */
    public List<GameItem> getSelectedGameList() {
        List<GameItem> list = new ArrayList<GameItem>();
        for (GameItem item : GameStorage.getInstance().getAllItem()) {
            if (item.f_isSelected) {
                list.add(item);
            }
        }
        return list;
    }

    /** The games the user selected, sorted by their f_order. */
    public List<GameItem> getSelectedGameListByOrder() {
        return GameStorage.getInstance().querySelectGames();
    }

    /**
     * The role level the game asks for before its chat functions open: "levelLimit" of the game's
     * params, 0 when there is none.
     */
    public int getGameLevelLimit(GameItem gameItem) {
        if (gameItem == null || TextUtils.isEmpty(gameItem.f_param)) {
            return 0;
        }
        try {
            return new JSONObject(gameItem.f_param).optInt("levelLimit");
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Called after the stored games changed: the current game is read again from storage so that
     * AccountMgr holds the stored copy.
     */
    public void updateGames() {
        GameItem current = AccountMgr.getInstance().getCurrentGameInfo();
        if (current != null) {
            AccountMgr.getInstance().setCurrentGame(current.f_gameId, false);
        }
    }
}
