/*
 * Forwards the "open_id" string extra of a broadcast to HelperService, together with game id
 * 20001, by starting that service; a broadcast without the extra is only logged.
 */
package com.tencent.game.pluginmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.service.HelperService;

public class PlayerInfoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String openIds = intent.getStringExtra("open_id");
            TLog.i("PlayerInfoReceiver", "openid:" + openIds);
            if (openIds != null) {
                Intent intent1 = new Intent(context, HelperService.class);
                intent1.putExtra("openId", openIds);
                intent1.putExtra("gameId", 20001);
                context.startService(intent1);
            }
        }

    }
}
