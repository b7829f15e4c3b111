/*
 * Picks the play_media signals that fall in a playback time window and returns at most the latest
 * one, so only the final play state in that window is shown. It works on the inherited signals
 * list and lastIndex cursor: a seek looks up both bounds afresh and resets the cursor, while
 * normal progress passes the cursor to the lookup and stores the end index for the next call.
 * After selection a default not-playing message is put at the front of any non-empty list.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.playback.util.PBJsonUtils;

import java.util.List;

/**
 * 播放状态的过滤器，按照时间最后的一条信息进行显示，需要默认添加一条被播放的状态
 */
public class PlayMediaFilter extends SignalFilter {
    @Override
    public String getSignalKey() {
        return "play_media";
    }

    @Override
    public List<? extends SignalMessage> slice(int fromTime, int toTime, boolean seek) {
        int start;
        int end;
        // A seek looks up both bounds without the cursor and sets lastIndex back to 0; otherwise
        // both lookups get lastIndex and the end index becomes the next call's cursor.
        if (seek) {
            start = SignalListUtils.indexOfFirst(signals, fromTime, false);
            end = SignalListUtils.indexOfFirst(signals, toTime, false);
            lastIndex = 0;
        } else {
            start = SignalListUtils.indexInRange(signals, lastIndex, fromTime, false);
            end = SignalListUtils.indexInRange(signals, lastIndex, toTime, false);
            lastIndex = end;
        }
        List<? extends SignalMessage> ftlist = SignalListUtils.subList(signals, start, end);
        // Trims to the last element, e.g. three matches become subList(2, 3); an empty slice is
        // returned as is.
        if (ftlist.size() > 0) {
            ftlist = ftlist.subList(ftlist.size() - 1, ftlist.size());
        }
        return ftlist;
    }

    @Override
    public void onSelectionEnd() {
        // Only a non-empty list gets the default message, put at index 0 with timestamp 0 and
        // offset -1 so it sorts before every real signal and the starting state reads as not
        // playing.
        if (signals.size() > 0) {
            signals.add(0,  new SignalMessage(PBJsonUtils.toJsonObject("{\n" +
                    "agent_id: 0,\n" +
                    "agent_policy: 3,\n" +
                    "class_id: \"0\",\n" +
                    "key: \"play_media\",\n" +
                    "message_type: \"broadcast_receive\",\n" +
                    "offset_timestamp: -1,\n" +
                    "timestamp: 0,\n" +
                    "user_id: \"0\",\n" +
                    "value: {\n" +
                    "playing: false\n" +
                    "}\n" +
                    "}"), -1, "broadcast_receive"));
        }
    }
}
