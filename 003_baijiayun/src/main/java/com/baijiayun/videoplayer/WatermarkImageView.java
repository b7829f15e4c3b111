/*
 * Shows a watermark bitmap in one corner of the player, sized and inset relative to the container
 * and to the video fitted inside it. The setters feed a MeasureHelper and store the container
 * size; update() measures the fitted video, loads the bitmap through Glide on first use and then
 * calls layoutWatermark, which sets size, margins and gravity and applies the layout params.
 * setWaterMark and setViewSize must come before update, since the load reads waterMark.url and the
 * layout divides the view size.
 */
package com.baijiayun.videoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.glide.Glide;
import com.baijiayun.glide.request.target.SimpleTarget;
import com.baijiayun.glide.request.transition.Transition;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.render.AspectRatio;

public class WatermarkImageView extends AppCompatImageView {

    public VideoItem.WaterMark waterMark;

    /**
     * Container size in pixels, the basis for the size caps and margins.
     */
    public int viewWidth, viewHeight;
    public FrameLayout.LayoutParams layoutParams;
    /**
     * Collects player, video, aspect and ratio settings; update() asks it for the fitted video
     * size.
     */
    public MeasureHelper sizer = new MeasureHelper();
    /**
     * Measured size of the video inside the container, 0 when unknown.
     */
    public int videoWidth, videoHeight;
    /**
     * Loaded once and reused by later updates.
     */
    public Bitmap bitmap;

    public WatermarkImageView(Context context) {
        super(context);
    }

    public void setWaterMark(VideoItem.WaterMark waterMark) {
        this.waterMark = waterMark;
    }

    public void setPlayerSize(int width, int height) {
        sizer.setMaxSize(width, height);
    }

    public void setVideoSize(int width, int height) {
        sizer.setVideoSize(width, height);
    }

    public void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        sizer.setVideoSampleAspectRatio(sarNum, sarDen);
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        sizer.setAspectRatio(aspectRatio);
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void update() {
        // AT_MOST specs limit the measured video to the container size.
        sizer.doMeasure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.AT_MOST));
        videoWidth = sizer.getMeasureWidth();
        videoHeight = sizer.getMeasureHeight();
        // The first call loads asynchronously and lays out in the callback; later calls lay out at
        // once with the cached bitmap.
        if (bitmap == null) {
            SimpleTarget simpleTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    bitmap = resource;
                    layoutWatermark();
                }
            };
            Glide.with(this).asBitmap().load(waterMark.url)
                    .into(simpleTarget);

        } else {
            layoutWatermark();
        }
    }

    /**
     * Needs bitmap and waterMark set; called only after the bitmap exists.
     */
    public final void layoutWatermark() {
        //最大宽度不超过总量1/20, 高度不超过总量的1/20
        int width = Math.min(UtilsKt.getDp(bitmap.getWidth()), viewWidth / 20);
        int height = Math.min(UtilsKt.getDp(bitmap.getHeight()), viewHeight / 20);

        // Reuses one params object so repeated updates only change its fields.
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(width, height);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }

        int horizontalMargin;
        int verticalMargin;
        if (videoHeight > 0 && videoWidth > 0) {
            //水印距离整体屏幕的margin为视频到屏幕的距离加上总量的1/32 即：
            // margin = ( 总宽度-视频宽度)/2 + 总宽度/32
            horizontalMargin = viewWidth / 32 + (viewWidth - videoWidth) / 2;
            // Example: container 1920 wide with video 1440 gives 1920/32 + (1920 - 1440)/2 = 60 +
            // 240 = 300, placing the mark inside the video area.
            verticalMargin = viewHeight / 32 + (viewHeight - videoHeight) / 2;
    } else {
            //整个水印距离左边，或右边，顶部，底部为 总量/32
            horizontalMargin = viewWidth / 32;
            // With no video size yet, margins are measured from the container edge alone.
            verticalMargin = viewHeight / 32;
        }

        // The position picks which two margins apply and the matching corner gravity.
        switch (waterMark.pos) {
            case LEFT_TOP:
                layoutParams.setMargins(horizontalMargin, verticalMargin, 0, 0);
                layoutParams.gravity = Gravity.START | Gravity.TOP;
                break;
            case RIGHT_TOP:
                layoutParams.setMargins(0, verticalMargin, horizontalMargin, 0);
                layoutParams.gravity = Gravity.END | Gravity.TOP;
                break;
            case RIGHT_BOTTOM:
                layoutParams.setMargins(0, 0, horizontalMargin, verticalMargin);
                layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
                break;
            case LEFT_BOTTOM:
                layoutParams.setMargins(horizontalMargin, 0, 0, verticalMargin);
                layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
                break;
            // An unlisted position returns before the bitmap is set, so nothing is shown.
            default:
                return;
        }

        // The image is set and the params applied now, then applied once more in a posted
        // runnable.
        setImageBitmap(bitmap);
        setLayoutParams(layoutParams);
        post(() -> setLayoutParams(layoutParams));
    }
}
