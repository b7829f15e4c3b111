package com.baijiayun.playback.bean.models.imodels;

/**
 * A room notice as the app sees it.
 */
public interface IAnnouncementModel {
    String getContent();

    String getLink();
}
