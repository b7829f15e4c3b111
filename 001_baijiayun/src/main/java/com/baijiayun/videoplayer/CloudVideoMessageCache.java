/*
 * Holds the play_cloud_video signals kept by its SignalFilter parent and answers playback queries
 * from them. Once signals exist, onSelectionEnd puts a default message at index 0. getFids skips
 * that entry, and slice can return it as the state in effect before the first real message.
 */
package com.baijiayun.videoplayer;

import android.text.TextUtils;

import com.baijiayun.playback.bean.models.LPPlayCloudVideoModel;
import com.baijiayun.playback.util.PBJsonUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CloudVideoMessageCache extends SignalFilter {

    @Override
    public String getSignalKey() {
        return "play_cloud_video";
    }

    /**
     * Collects distinct, non-empty fids in first-seen order, so fids a, a, b give [a, b]. It
     * starts at 1 to skip the slot where onSelectionEnd inserts its default with an empty fid.
     */
    public List<String> getFids() {
        List<String> fids = new ArrayList<>();
        for (int i = 1; i < signals.size(); i++) {
            SignalMessage messageItem = signals.get(i);
            String key = messageItem.getJson().get("key").getAsString();
            if ("play_cloud_video".equals(key)) {
                JsonObject jsonObject = messageItem.getJson().get("value").getAsJsonObject();
                LPPlayCloudVideoModel lpPlayCloudVideoModel = PBJsonUtils.parseJsonObject(jsonObject, LPPlayCloudVideoModel.class);
                if (!TextUtils.isEmpty(lpPlayCloudVideoModel.fid) && !fids.contains(lpPlayCloudVideoModel.fid)) {
                    fids.add(lpPlayCloudVideoModel.fid);
                }
            }
        }
        return fids;
    }

    /**
     * @param fromTime 开始时间（未使用）
     * @param toTime   结束时间
     * @param forward  未使用
     * @return 视区内的消息
     */
    @Override
    public List<? extends SignalMessage> slice(int fromTime, int toTime, boolean forward) {
        // Returns only the one message at toIndex - 1, the entry just before the index found for
        // toTime. An index of 0 or less gives an empty list.
        int toIndex = SignalListUtils.indexOfFirst(signals, toTime, false);
        if (toIndex > 0) {
            return SignalListUtils.subList(signals, toIndex - 1, toIndex);
        }
        return Collections.emptyList();
    }

    @Override
    public void onSelectionEnd() {
        if (signals.size() > 0) {
            // Skipped for an empty list, so an empty cache stays empty. The default has offset -1,
            // status 0 and an empty fid.
            JsonObject jsonObject = PBJsonUtils.toJsonObject("{\"agent_id\":0,\"key\":\"play_cloud_video\",\"message_type\":\"broadcast_receive\",\"value\":{\"current_time\":0,\"fid\":\"\",\"from_id\":\"\",\"playback_rate\":1,\"status\":0,\"url_list\":{}}}");
            SignalMessage messageItem = new SignalMessage(jsonObject, -1, "broadcast_receive");
            signals.add(0, messageItem);
        }
    }
}
