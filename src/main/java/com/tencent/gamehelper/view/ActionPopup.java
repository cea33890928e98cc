package com.tencent.gamehelper.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Two-button menu shown centred on a point of a view: x from the view's left, y from its bottom
 * (negative is above it). The menu sits just above that point.
 */
public class ActionPopup {

    public static PopupWindow show(Context context, View anchor, String first, String second, int x, int y,
                                   View.OnClickListener firstListener, View.OnClickListener secondListener) {
        View content = PopupHelper.inflateMenu(context, first, second, firstListener, secondListener);
        PopupWindow popup = PopupHelper.newPopup(content);
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popup.showAsDropDown(anchor, x - content.getMeasuredWidth() / 2, y - content.getMeasuredHeight());
        return popup;
    }
}
