/*
 * Base class for league menu content fragments; its onLazyLoad does nothing.
 */
package com.tencent.gamehelper.ui.league;

import com.tencent.gamehelper.ui.main.BaseContentFragment;

/**
 * 赛事菜单具体内容Fragment父类
 */
public class LeagueBaseFragment extends BaseContentFragment{
    @Override
    public void onLazyLoad() {

    }
}
