/*
 * Image view that pins a watermark image to one corner of the video area. The caller sets the
 * watermark, the size and the MeasureHelper limits, then calls updateLayout. That call measures
 * the video inside the area with AT_MOST specs, loads the bitmap through Glide once and caches it,
 * and then placeWatermark sizes the view and sets corner margins and gravity through FrameLayout
 * params.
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

public class WaterMarkView extends AppCompatImageView {
  public VideoItem.WaterMark watermark;
  public int height;
  public int width;
  public MeasureHelper layoutHelper = new MeasureHelper();
  public FrameLayout.LayoutParams layoutParams;
  public int measuredWidth;
  public int measuredHeight;
  public Bitmap bitmap;

  public WaterMarkView(Context context) {
    super(context);
  }

  public void setWaterMark(VideoItem.WaterMark watermark) {
    this.watermark = watermark;
  }

  /**
   * 设置最大限制宽高
   */
  public void setMaxSize(int maxWidth, int maxHeight) {
    layoutHelper.setMaxSize(maxWidth, maxHeight);
  }

  /**
   * 设置最小限制宽高
   */
  public void setMinSize(int minWidth, int minHeight) {
    layoutHelper.setMinSize(minWidth, minHeight);
  }

  /**
   * 设置视频布局的宽高比
   */
  public void setAspectRatio(AspectRatio aspectRatio) {
    layoutHelper.setAspectRatio(aspectRatio);
  }

  /**
   * 设置视频布局大小
   */
  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Requires setWaterMark first, since watermark.url and watermark.pos are read without a null
   * check.
   */
  public void updateLayout() {
    // 执行布局算法
    layoutHelper.doMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    measuredWidth = layoutHelper.getMeasureWidth();
    measuredHeight = layoutHelper.getMeasureHeight();
    // Once a bitmap is cached, later calls only re-place it; a changed watermark URL is not
    // reloaded.
    if (bitmap == null) {
      // 加载水印图片后再放置
      SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
          bitmap = resource;
          // Runs whenever Glide delivers, using the width and height fields current at that
          // moment.
          placeWatermark();
        }
      };
      Glide.with(WaterMarkView.this)
          .asBitmap()
          .load(watermark.url)
          .into(target);
    } else {
      placeWatermark();
    }
  }

  public final void placeWatermark() {
    // Caps the image at one twentieth of the area; for a 1280-wide area that is 64. The result is
    // then passed through UtilsKt.getDp.
    int bmpWidth = Math.min(bitmap.getWidth(), width / 20);
    int bmpHeight = Math.min(bitmap.getHeight(), height / 20);
    if (layoutParams == null) {
      layoutParams = new FrameLayout.LayoutParams(UtilsKt.getDp(bmpWidth), UtilsKt.getDp(bmpHeight));
    } else {
      layoutParams.width = UtilsKt.getDp(bmpWidth);
      layoutParams.height = UtilsKt.getDp(bmpHeight);
    }
    int ml, mt;
    // When the video is smaller than the area, the offset is half the letterbox gap plus 1/32 of
    // the area: width 1280 with measured 960 gives 160 + 40 = 200. Otherwise it is just 1/32.
    if (measuredHeight > 0 && measuredWidth > 0) {
      ml = (width - measuredWidth) / 2 + width / 32;
      mt = (height - measuredHeight) / 2 + height / 32;
    } else {
      ml = width / 32;
      mt = height / 32;
    }
    switch (watermark.pos) {
      case LEFT_TOP:
        layoutParams.setMargins(ml, mt, 0, 0);
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        break;
      case RIGHT_TOP:
        layoutParams.setMargins(0, mt, ml, 0);
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        break;
      case LEFT_BOTTOM:
        layoutParams.setMargins(ml, 0, 0, mt);
        layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        break;
      case RIGHT_BOTTOM:
        layoutParams.setMargins(0, 0, ml, mt);
        layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        break;
      // For any other position, the method returns before setting the bitmap or layout params, so
      // nothing is shown.
      default:
        return;
    }

    setImageBitmap(bitmap);
    setLayoutParams(layoutParams);
    // Re-applies the same params once more after the current main-thread message is processed.
    post(() -> setLayoutParams(layoutParams));
  }

}
