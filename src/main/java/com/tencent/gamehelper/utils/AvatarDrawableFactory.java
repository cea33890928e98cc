package com.tencent.gamehelper.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Letter avatars for contacts without a picture: the letter in white on a round background whose
 * colour is picked by the id, so one contact always gets the same colour.
 */
public class AvatarDrawableFactory {
    private static final int[] COLORS = {0xff5c9ded, 0xff53c08d, 0xfff1a340, 0xffe9675f, 0xff9a78d6, 0xff44b9c8};
    private static final AvatarDrawableFactory INSTANCE = new AvatarDrawableFactory();

    public static AvatarDrawableFactory getInstance() {
        return INSTANCE;
    }

    public Drawable createDrawable(String text, int width, int height, long id) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(COLORS[(int) ((id % COLORS.length + COLORS.length) % COLORS.length)]);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(Math.min(width, height) * 0.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        canvas.drawText(text, width / 2f, height / 2f + bounds.height() / 2f, paint);
        return new BitmapDrawable(null, bitmap);
    }
}
