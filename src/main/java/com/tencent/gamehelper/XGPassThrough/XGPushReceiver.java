package com.tencent.gamehelper.XGPassThrough;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.gamehelper.netscene.ChatMessageNetScene;
import com.tencent.gamehelper.netscene.PlatformMessageScene;
import com.tencent.gamehelper.utils.LogUtil2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes XG pass-through messages. The title is the pushed command's name and the content its JSON
 * body, which goes to the scene of that command as if the server had answered it.
 */
public class XGPushReceiver extends XGPushBaseReceiver {

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        try {
            JSONObject body = new JSONObject(message.getContent());
            if ("chatMessage".equals(message.getTitle())) {
                new ChatMessageNetScene().onMessageReceived(0, 0, "", body);
            } else if ("platformmessage".equals(message.getTitle())) {
                new PlatformMessageScene().handleResponse(0, 0, "", body);
            }
        } catch (JSONException e) {
            LogUtil2.e("XGPushReceiver", "pass-through message is not JSON: " + e);
        }
    }
}
