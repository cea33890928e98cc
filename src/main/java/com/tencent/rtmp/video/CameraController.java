/*
 * Drives an Android camera for live pushing. startPreview opens the front or back camera, picks a
 * preview size and frame rate, sets encoder parameters through TXRtmpApi and starts a preview
 * whose NV21 frames PreviewCallbackImpl forwards. Camera switching and stopping are posted to a
 * handler as CameraSwitchTask and PreviewStopTask, which change this object's package-visible
 * fields directly. stopPreview blocks on lock until PreviewStopTask sets previewStopped or two
 * seconds pass. Touches on the video view become focus and metering areas, mapped from view pixels
 * into the camera's area space by toCameraRect.
 */
package com.tencent.rtmp.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the callback passed to camera.autoFocus and as the GL touch listener that startPreview
 * registers on the video view.
 */
public class CameraController implements Camera.AutoFocusCallback, View.OnTouchListener
{
    static final String TAG;
    /**
     * Width and height pair used as a candidate in choosePreviewSize; startPreview copies the
     * chosen one into previewWidth and previewHeight.
     */
    private final class PreviewSize
    {
        public int width;
        public int height;
        
        /**
         * The last two assignments win, so an instance holds the constructor arguments.
         */
        PreviewSize(int width, int height) {
            this.width = 1280;
            this.height = 720;
            this.width = width;
            this.height = height;
        }
    }

    Context context;
    /**
     * Sized by PreviewCallbackImpl from the first frame's length, then handed back to the camera
     * with addCallbackBuffer after each frame.
     */
    byte[] previewBuffer;
    Camera camera;
    SurfaceTexture surfaceTexture;
    TXCloudVideoView videoView;
    /**
     * previewWidth and previewHeight give the frame size passed to sendVideoWithYUV and the base
     * for scaling in toCameraRect.
     */
    int previewWidth;
    int previewHeight;
    /**
     * Resolution index that CameraSwitchTask passes back into startPreview when it reopens the
     * camera.
     */
    int resolution;
    /**
     * Toggled by CameraSwitchTask, sent as the bFront extra in the switch broadcast, and used by
     * toCameraRect to decide mirroring.
     */
    boolean frontCamera;
    int fps;
    /**
     * Side length in view pixels of the focus square, before computeFocusRect multiplies it by its
     * scale.
     */
    private int focusAreaSize;
    /**
     * When null, switchCamera and stopPreview post nothing and setFlashEnabled returns false.
     */
    private Handler handler;
    boolean touchFocusEnabled;
    /**
     * Set after a successful start; the next preview frame sends the switch broadcast and clears
     * it.
     */
    boolean switchPending;
    /**
     * Counted in quarter turns inside the encoder rotation formula in startPreview.
     */
    private int rotation;
    private int targetFrameRate;
    /**
     * Sensor angle computed in startPreview and used by toCameraRect to rotate the area mapping.
     */
    private int displayAngle;
    private int frontCameraId;
    private int backCameraId;
    /**
     * This flag and supportMeteringAreas decide whether onTouch sets focus areas and metering
     * areas.
     */
    private boolean supportFocusAreas;
    private boolean supportMeteringAreas;
    /**
     * Shared by every toCameraRect call and reset at the start of each one.
     */
    private Matrix matrix;
    /**
     * Monitor that stopPreview waits on and PreviewStopTask notifies.
     */
    Object lock;
    /**
     * Cleared at the end of a successful startPreview and set by PreviewStopTask once the camera
     * is released.
     */
    boolean previewStopped;
    
    /**
     * Posts a CameraSwitchTask with zero delay, so the switch runs on the handler's thread instead
     * of the caller's.
     */
    public final void switchCamera() {
        if (this.handler != null) {
            this.handler.postDelayed(new CameraSwitchTask(this), 0L);
        }
    }
    
    /**
     * Returns true only when a handler and a camera exist, the requested mode ("torch" or "off")
     * is supported, and setParameters doesn't throw. If the mode is unsupported, the parameters
     * are still written back but the result is false.
     */
    public final boolean setFlashEnabled(boolean enable) {
        boolean applied = true;
        boolean result = false;
        if (this.handler != null) {
            if (this.camera != null) {
                final Camera.Parameters parameters = this.camera.getParameters();
                final List<String> supportedFlashModes = parameters.getSupportedFlashModes();
                if (enable) {
                    if (supportedFlashModes != null && supportedFlashModes.contains("torch")) {
                        TXLog.i(CameraController.TAG, "set FLASH_MODE_TORCH");
                        parameters.setFlashMode("torch");
                    }
                    else {
                        applied = false;
                    }
                }
                else if (supportedFlashModes != null && supportedFlashModes.contains("off")) {
                    TXLog.i(CameraController.TAG, "set FLASH_MODE_OFF");
                    parameters.setFlashMode("off");
                }
                else {
                    applied = false;
                }
                try {
                    this.camera.setParameters(parameters);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    applied = false;
                }
            }
            else {
                applied = false;
            }
            // Without a handler the result stays false, even if a camera is open.
            result = applied;
        }
        return result;
    }
    
    /**
     * Zoom counts as supported only when the reported maximum is positive and the zoom flag is
     * set.
     */
    public final boolean isZoomSupported() {
        boolean supported = false;
        if (this.camera != null) {
            final Camera.Parameters parameters = this.camera.getParameters();
            supported = (parameters.getMaxZoom() > 0 && parameters.isZoomSupported());
        }
        return supported;
    }
    
    /**
     * Returns 0 when no camera is open.
     */
    public final int getMaxZoom() {
        if (this.camera != null) {
            return this.camera.getParameters().getMaxZoom();
        }
        return 0;
    }
    
    /**
     * The zoom must lie in 0..maxZoom inclusive. For example, with a max of 30 a value of 30 is
     * applied, while 31 is rejected with a logged error. The result is true only after
     * setParameters succeeds.
     */
    public final boolean setZoom(final int zoom) {
        final boolean hasCamera = this.camera != null;
        boolean success = false;
        if (hasCamera) {
            final Camera.Parameters parameters = this.camera.getParameters();
            if (parameters.getMaxZoom() > 0 && parameters.isZoomSupported()) {
                if (zoom >= 0 && zoom <= parameters.getMaxZoom()) {
                    try {
                        parameters.setZoom(zoom);
                        this.camera.setParameters(parameters);
                        success = true;
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else {
                    TXLog.e(CameraController.TAG, "invalid zoom value : " + zoom + ", while max zoom is " + parameters.getMaxZoom());
                }
            }
            else {
                TXLog.e(CameraController.TAG, "camera not support zoom!");
            }
        }
        return success;
    }
    
    /**
     * Posts PreviewStopTask, then blocks the caller for up to 2000 ms on lock until previewStopped
     * is set. If it is already true, no wait happens. Called on the handler's own thread, the
     * posted task can't run until the wait ends.
     */
    public final void stopPreview() {
        if (this.handler != null) {
            this.handler.postDelayed(new PreviewStopTask(this), 0L);
            synchronized (this.lock) {
                // The flag is checked under the lock, so a notify that happens between posting and
                // waiting isn't missed.
                if (!this.previewStopped) {
                    try {
                        this.lock.wait(2000L);
                    }
                    catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Opens the requested camera and then configures it in order: flash off, auto white balance
     * and scene, focus mode, NV21, preview size, encoder parameters, frame rate and focus-area
     * support. It then attaches the callback and texture and starts the preview. An open failure
     * or an unsupported size sends a push event and leaves camera null. A non-Activity context
     * only logs and also nulls it. A failed setParameters is logged and startup continues. A
     * failed texture or preview start logs and returns.
     */
    public final void startPreview(final int resolution, final int targetFps, final boolean touchFocusEnabled, boolean front) {
        // The listener is registered before the camera opens, so onTouch can run while camera is
        // null; it checks for that.
        this.videoView.setGLOnTouchListener(this);
        Camera.Parameters parameters = null;
        try {
            if (front) {
                this.camera = Camera.open(this.frontCameraId);
            }
            else {
                this.camera = Camera.open(this.backCameraId);
            }
            parameters = this.camera.getParameters();
        }
        catch (Exception ex) {
            // An open failure sends event -1301 with a step1 description and leaves camera null.
            TXLog.e(CameraController.TAG, "\u6253\u5f00\u6444\u50cf\u5934\u5931\u8d25");
            final Bundle data = new Bundle();
            data.putString("EVT_DESCRIPTION", new StringBuilder("step1:").append("\u6253\u5f00\u6444\u50cf\u5934\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u6444\u50cf\u5934\u6743\u9650\u662f\u5426\u6253\u5f00").toString());
            TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, -1301, data);
            this.camera = null;
            ex.printStackTrace();
            return;
        }
        final List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (supportedFlashModes != null && supportedFlashModes.contains("off")) {
            TXLog.i(CameraController.TAG, "support FLASH_MODE_OFF");
            parameters.setFlashMode("off");
        }
        final List<String> supportedWhiteBalance = parameters.getSupportedWhiteBalance();
        if (supportedWhiteBalance != null && supportedWhiteBalance.contains("auto")) {
            TXLog.i(CameraController.TAG, "support WHITE_BALANCE_AUTO");
            parameters.setWhiteBalance("auto");
        }
        final List<String> supportedSceneModes = parameters.getSupportedSceneModes();
        if (supportedSceneModes != null && supportedSceneModes.contains("auto")) {
            TXLog.i(CameraController.TAG, "support SCENE_MODE_AUTO");
            parameters.setSceneMode("auto");
        }
        final List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        // Auto mode is chosen only when touch focus is requested, matching the autoFocus calls in
        // onTouch. Otherwise continuous-video is used if the camera lists it.
        if (touchFocusEnabled && supportedFocusModes != null && supportedFocusModes.contains("auto")) {
            TXLog.i(CameraController.TAG, "support FOCUS_MODE_AUTO");
            parameters.setFocusMode("auto");
        }
        else if (supportedFocusModes != null && supportedFocusModes.contains("continuous-video")) {
            TXLog.i(CameraController.TAG, "support FOCUS_MODE_CONTINUOUS_VIDEO");
            parameters.setFocusMode("continuous-video");
        }
        // NV21 is the YUV layout handed to sendVideoWithYUV.
        parameters.setPreviewFormat(ImageFormat.NV21);
        final List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        for (int i = 0; i < supportedPreviewSizes.size(); ++i) {
            final Camera.Size size = supportedPreviewSizes.get(i);
            TXLog.i(CameraController.TAG, String.format("camera supported preview size %dx%d", size.width, size.height));
        }
        final PreviewSize previewSize = this.choosePreviewSize(resolution);
        // With no matching candidate the camera is released and nulled, and event -1305 is sent.
        if (previewSize == null) {
            this.camera.release();
            this.camera = null;
            final Bundle data = new Bundle();
            data.putString("EVT_DESCRIPTION", "step1\uff1a\u4e0d\u652f\u6301\u7684\u89c6\u9891\u5206\u8fa8\u7387");
            TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, -1305, data);
            return;
        }
        TXLog.i("search", String.format("get camera supported preview size %d * %d ", previewSize.width, previewSize.height));
        // These fields set the frame size sent in PreviewCallbackImpl and the scaling used in
        // toCameraRect.
        this.previewHeight = (this.previewWidth = previewSize.width);
        this.previewHeight = previewSize.height;
        this.fps = targetFps;
        this.targetFrameRate = targetFps;
        // The view must have been created with an Activity context. Otherwise the camera is
        // released and startup stops without any push event.
        if (!(this.videoView.getContext() instanceof Activity)) {
            Log.e(CameraController.TAG, "!!!you must init TXCloudVideoView with Activity's Context");
            this.camera.release();
            this.camera = null;
            return;
        }
        this.videoView.getContext();
        final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(front ? this.frontCameraId : this.backCameraId, cameraInfo);
        int displayAngle;
        // The front camera's angle is taken the other way round. Front orientation 270 gives
        // (360 - 270) % 360 = 90; back orientation 90 also gives 90.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayAngle = (360 - (cameraInfo.orientation + 0) % 360) % 360;
        }
        else {
            displayAngle = (cameraInfo.orientation + 0 + 360) % 360;
        }
        TXLog.i("displayAngle", "degrees=" + 0 + ", orientation=" + cameraInfo.orientation);
        // encoder rotation combines the sensor angle with the configured rotation
        final int rotation = (displayAngle + this.rotation * 90 - 90 + 360) % 360;
        this.displayAngle = displayAngle;
        // The encoder size follows the resolution index, not the chosen preview size. Index 1 may
        // preview at 1280x720 yet encode at 960x540. Unknown indexes fall back to 640x360.
        switch (resolution) {
            case 2: {
                TXRtmpApi.setVideoEncoderParam(1280, 720, rotation);
                break;
            }
            case 0: {
                TXRtmpApi.setVideoEncoderParam(640, 360, rotation);
                break;
            }
            case 1: {
                TXRtmpApi.setVideoEncoderParam(960, 540, rotation);
                break;
            }
            case 6: {
                TXRtmpApi.setVideoEncoderParam(480, 320, rotation);
                break;
            }
            default: {
                TXRtmpApi.setVideoEncoderParam(640, 360, rotation);
                break;
            }
        }
        TXRtmpApi.switchCamera(front);
        parameters.setPreviewSize(this.previewWidth, this.previewHeight);
        TXLog.d(CameraController.TAG, String.format("set the preview size in %dx%d", this.previewWidth, this.previewHeight));
        // The rate set is the supported rate nearest the requested fps, which may differ from it.
        parameters.setPreviewFrameRate(this.chooseFrameRate(this.targetFrameRate));
        // Display orientation stays 0; the computed rotation is passed only to
        // setVideoEncoderParam.
        this.camera.setDisplayOrientation(0);
        this.supportFocusAreas = (this.supportMeteringAreas = false);
        // Area support is probed only when touch focus is requested on API 14 or higher. Otherwise
        // both flags stay false and onTouch sets no areas.
        if (touchFocusEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (parameters.getMaxNumFocusAreas() > 0) {
                this.supportFocusAreas = true;
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                this.supportMeteringAreas = true;
            }
            TXLog.d(CameraController.TAG, "suportFocusAreas=" + (this.supportFocusAreas ? "true" : "false") + ",supportMeterArea=" + (this.supportMeteringAreas ? "true" : "false") + ",focusAreaSize=" + this.focusAreaSize);
        }
        try {
            this.camera.setParameters(parameters);
        }
        catch (Exception ex) {
            TXLog.e(CameraController.TAG, "error - set camera preview parameter failed.");
            ex.printStackTrace();
        }
        this.camera.setPreviewCallback(new PreviewCallbackImpl(this));
        try {
            // A new SurfaceTexture becomes the preview target; PreviewStopTask or CameraSwitchTask
            // releases it later.
            this.surfaceTexture = new SurfaceTexture(0);
            this.camera.setPreviewTexture(this.surfaceTexture);
            this.camera.startPreview();
        }
        catch (Exception ex) {
            TXLog.e(CameraController.TAG, "preview video failed.");
            ex.printStackTrace();
            return;
        }
        final Bundle data = new Bundle();
        data.putString("EVT_DESCRIPTION", new StringBuilder("step1:").append("\u6444\u50cf\u5934\u6253\u5f00\u6210\u529f").toString());
        TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, 1003, data);
        // switchPending makes the first frame broadcast the camera side. Clearing previewStopped
        // makes a later stopPreview wait for the stop task.
        this.switchPending = true;
        this.previewStopped = false;
    }
    
    /**
     * Tries the candidates for the resolution index in order and returns the first one the camera
     * lists. For example, index 0 on a camera offering 640x480 but not 640x360 yields 640x480. An
     * index other than 0, 1, 2 or 6 has no candidates and yields null.
     */
    private PreviewSize choosePreviewSize(final int resolution) {
        final List<Camera.Size> supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
        final ArrayList<PreviewSize> list = new ArrayList<PreviewSize>();
        switch (resolution) {
            case 0: {
                list.add(new PreviewSize(640, 360));
                list.add(new PreviewSize(640, 480));
                list.add(new PreviewSize(768, 432));
                break;
            }
            case 1: {
                list.add(new PreviewSize(960, 540));
                list.add(new PreviewSize(960, 720));
                list.add(new PreviewSize(1280, 720));
                break;
            }
            case 2: {
                list.add(new PreviewSize(1280, 720));
                break;
            }
            case 6: {
                list.add(new PreviewSize(480, 320));
                list.add(new PreviewSize(640, 360));
                list.add(new PreviewSize(640, 480));
                list.add(new PreviewSize(768, 432));
                break;
            }
        }
        for (int i = 0; i < list.size(); ++i) {
            final PreviewSize previewSize = list.get(i);
            for (int j = 0; j < supportedPreviewSizes.size(); ++j) {
                final Camera.Size size = supportedPreviewSizes.get(j);
                if (size.width == previewSize.width && size.height == previewSize.height) {
                    return previewSize;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the supported rate closest to target. On a tie the earlier rate is kept, because
     * only a strictly smaller distance replaces it. For example, target 20 with [15, 25, 30] gives
     * 15.
     */
    private int chooseFrameRate(final int target) {
        final List<Integer> supportedPreviewFrameRates = this.camera.getParameters().getSupportedPreviewFrameRates();
        int bestRate = supportedPreviewFrameRates.get(0);
        for (int i = 0; i < supportedPreviewFrameRates.size(); ++i) {
            final int rate = supportedPreviewFrameRates.get(i);
            if (Math.abs(rate - target) - Math.abs(bestRate - target) < 0) {
                bestRate = rate;
            }
        }
        TXLog.i(CameraController.TAG, "choose fpts=" + bestRate);
        return bestRate;
    }
    
    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Acts only on ACTION_DOWN. Any running auto focus is cancelled first so the new areas
        // apply.
        if (this.camera != null && this.touchFocusEnabled && motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Camera.Parameters parameters;
            try {
                this.camera.cancelAutoFocus();
                parameters = this.camera.getParameters();
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            // The focus square is focusAreaSize wide and the metering square is 1.5 times as wide;
            // both are centred on the touch and clamped inside the view.
            final Rect focusRect = this.computeFocusRect((int)motionEvent.getX(), (int)motionEvent.getY(), view.getWidth(), view.getHeight(), 1.0f);
            final Rect meteringRect = this.computeFocusRect((int)motionEvent.getX(), (int)motionEvent.getY(), view.getWidth(), view.getHeight(), 1.5f);
            if (this.supportFocusAreas) {
                if (this.videoView != null) {
                    // The view draws its indicator at the square's left and top, with its width as
                    // the side.
                    this.videoView.onTouchFocus(focusRect.left, focusRect.top, focusRect.right - focusRect.left);
                }
                final ArrayList<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                // Each area is given weight 1000 in camera area space.
                focusAreas.add(new Camera.Area(this.toCameraRect(view.getWidth(), view.getHeight(), focusRect), 1000));
                parameters.setFocusAreas(focusAreas);
            }
            if (this.supportMeteringAreas) {
                final ArrayList<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                meteringAreas.add(new Camera.Area(this.toCameraRect(view.getWidth(), view.getHeight(), meteringRect), 1000));
                parameters.setMeteringAreas(meteringAreas);
            }
            try {
                this.camera.setParameters(parameters);
                // autoFocus reports to onAutoFocus, which does nothing with the result.
                this.camera.autoFocus(this);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Returns false, so the touch event is not consumed.
        return false;
    }
    
    @Override
    public void onAutoFocus(final boolean success, final Camera camera) {
    }
    
    // maps a rectangle in view coordinates to the camera's -1000..1000 area space
    private Rect toCameraRect(final int viewWidth, final int viewHeight, final Rect rect) {
        // Picks the factor that makes the preview cover the view: the width factor if the scaled
        // height overflows the view, otherwise the height factor. Example: a 1280x720 preview in a
        // 720x1280 view has width factor 0.5625, which gives height 405; that is not above 1280,
        // so scale = 1280/720 ≈ 1.778 and the scaled preview is 2276x1280.
        float scale = (float)viewWidth / this.previewWidth;
        final float heightScale = (float)viewHeight / this.previewHeight;
        if (!(this.previewHeight * scale > viewHeight)) {
            scale = heightScale;
        }
        final float scaledWidth = this.previewWidth * scale;
        final float scaledHeight = this.previewHeight * scale;
        this.matrix.reset();
        float mirrorX;
        if (this.frontCamera) {
            mirrorX = -1.0f;
        }
        else {
            mirrorX = 1.0f;
        }
        // Builds the camera-to-pixel transform: mirror for the front camera, rotate by
        // displayAngle, scale 2000 units to the scaled preview size, then move the origin to the
        // centre. The inverse maps pixels back to -1000..1000.
        this.matrix.setScale(mirrorX, 1.0f);
        this.matrix.postRotate((float)this.displayAngle);
        this.matrix.postScale(scaledWidth / 2000.0f, scaledHeight / 2000.0f);
        this.matrix.postTranslate(scaledWidth / 2.0f, scaledHeight / 2.0f);
        this.matrix.invert(this.matrix);
        // The scaled preview is centred and cropped in the view, so the rect is offset by half the
        // overflow. In the example above, a left edge of 100 becomes (2276 - 720) / 2 + 100 = 878.
        final float left = (scaledWidth - viewWidth) / 2.0f + rect.left;
        final float top = (scaledHeight - viewHeight) / 2.0f + rect.top;
        final RectF rectF = new RectF(left, top, rect.right - rect.left + left, rect.right - rect.left + top);
        this.matrix.mapRect(rectF);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }
    
    /**
     * The square's side is focusAreaSize times scale, truncated. The square is centred on (x, y)
     * and then shifted to stay within the view. Example: size 100 at x 20 in a 720-wide view gives
     * left clamp(-30, 620) = 0.
     */
    private Rect computeFocusRect(final int x, final int y, final int viewWidth, final int viewHeight, final float scale) {
        final int size = Float.valueOf(this.focusAreaSize * scale).intValue();
        final int left = clamp(x - size / 2, viewWidth - size);
        final int top = clamp(y - size / 2, viewHeight - size);
        return new Rect(left, top, left + size, size + top);
    }
    
    /**
     * Returns max when value exceeds it, 0 for a negative value, and otherwise the value itself.
     * For example, clamp(700, 620) = 620 and clamp(-30, 620) = 0.
     */
    private static int clamp(final int value, final int max) {
        int result = max;
        if (value <= max) {
            if (value < 0) {
                result = 0;
            }
            else {
                result = value;
            }
        }
        return result;
    }
    
    static {
        // Log tag, also used by PreviewStopTask.
        TAG = CameraController.class.getSimpleName();
    }
}
