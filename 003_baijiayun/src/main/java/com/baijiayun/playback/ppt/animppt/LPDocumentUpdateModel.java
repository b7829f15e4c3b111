/*
 * Gson shape of a doc_update message: a document id, a timestamp string, and an extra block
 * created up front, so callers can fill its fields without a null check.
 */
package com.baijiayun.playback.ppt.animppt;

import com.google.gson.annotations.SerializedName;

public class LPDocumentUpdateModel {

    @SerializedName("message_type")
    public String messageType = "doc_update";
    @SerializedName("doc_id")
    public String docId;
    @SerializedName("ts")
    public String ts;
    @SerializedName("extra")
    public LPDocExtraModel extra = new LPDocExtraModel();
}
