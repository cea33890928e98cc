package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.style.ImageSpan;

/**
 * Icon span followed by a gap of rightPadding pixels before the next character.
 */
public class FeedIconSpan extends ImageSpan {
    private final int rightPadding;

    public FeedIconSpan(Context context, int resourceId, int verticalAlignment, int rightPadding) {
        super(context, resourceId, verticalAlignment);
        this.rightPadding = rightPadding;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return super.getSize(paint, text, start, end, fm) + rightPadding;
    }
}
