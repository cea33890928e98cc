/*
 * Inflates a menu view, wraps it in a focusable, outside-touchable PopupWindow and shows it
 * centred on the anchor. showSingleButtonPopup is showPopup with no second label, which hides the
 * second button and its divider. The popup is returned so that the caller's button listeners can
 * dismiss it.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;

/**
 * Small menu of one or two labelled buttons shown over the middle of a long-pressed row. A tap
 * outside closes it; each button's listener closes it itself.
 */
public class PopupHelper {

    public static PopupWindow showPopup(Context context, View anchor, String first, String second,
                                        View.OnClickListener firstListener, View.OnClickListener secondListener) {
        View content = inflateMenu(context, first, second, firstListener, secondListener);
        PopupWindow popup = newPopup(content);
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Centres horizontally: an anchor 600 px wide and a menu 200 px wide give x = 200.
        int x = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        // showAsDropDown offsets from the anchor's bottom edge, so moving up half the anchor plus
        // half the menu centres it vertically. An anchor of 100 px and a menu of 60 px give y =
        // -80, and the menu then spans 20 to 80 px down the anchor.
        int y = -(anchor.getHeight() + content.getMeasuredHeight()) / 2;
        popup.showAsDropDown(anchor, x, y);
        return popup;
    }

    public static PopupWindow showSingleButtonPopup(Context context, View anchor, String label, View.OnClickListener listener) {
        return showPopup(context, anchor, label, null, listener, null);
    }

    /** Two-button menu content; a null second label leaves only the first button. */
    static View inflateMenu(Context context, String first, String second,
                            View.OnClickListener firstListener, View.OnClickListener secondListener) {
        View content = LayoutInflater.from(context).inflate(R.layout.widgets_popup_menu, null);
        TextView firstButton = (TextView) content.findViewById(R.id.widgets_popup_first);
        firstButton.setText(first);
        firstButton.setOnClickListener(firstListener);
        TextView secondButton = (TextView) content.findViewById(R.id.widgets_popup_second);
        // Only a null label hides the button; an empty string still shows an empty one.
        if (second == null) {
            secondButton.setVisibility(View.GONE);
            content.findViewById(R.id.widgets_popup_divider).setVisibility(View.GONE);
        } else {
            secondButton.setText(second);
            secondButton.setOnClickListener(secondListener);
        }
        return content;
    }

    static PopupWindow newPopup(View content) {
        // The final true makes the popup focusable, so it takes focus while open.
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        // The transparent background leaves the look to the layout while still giving the window a
        // background, which PopupWindow needs in order to close on outside taps.
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        return popup;
    }
}
