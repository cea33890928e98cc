/*
 * Binds the chat screen to an official account. bindChat looks up the user's own app contact and
 * the account for chatTargetId, and fails if either is missing. Otherwise it wires one
 * OfficialChatScene as the fragment's message manager, sets up the adapter, starts loading the
 * stored messages and clears the unread count. Later loading and sending go through that same
 * scene, so they rely on bindChat having returned true.
 */
package com.tencent.gamehelper.ui.chat;

import android.view.View;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.OfficialAccountManager;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.ui.chat.emoji.EmojiItem2;
import com.tencent.gamehelper.utils.NetworkUtil;

import java.util.List;

/**
 * Chat with an official account (OFFICAL_CHAT_SCENES): KEY_CHAT_CONTACT_PRIMARY_KEY is the
 * account id. Messages go through OfficialChatScene.
 */
public class OfficialChatFragment extends AppChatFragment {
    private OfficialChatScene chatScene;
    private OfficialAccountsItem account;

    @Override
    protected boolean bindChat() {
        myself = AppContactManager.getInstance().getMySelfContact();
        account = OfficialAccountManager.getInstance().getOfficialAccountById(chatTargetId);
        if (myself == null || account == null) {
            return false;
        }
        // The user's own id is used below, together with the account id, to clear the unread count
        // for chat type 3.
        chatUserId = myself.f_userId;
        chatScene = new OfficialChatScene(this);
        chatScene.setAppContact(myself);
        chatScene.setOfficialAccount(account);
        // The scene is also stored as the base fragment's manager, so both refer to one object.
        manager = chatScene;
        OfficialChatAdapter adapter = new OfficialChatAdapter();
        adapter.setAppContact(myself);
        adapter.setOfficialItem(account);
        adapter.setUserId(chatTargetId);
        setAdapter(adapter);
        setTitleText(account.f_name);
        // The distance function is hidden in this chat.
        getView().findViewById(R.id.function_distance).setVisibility(View.GONE);
        chatScene.reloadOfficialMessages(loadCallback, myself, account);
        clearNewMsgCount(3, chatTargetId, chatUserId);
        return true;
    }

    @Override
    protected void loadMessages(int loadType, ChatMessageManager.LoadCallback callback, int scrollPos) {
        // loadType is ignored: every further load asks the scene for older messages at the given
        // scroll position.
        chatScene.loadOlderOfficialMessages(callback, scrollPos, myself, account);
    }

    @Override
    protected boolean sendMessage(String text, List<EmojiItem2> emojiList, int msgType) {
        // Without a network nothing is queued, and the method returns false.
        if (!NetworkUtil.isNetworkAvailable(AppInitializer.getInstance().getContext())) {
            showToast2(getString(R.string.chat2_network_unavailable));
            return false;
        }
        ChatEmojiPayload payload = chatScene.createSendParams(text, emojiList, msgType);
        // A null payload from createSendParams also means nothing is sent.
        if (payload == null) {
            return false;
        }
        chatScene.sendMessage(payload);
        return true;
    }

    @Override
    protected String getChatScene() {
        return "OFFICAL_CHAT_SCENES";
    }
}
