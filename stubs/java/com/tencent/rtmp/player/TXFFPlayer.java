// Stand-in for the RTMP SDK's TXFFPlayer (the FFmpeg software player, a native engine): it draws
// decoded frames into a TextureView's surface. Plain: there is no native decoder; the player only
// attaches to its view's surface texture (through TextureAttachTask on the main thread) and keeps
// it across the view's surface being destroyed and rebuilt.
package com.tencent.rtmp.player;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

public class TXFFPlayer implements TextureView.SurfaceTextureListener {
    TextureView mTextureView;
    SurfaceTexture mSavedSurfaceTexture;
    boolean mLastTextureDestroyed;
    boolean mRequestNewAttach;
    private Surface surface;

    public TXFFPlayer(TextureView textureView) {
        mTextureView = textureView;
        new Handler(Looper.getMainLooper()).post(new TextureAttachTask(this));
    }

    /** The native player would render into this surface from now on. */
    void attachSurfaceAndInit(SurfaceTexture texture) {
        if (surface != null) {
            surface.release();
        }
        surface = new Surface(texture);
        mLastTextureDestroyed = false;
        mRequestNewAttach = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (mRequestNewAttach || mSavedSurfaceTexture == null) {
            mSavedSurfaceTexture = texture;
            attachSurfaceAndInit(texture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    /** Keeps the texture (false) so it can be given back to the view when it is shown again. */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        mLastTextureDestroyed = true;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
