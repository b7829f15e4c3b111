// Stand-in for the maker's livebase library: LPChatMessageParser, which tells what a chat text is.
// This stand-in's syntax: "[key]" with a known expression key is an emoji (type 1), "[img:URL]" an
// image (type 3), anything else text (type 0).
package com.baijiayun.livebase.utils;

import com.baijiayun.livebase.models.LPExpressionModel;

import java.util.HashMap;
import java.util.List;

public class LPChatMessageParser {
    private static final int TYPE_TEXT = 0, TYPE_EMOJI = 1, TYPE_IMAGE = 3;
    private static final String IMAGE_PREFIX = "[img:";

    private final HashMap<String, String> hmEmojiServer = new HashMap<>();
    private int type;
    private String key;
    private String url;

    public void setExpressions(List<LPExpressionModel> expressions) {
        hmEmojiServer.clear();
        if (expressions == null) return;
        for (LPExpressionModel e : expressions) {
            if (e != null && e.key != null) hmEmojiServer.put(e.key, e.url);
        }
    }

    /** Emoji key to picture URL, of the expressions set last. */
    public HashMap<String, String> getHmEmojiServer() { return hmEmojiServer; }

    public void parseMessage(String content) {
        type = TYPE_TEXT;
        key = null;
        url = null;
        if (content == null || content.length() < 3 || !content.startsWith("[") || !content.endsWith("]")) return;
        String inner = content.substring(1, content.length() - 1);
        if (content.startsWith(IMAGE_PREFIX)) {
            type = TYPE_IMAGE;
            url = content.substring(IMAGE_PREFIX.length(), content.length() - 1);
        } else if (hmEmojiServer.containsKey(inner)) {
            type = TYPE_EMOJI;
            key = inner;
            url = hmEmojiServer.get(inner);
        }
    }

    public int getType() { return type; }

    public String getKey() { return key; }

    public String getUrl() { return url; }
}
