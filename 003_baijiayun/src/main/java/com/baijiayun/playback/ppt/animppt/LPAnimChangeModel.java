/*
 * Holds one document position (document id, page, step) plus page size and flags for neighbouring
 * pages and steps, filled by Gson from snake_case JSON keys or by the constructors. Equality and
 * hashing look only at docId, getPage() and step, so two models at the same spot match even when
 * their size, flags or timestamp differ.
 */
package com.baijiayun.playback.ppt.animppt;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class LPAnimChangeModel implements Serializable {

  @SerializedName("doc_id")
  public String docId;//doc_id
  public int page;
  public int pageId;
  public int step;
  public int absoluteIndex;//绝对索引
  public int width;
  public int height;

  @SerializedName("has_prev_page")
  public boolean hasPrevPage;
  @SerializedName("has_next_page")
  public boolean hasNextPage;
  @SerializedName("has_prev_step")
  public boolean hasPrevStep;
  @SerializedName("has_next_step")
  public boolean hasNextStep;
  @SerializedName("is_step_change")
  public boolean isStepChange;
  @SerializedName("use_relative_page")
  public boolean useRelativePage;
  @SerializedName("offset_timestamp_ms")
  public int offsetTimeStampMs = -1001;

  public LPAnimChangeModel() {
  }

  public LPAnimChangeModel(String docId, int page, int step, int absoluteIndex, int offsetTimeStampMs) {
    this.docId = docId;
    this.page = page;
    this.step = step;
    this.absoluteIndex = absoluteIndex;
    this.offsetTimeStampMs = offsetTimeStampMs;
  }

  public LPAnimChangeModel(String docId, int page, int pageId, int step, int absoluteIndex, int offsetTimeStampMs) {
    this.docId = docId;
    this.page = page;
    this.pageId = pageId;
    this.step = step;
    this.absoluteIndex = absoluteIndex;
    this.offsetTimeStampMs = offsetTimeStampMs;
  }

  @Override
  public String toString() {
    // pageId and offsetTimeStampMs are left out of this text.
    return "LPAnimChangeModel{" +
            "docId='" + docId + '\'' +
            ", page=" + page +
            ", absoluteIndex=" + absoluteIndex +
            ", step=" + step +
            ", width=" + width +
            ", height=" + height +
            ", hasPrevPage=" + hasPrevPage +
            ", hasNextPage=" + hasNextPage +
            ", hasPrevStep=" + hasPrevStep +
            ", hasNextStep=" + hasNextStep +
            ", isStepChange=" + isStepChange +
            ", useRelativePage=" + useRelativePage +
            '}';
  }

  /**
   * For the document with id "0" this returns pageId instead of page; e.g. docId "0", page 3,
   * pageId 7 gives 7, while docId "5" with the same numbers gives 3.
   */
  public int getPage() {
    if ("0".equals(docId)) {
      return pageId;
    }
    return page;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    LPAnimChangeModel that = (LPAnimChangeModel) o;
    // Goes through getPage(), so for doc "0" two models with different page but equal pageId and
    // step are equal.
    return getPage() == that.getPage() &&
            step == that.step &&
            Objects.equals(docId, that.docId);
  }

  @Override
  public int hashCode() {
    // Uses the same three inputs as equals, including getPage(), so equal models always hash
    // alike.
    return Objects.hash(docId, getPage(), step);
  }
}
