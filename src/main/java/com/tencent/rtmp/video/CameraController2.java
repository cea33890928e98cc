package com.tencent.rtmp.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.TXLog;

import java.util.List;

/**
 * The camera behind BeautySurfaceView. open picks the front or back camera, a preview size near
 * the encode size of the capture mode (as CameraController: 0 640x360, 1 960x540, 2 1280x720,
 * 6 480x320), the frame rate and focus mode, and fills in the sizes, rotation and focus support
 * that the GL pipeline reads. The preview itself is started by the view on its texture.
 */
public class CameraController2 {
    static final String TAG = CameraController2.class.getSimpleName();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    PushConfig config;
    private Camera camera;

    /** What the pusher was started with, and what open works out from the camera. */
    public static class PushConfig {
        public Context context;
        public CameraConfig cameraConfig;
        /** Encode size, turned like the picture. */
        public int width;
        public int height;
        public int previewWidth;
        public int previewHeight;
        public int fps;
        /** kbps */
        public int bitrate;
        public int minBitrate;
        public int maxBitrate;
        public int gop;
        public int orientation;
        public Bitmap watermark;
        public int watermarkX;
        public int watermarkY;
        public int beautyLevel;
        public int brightnessLevel;
        public boolean beautyEnabled;
        public boolean hwEncode;
        public boolean mirror;
        public boolean extraFlag;
        /** The encoder pass draws the watermarked frame straight, with no copy and blend. */
        public boolean drawDirectly;
    }

    public static class CameraConfig {
        public boolean frontCamera;
        public int captureMode;
        /** Asks for focus where the view is touched. */
        public boolean captureFlag;
        public boolean touchFocus;
        public boolean focusAreasSupported;
        public boolean meteringAreasSupported;
        public int rotation;
        public int srcWidth;
        public int srcHeight;
    }

    /** False while a camera is still open. */
    public boolean configure(BeautySurfaceView view, PushConfig pushConfig) {
        config = pushConfig;
        return camera == null;
    }

    public boolean open(BeautySurfaceView view) {
        CameraConfig cameraConfig = config.cameraConfig;
        int facing = cameraConfig.frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        Camera.Parameters parameters;
        try {
            camera = Camera.open(cameraId < 0 ? 0 : cameraId);
            parameters = camera.getParameters();
        } catch (Exception e) {
            TXLog.e(TAG, "open camera failed: " + e);
            camera = null;
            mainHandler.post(new CameraOpenFailToast(this));
            return false;
        }
        int encodeWidth;
        int encodeHeight;
        switch (cameraConfig.captureMode) {
            case 1:
                encodeWidth = 960;
                encodeHeight = 540;
                break;
            case 2:
                encodeWidth = 1280;
                encodeHeight = 720;
                break;
            case 6:
                encodeWidth = 480;
                encodeHeight = 320;
                break;
            default:
                encodeWidth = 640;
                encodeHeight = 360;
                break;
        }
        Camera.Size previewSize = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (previewSize == null || Math.abs(size.width - encodeWidth) + Math.abs(size.height - encodeHeight)
                        < Math.abs(previewSize.width - encodeWidth) + Math.abs(previewSize.height - encodeHeight)) {
                    previewSize = size;
                }
            }
        }
        if (previewSize == null) {
            release();
            mainHandler.post(new UnsupportedResolutionToast(this));
            return false;
        }
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        List<Integer> rates = parameters.getSupportedPreviewFrameRates();
        if (rates != null && !rates.isEmpty()) {
            int rate = rates.get(0);
            for (int candidate : rates) {
                if (Math.abs(candidate - config.fps) < Math.abs(rate - config.fps)) {
                    rate = candidate;
                }
            }
            parameters.setPreviewFrameRate(rate);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        cameraConfig.touchFocus = cameraConfig.captureFlag && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        if (cameraConfig.touchFocus) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        cameraConfig.focusAreasSupported = cameraConfig.touchFocus && parameters.getMaxNumFocusAreas() > 0;
        cameraConfig.meteringAreasSupported = cameraConfig.touchFocus && parameters.getMaxNumMeteringAreas() > 0;
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            TXLog.e(TAG, "set camera parameters failed: " + e);
        }
        // The front camera's angle is taken the other way round, as in CameraController.
        Camera.getCameraInfo(cameraId < 0 ? 0 : cameraId, info);
        int displayAngle = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - info.orientation % 360) % 360 : info.orientation % 360;
        cameraConfig.rotation = (displayAngle + config.orientation * 90 - 90 + 360) % 360;
        cameraConfig.srcWidth = previewSize.width;
        cameraConfig.srcHeight = previewSize.height;
        config.previewWidth = previewSize.width;
        config.previewHeight = previewSize.height;
        boolean sideways = cameraConfig.rotation == 90 || cameraConfig.rotation == 270;
        config.width = sideways ? encodeHeight : encodeWidth;
        config.height = sideways ? encodeWidth : encodeHeight;
        return true;
    }

    public Camera getCamera(BeautySurfaceView view) {
        return camera;
    }

    /** Turns the torch on or off; false when the camera has none or refuses. */
    public boolean updateState(BeautySurfaceView view, boolean on) {
        if (camera == null) {
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes == null || !modes.contains(mode)) {
                return false;
            }
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
            return true;
        } catch (Exception e) {
            TXLog.e(TAG, "set flash mode failed: " + e);
            return false;
        }
    }

    /** Frees the camera so that the next configure and open can take it again. */
    public void reset() {
        release();
    }

    public void release() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                TXLog.e(TAG, "release camera failed: " + e);
            }
            camera = null;
        }
    }
}
