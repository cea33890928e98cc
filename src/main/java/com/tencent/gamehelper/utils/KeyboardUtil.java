package com.tencent.gamehelper.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard: show, hide, tell whether it is up, and remember its last measured height so the
 * emoji panels can take the same height.
 */
public class KeyboardUtil {
    private static int keyboardHeight = (int) (240 * Resources.getSystem().getDisplayMetrics().density);

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(View view) {
        showKeyboard(view);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(View view) {
        hideKeyboard(view);
    }

    /** The keyboard counts as shown when it hides more than 100dp of the root view. */
    public static boolean isKeyboardShown(View rootView) {
        if (rootView == null) {
            return false;
        }
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int hidden = rootView.getBottom() - r.bottom;
        return hidden > 100 * rootView.getResources().getDisplayMetrics().density;
    }

    /**
     * A height change counts as the keyboard when it lies between a fifth and two thirds of the
     * screen; such a height is kept as the keyboard height.
     */
    public static boolean isValidKeyboardHeight(int height) {
        int screen = Resources.getSystem().getDisplayMetrics().heightPixels;
        boolean valid = height > screen / 5 && height < screen * 2 / 3;
        if (valid) {
            keyboardHeight = height;
        }
        return valid;
    }

    public static int getKeyboardHeight() {
        return keyboardHeight;
    }
}
