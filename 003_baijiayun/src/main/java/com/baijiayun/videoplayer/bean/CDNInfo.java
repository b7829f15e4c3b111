package com.baijiayun.videoplayer.bean;

import java.io.Serializable;

public class CDNInfo implements Serializable {
    //清晰度
    public String definition;
    //地址
    public String url;
    //url加密
    public String enc_url;
    public String cdn;
    //视频数据宽度
    public int width;
    //视频数据高度
    public int height;
    //视频数据大小
    public long size;
    //权重
    public int weight;
    //视频时长
    public long duration;
}
