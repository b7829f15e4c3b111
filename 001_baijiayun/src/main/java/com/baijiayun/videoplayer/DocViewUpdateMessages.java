package com.baijiayun.videoplayer;

import java.util.List;

/**
 * Signal source for doc_view_update. getMessages exposes the inherited list itself.
 */
public class DocViewUpdateMessages extends BaseSignalSource {

    @Override
    public String getMessageType() {
        return "doc_view_update";
    }

    public List<MessageItem> getMessages() {
        return messages;
    }
}
