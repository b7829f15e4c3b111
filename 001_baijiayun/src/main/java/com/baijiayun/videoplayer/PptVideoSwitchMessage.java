/*
 * Filter for ppt_video_switch signals. Its constructor puts one message into the inherited signals
 * list: offset -1, timestamp 0 and value isVideoInMain -1, parsed from an inline JSON string. The
 * Javadoc above the constructor shows the shape of a received message.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.playback.util.PBJsonUtils;
import com.google.gson.JsonObject;

public class PptVideoSwitchMessage extends SignalFilter {
    /**
     * {
     * "agent_id":0,
     * "agent_policy":3,
     * "class_id":"0",
     * "key":"ppt_video_switch",
     * "message_type":"broadcast_receive",
     * "offset_timestamp":0,
     * "timestamp":1547061531,
     * "user_id":"1",
     * "value":{"isVideoInMain":1}
     * }
     */
    public PptVideoSwitchMessage() {
        new JsonObject().addProperty("message_type", "ppt_video_switch");
        SignalMessage item = new SignalMessage(PBJsonUtils.toJsonObject("{\n" +
                "agent_id: 0,\n" +
                "agent_policy: 3,\n" +
                "class_id: \"0\",\n" +
                "key: \"ppt_video_switch\",\n" +
                "message_type: \"broadcast_receive\",\n" +
                "offset_timestamp: -1,\n" +
                "timestamp: 0,\n" +
                "user_id: \"0\",\n" +
                "value: {\n" +
                "isVideoInMain: -1\n" +
                "}\n" +
                "}"),-1,"ppt_video_switch");
        signals.add(item);
    }


    /**
     * Matches the key written into the seeded message.
     */
    @Override
    public String getSignalKey() {
        return "ppt_video_switch";
    }

}
