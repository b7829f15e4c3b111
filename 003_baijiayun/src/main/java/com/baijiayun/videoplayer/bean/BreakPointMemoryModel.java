package com.baijiayun.videoplayer.bean;

public class BreakPointMemoryModel {
    public long videoId;
    public int pos;
    public int duration;

    public BreakPointMemoryModel(long videoId, int pos, int duration) {
        this.videoId = videoId;
        this.pos = pos;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "BreakPointMemoryModel{" +
                "videoId=" + videoId +
                ", pos=" + pos +
                ", duration=" + duration +
                '}';
    }

    /**
     * Equality uses videoId only, so pos and duration are ignored. It also matches a boxed Long
     * with the same id, but a list searched with a Long calls Long.equals and misses: search with
     * a model that holds the id.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Long) {
            return videoId == (Long) obj;
        }
        if (obj instanceof BreakPointMemoryModel) {
            return this.videoId == ((BreakPointMemoryModel) obj).videoId;
        }
        return false;
    }
}
