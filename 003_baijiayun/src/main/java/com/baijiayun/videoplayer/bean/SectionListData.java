/*
 * Gson envelope for a section list response: status code, message and the section array nested
 * under data.
 */
package com.baijiayun.videoplayer.bean;

import com.google.gson.annotations.SerializedName;

public class SectionListData {
    public int code;
    public String msg;
    public SectionList data;

    public static class SectionList {
        @SerializedName("section_list")
        public SectionItem[] sectionList;
    }
}
