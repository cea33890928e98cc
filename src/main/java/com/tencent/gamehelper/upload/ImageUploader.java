/*
 * start sends the scene from createScene, which a subclass overrides to choose another path and
 * query. The result listener first passes the raw response to the callback, then on success calls
 * onUploaded, which a subclass may also override. The base onUploaded fetches the user's profile
 * again and reports success only when that fetch ends.
 */
package com.tencent.gamehelper.upload;

import android.content.Context;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.GetUserInfoScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.view.TGTToast;

import org.json.JSONObject;

/**
 * Uploads a new avatar of the signed-in user (/user/uploadavatar). When the server took it, the
 * user's profile is fetched again, so the stored contact holds the new avatar list, and only then
 * is success reported.
 */
public class ImageUploader {
    protected final Context context;
    protected final String filePath;
    /**
     * May stay null; every call on it is checked, and it must be set before start to hear
     * anything.
     */
    protected UploadCallback callback;

    public ImageUploader(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    protected ImageUploadScene createScene() {
        return new ImageUploadScene("/user/uploadavatar", filePath);
    }

    public void start() {
        ImageUploadScene scene = createScene();
        scene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object tag) {
                if (callback != null) {
                    // Called for every outcome, before success or cancel is reported.
                    callback.onUploadResult(response);
                }
                // Both errType and errCode must be 0; anything else shows the server message and
                // reports cancel.
                if (errType == 0 && errCode == 0) {
                    onUploaded();
                } else {
                    TGTToast.showToast(errMsg);
                    if (callback != null) {
                        callback.onUploadCancel();
                    }
                }
            }
        });
        NetSceneQueue.getInstance().send(scene);
    }

    protected void onUploaded() {
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        // Without an account the profile is requested for user id 0.
        GetUserInfoScene scene = new GetUserInfoScene(account != null ? JsonUtils.parseLong(account.userId) : 0);
        scene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object tag) {
                // Success is reported whatever the profile fetch returned, since its error values
                // are not checked.
                if (callback != null) {
                    callback.onUploadSuccess();
                }
            }
        });
        NetSceneQueue.getInstance().send(scene);
    }
}
