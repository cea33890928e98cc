// Stand-in for the RTMP SDK's ITXLivePlayListener (SDK entry interface): hears a player's play
// events (codes as in TXRtmpApi.onPushEvent), on the main thread.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);
}
