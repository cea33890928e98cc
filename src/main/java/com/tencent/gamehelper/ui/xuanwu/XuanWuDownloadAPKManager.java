package com.tencent.gamehelper.ui.xuanwu;

import java.util.HashSet;
import java.util.Set;

/**
 * The X5 games (10020, 10021) whose game screen was already offered while the main screen lives:
 * the main screen marks a game when it is first selected, the XuanWu tab when it opens the game by
 * itself, and the main screen clears all when it closes.
 */
public class XuanWuDownloadAPKManager {
    private static final Set<Integer> handledGames = new HashSet<Integer>();

    public static synchronized void markHandled(int gameId) {
        handledGames.add(gameId);
    }

    public static synchronized boolean isHandled(int gameId) {
        return handledGames.contains(gameId);
    }

    public static synchronized void clearAll() {
        handledGames.clear();
    }
}
