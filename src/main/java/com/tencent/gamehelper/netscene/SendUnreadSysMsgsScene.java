/*
 * Asks the server to send a role's unread system messages by posting that roleId. Success is
 * silent. On any nonzero errType or errorCode, onResult shows the server's message as a short
 * toast using the application context.
 */
package com.tencent.gamehelper.netscene;

import android.widget.Toast;

import com.tencent.gamehelper.MainApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendUnreadSysMsgsScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();

    public SendUnreadSysMsgsScene(long roleId) {
        params.put("roleId", roleId);
    }

    @Override
    protected String getUrl() {
        return "/game/sendunreadsysmsgs";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int onResult(int errType, int errorCode, String message, JSONObject responseJSON) {
        // Either error value being nonzero counts as failure, so the user also sees server-side
        // rejections that arrive over a working connection.
        if (errType != 0 || errorCode != 0) {
            Toast.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
        }
        return 0;
    }

}
