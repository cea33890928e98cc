package com.tencent.game.pluginmanager.capture;

import com.tencent.common.log.TLog;
import com.tencent.common.util.AppDirs;
import com.tencent.game.pluginmanager.event.GameEvent;
import com.tencent.game.pluginmanager.screenshot.CaptureManager;

import java.io.File;

/**
 * Where a game's screenshots go, and the screenshot of the result screen taken when a game ends.
 */
public class CaptureTrigger {

    private static CaptureTrigger instance;

    public static synchronized CaptureTrigger getInstance() {
        if (instance == null) {
            instance = new CaptureTrigger();
        }
        return instance;
    }

    /**
     * Asks for one screenshot of the game's screen, filed as the MVP picture. The game's end tore
     * the capture down, so for gameOver it is set up again from the granted permission first.
     * Nothing happens without the capture permission.
     */
    public void triggerCapture(String gameId, boolean gameOver, boolean isGeekPic) {
        CaptureManager captureManager = CaptureManager.getInstance();
        if (!captureManager.hasScreenshotPermission()) {
            TLog.i("CaptureTrigger", "no capture permission, gameId:" + gameId);
            return;
        }
        if (gameOver) {
            captureManager.resetCapture();
        }
        captureManager.requestCapture(gameId, "end", GameEvent.MVP.name(), isGeekPic);
    }

    /**
     * The game's folder under the honor picture folder, created when missing; null when it cannot
     * be created.
     */
    public String getCaptureDir(String gameId) {
        File dir = new File(AppDirs.getHonorTempPath(), "" + gameId);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }
}
