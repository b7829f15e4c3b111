package com.baijiayun.videoplayer;

/**
 * Signal source for bjy_timer_countdown messages. All storage is inherited.
 */
public class TimerCountdownMessages extends BaseSignalSource {

    @Override
    public String getMessageType() {
        return "bjy_timer_countdown";
    }

}
