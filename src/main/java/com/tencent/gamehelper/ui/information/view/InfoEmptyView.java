package com.tencent.gamehelper.ui.information.view;

import android.content.Context;

/**
 * Row for an item type the list does not know: it shows nothing.
 */
public class InfoEmptyView extends InfoItemView {

    public InfoEmptyView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
