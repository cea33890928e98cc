package com.tencent.gamehelper.ui.chat;

import android.support.v7.widget.RecyclerView;

import com.tencent.gamehelper.model.RoleFriendShip;

/**
 * A strip of a chat screen that shows the room's people and keeps itself current until the
 * screen goes.
 */
public interface ChatMediaHelper {
    void setFriendShip(RoleFriendShip friendShip);

    void setRecyclerView(RecyclerView recyclerView);

    void load();

    /** Reloads now and then while on. */
    void enableRefresh(boolean enable);

    /** A tap on a person opens their role page while on. */
    void enableClick(boolean enable);

    void release();
}
