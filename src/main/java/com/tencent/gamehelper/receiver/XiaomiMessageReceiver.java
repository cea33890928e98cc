package com.tencent.gamehelper.receiver;

/**
 * The app's end of Xiaomi push. AppInitializer hands it the game id and channel the installed app
 * was built for, which the push registration is tagged with.
 */
public class XiaomiMessageReceiver {
    private static int sGameId;
    private static String sChannelId;

    public static void setGameId(int gameId) {
        sGameId = gameId;
    }

    public static void setChannelId(String channelId) {
        sChannelId = channelId;
    }
}
