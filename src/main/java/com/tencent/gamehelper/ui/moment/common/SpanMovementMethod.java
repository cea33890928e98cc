/*
 * Tracks one pressed ClickableTextSpan through a touch gesture. ACTION_DOWN finds the span under
 * the finger, marks it pressed, selects its text and records the time. Moving off the span
 * releases it. ACTION_UP releases it and calls onLongClick or onClick, depending on how long the
 * finger was down. Events with no pressed span fall through to LinkMovementMethod.
 */
package com.tencent.gamehelper.ui.moment.common;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Movement method for text with ClickableTextSpans: the touched span is drawn pressed, a short
 * touch clicks it and a touch held for the long-press time long-presses it. Touches outside any
 * span go to LinkMovementMethod.
 */
public class SpanMovementMethod extends LinkMovementMethod {

    /**
     * The span of the gesture in progress, or null when the gesture did not start on a span or has
     * left it.
     */
    private ClickableTextSpan pressedSpan;
    private long downTime;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedSpan = findSpan(widget, buffer, event);
                if (pressedSpan != null) {
                    pressedSpan.setPressed(true);
                    downTime = event.getEventTime();
                    // Selecting the span's range highlights it while pressed; release removes the
                    // selection again.
                    Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
                    widget.invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedSpan != null) {
                    // Leaving the span cancels it for the rest of the gesture. pressedSpan becomes
                    // null, so the later ACTION_UP goes to LinkMovementMethod instead of clicking.
                    if (findSpan(widget, buffer, event) != pressedSpan) {
                        release(widget, buffer);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedSpan != null) {
                    // The span is kept in a local first, because release clears the field and the
                    // callback still has to run on it.
                    ClickableTextSpan span = pressedSpan;
                    release(widget, buffer);
                    // A long press is judged only when the finger lifts. With a 500 ms timeout, a
                    // finger held 600 ms long-presses on release, and one held 300 ms clicks.
                    if (event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
                        span.onLongClick(widget, (int) event.getY());
                    } else {
                        span.onClick(widget);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pressedSpan != null) {
                    release(widget, buffer);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private void release(TextView widget, Spannable buffer) {
        pressedSpan.setPressed(false);
        pressedSpan = null;
        Selection.removeSelection(buffer);
        widget.invalidate();
    }

    private ClickableTextSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        // Turns view coordinates into layout coordinates by removing the padding and adding the
        // scroll offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        // getOffsetForHorizontal returns the nearest character offset. A touch past a line's end
        // therefore maps to that line's last offset and can still hit a span there.
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableTextSpan[] spans = buffer.getSpans(offset, offset, ClickableTextSpan.class);
        // Where spans overlap, only the first one returned is used.
        return spans.length > 0 ? spans[0] : null;
    }
}
