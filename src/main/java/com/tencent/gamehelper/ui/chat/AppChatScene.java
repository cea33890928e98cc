package com.tencent.gamehelper.ui.chat;

import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.model.MsgInfo;

import java.util.List;

/**
 * Message manager of a chat between app friends: sends through the friend message scene and keeps
 * the list in step with the message store. OfficialChatScene changes only whom it sends to and which
 * stored messages it takes.
 */
public class AppChatScene extends ChatMessageManager implements EventListener {

    private EventCenter2 eventCenter = new EventCenter2();

    public AppChatScene(BaseChatFragment chatFragment) {
        super(chatFragment);
        eventCenter.register(EventId.ON_STG_MSG_ADD, this);
        eventCenter.register(EventId.ON_STG_MSG_MOD, this);
        eventCenter.register(EventId.ON_STG_MSG_DEL, this);
    }

    public void sendMessage(ChatEmojiPayload payload) {
        ChatMsgHelper.sendFriendChatMsg(payload, peerAppContact, appContact);
    }

    /** Takes a stored message into the list if it belongs to this chat; true if the list changed. */
    protected boolean insert(MsgInfo msg) {
        return insertAppMessage(msg, appContact, appFriendShip, peerAppContact);
    }

    /** Refreshes a listed message from the store; true if the list changed. */
    protected boolean update(MsgInfo msg) {
        return updateAppMessage(msg, appFriendShip, peerAppContact);
    }

    @Override
    public boolean canSendLongMessage() {
        return false;
    }

    @Override
    public void shutdownExecutor() {
        super.shutdownExecutor();
        chatFragment = null;
        eventCenter.unregisterAll();
    }

    @Override
    public void eventProc(final EventId eventId, final Object obj) {
        mainHandler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (!(obj instanceof List)) {
                    return;
                }
                boolean update = false;
                for (MsgInfo msg : (List<MsgInfo>) obj) {
                    if (eventId == EventId.ON_STG_MSG_ADD) {
                        update |= insert(msg);
                    } else if (eventId == EventId.ON_STG_MSG_MOD) {
                        update |= update(msg);
                    } else if (eventId == EventId.ON_STG_MSG_DEL) {
                        update |= removeMessage(msg);
                    }
                }
                if (update && chatFragment != null) {
                    insertTimeDividers();
                    if (eventId == EventId.ON_STG_MSG_ADD) {
                        chatFragment.showNewMessageTip(0);
                    }
                    chatFragment.refreshList(0, eventId == EventId.ON_STG_MSG_ADD ? messages.size() - 1 : -1, 0);
                }
            }
        });
    }
}
