package com.tencent.gamehelper.ui.chat;

import com.tencent.gamehelper.model.MsgInfo;

/**
 * Message manager of a chat with an official account: sends to the account and keeps the list in
 * step with the message store.
 */
public class OfficialChatScene extends AppChatScene {

    public OfficialChatScene(BaseChatFragment chatFragment) {
        super(chatFragment);
    }

    @Override
    public void sendMessage(ChatEmojiPayload payload) {
        ChatMsgHelper.sendOfficialMsg(payload, officialAccount, appContact);
    }

    @Override
    protected boolean insert(MsgInfo msg) {
        return insertOfficialMessage(msg, appContact, officialAccount);
    }

    @Override
    protected boolean update(MsgInfo msg) {
        return updateOfficialMessage(msg, officialAccount);
    }
}
