package com.tencent.gamehelper.ui.toolbox;

import com.tencent.gamehelper.ui.discover.DiscoverFragment;

/**
 * The toolbox tab (button type 10013): the older menu's name for the discover page, which shows
 * the same role header, scanner and function grid.
 */
public class ToolboxFragment extends DiscoverFragment {
}
