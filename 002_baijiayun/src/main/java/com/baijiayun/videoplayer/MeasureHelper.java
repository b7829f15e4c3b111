/*
 * Each doMeasure call recomputes measureWidth and measureHeight from the current setter values,
 * and the two getters then read them. The renders call it from onMeasure after the video size,
 * sample ratio or mode changes. The video ratio is width over height, scaled by sarNum/sarDen when
 * both are positive. With no video size the ratio is 0, and the ratio-based modes then keep the
 * box size.
 */
package com.baijiayun.videoplayer;

import android.view.View;

import com.baijiayun.videoplayer.render.AspectRatio;

/**
 * Works out the size of the displayed video inside a box: from the box (measure specs), the
 * video size and sample aspect ratio, and the AspectRatio mode. A max size caps the box, a min
 * size is a floor for the result; 0 means no limit.
 */
public class MeasureHelper {
    private int videoWidth, videoHeight;
    private int sarNum, sarDen;
    private int maxWidth, maxHeight, minWidth, minHeight;
    private AspectRatio aspectRatio = AspectRatio.AspectRatio_FIT_PARENT;
    private int measureWidth, measureHeight;

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        this.sarNum = sarNum;
        this.sarDen = sarDen;
    }

    public void setMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void setMinSize(int minWidth, int minHeight) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        if (aspectRatio != null) {
            this.aspectRatio = aspectRatio;
        }
    }

    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size part of each spec is read and the spec mode is ignored, so the box is the
        // spec size capped by any positive max.
        int boxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int boxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        if (maxWidth > 0) {
            boxWidth = Math.min(boxWidth, maxWidth);
        }
        if (maxHeight > 0) {
            boxHeight = Math.min(boxHeight, maxHeight);
        }
        double videoRatio = 0;
        if (videoWidth > 0 && videoHeight > 0) {
            videoRatio = (double) videoWidth / videoHeight;
            // Example: a 720x576 video with SAR 16:15 gives 1.25 * 16/15 = 1.333.
            if (sarNum > 0 && sarDen > 0) {
                videoRatio = videoRatio * sarNum / sarDen;
            }
        }
        int width = boxWidth;
        int height = boxHeight;
        switch (aspectRatio) {
            case AspectRatio_16_9:
                // Example: a 1080x1920 box gives min(1080, round(1920*16/9) = 3413) = 1080, and
                // the height is round(607.5) = 608.
                width = fitWidth(boxWidth, boxHeight, 16.0 / 9.0);
                height = (int) Math.round(width * 9.0 / 16.0);
                break;
            case AspectRatio_4_3:
                width = fitWidth(boxWidth, boxHeight, 4.0 / 3.0);
                height = (int) Math.round(width * 3.0 / 4.0);
                break;
            case AspectRatio_FIT_PARENT:
                if (videoRatio > 0) {
                    width = fitWidth(boxWidth, boxHeight, videoRatio);
                    height = (int) Math.round(width / videoRatio);
                }
                break;
            case AspectRatio_FILL_PARENT:
                if (videoRatio > 0 && boxHeight > 0) {
                    // Crops instead of letterboxing. A video wider than the box keeps the box
                    // height and widens, otherwise it keeps the box width and grows taller.
                    // Example: 16:9 in a 1000x1000 box gives 1778x1000.
                    if (videoRatio > (double) boxWidth / boxHeight) {
                        width = (int) Math.round(boxHeight * videoRatio);
                    } else {
                        height = (int) Math.round(boxWidth / videoRatio);
                    }
                }
                break;
            case AspectRatio_ORIGIN:
                if (videoRatio > 0) {
                    // Keeps the video's pixel height and ignores the box, so the result can exceed
                    // the box.
                    width = (int) Math.round(videoHeight * videoRatio);
                    height = videoHeight;
                }
                break;
            case AspectRatio_MATCH_PARENT:
            default:
                break;
        }
        // The min floor is applied after the max cap, so a min larger than the max wins.
        measureWidth = Math.max(width, minWidth);
        measureHeight = Math.max(height, minHeight);
    }

    /**
     * The widest width of a box of the given ratio that fits into boxWidth x boxHeight.
     */
    private static int fitWidth(int boxWidth, int boxHeight, double ratio) {
        // When the box is too short, its height bounds the width: 1920x1080 at 4:3 gives min(1920,
        // 1440) = 1440.
        return (int) Math.min(boxWidth, Math.round(boxHeight * ratio));
    }

    public int getMeasureWidth() {
        return measureWidth;
    }

    public int getMeasureHeight() {
        return measureHeight;
    }
}
