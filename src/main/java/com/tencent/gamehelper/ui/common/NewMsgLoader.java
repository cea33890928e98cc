package com.tencent.gamehelper.ui.common;

/**
 * 更新消息刷新/加载更多接口
 */
public interface NewMsgLoader {
    /**
     * 刷新
     */
    void onRefresh();
    /**
     * 加载更多
     */
    void onLoadMore();
}
