/*
 * Holds one response of comments: a list of comment items plus a total count. The total is read
 * from its own key and is not computed from the list. Each item carries the author, text, string
 * timestamps, the video it belongs to, and flags for delete, top, own comment and like.
 */
package com.baijiayun.playback.bean.models;

import com.baijiayun.livebase.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPCommentDataModel extends LPDataModel {
    @SerializedName("list")
    public List<LPCommentItemModel> comments;

    @SerializedName("total")
    public int total;

    /**
     * One comment; the "video_unique" key lands in videoId.
     */
    public static class LPCommentItemModel extends LPDataModel {
        @SerializedName("id")
        public String id;
        @SerializedName("comment")
        public String comment;

        /**
         * Creation and update times are kept as strings exactly as received, not parsed into
         * dates.
         */
        @SerializedName("create_time")
        public String createTime;
        @SerializedName("update_time")
        public String updateTime;

        @SerializedName("user_number")
        public String userNumber;
        @SerializedName("name")
        public String name;

        @SerializedName("avatar")
        public String avatar;

        @SerializedName("video_unique")
        public String videoId;

        /**
         * Per-comment flags, each false when its key is missing.
         */
        @SerializedName("is_delete")
        public boolean isDelete;
        @SerializedName("is_top")
        public boolean isTop;

        @SerializedName("current_user_comment")
        public boolean currentUserComment;
        @SerializedName("is_like")
        public boolean isLike;
    }
}
