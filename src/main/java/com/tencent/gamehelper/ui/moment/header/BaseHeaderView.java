package com.tencent.gamehelper.ui.moment.header;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A header view above a moment list: it is given the list's page state, then loads its own data.
 */
public abstract class BaseHeaderView extends LinearLayout {

    public BaseHeaderView(Context context) {
        super(context);
    }

    public abstract void setMomentHost(Object momentHost);

    public abstract void loadData();
}
