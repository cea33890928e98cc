/*
 * Static helpers that open a user's moment page or home page and queue a blacklist request on
 * NetSceneQueue. Both page launchers compute the same extras from the caller's FeedPageState.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gamehelper.netscene.AddBlacklistScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;

public class MomentNavigator {

    public static void addToBlacklist(long userId) {
        final AddBlacklistScene s = new AddBlacklistScene(userId);
        NetSceneQueue.getInstance().addScene(s);
    }

    /**
     * sourceType is 1 when userId is the page's own user and 2 otherwise. For example, opening the
     * viewer's own id gives 1. The scene type is passed along so the new page knows where it was
     * opened from.
     */
    public static void openMomentPage(Activity activity, FeedPageState pageState, long userId) {
        int sourceType = userId == pageState.userId ? 1 : 2;
        if (activity == null)
            return;
        Intent intent = new Intent(activity, MomentMainActivity.class);
        intent.putExtra("friendUserId", userId);
        intent.putExtra("sourceType", sourceType);
        intent.putExtra("scene", pageState.sceneType);
        // Nothing is built or launched when activity is null.
        if (activity != null)
            activity.startActivity(intent);
    }

    /**
     * Sets the same extras as openMomentPage, but leaves the launch to
     * HomePageActivity.startHomePageWithIntent, which also receives userId.
     */
    public static void openHomePage(Activity activity, FeedPageState pageState, long userId) {
        int sourceType = userId == pageState.userId ? 1 : 2;
        if (activity == null)
            return;
        Intent intent = new Intent(activity, HomePageActivity.class);
        intent.putExtra("friendUserId", userId);
        intent.putExtra("sourceType", sourceType);
        intent.putExtra("scene", pageState.sceneType);
        if (activity != null)
            HomePageActivity.startHomePageWithIntent(activity, intent, userId);
    }
}
