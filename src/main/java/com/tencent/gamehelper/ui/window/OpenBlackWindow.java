package com.tencent.gamehelper.ui.window;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.utils.ImageOptions;

/**
 * The floating team-room icon a screen shows while the user is in a team room
 * (BattleWindowManager2's state): placed over a screen's content at an offset, kept until
 * dismissed.
 */
public class OpenBlackWindow {
    private final ImageView icon;

    public OpenBlackWindow(Activity activity) {
        icon = new ImageView(activity);
        icon.setImageResource(R.drawable.btn_black_pressed);
        int size = ImageOptions.dp2px(activity, 48);
        icon.setLayoutParams(new ViewGroup.LayoutParams(size, size));
    }

    /** The room the icon stands for. */
    public OpenBlackWindow bind(Object data, Object extra) {
        icon.setTag(data);
        return this;
    }

    /** Puts the icon over the given screen content. */
    public void showIn(View parent) {
        attachTo((ViewGroup) parent);
    }

    public OpenBlackWindow showAt(int x, int y) {
        icon.setTranslationX(x);
        icon.setTranslationY(y);
        return this;
    }

    public void attachTo(ViewGroup parent) {
        ViewParent current = icon.getParent();
        if (current != parent) {
            if (current != null) {
                ((ViewGroup) current).removeView(icon);
            }
            parent.addView(icon);
        }
        show();
    }

    public void show() {
        icon.setVisibility(View.VISIBLE);
    }

    /** Shows the icon again after the room changed. */
    public void refresh() {
        show();
        icon.invalidate();
    }

    public void dismiss() {
        icon.setVisibility(View.GONE);
    }
}
