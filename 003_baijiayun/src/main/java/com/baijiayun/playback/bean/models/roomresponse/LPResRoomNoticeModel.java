/*
 * Holds a room notice's content and link, serves them through IAnnouncementModel, and makes two
 * notices equal only when both fields match.
 */
package com.baijiayun.playback.bean.models.roomresponse;

import android.text.TextUtils;

import com.baijiayun.playback.bean.models.imodels.IAnnouncementModel;

import java.util.Objects;

/**
 * notice_res / notice_change. Two notices are equal when content and link match.
 */
public class LPResRoomNoticeModel extends LPResRoomModel implements IAnnouncementModel {
    public String content;
    public String link;

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public boolean equals(Object o) {
        // Fields inherited from LPResRoomModel are not compared. A null argument fails the
        // instanceof check.
        if (!(o instanceof LPResRoomNoticeModel)) return false;
        LPResRoomNoticeModel other = (LPResRoomNoticeModel) o;
        // TextUtils.equals counts two nulls as equal, and Objects.hash hashes a null as 0, so
        // equal notices also get equal hash codes.
        return TextUtils.equals(content, other.content) && TextUtils.equals(link, other.link);
    }

    @Override
    public int hashCode() {
        return Objects.hash(content, link);
    }
}
