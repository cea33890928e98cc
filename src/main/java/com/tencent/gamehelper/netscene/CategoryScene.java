/*
 * Builds a request for the current game's buttons of category 2 with parentId 0, then, on a good
 * answer, takes only the first entry of the data array. With no entry it clears the stored splash
 * JSON and deletes the splash file. Otherwise it loads the entry's icon through the steady image
 * loader, and once a bitmap arrives it writes the PNG and the entry's JSON together. Both writes
 * happen inside the load callback, so a failed or cancelled load keeps the previous splash.
 */
package com.tencent.gamehelper.netscene;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.utils.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the category 2 button of the current game, the splash screen: its image ("icon") is saved
 * under the cache directory as AppConfig.splashScreenFileName and the button's JSON under
 * AppPrefs.splashScreenJsonKey, which WelcomeActivity shows (and opens on a tap) at the next start.
 * An empty list removes the splash screen.
 */
public class CategoryScene extends BaseNetScene {

    @Override
    protected String getRequestPath() {
        return "/game/buttons";
    }

    @Override
    protected Map<String, Object> getParams() {
        // A new map is built on each call, so the account and the game are read each time the
        // parameters are asked for.
        Map<String, Object> params = new HashMap<String, Object>();
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        // Without account info the request still goes out, with no userId and no token.
        if (accountInfo != null) {
            params.put("userId", accountInfo.userId);
            params.put("token", accountInfo.token);
        }
        GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        // With no current game, gameId 0 is sent.
        params.put("gameId", gameInfo == null ? 0 : gameInfo.f_gameId);
        params.put("category", 2);
        params.put("parentId", 0);
        return params;
    }

    @Override
    protected int handleResponse(int cmdId, int errorCode, String msg, JSONObject data) {
        if (cmdId == 0 && errorCode == 0 && data != null) {
            JSONArray list = data.optJSONArray("data");
            // A missing array or an empty one gives null here, and so takes the removal branch.
            final JSONObject splash = list != null ? list.optJSONObject(0) : null;
            // The cache path and the file name are joined by plain concatenation with no separator
            // added between them.
            final String path = AppInitializer.getInstance().getContext().getCacheDir().getAbsolutePath() + AppConfig.splashScreenFileName;
            if (splash == null) {
                AppPrefs.getInstance().remove(AppPrefs.splashScreenJsonKey);
                new java.io.File(path).delete();
            } else {
                MyImageLoader loader = MyImageLoader.getLoader(AppInitializer.getInstance().getContext(), MyImageLoader.Type.STEADY);
                // If no loader comes back, nothing is loaded and the old splash file and JSON
                // stay.
                if (loader != null) {
                    loader.loadImage(splash.optString("icon"), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {}

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {}

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // A null bitmap writes nothing, so the file and the JSON are never
                            // updated apart.
                            if (bitmap != null) {
                                BitmapUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
                                AppPrefs.getInstance().putString(AppPrefs.splashScreenJsonKey, splash.toString());
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {}
                    });
                }
            }
        }
        // Hands back the cmdId that came in, whatever the branch taken.
        return cmdId;
    }
}
