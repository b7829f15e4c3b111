/*
 * Binary-search helpers over signal lists sorted by timestamp. binarySearchIndex with last false
 * returns the first index whose timestamp is at least the key, or the insertion point.
 * indexOfFirst and indexInRange wrap it, indexAtTime turns it into the last signal at or before a
 * time, and subList clamps the resulting indices.
 */
package com.baijiayun.videoplayer;

import java.util.Collections;
import java.util.List;

public class SignalListUtils {
    /**
     * 根据指定范围截取信令列表
     *
     * @param list 信令列表
     * @param from 截取的开始位置
     * @param to   截取的结束位置
     * @return 指定范围截取信令列表
     */
    public static List<? extends SignalMessage> subList(List<? extends SignalMessage> list, int from, int to) {
        // Returns a view of list, not a copy. A negative from, from after to, or from past the end
        // gives an empty list, and to is cut to the size.
        if (null == list || list.size() == 0) {
            return Collections.emptyList();
        }
        if (from < 0) {
            return Collections.emptyList();
        }
        if (from > to) {
            return Collections.emptyList();
        }
        if (from >= list.size()) {
            return Collections.emptyList();
        }
        if (to <= list.size()) {
            return list.subList(from, to);
        }
        return list.subList(from, list.size());
    }

    public static int indexAtTime(List<? extends SignalMessage> signals, int timeSeconds) {
        if (signals == null) {
            return -1;
        }
        int index = SignalListUtils.indexOfFirst(signals, timeSeconds, false);
        // With timestamps [0, 5, 10], time 7 finds index 2, whose 10 is later, so it steps back to
        // 1; time 12 finds 3, past the end, giving 2.
        if (index <= 0) {
            return 0;
        } else {
            if (index >= signals.size()) {
                return signals.size() - 1;
            }
            while (index > 0 && signals.get(index).getTimestamp() > timeSeconds) {
                index--;
            }
            return index;
        }
    }

    public static int indexOfFirst(List<? extends SignalMessage> list, int timestamp, boolean last) {
        return indexInRange(list, 0, timestamp, last);
    }

    public static int indexInRange(List<? extends SignalMessage> list, int fromIndex, int timestamp, boolean last) {
        return binarySearchIndex(list, timestamp, fromIndex, list.size(), last);
    }

    public static int binarySearchIndex(List<? extends SignalMessage> list, int key, int from, int to, boolean last) {
        // The loop body always returns, so the recursion does the narrowing; [1, 3, 3, 5] with key
        // 4 narrows to from 3 and returns 3.
        int max = Math.min(list.size() - 1, to - 1);
        while (from <= max) {
            int mid = from + max >>> 1;
            SignalMessage signal = list.get(mid);
            if (signal.getTimestamp() > key) {
                return binarySearchIndex(list, key, from, mid, last);
            }
            if (signal.getTimestamp() < key) {
                return binarySearchIndex(list, key, mid + 1, to, last);
            }
            return adjustIndexToEdge(list, key, mid, last);
        }
        return from;
    }

    public static int adjustIndexToEdge(List<? extends SignalMessage> list, int key, int position, boolean last) {
        if (position == 0 && !last) {
            return position;
        }
        if (last) {
            int size = list.size() - 1;
            while (position < size && list.get(position).getTimestamp() == key) {
                position++;
            }
        } else {
            // With last false, walks back over equal timestamps and then steps forward onto the
            // first match: [1, 3, 3, 5] with key 3 enters at 1 and returns 1.
            while (position >= 0 && list.get(position).getTimestamp() == key) {
                position--;
            }
            position++;
        }
        return position;
    }
}
