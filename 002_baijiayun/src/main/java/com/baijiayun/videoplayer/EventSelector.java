package com.baijiayun.videoplayer;

/**
 * Selector base whose forward-slice cursor is named sliceIndex.
 */
public abstract class EventSelector extends SignalFilterBase {
    public int sliceIndex;
}
