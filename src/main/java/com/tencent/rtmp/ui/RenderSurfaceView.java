/*
 * Shows frames in a GLSurfaceView that redraws only on request. The renderer callbacks run on the
 * GL thread and pass surface setup, size changes and draws to a RenderController. TXRtmpApi calls
 * onRenderNotify with each new frame size and rotation, which updates the controller and queues a
 * draw. The view registers itself under renderNotifyId in setRenderId and again on each surface
 * create or change, and unregisters on detach. pendingInit makes initRender run on the first
 * onSurfaceChanged after construction or after a detach.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Process;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RenderSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
        TXRtmpApi.RenderNotifier {
    private static final String logTag = RenderSurfaceView.class.getSimpleName();
    RenderController renderHelper = new RenderController();
    private boolean pendingInit = true;
    private boolean drawPending = false;
    private String renderNotifyId = "";
    private View.OnTouchListener touchListener;

    public RenderSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        // Requests 8-bit red, green and blue with no alpha, depth or stencil bits. The context is
        // kept across pause, and RENDERMODE_WHEN_DIRTY means onDrawFrame runs only after
        // requestRender.
        setEGLConfigChooser(8, 8, 8, 0, 0, 0);
        setPreserveEGLContextOnPause(true);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public final void setRenderId(String renderId) {
        renderNotifyId = renderId;
        renderHelper.setRenderId(renderNotifyId);
        TXRtmpApi.addRenderNotify(renderNotifyId, this);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        TXLog.i(logTag, "onSurfaceCreated");
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        renderHelper.onSurfaceCreated();
        // Registration is repeated here and in onSurfaceChanged, so a view that was unregistered
        // on detach is registered again when its surface returns.
        TXRtmpApi.addRenderNotify(renderNotifyId, this);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        TXLog.i(logTag, "onSurfaceChanged, width=" + width + ", height=" + height);
        GLES20.glViewport(0, 0, width, height);//重新设置Opengl的绘图区域
        TXRtmpApi.addRenderNotify(renderNotifyId, this);
        // 保证OpenGL初始化指令只执行一次
        if (pendingInit) {
            renderHelper.initRender();
            pendingInit = false;
        }
        renderHelper.onSurfaceChanged(width, height);
        // Runs on the GL thread, so only the render thread gets display priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // drawPending is true only when requestFrameDraw asked for this frame, while frames
        // triggered by onRenderNotify pass false; it is cleared after every draw.
        renderHelper.drawFrame(drawPending);
        drawPending = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        TXLog.i(logTag, "surfaceDestroyed");
        super.surfaceDestroyed(holder);
    }

    @Override
    protected void onDetachedFromWindow() {
        TXLog.i(logTag, "onDetachedFromWindow");
        TXRtmpApi.delRenderNotify(renderNotifyId);
        // Marks init as pending again and queues a GLInitEvent, so the controller is initialised
        // again on the next onSurfaceChanged after reattachment.
        setPendingInit(true);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onRenderNotify(int width, int height, int rotate) {
        renderHelper.updateFrame(width, height, rotate);
        requestRender();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            // The listener's return value is ignored, and the event always reaches the default
            // handling as well.
            touchListener.onTouch(this, event);
        }
        return super.onTouchEvent(event);
    }

    public final void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public final void setFilterEnabled(boolean enabled) {
        renderHelper.setFilterEnabled(enabled);
    }

    public final void setFilterIndex(int filterIdx) {
        renderHelper.setFilterIndex(filterIdx);
    }

    public final void setFilterLevel(int filterLevel) {
        renderHelper.setFilterLevel(filterLevel);
    }

    public final void setPendingInit(boolean pendingInit) {
        this.pendingInit = pendingInit;
        if (this.pendingInit) {
            queueEvent(new GLInitEvent(this));
        }
    }

    public final void requestFrameDraw() {
        drawPending = true;
        requestRender();
    }
}
