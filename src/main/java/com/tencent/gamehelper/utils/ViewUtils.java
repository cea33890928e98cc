package com.tencent.gamehelper.utils;

import android.view.View;

/**
 * Looks up a child view of a row or root view by id.
 */
public class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return (T) root.findViewById(id);
    }

    public static <T extends View> T getView(View root, int id) {
        return findView(root, id);
    }

    public static <T extends View> T getViewById(View root, int id) {
        return findView(root, id);
    }
}
