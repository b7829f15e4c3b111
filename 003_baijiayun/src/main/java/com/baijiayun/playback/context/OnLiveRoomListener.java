/*
 * Switches that the host sets for playback question-answering, quizzes and screen-capture
 * prevention.
 */
package com.baijiayun.playback.context;

public interface OnLiveRoomListener {
  /**
   * 是否允许观看回放时的直播问答
   */
  boolean enablePlaybackQuestionAnswer();

  /**
   * 是否允许观看回放时的随堂测
   */
  boolean enablePlaybackQuizAndAnswer();

  /**
   * 是否允许防录屏
   */
  boolean enablePreventScreenCapture();

}
