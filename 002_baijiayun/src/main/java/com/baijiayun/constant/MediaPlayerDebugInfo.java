/*
 * Takes a one-time snapshot of playback statistics from the IjkMediaPlayer behind an IPlayer:
 * decoder kind, output and decode frame rates, cached audio and video bytes and durations, TCP
 * speed, bit rate, seek load time and the media format.
 */
package com.baijiayun.constant;

import android.text.TextUtils;

import com.baijiayun.videoplayer.player.IPlayer;

import tv.danmaku.ijk.media.bjplayer.IjkMediaPlayer;

public class MediaPlayerDebugInfo {

    public long tcpSpeed;
    public long audioCachedBytes;
    public long audioCachedDuration;
    public long videoCachedBytes;
    public long videoCachedDuration;
    public float fpsOutput;
    public float fpsDecode;
    public String vdec;
    public String videoFormat;
    public long bitRate;
    public long seekLoadDuration;


    /**
     * Leaves every field at zero or null, the same result the other constructor gives when the
     * player has no media player.
     */
    public MediaPlayerDebugInfo() {
    }

    public MediaPlayerDebugInfo(IPlayer player) {
        IjkMediaPlayer mediaPlayer = player.getMediaPlayer();
        if (mediaPlayer == null)
            return;
        int videoDecoder = mediaPlayer.getVideoDecoder();
        // 1: avcodec 软解, 2: MediaCodec 硬解
        if (videoDecoder == 1) {
            vdec = "avcodec";
        } else if (videoDecoder == 2) {
            vdec = "MediaCodec";
        } else {
            vdec = "";
        }
        fpsOutput = mediaPlayer.getVideoOutputFramesPerSecond();
        fpsDecode = mediaPlayer.getVideoDecodeFramesPerSecond();
        videoCachedDuration = mediaPlayer.getVideoCachedDuration();
        audioCachedDuration = mediaPlayer.getAudioCachedDuration();
        videoCachedBytes = mediaPlayer.getVideoCachedBytes();
        audioCachedBytes = mediaPlayer.getAudioCachedBytes();
        tcpSpeed = mediaPlayer.getTcpSpeed();
        bitRate = mediaPlayer.getBitRate();
        seekLoadDuration = mediaPlayer.getSeekLoadDuration();
        // The format is read as the text after the last dot in the path, ignoring any query string
        // after the first "?".
        String dataSource = mediaPlayer.getDataSource();
        if (!TextUtils.isEmpty(dataSource)) {
            int indexOfSuffixStart = dataSource.lastIndexOf(".");
            int indexOfSuffixEnd = dataSource.indexOf("?");
            if (indexOfSuffixEnd < 0) {
                indexOfSuffixEnd = dataSource.length();
            }
            // 查询参数中的 "." 不属于文件后缀
            if (indexOfSuffixStart > indexOfSuffixEnd) {
                indexOfSuffixStart = dataSource.lastIndexOf(".", indexOfSuffixEnd);
            }
            videoFormat = dataSource.substring(indexOfSuffixStart + 1, indexOfSuffixEnd);
        }
    }
}
