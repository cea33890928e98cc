package com.tencent.gamehelper.ui.common;

import android.widget.BaseAdapter;

/**
 * Rows of a "new messages" list, loaded page by page.
 */
public abstract class NewMsgListAdapter extends BaseAdapter {
    /** The page asked for last: 1 after a refresh, one more for each further page. */
    public int pageIndex;
}
