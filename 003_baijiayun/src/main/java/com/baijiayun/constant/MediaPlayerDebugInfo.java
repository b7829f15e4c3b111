/*
 * A one-time snapshot of an IjkMediaPlayer's decoder, frame rate, cache, speed and bit-rate
 * figures, taken when the object is built. The fields are not refreshed later. The no-argument
 * constructor leaves every field at its default.
 */
package com.baijiayun.constant;

import android.text.TextUtils;

import tv.danmaku.ijk.media.bjplayer.IjkMediaPlayer;

/**
 * desc   : 视频播放信息调试类
 */

public class MediaPlayerDebugInfo {
    /**
     * 视频解码器
     */
    public String vdec;
    /**
     * 视频输出帧率
     */
    public float fpsOutput;
    /**
     * 视频解码帧率
     */
    public float fpsDecode;
    /**
     * 视频码率
     */
    public long bitRate;
    /**
     * 视频缓存时长
     */
    public long videoCachedDuration;
    /**
     * 音频缓存时长
     */
    public long audioCachedDuration;
    /**
     * 视频缓存大小
     */
    public long videoCachedBytes;
    /**
     * 音频缓存大小
     */
    public long audioCachedBytes;
    /**
     * TCP网络速度
     */
    public long tcpSpeed;
    /**
     * seek加载时长
     */
    public long seekLoadDuration;
    /**
     * 视频文件格式（数据源地址的扩展名）
     */
    public String videoFormat;


    public MediaPlayerDebugInfo() {

    }

    /**
     * With a null player, every field keeps its default: null strings and zero numbers.
     */
    public MediaPlayerDebugInfo(IjkMediaPlayer player) {
        if (player != null) {
            int vdecInt = player.getVideoDecoder();
            // 1: avcodec 软解, 2: MediaCodec 硬解
            if (vdecInt == 1) {
                vdec = "avcodec";
            } else if (vdecInt == 2) {
                vdec = "MediaCodec";
            } else {
                vdec = "";
            }
            fpsOutput = player.getVideoOutputFramesPerSecond();
            fpsDecode = player.getVideoDecodeFramesPerSecond();
            videoCachedDuration = player.getVideoCachedDuration();
            audioCachedDuration = player.getAudioCachedDuration();
            videoCachedBytes = player.getVideoCachedBytes();
            audioCachedBytes = player.getAudioCachedBytes();
            tcpSpeed = player.getTcpSpeed();
            bitRate = player.getBitRate();
            seekLoadDuration = player.getSeekLoadDuration();
            String source = player.getDataSource();
            // A null or empty data source leaves videoFormat null.
            if (!TextUtils.isEmpty(source)) {
                int end = source.indexOf("?");
                if (end < 0) {
                    end = source.length();
                }
                int start = source.lastIndexOf(".", end);
                videoFormat = source.substring(start + 1, end);
            }
        }
    }

}
