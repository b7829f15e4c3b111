/*
 * Describes a document by id, number, extension and name, with per-page image entries, page info
 * and optional extra JSON. Equality and hashing both depend only on number.
 */
package com.baijiayun.playback.bean.models;

import com.baijiayun.livebase.models.LPDataModel;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class LPDocumentModel extends LPDataModel {
    /**
     * One page image: its URL and pixel size.
     */
    public static class PageListItem {
        public String url;
        public int width;
        public int height;
    }

    /**
     * Page layout data: URL prefix and URL, page count, size, doc and H5 flags, and the page id
     * array.
     */
    public static class LPDocPageInfoModel extends LPDataModel {
        @SerializedName("url_prefix")
        public String urlPrefix;

        @SerializedName("url")
        public String url;

        @SerializedName("total_pages")
        public int totalPages;

        @SerializedName("height")
        public int height;

        @SerializedName("width")
        public int width;

        @SerializedName("is_doc")
        public boolean isDoc;

        @SerializedName("is_h5_doc")
        public boolean isH5Doc = false;

        @SerializedName("page_ids")
        public int[] pageIds;
    }


    /**
     * Ignored by equals, so two models with different ids but the same number compare equal.
     */
    @SerializedName("id")
    public String id;

    @SerializedName("number")
    public String number;

    @SerializedName("ext")
    public String ext;

    @SerializedName("name")
    public String name;

    @SerializedName("page_list")
    public PageListItem[] pageList;

    @SerializedName("page_info")
    public LPDocPageInfoModel pageInfoModel;

    @SerializedName("ppt_url")
    public String pptUrl;

    @SerializedName("extra")
    public JsonObject extra;

    /**
     * Only number is compared; id, name and pages are ignored, so a HashSet keeps one model per
     * number.
     */
    @Override
    public boolean equals(Object obj) {
        // A null number on either side gives false.
        return obj instanceof LPDocumentModel && number != null && number.equals(((LPDocumentModel) obj).number);
    }

    /**
     * Hashes number alone, so models that equals treats as equal, which share a number, also share
     * a hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(number);
    }
}
