/*
 * Hosts a video render view centred in this FrameLayout, with an optional watermark image stacked
 * above it. The constructor reads the aspect ratio and render type from XML attributes.
 * setVideoPlayer then stores the player and builds the render, so it must come before
 * setRenderType or reset, which call into the player. Video size and sample aspect ratio from
 * onVideoSizeChange are cached in fields, so a render or watermark created later starts from the
 * same values. The render callback binds the player once a surface exists and forwards size
 * changes to the listener.
 */
package com.baijiayun.videoplayer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.baijiayun.videoplayer.WatermarkImageView;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.core.R;
import com.baijiayun.videoplayer.listeners.OnVideoSizeChangedListener;
import com.baijiayun.videoplayer.player.IPlayer;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.render.IRender;
import com.baijiayun.videoplayer.render.RenderSurfaceView;
import com.baijiayun.videoplayer.render.RenderTextureView;

public class BJYPlayerView extends FrameLayout {

    private static final String TAG = "BJYPlayerView";
    /**
     * video aspect ratio
     */
    private int mAspectRatio = AspectRatio.AspectRatio_FIT_PARENT.ordinal();
    /**
     * 外部传入的IPlayer
     */
    private IPlayer internalPlayer;
    /**
     * 当前渲染的holder
     */
    private IRender.IRenderHolder mRenderHolder;
    /**
     * 视频渲染
     */
    private IRender mRender;
    /**
     * 渲染类型，0 为 TextureView，1 为 SurfaceView
     */
    private int mRenderType = 1;
    /**
     * 水印
     */
    private WatermarkImageView watermarkView;
    /**
     * 视频宽高
     */
    private int mVideoWidth, mVideoHeight;
    /**
     * 视频像素比
     */
    private int mVideoSarNum, mVideoSarDen;
    /**
     * 视频尺寸变化回调
     */
    private OnVideoSizeChangedListener videoSizeChangedListener;

    public BJYPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public BJYPlayerView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BJYPlayerView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.BJVideoView, 0, 0);

        // Each attribute only replaces its field default when it is actually present in the XML.
        if (a.hasValue(R.styleable.BJVideoView_bjy_aspect_ratio)) {
            mAspectRatio = a.getInt(R.styleable.BJVideoView_bjy_aspect_ratio, AspectRatio.AspectRatio_FIT_PARENT.ordinal());
        }

        if (a.hasValue(R.styleable.BJVideoView_bjy_render_type)) {
            mRenderType = a.getInt(R.styleable.BJVideoView_bjy_render_type, 1);
        }
        a.recycle();
    }

    /**
     * 初始化参数
     */
    private void init() {
        // On the first call mRender is null, so the render is built even though the type is
        // unchanged; later calls with a render in place return early and keep it.
        setRenderType(mRenderType);
        setAspectRatio(AspectRatio.values()[mAspectRatio]);
        setBackgroundColor(Color.BLACK);
    }




    /**
     * 渲染器回调
     */
    private IRender.IRenderCallback mRenderCallback = new IRender.IRenderCallback() {
        /**
         * 创建
         */
        @Override
        public void onSurfaceCreated(IRender.IRenderHolder holder, int width, int height) {
            // The holder is kept so bindRender can rebind the same player to this surface later.
            mRenderHolder = holder;
            bindRenderHolder(mRenderHolder);
            if (videoSizeChangedListener != null) {
                videoSizeChangedListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onSurfaceChanged(IRender.IRenderHolder holder, int format, int width, int height) {
            // Uses this view's own size rather than the surface size, together with the cached
            // video size, to place the watermark.
            if (watermarkView != null) {
                watermarkView.setViewSize(getWidth(), getHeight());
                watermarkView.setVideoSize(mVideoWidth, mVideoHeight);
                watermarkView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
                watermarkView.update();
            }

            if (videoSizeChangedListener != null) {
                videoSizeChangedListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onSurfaceDestroy(IRender.IRenderHolder holder) {
            // Clearing the holder makes bindRender a no-op until a new surface is created.
            mRenderHolder = null;
        }
    };

    public void setVideoPlayer(IPlayer player) {
        this.internalPlayer = player;
        init();
    }

    /**
     * 设置RenderType
     */
    public void setRenderType(int renderType) {
        setRenderType(renderType, false);
    }

    /**
     * set render type
     */
    public void setRenderType(int renderType, boolean force) {
        boolean needRebind = mRenderType != renderType;
        // Skips the rebuild when the type matches, a render exists and the rebuild is not forced;
        // for example setRenderType(1) with type 1 already built returns here, while
        // setRenderType(1, true) rebuilds it.
        if (!needRebind && mRender != null && !force) {
            return;
        }
        //先释放掉老的render
        releaseRender();

        mRenderType = renderType;
        // Only 0 (texture) and 1 (surface) create a render.
        switch (renderType) {
            case 0:
                mRender = new RenderTextureView(getContext());
                break;
            case 1:
                mRender = new RenderSurfaceView(getContext());
                break;
            default:
                break;
        }
        mRenderHolder = null;
        // The player is detached from its old surface here; it is attached again when the new
        // render calls onSurfaceCreated.
        internalPlayer.setSurface(null);
        mRender.setRenderCallback(mRenderCallback);
        // Replays the cached video size, sample ratio and aspect ratio so the new render matches
        // the old one.
        mRender.updateVideoSize(mVideoWidth, mVideoHeight);
        mRender.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
        mRender.updateAspectRatio(AspectRatio.values()[mAspectRatio]);
        // All children are removed and re-added in order, so the watermark, added last, is drawn
        // above the render view.
        removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        View renderView = mRender.getRenderView();
        addView(renderView, layoutParams);
        if (watermarkView != null) {
            watermarkView.setVideoSize(mVideoWidth, mVideoHeight);
            watermarkView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
            // The watermark gets the same ratio as the render.
            watermarkView.setAspectRatio(AspectRatio.values()[mAspectRatio]);
            watermarkView.update();
            addView(watermarkView);
        }
    }

    /**
     * 释放render
     */
    private void releaseRender() {
        if (mRender != null) {
            mRender.release();
            mRender = null;
        }
    }

    /**
     * 重置
     */
    public void reset() {
        internalPlayer.reset();
        // Forcing a rebuild of the same render type gives the reset player a new surface.
        setRenderType(mRenderType, true);
    }

    /**
     * 比例
     */
    public void setAspectRatio(AspectRatio aspectRatio) {
        // Stored even without a render, so the next setRenderType applies it.
        mAspectRatio = aspectRatio.ordinal();
        if (mRender != null) {
            mRender.updateAspectRatio(aspectRatio);
        }

        if (watermarkView != null) {
            watermarkView.setAspectRatio(aspectRatio);
        }
    }

    /**
     * 绑定render
     */
    public void bindRender() {
        // Does nothing if no surface has been created yet.
        bindRenderHolder(mRenderHolder);
    }

    /**
     * 绑定render
     */
    private void bindRenderHolder(IRender.IRenderHolder renderHolder) {
        if (renderHolder != null) {
            renderHolder.bindPlayer(internalPlayer);
        }
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * 视频尺寸变化
     */
    public void onVideoSizeChange(int videoWidth, int videoHeight, int sarNum, int sarDen) {
        // Cached first so that a render or watermark created after this call receives the current
        // values.
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mVideoSarNum = sarNum;
        mVideoSarDen = sarDen;

        if (mRender != null) {
            mRender.updateVideoSize(videoWidth, videoHeight);
            mRender.setVideoSampleAspectRatio(sarNum, sarDen);
        }

        if (watermarkView != null) {
            watermarkView.setVideoSize(videoWidth, videoHeight);
            watermarkView.setVideoSampleAspectRatio(sarNum, sarDen);
            watermarkView.update();
        }
    }

    public void showWaterMark(VideoItem.WaterMark waterMark) {
        // 如果水印为空则移除原水印
        boolean shouldHideWaterMark = waterMark == null
                || TextUtils.isEmpty(waterMark.url)
                || waterMark.pos == null;

        // A watermark with no URL or no position counts as removal, the same as passing null.
        if (shouldHideWaterMark) {
            if (watermarkView != null) {
                // 此处由于传入空水印实际是为删除 watermarkView
                // 为避免误删非此View中的 watermarkView 当此View与watermarkView的父级级相同时，先移除此view中的 watermarkView
                if (this == watermarkView.getParent()) {
                    removeView(watermarkView);
                }
                watermarkView = null;
            }
            return;
        }

        if (watermarkView == null) {
            watermarkView = new WatermarkImageView(getContext());
        } else {
            // An existing watermark is detached and re-added below so it ends up as the last,
            // topmost child.
            removeView(watermarkView);
        }

        watermarkView.setWaterMark(waterMark);
        // getWidth and getHeight are zero before layout; onSurfaceChanged later passes the real
        // view size.
        watermarkView.setViewSize(getWidth(), getHeight());
        watermarkView.setVideoSize(mVideoWidth, mVideoHeight);
        watermarkView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
        watermarkView.update();
        addView(watermarkView);
    }

    /**
     * 视频尺寸监听
     */
    public void setOnVideoSizeListener(OnVideoSizeChangedListener listener) {
        // The listener is called with the surface width and height on creation and change, not
        // with the video size.
        videoSizeChangedListener = listener;
    }
}
