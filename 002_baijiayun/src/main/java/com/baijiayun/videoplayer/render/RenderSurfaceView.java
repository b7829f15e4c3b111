/*
 * Measures itself through MeasureHelper and forwards the SurfaceHolder lifecycle to an
 * IRenderCallback. It wraps the holder in a Holder whose bindPlayer calls player.setDisplay. The
 * setters for video size, sample aspect ratio and aspect mode feed MeasureHelper and request a
 * layout, so onMeasure recomputes the size. After release, the holder callback is removed and no
 * more surface events reach the callback.
 */
package com.baijiayun.videoplayer.render;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.baijiayun.videoplayer.MeasureHelper;
import com.baijiayun.videoplayer.player.IPlayer;

/**
 * SurfaceView render; the player draws through the SurfaceHolder.
 */
public class RenderSurfaceView extends SurfaceView implements IRender, SurfaceHolder.Callback {
    private final MeasureHelper measureHelper = new MeasureHelper();
    private IRenderCallback renderCallback;

    public RenderSurfaceView(Context context) {
        super(context);
        // Registers at construction, before any surface exists, so surfaceCreated reaches this
        // view. A callback set later through setRenderCallback hears only the events that come
        // after it is set.
        getHolder().addCallback(this);
    }

    @Override
    public void setRenderCallback(IRenderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }

    @Override
    public void updateVideoSize(int videoWidth, int videoHeight) {
        measureHelper.setVideoSize(videoWidth, videoHeight);
        // setFixedSize makes the surface buffer match the video's pixels, and the buffer is scaled
        // to the measured view. A zero dimension leaves the buffer size unchanged.
        if (videoWidth > 0 && videoHeight > 0) {
            getHolder().setFixedSize(videoWidth, videoHeight);
        }
        requestLayout();
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        measureHelper.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        requestLayout();
    }

    @Override
    public void updateAspectRatio(AspectRatio aspectRatio) {
        measureHelper.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    public View getRenderView() {
        return this;
    }

    @Override
    public void release() {
        getHolder().removeCallback(this);
        renderCallback = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.getMeasureWidth(), measureHelper.getMeasureHeight());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (renderCallback != null) {
            // Passes the view's size here, not the surface's.
            renderCallback.onSurfaceCreated(new Holder(holder), getWidth(), getHeight());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (renderCallback != null) {
            renderCallback.onSurfaceChanged(new Holder(holder), format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderCallback != null) {
            renderCallback.onSurfaceDestroy(new Holder(holder));
        }
    }

    /**
     * A new Holder wraps the same SurfaceHolder on each event. If the player or the holder is
     * null, bindPlayer does nothing.
     */
    private static final class Holder implements IRenderHolder {
        private final SurfaceHolder surfaceHolder;

        Holder(SurfaceHolder surfaceHolder) {
            this.surfaceHolder = surfaceHolder;
        }

        @Override
        public void bindPlayer(IPlayer player) {
            if (player != null && surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
        }
    }
}
