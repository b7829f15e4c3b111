package com.baijiayun.videoplayer.event;

import android.os.Bundle;

/**
 * Player events: eventCode is one of the -990xx codes sent by IjkVideoPlayer, and bundle (may be
 * null) carries its values under "int_arg1".."int_arg4", "int_data", "float_data", "string_data".
 */
public interface OnPlayerEventListener {
    void onPlayerEvent(int eventCode, Bundle bundle);
}
