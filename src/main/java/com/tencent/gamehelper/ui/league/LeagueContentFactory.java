package com.tencent.gamehelper.ui.league;

import android.os.Bundle;

import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.ui.information.InformationFragment;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;

import org.json.JSONObject;

/**
 * Builds the page of one league menu by its type: 1 an information list (the menu's param is its
 * channel), 6 the schedule, 7 the competitions, 8 a row of buttons over the sub menus' pages.
 * Other types get an empty page. The page finds its menu under "menu_item".
 */
public class LeagueContentFactory {
    private static final int TYPE_INFORMATION = 1;
    private static final int TYPE_SCHEDULE = 6;
    private static final int TYPE_COMPETE = 7;
    private static final int TYPE_SCORE_NAV = 8;

    public LeagueBaseFragment createFragment(MenuInfo menu) {
        Bundle args = new Bundle();
        args.putSerializable("menu_item", menu);
        LeagueBaseFragment fragment;
        Channel channel = menu.type == TYPE_INFORMATION ? parseChannel(menu.param) : null;
        if (channel != null) {
            args.putSerializable("channel", channel);
            fragment = new InformationFragment();
        } else if (menu.type == TYPE_SCHEDULE) {
            fragment = new LeagueChartFragment();
        } else if (menu.type == TYPE_COMPETE) {
            fragment = new LeagueCompeteFragment();
        } else if (menu.type == TYPE_SCORE_NAV) {
            fragment = new LeagueScoreNavFragment();
        } else {
            fragment = new LeagueEmptyFragment();
        }
        fragment.setArguments(args);
        return fragment;
    }

    private Channel parseChannel(String param) {
        try {
            return Channel.parse(new JSONObject(param));
        } catch (Exception e) {
            return null;
        }
    }
}
