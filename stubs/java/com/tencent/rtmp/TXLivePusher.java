// Stand-in for the RTMP SDK's TXLivePusher, as far as the app uses it: the hook that may process
// each camera texture before it is shown and encoded.
package com.tencent.rtmp;

public class TXLivePusher {

    public interface VideoCustomProcessListener {
        /** Returns the texture to use in place of the given one. */
        int onTextureCustomProcess(int textureId, int width, int height);

        void onTextureDestoryed();
    }
}
