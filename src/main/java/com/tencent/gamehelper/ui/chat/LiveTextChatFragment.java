/*
 * Live text room chat, built on GameChatFragment. Its settings button first fetches the room's
 * hosts and members for chatTargetId. On success it opens LiveTextChatSettingActivity with those
 * lists as JSON text, the online count, the room and role ids, and the current game id.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Intent;
import android.view.View;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.LiveTextMembersScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat in a live text room (friendship types 9 and 10; LIVE_TEXT_CHAT_SCENES): the game chat,
 * whose settings button opens the room's hosts and members, read from the server first.
 */
public class LiveTextChatFragment extends GameChatFragment {

    @Override
    protected String getChatScene() {
        return "LIVE_TEXT_CHAT_SCENES";
    }

    @Override
    public void onClick(View v) {
        // Only the settings button is handled here. Every other click goes on to GameChatFragment.
        if (v.getId() == R.id.chat_action_set) {
            openSetting();
        } else {
            super.onClick(v);
        }
    }

    private void openSetting() {
        LiveTextMembersScene scene = new LiveTextMembersScene(chatTargetId);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject response, Object extra) {
                // A reply that arrives after the fragment has left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                JSONObject data = response != null ? response.optJSONObject("data") : null;
                // An error code, or a reply without data, shows the server's message and opens
                // nothing.
                if (errCode != 0 || errSubCode != 0 || data == null) {
                    showToast2(errMsg);
                    return;
                }
                JSONArray hosts = data.optJSONArray("hosts");
                JSONArray guests = data.optJSONArray("list");
                GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                Intent intent = new Intent(getActivity(), LiveTextChatSettingActivity.class);
                intent.putExtra("groupId", chatTargetId);
                intent.putExtra("roleId", chatUserId);
                // gameId is 0 when no current game is known.
                intent.putExtra("gameId", gameItem != null ? gameItem.f_gameId : 0);
                // A missing array is sent as "[]", so both lists always reach the settings screen
                // as JSON array text.
                intent.putExtra("hostlist", (hosts != null ? hosts : new JSONArray()).toString());
                intent.putExtra("guestlist", (guests != null ? guests : new JSONArray()).toString());
                intent.putExtra("guestTotal", data.optInt("onlineNum"));
                startActivity(intent);
            }
        });
        NetSceneQueue.getInstance().add(scene);
    }
}
