/*
 * Collects play_cloud_video signals through the SignalFilter base. Once selection ends, it puts a
 * placeholder signal at index 0 with timestamp -1, an empty fid and status 0. slice then reports
 * only the latest signal before the window end, so a window before any real signal still yields
 * that placeholder state. getCloudVideoFids lists the distinct fids and skips the placeholder.
 */
package com.baijiayun.videoplayer;

import android.text.TextUtils;

import com.baijiayun.playback.bean.models.LPPlayCloudVideoModel;
import com.baijiayun.playback.util.PBJsonUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CloudVideoSignalSelector extends SignalFilter {

    @Override
    public String getSignalKey() {
        return "play_cloud_video";
    }

    /**
     * Returns each non-empty fid once, in order of first appearance; for example fids a, b, a give
     * [a, b].
     */
    public List<String> getCloudVideoFids() {
        List<String> fids = new ArrayList<>();
        // 跳过onSelectionEnd插入的第0条占位信令
        for (int i = 1; i < signals.size(); i++) {
            SignalMessage message = signals.get(i);
            if ("play_cloud_video".equals(message.getJson().get("key").getAsString())) {
                LPPlayCloudVideoModel model = PBJsonUtils.parseJsonObject(message.getJson().get("value").getAsJsonObject(), LPPlayCloudVideoModel.class);
                if (!TextUtils.isEmpty(model.fid) && !fids.contains(model.fid)) {
                    fids.add(model.fid);
                }
            }
        }
        return fids;
    }

    @Override
    public List<? extends SignalMessage> slice(int fromOffset, int toOffset, boolean reset) {
        // Finds the first index whose timestamp is at least toOffset and returns the one signal
        // just before it, ignoring fromOffset and reset; timestamps [-1, 5, 9] with toOffset 9
        // give index 2 and return the signal at 5.
        int index = SignalListUtils.indexOfFirst(signals, toOffset, false);
        if (index > 0) {
            return SignalListUtils.subList(signals, index - 1, index);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public void onSelectionEnd() {
        // An empty list gets no placeholder and stays empty, so slice then finds index 0 and
        // returns nothing.
        if (signals.size()>0){
            JsonObject emptyJson = PBJsonUtils.toJsonObject("{\n" +
                    "  \"agent_id\": 0,\n" +
                    "  \"key\": \"play_cloud_video\",\n" +
                    "  \"message_type\": \"broadcast_receive\",\n" +
                    "  \"value\": {\n" +
                    "    \"current_time\": 0,\n" +
                    "    \"fid\": \"\",\n" +
                    "    \"from_id\": \"\",\n" +
                    "    \"playback_rate\": 1,\n" +
                    "    \"status\": 0,\n" +
                    "    \"url_list\": {}\n" +
                    "  }\n" +
                    "}");
            signals.add(0,new SignalMessage(emptyJson,-1,"broadcast_receive"));
        }
    }
}
