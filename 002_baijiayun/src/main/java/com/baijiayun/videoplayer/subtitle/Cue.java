package com.baijiayun.videoplayer.subtitle;

/**
 * One subtitle cue: its text and its display interval in microseconds.
 */
public class Cue {
    public String text;
    public final long startTimeUs;
    public final long endTimeUs;
    /**
     * Set once a second track's text has been appended to text.
     */
    public boolean hasConcat;

    public Cue(String text, long startTimeUs, long endTimeUs) {
        this.text = text;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }
}
