package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;

/**
 * Loads the signed-in account's roles of a game (LoadRolesScene with the account's uin), so that
 * the game's chat and role pages have a role when none is stored yet.
 */
public class ChatRoleScene extends LoadRolesScene {

    public ChatRoleScene(int gameId, String gameName) {
        super(gameId, gameName, AccountMgr.getInstance().getPlatformAccountInfo().uin);
    }
}
