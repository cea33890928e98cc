package com.tencent.gamehelper.video;

/**
 * Plays a live room's replay from a play address on its PlayerView (type VC_LIVE_TYPE_REP, whose
 * pause and resume the room handles through this controller). sync fetches the room's current
 * play address again (by its group id) and plays it, so the replay keeps up with the room.
 */
public class LivePlayerController {
    private final PlayerView playerView;
    private final long contactId;

    public LivePlayerController(PlayerView playerView, long contactId) {
        this.playerView = playerView;
        this.contactId = contactId;
    }

    public void start(String playUrl) {
        playerView.setGroupId(contactId)
                .setVideoType(ConfigVideo.VC_LIVE_TYPE_REP)
                .setSource(ConfigVideo.VC_VIDEO_SOURCE_URL)
                .setPlayUrl(playUrl);
        playerView.play();
    }

    public void sync() {
        playerView.setUpdateUrl(true);
        playerView.play();
    }

    public void pause() {
        playerView.onActivityPause();
    }

    public void stop() {
        playerView.onActivityDestroy();
    }
}
