/*
 * Turns a poll broadcast into a game-state query sent to one fixed external package, then tells
 * the shield manager that a poll was sent for the given game id. Any other action is logged and
 * ignored.
 */
package com.tencent.game.pluginmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.ShieldManager;

public class PollReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Everything is wrapped, so any exception, such as from a null intent or from
        // ShieldManager, is logged instead of escaping onReceive.
        try {
            String action = intent.getAction();
            if ("com.tencent.tgp.wzry.poll_action".equals(action)) {
                String gameId = intent.getStringExtra("game_id");
                String scene = "BootObj/TGPSDKSys";
                TLog.i("PollReceiver" , "gameId:" + gameId+ ", scene:" + scene );
                Intent intentMsg = new Intent("com.tencent.tgp.wzry.gameplugin.msg");
                // setPackage limits delivery to that single package. Scene, method and param are
                // fixed values; only game_id changes per poll, and it is passed to ShieldManager
                // rather than put into this message.
                intentMsg.setPackage("com.tencent.tmgp.sgame");
                intentMsg.putExtra("cmd", "query_game_state");
                intentMsg.putExtra("scene", scene);
                intentMsg.putExtra("method", "pollGameState");
                intentMsg.putExtra("param", "ddd");
                context.sendBroadcast(intentMsg);
                ShieldManager.getInstance().onPollEventSend(gameId);
            } else {
                TLog.i("PollReceiver", "unkown action;" + action);
            }
        } catch (Throwable e) {
            TLog.e("PollReceiver", "", e);
        }


    }
}
