// Stand-in for the RTMP SDK's CameraGLSurfaceBase (GL renderer, library code): the GL view the
// camera pusher draws on, with its GL thread and EGL context, plus EglCore, a second EGL window
// surface in the same context for the hardware encoder's input. Plain: built on GLSurfaceView,
// whose GL thread starts with setRenderer and which swaps the display after each onDrawFrame.
package com.tencent.rtmp.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class CameraGLSurfaceBase extends GLSurfaceView {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private volatile boolean surfaceAvailable;
    private EGL10 egl;
    private EGLDisplay display;
    private EGLContext eglContext;
    private EGLSurface displaySurface;
    protected boolean hasDisplaySurface;

    /** Colour bits per channel of the display surface. */
    public static class RenderOptions {
        final int bits;

        public RenderOptions(int bits) {
            this.bits = bits;
        }
    }

    public CameraGLSurfaceBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** GLES 2 context; the context and display surface are kept so others can make them current. */
    protected final void initView() {
        setEGLContextClientVersion(2);
        setEGLContextFactory(new EGLContextFactory() {
            @Override
            public EGLContext createContext(EGL10 egl10, EGLDisplay eglDisplay, EGLConfig config) {
                egl = egl10;
                display = eglDisplay;
                eglContext = egl10.eglCreateContext(eglDisplay, config, EGL10.EGL_NO_CONTEXT,
                        new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
                return eglContext;
            }

            @Override
            public void destroyContext(EGL10 egl10, EGLDisplay eglDisplay, EGLContext context) {
                egl10.eglDestroyContext(eglDisplay, context);
                eglContext = null;
            }
        });
        setEGLWindowSurfaceFactory(new EGLWindowSurfaceFactory() {
            @Override
            public EGLSurface createWindowSurface(EGL10 egl10, EGLDisplay eglDisplay, EGLConfig config, Object nativeWindow) {
                displaySurface = egl10.eglCreateWindowSurface(eglDisplay, config, nativeWindow, null);
                hasDisplaySurface = displaySurface != null && displaySurface != EGL10.EGL_NO_SURFACE;
                return displaySurface;
            }

            @Override
            public void destroySurface(EGL10 egl10, EGLDisplay eglDisplay, EGLSurface surface) {
                egl10.eglDestroySurface(eglDisplay, surface);
                displaySurface = null;
                hasDisplaySurface = false;
            }
        });
    }

    protected final void setRenderOptions(RenderOptions options) {
        setEGLConfigChooser(options.bits, options.bits, options.bits, options.bits, 0, 0);
    }

    /** GLSurfaceView starts its GL thread in setRenderer, so there is nothing left to start. */
    protected final void startRenderThread() {
    }

    protected final boolean isSurfaceAvailable() {
        return surfaceAvailable;
    }

    protected final EGLContext getEglContext() {
        return eglContext;
    }

    /** Makes the view's own surface current again (after drawing to the encoder's). */
    protected final void makeDisplayCurrent() {
        if (egl != null && hasDisplaySurface) {
            egl.eglMakeCurrent(display, displaySurface, displaySurface, eglContext);
        }
    }

    /** GLSurfaceView swaps the display after onDrawFrame; this only reports EGL_SUCCESS. */
    protected final int swapDisplayBuffers() {
        return 12288;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceAvailable = true;
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceAvailable = false;
        super.surfaceDestroyed(holder);
    }

    /** An EGL window surface on the encoder's input Surface, sharing the view's GL context. */
    public static class EglCore {
        private final WeakReference<? extends CameraGLSurfaceBase> view;
        public EGL10 egl;
        private EGLDisplay display;
        private EGLContext context;
        private EGLConfig config;
        private EGLSurface surface;

        public EglCore(WeakReference<? extends CameraGLSurfaceBase> view) {
            this.view = view;
        }

        public void init(EGLContext sharedContext) {
            egl = (EGL10) EGLContext.getEGL();
            display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            egl.eglChooseConfig(display, new int[]{EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL_RECORDABLE_ANDROID, 1, EGL10.EGL_NONE}, configs, 1, count);
            config = configs[0];
            context = egl.eglCreateContext(display, config,
                    sharedContext == null ? EGL10.EGL_NO_CONTEXT : sharedContext,
                    new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        }

        public void createWindowSurface(Surface target) {
            surface = egl.eglCreateWindowSurface(display, config, target, new int[]{EGL10.EGL_NONE});
        }

        public void makeCurrent() {
            egl.eglMakeCurrent(display, surface, surface, context);
        }

        public void swapBuffers() {
            egl.eglSwapBuffers(display, surface);
        }

        public void release() {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            if (surface != null) {
                egl.eglDestroySurface(display, surface);
                surface = null;
            }
            if (context != null) {
                egl.eglDestroyContext(display, context);
                context = null;
            }
        }
    }
}
