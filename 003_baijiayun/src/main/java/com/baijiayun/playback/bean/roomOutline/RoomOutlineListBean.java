/*
 * Gson target for an outline payload: a list under the key outline, where each entry holds a
 * document id under fid and its outline entries under json.
 */
package com.baijiayun.playback.bean.roomOutline;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomOutlineListBean {

    /**
     * 文档以及文档的大纲信息
     */
    @SerializedName("outline")
    private List<RoomOutlineData> roomOutline;

    public List<RoomOutlineData> getRoomOutline() {
        return roomOutline;
    }

    public static class RoomOutlineData {
        @SerializedName("json")
        private List<RoomOutlineTextBean> roomOutlineList;
        @SerializedName("fid")
        private String docId;
        
        /**
         * Unlike its sibling fields it has no SerializedName; it is read and written through its
         * getter and setter.
         */
        private int offsetTimeStampMs;

        /**
         * Builds an entry with only a doc id, so roomOutlineList stays null and getRoomOutlineList
         * returns null for it.
         */
        public RoomOutlineData(String docId) {
            this.docId = docId;
        }

        public List<RoomOutlineTextBean> getRoomOutlineList() {
            return roomOutlineList;
        }

        public String getDocId() {
            return docId;
        }

        public void setDocId(String docId) {
            this.docId = docId;
        }
        
        public void setOffsetTimeStampMs(int offsetTimeStampMs) {
            this.offsetTimeStampMs = offsetTimeStampMs;
        }

        public int getOffsetTimeStampMs() {
            return offsetTimeStampMs;
        }
    }
}
