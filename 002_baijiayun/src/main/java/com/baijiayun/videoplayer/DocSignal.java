/*
 * A signal carrying a document position: doc id, name, page, page index and step, on top of the
 * JSON and timestamps held by SignalMessage. The copy constructor keeps these position fields
 * while taking new JSON and timestamps, and getPage switches to pageId for doc id "0".
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

/**
 * PPT信令
 */
public class DocSignal extends SignalMessage {

  /**
   * 文档信令ID
   */
  public String docId;
  public String name;
  /**
   * PPT 页数
   */
  public int page;
  /**
   * PPT的索引
   */
  public int pageId;
  /**
   * 步骤
   */
  public int step;

  public DocSignal(JsonObject json, int timestamp, String messageType) {
    super(json, timestamp, messageType);
  }

  /**
   * The message type and every position field come from signal; only json, timestamp and
   * timestampMs are the new values.
   */
  public DocSignal(DocSignal signal, JsonObject json, int timestamp, int timestampMs) {
    super(json, timestamp, signal.messageType, timestampMs);
    docId = signal.docId;
    name = signal.name;
    page = signal.page;
    pageId = signal.pageId;
    step = signal.step;
  }

  /**
   * 设置当前信令文档的ID
   *
   * @param docId 当前信令文档的ID
   */
  public void setDocId(String docId) {
    this.docId = docId;
  }

  /**
   * 获取当前信令文档的ID
   *
   * @return 当前信令文档的ID
   */
  public String getDocId() {
    return docId;
  }

  /**
   * 设置页
   *
   * @param page 页
   */
  public void setPage(int page) {
    this.page = page;
  }

  /**
   * 获取当前页
   *
   * @return 当前页
   */
  public int getPage() {
    // docId为"0"时返回pageId
    if ("0".equals(docId)) {
      return pageId;
    }
    return page;
  }

  /**
   * 设置页id
   *
   * @param pageId 页id
   */
  public void setPageId(int pageId) {
    this.pageId = pageId;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getStep() {
    return step;
  }

  public void setStep(int step) {
    this.step = step;
  }

  /**
   * Includes the inherited offset timestamps and message type alongside the position fields.
   */
  @Override
  public String toString() {
    return "DocSignal{" +
      "docId='" + docId + '\'' +
      ", name='" + name + '\'' +
      ", page=" + page +
      ", pageId=" + pageId +
      ", step=" + step +
      ", offsetTimeStamp=" + offsetTimestamp +
      ", messageType='" + messageType + '\'' +
      ", offsetTimeStampMs=" + offsetTimestampMs +
      '}';
  }
}
