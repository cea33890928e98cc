package com.tencent.gamehelper.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Sizes and image options for the moment list headers.
 */
public class DisplayUtil {

    public static final DisplayImageOptions avatarOptions = ImageOptions.avatarOptions;

    /** Corner badges are small and often transparent: kept in ARGB, with no placeholder. */
    public static final DisplayImageOptions cornerOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static int dp2px(Context context, float dp) {
        return ImageOptions.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return ImageOptions.getScreenWidth(context);
    }
}
