/*
 * Fetches the current game's button list and downloads each button's icon into the app cache. Once
 * every listed icon has loaded, it saves the updated entries as one JSON string under the
 * advertisement preference key. It then removes stored per-button preference keys for buttons the
 * response no longer lists, and posts SHOW_ADVERTISEMENT with the game id. getParams records the
 * game id in a field, and handleResponse and the asynchronous image callbacks later read it back.
 */
package com.tencent.gamehelper.netscene;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameButtonScene extends BaseNetScene {

    /**
     * Set in getParams and read by handleResponse and its image callbacks, so the request must be
     * built before its response is handled; it is 0 when no current game is known.
     */
    private int gameId;

    @Override
    protected String getRequestPath() {
        return "/game/buttons";
    }

    @Override
    protected Map<String, Object> getParams() {
        // Account credentials are sent only when platform account info exists; gameId, category
        // and parentId are sent on every request.
        Map<String, Object> params = new HashMap<String, Object>();
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        if (accountInfo != null) {
            params.put("userId", accountInfo.userId);
            params.put("token", accountInfo.token);
        }
        GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        gameId = gameInfo == null ? 0 : gameInfo.f_gameId;
        params.put("gameId", gameId);
        params.put("category", 6);
        params.put("parentId", 0);
        return params;
    }

    @Override
    protected int handleResponse(int cmdId, int errorCode, String msg, JSONObject data) {
        // Only a fully successful response with a body is processed; any other response loads
        // nothing, and cmdId is still returned unchanged.
        if (cmdId == 0 && errorCode == 0 && data != null) {
            final JSONArray list = data.optJSONArray("data");
            if (list != null && list.length() > 0) {
                // urlList counts icons that finished loading, advertismentList collects the
                // entries that got a local path, and buttonIdList holds every buttonId in the
                // response.
                final List<String> urlList = new ArrayList<String>();
                final JSONArray advertismentList = new JSONArray();
                final List<String> buttonIdList = new ArrayList<String>();
                for (int index = 0; index < list.length(); index++) {
                    final JSONObject dataItem = list.optJSONObject(index);
                    if (dataItem != null) {
                        final String url = dataItem.optString("icon");
                        final String buttonId = dataItem.optString("buttonId");
                        // Example: gameId 12 and buttonId "7" give "ADVERTISEMENT_ONCE_12_7", the
                        // same form the cleanup pass rebuilds to decide which keys survive.
                        String key = "ADVERTISEMENT_ONCE_"+gameId+"_"+buttonId;
                        AppPrefs.getInstance().contains(key);
                        // Recorded before the icon check, so a button without an icon still keeps
                        // its stored keys from being removed.
                        buttonIdList.add(buttonId);
                        if (!TextUtils.isEmpty(url)) {
                            MyImageLoader mImageLoader = MyImageLoader.getLoader(AppInitializer.getInstance().getContext(), MyImageLoader.Type.STEADY);
                            if (mImageLoader != null) {
                                mImageLoader.loadImage(url, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {}

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {}

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                        if (bitmap != null) {
                                            // The local file name is built from the cache
                                            // directory, the loaded URL and AppConfig.adFileName.
                                            String path = AppInitializer.getInstance().getContext().getCacheDir().getAbsolutePath() + "/" + s + AppConfig.adFileName;
                                            BitmapUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
                                            // Grows only when the load returns a non-null bitmap,
                                            // and the completion check below compares against it.
                                            urlList.add(s);
                                            try {
                                                // The parsed response item itself is modified, so
                                                // the saved JSON carries the local file path under
                                                // sAdvertisementUrl alongside the server fields.
                                                dataItem.put("sAdvertisementUrl", path);
                                                advertismentList.put(dataItem);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Runs once the loaded count equals the total entry
                                            // count. Any failed, cancelled, null, missing or
                                            // icon-less entry keeps the count short, so nothing is
                                            // saved or posted. Example: with 3 entries, it runs on
                                            // the third successful load.
                                            if (urlList.size() == list.length()) {
                                                AppPrefs.getInstance().putString(AppPrefs.advertisementJsonKey, advertismentList.toString());
                                                //清除旧数据
                                                int currentGameId = 0;
                                                GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                                                if (gameInfo != null) currentGameId = gameInfo.f_gameId;
                                                Map<String, ?> map = AppPrefs.getInstance().getPrefs().getAll();
                                                if (map != null && map.keySet() != null) {
                                                    // Each stored key is tested against three prefixes.
                                                    // The continue after a removal skips the later
                                                    // prefix checks for a key that is already gone.
                                                    for (String itemKey : map.keySet()) {
                                                        // The trailing underscore keeps game 1 from matching
                                                        // game 12's keys, because "ADVERTISEMENT_ONCE_12_7"
                                                        // does not start with "ADVERTISEMENT_ONCE_1_".
                                                        if (itemKey != null && itemKey.startsWith("ADVERTISEMENT_ONCE_" + currentGameId + "_")) {
                                                            // Example: if the response lists buttons "7" and "9"
                                                            // for game 12, then "ADVERTISEMENT_ONCE_12_7" is
                                                            // kept and "ADVERTISEMENT_ONCE_12_3" is removed.
                                                            if (!isActiveAdvertisementKey(itemKey, currentGameId, buttonIdList, "ADVERTISEMENT_ONCE_")) {
                                                                AppPrefs.getInstance().remove(itemKey);
                                                                continue;
                                                            }
                                                        }
                                                        if (itemKey != null && itemKey.startsWith("ADVERTISEMENT_DAILY_" + currentGameId + "_")) {
                                                            if (!isActiveAdvertisementKey(itemKey, currentGameId, buttonIdList, "ADVERTISEMENT_DAILY_")) {
                                                                AppPrefs.getInstance().remove(itemKey);
                                                                continue;
                                                            }
                                                        }
                                                        if (itemKey != null && itemKey.startsWith("ADVERTISEMENT_START_APP_" + currentGameId + "_")) {
                                                            if (!isActiveAdvertisementKey(itemKey, currentGameId, buttonIdList, "ADVERTISEMENT_START_APP_")) {
                                                                AppPrefs.getInstance().remove(itemKey);
                                                            }
                                                        }
                                                    }
                                                }
                                                //显示
                                                EventCenter.getInstance().post(EventId.SHOW_ADVERTISEMENT, Integer.valueOf(gameId));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {}
                                });
                            }
                        }
                    }
                }
            }
        }
        // Returns immediately; the icon downloads, the saving and the cleanup all finish later in
        // the loader callbacks.
        return cmdId;
    }

    /**
     * Rebuilds prefix + gameId + "_" + buttonId for each listed button and requires an exact
     * match, so partial matches and an empty button list both yield false.
     */
    private boolean isActiveAdvertisementKey(String itemKey, int gameId, List<String> buttonIdList, String key) {
        for (String buttonId : buttonIdList) {
            if (TextUtils.equals(itemKey, key + gameId + "_" + buttonId)) return true;
        }
        return false;
    }
}
