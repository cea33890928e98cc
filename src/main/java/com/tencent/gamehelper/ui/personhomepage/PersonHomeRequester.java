/*
 * Sends home-page requests for one user through the shared NetSceneQueue: loading the page,
 * following the user, and updating the page's info or extra content. The two update methods queue
 * a scene only when the logged-in platform account's userId equals the target userId. followUser
 * queues one only when the ids differ. With no account info, none of these three sends anything.
 * An update that succeeds (error code and sub-code both 0) reaches the shared listener, which
 * calls requestHomeInfo so the page is fetched again after the edit.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.text.TextUtils;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.UpdateHomePageExtraScene;
import com.tencent.gamehelper.netscene.UpdateHomePageInfoScene;
import com.tencent.gamehelper.netscene.HomePageInfoScene;
import com.tencent.gamehelper.netscene.FollowUserScene;

import org.json.JSONObject;

public class PersonHomeRequester {

    /**
     * Kept as a string so it can be compared directly with the account's userId via
     * TextUtils.equals.
     */
    private String userId;

    public PersonHomeRequester(String userId) {
        this.userId = userId;
    }

    public void requestHomeInfo() {
        HomePageInfoScene scene = new HomePageInfoScene(userId);
        NetSceneQueue.getInstance().addScene(scene);
    }

    /**
     * Attached only to the two update scenes; a failed update does not trigger a reload.
     */
    private OnNetEndListener listener = new OnNetEndListener() {
        @Override
        public void onNetEnd(int errCode, int errSubCode, String s, JSONObject jsonObject, Object o) {
            if (errCode == 0 && errSubCode == 0) {
                requestHomeInfo();
            }
        }
    };

    public void updateSelfInfo(String content) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        if (info != null && TextUtils.equals(info.userId, userId)) {
            UpdateHomePageInfoScene scene = new UpdateHomePageInfoScene(userId,content);
            if(listener!=null) scene.setCallback(listener);
            NetSceneQueue.getInstance().addScene(scene);
        }
    }

    public void followUser(String content) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        // The negated comparison lets a user follow only someone other than themselves.
        if (info != null && !TextUtils.equals(info.userId, userId)) {
           FollowUserScene scene = new FollowUserScene(userId, content);
            NetSceneQueue.getInstance().addScene(scene);
        }
    }

    public void updateSelfExtra(String content) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        if (info != null && TextUtils.equals(info.userId, userId)) {
            UpdateHomePageExtraScene scene = new UpdateHomePageExtraScene(userId,content);
            if(listener!=null) scene.setCallback(listener);
            NetSceneQueue.getInstance().addScene(scene);
        }

    }
}
