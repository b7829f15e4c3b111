/*
 * Callbacks while launching playback: progress as a step out of a total, an error, or the ready
 * room.
 */
package com.baijiayun.playback.mocklive;

import com.baijiayun.livebase.context.LPError;
import com.baijiayun.playback.PBRoom;

public interface LPLaunchListener {
  void onLaunchSteps(int step, int totalSteps);

  void onLaunchError(LPError lpError);

  void onLaunchSuccess(PBRoom room);
}
