/*
 * Each kind of list image gets one built options object, shared as a static constant. Many fields
 * are aliases that point at the same instance, so changing defaultOptions or avatarOptions changes
 * every alias too. All the int dp helpers round the float from dipToPxFloat.
 */
package com.tencent.gamehelper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.gamehelper.dnf.R;

/**
 * Shared image-loader options and the dp/screen-size helpers the list rows size their images with.
 */
public class ImageOptions {

    /**
     * RGB_565 takes two bytes a pixel, half of ARGB_8888, and has no alpha. No placeholder images
     * are set.
     */
    public static final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Same instance as defaultOptions, not a copy.
     */
    public static final DisplayImageOptions displayOptions = defaultOptions;

    /**
     * The default avatar icon is shown while loading, for an empty URI and on failure, so an
     * avatar view shows that icon instead of nothing in each of those cases.
     */
    public static final DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_avatar_icon)
            .showImageForEmptyUri(R.drawable.default_avatar_icon)
            .showImageOnFail(R.drawable.default_avatar_icon)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * AVATAR, AVATAR_OPTIONS and OFFICIAL_ICON all refer to avatarOptions.
     */
    public static final DisplayImageOptions AVATAR = avatarOptions;
    public static final DisplayImageOptions AVATAR_OPTIONS = avatarOptions;
    public static final DisplayImageOptions OFFICIAL_ICON = avatarOptions;

    /**
     * No bitmapConfig is set here, so the loader's default applies. No image is given for an empty
     * URI.
     */
    public static final DisplayImageOptions roleCardOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.role_card_loading)
            .showImageOnFail(R.drawable.role_card_loading)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * relationOptions, iconOptions and icon all refer to defaultOptions.
     */
    public static final DisplayImageOptions relationOptions = defaultOptions;
    public static final DisplayImageOptions iconOptions = defaultOptions;
    public static final DisplayImageOptions icon = defaultOptions;

    /** Ads are kept on disk only: they are shown once per launch. */
    public static final DisplayImageOptions adOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .build();

    /**
     * Rounds to the nearest pixel: 10dp at density 1.5 gives 15px, and 3dp at density 1.5 gives
     * 4.5, which rounds to 5.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dipToPxFloat(context, dp));
    }

    /**
     * dp2px, dip2px and dipToPx all forward to dpToPx, so they round the same way.
     */
    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * Unrounded product of dp and the display density, for callers that need fractional pixels.
     */
    public static float dipToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
