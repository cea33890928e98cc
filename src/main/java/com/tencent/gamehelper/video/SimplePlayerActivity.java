/*
 * Plays one recorded video chosen from the intent's JSON list in a PlayerView, and passes the
 * activity's pause, resume and destroy on to that view. The source is read once in onCreate, and
 * the setters run before init and play.
 */
package com.tencent.gamehelper.video;

import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays one video of a feed item. Extras: "playInfo", the item's video list (JSON array of vid,
 * sIsUrl, playUrl, sIsUpdate), and "start", the index of the video to play.
 */
public class SimplePlayerActivity extends BaseActivity {

    private PlayerView playerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_player);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Stays null when the extra is missing or is not a JSON array, or when the index has no
        // object; the view is then started with no source set.
        JSONObject video = null;
        try {
            video = new JSONArray(getIntent().getStringExtra("playInfo")).optJSONObject(getIntent().getIntExtra("start", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        playerView = (PlayerView) findViewById(R.id.live_video);
        playerView.setActivity(this);
        playerView.setVideoType(ConfigVideo.VC_VIDEO_TYPE_VOD).setShowShare(false);
        if (video != null) {
            // sIsUrl 1 selects a plain address and any other value (a missing key reads as 0)
            // selects a vid; sIsUpdate 1 asks for the address to be renewed.
            playerView.setSource(video.optInt("sIsUrl") == 1 ? ConfigVideo.VC_VIDEO_SOURCE_URL : ConfigVideo.VC_VIDEO_SOURCE_TVK)
                    .setVideoId(video.optString("vid"))
                    .setPlayUrl(video.optString("playUrl"))
                    .setUpdateUrl(video.optInt("sIsUpdate") == 1);
        }
        playerView.init();
        playerView.play();
    }

    @Override
    public void onPause() {
        super.onPause();
        playerView.onActivityPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        playerView.onActivityResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playerView.onActivityDestroy();
    }
}
