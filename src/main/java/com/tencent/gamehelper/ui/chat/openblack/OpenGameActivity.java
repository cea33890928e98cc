/*
 * Headless launcher activity that hides the action bar and reads the GAMEID, ROLEID and
 * SPONSORGAMEDATA extras. It finishes at once if the game data is empty, if either id resolves to
 * no role or game, or if the game id isn't 20001. Only for 20001 does it show a progress message,
 * pass the game item, role and data to OpenBlackChatFragment.startGame, and close itself three
 * seconds later through the app's shared handler.
 */
package com.tencent.gamehelper.ui.chat.openblack;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.chat.OpenBlackChatFragment;

/**
 * 根据传入的游戏数据启动游戏
 */
public class OpenGameActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Missing ids default to -1 and still go to the manager lookups; a null result from either
        // lookup closes the activity.
        int gameId = getIntent().getIntExtra("GAMEID", -1);
        long roleId = getIntent().getLongExtra("ROLEID", -1);
        String gameData = getIntent().getStringExtra("SPONSORGAMEDATA");

        if (TextUtils.isEmpty(gameData)) {
            finish();
            return;
        }

        Role sponsorRole = RoleManager.getInstance().getRoleByRoleId(roleId);
        if (sponsorRole == null) {
            finish();
            return;
        }

        GameItem gameItem = GameManager.getInstance().getGameItemById(gameId);
        if (gameItem == null) {
            finish();
            return;
        }

        if (gameId == 20001) {
            showProgress("正在启动游戏...");
            OpenBlackChatFragment.startGame(this, gameItem, sponsorRole, gameData);
            // The progress message stays up for 3000 ms after startGame, and then the activity is
            // closed.
            AppInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    finish();
                }
            }, 3000);
        } else {
            finish();
        }
    }
}
