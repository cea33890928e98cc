package com.tencent.gamehelper.ui.chat.pkg;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The backdrop of an opened red packet, over which the coins fly; a tap on it (outside the
 * packet) closes the dialog it belongs to.
 */
public class PkgFlyLayout extends RelativeLayout {
    private Dialog dialog;

    public PkgFlyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dialog != null) {
            dialog.dismiss();
        }
        return true;
    }
}
