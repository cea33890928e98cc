package com.tencent.gamehelper.ui.chat;

/**
 * Chat in a live room (a locked channel, friendship type 15; LIVEROOM_CHAT_SCENES): the game chat,
 * which shows its messages in the live-room rows, under the live-room theme ChatActivity sets.
 */
public class LiveRoomChatFragment extends GameChatFragment {

    @Override
    protected String getChatScene() {
        return "LIVEROOM_CHAT_SCENES";
    }
}
