/*
 * A content fragment with no view logic of its own; its lazy-load hook does nothing.
 */
package com.tencent.gamehelper.ui.moment;

import com.tencent.gamehelper.ui.main.BaseContentFragment;

/**
 * 大厅Fragment
 */
public class LobbyFragment extends BaseContentFragment {

    @Override
    public void onLazyLoad() {

    }
}
