/*
 * Measures itself through MeasureHelper and turns the TextureView's SurfaceTexture events into
 * IRenderCallback calls, passing a Holder whose bindPlayer calls player.setSurface. It owns one
 * Surface at a time, created when the texture becomes available and released when the texture is
 * destroyed or on release. Unlike the SurfaceView render, the video size here affects only
 * measuring and does not fix a buffer size.
 */
package com.baijiayun.videoplayer.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.baijiayun.videoplayer.MeasureHelper;
import com.baijiayun.videoplayer.player.IPlayer;

/**
 * TextureView render; the player draws into a Surface made from the view's SurfaceTexture.
 */
public class RenderTextureView extends TextureView implements IRender, TextureView.SurfaceTextureListener {
    private final MeasureHelper measureHelper = new MeasureHelper();
    private IRenderCallback renderCallback;
    /**
     * Created from the current SurfaceTexture. It is null before the texture is available and
     * after it is destroyed or released.
     */
    private Surface surface;

    public RenderTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public void setRenderCallback(IRenderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }

    @Override
    public void updateVideoSize(int videoWidth, int videoHeight) {
        measureHelper.setVideoSize(videoWidth, videoHeight);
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
        renderCallback = null;
        // Unregistering the listener stops later texture events from creating a new Surface, and
        // then the current one is released.
        setSurfaceTextureListener(null);
        releaseSurface();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.getMeasureWidth(), measureHelper.getMeasureHeight());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Releases any Surface left over from an earlier texture before wrapping the new one, so
        // only one Surface is held at a time.
        releaseSurface();
        surface = new Surface(surfaceTexture);
        if (renderCallback != null) {
            renderCallback.onSurfaceCreated(new Holder(surface), width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (renderCallback != null) {
            // 0 stands in for the format, which this listener does not supply.
            renderCallback.onSurfaceChanged(new Holder(surface), 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The callback hears of the destroy while the Surface is still valid, so the player can be
        // unbound before the Surface is released. Returning true lets the TextureView release the
        // SurfaceTexture itself.
        if (renderCallback != null) {
            renderCallback.onSurfaceDestroy(new Holder(surface));
        }
        releaseSurface();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private static final class Holder implements IRenderHolder {
        private final Surface surface;

        Holder(Surface surface) {
            this.surface = surface;
        }

        @Override
        public void bindPlayer(IPlayer player) {
            if (player != null && surface != null) {
                player.setSurface(surface);
            }
        }
    }
}
