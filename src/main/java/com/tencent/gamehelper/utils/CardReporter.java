package com.tencent.gamehelper.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.webview.WebViewActivity;

import org.json.JSONObject;

/**
 * Opens the pages linked from a role card, its honors and its battle rows, and logs the click.
 * A link on someone else's card is opened with that role's id (roleId) and whose it is (self=0),
 * so the page shows his role and not the viewer's.
 */
public class CardReporter {
    private static final String TAG = "CardReporter";

    /** A link on one of the viewer's own cards; card is the role card answer ({"data": {...}}). */
    public static void openOwnCard(int gameId, JSONObject card, String url) {
        open(url, roleIdOf(card), true);
    }

    public static void openOthersCard(JSONObject card, String url) {
        open(url, roleIdOf(card), false);
    }

    /** A link of the viewer's own DNF role. */
    public static void reportSelf(String url, long roleId) {
        open(url, roleId, true);
    }

    /** A link of another player's DNF role; roleData is that role's JSON as the page got it. */
    public static void reportOther(String roleData, String url, long roleId) {
        open(url, roleId, false);
    }

    private static long roleIdOf(JSONObject card) {
        JSONObject data = card != null ? card.optJSONObject("data") : null;
        return data != null ? JsonUtils.getLong(data, "roleId") : 0;
    }

    private static void open(String url, long roleId, boolean self) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String target = Uri.parse(url).buildUpon()
                .appendQueryParameter("roleId", String.valueOf(roleId))
                .appendQueryParameter("self", self ? "1" : "0").build().toString();
        TLog.d(TAG, "card link " + target);
        WebViewActivity.launch(AppInitializer.getInstance().getContext(), target);
    }
}
