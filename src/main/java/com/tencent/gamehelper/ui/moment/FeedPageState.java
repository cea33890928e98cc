/*
 * Mutable holder of the current page's context, shared by the activity, list controllers and
 * comment handler. Callers fill its public fields directly after construction.
 */
package com.tencent.gamehelper.ui.moment;

import com.tencent.gamehelper.ui.moment.listener.FeedListHost;
import com.tencent.gamehelper.ui.moment.listener.MomentCallback;
import com.tencent.gamehelper.ui.moment.listener.MomentSpanHolder;

/**
 * 动态页面属性
 */
public class FeedPageState {
    public MomentCallback listener;
    public FeedListHost adapter;
    public MomentSpanHolder span;

    // 动态页面类型
    public int pageType;

    // 场景类型
    public int sceneType;

    public int gameId; // 当前游戏的gameId
    public long userId; // 当前登录的用户id

    /**
     * SingleMomentActivity sets this to gameId in scene 0 and to 0 otherwise.
     * FriendStateListController keys its saved state and its requests on it.
     */
    public int roleGameId;
    public int feedGameId; // 单条动态页面，feed所在的区gameId
    public long feedId; // 单条动态页面，feed的id。

    public long roleId; // 当前主角色id
    public String nickName; // 当前用户的昵称

    // 动态发布者的用户id
    public long ownerUserId;

    public FeedPageState() {
    }

    public FeedPageState(MomentCallback listeners, FeedListHost adapter) {
        this.listener = listeners;
        this.adapter = adapter;
    }

    /**
     * Replaces both references in one call, as the two-argument constructor does.
     */
    public void setListeners(MomentCallback listener, FeedListHost adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }
}
