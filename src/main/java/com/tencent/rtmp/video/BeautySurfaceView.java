/*
 * Captures camera frames into an OpenGL texture, runs them through a filter chain, optional beauty
 * and extra filters and an optional custom processing listener, then draws each result twice: into
 * the encoder's input surface at the push size and onto the view at the view size. Public setters
 * only record values and enqueue Runnables in taskQueue, which onDrawFrame drains on the render
 * thread before drawing. start stores a PushConfig and, once the surface exists, hands off a
 * session-numbered task; openCamera builds the encoder, EGL core, filters and SurfaceTexture in
 * order and starts the preview, while closeCamera and releaseResources undo that. Frames are paced
 * to the configured fps, and with autoAdjustEnabled the filters are stepped down when the measured
 * fps falls too low.
 */
package com.tencent.rtmp.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import video.gl.image.filter.base.GlUtils;
import video.gl.image.filter.base.OutputFilter;
import video.gl.image.filter.base.TextureRotation;
import video.gl.image.filter.base.util.TextureCoordinates;

public class BeautySurfaceView extends CameraGLSurfaceBase implements android.hardware.Camera.AutoFocusCallback, GLSurfaceView.Renderer {
	static final  String  TAG             = BeautySurfaceView.class.getSimpleName();
    /**
     * Static, so shared by every instance: the final "overload with none beauty function" error is
     * logged at most once per process.
     */
    static private boolean            overloadLogged = false;
    Context context;
    Handler mainHandler;
    /**
     * Guarded by synchronizing on the queue itself (queueTask, runNextTask, updateCameraState);
     * its tasks run only inside onDrawFrame, and only once the camera is open.
     */
    private final Queue<Runnable>     taskQueue;
    /**
     * Direct buffers in native order, sized at 4 bytes per float (length << 2) so the whole
     * coordinate array fits.
     */
    private final FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(TextureCoordinates.VERTICES.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
    /**
     * Rewritten by openCamera for the camera rotation and mirroring, then handed to
     * OutputFilter.adjustOutputWHRatio.
     */
    final FloatBuffer textureBuffer = ByteBuffer.allocateDirect(TextureCoordinates.TEXTURE_COORDS.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private   TXLivePusher.VideoCustomProcessListener customProcessListener;
    Camera camera;
    /**
     * onDrawFrame draws nothing until this is true; set by setFrameAvailable and cleared whenever
     * the SurfaceTexture is released.
     */
    boolean cameraReady = false;
    int      cameraRotation = 0;
    int      beautyLevel  = 0;
    int      brightnessLevel = 0;
    boolean  previewPaused = false;
    private int      eglErrorCode    = EGL10.EGL_SUCCESS;
    boolean  cameraOpened = false;
    /**
     * 0 while closed, 1 after openCamera has started the preview.
     */
    int      cameraState  = 0;
    private int      processedTextureId  = 0;
    boolean  hwEncode     = true;
    CameraController2                     cameraController;
    TXCloudVideoView                      cloudVideoView;
    CameraController2.PushConfig          pushConfig;
    CameraController2.CameraConfig        cameraConfig;
    WatermarkEncoderFilter                inputPipeline;
    SurfaceTexture surfaceTexture;
    Surface previewSurface;
    int      viewWidth    = 0;
    int      viewHeight   = 0;
    int      previewWidth     = 0;
    int      previewHeight    = 0;
    /**
     * Starts at 1 rather than 0 because onDrawFrame divides by it; openCamera replaces it with
     * pushConfig.fps.
     */
    int      targetFps    = 1;
    /**
     * frameCounter and fpsWindowStart describe the current fps measurement window; a
     * fpsWindowStart of 0 means no window is open yet.
     */
    long     frameCounter = 0;
    long     fpsWindowStart   = 0;
    /**
     * -1 means no camera texture exists; openCamera creates one and releaseResources deletes it
     * and restores -1.
     */
    int      cameraTextureId   = -1;
    FilterChain              filterChain;
    BeautyFilter             beautyFilter;
    ExtraFilter              extraFilter;
    OutputFilter             outputFilter;
    HWVideoEncoder           encoderSurfaceProvider;
    /**
     * Created only when hwEncode is set; it owns the window surface on the encoder's input
     * Surface.
     */
    CameraGLSurfaceBase.EglCore eglCore;
    boolean  beautyEnabled = true;
    int faceBeautyMode = 1;
    private boolean  pendingStart = false;
    private boolean  autoAdjustEnabled = false;
    boolean  usmEnabled        = false;
    /**
     * Fraction of targetFps below which the auto adjustment steps a filter down, e.g. 0.75 of 20
     * fps is 15 fps.
     */
    private float    fpsThreshold      = 0.75F;
    /**
     * Incremented under the view's lock on every start, deferred start and stop, so each queued
     * start or stop task carries a distinct number.
     */
    int      sessionCounter   = 0;
    Bitmap   watermarkBitmap = null;
    float    watermarkOpacity   = 0.5F;
    /**
     * True between start and stopCamera; surfaceCreated uses it to decide whether a start must be
     * deferred to onSurfaceChanged.
     */
    private boolean  surfaceReady = false;
    SurfaceTexture.OnFrameAvailableListener frameListener = new FrameAvailableHandler(this);
    /**
     * Receives the 4x4 texture transform from the SurfaceTexture on each frame.
     */
    private float[]  texMatrix;
    private Matrix   transformMatrix = new Matrix();
    /**
     * 0 until the first computeFocusRect call computes the focus box size from the screen density.
     */
    private int focusSizePx = 0;

    /**
     * Marks that a camera frame can be drawn; always returns true.
     */
    static boolean setFrameAvailable(BeautySurfaceView view) {
        view.cameraReady = true;
        return true;
    }

    /**
     * Does nothing unless the camera is open; the controller is released before the GL resources,
     * and the flags are reset last so onDrawFrame stops drawing.
     */
    static void closeCamera(BeautySurfaceView view) {
        if (view.cameraOpened) {
            view.cameraOpened = false;
            view.camera = null;
            view.previewPaused = false;
            view.cameraController.release();
            view.releaseResources();
            view.cameraReady = false;
            view.cameraState = 0;
        }
    }

    /**
     * Cancels any running autofocus first; if that or reading the parameters throws, nothing is
     * changed.
     */
    static void applyFocus(BeautySurfaceView view, int x, int y, View target, boolean showIndicator) {
        Camera.Parameters parameters;
        try {
            view.camera.cancelAutoFocus();
            parameters = view.camera.getParameters();
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        // The focus box uses the base size and the metering box 1.5 times it, both clamped inside
        // the target view.
        Rect focusRect = view.computeFocusRect(x, y, target.getWidth(), target.getHeight(), 1.0F);
        Rect meteringRect = view.computeFocusRect(x, y, target.getWidth(), target.getHeight(), 1.5F);
        if (showIndicator && view.cloudVideoView != null) {
            // The focus indicator is shown on the main thread via mainHandler, since this may run
            // on the render thread.
            view.mainHandler.post(new ShowFocusTask(view, focusRect));
        }
        if (view.cameraConfig.focusAreasSupported) {
            List<Camera.Area> areas = new ArrayList<>();
            // 1000 is the largest weight the Camera.Area API accepts.
            areas.add(new Camera.Area(view.toCameraRect(target.getWidth(), target.getHeight(), focusRect), 1000));
            parameters.setFocusAreas(areas);
        }
        if (view.cameraConfig.meteringAreasSupported) {
            List<Camera.Area> areas = new ArrayList<>();
            areas.add(new Camera.Area(view.toCameraRect(target.getWidth(), target.getHeight(), meteringRect), 1000));
            parameters.setMeteringAreas(areas);
        }
        try {
            // Parameters are applied before autoFocus so the new focus area is used; this view
            // receives the result in onAutoFocus.
            view.camera.setParameters(parameters);
            view.camera.autoFocus(view);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Clears cameraOpened; always returns false.
     */
    static boolean clearCameraOpened(BeautySurfaceView view) {
        view.cameraOpened = false;
        return false;
    }

    /**
     * Resets the fps window start; always returns 0.
     */
    static long resetFpsWindow(BeautySurfaceView view) {
        view.fpsWindowStart = 0L;
        return 0L;
    }

    /**
     * Resets the frame counter; always returns 0.
     */
    static long resetFrameCounter(BeautySurfaceView view) {
        view.frameCounter = 0L;
        return 0L;
    }

    public BeautySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The base view is set up, given its options and this renderer before the render thread is
        // started.
        initView();

        setRenderOptions(new CameraGLSurfaceBase.RenderOptions(8));

        setRenderer(this);

        startRenderThread();
        this.context = context;
        // Posts to the main looper; used for the focus indicator and the camera started and error
        // notifications.
        mainHandler = new Handler(this.context.getMainLooper());
        taskQueue = new LinkedList<Runnable>();
        ((Buffer) vertexBuffer.put(TextureCoordinates.VERTICES)).position(0);
        ((Buffer) textureBuffer.put(TextureCoordinates.rotate(TextureRotation.NORMAL, false, true))).position(0);
        // The controller and both configs exist before any start call, so start can fill them
        // without null checks.
        cameraController = new CameraController2();
        pushConfig = new CameraController2.PushConfig();
        cameraConfig = new CameraController2.CameraConfig();
        // pushConfig.cameraConfig and cameraConfig are the same object, so values written through
        // start are seen by applyFocus and toCameraRect.
        pushConfig.cameraConfig = cameraConfig;
        // Reused each frame to avoid allocating a matrix per frame.
        texMatrix = new float[16];
    }

    /** Stores the push configuration and opens the camera once the surface is available. */
    public final void start(boolean hwEncode, boolean mirror, boolean extraFlag,
                        Bitmap watermark, int watermarkX, int watermarkY, TXCloudVideoView cloudVideo, int orientation,
                        boolean frontCamera, boolean captureFlag,
                        int captureMode, int fps, int bitrate, int gop) {
        // Locked on the view, like surfaceCreated, onSurfaceChanged and stopCamera, so
        // surfaceReady, pendingStart and sessionCounter change together.
        synchronized (this) {
            surfaceReady = true;
            cloudVideoView = cloudVideo;
            pushConfig.watermarkX = watermarkX;
            pushConfig.watermarkY = watermarkY;
            pushConfig.watermark = watermark;
            pushConfig.fps = fps;
            pushConfig.bitrate = bitrate;
            pushConfig.gop = gop;
            pushConfig.orientation = orientation;
            pushConfig.cameraConfig.captureFlag = captureFlag;
            pushConfig.cameraConfig.frontCamera = frontCamera;
            pushConfig.cameraConfig.captureMode = captureMode;
            pushConfig.context = context;
            // The current beauty and brightness levels are captured here; openCamera passes these
            // copies to the new BeautyFilter.
            pushConfig.beautyLevel = beautyLevel;
            pushConfig.brightnessLevel = brightnessLevel;
            pushConfig.hwEncode = hwEncode;
            pushConfig.mirror = mirror;
            pushConfig.extraFlag = extraFlag;
            pushConfig.beautyEnabled = beautyEnabled;
            // With the surface ready the start task is queued now; otherwise pendingStart makes
            // onSurfaceChanged queue it later.
            if (isSurfaceAvailable()) {
                queueEvent(new VersionCheckTask(this, ++sessionCounter));
            } else {
                pendingStart = true;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (this) {
            // A start that came before the surface existed is carried over to onSurfaceChanged;
            // otherwise any stale pending start is cleared.
            if (surfaceReady) {
                pendingStart = true;
            } else {
                pendingStart = false;
            }
        }

        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The task is queued before the base class tears the surface down.
        queueEvent(new ResumeTask(this));
        super.surfaceDestroyed(holder);
    }

    public final boolean isZoomSupported() {
        boolean supported = false;
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            // Both a positive maximum zoom and the supported flag are required.
            if (params.getMaxZoom() > 0 && params.isZoomSupported()) {
                supported = true;
            }
        }
        return supported;
    }

    public final int getMaxZoom() {
        if (camera != null) {
            return camera.getParameters().getMaxZoom();
        } else {
            return 0;
        }
    }

    public final boolean setZoom(int zoom) {
        boolean zoomSet = false;
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxZoom() > 0 && params.isZoomSupported()) {
                // Both ends are inclusive: with a maximum of 30, values 0 through 30 are applied
                // and 31 is only logged.
                if ((zoom >= 0) && (zoom <= params.getMaxZoom())) {
                    try {
                        params.setZoom(zoom);
                        camera.setParameters(params);
                        zoomSet = true;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    TXLog.e(TAG, "invalid zoom value : " + zoom + ", while max zoom is " + params.getMaxZoom());
                }
            } else {
                TXLog.e(TAG, "camera not support zoom!");
            }
        }
        return zoomSet;
    }

    public final void setExposure(float exposure) {
        if (camera != null) {
            // The input is clamped to -1..1 and treated as a fraction of the maximum compensation.
            if (exposure > 1F) {
                exposure = 1F;
            }
            if (exposure < -1F) {
                exposure = -1F;
            }
            Camera.Parameters parameters = camera.getParameters();
            int min = parameters.getMinExposureCompensation();
            int max = parameters.getMaxExposureCompensation();
            // A minimum or maximum of 0 is taken as no support. Example: exposure 0.5 with maximum
            // 12 gives 6.0, sent as 6; exposure -1 with range -6..12 gives -12, which is out of
            // range and skipped.
            if (min != 0 && max != 0) {
                float compensation = exposure * (float) max;
                if (compensation <= (float) max && compensation >= (float) min) {
                    TXLog.d(TAG, "camera setExposureCompensation: " + compensation);
                    parameters.setExposureCompensation((int) compensation);
                }
            } else {
                TXLog.e(TAG, "camera not support setExposureCompensation!");
            }

            try {
                // Runs even when compensation was not changed, re-applying the current parameters.
                camera.setParameters(parameters);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public final void stopCamera() {
        synchronized (this) {
            // surfaceReady is cleared and the session bumped under the lock before the reset task
            // is queued.
            surfaceReady = false;
            ++sessionCounter;
        }
        queueEvent(new ResetTask(this));
    }

    public final void setBeautyLevel(int beauty) {
        // Clamped into 0..9, e.g. 12 is stored as 9 and -3 as 0.
        if( beauty < 0 ) {
            beautyLevel = 0;
        } else if(beauty > 9) {
            beautyLevel = 9;
        } else {
            beautyLevel = beauty;
        }
        queueTask(new BeautyTask(this, beauty));
    }

    public final void setBrightnessLevel(int brightness) {
        if( brightness < 0 ) {
            brightnessLevel = 0;
        } else if( brightness > 9 ) {
            brightnessLevel = 9;
        } else {
            brightnessLevel = brightness;
        }
        queueTask(new SetBrightnessTask(this, brightness));
    }

    public final void setBeautyStyle(int style) {
        queueTask(new SetBeautyStyleTask(this, style));
    }

    public final void focusAt(int x, int y) {
        queueTask(new SetFocusTask(this, y, x));
    }

    private void setUsmEnabled(boolean enabled) {
        // The field changes at once; the filter is updated when the queued task runs on the render
        // thread.
        usmEnabled = enabled;
        queueTask(new SetUsmTask(this, enabled));
    }

    public final void setCameraRotation(int rotation) {
        cameraRotation = rotation;
    }

    public final void switchPreview() {
        queueTask(new PreviewSwitchTask(this));
    }

    public final boolean updateCameraState(boolean cameraOn) {
        boolean updated = false;
        // Uses the task queue's lock, and does nothing while the camera is closed.
        synchronized (taskQueue) {
            if (cameraOpened) {
                updated = cameraController.updateState(this, cameraOn);
            }
        }
        return updated;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The size reaches the view through a queued task, which runs on a later frame once the
        // camera is open.
        queueTask(new OutputSizeTask(this, height, width));
        synchronized (this) {
            if (pendingStart) {
                // A deferred start with the surface still unavailable is treated as fatal.
                if (!isSurfaceAvailable()) {
                    throw new RuntimeException("Fatal Error While Start Publishing!");
                } else {
                    pendingStart = false;
                    queueEvent(new VersionCheckTask(this, ++sessionCounter));
                }
            }
        }
        // Uses the current viewWidth and viewHeight; the OutputSizeTask queued above has not run
        // yet.
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
    }

    /**
     * A 25 ms sleep keeps the render loop from spinning while idle, so about 40 idle passes per
     * second at most.
     */
    private static void sleepFrame() {
        try {
            Thread.sleep(25L);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // While the camera is closed, queued tasks are not run; they wait until openCamera
        // succeeds.
        if (!cameraOpened) {
            sleepFrame();
            return;
        }
        while (runNextTask(taskQueue));
        if (!cameraReady) {
            sleepFrame();
        } else {
            // Skip the frame while ahead of the target frame rate
            long currTime = System.currentTimeMillis();
            // Frame n is only drawn once n * 1000 / targetFps ms have passed since the window
            // opened: at 20 fps the 10th frame waits for 500 ms. With no window open the
            // difference is the whole clock value, so the first frame is never held back.
            if (currTime - fpsWindowStart < (1000L * frameCounter / (long) targetFps )) {
                sleepFrame();
            } else {
                // Recording FPS
                // Window just started, save current time
                if (fpsWindowStart == 0L) {
                    fpsWindowStart = currTime;
                }
                // Counts drawn frames only, so the measured rate is the drawn rate.
                frameCounter++;
                // Check whether window expired
                long nMilliSeconds = currTime - fpsWindowStart;
                // Measurement windows last just over 5 seconds.
                if (nMilliSeconds > 5000L) {
                    // Window closed
                    if (autoAdjustEnabled) {
                        long timeWindow = System.currentTimeMillis();
                        // Example: 60 frames over 5000 ms gives 12 fps, below 15 for a 20 fps
                        // target at the 0.75 threshold.
                        int currFps = (int) ((1L * 1000L * frameCounter) / (timeWindow - fpsWindowStart));
                        if( (currFps) < (int) ((float) targetFps * fpsThreshold) ) {
                            boolean drop = false;
                            final int MIN_SIZE_PX = 400;
                            // For push sizes whose shorter side is under 400 px the USM state is
                            // toggled first, and the general steps below are skipped.
                            if (Math.min(pushConfig.width, pushConfig.height) < MIN_SIZE_PX) {
                                if (usmEnabled) {
                                    TXLog.w(TAG, "GPU overload! Auto adjusting.");
                                    setUsmEnabled(false);
                                    drop = true;
                                } else if (beautyEnabled) {
                                    TXLog.w(TAG, "GPU overload! Auto adjusting.");
                                    queueTask(new MirrorTask(this));
                                    setUsmEnabled(true);
                                    drop = true;
                                } else {
                                    drop = false;
                                }
                            }
                            // One step per window, in order: turn USM off, then zero the beauty
                            // level, then zero the brightness level, then only log once.
                            if (!drop) {
                                if (usmEnabled) {
                                    TXLog.w(TAG, "GPU overload! Auto adjusting.");
                                    setUsmEnabled(false);
                                } else if (beautyLevel != 0) {
                                    TXLog.w(TAG, "GPU overload! Closing face beauty.");
                                    beautyLevel = 0;
                                } else if (brightnessLevel != 0) {
                                    TXLog.w(TAG, "GPU overload! Closing all functions.");
                                    brightnessLevel = 0;
                                } else {
                                    if(!overloadLogged) {
                                        overloadLogged = true;
                                        TXLog.e(TAG, "CPU/GPU overload with none beauty function. " +
                                                "Phone Details:" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + "API " + android.os.Build.VERSION.SDK_INT);
                                    }
                                }
                            }
                        }
                    }
                    // The window closes whether or not an adjustment was made, so the next drawn
                    // frame opens a new one.
                    frameCounter = 0L;
                    fpsWindowStart = 0;
                }

                if (surfaceTexture != null) {
                    // Latches the newest camera frame into cameraTextureId; this needs the GL
                    // context that owns the texture to be current.
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(texMatrix);
                    filterChain.setTransformMatrix(texMatrix);
                }
                if (hwEncode) {
                    // With hardware encoding the encoder's EGL surface becomes the target for the
                    // encode pass.
                    eglCore.makeCurrent();
                }
                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glViewport(0, 0, previewWidth, previewHeight); // Camera size

                filterChain.setTransformMatrix(texMatrix);
                // The camera texture goes through the chain first; each later stage takes the
                // previous stage's output texture.
                int textureId = filterChain.onDrawToTexture(cameraTextureId);

                // The beauty pass is skipped entirely when both levels are 0.
                if ((beautyLevel != 0) || (brightnessLevel != 0)) {
                    textureId = beautyFilter.onDrawToTexture(textureId);
                }

                if (extraFilter != null) {
                    textureId = extraFilter.onDrawToTexture(textureId);
                }

                if (customProcessListener != null) {
                    // The listener's returned texture replaces the filtered one for both the
                    // encode and the preview passes.
                    processedTextureId = customProcessListener.onTextureCustomProcess(textureId, previewWidth, previewHeight);
                } else {
                    processedTextureId = textureId;
                }

                // Encoding
                GLES20.glViewport(0, 0, pushConfig.width, pushConfig.height); // Encoding size
                // Draws the processed texture into the encoder input at the push size.
                inputPipeline.processTexture(processedTextureId);
                if (hwEncode) {
                    // Swapping the encoder surface submits the frame to the encoder.
                    eglCore.swapBuffers();
                }
                if (hwEncode) {
                    // The display surface must be current again before the preview pass.
                    makeDisplayCurrent();
                }
                GLES20.glViewport(0, 0, viewWidth, viewHeight); // Preview view size
                outputFilter.onDrawFrame(processedTextureId);
                // The result of the display swap is kept for getEglError.
                eglErrorCode = swapDisplayBuffers();
            }
        }
    }

    public final void setCustomProcessListener(TXLivePusher.VideoCustomProcessListener listener) {
        customProcessListener = listener;
    }

    public final void setFilterType(int fps) {
        // Only queues a FrameRateTask with the given value; it runs on a later frame.
        queueTask(new FrameRateTask(this, fps));
    }

    protected final int getEglError() {
        return eglErrorCode;
    }

    /**
     * Releases every GL and encoder object this view built, each only if present, nulling it so a
     * later openCamera rebuilds it.
     */
    final void releaseResources() {
        try {
            // The value compared against eglGetError() as its no-error result.
            eglErrorCode = EGL10.EGL_SUCCESS;
            // The texture is deleted once and the id reset so a second call does not delete it
            // again.
            if (cameraTextureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{cameraTextureId}, 0);
                cameraTextureId = -1;
            }
            if (encoderSurfaceProvider != null) {
                encoderSurfaceProvider.stop();
                encoderSurfaceProvider = null;
            }
            if (inputPipeline != null) {
                inputPipeline.release();
                inputPipeline = null;
            }
            if (filterChain != null) {
                filterChain.destroy();
                filterChain = null;
            }
            if (beautyFilter != null) {
                beautyFilter.destroy();
                beautyFilter = null;
            }
            if (extraFilter != null) {
                extraFilter.destroy();
                extraFilter = null;
            }
            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }
            if (eglCore != null) {
                // The encoder context is made current before its release, then the display surface
                // is made current again so the remaining GL objects are destroyed in that context.
                eglCore.makeCurrent();
                eglCore.release();
                eglCore = null;
                if (hasDisplaySurface) {
                    makeDisplayCurrent();
                }
            }
            if(outputFilter != null) {
                outputFilter.destroy();
                outputFilter = null;
            }
            if (surfaceTexture != null) {
                // The frame listener is detached before release so no callback arrives for a
                // released texture.
                surfaceTexture.setOnFrameAvailableListener(null);
                surfaceTexture.release();
                surfaceTexture = null;
                cameraReady = false;
            }
            if (customProcessListener != null) {
                // The custom listener is told its input textures are gone.
                customProcessListener.onTextureDestoryed();
            }
        } catch (Exception e) {
            // On any failure, every reference is dropped without further release calls, so the
            // next openCamera starts from scratch.
            encoderSurfaceProvider = null;
            eglCore = null;
            inputPipeline = null;
            filterChain = null;
            beautyFilter = null;
            extraFilter = null;
            previewSurface = null;
            outputFilter = null;
            surfaceTexture = null;
            cameraReady = false;
            cameraTextureId = -1;
            if (hasDisplaySurface) {
                makeDisplayCurrent();
            }
            // The failure is reported with the device model and the push settings.
            TXRtmpApi.reportEvt40003(2005, "BeautySurfaceView Destroy Fail",
                    " Device:" + Build.MANUFACTURER + "|" + Build.MODEL +
                            " bHWEncode:" + hwEncode +
                            " Width:" + pushConfig.width +
                            " Height:" + pushConfig.height +
                            " videoBitRate:" + pushConfig.bitrate + "kbps" +
                            " videoMinBitRate:" + pushConfig.minBitrate + "kbps" +
                            " videoMaxBitRate:" + pushConfig.maxBitrate + "kbps" +
                            " FPS:" + pushConfig.fps+
                            " GOP:" + pushConfig.gop);
            e.printStackTrace();
        }
    }

    public final void setMirror(boolean mirror) {
        queueTask(new SetMirrorTask(this, mirror));
    }

    /**
     * Polls under the queue lock but runs the task outside it, so a task can queue more tasks
     * without blocking; returns false when nothing was run.
     */
    private static boolean runNextTask(Queue<Runnable> queue) {
        Runnable runnable;
        synchronized (queue) {
            if (queue.isEmpty()) {
                return false;
            }
            runnable = queue.poll();
        }
        if (runnable == null) {
            return false;
        }
        runnable.run();
        return true;
    }

    protected final void queueTask(Runnable runnable) {
        synchronized (taskQueue) {
            taskQueue.add(runnable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch action, including moves, is queued with its coordinates; returning false
        // means this view does not consume the gesture.
        int action = event.getActionMasked();
        int x = (int) event.getX();
        int y = (int) event.getY();
        queueTask(new TouchFocusTask(this, action, x, y));
        return false;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (!success) {
            Log.e(TAG, "Camera Focus Failed");
        }
    }

    /** Maps a rectangle in view coordinates to the camera's -1000..1000 area coordinates. */
    final Rect toCameraRect(int targetWidth, int targetHeight, Rect viewRect) {
        Rect cameraRect;
        // Zero view dimensions, e.g. before the first size update, yield an empty rectangle.
        if (viewHeight != 0 && viewWidth != 0) {
            // Picks the scale that makes the view cover the target: view 720x1280 in a 1080x1080
            // target gives width scale 1.5, and 1280 * 1.5 = 1920 exceeds 1080, so 1.5 is kept and
            // the scaled view is 1080x1920.
            float scale = (float) targetWidth / (float) viewWidth;
            float heightScale = (float) targetHeight / (float) viewHeight;
            if (!((float) viewHeight * scale > (float) targetHeight)) {
                scale = heightScale;
            }
            float realWidth = (float) viewWidth * scale;
            float realHeight = (float) viewHeight * scale;
            // Builds the camera-to-view map: mirror for the front camera, rotate by the camera
            // rotation, scale 2000 camera units to the scaled size, and move the origin to its
            // centre.
            transformMatrix.reset();
            float mirrorScale = 1.0F;
            if (cameraConfig.frontCamera) {
                mirrorScale = -1F;
            }
            transformMatrix.setScale(mirrorScale, 1.0F);
            transformMatrix.postRotate(cameraConfig.rotation);
            transformMatrix.postScale(realWidth / 2000F, realHeight / 2000F);
            transformMatrix.postTranslate(realWidth / 2.0F, realHeight / 2.0F);
            // Inverted so view pixels map back into camera area coordinates.
            transformMatrix.invert(transformMatrix);

            // Shifts the rectangle by half the cropped margin, since the scaled view is centred on
            // the target.
            float preFocusXmin = (realWidth - (float) targetWidth) / 2.0F + (float) viewRect.left;
            float preFocusYmin = (realHeight - (float) targetHeight) / 2.0F + (float) viewRect.top;
            RectF focusImageRatio = new RectF(preFocusXmin, preFocusYmin, preFocusXmin + (float) (viewRect.right - viewRect.left), preFocusYmin + (float) (viewRect.right - viewRect.left));
            transformMatrix.mapRect(focusImageRatio);
            cameraRect = new Rect(Math.round(focusImageRatio.left), Math.round(focusImageRatio.top), Math.round(focusImageRatio.right), Math.round(focusImageRatio.bottom));
        } else {
            cameraRect = new Rect(0, 0, 0, 0);
        }
        return cameraRect;
    }

    /**
     * At density 2.0 the base size is (int)(140 + 0.5) = 140 px, and 210 px with extraZoom 1.5; a
     * tap at x = 50 gives left 50 - 70 = -20, clamped to 0.
     */
    final Rect computeFocusRect(int x, int y, int cameraViewWidth, int cameraViewHeight, float extraZoom) {
        if (focusSizePx == 0) {
            float density = getResources().getDisplayMetrics().density;
            focusSizePx = (int) (density * 70F + 0.5F);
        }
        int size = Float.valueOf((float) focusSizePx * extraZoom).intValue();
        int leftMargin = clampFocus(x - size / 2, cameraViewWidth - size);
        int topMargin = clampFocus(y - size / 2, cameraViewHeight - size);
        return new Rect(leftMargin, topMargin, leftMargin + size, topMargin + size);
    }

    /**
     * The upper limit is checked first, so when the view is smaller than the box the limit is
     * negative and wins over 0.
     */
    private static int clampFocus(int focusPosition, int limit) {
        if (focusPosition > limit) {
            focusPosition = limit;
        } else if (focusPosition < 0) {
            focusPosition = 0;
        }
        return focusPosition;
    }

    public final void setWatermark(Bitmap bitmap) {
        // Stored as well as queued, so openCamera can re-apply it to a newly built pipeline.
        watermarkBitmap = bitmap;
        queueTask(new SetWatermarkTask(this, bitmap));
    }

    public final void setWatermarkOpacity(float opacity) {
        watermarkOpacity = opacity;
        queueTask(new SetOpacityTask(this, opacity));
    }

    /**
     * Configures and opens the camera, builds the GL pipeline and starts the preview; any
     * exception releases everything, reports the failure and notifies the main thread.
     */
    static void openCamera(BeautySurfaceView view) {
        try {
            // A configure failure is treated as the camera being in use.
            if (!view.cameraController.configure(view, view.pushConfig)) {
                throw new RuntimeException("Camera is using while trying open");
            }
            // An open failure is reported with code -1301 and capture state false before throwing.
            if (!view.cameraController.open(view)) {
                Bundle bundle = new Bundle();
                bundle.putString("EVT_DESCRIPTION",
                        new StringBuilder("step1:")
                        .append("\u6253\u5f00\u6444\u50cf\u5934\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u6444\u50cf\u5934\u6743\u9650\u662f\u5426\u6253\u5f00")
                        .toString());
                TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, -1301, bundle);
                TXRtmpApi.setVideoCaptureState(false);
                throw new RuntimeException("\u6253\u5f00\u6444\u50cf\u5934\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u6444\u50cf\u5934\u6743\u9650\u662f\u5426\u6253\u5f00");
            }
            // The front camera inverts the mirror setting, so an unmirrored front image is still
            // flipped horizontally.
            boolean flipHorizontal = view.pushConfig.cameraConfig.frontCamera ? !view.pushConfig.mirror : view.pushConfig.mirror;
            // Adding 720 keeps the result non-negative: a rotation of 90 gives 630 % 360 = 270,
            // and 0 gives 0.
            switch ((720 - view.cameraRotation) % 360) {
                case 90:
                    ((Buffer) view.textureBuffer.put(TextureCoordinates.rotate(TextureRotation.ROTATION_90, flipHorizontal, true)))
                            .position(0);
                    break;
                case 180:
                    ((Buffer) view.textureBuffer.put(TextureCoordinates.rotate(TextureRotation.ROTATION_180, flipHorizontal, true)))
                            .position(0);
                    break;
                case 270:
                    ((Buffer) view.textureBuffer.put(TextureCoordinates.rotate(TextureRotation.ROTATION_270, flipHorizontal, true)))
                            .position(0);
                    break;
                default:
                    ((Buffer) view.textureBuffer.put(TextureCoordinates.rotate(TextureRotation.NORMAL, flipHorizontal, true)))
                            .position(0);
                    break;
            }
            view.camera = view.cameraController.getCamera(view);
            view.previewWidth = view.pushConfig.previewWidth;
            view.previewHeight = view.pushConfig.previewHeight;
            // An existing camera texture is reused across opens.
            if (view.cameraTextureId == -1) {
                view.cameraTextureId = GlUtils.createTexture();
            }
            view.hwEncode = view.pushConfig.hwEncode;
            // Pacing starts over with the new fps and an empty window.
            view.targetFps = view.pushConfig.fps;
            view.fpsWindowStart = 0L;
            view.frameCounter = 0L;

            // Set up the encoder, filters and preview texture before starting the preview
            boolean initialized;
            // The labelled block lets the encoder failure path skip the rest of setup with break.
            initBeforePreview:
            {
                if (view.hwEncode) {
                    // Hardware encoding needs API 18 or later.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        throw new RuntimeException("API levl is too low (HWEncode need 18, Current "
                                + Build.VERSION.SDK_INT + ")");
                    }
                    view.encoderSurfaceProvider = new HWVideoEncoder();
                    view.eglCore = new CameraGLSurfaceBase.EglCore(new WeakReference<>(view));
                    view.eglCore.init(view.getEglContext());
                    view.previewSurface = view.encoderSurfaceProvider.start(view.pushConfig);
                    // A null input Surface from the encoder ends setup as failed.
                    if (view.previewSurface == null) {
                        initialized = false;
                        break initBeforePreview;
                    }
                    view.eglCore.createWindowSurface(view.previewSurface);
                    // Any EGL error left by creating the window surface aborts setup.
                    int eglError = view.eglCore.egl.eglGetError();
                    if (eglError != EGL10.EGL_SUCCESS) {
                        throw new RuntimeException(": EGL error: 0x" + Integer.toHexString(eglError));
                    }
                }
                view.inputPipeline = new WatermarkEncoderFilter();
                WatermarkEncoderFilter.WatermarkFilterInput params = new WatermarkEncoderFilter.WatermarkFilterInput();
                params.encodeConfig = view.pushConfig;
                if (!view.inputPipeline.initialize(params)) {
                    initialized = false;
                } else {
                    boolean init;
                    // filterChain is expected to be null here, as releaseResources clears it; if
                    // it is not, init stays false and setup fails.
                    if (view.filterChain == null) {
                        view.filterChain = new FilterChain();
                        init = view.filterChain.init();
                        // For rotations 90 and 270 width and height swap: a 1280x720 preview gives
                        // 720x1280, aspect 0.5625.
                        int outputWidth = view.pushConfig.cameraConfig.rotation != 90 && view.pushConfig.cameraConfig.rotation != 270
                                ? view.previewWidth : view.previewHeight;
                        int outputHeight = view.pushConfig.cameraConfig.rotation != 90 && view.pushConfig.cameraConfig.rotation != 270
                                ? view.previewHeight : view.previewWidth;
                        view.filterChain.onOutputSizeChanged(view.previewWidth, view.previewHeight);
                        view.filterChain.scaleClipAndRotate(view.pushConfig.cameraConfig.srcWidth, view.pushConfig.cameraConfig.srcHeight,
                                view.pushConfig.cameraConfig.rotation, null, (float) outputWidth / outputHeight);
                    } else {
                        init = false;
                    }
                    // Each later stage is only built when the previous one initialised.
                    if (init && view.beautyFilter == null) {
                        view.beautyFilter = new BeautyFilter();
                        init = view.beautyFilter.init(view.previewWidth, view.previewHeight);
                        view.beautyFilter.swithFaceBeautyMode(view.faceBeautyMode);
                        view.beautyFilter.setBeautyLevel(view.pushConfig.beautyLevel);
                        view.beautyFilter.setBrightnessLevel(view.pushConfig.brightnessLevel);
                        view.beautyFilter.enableUSM(view.usmEnabled);
                        // Previews wider than 400 px get a USM ratio of 0.2, smaller ones 0.3.
                        if (view.previewWidth > 400) {
                            view.beautyFilter.setUSMRatio(0.2F);
                        } else {
                            view.beautyFilter.setUSMRatio(0.3F);
                        }
                    }
                    // Queued as tasks so the new input pipeline gets the stored watermark and
                    // opacity on the first drawn frames.
                    view.setWatermark(view.watermarkBitmap);
                    view.setWatermarkOpacity(view.watermarkOpacity);
                    if (view.hwEncode) {
                        // After the encoder's EGL work, the display surface is made current again
                        // for the objects created next.
                        view.makeDisplayCurrent();
                    }
                    if (init && view.surfaceTexture == null) {
                        view.surfaceTexture = new SurfaceTexture(view.cameraTextureId);
                        view.surfaceTexture.setOnFrameAvailableListener(view.frameListener);
                    }
                    if (init && view.outputFilter == null) {
                        view.outputFilter = new OutputFilter();
                        init = view.outputFilter.init();
                        if (view.viewWidth != 0) {
                            view.outputFilter.onOutputSizeChanged(view.viewWidth, view.viewHeight);
                            // For rotations other than 0 and 180 the preview width and height are
                            // passed swapped.
                            if (view.cameraRotation != 0 && view.cameraRotation != 180) {
                                view.outputFilter.adjustOutputWHRatio(view.previewHeight, view.previewWidth, view.viewWidth, view.viewHeight, view.textureBuffer, true);
                            } else {
                                view.outputFilter.adjustOutputWHRatio(view.previewWidth, view.previewHeight, view.viewWidth, view.viewHeight, view.textureBuffer, false);
                            }
                        }
                    }
                    // On any failure everything built so far is released.
                    if (init && GLES20.glGetError() == GLES20.GL_NO_ERROR) {
                        // A pending GL error also counts as a failure.
                        initialized = true;
                    } else {
                        view.releaseResources();
                        initialized = false;
                    }
                }
            }
            if (!initialized) {
                throw new Exception("initBeforePreview failed");
            }
            // Opening twice is refused.
            if (view.cameraOpened) {
                throw new RuntimeException("Exception\uff1atry start camera while camera is already using");
            }
            if (view.surfaceTexture == null) {
                throw new NullPointerException();
            }
            // The preview goes to the SurfaceTexture bound to cameraTextureId, which onDrawFrame
            // samples.
            view.camera.setPreviewTexture(view.surfaceTexture);
            view.camera.startPreview();
            view.cameraOpened = true;
            // cameraOpened is set only after startPreview, so onDrawFrame starts running tasks and
            // drawing only from here.
            view.cameraState = 1;
            Bundle bundle = new Bundle();
            bundle.putString("EVT_DESCRIPTION", "step1:\u6253\u5f00\u6444\u50cf\u5934\u6210\u529f");
            TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, 1003, bundle);
            TXRtmpApi.setVideoCaptureState(true);
            // Success is reported with code 1003 and signalled on the main thread.
            view.mainHandler.post(new CameraStartedTask(view));
            if (view.pushConfig.cameraConfig.meteringAreasSupported) {
                // With metering areas supported, a focus task is queued for the render thread.
                view.queueTask(new FocusCenterTask(view));
            }
            Log.d(TAG, "openCamera done");
        } catch (Exception exception) {
            exception.printStackTrace();
            view.camera = null;
            view.cameraController.release();
            // The controller is released before the GL resources, as in closeCamera.
            view.releaseResources();
            Bundle bundle = new Bundle();
            bundle.putString("EVT_DESCRIPTION",
                    new StringBuilder("BeautySurfaceView")
                    .append(view.hwEncode ? "\u89c6\u9891\u786c\u7f16\u7801\u5668" : "\u89c6\u9891\u8f6f\u7f16\u7801\u5668")
                    .append("\u521d\u59cb\u5316\u5931\u8d25").toString());
            TXRtmpApi.reportEvt40003(2005, "BeautySurfaceView Init Fail",
                    " Device:" + Build.MANUFACTURER + "|" + Build.MODEL +
                            " bHWEncode:" + view.hwEncode +
                            " Width:" + view.pushConfig.width +
                            " Height:" + view.pushConfig.height +
                            " videoBitRate:" + view.pushConfig.bitrate + "kbps" +
                            " videoMinBitRate:" + view.pushConfig.minBitrate + "kbps" +
                            " videoMaxBitRate:" + view.pushConfig.maxBitrate + "kbps" +
                            " FPS:" + view.pushConfig.fps +
                            " GOP:" + view.pushConfig.gop);
            // The failure code depends on the encoder type: 1103 for hardware, 1105 for software.
            if (view.hwEncode) {
                TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, 1103, bundle);
            } else {
                TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, 1105, bundle);
            }
            // The error task runs on the main thread.
            view.mainHandler.post(new CameraErrorTask(view));
        }
    }
}
