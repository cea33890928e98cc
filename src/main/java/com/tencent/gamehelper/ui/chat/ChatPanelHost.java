package com.tencent.gamehelper.ui.chat;

import com.tencent.gamehelper.model.MsgInfo;

import java.util.List;

/**
 * The chat screen as its message manager sees it. list is 0 for the main message list and 1 for a
 * room's second list.
 */
public interface ChatPanelHost {
    /**
     * The list's rows changed: redraw it, and when position is 0 or more put that row
     * offsetPixels from the top.
     */
    void refreshList(int list, int position, int offsetPixels);

    /** The unread count of that list changed: show or hide the new-message tip. */
    void showNewMessageTip(int list);

    /** Whether older messages are being paged into that list. */
    boolean isUserScrolling(int list);

    /** Official messages, or messages mentioning the user, arrived. */
    void showNoticeMessages(List<MsgInfo> messages);
}
