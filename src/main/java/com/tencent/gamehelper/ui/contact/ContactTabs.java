package com.tencent.gamehelper.ui.contact;

import android.os.Handler;

/**
 * The contact page a message-tab entry shows: "friend" (all contact categories), "chat" (chat
 * rooms), "offAccs" (official accounts) and "nearby"; null for other entries.
 */
public final class ContactTabs {
    private ContactTabs() {
    }

    public static BaseContactFragment create(String id, Handler handler) {
        if ("friend".equals(id)) {
            return FriendContactFragment.newInstance(handler, "");
        } else if ("chat".equals(id)) {
            return ChatRoomContactFragment.newInstance(handler, "");
        } else if ("offAccs".equals(id) || "nearby".equals(id)) {
            FriendContactFragment fragment = FriendContactFragment.newInstance(handler, "");
            fragment.pageManager = "offAccs".equals(id) ? new FollowListLoader() : new FollowerListLoader();
            fragment.pageManager.setCallback(new ContactCache());
            return fragment;
        }
        return null;
    }
}
