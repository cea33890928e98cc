/*
 * Binds the player as its TextureView's surface listener and attaches a surface: an available
 * texture is saved and passed to attachSurfaceAndInit.
 */
package com.tencent.rtmp.player;

import android.os.Build;

final class TextureAttachTask implements Runnable {
    final TXFFPlayer player;

    TextureAttachTask(TXFFPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player.mTextureView != null) {
            this.player.mTextureView.setSurfaceTextureListener(this.player);
            if (this.player.mTextureView.isAvailable()) {
                this.player.mSavedSurfaceTexture = this.player.mTextureView.getSurfaceTexture();
                this.player.attachSurfaceAndInit(this.player.mSavedSurfaceTexture);
            } else if (this.player.mSavedSurfaceTexture == null || !this.player.mLastTextureDestroyed) {
                this.player.mRequestNewAttach = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.player.mTextureView.setSurfaceTexture(this.player.mSavedSurfaceTexture);
            }
        }
    }
}
