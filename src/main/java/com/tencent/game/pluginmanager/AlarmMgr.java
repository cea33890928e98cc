/*
 * Holds the poll delay and builds the broadcast Intent that ShieldManager sends to PollReceiver
 * after that delay. It also defines the reasons that are logged when shielding receivers are
 * registered or removed.
 */
package com.tencent.game.pluginmanager;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.tencent.game.pluginmanager.receiver.PollReceiver;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.config.AppConfig;

public class AlarmMgr {

    /**
     * Delay in milliseconds before a scheduled poll broadcast fires: 10000 in debug mode,
     * otherwise 30000.
     */
    public static final long pollInterval = AppConfig.debugMode ? 10000 : 30000;

    @NonNull
    public static Intent createPollIntent( String gameId) {
        Intent poll = new Intent(MainApplication.getAppContext(), PollReceiver.class);
        poll.setAction("com.tencent.tgp.wzry.poll_action");
        poll.putExtra("game_id", gameId);
        return poll;
    }

    public static enum AlarmReson{
        TIME_OUT("timeout"),
        GAME_OVER("game_over"),
        GAME_START("game_start"),
        POLL_GAME_OVER("poll_game_over"),
        POLL_IN_GAME("poll_in_game"),

        DESTROY("service_destroy"),
        SWITCH_CHANGE("switch_changed");

        private final String mValue;

        AlarmReson(String value) {
            mValue = value;
        }

        /**
         * Returns the short tag, so a log line that concatenates a reason prints, for example,
         * timeout rather than TIME_OUT.
         */
        public String toString() {
            return mValue;
        }
    }


}
