package com.tencent.gamehelper.ui.moment;

import android.app.Activity;

/**
 * Opens a person picked in a moments header: jumpType 1 their moments, anything else their home
 * page.
 */
public class MomentJumpHelper {

    public static void jumpToPerson(Activity activity, FeedPageState pageState, long userId, int jumpType) {
        if (jumpType == 1) {
            MomentNavigator.openMomentPage(activity, pageState, userId);
        } else {
            MomentNavigator.openHomePage(activity, pageState, userId);
        }
    }
}
