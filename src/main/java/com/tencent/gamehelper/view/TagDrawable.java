package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Image tag put in front of a title. Alignment 2 centres the image on the text line; 0 and 1 are
 * ImageSpan's bottom and baseline alignments.
 */
public class TagDrawable extends ImageSpan {
    private static final int ALIGN_LINE_CENTER = 2;
    private final int alignment;

    public TagDrawable(Context context, Bitmap bitmap, int alignment) {
        super(context, bitmap, alignment == ALIGN_LINE_CENTER ? ALIGN_BOTTOM : alignment);
        this.alignment = alignment;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (alignment != ALIGN_LINE_CENTER) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
            return;
        }
        Drawable drawable = getDrawable();
        canvas.save();
        int transY = top + (bottom - top - drawable.getBounds().height()) / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
