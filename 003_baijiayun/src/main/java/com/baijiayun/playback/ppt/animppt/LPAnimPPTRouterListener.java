/*
 * Requests to resize, go to a given page or step, and apply a zoom and scroll update.
 */
package com.baijiayun.playback.ppt.animppt;

public interface LPAnimPPTRouterListener {
  void sizeChange();

  void gotoPage(LPAnimChangeModel animChangeModel);

  void syncZoomAndScroll(LPDocumentUpdateModel zoomModel);
}
