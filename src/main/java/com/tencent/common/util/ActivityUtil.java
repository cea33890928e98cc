/*
 * Treats an activity as finished when it is null, finishing or destroyed, and returns false for
 * any other, live one.
 */
package com.tencent.common.util;

import android.app.Activity;

public class ActivityUtil {

    public static boolean isActivityFinished(Activity activity) {
        boolean finished = true;
        if (activity != null && !activity.isFinishing()) {
            try {
                if (activity.isDestroyed()) {
                    return finished;
                }
            } catch (Throwable e) {
                // a failed check counts as not destroyed
            }
            finished = false;
        }

        return finished;
    }

}
