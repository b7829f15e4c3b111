package com.baijiayun.playback.ppt.animppt;

import com.baijiayun.livebase.context.LPError;

/**
 * Receives animated-PPT events: the start and end of page or step changes, page size and page
 * limits, and the loading lifecycle, including errors.
 */
public interface LPAnimPPTRouterCallbackListener {
  void onAnimPageChangeStart(boolean isStepChange);

  void onAnimPageChangeFinish(LPAnimChangeModel model);

  void onAnimPageSize(int width, int height);

  void onAnimMaxPageChanged(int maxPage, boolean hasPrevPage, boolean hasNextPage);

  void onAnimPageLoadStart();

  void onAnimPageLoadError(LPError error);

  void onLoadFinish();
}
