package com.tencent.gamehelper.ui.information;

import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.ui.league.LeagueFragment;
import com.tencent.gamehelper.webview.WebViewFragment;

/**
 * Builds the page of one channel of the information tab: its sub-channels' pager when it has
 * any, else a page by the channel's type (web page, league, column list, information list).
 */
public class InfoFragmentFactory {
    private static final InfoFragmentFactory instance = new InfoFragmentFactory();

    public static InfoFragmentFactory getInstance() {
        return instance;
    }

    public BaseFragment createFragment(Channel channel) {
        if (channel.subChannels != null && channel.subChannels.size() > 0) {
            return new SubInfoFragment();
        } else if (Channel.isWebView(channel.type)) {
            return new WebViewFragment();
        } else if (Channel.isLeague(channel.type)) {
            return new LeagueFragment();
        } else if (Channel.isColumn(channel.type)) {
            return new ColumnInfoFragment();
        }
        return new InformationFragment();
    }
}
