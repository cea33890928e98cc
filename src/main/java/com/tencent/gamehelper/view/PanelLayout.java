package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.gamehelper.utils.KeyboardUtil;

/**
 * Panel under a chat input (emoji, pictures) that takes the soft keyboard's place: it is as tall
 * as the keyboard, and it gives way when the keyboard opens. CustomRootLayout reports the
 * keyboard to it; asked to show while the keyboard is open, the panel waits until it closes.
 */
public class PanelLayout extends FrameLayout {
    private boolean keyboardShowing;
    private boolean showPending;

    public PanelLayout(Context context) {
        super(context);
    }

    public PanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardShowing(boolean showing) {
        keyboardShowing = showing;
        if (!showing && showPending) {
            setVisibility(VISIBLE);
        }
    }

    public void onKeyboardShow(boolean fromLayout) {
        keyboardShowing = true;
        setVisibility(GONE);
    }

    /** A panel asked to show while the keyboard was open shows once it has closed. */
    public void onKeyboardHide(boolean fromLayout) {
        setKeyboardShowing(false);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE && keyboardShowing) {
            showPending = true;
            return;
        }
        showPending = false;
        super.setVisibility(visibility);
    }

    /** Makes the panel as tall as the keyboard last measured. */
    public void refreshHeight() {
        int height = KeyboardUtil.getKeyboardHeight();
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && height > 0 && params.height != height) {
            params.height = height;
            setLayoutParams(params);
        }
    }
}
