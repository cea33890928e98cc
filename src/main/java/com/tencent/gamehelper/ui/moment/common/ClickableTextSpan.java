package com.tencent.gamehelper.ui.moment.common;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span that SpanMovementMethod marks as pressed while a finger is on it, and hands a
 * click or a long press.
 */
public abstract class ClickableTextSpan extends ClickableSpan {

    public abstract void setPressed(boolean pressed);

    /**
     * Long press on the span. y is the touch position inside the text view.
     */
    public void onLongClick(View widget, int y) {
    }
}
