/*
 * Gson target holding the album entries, which are parsed from the JSON key list.
 */
package com.baijiayun.videoplayer.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlbumInfoListModel {
    //这一次获取到的视频总数
    public int total;

    @SerializedName("list")
    public List<AlbumInfoModel> albumInfoModelList;

}
