package com.tencent.gamehelper.ui.moment.action;

import com.tencent.gamehelper.model.FeedItem;

/**
 * The actions a moment list offers on its moments and their authors.
 */
public interface FeedActions {
    void likeFeed(FeedItem feed);

    void deleteFeed(FeedItem feed);

    void openProfile(FeedItem feed);

    void openFeedDetail(FeedItem feed);

    void openProfileById(long userId);

    void addToBlacklist(long userId);
}
