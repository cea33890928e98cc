package com.tencent.gamehelper.ui.moment.listener;

import com.tencent.gamehelper.model.FeedItem;

/**
 * What the sections of a moment row do when their names, buttons and comment spans are tapped.
 * FeedPageState.span holds the page's list adapter.
 */
public interface MomentSpanHolder {
    void like(FeedItem feed);

    void delete(FeedItem feed);

    void onUserClick(FeedItem feed);

    void openRole(long userId);

    void expandComments(FeedItem feed);

    void blockUser(long userId);

    void addToBlacklist(long userId);
}
